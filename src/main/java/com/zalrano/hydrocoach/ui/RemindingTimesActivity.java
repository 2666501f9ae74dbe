/*
 * Shows the user's weekly reminder schedule as groups of weekdays that share one start and end
 * time, and lets the user edit those times and move days between groups. openV4Migration rebuilds
 * the whole list from AppConfig's ReminderSettings, grouping days with groupRemindingTimesByDay
 * and binding each group with bindGroup. Clicks open time pickers or toggle weekday cells; each
 * edit builds a map of DailyReminderTime entries, checks it with isValidSchedule, then writes it
 * through FirebaseRefs. When the "rmdr" snapshot changes, onDataChanged refreshes dependent
 * features and rebuilds the list, keeping the edited group expanded through expandedKey and
 * expandedIndex.
 */
package com.zalrano.hydrocoach.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.cache.AppConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.utils.ObjectUtils;
import com.zalrano.hydrocoach.ui.components.SquareWidthCheckedTextView;
import com.zalrano.hydrocoach.util.DialogHelper;
import com.zalrano.hydrocoach.util.IntervalFormatter;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.p;

public class RemindingTimesActivity extends BaseSecurityActivity implements View.OnClickListener {

    private static final String logTag2 = LogUtils.makeLogTag(RemindingTimesActivity.class);
    public static final String TAG = logTag2;

    /**
     * Holds one inflated group view per schedule key; it is cleared and refilled on every rebuild.
     */
    private LinearLayout listLayout;
    private LinearLayout emptyLayout;
    private Button emptyButton;
    /**
     * The group view currently expanded, or null; expandGroup collapses it before it records a new
     * one.
     */
    ViewGroup expandedGroup = null;

    /**
     * Maps a time-range key from getTimeKey to the days sharing that range, in the order
     * groupRemindingTimesByDay first meets each key; click handlers look up the expanded group
     * here.
     */
    private LinkedHashMap<String, List<DailyReminderTime>> groupedTimes;

    public RemindingTimesActivity() {
        super("RemindingTimesActivity");
    }

    /**
     * Extra keys are read both from the launching intent and from a saved state bundle.
     */
    private static final String EXTRA_CALLER = "remindingtimes.caller";
    private static final String EXTRA_STARTUP_DAY_OF_WEEK = "remindingtimes.startupdayofweek";

    /**
     * Caller id from the extras, or -1 when none was given.
     */
    public int caller = -1;
    private int startupDayOfWeek = -1;

    /**
     * Passes -1 as the startup day, so no group is chosen for expansion from the intent.
     */
    public static Intent createIntent(Context context, int caller) {
        return createIntent(context, caller, -1);
    }

    /**
     * startupDayOfWeek picks which group to expand on first build: the group containing that day
     * of week.
     */
    public static Intent createIntent(Context context, int caller, int startupDayOfWeek) {
        Intent intent = new Intent(context, RemindingTimesActivity.class);
        intent.putExtra(EXTRA_CALLER, caller);
        intent.putExtra(EXTRA_STARTUP_DAY_OF_WEEK, startupDayOfWeek);
        return intent;
    }

    /**
     * Key, and position in listLayout, of the expanded group; openV4Migration uses both to
     * re-expand the same group and keep it in place after a rebuild.
     */
    private String expandedKey = null;
    private Integer expandedIndex = null;
    private boolean is24Hour = true;

    /**
     * Chooses how weekday cells are ordered and how a tapped cell maps back to a day of week.
     */
    private boolean firstDayIsSunday = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per activity instance from the default Calendar's locale.
        firstDayIsSunday = Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY;

        is24Hour = DateFormat.is24HourFormat(this);
        setContentView(R.layout.layout_reminding_times);

        listLayout = (LinearLayout) findViewById(R.id.list);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyButton = (Button) findViewById(R.id.empty_reminding_times_button);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.preference_root_reminding_times_title));

            ThemeUtils.applyToolbarTheme(this, mToolbar);
        }

        // A saved state bundle takes priority; the intent extras are used only when there is none.
        Bundle savedInstance = savedInstanceState;
        if (savedInstance == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                savedInstance = getIntent().getExtras();
            }
        }

        // Both values fall back to -1, meaning no caller and no startup day.
        if (savedInstance == null) {
            caller = -1;
            startupDayOfWeek = -1;
        } else {
            caller = savedInstance.getInt(EXTRA_CALLER, -1);
            startupDayOfWeek = savedInstance.getInt(EXTRA_STARTUP_DAY_OF_WEEK, -1);
        }

        // openStartGate is inherited; the list itself is built in applyTheme,
        // onConfigurationChanged and onDataChanged.
        openStartGate();

    }

    @Override
    protected void onResume() {
        super.onResume();
        openResumeGate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the list so the new layout is inflated and the expanded group is restored from
        // expandedKey.
        openV4Migration();
    }

    @Override
    protected void applyTheme() {
        // The empty-state button is wired here because emptyButton is set only after
        // setContentView in onCreate.
        emptyButton.setOnClickListener(this);
        openV4Migration();
    }

    @Override
    protected void onFlowComplete() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * When the week starts on Sunday the date is passed through k(1), otherwise returned
     * unchanged; bindGroup uses it to order the seven weekday cells.
     */
    private org.joda.time.b_2 adjustForWeekStart(org.joda.time.b_2 date) {
        return firstDayIsSunday
                ? date.k(1)
                : date;
    }

    /**
     * Turns the 1-based cell position from onClick into the day of week shown in that cell; it
     * must stay in step with adjustForWeekStart in bindGroup, or tapping a cell would change a
     * different day than its label.
     */
    private int adjustDayOfWeek(int dayOfWeek) {
        return firstDayIsSunday
                ? org.joda.time.b_2.a().q(dayOfWeek).k(1).p()
                : dayOfWeek;
    }

    /**
     * Rebuilds the whole list from the cached settings; this is the only place the group views are
     * created.
     */
    private void openV4Migration() {

        // build ui dynamically
        groupedTimes = groupRemindingTimesByDay(AppConfig.getInstance().getReminderSettings());

        // A single group with the off key means all seven days are off, so the empty layout with
        // its button is shown instead of the list.
        if (groupedTimes.size() == 1 && groupedTimes.containsKey(openQuickGoal())) {
            // every day is off
            collapseAll(false);
            listLayout.removeAllViews();
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else {

            // Saved before the loop because expandGroup overwrites expandedIndex with the group's
            // new position in the rebuilt list.
            Integer firstIndex = expandedIndex;

            listLayout.removeAllViews();
            for (Map.Entry<String, List<DailyReminderTime>> entry : groupedTimes.entrySet()) {
                ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_reminding_time, null);
                group = bindGroup(group, entry.getKey(), entry.getValue());
                listLayout.addView(group);

                // is startup day?
                if (startupDayOfWeek != -1) {
                    // The startup day is used once: after the match it is reset to -1 and only
                    // expandedKey carries the choice into later rebuilds.
                    for (DailyReminderTime t : entry.getValue()) {
                        if (t.getDayOfWeek() == startupDayOfWeek) {
                            startupDayOfWeek = -1;
                            expandedKey = getTimeKey(t);
                            break;
                        }
                    }
                }

                // load state
                if (groupedTimes.entrySet().size() == 1) {
                    // A lone group is always shown expanded; otherwise only the group whose key
                    // equals expandedKey is expanded and all others are collapsed without
                    // animation.
                    expandGroup(group, false);
                } else if (expandedKey != null && expandedKey.equals(entry.getKey())) {
                    expandGroup(group, false);
                } else {
                    collapseGroup(group, false);
                }
            }


            // Keep the expanded group at its previous position.
            if (firstIndex != null) {

                // Moves the expanded group back to where it was before the rebuild, capped at the
                // last child; e.g. it was at index 2, after an edit its new key lands at index 0,
                // so it is removed and reinserted at min(lastIndex, 2), and expandedIndex becomes
                // 2.
                int lastIndex = listLayout.getChildCount() - 1;
                Integer targetIndex = Math.min(lastIndex, firstIndex);

                // Nothing moves when the group already sits at the target index.
                if (!ObjectUtils.areEqual(targetIndex, expandedIndex)) {
                    View layout = listLayout.getChildAt(expandedIndex);
                    if (layout != null) {
                        listLayout.removeViewAt(expandedIndex);
                        listLayout.addView(layout, targetIndex);
                        expandedIndex = targetIndex;
                    }
                }
            }
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True while an expand or collapse animation runs; group click listeners ignore clicks until
     * it is cleared.
     */
    private boolean animating = false;

    /**
     * Fills one inflated group: child 0 is the collapsed title row, child 1 the editing form,
     * child 2 the footer with arrow, shadow and divider. The key is stored as the view tag, and
     * expand, collapse and click logic compare it with expandedKey.
     */
    private ViewGroup bindGroup(final ViewGroup group, String key, List<DailyReminderTime> times) {
        group.setTag(key);

        View view = null;
        // The first entry stands for the whole group, since every day in the list produced the
        // same time-range key.
        DailyReminderTime time = times.get(0);

        final int startMillis = DailyReminderTime.getStartMillisOfDayOrDefault(time);
        final int endMillis = DailyReminderTime.getEndMillisOfDayOrDefault(time);
        final boolean startIsOff = DailyReminderTime.isStartOff(time);
        final boolean endIsOff = DailyReminderTime.isEndOff(time);
        // "+1" is shown only when the end falls on the next day and is not exactly midnight.
        final boolean endIsPlusOneDay = DailyReminderTime.isEndInNextDay(time) && endMillis != 0;
        final int duration = DailyReminderTime.getDurationMillis(time);
        final boolean isOff = DailyReminderTime.isOff(time);

        // With a single group the view is not clickable, so it cannot be collapsed.
        final boolean isSingleDay = groupedTimes.size() == 1;

        if (isSingleDay) {
            // only one group, it stays expanded
            group.setClickable(false);
        } else {
            group.setClickable(true);
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the expanded group collapses it; clicking any other group expands
                    // it, which also collapses the previous one.
                    if (!animating) {
                        if (((String) view.getTag()).equals(expandedKey)) {
                            collapseGroup((ViewGroup) view, true);
                        } else {
                            expandGroup((ViewGroup) view, true);
                        }
                    }
                }
            });
        }

        // bind title group container 0
        ViewGroup g0 = (ViewGroup) group.getChildAt(0);
        // Title is either the off text or "start - end [+1] (duration)", e.g. "09:00 - 21:00
        // (12h)" in whatever format IntervalFormatter produces.
        if (isOff) {
            ((TextView) g0.findViewById(R.id.title)).setText(getString(R.string.widget_reminder_off_description));
        } else {
            ((TextView) g0.findViewById(R.id.title)).setText(
                    IntervalFormatter.formatTime(p.d().b(startMillis), is24Hour)
                            + " - " + IntervalFormatter.formatTime(p.d().b(endMillis), is24Hour)
                            + (endIsPlusOneDay ? " +1" : "")
                            + " (" + IntervalFormatter.formatDuration((long) duration) + ")"
            );
        }

        // Lists the group's days in list order, comma separated.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times.size(); i++) {
            sb.append(IntervalFormatter.formatDayOfWeek(this, times.get(i).getDayOfWeek()));
            if (i < times.size() - 1) {
                sb.append(", ");
            }
        }
        ((TextView) g0.findViewById(R.id.weekdays)).setText(sb.toString());

        // bind form container 1
        ViewGroup g1 = (ViewGroup) group.getChildAt(1);

        // INVISIBLE keeps the view's space so the form stays aligned when there is only one group.
        view = group.findViewById(R.id.shared_layout);
        if (isSingleDay) {
            view.setVisibility(View.INVISIBLE);// align right side
        } else {
            view.setVisibility(View.VISIBLE);// align right side
        }

        TextView tvStart = (TextView) g1.findViewById(R.id.from_picker);
        tvStart.setText(startIsOff ? "--" : IntervalFormatter.formatTime(p.d().b(startMillis), is24Hour));
        // The tag holds the raw millis of day so onClick can seed the time picker; -99 makes it
        // open at a default time.
        tvStart.setTag(startMillis);
        tvStart.setOnClickListener(this);

        TextView tvEnd = (TextView) g1.findViewById(R.id.to_picker);
        tvEnd.setText(endIsOff ? "--" : IntervalFormatter.formatTime(p.d().b(endMillis), is24Hour));
        tvEnd.setTag(endMillis);
        tvEnd.setOnClickListener(this);

        TextView tvDuration = (TextView) g1.findViewById(R.id.duration);
        tvDuration.setText(isOff
                ? getString(R.string.widget_reminder_off_description)
                : IntervalFormatter.formatDuration((long) duration));

        TextView tvTp1d = (TextView) group.findViewById(R.id.to_picker_plus_one_day);
        // INVISIBLE rather than GONE so the end picker keeps its position.
        tvTp1d.setVisibility(endIsPlusOneDay ? View.VISIBLE : View.INVISIBLE);

        // weekdays picker
        ViewGroup weekdaysLayout = (ViewGroup) g1.findViewById(R.id.weekdays_layout);

        // begin with day relative to week start
        final org.joda.time.b_2 today = org.joda.time.b_2.a().q(1);

        // Builds seven weekday cells; each cell's tag is its position 0 to 6, which onClick turns
        // back into a day of week through adjustDayOfWeek.
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = adjustForWeekStart(today.d(i)).p();

            ViewGroup parent = (ViewGroup) weekdaysLayout.getChildAt(i);
            SquareWidthCheckedTextView weekdayCheckText = (SquareWidthCheckedTextView) parent.getChildAt(0);

            weekdayCheckText.setText(IntervalFormatter.formatDayOfWeek(this, dayOfWeek).toUpperCase());
            weekdayCheckText.setTag(i);

            // A cell is checked only when some day in this group has the cell's day of week.
            boolean enabled = false;
            for (DailyReminderTime t : times) {
                if (t.getDayOfWeek() == dayOfWeek) {
                    enabled = true;
                    break;
                }
            }
            weekdayCheckText.setChecked(enabled);

            weekdayCheckText.setOnClickListener(this);
        }

        return group;
    }

    /**
     * Records the group as the single expanded one, then either animates or sets the expanded end
     * state directly; animateExpand calls back here with animated false when it finishes.
     */
    private void expandGroup(ViewGroup group, boolean animated) {

        String groupTag = (String) group.getTag();

        // Re-expanding the group already marked expanded skips the collapse step.
        if (!groupTag.equals(expandedKey)) {
            // collapse last expanded
            if (expandedGroup != null) {
                collapseGroup(expandedGroup, animated);
            }
        }
        expandedGroup = group;
        expandedKey = groupTag;
        // Position inside listLayout, used by openV4Migration to keep the group in place across
        // rebuilds.
        expandedIndex = ((ViewGroup) group.getParent()).indexOfChild(group);

        // In the static branch the arrow points to -90 degrees, the title row is hidden and the
        // form gets wrap-content height.
        if (animated) {
            animateExpand(group);
        } else {
            group.setClickable(true);
            group.getChildAt(2).findViewById(R.id.expand_collapse_icon).setRotation(-90);
            // Shadow and divider show only when there is more than one group.
            group.getChildAt(2).findViewById(R.id.bottom_shadow).setVisibility(groupedTimes.size() <= 1 ? View.GONE : View.VISIBLE);
            group.getChildAt(2).findViewById(R.id.bottom_divider).setVisibility(View.GONE);
            group.getChildAt(0).setVisibility(View.GONE);
            group.getChildAt(1).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            group.getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the expanded state only when this group is the expanded one, so collapseAll also
     * resets expandedKey and expandedIndex; animateCollapse calls back here with animated false at
     * its end.
     */
    private void collapseGroup(final ViewGroup group, boolean animated) {

        String groupTag = (String) group.getTag();
        // expandedKey is checked for null first because every group tag is non-null.
        if (expandedKey != null && groupTag.equals(expandedKey)) {
            expandedKey = null;
            expandedGroup = null;
            expandedIndex = null;
        }

        if (animated) {
            animateCollapse(group);
        } else {
            group.setClickable(true);
            group.getChildAt(2).findViewById(R.id.expand_collapse_icon).setRotation(90);
            group.getChildAt(2).findViewById(R.id.bottom_shadow).setVisibility(View.GONE);
            group.getChildAt(2).findViewById(R.id.bottom_divider).setVisibility(groupedTimes.size() <= 1 ? View.GONE : View.VISIBLE);
            group.getChildAt(0).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            group.getChildAt(0).setVisibility(View.VISIBLE);
            group.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Grows the form from the title row's height to its own measured height while cross-fading
     * title and form and turning the arrow from 90 to -90 degrees.
     */
    private void animateExpand(final ViewGroup group) {
        animating = true;

        group.setClickable(false);

        View title = group.getChildAt(0);
        View child = group.getChildAt(1);
        View shadow = group.getChildAt(2).findViewById(R.id.bottom_shadow);
        View divider = group.getChildAt(2).findViewById(R.id.bottom_divider);
        View arrow = group.getChildAt(2).findViewById(R.id.expand_collapse_icon);

        final boolean hasShadow = groupedTimes.size() > 1;

        // Measures the form to get the target height before it is visible.
        child.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int to = child.getMeasuredHeight();
        final int from = title.getMeasuredHeight();
        final int range = to - from;

        // At interpolatedTime 1 the animation hands over to expandGroup without animation, which
        // sets the final visibilities and clears the fixed height.
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    animating = false;
                    expandGroup(group, false);
                } else {
                    animating = true;

                    child.setAlpha(interpolatedTime);
                    title.setAlpha(1 - interpolatedTime);

                    // Linear height step: from 100 px to 400 px gives range 300, so at 0.5 the
                    // form is 250 px.
                    child.getLayoutParams().height = from
                            + (int) (range * interpolatedTime);

                    arrow.setRotation(90 - (180 * interpolatedTime));

                    if (hasShadow) {
                        shadow.setAlpha(interpolatedTime);
                        divider.setAlpha(1 - interpolatedTime);
                    }
                }
                child.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration scales with the distance in dp: a 300 px range at density 2.0 lasts 150 ms.
        anim.setDuration((int) (range / child.getContext().getResources().getDisplayMetrics().density));
        child.setAlpha(0);
        child.setVisibility(View.VISIBLE);

        shadow.setAlpha(0);
        shadow.setVisibility(View.VISIBLE);

        child.startAnimation(anim);
    }

    /**
     * Mirror of animateExpand: shrinks the form down to the title row's height while fading the
     * title back in and turning the arrow from -90 to 90 degrees.
     */
    private void animateCollapse(final ViewGroup group) {
        animating = true;

        group.setClickable(false);

        View title = group.getChildAt(0);
        View child = group.getChildAt(1);
        View shadow = group.getChildAt(2).findViewById(R.id.bottom_shadow);
        View divider = group.getChildAt(2).findViewById(R.id.bottom_divider);
        ImageView arrow = (ImageView) group.getChildAt(2).findViewById(R.id.expand_collapse_icon);

        final boolean hasShadow = groupedTimes.size() > 1;

        // The title row is measured as the target height; the form's last measured height is the
        // start.
        title.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int to = title.getMeasuredHeight();
        final int from = child.getMeasuredHeight();
        final int range = from - to;

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    animating = false;
                    collapseGroup(group, false);
                } else {
                    animating = true;

                    title.setAlpha(interpolatedTime);
                    child.setAlpha(1 - interpolatedTime);

                    // Height falls linearly from the form height towards the title height.
                    child.getLayoutParams().height = from - (int) (range * interpolatedTime);

                    arrow.setRotation(-90 + (180 * interpolatedTime));

                    if (hasShadow) {
                        shadow.setAlpha(1 - interpolatedTime);
                        divider.setAlpha(interpolatedTime);
                    }
                }
                title.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same duration rule as expanding: range in px divided by screen density, in ms.
        anim.setDuration((int) (range / child.getContext().getResources().getDisplayMetrics().density));
        title.setAlpha(0);
        title.setVisibility(View.VISIBLE);

        divider.setAlpha(0);
        divider.setVisibility(View.VISIBLE);

        title.startAnimation(anim);
    }

    /**
     * Collapses every group currently in listLayout.
     */
    private void collapseAll(boolean animated) {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            collapseGroup((ViewGroup) listLayout.getChildAt(i), animated);
        }
    }

    /**
     * Key of a day whose start and end are both -99, the values written when a day is switched
     * off; timeRangeKey turns -99 ms into 0 hours and 0 minutes, so the key is "0:0-0:0".
     */
    public static String openQuickGoal() {
        return timeRangeKey(-99, -99);
    }

    public static String getTimeKey(DailyReminderTime time) {
        int start = DailyReminderTime.getStartMillisOfDayOrDefault(time);
        int end = DailyReminderTime.getEndMillisOfDayOrDefault(time);
        return timeRangeKey(start, end);
    }

    /**
     * Builds the grouping key from hours and minutes only; e.g. start 32,400,000 ms and end
     * 77,400,000 ms give 9, 0, 21 and 30, so the key is "9:0-21:30".
     */
    public static String timeRangeKey(int start, int end) {
        int sh =  (int)((float) start / (60f * 60f * 1000f));
        int sm =  (int)(((float) start / (60f * 1000f)) - (sh * 60f));

        int eh =  (int)(((float) end / (60f * 60f * 1000f)));
        int em =  (int)(((float) end / (60f * 1000f)) - (eh * 60f));

        return sh + ":" + sm + "-" + eh + ":" + em;
    }

    /**
     * Walks seven consecutive days and groups copies of their reminder times by time-range key;
     * e.g. weekdays at 9:00-21:00 and a weekend switched off give two keys, one with five days and
     * one with two.
     */
    public static LinkedHashMap<String, List<DailyReminderTime>> groupRemindingTimesByDay(ReminderSettings reminderSettings) {
        // place today to begin with current week start
        final org.joda.time.b_2 today = org.joda.time.b_2.a().q(1);

        LinkedHashMap<String,List<DailyReminderTime>> result = new LinkedHashMap<String,List<DailyReminderTime>>();

        // The LinkedHashMap keeps keys in the order the loop first meets them, which becomes the
        // order of the groups on screen.
        for (int i = 0; i < 7; i++) {
            org.joda.time.b_2 day = today.d(i);
            org.joda.time.b_2 dayInfo = day;
            DailyReminderTime fromTime = ReminderSettings.getRemindingTimeOfDaySafely(reminderSettings, dayInfo);
            DailyReminderTime fromDay = new DailyReminderTime(fromTime);

            String key = getTimeKey(fromDay);
            // A new key starts a list; a repeated key appends the day to the existing group.
            if (!result.containsKey(key)) {
                List<DailyReminderTime> list = new ArrayList<>();
                list.add(fromDay);
                result.put(key, list);
            }
            else {
                result.get(key).add(fromDay);
            }
        }

        return result;
    }

    private void showMessage(String title, String message) {
        showMessageDialog(this, title, message);
    }

    public static void showMessageDialog(Context context, String title, String message) {

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Keeps the group's current end and applies a new start to every day in the group; used by the
     * start-time picker.
     */
    public static HashMap<String,Object> buildMapWithEnd(List<DailyReminderTime> times, int startMillisOfDay) {
        return buildTimeMap(times, startMillisOfDay, DailyReminderTime.getEndMillisOfDayOrDefault(times.get(0)));
    }

    /**
     * Keeps the group's current start and applies a new end to every day in the group; used by the
     * end-time picker.
     */
    public static HashMap<String,Object> buildMapWithStart(List<DailyReminderTime> times, int endMillisOfDay) {
        return buildTimeMap(times, DailyReminderTime.getStartMillisOfDayOrDefault(times.get(0)), endMillisOfDay);
    }

    /**
     * Creates one new DailyReminderTime per day in the list, all with the same start and end,
     * keyed by the FirebaseRefs day key; a day that appears twice ends up as one entry.
     */
    public static HashMap<String,Object> buildTimeMap(List<DailyReminderTime> times, int startMillisOfDay, int endMillisOfDay) {
        HashMap<String,Object> map = new HashMap<>();
        for (DailyReminderTime t : times) {
            DailyReminderTime tt = new DailyReminderTime(t.getDayOfWeek(), Integer.valueOf(startMillisOfDay), Integer.valueOf(endMillisOfDay));
            // The map is later passed to updateChildren, so only these days' entries are written.
            map.put(FirebaseRefs.getDayOfWeekKey(tt.getDayOfWeek()), tt);
        }
        return map;
    }

    private boolean validateTimes(HashMap<String,Object> map) {
        return isValidSchedule(this, map);
    }

    /**
     * Ensure no overlap of duration.
     */
    public static boolean isValidSchedule(Context context, HashMap<String,Object> map) {

        // A null or empty map skips all checks and reaches the exception at the end; every caller
        // builds at least one entry.
        if (map != null && !map.isEmpty()) {

            // Zero-length check on the first entry: a range whose start equals its end is rejected
            // unless both ends are off; maps from buildTimeMap share one range, so any entry
            // represents them all.
            DailyReminderTime time = ((DailyReminderTime)map.entrySet().iterator().next().getValue());
            if (!(DailyReminderTime.isEndOff(time) && DailyReminderTime.isStartOff(time))
                    && DailyReminderTime.isStartAndEndEqual(time)
                ) {
                showMessageDialog(
                        context,
                        context.getString(R.string.preference_reminder_times_invalid_title),
                        context.getString(R.string.preference_reminder_times_invalid_duration_message)
                );

                return false;
            }

            // All weekdays.
            org.joda.time.b_2 day = org.joda.time.b_2.a().k(8);
            // Builds the full week: a day present in the map uses the edited value, the others use
            // the cached settings, so edits are checked against the unchanged days.
            List<DailyReminderTime> times = new ArrayList<DailyReminderTime>();
            for (int i = 0; i < 7; i++) {
                day = day.d(1);
                String weekDayKey = FirebaseRefs.getDayOfWeekKey(day.p());
                DailyReminderTime t;
                Object value = map.get(weekDayKey);
                // Map values are cast to DailyReminderTime; every caller fills the map with that
                // type.
                if (value != null) {
                    t = (DailyReminderTime) value;
                } else {
                    t = ReminderSettings.getRemindingTimeOfDaySafely(AppConfig.getInstance().getReminderSettings(), day);
                }
                times.add(t);
            }

            // Check for overlap.
            day = org.joda.time.b_2.a().k(8);
            // Walks the same seven days again so index i matches the day used to build times.
            for (int i = 0; i < 7; i++) {
                day = day.d(1);

                DailyReminderTime dayTime = times.get(i);
                org.joda.time.b_2 fromTime = DailyReminderTime.getStartTimeOfDaySafely(dayTime, day);
                org.joda.time.b_2 toTime = DailyReminderTime.getEndTimeOfDaySafely(dayTime, day);

                // Neighbours wrap around the week: for i 0 the previous day is index 6, and for i
                // 6 the next day is index 0.
                org.joda.time.b_2 prevTime = DailyReminderTime.getEndTimeOfDaySafely(times.get(i == 0 ? 6 : i - 1), day.k(1));
                org.joda.time.b_2 nextTime = DailyReminderTime.getStartTimeOfDaySafely(times.get(i == 6 ? 0 : i + 1), day.d(1));

                // A null time on either side skips that comparison; the first failing neighbour
                // shows the overlap message and stops the check.
                if (prevTime != null && fromTime != null
                        && prevTime.c(fromTime))
                {
                    showMessageDialog(
                            context,
                            context.getString(R.string.preference_reminder_times_invalid_title),
                            context.getString(R.string.preference_reminder_times_invalid_message)
                    );
                    return false;
                } else if (nextTime != null && toTime != null
                            && nextTime.a(toTime))
                {
                    showMessageDialog(
                            context,
                            context.getString(R.string.preference_reminder_times_invalid_title),
                            context.getString(R.string.preference_reminder_times_invalid_message)
                    );
                    return false;
                }
            }

            return true;
        }

        // Reached only for a null or empty map.
        throw new RuntimeException("no opened reminding time.");
    }

    @Override
    public void onDataChanged(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {

            // Reacts only to the snapshot whose key is "rmdr"; other keys are ignored.
            if (ObjectUtils.areEqual(dataSnapshot.getKey(), "rmdr")) {

                new DialogHelper.Builder()
                        .refreshReminders(true)
                        .refreshWidgets(true)
                        .refreshNotification(true)
                        .refreshWear(true)
                        .build()
                        .run(this);

                // RESULT_OK tells the launching activity the schedule changed; the rebuild then
                // shows the written times.
                setResult(RESULT_OK);
                openV4Migration();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.empty_reminding_times_button) {

            // Writes the default schedule; the change comes back through onDataChanged, which
            // rebuilds the list.
            FirebaseRefs.getRemindingTimesRef().setValue(ReminderSettings.buildDefaultRemindingTimes());

        } else if (v.getId() == R.id.from_picker) {

            // Splits the tag's millis into picker hours and minutes; e.g. 34,200,000 ms gives 9 h
            // and 570 - 540 = 30 min, while the off value -99 opens the picker at 9:00.
            int millis = (int) v.getTag();
            int h, m;
            if (millis == -99) {
                h = 9;
                m = 0;
            } else {
                h = (int) ((float) millis / (60f * 60f * 1000f));
                m = (int) (((float) millis / (60f * 1000f)) - (h * 60f));
            }

            ThemeUtils.createTimePickerDialog(this, h, m, is24Hour,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {

                        // The callback runs later, so the expanded group may have changed or gone;
                        // without a matching group nothing is written.
                        if (!groupedTimes.containsKey(expandedKey)) return;

                        // E.g. 8:15 gives 8 × 3,600,000 + 15 × 60,000 = 29,700,000 ms.
                        int fromMillis = (hourOfDay * 60 * 60 * 1000) + (minuteOfHour * 60 * 1000);

                        HashMap<String,Object> map = RemindingTimesActivity.buildMapWithEnd(
                                groupedTimes.get(expandedKey),
                                fromMillis);

                        if (!validateTimes(map)) {
                            return;
                        }

                        // Points expandedKey at the new range so the rebuild after the write
                        // expands the edited group again.
                        expandedKey = RemindingTimesActivity.getTimeKey((DailyReminderTime) map.entrySet().iterator().next().getValue());

                        // updateChildren writes only the edited group's days, leaving the other
                        // days untouched.
                        FirebaseRefs.getRemindingTimesRef().updateChildren(map);
                    }
                }).show();
        } else if (v.getId() == R.id.to_picker) {

            int millis = (int) v.getTag();
            int h, m;
            if (millis == -99) {
                h = 21;
                m = 0;
            } else {
                h = (int) ((float) millis / (60f * 60f * 1000f));
                m = (int) (((float) millis / (60f * 1000f)) - (h * 60f));
            }

            ThemeUtils.createTimePickerDialog(this, h, m, is24Hour,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {

                        if (!groupedTimes.containsKey(expandedKey)) return;

                        int toMillis = (hourOfDay * 60 * 60 * 1000) + (minuteOfHour * 60 * 1000);

                        HashMap<String,Object> map = buildMapWithStart(groupedTimes.get(expandedKey), toMillis);

                        if (!validateTimes(map)) {
                            return;
                        }

                        expandedKey = RemindingTimesActivity.getTimeKey((DailyReminderTime) map.entrySet().iterator().next().getValue());

                        FirebaseRefs.getRemindingTimesRef().updateChildren(map);
                    }
                }).show();
        } else if (v instanceof SquareWidthCheckedTextView && v.getTag() != null) {

            // The cell tag is its 0-based position; adding 1 gives the 1-based input
            // adjustDayOfWeek expects.
            int weekdayIndex = 1 + (int) v.getTag();
            int symDayOfWeek = adjustDayOfWeek(weekdayIndex);
            org.joda.time.b_2 day = org.joda.time.b_2.a().q(1);

            SquareWidthCheckedTextView chk = (SquareWidthCheckedTextView) v;
            boolean isChecked = chk.isChecked();

            // The toggle acts on the expanded group, whose first entry supplies the times to copy
            // to a newly added day.
            DailyReminderTime selectedGroupTime = groupedTimes.get(expandedKey).get(0);
            final HashMap<String,Object> map = new HashMap<>();
            // Builds the whole week with only the tapped day changed, so isValidSchedule checks
            // the edit against every other day.
            for (int i = 0; i < 7; i++) {
                DailyReminderTime fromDay = new DailyReminderTime(ReminderSettings.getRemindingTimeOfDaySafely(AppConfig.getInstance().getReminderSettings(), day.d(i)));

                // A checked cell means the day belongs to this group, so tapping it removes the
                // day by switching it off; an unchecked cell takes the group's times.
                if (fromDay.getDayOfWeek().intValue() == symDayOfWeek) {
                    if (isChecked) {
                        fromDay.setStartMillisOfDay(-99);
                        fromDay.setEndMillisOfDay(-99);
                    }
                    else {
                        fromDay.setStartMillisOfDay(selectedGroupTime.getStartMillisOfDay());
                        fromDay.setEndMillisOfDay(selectedGroupTime.getEndMillisOfDay());
                    }
                }
                map.put(FirebaseRefs.getDayOfWeekKey(fromDay.getDayOfWeek()), fromDay);
            }

            // Validation runs before the off-group check, so an overlap message can appear first.
            if (!validateTimes(map)) {
                return;
            }

            // Removing a day from the off group is refused, since switching it off again would
            // change nothing.
            if (isChecked && DailyReminderTime.isOff(selectedGroupTime)) {
                showMessage(
                        getString(R.string.preference_reminder_times_invalid_title),
                        getString(R.string.preference_reminder_times_invalid_day_of_week_message)
                );
                return;
            }

            // Only the tapped day's entry is written; the list updates through onDataChanged.
            if (isChecked) {
                // switch this day off
                DailyReminderTime offTime = new DailyReminderTime(symDayOfWeek, -99, -99);
                FirebaseRefs.getRemindingTimeRef(symDayOfWeek).setValue(offTime);
            }
            else {
                // give this day the times of the selected group
                DailyReminderTime editTime = new DailyReminderTime(symDayOfWeek, selectedGroupTime.getStartMillisOfDay(), selectedGroupTime.getEndMillisOfDay());
                // The day joins the expanded group by taking its start and end.
                FirebaseRefs.getRemindingTimeRef(symDayOfWeek).setValue(editTime);
            }

        }
    }

    @Override
    protected int getThemeResource() {
        // The activity uses the dark app theme.
        return R.style.AppThemeDark;
    }
}
