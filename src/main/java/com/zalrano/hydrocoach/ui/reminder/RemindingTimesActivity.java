/*
 * Shows and edits a user's weekly reminding times, grouping the seven weekdays into cards by their
 * shared start–end range. refreshList reads the reminder settings, groups them with
 * groupByTimeRange and inflates one expandable card per group, tracking which card is open through
 * selectedTag, selectedGroup and selectedIndex. Time and weekday taps in onClick open a time
 * picker or rebuild the whole week and check it with validateSchedule before writing a single day
 * under the user's "prf/rmdr/tms" node. The list is rebuilt from handleEvent when a "rmdr"
 * snapshot arrives, and first built in onAccessChecked.
 */
package com.zalrano.hydrocoach.ui.reminder;

import app.dialogs.SimpleClickListener;

import bundles.ReminderBundles;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.uicomponents.SquareWidthCheckedTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;

import g6.EnumMappers;

import app.alert.AlertParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.reminder.AnalyticsLogger;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import util.ValueUtils;

import dates.DateKeys;

import app.format.DayLabelFormatter;

import app.dialog.AlertDialogBuilder;

import reminder.ReminderExpandAnimation;

import reminder.ReminderTimeSetListener;

import app.dialogs.SwitchClickListener;

import base.CoreActivity;

import com.bumptech.glide.UserAndUiHelpers;

import com.google.firebase.database.DataSnapshot;

/**
 * Acts as its own click listener for the add button, the start and end time labels and the weekday
 * toggles of every card.
 */
public class RemindingTimesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as true and is replaced in onCreate by the device's 24-hour setting; it selects the
     * clock format for every time label and picker.
     */
    public boolean is24Hour;
    /**
     * Set in onCreate when the locale's Calendar starts weeks on Sunday; it shifts each weekday
     * toggle column one day back, so column 0 shows Sunday.
     */
    public boolean firstDayOfWeekIsSunday;
    /**
     * Set to true whenever an expand or collapse animation is started.
     */
    public boolean animating;
    public ViewGroup selectedGroup = null;
    /**
     * Maps a range key from formatMillisRange to the list of DailyReminderTime entries sharing
     * that range, in Monday-first insertion order.
     */
    public LinkedHashMap reminderGroups;
    public LinearLayout remindersContainer;
    public LinearLayout emptyView;
    public Button addButton;
    /**
     * Joda weekday (1 Monday to 7 Sunday) whose card should open first; -1 means none, and
     * refreshList resets it to -1 once it has been matched.
     */
    public int startupDayOfWeek = -1;
    /**
     * Key of the expanded card; it is set and cleared together with selectedGroup and
     * selectedIndex.
     */
    public String selectedTag = null;
    public Integer selectedIndex = null;

    static {
        ValueUtils.makeLogTag("RemindingTimesActivity");
    }

    public RemindingTimesActivity() {
        super("RemindingTimesActivity");
        this.is24Hour = true;
        this.firstDayOfWeekIsSunday = false;
        this.animating = false;
    }

    // Builds a "h:m-h:m" key for a start/end pair of milliseconds of day
    public static String formatMillisRange(int startTimeInMillis, int endTimeInMillis) {
        // Hours and minutes are truncated toward zero and minutes are not zero-padded: 30600000
        // gives 8.5, so 8 hours, and 510 - 480 = 30 minutes, while 79200000 gives "22:0", so the
        // pair reads "8:30-22:0". The off marker -99 truncates to 0 on both parts, giving
        // "0:0-0:0".
        int startHours = (int) ((float) startTimeInMillis / 3600000.0F);
        int startMinutes = (int) ((float) startTimeInMillis / 60000.0F - (float) (startHours * 60));
        int endHours = (int) ((float) endTimeInMillis / 3600000.0F);
        int endMinutes = (int) ((float) endTimeInMillis / 60000.0F - (float) (endHours * 60));
        return startHours + ":" + startMinutes + "-" + endHours + ":" + endMinutes;
    }

    /**
     * Builds the same key from a DailyReminderTime, going through the OrDefault getters, so two
     * days fall in the same group exactly when these getters return equal values.
     */
    public static String formatReminderRange(DailyReminderTime time) {
        int startMillis = DailyReminderTime.getStartMillisOfDayOrDefault(time);
        int endMillis = DailyReminderTime.getEndMillisOfDayOrDefault(time);
        return formatMillisRange(startMillis, endMillis);
    }

    /**
     * Gives every weekday found in reminderTimes the same start and end millis, keyed by
     * DateKeys.dayOfWeekKey; if the list holds one weekday twice, the later entry replaces the
     * earlier one.
     */
    public static HashMap buildWeekMap(int startTimeInMillis, int endTimeInMillis, List reminderTimes) {
        HashMap ret = new HashMap();
        Iterator iterator = reminderTimes.iterator();

        while (iterator.hasNext()) {
            DailyReminderTime time = (DailyReminderTime) iterator.next();
            DailyReminderTime newTime = new DailyReminderTime(time.getDayOfWeek(), startTimeInMillis, endTimeInMillis);
            ret.put(DateKeys.dayOfWeekKey(newTime.getDayOfWeek()), newTime);
        }

        return ret;
    }

    // Groups the days of the week by their identical reminding time range
    public static LinkedHashMap groupByTimeRange(ReminderSettings reminderSettings) {
        // Anchors on Monday of the current week so that plusDays(0..6) visits Monday through
        // Sunday in order, and the LinkedHashMap keeps that order for the cards.
        DateTime dt = (new DateTime()).withDayOfWeek(1);
        LinkedHashMap ret = new LinkedHashMap();

        for (int day = 0; day < 7; ++day) {
            DateTime dayDT = dt.plusDays(day);
            // Example: Monday to Friday at 8:00–22:00 and Saturday and Sunday at 10:00–22:00 yield
            // two keys, "8:0-22:0" holding five days and "10:0-22:0" holding two.
            DailyReminderTime time = new DailyReminderTime(ReminderSettings.getRemindingTimeOfDaySafely(reminderSettings, dayDT));
            String key = formatReminderRange(time);
            if (!ret.containsKey(key)) {
                ArrayList times = new ArrayList();
                times.add(time);
                ret.put(key, times);
            } else {
                ((List) ret.get(key)).add(time);
            }
        }

        return ret;
    }

    /**
     * The caller code goes through EnumMappers.toErrorCode, and onCreate reads it back with
     * EnumMappers.toErrorValue; the weekday is stored as given, with -1 meaning no preselection.
     */
    public static Intent createStartIntent(Context context, int caller, int startupDayOfWeek) {
        Intent startIntent = new Intent(context, RemindingTimesActivity.class);
        startIntent.putExtra("remindingtimes.caller", EnumMappers.toErrorCode(caller));
        startIntent.putExtra("remindingtimes.startupdayofweek", startupDayOfWeek);
        return startIntent;
    }

    /**
     * Shows a cancelable dialog with only a confirm button; the caller still receives its own
     * boolean result, so the dialog does not block the method that showed it.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        AlertParams params = (AlertParams) builder.params;
        params.title = title;
        params.message = message;
        params.cancelable = true;
        builder.setPositiveButton(R.string.dialog_button_confirm, new SimpleClickListener(1));
        builder.create().show();
    }

    // Checks that the changed week does not produce overlapping ranges between consecutive days
    public static boolean validateSchedule(Context context, HashMap map) {
        // An empty map is treated as a programming error rather than a user error and throws
        // instead of showing a dialog.
        if (map.isEmpty()) {
            throw new RuntimeException("no opened reminding time.");
        } else {
            // The base entry is whatever the map's iterator returns first; with a HashMap that
            // order follows hashing, not the weekday order.
            DailyReminderTime baseDailyReminderTime = (DailyReminderTime) ((Map.Entry) map.entrySet().iterator().next()).getValue();
            // Rejects a range whose start equals its end unless both ends are off; a fully off day
            // passes this check.
            if (!(DailyReminderTime.isEndOff(baseDailyReminderTime) && DailyReminderTime.isStartOff(baseDailyReminderTime)) && DailyReminderTime.isStartAndEndEqual(baseDailyReminderTime)) {
                showErrorDialog(context, context.getString(R.string.dialog_title_warning), context.getString(R.string.remindingtimes_dropmessage_emptyclosedtime));
                return false;
            } else {
                // minusDays(8) followed by plusDays(1) at the top of each loop makes the first day
                // checked fall seven days ago and the last one yesterday. The second loop restarts
                // from the same point, so its index lines up with weekdayMap.
                DateTime dayDT = (new DateTime()).minusDays(8);
                ArrayList weekdayMap = new ArrayList();

                DailyReminderTime tmpDailyReminderTime;
                int day;
                for (day = 0; day < 7; ++day) {
                    dayDT = dayDT.plusDays(1);
                    Object entry = map.get(DateKeys.dayOfWeekKey(dayDT.getDayOfWeek()));
                    if (entry != null) {
                        tmpDailyReminderTime = (DailyReminderTime) entry;
                    } else {
                        // A weekday missing from the edited map falls back to the stored settings,
                        // so the check always covers a full seven-day week.
                        tmpDailyReminderTime = ReminderSettings.getRemindingTimeOfDaySafely(AnalyticsLogger.getInstance().getReminderSettings(), dayDT);
                    }

                    weekdayMap.add(tmpDailyReminderTime);
                }

                dayDT = (new DateTime()).minusDays(8);

                for (day = 0; day < 7; ++day) {
                    dayDT = dayDT.plusDays(1);
                    tmpDailyReminderTime = (DailyReminderTime) weekdayMap.get(day);
                    DateTime currentDayStartTime = DailyReminderTime.getStartTimeOfDaySafely(tmpDailyReminderTime, dayDT);
                    DateTime currentDayEndTime = DailyReminderTime.getEndTimeOfDaySafely(tmpDailyReminderTime, dayDT);
                    // The week wraps: index 0's previous day is index 6 and index 6's next day is
                    // index 0, which works because those are consecutive weekdays.
                    DateTime yesterdayEndtime = DailyReminderTime.getEndTimeOfDaySafely((DailyReminderTime) weekdayMap.get(day == 0 ? 6 : day - 1), dayDT.minusDays(1));
                    DateTime tomorrowStartTime = DailyReminderTime.getStartTimeOfDaySafely((DailyReminderTime) weekdayMap.get(day == 6 ? 0 : day + 1), dayDT.plusDays(1));
                    // A null time skips the check. Example: if Monday's end, evaluated on Monday's
                    // date, comes out as Tuesday 01:00 and Tuesday starts at 00:30, the end is
                    // after the start and validation fails.
                    if (yesterdayEndtime != null && currentDayStartTime != null && yesterdayEndtime.isAfter(currentDayStartTime)) {
                        showErrorDialog(context, context.getString(R.string.dialog_title_warning), context.getString(R.string.remindingtimes_warning_invalid_consecutiverangedailyremindingtime));
                        return false;
                    }

                    // The mirror check against the next day's start catches the same overlap seen
                    // from the earlier day's side.
                    if (tomorrowStartTime != null && currentDayEndTime != null && tomorrowStartTime.isBefore(currentDayEndTime)) {
                        showErrorDialog(context, context.getString(R.string.dialog_title_warning), context.getString(R.string.remindingtimes_warning_invalid_consecutiverangedailyremindingtime));
                        return false;
                    }
                }

                return true;
            }
        }
    }

    @Override
    public final void onAccessGranted() {
    }

    /**
     * Each card has three children: 0 is the collapsed summary stripe, 1 is the detail panel, and
     * 2 holds the delete label, summary text and chevron.
     */
    public final void collapseGroup(ViewGroup group, boolean animated) {
        String groupKey = (String) group.getTag();
        // Clears the selection only when this card is the selected one, so collapsing other cards
        // while rebuilding keeps the current selection.
        if (this.selectedTag != null && groupKey.equals(this.selectedTag)) {
            this.selectedTag = null;
            this.selectedGroup = null;
            this.selectedIndex = null;
        }

        View lbContainer;
        ImageView lbChevron;
        // The card is made unclickable while animating so that a tap cannot start a second
        // animation on the same card.
        if (animated) {
            this.animating = true;
            group.setClickable(false);
            lbContainer = group.getChildAt(0);
            final View ubContainer = group.getChildAt(1);
            final View lbB = group.getChildAt(2).findViewById(R.id.reminder_text_delete);
            View lbS = group.getChildAt(2).findViewById(R.id.reminder_text_summary);
            lbChevron = group.getChildAt(2).findViewById(R.id.reminder_imageview_chevron);
            final boolean hasMultipleItems = this.reminderGroups.size() > 1;
            // Child 0 is measured so its height can be read, while child 1 keeps the height from
            // its last layout; their difference is the distance the animation covers.
            lbContainer.measure(-1, -2);
            final int lbContainerHeight = lbContainer.getMeasuredHeight();
            final int ubContainerHeight = ubContainer.getMeasuredHeight();
            final int heightRange = ubContainerHeight - lbContainerHeight;
            ReminderExpandAnimation aniOpen = new ReminderExpandAnimation(this, group, lbContainer, ubContainer, ubContainerHeight, heightRange, lbChevron, hasMultipleItems, lbB, lbS);
            // Duration in milliseconds equals the height change in dp: for example, a 300 px
            // difference at density 2.0 lasts 150 ms.
            aniOpen.setDuration((int) (heightRange / ubContainer.getContext().getResources().getDisplayMetrics().density));
            // The summary stripe and summary text are made visible at alpha 0 before the animation
            // is started on the stripe.
            lbContainer.setAlpha(0.0F);
            lbContainer.setVisibility(View.VISIBLE);
            lbS.setAlpha(0.0F);
            lbS.setVisibility(View.VISIBLE);
            lbContainer.startAnimation(aniOpen);
        } else {
            // Without animation the final state is applied at once: chevron at 90 degrees, delete
            // label hidden, and summary text shown only when there is more than one group.
            group.setClickable(true);
            group.getChildAt(2).findViewById(R.id.reminder_imageview_chevron).setRotation(90.0F);
            group.getChildAt(2).findViewById(R.id.reminder_text_delete).setVisibility(View.GONE);
            group.getChildAt(2).findViewById(R.id.reminder_text_summary).setVisibility(this.reminderGroups.size() > 1 ? View.VISIBLE : View.GONE);
            // -2 is LayoutParams.WRAP_CONTENT, which resets any fixed height left on the stripe.
            group.getChildAt(0).getLayoutParams().height = -2;
            group.getChildAt(0).setVisibility(View.VISIBLE);
            group.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same three-child card layout as collapseGroup, with the roles of child 0 and child
     * 1 swapped.
     */
    public final void expandGroup(ViewGroup group, boolean animated) {
        String groupKey = (String) group.getTag();
        // Only one card stays open: a different card that is already selected is collapsed first,
        // using the same animated flag.
        if (!groupKey.equals(this.selectedTag) && this.selectedGroup != null) {
            this.collapseGroup(this.selectedGroup, animated);
        }

        this.selectedGroup = group;
        this.selectedTag = groupKey;
        // Stores the card's position in its parent so refreshList can put an expanded card back in
        // place after rebuilding.
        this.selectedIndex = ((ViewGroup) group.getParent()).indexOfChild(group);
        final View lbContainer;
        ImageView lbChevron;
        if (animated) {
            this.animating = true;
            group.setClickable(false);
            lbContainer = group.getChildAt(0);
            final View ubContainer = group.getChildAt(1);
            final View lbB = group.getChildAt(2).findViewById(R.id.reminder_text_delete);
            View lbS = group.getChildAt(2).findViewById(R.id.reminder_text_summary);
            lbChevron = group.getChildAt(2).findViewById(R.id.reminder_imageview_chevron);
            final boolean hasMultipleItems = this.reminderGroups.size() > 1;
            // Measures the detail panel for its target height and subtracts the stripe's current
            // height to get the distance to grow.
            ubContainer.measure(-1, -2);
            final int ubContainerHeight = ubContainer.getMeasuredHeight();
            final int lbContainerHeight = lbContainer.getMeasuredHeight();
            // Each non-final variable keeps the original argument order of
            // ReminderExpandAnimation, with the detail panel and stripe swapped relative to
            // collapseGroup.
            final int heightRange = ubContainerHeight - lbContainerHeight;
            ReminderExpandAnimation aniOpen = new ReminderExpandAnimation(this, group, ubContainer, lbContainer, lbContainerHeight, heightRange, lbChevron, hasMultipleItems, lbB, lbS);
            aniOpen.setDuration((int) (heightRange / ubContainer.getContext().getResources().getDisplayMetrics().density));
            ubContainer.setAlpha(0.0F);
            ubContainer.setVisibility(View.VISIBLE);
            lbB.setAlpha(0.0F);
            lbB.setVisibility(View.VISIBLE);
            ubContainer.startAnimation(aniOpen);
        } else {
            // Without animation: chevron at -90 degrees, delete label shown only with several
            // groups, summary hidden, detail panel at wrap-content height.
            group.setClickable(true);
            group.getChildAt(2).findViewById(R.id.reminder_imageview_chevron).setRotation(-90.0F);
            group.getChildAt(2).findViewById(R.id.reminder_text_delete).setVisibility(this.reminderGroups.size() > 1 ? View.VISIBLE : View.GONE);
            group.getChildAt(2).findViewById(R.id.reminder_text_summary).setVisibility(View.GONE);
            group.getChildAt(0).setVisibility(View.GONE);
            group.getChildAt(1).getLayoutParams().height = -2;
            group.getChildAt(1).setVisibility(View.VISIBLE);
        }

    }

    /** Settles a group in its collapsed state when its animation ends (animated false: no new animation). */
    public final void collapseGroupSilently(ViewGroup group, boolean animated) {
        collapseGroup(group, animated);
    }

    /** Settles a group in its expanded state when its animation ends. */
    public final void expandGroupSilently(ViewGroup group, boolean animated) {
        expandGroup(group, animated);
    }

    /**
     * Rebuilds every card from the current reminder settings; it runs on the first access check,
     * on each "rmdr" snapshot and on configuration changes.
     */
    public final void refreshList() {
        ReminderSettings reminderSettings = AnalyticsLogger.getInstance().getReminderSettings();
        this.reminderGroups = groupByTimeRange(reminderSettings);
        // A single group whose key equals formatMillisRange(-99, -99), "0:0-0:0", is treated as no
        // reminding times and shows the empty view with the add button.
        if (this.reminderGroups.size() == 1 && this.reminderGroups.containsKey(formatMillisRange(-99, -99))) {
            for (int i = 0; i < this.remindersContainer.getChildCount(); ++i) {
                this.collapseGroup((ViewGroup) this.remindersContainer.getChildAt(i), false);
            }

            this.remindersContainer.removeAllViews();
            this.remindersContainer.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            // Saved before removeAllViews so the open card can be moved back to the same slot once
            // the new cards are built.
            Integer expandedIndex = this.selectedIndex;
            this.remindersContainer.removeAllViews();
            Iterator groupIterator = this.reminderGroups.entrySet().iterator();

            while (groupIterator.hasNext()) {
                boolean addDelegateClick;
                boolean statusInEndingClosedTime;
                Map.Entry e = (Map.Entry) groupIterator.next();
                ViewGroup group = (ViewGroup) this.getLayoutInflater().inflate(R.layout.card_dailyremindingtime_list_group, this.remindersContainer, false);
                this.remindersContainer.addView(group);
                String groupKey = (String) e.getKey();
                List dailyReminderTimes = (List) e.getValue();
                group.setTag(groupKey);
                // The first entry stands for the whole group, since every day in a group produced
                // the same range key.
                final DailyReminderTime dailyReminderTimeHead = (DailyReminderTime) dailyReminderTimes.get(0);
                int startMillis = DailyReminderTime.getStartMillisOfDayOrDefault(dailyReminderTimeHead);
                int endMillis = DailyReminderTime.getEndMillisOfDayOrDefault(dailyReminderTimeHead);
                boolean statusInStartingClose = DailyReminderTime.isStartOff(dailyReminderTimeHead);
                addDelegateClick = DailyReminderTime.isEndOff(dailyReminderTimeHead);
                // A "+1" suffix and the overnight label appear only when the end falls on the next
                // day and the end millis are not 0.
                statusInEndingClosedTime = DailyReminderTime.isEndInNextDay(dailyReminderTimeHead) && endMillis != 0;
                int duration = DailyReminderTime.getDurationMillis(dailyReminderTimeHead);
                boolean statusCloseAllDay = DailyReminderTime.isOff(dailyReminderTimeHead);
                // With just one group there is nothing to switch between, so the card cannot be
                // tapped and is always expanded below.
                boolean hasSingleItem = this.reminderGroups.size() == 1;
                if (hasSingleItem) {
                    group.setClickable(false);
                } else {
                    group.setClickable(true);
                    group.setOnClickListener(new SwitchClickListener(this, 8));
                }

                ViewGroup hStripe = (ViewGroup) group.getChildAt(0);
                if (statusCloseAllDay) {
                    ((TextView) hStripe.findViewById(R.id.reminder_textview_alldaystatus)).setText(this.getString(R.string.dailyremindingtime_status_allday_close));
                } else {
                    ((TextView) hStripe.findViewById(R.id.reminder_textview_alldaystatus)).setText((new StringBuilder()).append(DayLabelFormatter.formatTime(new LocalDateTime().withMillisOfDay(startMillis), this.is24Hour)).append(" - ").append(DayLabelFormatter.formatTime(new LocalDateTime().withMillisOfDay(endMillis), this.is24Hour)).append(statusInEndingClosedTime ? " +1" : "").append(" (").append(DayLabelFormatter.formatDuration(duration)).append(")").toString());
                }

                StringBuilder dayList = new StringBuilder();

                for (int i = 0; i < dailyReminderTimes.size(); ++i) {
                    dayList.append(DayLabelFormatter.getDayLabel(this, ((DailyReminderTime) dailyReminderTimes.get(i)).getDayOfWeek()));
                    if (i < dailyReminderTimes.size() - 1) {
                        dayList.append(", ");
                    }
                }

                ((TextView) hStripe.findViewById(R.id.reminder_textview_daysummary)).setText(dayList.toString());
                ViewGroup detail = (ViewGroup) group.getChildAt(1);
                View detailUpperWrapper = group.findViewById(R.id.reminder_detail_topview);
                if (hasSingleItem) {
                    detailUpperWrapper.setVisibility(View.INVISIBLE);
                } else {
                    detailUpperWrapper.setVisibility(View.VISIBLE);
                }

                TextView textViewFrom = (TextView) detail.findViewById(R.id.reminder_textview_start);
                textViewFrom.setText(statusInStartingClose ? "--" : DayLabelFormatter.formatTime(new LocalDateTime().withMillisOfDay(startMillis), this.is24Hour));
                // Tagging the labels with the millis values lets onClick seed the time picker
                // without looking the group up again.
                textViewFrom.setTag(startMillis);
                textViewFrom.setOnClickListener(this);
                TextView textViewTo = (TextView) detail.findViewById(R.id.reminder_textview_end);
                textViewTo.setText(addDelegateClick ? "--" : DayLabelFormatter.formatTime(new LocalDateTime().withMillisOfDay(endMillis), this.is24Hour));
                textViewTo.setTag(endMillis);
                textViewTo.setOnClickListener(this);
                ((TextView) detail.findViewById(R.id.reminder_textview_duration)).setText(statusCloseAllDay ? this.getString(R.string.dailyremindingtime_status_allday_close) : DayLabelFormatter.formatDuration(duration));
                ((TextView) group.findViewById(R.id.reminder_textview_overnight)).setVisibility(statusInEndingClosedTime ? View.VISIBLE : View.INVISIBLE);
                ViewGroup fromWeekdaysList = (ViewGroup) detail.findViewById(R.id.reminder_linearlayout_daylist);
                DateTime dt = (new DateTime()).withDayOfWeek(1);

                int day;
                DateTime dayDT;
                for (day = 0; day < 7; ++day) {
                    dayDT = dt.plusDays(day);
                    // With a Sunday-first week, column 0 becomes Monday minus one day, Sunday (7);
                    // the tag holds the column index, not the weekday.
                    if (this.firstDayOfWeekIsSunday) {
                        dayDT = dayDT.minusDays(1);
                    }

                    int dayOfWeek = dayDT.getDayOfWeek();
                    SquareWidthCheckedTextView textDay = (SquareWidthCheckedTextView) ((ViewGroup) fromWeekdaysList.getChildAt(day)).getChildAt(0);
                    textDay.setText(DayLabelFormatter.getDayLabel(this, dayOfWeek).toUpperCase());
                    // onClick decodes this tag back to a weekday as tag + 1, shifted back one day
                    // for Sunday-first weeks, e.g. column 0 gives 1, then Sunday.
                    textDay.setTag(day);
                    boolean isSelected = false;
                    Iterator timeIterator = dailyReminderTimes.iterator();

                    while (timeIterator.hasNext()) {
                        DailyReminderTime dailyReminderTimeItem = (DailyReminderTime) timeIterator.next();
                        if (dailyReminderTimeItem.getDayOfWeek() == dayOfWeek) {
                            isSelected = true;
                            break;
                        }
                    }

                    textDay.setChecked(isSelected);
                    textDay.setOnClickListener(this);
                }

                // Preselect the group that contains the day requested by the caller
                if (this.startupDayOfWeek != -1) {
                    Iterator startupIterator = ((List) e.getValue()).iterator();

                    while (startupIterator.hasNext()) {
                        DailyReminderTime r = (DailyReminderTime) startupIterator.next();
                        if (r.getDayOfWeek() == this.startupDayOfWeek) {
                            // The startup weekday is consumed on its first match so that later
                            // rebuilds keep whatever card the user opens afterwards.
                            this.startupDayOfWeek = -1;
                            this.selectedTag = formatReminderRange(r);
                            break;
                        }
                    }
                }

                // Calls with animated set to false, so each card lands directly in its final
                // state; expanding also updates the selection fields.
                if (this.reminderGroups.entrySet().size() == 1) {
                    this.expandGroup(group, false);
                } else if (this.selectedTag != null && this.selectedTag.equals(e.getKey())) {
                    this.expandGroup(group, false);
                } else {
                    this.collapseGroup(group, false);
                }
            }

            // Move the expanded group back to its previous position
            if (expandedIndex != null) {
                // Clamps the old slot to the last child: if the card was third and now only two
                // cards exist, it goes to index 1.
                expandedIndex = Math.min(this.remindersContainer.getChildCount() - 1, expandedIndex);
                if (!ValueUtils.areEqual(expandedIndex, this.selectedIndex)) {
                    View view = this.remindersContainer.getChildAt(this.selectedIndex);
                    if (view != null) {
                        this.remindersContainer.removeViewAt(this.selectedIndex);
                        this.remindersContainer.addView(view, expandedIndex);
                        this.selectedIndex = expandedIndex;
                    }
                }
            }

            this.remindersContainer.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void handleEvent(DataSnapshot snapshot) {
        // Ignores snapshots for any other node; only the "rmdr" key triggers the periphery update
        // and the rebuild.
        if (ValueUtils.areEqual(snapshot.getRef().getKey(), "rmdr")) {
            Bundle tmp = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
            tmp.putBoolean("UPDATE_ALL_WIDGETS", true);
            tmp.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            this.getApplicationContext().startService(UpdatePeripheryService.createIntent(this, tmp));
            // -1 is Activity.RESULT_OK, telling the opening screen that reminder settings changed.
            this.setResult(-1);
            this.refreshList();
        }

    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Writes the default times under "prf/rmdr/tms"; the list is not rebuilt here but when
            // a "rmdr" snapshot reaches handleEvent.
            if (id == R.id.reminder_button_add) {
                UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms").setValue(ReminderSettings.buildDefaultRemindingTimes());
            } else if (id == R.id.reminder_textview_start) {
                // The tag is the start millis stored by refreshList; -99 means no start time set,
                // so the picker opens at 9:00.
                int bestDrinkTime = (Integer) view.getTag();
                // Example: 27900000 ms gives 7.75 hours, truncated to 7, and 465 - 420 = 45
                // minutes, so the picker opens at 7:45.
                int bestHour = bestDrinkTime != -99 ? (int) ((float) bestDrinkTime / 3600000.0F) : 9;
                int bestMin = bestDrinkTime != -99 ? (int) ((float) bestDrinkTime / 60000.0F - (float) (bestHour * 60)) : 0;
                // The second argument to ReminderTimeSetListener is 0 for the start label and 1
                // for the end label; with no end time set, the end picker below defaults to 21:00.
                UserAndUiHelpers.createTimePicker(this, bestHour, bestMin, this.is24Hour, new ReminderTimeSetListener(this, 0)).show();
            } else if (id == R.id.reminder_textview_end) {
                int bestDrinkTime = (Integer) view.getTag();
                int bestHour = bestDrinkTime != -99 ? (int) ((float) bestDrinkTime / 3600000.0F) : 21;
                int bestMin = bestDrinkTime != -99 ? (int) ((float) bestDrinkTime / 60000.0F - (float) (bestHour * 60)) : 0;
                UserAndUiHelpers.createTimePicker(this, bestHour, bestMin, this.is24Hour, new ReminderTimeSetListener(this, 1)).show();
            } else if (view instanceof SquareWidthCheckedTextView && view.getTag() != null) {
                // Converts the column tag to a Joda weekday, 1 Monday to 7 Sunday, undoing the
                // Sunday-first shift that refreshList applied.
                int day = (Integer) view.getTag() + 1;
                if (this.firstDayOfWeekIsSunday) {
                    day = (new DateTime()).withDayOfWeek(day).minusDays(1).getDayOfWeek();
                }

                // The state is read before any change: a checked day is being removed from the
                // group, an unchecked day is being added to it.
                boolean wasChecked = ((SquareWidthCheckedTextView) view).checked;
                // Without a selected group, or when the key no longer exists, the tap is ignored.
                List dailyReminderTimes = (List) this.reminderGroups.get(this.selectedTag);
                if (dailyReminderTimes != null) {
                    DailyReminderTime baseDailyReminderTime = (DailyReminderTime) dailyReminderTimes.get(0);
                    HashMap weekDaysMap = new HashMap();
                    DateTime weekStart = (new DateTime()).withDayOfWeek(1);

                    // Builds the full week from stored settings with only the tapped day changed,
                    // so validateSchedule sees the week as it would be after the write.
                    for (int i = 0; i < 7; ++i) {
                        DailyReminderTime tmpDailyReminderTime = new DailyReminderTime(ReminderSettings.getRemindingTimeOfDaySafely(AnalyticsLogger.getInstance().getReminderSettings(), weekStart.plusDays(i)));
                        if (tmpDailyReminderTime.getDayOfWeek() == day) {
                            // Removing sets the day to -99/-99 (off), while adding copies the
                            // group's start and end millis.
                            if (wasChecked) {
                                tmpDailyReminderTime.setStartMillisOfDay(-99);
                                tmpDailyReminderTime.setEndMillisOfDay(-99);
                            } else {
                                tmpDailyReminderTime.setStartMillisOfDay(baseDailyReminderTime.getStartMillisOfDay());
                                tmpDailyReminderTime.setEndMillisOfDay(baseDailyReminderTime.getEndMillisOfDay());
                            }
                        }

                        weekDaysMap.put(DateKeys.dayOfWeekKey(tmpDailyReminderTime.getDayOfWeek()), tmpDailyReminderTime);
                    }

                    // Nothing is written when validation fails; validateSchedule has already shown
                    // the warning dialog.
                    if (validateSchedule(this, weekDaysMap)) {
                        // Taking a day out of a group whose range is already off is refused with a
                        // warning instead of a write. Otherwise only the tapped day's node is
                        // written, not the whole week.
                        if (wasChecked && DailyReminderTime.isOff(baseDailyReminderTime)) {
                            showErrorDialog(this, this.getString(R.string.dialog_title_warning), this.getString(R.string.remindingtimes_dropmessage_currentoffdailyremindingtime));
                        } else if (wasChecked) {
                            UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms").child(DateKeys.dayOfWeekKey(day)).setValue(new DailyReminderTime(day, -99, -99));
                        } else {
                            UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms").child(DateKeys.dayOfWeekKey(day)).setValue(new DailyReminderTime(day, baseDailyReminderTime.getStartMillisOfDay(), baseDailyReminderTime.getEndMillisOfDay()));
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.refreshList();
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Calendar.SUNDAY is 1, so this is true for locales whose weeks start on Sunday.
        this.firstDayOfWeekIsSunday = Calendar.getInstance().getFirstDayOfWeek() == 1;
        this.is24Hour = DateFormat.is24HourFormat(this);
        this.setContentView(R.layout.activity_settings_dailyremindingtime_list);
        CoreActivity.applyInsets((CoordinatorLayout) this.findViewById(R.id.main_content), false, (AppBarLayout) this.findViewById(R.id.main_appbarlayout), null);
        this.remindersContainer = (LinearLayout) this.findViewById(R.id.reminder_list);
        this.emptyView = (LinearLayout) this.findViewById(R.id.reminder_empty_view);
        this.addButton = (Button) this.findViewById(R.id.reminder_button_add);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.main_toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.settings_reminder_title));
            ThemeHelpers.tintToolbarIcons(this, toolbar);
        }

        // Saved state takes precedence over the intent extras; a saved bundle without the key
        // gives the default -1, meaning no preselection.
        Bundle extras = savedState;
        if (savedState == null) {
            extras = this.getIntent() != null && this.getIntent().getExtras() != null ? this.getIntent().getExtras() : null;
        }

        if (extras == null) {
            this.startupDayOfWeek = -1;
        } else {
            EnumMappers.toErrorValue(extras.getInt("remindingtimes.caller", -1));
            this.startupDayOfWeek = extras.getInt("remindingtimes.startupdayofweek", -1);
        }

        // No list is built here; the add button listener and the first refreshList happen in
        // onAccessChecked.
        this.onSyncReady();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home, the up arrow enabled above with
        // setDisplayHomeAsUpEnabled.
        if (item.getItemId() == 16908332) {
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.onIntroReady();
    }

    /**
     * Runs the first refreshList, which needs the views that onCreate has already looked up.
     */
    @Override
    public final void onAccessChecked() {
        this.addButton.setOnClickListener(this);
        this.refreshList();
    }

    /** The reminding times screen, told which screen opened it, starting at no particular weekday. */
    public static Intent createIntent(Context context, int caller) {
        return createStartIntent(context, caller, -1);
    }
}
