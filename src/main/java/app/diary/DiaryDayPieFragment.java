/*
 * Shows one diary day as a hydration pie with a three-page text panel, a reminder summary strip,
 * an optional warning about the app being protected from system shutdown, and an upgrade button.
 * The parent DiaryPage supplies the day window, page index, drink summary and pending items. It
 * also drives this page through the DiaryPageController callbacks, so each drink change or state
 * change ends in updateDisplay. notifyChanged rebuilds the reminder strip, the warning, the tip
 * and the selected page, then calls updateDisplay. startBlinking puts the views into a pulsing
 * placeholder state until stopAnimations clears it, and updateDisplay always calls stopAnimations
 * first. Page choice, warning interactions, sale timing and feedback counters are kept in
 * AppPreferences, each cached in a field and mirrored to SharedPreferences.
 */
package app.diary;

import androidx.core.app.NotificationManagerCompat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.WidgetRequestCodes;
import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;

import app.analytics.AnalyticsHelper;
import app.drink.DrinkTypes;
import app.model.ReminderMode;
import app.numberinput.ReminderTimePickerDialog;
import app.paywall.MainHost;
import app.paywall.PaywallDetailFragment;
import app.paywall.TimeChangeListener;
import app.paywall.TimeDismissListener;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.util2.AppUtils;
import app.util3.AppHelper;

import app.protectapp.ProtectAppHelper;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.SaleCampaign;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.BaseDrawerActivity;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedView;
import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;
import com.google.common.util.concurrent.ThemeHelpers;

import app.contracts.PlacePickerContract;
import dates.DateKeys;
import app.format.DayLabelFormatter;
import goal.GoalCalculator;
import g6.EnumMappers;
import pie.AnimationEndListener;
import hydrationview.BaseHydrationView;
import reminder2.ReminderWindow;
import sales.OneShotSaleTimings;
import app.protectapp.ProtectAppStatus;
import app.tracking.ScreenTracker;
import units.AmountFormatter;
import units.UnitType;
import util.ValueUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Acts as the pie page of a diary day and as the click and pie-animation listener for its own
 * views. It depends on its parent fragment being a DiaryPage and its activity being a MainHost.
 */
public class DiaryDayPieFragment extends PaywallDetailFragment implements DiaryPageController, View.OnClickListener, AnimationEndListener {
    public static final int DEFAULT_INDEX = 0;

    static {
        ValueUtils.makeLogTag(DiaryDayPieFragment.class.getSimpleName());
    }

    /**
     * Set from getActivity() in onCreateView. The reminder time pickers cast it to MainActivity
     * and the discount badge casts it to BaseDrawerActivity, so those paths need the host activity
     * to be of those types.
     */
    public MainHost activityCallback;
    /**
     * The parent fragment, cast to DiaryPage in onCreateView. Most methods call it without a null
     * check, so they may only run while this fragment is attached under a DiaryPage.
     */
    public DiaryPage diaryHost;
    public ViewGroup pieContainer, pieContent;
    public CheckedView indicatorOne, indicatorTwo, indicatorThree;
    /**
     * Index of the visible text page, 0 to 2. selectPage writes it, and a tap on the pie container
     * advances it.
     */
    public int currentPage = 0;
    public BaseHydrationView pieChart;
    public TextView primaryAmountText, secondaryAmountText, statusText, tipText;
    public TextView reminderStartText, reminderEndText, reminderTypeText;
    public TextView cupCountText;
    public View reminderGroup, reminderSecondaryGroup, reminderPanel;
    public View pageOne, pageTwo, pageThree;
    public ImageView progressIconOne, progressIconTwo, progressIconThree, progressIconFour, progressIconFive;
    public ImageButton upgradeButton;
    /**
     * Day window taken from the host. Throughout the class, nextWindow.containsNow() is the test
     * for "this page shows the current day".
     */
    public ReminderWindow dayData;
    public View progressRow;
    /**
     * Page index of this day within the host. onClick passes it to DiaryFragment.isDayLocked.
     */
    public int selectedIndex;
    /**
     * Chosen in onCreateView from the user profile. It feeds the amount formatter, the drink
     * summary sum and the replaceDrink equality check.
     */
    public UnitType unitType = null;
    public boolean hasLandscapeLayout = false;
    public AmountFormatter amountFormatter;
    /**
     * True while the loading blink runs. startBlinking returns early while it is set, so a running
     * blink is not started again, and stopAnimations clears it.
     */
    public boolean isRefreshing = false;

    public View protectAppWarningLayout;
    public View protectAppOpenButton, protectAppCloseButton;
    /**
     * Resolved on first need in notifyChanged and passed to ProtectAppHelper when the settings
     * button is used. While it stays null the warning is kept hidden.
     */
    public ProtectAppStatus purchaseHandler = null;

    /**
     * Created on the first startBlinking call and then reused. The same instance is attached to
     * every blinking view, so they fade in step.
     */
    public AlphaAnimation blinkAnimation = null;


    /**
     * Registered in a field initializer so the launcher exists before the fragment is created,
     * which registerForActivityResult requires. It starts the notification permission screen from
     * the reminder-type click.
     */
    public final ActivityResultLauncher<Intent> reminderPermissionLauncher = registerForActivityResult(
            new PlacePickerContract(4),
            new ReminderPermissionResultCallback(this, 0)
    );

    @Override
    public DiaryPage getPage() {
        return diaryHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflates the layout and wires every view, then reads the day and page index from the
        // parent. The later steps depend on those two values.
        View view = inflater.inflate(R.layout.diary_content_day_pie, container, false);

        activityCallback = (MainHost) getActivity();
        diaryHost = (DiaryPage) getParentFragment();
        cupCountText = view.findViewById(R.id.drink_logs);
        upgradeButton = view.findViewById(R.id.upgrade_btn);

        pieChart = view.findViewById(R.id.hydration_pie);

        View bottomLayout = view.findViewById(R.id.bottom_layout);
        reminderGroup = bottomLayout.findViewById(R.id.reminder_group);
        reminderStartText = reminderGroup.findViewById(R.id.reminder_start);
        reminderEndText = reminderGroup.findViewById(R.id.reminder_end);
        reminderSecondaryGroup = reminderGroup.findViewById(R.id.reminder_group_secondary);
        reminderPanel = reminderGroup.findViewById(R.id.reminder_panel);

        reminderTypeText = reminderGroup.findViewById(R.id.reminder_type);

        protectAppWarningLayout = bottomLayout.findViewById(R.id.protect_app_layout);
        protectAppOpenButton = protectAppWarningLayout.findViewById(R.id.protect_app_got_to_settings);
        protectAppCloseButton = protectAppWarningLayout.findViewById(R.id.protect_app_got_close);

        // A resource flag that is combined with ValueUtils.isTablet. When both hold, the drink
        // list is embedded beside the pie instead of being opened by scrolling.
        hasLandscapeLayout = inflater.getContext().getResources().getBoolean(R.bool.config_is_landscape);

        // Read before the pie is configured, because the loading-target flag below depends on
        // whether this is the current day.
        dayData = diaryHost.getDay();
        selectedIndex = diaryHost.getPageIndex();

        // Either way the unit type comes from the loaded profile. The formatter below is built
        // from it, so it must be set before any amount is formatted.
        if (AnalyticsLogger.isLoaded()) {
            unitType = UserProfile.getUnitTypeSafely(AnalyticsLogger.getState().getProfile());
        } else {
            if (unitType == null) {
                unitType = UserProfile.getUnitTypeSafely(AnalyticsLogger.getState().getProfile());
            }
        }

        amountFormatter = new AmountFormatter(unitType);
        // Formatted amounts carry their unit suffix in every text this page writes.
        amountFormatter.showUnit = true;

        // The pie shows the daily target during loading only on the current day; a past day, or a
        // null dayData, passes false.
        pieChart.setShowDailyTargetWhileLoading(dayData != null && dayData.nextWindow.containsNow());
        pieChart.setDarkMode(ThemeHelpers.isDarkTheme(inflater.getContext()));

        cupCountText.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        reminderTypeText.setOnClickListener(this);

        reminderStartText.setOnClickListener(this);
        reminderEndText.setOnClickListener(this);

        pieContainer = view.findViewById(R.id.pie_content_container);
        pieContent = pieContainer.findViewById(R.id.pie_content);

        pageOne = pieContainer.findViewById(R.id.pie_content_one);
        pageTwo = pieContainer.findViewById(R.id.pie_content_two);
        pageThree = pieContainer.findViewById(R.id.pie_content_three);

        indicatorOne = pieContent.findViewById(R.id.pie_indicator_one);
        indicatorTwo = pieContent.findViewById(R.id.pie_indicator_two);
        indicatorThree = pieContent.findViewById(R.id.pie_indicator_three);

        primaryAmountText = pageOne.findViewById(R.id.pie_current_value);
        secondaryAmountText = pageOne.findViewById(R.id.pie_goal_value);
        statusText = pageTwo.findViewById(R.id.pie_status);
        tipText = pageThree.findViewById(R.id.pie_tip);

        progressRow = pageOne.findViewById(R.id.pie_progress_row);
        progressIconOne = progressRow.findViewById(R.id.progress_one);
        progressIconTwo = progressRow.findViewById(R.id.progress_two);
        progressIconThree = progressRow.findViewById(R.id.progress_three);
        progressIconFour = progressRow.findViewById(R.id.progress_four);
        progressIconFive = progressRow.findViewById(R.id.progress_five);

        // In a dark theme the grid icon beside the drink count is tinted with the accent colour.
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        if (ThemeHelpers.isDarkTheme(inflater.getContext())) {
            Drawable icon = ContextCompat.getDrawable(inflater.getContext(), R.drawable.ic_diary_view_grid_white);
            if (icon != null) {
                icon = icon.mutate();
                icon.setTint(ContextCompat.getColor(inflater.getContext(), R.color.colorMainAccent));
                cupCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }
        }

        pieContainer.setOnClickListener(this);

        // On a landscape tablet the drink-count shortcut is hidden. A DiaryDayDrinkLogsFragment is
        // placed in R.id.content under the tag "landscape-drinks", which notifyChanged looks up
        // later by that tag.
        if (hasLandscapeLayout && ValueUtils.isTablet(getContext())) {
            cupCountText.setVisibility(View.GONE);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, new DiaryDayDrinkLogsFragment(), "landscape-drinks");
            ft.commit();
        }

        // Coordinates with the parent DiaryFragment so the pager scrolls to the right day once
        // pages are created.
        if (diaryHost != null) {
            DiaryFragment diaryParent = diaryHost.getPresenter();
            if (diaryParent != null) {

                ReminderWindow newDay = dayData;
                DiaryFragment parent = diaryParent;

                // No day is displayed yet and this page is today, so a scroll is marked pending
                // for the parent to perform.
                if (parent.displayedDay == null && newDay != null && newDay.nextWindow.containsNow()) {
                    parent.pendingScroll = true;
                }

                // When this day's start equals the displayed day's start,
                // the parent applies the pending day right away.
                if (newDay != null
                        && parent.displayedDay != null
                        && newDay.startOfToday.isEqual(parent.displayedDay.startOfToday)) {

                    parent.pendingScroll = true;
                    parent.applyPendingDay();
                }
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        // Detaches this page from the pie's listener and resets its sweep before pausing, so the
        // pie does not call back into a paused fragment.
        if (pieChart != null) {
            HydrationPie hydrationPie = (HydrationPie) pieChart;
            hydrationPie.pieListener = null;
            hydrationPie.resetSweep();
        }
        // Also clears isRefreshing, so the next onResume can start a fresh loading blink.
        stopAnimations();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The blink restarts only when the views exist and the shared state is loaded.
        // startBlinking applies further checks on scroll position and pager page.
        if (isAdded() && pieChart != null && pageOne != null && AnalyticsLogger.isLoaded() && AnalyticsLogger.isLoaded()) {
            startBlinking();
        }
    }


    @Override
    public void onClick(View view) {
        // All clicks, including the warning buttons, are ignored when the host forbids editing or
        // when the day is locked for the current state and index.
        if (!diaryHost.canEdit()) {
            return;
        }

        final int id = view.getId();

        if (DiaryFragment.isDayLocked(getContext(), AnalyticsLogger.getState(), selectedIndex, dayData.startOfToday)) {
            return;
        }

        // Close button of the protect-app warning. It records today's interaction, raises the
        // close count and then either hides the warning or asks how to proceed.
        if (id == R.id.protect_app_got_close) {
            // Both counts are read before the close count is raised, so they show the state before
            // this click.
            int closeCount = AppPreferences.getInstance(view.getContext()).getProtectAppWarningCloseCount();
            int openCount = AppPreferences.getInstance(view.getContext()).getProtectAppWarningOpenCount();

            AppPreferences interactionPrefs = AppPreferences.getInstance(view.getContext());
            // Stores today's day key. notifyChanged compares it with the current day to keep the
            // warning hidden for the rest of the day.
            interactionPrefs.protectAppWarningLastInteracted = DateKeys.dayKey(new DateTime(System.currentTimeMillis()));
            interactionPrefs.prefs.edit().putString("protectAppWarningLastInteractedInDiaryDayPie", interactionPrefs.protectAppWarningLastInteracted).apply();

            // The in-memory cache and SharedPreferences are both updated, so later reads in this
            // process and after a restart agree.
            AppPreferences countPrefs = AppPreferences.getInstance(view.getContext());
            int newCloseCount = countPrefs.getProtectAppWarningCloseCount() + 1;
            countPrefs.protectAppWarningCloseCount = newCloseCount;
            countPrefs.prefs.edit().putInt("ProtectAppWarningCloseCountInDiaryDayPie", newCloseCount).apply();

            // On the first ever interaction (close 0 and open 0) the warning is simply hidden.
            // From the second interaction on, a non-cancelable dialog is shown instead.
            if (closeCount <= 0 && openCount <= 0) {
                hideProtectWarning();
                return;
            }

            // The dialog has three buttons, each a ProtectAppWarningDialogListener with its own
            // code (2 for close, 1 for later, 0 for never). The neutral button is set through the
            // params object because the builder call is not used here.
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(view.getContext());
            AlertParams alertParams = (AlertParams) alertBuilder.params;
            alertParams.cancelable = false;
            alertBuilder.setTitle(R.string.protect_app_warning_dialog_title);
            alertBuilder.setMessage(R.string.protect_app_warning_dialog_message);
            alertBuilder.setNegativeButton(R.string.protect_app_warning_dialog_close, new ProtectAppWarningDialogListener(this, 2));
            ProtectAppWarningDialogListener laterListener = new ProtectAppWarningDialogListener(this, 1);
            alertParams.neutralButtonText = view.getContext().getText(R.string.protect_app_warning_dialog_later);
            alertParams.neutralButtonListener = laterListener;
            alertBuilder.setPositiveButton(R.string.protect_app_warning_dialog_show_never, new ProtectAppWarningDialogListener(this, 0));

            alertBuilder.create().show();
        } else if (id == R.id.protect_app_got_to_settings) {
            AppPreferences interactionPrefs = AppPreferences.getInstance(view.getContext());
            interactionPrefs.protectAppWarningLastInteracted = DateKeys.dayKey(new DateTime(System.currentTimeMillis()));
            interactionPrefs.prefs.edit().putString("protectAppWarningLastInteractedInDiaryDayPie", interactionPrefs.protectAppWarningLastInteracted).apply();

            AppPreferences countPrefs = AppPreferences.getInstance(view.getContext());
            int newOpenCount = countPrefs.getProtectAppWarningOpenCount() + 1;
            countPrefs.protectAppWarningOpenCount = newOpenCount;
            countPrefs.prefs.edit().putInt("ProtectAppWarningOpenCountInDiaryDayPie", newOpenCount).apply();

            // Passes the resolved status and a listener with code 3, so the settings helper can
            // call back into this page.
            ProtectAppHelper.openProtectSettings(view.getContext(), purchaseHandler, new ProtectAppWarningDialogListener(this, 3));
        } else if (id == R.id.drink_logs) {
            // Without the tablet side panel, the drink list is reached by scrolling the host to
            // position 2.
            diaryHost.scrollTo(2, true);
        } else if (id == R.id.upgrade_btn) {
            // Opens the subscription screen through the activity with request code 1041, the same
            // screen and code used by the promo fallback in showSalePromotion.
            Intent intent = SubscribeActivity.createIntent(view.getContext(), 1, 19);
            getActivity().startActivityForResult(intent, 1041);
        } else if (id == R.id.pie_content_container) {
            // Cycles the pages 0 to 1 to 2 and back to 0; from page 2 the next tap gives 0.
            int nextIndex = (currentPage < 2 ? currentPage + 1 : 0);
            selectPage(nextIndex);
        } else if (id == R.id.reminder_start) {
            // When reminder times differ between days, or are off, the per-day editor opens for
            // this weekday. A single picker is offered only when every day shares the same active
            // window.
            final boolean areAllRemindingTimesSameAndNotOff = ReminderSettings.areAllRemindingTimesSameAndNotOff(AnalyticsLogger.getState().getReminder());
            if (!areAllRemindingTimesSameAndNotOff) {
                Intent intent = RemindingTimesActivity.createStartIntent(getContext(), 22, dayData.startOfToday.getDayOfWeek());
                startActivity(intent);
                return;
            } else {
                // Reads the shared window for this day. The start falls back to the default that
                // getStartMillisOfDayOrDefault returns, which is tested below as -99.
                final DailyReminderTime startOfDay = ReminderSettings.getRemindingTimeOfDaySafely(AnalyticsLogger.getState().getReminder(), dayData.startOfToday);
                final int start = DailyReminderTime.getStartMillisOfDayOrDefault(startOfDay);

                // The picker opens at 09:00 unless a start is set. For example 30,600,000 ms gives
                // hour 8 (8.5 cut to 8) and minute 510 - 480 = 30, so it opens at 08:30.
                int hour = 9;
                int min = 0;
                if (start != -99) {
                    hour = (int) (start / (float) DateTimeConstants.MILLIS_PER_HOUR);
                    min = (int) (start / (float) DateTimeConstants.MILLIS_PER_MINUTE - (hour * 60.0F));
                }

                // The picker needs the host activity; with no host nothing opens.
                MainHost host = activityCallback;
                if (host != null) {
                    int day = dayData.startOfToday.getDayOfWeek();
                    MainActivity activity = (MainActivity) host;
                    boolean is24HourFormat = DateFormat.is24HourFormat(activity);
                    // Mode 0 marks the start of the window; the end handler passes 1 for the same
                    // listener types.
                    TimeChangeListener changeListener = new TimeChangeListener(activity, day, 0);
                    TimeDismissListener dismissListener = new TimeDismissListener(activity, day, 0);
                    Build.MANUFACTURER.equalsIgnoreCase("samsung");
                    ReminderTimePickerDialog dialog;
                    // The themed dialog is used under the same ThemeHelpers.isDarkTheme check that is passed to the
                    // pie's setDarkMode.
                    if (ThemeHelpers.isDarkTheme(activity)) {
                        dialog = new ReminderTimePickerDialog(activity, 2132017172, changeListener, dismissListener, hour, min, is24HourFormat);
                    } else {
                        dialog = new ReminderTimePickerDialog(activity, 0, changeListener, dismissListener, hour, min, is24HourFormat);
                    }
                    // The start picker is kept in pickerDialog, while the end picker below is kept
                    // in inputDialog.
                    activity.pickerDialog = dialog;
                    dialog.show();
                }
            }
        } else if (id == R.id.reminder_end) {
            // Same routing as the start time: a day-specific editor unless all days share one
            // active window.
            final boolean areAllRemindingTimesSameAndNotOff = ReminderSettings.areAllRemindingTimesSameAndNotOff(AnalyticsLogger.getState().getReminder());
            if (!areAllRemindingTimesSameAndNotOff) {
                Intent intent = RemindingTimesActivity.createStartIntent(getContext(), 22, dayData.startOfToday.getDayOfWeek());
                startActivity(intent);
                return;
            } else {
                final DailyReminderTime startOfDay = ReminderSettings.getRemindingTimeOfDaySafely(AnalyticsLogger.getState().getReminder(), dayData.startOfToday);
                final int end = DailyReminderTime.getEndMillisOfDayOrDefault(startOfDay);

                // The end defaults to 21:00. For example 79,200,000 ms gives hour 22 and minute
                // 1,320 - 1,320 = 0, so the picker shows 22:00.
                int hour = 21;
                int min = 0;
                if (end != -99) {
                    hour = (int) (end / (float) DateTimeConstants.MILLIS_PER_HOUR);
                    min = (int) (end / (float) DateTimeConstants.MILLIS_PER_MINUTE - (hour * 60.0F));
                }

                MainHost host = activityCallback;
                if (host != null) {
                    int day = dayData.startOfToday.getDayOfWeek();
                    MainActivity activity = (MainActivity) host;
                    boolean is24HourFormat = DateFormat.is24HourFormat(activity);
                    TimeChangeListener changeListener = new TimeChangeListener(activity, day, 1);
                    TimeDismissListener dismissListener = new TimeDismissListener(activity, day, 1);
                    Build.MANUFACTURER.equalsIgnoreCase("samsung");
                    ReminderTimePickerDialog dialog;
                    if (ThemeHelpers.isDarkTheme(activity)) {
                        dialog = new ReminderTimePickerDialog(activity, 2132017172, changeListener, dismissListener, hour, min, is24HourFormat);
                    } else {
                        dialog = new ReminderTimePickerDialog(activity, 0, changeListener, dismissListener, hour, min, is24HourFormat);
                    }
                    activity.inputDialog = dialog;
                    dialog.show();
                }
            }
        } else if (id == R.id.reminder_type) {
            // Routes the reminder label by state. Missing notification permission goes first, then
            // an inactive reminder, then no reminder for this day.
            Context context = view.getContext();
            NotificationManagerCompat checker = NotificationManagerCompat.from(context);

            if (!checker.areNotificationsEnabled()) {
                Intent intent = ReminderPermissionActivity.createIntent(
                        view.getContext(),
                        22
                );
                // Uses the launcher registered at construction, so the result comes back to
                // ReminderPermissionResultCallback.
                reminderPermissionLauncher.launch(intent);
            } else {
                // Whether reminders are switched on at all, and whether this day's reminder is off
                // by its time settings.
                boolean reminderActive = DayRecord.getUseReminderSafely(AnalyticsLogger.getState().getNotification());
                boolean noReminderForToday = ReminderSettings.isReminderOffByTime(AnalyticsLogger.getState().getReminder(), dayData.startOfToday);

                if(!reminderActive){
                    Intent intent = new Intent(view.getContext(), ReminderTypeActivity.class);
                    intent.putExtra("remindertype.caller", EnumMappers.toErrorCode(22));
                    startActivity(intent);
                } else {
                    if(noReminderForToday) {
                        // reminders are set, but none for today
                        Intent intent = RemindingTimesActivity.createStartIntent(view.getContext(), 22, -1);
                        startActivity(intent);
                        return;
                    }else{
                        Intent intent = new Intent(view.getContext(), ReminderTypeActivity.class);
                        intent.putExtra("remindertype.caller", EnumMappers.toErrorCode(22));
                        startActivity(intent);
                    }
                }
            }
        }
    }


    @Override
    public void setLocked(boolean locked) {
        // Does nothing before the fragment is added or the pie exists. Otherwise it reports the
        // screen, then either clears the pie or starts the loading blink.
        if (!isAdded() || pieChart == null) {
            return;
        }

        ScreenTracker.trackScreen(getActivity(), "DiaryDayPieFragment");

        // Locking resets the pie and removes every blink. Unlocking only starts the blink, and the
        // real data arrives through a later updateDisplay.
        if (locked) {
            ((HydrationPie) pieChart).reset();
            stopAnimations();
        } else {
            startBlinking();
        }
    }

    public void startBlinking() {
        // Each guard returns without touching views: already blinking, not added, host not at
        // scroll position 1, or this page not the pager's current item.
        if (isRefreshing) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (diaryHost != null && diaryHost.getScrollPosition() != 1) {
            return;
        }

        // Compares this page's index with the pager's current item, so only the visible day
        // blinks.
        if (diaryHost != null && diaryHost.getPresenter() != null &&
                ((DiaryFragment) diaryHost.getPresenter()).viewPager != null &&
                diaryHost.getPageIndex() != ((DiaryFragment) diaryHost.getPresenter()).viewPager.getCurrentItem()) {
            return;
        }

        // LOADING STATE диаграммы и текстов
        if (pieChart != null) {
            // Set before any view work, so a second call during this run returns at the first
            // guard.
            isRefreshing = true;
            pieChart.setDarkMode(ThemeHelpers.isDarkTheme(getContext()));

            // Placeholder pie data: metric units, 2000 as the first amount, zeros for the others,
            // a fixed green colour, no animation and no blinking.
            pieChart.setData(UnitType.METRIC, 2000L, 0L, 0L, 0.0, 0L, null, 0xFF00FF00, false, false);

            // Blank strings of spaces keep the reminder labels at a width while their real values
            // are unknown.
            reminderStartText.setText("         ");
            reminderEndText.setText("         ");
            reminderTypeText.setText("   ");
            // Page cycling is off during loading; updateDisplay turns it back on.
            pieContainer.setClickable(false);

            // All three pages are hidden and no indicator is checked, while the container stays
            // visible behind the blink.
            pageOne.setVisibility(View.GONE);
            pageTwo.setVisibility(View.GONE);
            pageThree.setVisibility(View.GONE);

            indicatorOne.setChecked(false);
            indicatorTwo.setChecked(false);
            indicatorThree.setChecked(false);
            pieContent.setVisibility(View.VISIBLE);


            // Fades from full opacity to 0.2 over 750 ms after a 100 ms delay, then reverses
            // without end. One full pulse takes 1.5 s.
            if (blinkAnimation == null) {
                blinkAnimation = new AlphaAnimation(1.0f, 0.2f);
                blinkAnimation.setDuration(750);
                blinkAnimation.setStartOffset(100);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
                blinkAnimation.setRepeatCount(Animation.INFINITE);
            }

            if (pieChart != null) {
                pieChart.startAnimation(blinkAnimation);
            }
            if (pieContent != null) {
                pieContent.startAnimation(blinkAnimation);
            }
            // Only reminder views that notifyChanged has made visible are animated.
            if (reminderStartText != null && reminderStartText.getVisibility() == View.VISIBLE) {
                reminderStartText.startAnimation(blinkAnimation);
            }
            if (reminderEndText != null && reminderEndText.getVisibility() == View.VISIBLE) {
                reminderEndText.startAnimation(blinkAnimation);
            }
            if (reminderTypeText != null && reminderTypeText.getVisibility() == View.VISIBLE) {
                reminderTypeText.startAnimation(blinkAnimation);
            }
            if (reminderSecondaryGroup != null && reminderSecondaryGroup.getVisibility() == View.VISIBLE) {
                reminderSecondaryGroup.startAnimation(blinkAnimation);
            }
            if (reminderPanel != null && reminderPanel.getVisibility() == View.VISIBLE) {
                reminderPanel.startAnimation(blinkAnimation);
            }
        }
    }

    public void stopAnimations() {
        // Clears the guard flag, cancels the shared animation and detaches it from every view.
        // Alpha is set back to 1 on each view so none stays dimmed partway through a pulse.
        isRefreshing = false;
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

        // Снимаем анимации со всех view объектов
        if (pieChart != null) {
            pieChart.clearAnimation();
            pieChart.setAlpha(1.0f);
        }
        if (pieContent != null) {
            pieContent.clearAnimation();
            pieContent.setAlpha(1.0f);
        }
        if (reminderStartText != null) {
            reminderStartText.clearAnimation();
            reminderStartText.setAlpha(1.0f);
        }
        if (reminderEndText != null) {
            reminderEndText.clearAnimation();
            reminderEndText.setAlpha(1.0f);
        }
        if (reminderTypeText != null) {
            reminderTypeText.clearAnimation();
            reminderTypeText.setAlpha(1.0f);
        }
        if (reminderSecondaryGroup != null) {
            reminderSecondaryGroup.clearAnimation();
            reminderSecondaryGroup.setAlpha(1.0f);
        }
        if (reminderPanel != null) {
            reminderPanel.clearAnimation();
            reminderPanel.setAlpha(1.0f);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void clearSelection() {
        // Clearing the selection and deactivating both reset the pie to its empty state.
        if (pieChart != null) {
            ((HydrationPie) pieChart).reset();
        }
    }

    @Override
    public void deactivate() {
        if (pieChart != null) {
            ((HydrationPie) pieChart).reset();
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void requestActiveWeather() {
        // Only for the current day and when editing is allowed. The display is redrawn without
        // animation.
        if (dayData.nextWindow.containsNow() && isAdded() && diaryHost.canEdit()) {
            updateDisplay(false);
        }
    }

    @Override
    public void setState(boolean isLoading, boolean isDataInitialized, boolean animate) {
        // Redraws with animation only once loading has finished and data exists. The screen is
        // reported in every case.
        if (!isLoading && isDataInitialized) {
            updateDisplay(true);
        }
        ScreenTracker.trackScreen(getActivity(), "DiaryDayPieFragment");
    }

    @Override
    public void prepareDrinks() {
    }

    @Override
    public void setDrinks(ArrayList drinks) {
    }

    @Override
    public void addDrink(IntakeEntry drink) {
        // Each drink change redraws with animation when the fragment is added and the host allows
        // editing.
        if (isAdded() && diaryHost.canEdit()) {
            updateDisplay(true);
        }
    }

    @Override
    public void editDrink(IntakeEntry newDrink) {
        if (isAdded() && diaryHost.canEdit()) {
            updateDisplay(true);
        }
    }

    @Override
    public void replaceDrink(IntakeEntry oldDrink, IntakeEntry newDrink) {
        // A replacement that differs only in its partner connection leaves the display as it is.
        if (isAdded() && diaryHost.canEdit() && !oldDrink.isSameExceptPartnerConnection(newDrink, unitType)) {
            updateDisplay(true);
        }
    }

    @Override
    public void removeDrink(IntakeEntry oldDrink) {
        if (isAdded() && diaryHost.canEdit()) {
            updateDisplay(true);
        }
    }

    @Override
    public void clearDrinks() {
    }

    @Override
    public boolean removeLastDrink() {
        return false;
    }

    @Override
    public void notifyChanged() {
        // Rebuilds the reminder strip, the protect-app warning, the tip and the selected page,
        // then redraws through updateDisplay. The reminder times are shown only when permission,
        // the reminder switch and this day's schedule all allow it.
        boolean reminderActive = DayRecord.getUseReminderSafely(AnalyticsLogger.getState().getNotification());
        boolean noReminderForTodayOrInactive = ReminderSettings.isReminderOffByTime(AnalyticsLogger.getState().getReminder(), dayData.startOfToday);
        NotificationManagerCompat checker = NotificationManagerCompat.from(reminderTypeText.getContext());
        boolean permissionGranted = checker.areNotificationsEnabled();

        if (permissionGranted && reminderActive && !noReminderForTodayOrInactive) {
            final DailyReminderTime reminderTime = ReminderSettings.getRemindingTimeOfDaySafely(AnalyticsLogger.getState().getReminder(), dayData.startOfToday);

            // Both ends use the device clock style. For example a 21:30 end prints "21:30" in
            // 24-hour mode and "09:30 PM" otherwise.
            reminderStartText.setText(org.joda.time.format.DateTimeFormat.forPattern(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a")
                    .print(DailyReminderTime.getStartTimeOfDaySafely(reminderTime, dayData.startOfToday)));
            reminderEndText.setText(org.joda.time.format.DateTimeFormat.forPattern(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a")
                    .print(DailyReminderTime.getEndTimeOfDaySafely(reminderTime, dayData.startOfToday)));

            // The type label and its secondary group are only for the current day. Past days show
            // the start and end times alone.
            if (dayData.nextWindow.containsNow()) {
                // In SMART mode the label shows the default cup size in user units. Other modes
                // show the reminder interval as a duration.
                if (ReminderSettings.getReminderTypeSafely(AnalyticsLogger.getState().getReminder()) == ReminderMode.SMART) {
                    reminderTypeText.setText(amountFormatter.format(ReminderSettings.getDefaultCupSizeAmountSafely(
                            AnalyticsLogger.getState().getReminder(),
                            AnalyticsLogger.getState().entryMap,
                            AnalyticsLogger.getState().getUnitType()
                    )));
                } else {
                    reminderTypeText.setText(DayLabelFormatter.formatDuration(ReminderSettings.getIntervalMillisSafely(AnalyticsLogger.getState().getReminder())));
                }

                reminderTypeText.setVisibility(View.VISIBLE);
                reminderSecondaryGroup.setVisibility(View.VISIBLE);
            } else {
                reminderTypeText.setVisibility(View.GONE);
                reminderSecondaryGroup.setVisibility(View.GONE);
            }

            reminderStartText.setVisibility(View.VISIBLE);
            reminderEndText.setVisibility(View.VISIBLE);
            reminderPanel.setVisibility(View.VISIBLE);
        } else {
            // With permission granted and reminders on, the day simply has no reminder, so
            // status_none is shown. Any other cause shows reminder_failed.
            reminderTypeText.setText(permissionGranted && reminderActive ? R.string.status_none : R.string.reminder_failed);

            reminderTypeText.setVisibility(View.VISIBLE);
            reminderSecondaryGroup.setVisibility(View.GONE);
            reminderPanel.setVisibility(View.GONE);
            reminderStartText.setVisibility(View.GONE);
            reminderEndText.setVisibility(View.GONE);
        }

        reminderGroup.setVisibility(View.VISIBLE);

        // the protect-app warning is shown at most once a day and only until it was used more than three times
        if (AppPreferences.getInstance(getContext()).getDaysInUse() > 1) {
            if (!dayData.nextWindow.containsNow()) {
                hideProtectWarning();
            } else if (purchaseHandler == null && (purchaseHandler = ProtectAppHelper.getProtectAppStatus(getContext())) == null) {
                hideProtectWarning();
            } else {
                AppPreferences interactionPrefs = AppPreferences.getInstance(getContext());
                // Loads the last interaction day from SharedPreferences into the cache the first
                // time it is needed.
                if (interactionPrefs.protectAppWarningLastInteracted == null) {
                    interactionPrefs.protectAppWarningLastInteracted = interactionPrefs.prefs.getString("protectAppWarningLastInteractedInDiaryDayPie", null);
                }
                String lastShown = interactionPrefs.protectAppWarningLastInteracted;

                // A stored day key equal to today's key hides the warning. An empty or missing key
                // lets the later checks decide.
                if (!TextUtils.isEmpty(lastShown) && DateKeys.dayKey(new DateTime(System.currentTimeMillis())).equals(lastShown)) {
                    hideProtectWarning();
                } else {
                    AppPreferences neverAgainPrefs = AppPreferences.getInstance(getContext());
                    // The never-again flag is loaded from SharedPreferences on first use, with
                    // false as the default.
                    if (neverAgainPrefs.protectAppWarningShowNeverAgain == null) {
                        neverAgainPrefs.protectAppWarningShowNeverAgain = neverAgainPrefs.prefs.getBoolean("protectAppWarningShowNeverAgainInDiaryDayPie", false);
                    }
                    if (neverAgainPrefs.protectAppWarningShowNeverAgain) {
                        hideProtectWarning();
                    } else if (AppPreferences.getInstance(getContext()).getProtectAppWarningCloseCount() + AppPreferences.getInstance(getContext()).getProtectAppWarningOpenCount() > 3) {
                        hideProtectWarning();
                    } else {
                        // Only here do the buttons get click handling; hideProtectWarning removes
                        // it again.
                        protectAppWarningLayout.setVisibility(View.VISIBLE);
                        protectAppOpenButton.setClickable(true);
                        protectAppOpenButton.setOnClickListener(this);
                        protectAppCloseButton.setClickable(true);
                        protectAppCloseButton.setOnClickListener(this);
                    }
                }
            }
        }

        // cap the font scaling
        float scale = getResources().getConfiguration().fontScale;
        // For scale 1.3: 16 / 1.3 ≈ 12.31, then 1.1 × 12.31 ≈ 13.54 rounds to 14 sp. Drawn at 1.3
        // that is about 18.2, close to the 17.6 a 1.1 cap would give. Below 1.1 the layout's own
        // size is used.
        if (scale > 1.1f) {
            float originalSizeSp = 16f;
            float sizePx = originalSizeSp / scale;
            double cappedScale = Math.min(1.1, scale);
            float cappedSizeSp = Math.round(cappedScale * sizePx);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, cappedSizeSp);
        }

        // tip text
        int tip = dayData.startOfToday.getDayOfYear() % 22;
        tipText.setText(
                tip == 0 ? getString(R.string.drink_tip_0) :
                        tip == 1 ? getString(R.string.drink_tip_1) :
                                tip == 2 ? getString(R.string.drink_tip_2) :
                                        tip == 3 ? getString(R.string.drink_tip_3) :
                                                tip == 4 ? getString(R.string.drink_tip_4) :
                                                        tip == 5 ? getString(R.string.drink_tip_5) :
                                                                tip == 6 ? getString(R.string.drink_tip_6) :
                                                                        tip == 7 ? getString(R.string.drink_tip_7) :
                                                                                tip == 8 ? getString(R.string.drink_tip_8) :
                                                                                        tip == 9 ? getString(R.string.drink_tip_9) :
                                                                                                tip == 10 ? getString(R.string.drink_tip_10) :
                                                                                                        tip == 11 ? getString(R.string.drink_tip_11) :
                                                                                                                tip == 12 ? getString(R.string.drink_tip_12) :
                                                                                                                        tip == 13 ? getString(R.string.drink_tip_13) :
                                                                                                                                tip == 14 ? getString(R.string.drink_tip_14) :
                                                                                                                                        tip == 15 ? getString(R.string.drink_tip_15) :
                                                                                                                                                tip == 16 ? getString(R.string.drink_tip_16) :
                                                                                                                                                        tip == 17 ? getString(R.string.drink_tip_17) :
                                                                                                                                                                tip == 18 ? getString(R.string.drink_tip_18) :
                                                                                                                                                                        tip == 19 ? getString(R.string.drink_tip_19) :
                                                                                                                                                                                tip == 20 ? getString(R.string.drink_tip_20) :
                                                                                                                                                                                        tip == 21 ? getString(R.string.drink_tip_21) :
                                                                                                                                                                                                getString(R.string.drink_tip_0));


        // Restores the last viewed page from preferences, 0 by default, so all days open on the
        // same page.
        AppPreferences pagePrefs = AppPreferences.getInstance(getContext());
        if (pagePrefs.currentDiaryPieContentPageIndex == null) {
            pagePrefs.currentDiaryPieContentPageIndex = pagePrefs.prefs.getInt("currentDiaryPieContentPageIndex", 0);
        }
        int page = pagePrefs.currentDiaryPieContentPageIndex;
        selectPage(page);

        // Users with pro features get no upgrade button.
        if (UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
            upgradeButton.setVisibility(View.GONE);
        } else {
            upgradeButton.setVisibility(View.VISIBLE);
        }

        // Called with animation after the static parts are set.
        updateDisplay(true);

        // In tablet landscape, tells the embedded drink list, if it was added, to refresh its
        // empty state.
        if (hasLandscapeLayout && ValueUtils.isTablet(getContext())) {
            FragmentManager fm = getChildFragmentManager();
            Fragment f = fm.findFragmentByTag("landscape-drinks");
            if (f != null && f instanceof DiaryDayDrinkLogsFragment) {
                DiaryDayDrinkLogsFragment logs = (DiaryDayDrinkLogsFragment) f;
                logs.updateEmptyState(false);
            }
        }
    }

    /**
     * Detaches the listeners before hiding, so a hidden button cannot reach onClick.
     */
    public void hideProtectWarning() {
        protectAppOpenButton.setOnClickListener(null);
        protectAppOpenButton.setClickable(false);
        protectAppCloseButton.setOnClickListener(null);
        protectAppCloseButton.setClickable(false);
        protectAppWarningLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the page in the field, the preference cache and SharedPreferences, then shows the
     * matching page and indicator. A value outside 0 to 2 hides every page and unchecks every
     * indicator.
     */
    public void selectPage(final int page) {
        this.currentPage = page;
        AppPreferences prefs = AppPreferences.getInstance(getContext());
        prefs.currentDiaryPieContentPageIndex = page;
        prefs.prefs.edit().putInt("currentDiaryPieContentPageIndex", page).apply();

        pageOne.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        pageTwo.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        pageThree.setVisibility(page == 2 ? View.VISIBLE : View.GONE);

        indicatorOne.setChecked(page == 0);
        indicatorTwo.setChecked(page == 1);
        indicatorThree.setChecked(page == 2);
        pieContent.setVisibility(View.VISIBLE);
    }

    public void updateDisplay(boolean animate) {
        GoalCalculator stats;
        // Goal statistics exist only for the current day. For other days, stats stays null and
        // each value below falls back to one taken from the day summary.
        if (dayData.nextWindow.containsNow()) {
            stats = AnalyticsLogger.getState().getGoalResult();
        } else {
            stats = null;
        }

        final long now = System.currentTimeMillis();
        // Sum of the host's drink summary in the user's unit. It is shown as the goal text and
        // bounds the pie.
        final long dayGoalAmount = DailySummary.getSumAmountSafely(diaryHost.getDrinkSummary(), unitType);

        long minDrinkAmount;
        // Without stats, both the minimum and the maximum equal that summary amount. With stats,
        // each field is read after calling refresh().
        if (stats == null) {
            minDrinkAmount = dayGoalAmount;
        } else {
            stats.refresh();
            minDrinkAmount = stats.minAmount;
        }

        long maxDrinkAmount;
        if (stats == null) {
            maxDrinkAmount = dayGoalAmount;
        } else {
            stats.refresh();
            maxDrinkAmount = stats.maxAmount;
        }

        // The amount drunk so far, taken from the host's getTime().
        final long itemsDrunkAmount = diaryHost.getTime();
        // Computed from the amounts, then replaced by the goal statistics' percentage on the
        // current day.
        int progress = AppUtils.getBalanceOfDay(itemsDrunkAmount, dayGoalAmount);
        if (stats != null) {
            stats.refresh();
            progress = stats.progressPercent;
        }

        // On the current day, successLevel and prefDrinkType both come from stats.drinkType.
        // Otherwise they come from AppUtils and EnumMappers.DEFAULT_STATUS_TYPE.
        int successLevel;
        if (stats == null) {
            successLevel = AppUtils.getSuccessLevelOfDay(progress);
        } else {
            stats.refresh();
            successLevel = stats.drinkType;
        }

        int successColor;
        if (stats == null) {
            successColor = AppUtils.getSuccessColor(successLevel);
        } else {
            stats.refresh();
            successColor = stats.color;
        }

        int prefDrinkType;
        if (stats == null) {
            prefDrinkType = EnumMappers.DEFAULT_STATUS_TYPE;
        } else {
            stats.refresh();
            prefDrinkType = stats.drinkType;
        }

        final boolean useReminder = DayRecord.getUseReminderSafely(AnalyticsLogger.getState().getNotification());

        // reminder animation
        final boolean noReminderForToday = dayData.nextWindow.containsNow() && ReminderSettings.isReminderOffByTime(AnalyticsLogger.getState().getReminder(), dayData.startOfToday);

        double targetRatio;
        if (stats == null) {
            targetRatio = 0.0;
        } else {
            stats.refresh();
            targetRatio = stats.targetRatio;
        }

        // Without stats, the next reminder time is the same fallback value used elsewhere as the
        // preference default.
        long nextReminderTime;
        if (stats == null) {
            nextReminderTime = -5364666000000L;
        } else {
            stats.refresh();
            nextReminderTime = stats.nextReminderTime;
        }

        // STOP ANY BLINKING
        stopAnimations();

        // Shows the number of pending items on the drink shortcut, or clears it when there are
        // none.
        if (diaryHost.getPendingItems() != null && diaryHost.getPendingItems().size() != 0) {
            cupCountText.setText(String.format(Locale.getDefault(), "%d", diaryHost.getPendingItems().size()));
        } else {
            cupCountText.setText(null);
        }

        // The pie blinks only on the current day while reminders are on, this day has a reminder,
        // now lies inside the day, and the amount drunk is below the summary amount.
        final boolean isBlinking = dayData.nextWindow.containsNow() && useReminder && !noReminderForToday && dayData.containsMillis(now) && itemsDrunkAmount < dayGoalAmount;

        // While the day is active and the amount is still short, the pie content is raised by a
        // fixed dimension; otherwise it returns to 0.
        if (dayData.nextWindow.containsNow() && (dayData.isNowInWindow() || dayData.endsAfter(System.currentTimeMillis())) && itemsDrunkAmount < dayGoalAmount) {
            pieContent.setTranslationY(-getResources().getDimensionPixelSize(R.dimen.pie_content_translation_y));
        } else {
            pieContent.setTranslationY(0.0F);
        }

        String progressText = amountFormatter.format(itemsDrunkAmount);
        final String goalText = amountFormatter.format(dayGoalAmount);

        // DYNAMIC UI MESSAGES & FORMATTINGS
        if (dayData.nextWindow.containsNow() && (dayData.isNowInWindow() || dayData.endsAfter(System.currentTimeMillis())) && itemsDrunkAmount < dayGoalAmount) {

            primaryAmountText.setText(getString(R.string.pie_progress_nice_drink, progressText));
            // When the day ends after now, only the goal line is shown. Otherwise a second line
            // adds the remaining amount and the next reminder time.
            if (dayData.endsAfter(System.currentTimeMillis())) {
                secondaryAmountText.setText(getString(R.string.pie_progress_perfect_drink_of_day, goalText));
            } else {
                String nice = getString(R.string.pie_progress_perfect_drink_of_day, goalText);
                // The remaining amount is maxDrinkAmount minus the amount drunk. For example 2,500
                // and 1,200 give 1,300, formatted with its unit.
                String next = getString(R.string.pie_progress_time_left_now,
                        amountFormatter.format(maxDrinkAmount - itemsDrunkAmount),
                        DayLabelFormatter.formatTime(nextReminderTime, DateFormat.is24HourFormat(getContext())));
                secondaryAmountText.setText(nice + "\n" + next);
            }
            progressRow.setVisibility(View.INVISIBLE);
        } else {
            primaryAmountText.setText(progressText);
            secondaryAmountText.setText(getString(R.string.pie_progress_perfect_drink_of_day, goalText));

            // Lit icons use one fixed tint. Unlit icons use a darker tint under the ThemeHelpers.isDarkTheme check
            // and a lighter one otherwise.
            final ColorStateList iconOn = ColorStateList.valueOf(0xFF0076FF);
            final ColorStateList iconOff = ColorStateList.valueOf(ThemeHelpers.isDarkTheme(progressRow.getContext()) ? 0xFF363C44 : 0xFFEBEEF2);

            // Five icons light at thresholds. For example progress 60 lights icons one (above 0),
            // two (25 or more) and three (50 or more), and leaves four and five unlit.
            progressIconOne.setImageTintList(progress > 0 ? iconOn : iconOff);
            progressIconTwo.setImageTintList(progress >= 25 ? iconOn : iconOff);
            progressIconThree.setImageTintList(progress >= 50 ? iconOn : iconOff);
            progressIconFour.setImageTintList(progress >= 75 ? iconOn : iconOff);
            // The last icon lights only at 100 or more.
            progressIconFive.setImageTintList(progress < 100 ? iconOff : iconOn);
            progressRow.setVisibility(View.VISIBLE);
        }


        int statusTextRes, statusIcon, statusColor;
        if (dayData.nextWindow.containsNow() && (dayData.isNowInWindow() || dayData.endsAfter(System.currentTimeMillis())) && itemsDrunkAmount < dayGoalAmount) {

            // The active-day status uses the level index of the preferred drink type. Indexes 3
            // and 4 share one icon, text and colour, and any unlisted index uses the default set.
            switch (DrinkTypes.getLevelIndex(prefDrinkType)) {
                case 0:
                    statusIcon = 2131231848;
                    break;
                case 2:
                    statusIcon = 2131231854;
                    break;
                case 3:
                case 4:
                    statusIcon = 2131231852;
                    break;
                default:
                    statusIcon = 2131231849;
                    break;
            }

            switch (DrinkTypes.getLevelIndex(prefDrinkType)) {
                case 0:
                    statusTextRes = 2131953311;
                    break;
                case 2:
                    statusTextRes = 2131953314;
                    break;
                case 3:
                case 4:
                    statusTextRes = 2131953312;
                    break;
                default:
                    statusTextRes = 2131953313;
                    break;
            }

            switch (DrinkTypes.getLevelIndex(prefDrinkType)) {
                case 0:
                    statusColor = 0xFFA161FF;
                    break;
                case 2:
                    statusColor = 0xFFFFD31A;
                    break;
                case 3:
                case 4:
                    statusColor = 0xFFFF0049;
                    break;
                default:
                    statusColor = 0xFF0FE871;
                    break;
            }

        } else {

            // For past days, or a day already met, the status follows the success level, and the
            // colour comes from AppUtils instead of a fixed table.
            switch (DrinkTypes.getLevelIndex(successLevel)) {
                case 1:
                    statusIcon = 2131231853;
                    break;
                case 2:
                    statusIcon = 2131231847;
                    break;
                case 3:
                    statusIcon = 2131231855;
                    break;
                default:
                    statusIcon = 2131231849;
                    break;
            }

            switch (DrinkTypes.getLevelIndex(successLevel)) {
                case 1:
                    statusTextRes = 2131951942;
                    break;
                case 2:
                    statusTextRes = 2131951940;
                    break;
                case 3:
                    statusTextRes = 2131951943;
                    break;
                default:
                    statusTextRes = 2131951941;
                    break;
            }

            statusColor = AppUtils.getSuccessColor(successLevel);
        }

        statusText.setText(statusTextRes);
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, statusIcon, 0, 0);
        statusText.setTextColor(statusColor);
        // Turns page cycling back on after startBlinking disabled it.
        pieContainer.setClickable(true);

        // Re-attaches this fragment as the pie listener, since onPause clears it, and reapplies
        // the theme before new data arrives.
        pieChart.setOnAnimationEndListener(this);
        pieChart.setDarkMode(ThemeHelpers.isDarkTheme(getContext()));

        // Passes a new list built from the pending items' values, so the pie gets its own list and
        // not the host's collection.
        pieChart.setData(unitType, dayGoalAmount, minDrinkAmount, maxDrinkAmount, targetRatio, diaryHost.getTime(),
                new ArrayList<>(diaryHost.getPendingItems().values()), successColor, animate, isBlinking);
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void showMessage(String message, boolean isError) {
    }

    /**
     * Returns true only when it opens a sale or the subscription screen. Each guard returns false:
     * fragment not ready, editing off, no user, activity finishing, ads off or pro active.
     */
    public boolean showSalePromotion() {
        if (!isAdded() || diaryHost == null || !diaryHost.canEdit() || !AnalyticsLogger.hasUser() || getActivity() == null || getActivity().isFinishing()) {
            return false;
        }

        Context context2 = getContext();
        if (context2 == null) {
            return false;
        }

        // if pro features are shown, we do not care about any sales...
        if (!UserData.getShowAds(AnalyticsLogger.getState().data) || UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
            return false;
        }

        final long now = System.currentTimeMillis();
        AppPreferences salePrefs = AppPreferences.getInstance(context2);
        // The last sale time is loaded from SharedPreferences on first use, with the same fallback
        // as elsewhere when the key is absent.
        if (salePrefs.oneShotSaleLastShownAt == null) {
            salePrefs.oneShotSaleLastShownAt = salePrefs.prefs.getLong("OneShotSaleLastShownAt", -5364666000000L);
        }
        final long lastShownAt = salePrefs.oneShotSaleLastShownAt;

        SaleCampaign campaign;
        findCampaign:
        {
            // Having the fallback value here leads straight to the first sale.
            if (lastShownAt == -5364666000000L) {
                campaign = SaleCampaign.FIRST_SALE;
            } else {
                // Checks the second to fifth sales in order. The first whose delay has passed and
                // whose id is not in the consumed set ends the labelled block with that campaign.
                long sinceLastShown = now - lastShownAt;
                if (sinceLastShown >= OneShotSaleTimings.secondSaleDelay) {
                    AppPreferences consumedPrefs = AppPreferences.getInstance(context2);
                    campaign = SaleCampaign.SECOND_SALE;
                    if (consumedPrefs.consumedOneShotSales == null) {
                        consumedPrefs.consumedOneShotSales = consumedPrefs.prefs.getStringSet("consumedOneShotSales", new HashSet<>());
                    }
                    // The consumed set is loaded once into the cache, with an empty set as the
                    // default, and then read by id.
                    if (!consumedPrefs.consumedOneShotSales.contains(campaign.getCampaignId())) {
                        break findCampaign;
                    }
                }
                if (sinceLastShown >= OneShotSaleTimings.thirdSaleDelay) {
                    AppPreferences consumedPrefs = AppPreferences.getInstance(context2);
                    campaign = SaleCampaign.THIRD_SALE;
                    if (consumedPrefs.consumedOneShotSales == null) {
                        consumedPrefs.consumedOneShotSales = consumedPrefs.prefs.getStringSet("consumedOneShotSales", new HashSet<>());
                    }
                    if (!consumedPrefs.consumedOneShotSales.contains(campaign.getCampaignId())) {
                        break findCampaign;
                    }
                }
                if (sinceLastShown >= OneShotSaleTimings.fourthSaleDelay) {
                    AppPreferences consumedPrefs = AppPreferences.getInstance(context2);
                    campaign = SaleCampaign.FOURTH_SALE;
                    if (consumedPrefs.consumedOneShotSales == null) {
                        consumedPrefs.consumedOneShotSales = consumedPrefs.prefs.getStringSet("consumedOneShotSales", new HashSet<>());
                    }
                    if (!consumedPrefs.consumedOneShotSales.contains(campaign.getCampaignId())) {
                        break findCampaign;
                    }
                }
                // The fifth sale is the last candidate. It stays selected if its delay has passed
                // and it is unconsumed; otherwise no campaign is left.
                if (sinceLastShown >= OneShotSaleTimings.fifthSaleDelay) {
                    AppPreferences consumedPrefs = AppPreferences.getInstance(context2);
                    campaign = SaleCampaign.FIFTH_SALE;
                    if (consumedPrefs.consumedOneShotSales == null) {
                        consumedPrefs.consumedOneShotSales = consumedPrefs.prefs.getStringSet("consumedOneShotSales", new HashSet<>());
                    }
                    if (consumedPrefs.consumedOneShotSales.contains(campaign.getCampaignId())) {
                        campaign = null;
                    }
                } else {
                    // Reached when the fifth delay has not passed and no earlier sale was chosen.
                    campaign = null;
                }
            }
        }

        if (campaign != null) {
            ComponentActivity activity = getActivity();
            Intent intent = new Intent(context2, OneShotSaleActivity.class);
            intent.putExtra("pro.section", 0);
            intent.putExtra("pro.caller", 80);
            intent.putExtra("oneshot.sale.id", campaign.getCampaignId());
            // The sale screen opens through the activity with request code 1301, so its result
            // goes to the activity and not to this fragment.
            activity.startActivityForResult(intent, 1301);
            return true;
        }

        // show promo activity
        AppPreferences promoPrefs = AppPreferences.getInstance(context2);
        // Without a sale, the subscription promo opens at most once every 30 minutes.
        final long halfHour = TimeUnit.MINUTES.toMillis(30);
        if (promoPrefs.proPromoLastShownAt == null) {
            promoPrefs.proPromoLastShownAt = promoPrefs.prefs.getLong("ProPromoLastShownAt", -5364666000000L);
        }
        final long proPromoShownAt = promoPrefs.proPromoLastShownAt;
        // For example, a promo shown 20 minutes ago is skipped and one shown 35 minutes ago is
        // shown again. The fallback value counts as never shown.
        if (proPromoShownAt == -5364666000000L || System.currentTimeMillis() - proPromoShownAt >= halfHour) {
            // The time is stored before the screen opens, so a second call within 30 minutes
            // returns false.
            AppPreferences.getInstance(context2).updateProPromoLastShownAt();

            Intent intent = SubscribeActivity.createIntent(context2, 1, 19);
            getActivity().startActivityForResult(intent, 1041);
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1101 is handled here without passing to the superclass. Every other code is
        // passed on.
        if (requestCode == 1101) {
            showFeedbackOrAd();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers a rating or feedback dialog first. When none is due and ads are on, it may show the
     * discount badge and an ad dialog instead.
     */
    public void showFeedbackOrAd() {
        FragmentActivity activity = getActivity();
        // Only users who have not pressed rate or submitted a dislike get feedback dialogs.
        if (activity != null && !AppPreferences.getInstance(activity).getRatingDialogRatePressed() && !AppPreferences.getInstance(activity).getDislikeDialogSubmitPressed()) {
            AppPreferences showCountPrefs = AppPreferences.getInstance(activity);
            if (showCountPrefs.feedbackDialogsShowCount == null) {
                showCountPrefs.feedbackDialogsShowCount = showCountPrefs.prefs.getInt("feedbackDialogsShowCount", 0);
            }
            int feedbackShowCount = showCountPrefs.feedbackDialogsShowCount;

            AppPreferences lastDaysPrefs = AppPreferences.getInstance(activity);
            if (lastDaysPrefs.daysInUseAtLastFeedbackDialogs == null) {
                lastDaysPrefs.daysInUseAtLastFeedbackDialogs = lastDaysPrefs.prefs.getInt("daysInUseAtLastFeedbackDialogs", 0);
            }
            int daysInUseAtLastFeedback = lastDaysPrefs.daysInUseAtLastFeedbackDialogs;
            // Days in use since the last feedback dialogs, from the count stored when they were
            // last shown (0 by default).
            int daysSinceLastFeedback = AppPreferences.getInstance(activity).getDaysInUse() - daysInUseAtLastFeedback;

            // Due when "no" was not pressed (or 90 or more days have passed since) and the dialogs
            // were never shown (or 3 or more days have passed). For example, shown once and 2 days
            // ago means not due.
            if ((!AppPreferences.getInstance(activity).getLikeAppDialogNoPressed() || daysSinceLastFeedback >= 90)
                    && (feedbackShowCount == 0 || daysSinceLastFeedback >= 3)) {
                // Users who answered "yes" to liking the app get the rating dialog; everyone else
                // gets the feedback dialog.
                if (AppPreferences.getInstance(activity).getLikeAppDialogYesPressed()) {
                    AppHelper.showRatingDialog(activity);
                    return;
                }
                AppHelper.showFeedbackDialog(activity);
                return;
            }
        }

        // The ad path runs only when the state is loaded and the user's data allows ads.
        if (AnalyticsLogger.isLoaded() && UserData.getShowAds(AnalyticsLogger.getState().data)) {

            AppPreferences.getInstance(getContext()).getProDiscountTodayLaunchCount();
            int whyAdsCount = AppPreferences.getInstance(getContext()).getWhyAdsLaunchCount();

            // Checked together with the why-ads count below before an ad dialog is attempted.
            boolean adActivitySameDay = AppUtils.canShowPrompt(getContext());

            AppPreferences discountPrefs = AppPreferences.getInstance(getContext());
            // The last discount is rebuilt from its stored parts the first time it is needed. It
            // is cached only if isValid(); otherwise the cache stays null.
            if (discountPrefs.lastActiveDiscount == null) {
                SharedPreferences sharedPreferences = discountPrefs.prefs;
                String campaign = sharedPreferences.getString("lastActiveDiscountCampaign", null);
                int percent = sharedPreferences.getInt("lastActiveDiscountPercent", -1);
                int totalHoursValid = sharedPreferences.getInt("lastActiveDiscountTotalHoursValid", -1);
                long activatedAt = sharedPreferences.getLong("lastActiveDiscountActivatedAt", -5364666000000L);
                boolean isRemote = sharedPreferences.getBoolean("lastActiveDiscountIsRemote", false);
                boolean isSeasonal = sharedPreferences.getBoolean("lastActiveDiscountIsSeasonal", false);
                ProDiscount discount = new ProDiscount(campaign, percent, totalHoursValid, activatedAt, isRemote, isSeasonal);
                if (discount.isValid()) {
                    discountPrefs.lastActiveDiscount = discount;
                } else {
                    discountPrefs.lastActiveDiscount = null;
                }
            }
            ProDiscount activeDiscount = discountPrefs.lastActiveDiscount;

            getContext();
            HydrationState state = AnalyticsLogger.getState();
            UserData.getHasProFeatures(state.data);
            UserData.getShowAds(state.data);

            // A cached discount that is not the same as null counts as active.
            boolean hasActiveDiscount = activeDiscount != null && !activeDiscount.isSame(null);
            MainHost host = activityCallback;
            // The badge call casts the host to BaseDrawerActivity.
            if (host != null && hasActiveDiscount) {
                ((BaseDrawerActivity) host).showDiscountBadge();
            }

            // An ad dialog is attempted only after the why-ads screen has been launched at least
            // once and the prompt check passes.
            if (whyAdsCount > 0 && adActivitySameDay) {
                // If the ad provider is not ready, a pass for placement 10 is logged and nothing
                // is shown.
                if (!WidgetRequestCodes.getInstance().isReady()) {
                    AnalyticsHelper.initInstance(getContext()).logAdPassed(AppHelper.getAdPlacementId(10));
                    return;
                }
                WidgetRequestCodes.getInstance().shouldShowDialog(getActivity(), null);
            }
        }
    }
}
