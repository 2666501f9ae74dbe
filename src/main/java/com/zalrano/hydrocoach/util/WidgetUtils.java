/*
 * Builds the RemoteViews for four home-screen widget layouts (bar, pie, pie with three buttons,
 * and a three-page flipper) from today's intake sum, daily target and reminder window, and pushes
 * them through AppWidgetManager. Every builder first checks that the account is authenticated and
 * setup is done. If not, it shows the widget_user_required view, whose tap opens MainActivity. The
 * pie-style builders share one flow: load today's DiaryDay, derive a target and success level,
 * render a HydrationPieOpti bitmap, then pick one of four text states. pushUpdate refreshes the
 * placed instances, and the flipper keeps each widget's page in PreferenceHepler so that refreshes
 * redraw the same page.
 */
package com.zalrano.hydrocoach.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.appwidgets.CupSizesRemoteViewService;
import com.zalrano.hydrocoach.ui.widget.HydroCoachBarAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachPieAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachViewFlipperAppWidgetProvider;
import com.zalrano.hydrocoach.ui.widget.IntakeRemoteViewService;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationPieOpti;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.hydration.Interval;

import java.util.ArrayList;

public class WidgetUtils {

    private static final String TAG = LogUtils.makeLogTag(WidgetUtils.class);

    /**
     * Builds the bar widget's views. Each call inflates a fresh RemoteViews from widget_ui_bar, so
     * every visibility the chosen branch does not set stays at its layout default. The method
     * reads only the current time and stored data and has no side effects apart from creating
     * PendingIntents.
     */
    public static RemoteViews getBarWidgetRemoteView(Context context) {

        // Create an Intent to launch MainActivity
        Intent launchIntent = new Intent(context, MainActivity.class);
        // Every builder in this class wraps the same plain MainActivity intent with request code
        // 3. All of them therefore resolve to one shared PendingIntent token, and flags 0 reuse an
        // existing token unchanged.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 3,
                launchIntent, 0);

        // Get the layout for the App Widget and attach click listeners
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui_bar);
        // Both checks must pass before any diary or hydration data is queried. If either fails,
        // only the prompt state below is built.
        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {

            // One timestamp is taken and reused for every window test and for the DiaryDay lookup,
            // so all branch conditions judge the same instant.
            long now = System.currentTimeMillis();
            DiaryDay today = DiaryDayUtils.getDiaryDayByDateTime(context, now);

            int actualSum = HydrationUtils.getSumIntakeAmountOfDay(context, today);
            boolean currentlyReminding = today.isTimeInRemindingTimes(now);
            boolean hasReminders = HydrationUtils.getHasReminderSettingForDay(context, today);
            int dayTarget = HydrationUtils.getDailyTargetAmount(context, today);
            // The amount still due before the next interval starts. The bar shows it as the main
            // text in the reminding state and in the after-end state.
            int currentIntervalRemaining = HydrationUtils.getRemainingAmountUntilNextInterval(context, today);

            // Target volume color
            int successLevel = HydrationUtils.getTodayActualSuccessLevel(
                    HydrationUtils.getDefaultTargetIntervals(context, today),
                    actualSum,
                    HydrationUtils.getCurrentExactTargetAmount(context, dayTarget)
            );
            // Unlike the pie builders, the bar always rates progress against
            // getCurrentExactTargetAmount, even outside the reminding window or after the day
            // target is met. The resulting level picks the colour of widget_ui_text.
            int textColor = HydrationUtils.getTargetColor(context, successLevel);
            views.setTextColor(R.id.widget_ui_text, textColor);

            // These three calls set the base layout for the ready state before the branch below
            // adjusts the individual groups.
            views.setViewVisibility(R.id.widget_user_required, View.GONE);
            views.setViewVisibility(R.id.widget_bar_container, View.VISIBLE);
            views.setViewVisibility(R.id.widget_ui_simple_text_container, View.VISIBLE);

            // Branch order matters. The no-reminders test runs first, so a day without reminder
            // settings never reaches the time checks. Each of the first four branches also
            // requires actualSum < dayTarget. With a target of 2000 and a sum of 2100, all four
            // fail and the last else runs.
            if (!hasReminders && actualSum < dayTarget) {
                // no reminder setups for today
                views.setViewVisibility(R.id.widget_message_container, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time_remaining_container, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early, View.GONE);
            } else if(currentlyReminding && actualSum < dayTarget) {
                // current time is in reminding state
                views.setViewVisibility(R.id.widget_time_remaining_container, View.GONE);
                // The reminding state shows the widget_time_too_early group with
                // widget_time_has_escaped hidden. Its text holds the amount still due before the
                // next interval.
                views.setViewVisibility(R.id.widget_time_too_early, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time_has_escaped, View.GONE);
                views.setViewVisibility(R.id.widget_ui_text, View.VISIBLE);
                views.setViewVisibility(R.id.widget_message_container, View.GONE);

                // set time
                long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
                // The next interval's start time is formatted by FormatUtils for widget_time. The
                // before-start branch repeats this lookup.
                String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);

                views.setTextViewText(R.id.widget_time, time);
                // The amount is rounded and localised in the account's default unit type, which is
                // read from AccountPreferences on each call.
                views.setTextViewText(R.id.widget_ui_text, UnitUtils.getRoundedLocalizedVolumeString(currentIntervalRemaining, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
            } else if (today.isTimeBeforeReminderStart(now) && actualSum < dayTarget) {
                // current time is before the reminder limit
                long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
                String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);
                views.setTextViewText(R.id.widget_time, time);

                // The before-start state shows the time together with widget_time_has_escaped, and
                // hides both amount texts because no interval amount is shown yet.
                views.setViewVisibility(R.id.widget_time_remaining_container, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time_has_escaped, View.VISIBLE);
                views.setViewVisibility(R.id.widget_ui_text, View.GONE);
                views.setViewVisibility(R.id.widget_ui_simple_text_container, View.GONE);
                views.setViewVisibility(R.id.widget_message_container, View.GONE);

            } else if (today.isTimeAfterReminderEnd(now) && actualSum < dayTarget) {
                // time is after reminder end
                views.setViewVisibility(R.id.widget_time_remaining_container, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time_has_escaped, View.GONE);
                views.setViewVisibility(R.id.widget_ui_text, View.VISIBLE);
                views.setViewVisibility(R.id.widget_message_container, View.GONE);

                // set remaining amount and empty time
                views.setTextViewText(R.id.widget_ui_text, UnitUtils.getRoundedLocalizedVolumeString(currentIntervalRemaining, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                // After the reminder end, no next interval time is looked up, so a fixed
                // placeholder fills widget_time while the remaining amount is still shown.
                views.setTextViewText(R.id.widget_time, "-- : -- ");
            } else {
                // This branch is reached once the target is met, or when none of the window tests
                // matched. widget_time_has_escaped and widget_ui_text keep whatever visibility the
                // layout gives them.
                views.setViewVisibility(R.id.widget_time_remaining_container, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time_too_early, View.GONE);
                views.setViewVisibility(R.id.widget_message_container, View.GONE);
            }

            // In every ready state, a tap on the bar root opens MainActivity.
            views.setOnClickPendingIntent(R.id.widget_bar_root, launchPendingIntent);

            // create activity launch intent
            PendingIntent drinkActivityLaunchIntent = PendingIntent.getActivity(context, 4, new Intent(context, MainActivity.class)
                    .putExtra("no_sync", true)
                    .putExtra("start_drink_activity", true)
                    .putExtra("from_widget", true), PendingIntent.FLAG_UPDATE_CURRENT);

            if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
                // The drink PendingIntent uses request code 4 instead of 3. Intent.filterEquals
                // ignores extras, so with code 3 this intent would match the plain launch token.
                // The no_sync, start_drink_activity and from_widget extras go to MainActivity.
                // FLAG_UPDATE_CURRENT rewrites them on an existing token.
                views.setOnClickPendingIntent(R.id.widget_add_button_container, drinkActivityLaunchIntent);
            }

        } else {
            // In the prompt state only widget_user_required is shown, and the root tap still opens
            // MainActivity.
            views.setViewVisibility(R.id.widget_user_required, View.VISIBLE);
            views.setViewVisibility(R.id.widget_bar_container, View.GONE);

            // add the launch intent to the widget root to launch MainActivity
            views.setOnClickPendingIntent(R.id.widget_bar_root, launchPendingIntent);

        }

        return views;

    }

    /**
     * Builds the pie widget. It computes the day's sum and target, chooses either an
     * interval-based or a day-balance success level, draws the pie bitmap at 200dp, and sets one
     * of four text states. The state depends on reminders, the reminder window and whether the
     * target is reached.
     */
    public static RemoteViews getPieWidgetRemoteView(Context context) {

        // Create an Intent to launch MainActivity
        Intent launchIntent = new Intent(context, MainActivity.class);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 3,
                launchIntent, 0);

        // Get the layout for the App Widget and attach click listeners
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui_pie);

        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {

            // Sets the ready-state base visibility before the data is read. The branch below only
            // toggles the text groups.
            views.setViewVisibility(R.id.widget_user_required, View.GONE);
            views.setViewVisibility(R.id.widget_progress_graph, View.VISIBLE);
            views.setViewVisibility(R.id.widget_ui_text, View.VISIBLE);

            long now = System.currentTimeMillis();
            DiaryDay today = DiaryDayUtils.getDiaryDayByDateTime(context, now);

            // True only while now lies inside the day's reminding times. Together with actualSum <
            // dayTarget, this single condition decides the exact target, the success level source,
            // the pie flag and the text branch.
            boolean currentlyReminding = today.isTimeInRemindingTimes(now);

            boolean hasReminders = HydrationUtils.getHasReminderSettingForDay(context, today);

            // Calculation values
            int actualSum = HydrationUtils.getSumIntakeAmountOfDay(context, today);
            int dayTarget = HydrationUtils.getDailyTargetAmount(context, today);
            // Outside the reminding window, or once the target is met, the whole day target is
            // used. While reminding and below target, it is replaced with the exact target for the
            // current time. For example, with a target of 2000, a sum of 800 and an exact target
            // of 1000, the balance is computed from 800 against 1000.
            int dayTargetExact = dayTarget;
            if (currentlyReminding && actualSum < dayTarget) {
                dayTargetExact = HydrationUtils.getCurrentExactTargetAmount(context, dayTarget);
            }
            // The balance only feeds getDaySuccessLevel in the non-reminding case below.
            int balance = HydrationUtils.getBalanceOfDay(actualSum, dayTargetExact);


            // get graphic values
            ArrayList<Interval> targetIntervals = HydrationUtils.getDefaultTargetIntervals(context, today);
            int successLevel;

            // While reminding and below target, progress is judged against the target intervals
            // and the exact target. Otherwise it is judged by the day balance alone.
            if (currentlyReminding && actualSum < dayTarget) {
                successLevel = HydrationUtils.getTodayActualSuccessLevel(targetIntervals, actualSum, dayTargetExact);
            } else {
                successLevel = HydrationUtils.getDaySuccessLevel(balance);
            }

            // The same colour tints the pie centre and, in the reminding state, the amount text.
            int centerColor = HydrationUtils.getTargetColor(context, successLevel);
            int currentIntervalRemaining = HydrationUtils.getRemainingAmountUntilNextInterval(context, today);


            // The five dimension resources and the final true flag configure the renderer. Only
            // the init call below feeds it data.
            HydrationPieOpti hydrationPieOpti = new HydrationPieOpti(context,
                    context.getResources().getDimension(R.dimen.widget_aa1),
                    context.getResources().getDimension(R.dimen.widget_aa2),
                    context.getResources().getDimension(R.dimen.aa3),
                    context.getResources().getDimension(R.dimen.widget_aa4),
                    context.getResources().getDimension(R.dimen.widget_aa5),
                    true);

            // The last argument is true only when the time is inside the reminding window, the day
            // is below target and reminders are set for the day.
            hydrationPieOpti.init(HydrationUtils.getDefaultTargetIntervals(context, today), actualSum, dayTargetExact, centerColor,
                  currentlyReminding && actualSum < dayTarget && hasReminders);

            int dimensionDP = 200;
            float scaleFactor = context.getResources().getDisplayMetrics().density;
            // The bitmap is drawn at 200dp converted to pixels by screen density. At density 2.0
            // it is 400 × 400, and at 2.625 it is 525 × 525 after rounding.
            int dimensionPixels = Math.round(dimensionDP * scaleFactor);


            // The bitmap is parcelled together with the RemoteViews, so its byte size grows with
            // the square of the density-scaled dimension.
            views.setImageViewBitmap(R.id.widget_progress_graph, hydrationPieOpti.getBitmap(dimensionPixels, dimensionPixels));


            // This uses the same branch order as the bar widget. Without reminders and below
            // target, only the message container is shown, and the time and amount views are
            // hidden.
            if (!hasReminders && actualSum < dayTarget) {
                // no reminder setups for today
                views.setViewVisibility(R.id.widget_ui_text_container, View.GONE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.GONE);
                views.setViewVisibility(R.id.widget_time, View.GONE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.VISIBLE);

            } else if (currentlyReminding && actualSum < dayTarget) {
                // set time
                long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
                String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);
                // In the reminding state the next interval's start time is shown beside the amount
                // still due before that interval.
                views.setTextViewText(R.id.widget_time, time);

                views.setViewVisibility(R.id.widget_ui_text_container, View.VISIBLE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.GONE);
                views.setViewVisibility(R.id.widget_time, View.VISIBLE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.GONE);

                views.setTextViewText(R.id.widget_ui_text, UnitUtils.getRoundedLocalizedVolumeString(currentIntervalRemaining, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                // Colouring the text with centerColor keeps it matched to the pie centre drawn
                // from the same success level.
                views.setTextColor(R.id.widget_ui_text, centerColor);
            } else if (today.isTimeBeforeReminderStart(now) && actualSum < dayTarget) {

                long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
                // In the before-start state only the time and widget_time_too_early_simple are
                // shown. No amount text is shown.
                String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);

                views.setTextViewText(R.id.widget_time, time);

                views.setViewVisibility(R.id.widget_ui_text_container, View.GONE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time, View.VISIBLE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.GONE);
            } else {
                // This covers the target being reached and any state the window tests do not
                // match. The simple text frame shows a background chosen by the success level.
                views.setViewVisibility(R.id.widget_ui_text_container, View.GONE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.GONE);
                views.setViewVisibility(R.id.widget_time, View.GONE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.GONE);

                // Set Background
                switch (successLevel) {
                    // Only levels 20, 30 and 40 have their own case. Level 20 uses
                    // background_win40 and level 40 uses background_win20. Any other value,
                    // including a level such as 50, uses background_win50.
                    case 20:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win40);
                        break;
                    case 30:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win30);
                        break;
                    case 40:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win20);
                        break;
                    default:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win50);
                        break;
                }

            }

            // add the launch intent to the pie to launch MainActivity
            views.setOnClickPendingIntent(R.id.widget_pie_container, launchPendingIntent);
        } else {
            // In the prompt state the graph and text are hidden. The pie container tap still opens
            // MainActivity.
            views.setViewVisibility(R.id.widget_user_required, View.VISIBLE);
            views.setViewVisibility(R.id.widget_progress_graph, View.GONE);
            views.setViewVisibility(R.id.widget_ui_text, View.GONE);

            // add the launch intent to the pie to launch MainActivity
            views.setOnClickPendingIntent(R.id.widget_pie_container, launchPendingIntent);
        }

        return views;
    }

    /**
     * Builds the pie-with-buttons widget. It uses the pie widget's data flow and text states at
     * 275dp, and adds three buttons configured through AccountPreferences.getProPieConfig. For
     * premium accounts the buttons send drink broadcasts. For other accounts they show locked
     * icons and open the pro PendingIntent.
     */
    public static RemoteViews getProPieWidgetRemoteView(Context context) {

        // Create an Intent to launch MainActivity
        Intent launchIntent = new Intent(context, MainActivity.class);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 3,
                launchIntent, 0);

        // Get the layout for the App Widget and attach click listeners
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui_pie_pro);

        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {

            views.setViewVisibility(R.id.widget_user_required, View.GONE);
            views.setViewVisibility(R.id.widget_progress_graph, View.VISIBLE);
            views.setViewVisibility(R.id.widget_ui_text, View.VISIBLE);
            // The button row is shown only in the ready state. The prompt state hides it again.
            views.setViewVisibility(R.id.widget_buttons, View.VISIBLE);

            long now = System.currentTimeMillis();
            DiaryDay today = DiaryDayUtils.getDiaryDayByDateTime(context, now);

            boolean currentlyReminding = today.isTimeInRemindingTimes(now);

            boolean hasReminders = HydrationUtils.getHasReminderSettingForDay(context, today);

            // Calculation values
            int actualSum = HydrationUtils.getSumIntakeAmountOfDay(context, today);
            int dayTarget = HydrationUtils.getDailyTargetAmount(context, today);
            int dayTargetExact = dayTarget;
            // This uses the same exact-target substitution as the pie widget: the exact target
            // applies only while reminding and below the day target.
            if (currentlyReminding && actualSum < dayTarget) {
                dayTargetExact = HydrationUtils.getCurrentExactTargetAmount(context, dayTarget);
            }
            int balance = HydrationUtils.getBalanceOfDay(actualSum, dayTargetExact);


            // get graphic values
            ArrayList<Interval> targetIntervals = HydrationUtils.getDefaultTargetIntervals(context, today);
            int successLevel;

            // The level source here also matches the pie widget, so both widgets show the same
            // colour for the same data.
            if (currentlyReminding && actualSum < dayTarget) {
                successLevel = HydrationUtils.getTodayActualSuccessLevel(targetIntervals, actualSum, dayTargetExact);
            } else {
                successLevel = HydrationUtils.getDaySuccessLevel(balance);
            }

            int centerColor = HydrationUtils.getTargetColor(context, successLevel);
            int currentIntervalRemaining = HydrationUtils.getRemainingAmountUntilNextInterval(context, today);


            HydrationPieOpti hydrationPieOpti = new HydrationPieOpti(context,
                    context.getResources().getDimension(R.dimen.widget_aa1),
                    context.getResources().getDimension(R.dimen.widget_aa2),
                    context.getResources().getDimension(R.dimen.aa3),
                    context.getResources().getDimension(R.dimen.widget_aa4),
                    context.getResources().getDimension(R.dimen.widget_aa5),
                    true);

            hydrationPieOpti.init(HydrationUtils.getDefaultTargetIntervals(context, today), actualSum, dayTargetExact, centerColor,
                    currentlyReminding && actualSum < dayTarget && hasReminders);

            int dimensionDP = 275;
            float scaleFactor = context.getResources().getDisplayMetrics().density;
            // At 275dp, a density of 3.0 gives an 825 × 825 bitmap, the largest of the pie sizes
            // in this class.
            int dimensionPixels = Math.round(dimensionDP * scaleFactor);


            views.setImageViewBitmap(R.id.widget_progress_graph, hydrationPieOpti.getBitmap(dimensionPixels, dimensionPixels));


            // The four text states match the pie widget's in both order and conditions.
            if (!hasReminders && actualSum < dayTarget) {
                // no reminder setups for today
                views.setViewVisibility(R.id.widget_ui_text_container, View.GONE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.GONE);
                views.setViewVisibility(R.id.widget_time, View.GONE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.VISIBLE);

            } else if (currentlyReminding && actualSum < dayTarget) {
                // set time
                long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
                String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);
                views.setTextViewText(R.id.widget_time, time);

                views.setViewVisibility(R.id.widget_ui_text_container, View.VISIBLE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.GONE);
                views.setViewVisibility(R.id.widget_time, View.VISIBLE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.GONE);

                views.setTextViewText(R.id.widget_ui_text, UnitUtils.getRoundedLocalizedVolumeString(currentIntervalRemaining, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                views.setTextColor(R.id.widget_ui_text, centerColor);
            } else if (today.isTimeBeforeReminderStart(now) && actualSum < dayTarget) {

                long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
                String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);

                views.setTextViewText(R.id.widget_time, time);

                views.setViewVisibility(R.id.widget_ui_text_container, View.GONE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.GONE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time, View.VISIBLE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.GONE);
            } else {
                // The background for the success level uses the same mapping as the pie widget's
                // switch.
                views.setViewVisibility(R.id.widget_ui_text_container, View.GONE);
                views.setViewVisibility(R.id.widget_ui_simple_text_frame, View.VISIBLE);
                views.setViewVisibility(R.id.widget_time_too_early_simple, View.GONE);
                views.setViewVisibility(R.id.widget_time, View.GONE);
                views.setViewVisibility(R.id.widget_pie_message_container, View.GONE);

                // Set Background
                switch (successLevel) {
                    case 20:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win40);
                        break;
                    case 30:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win30);
                        break;
                    case 40:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win20);
                        break;
                    default:
                        views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win50);
                        break;
                }

            }

            // The list must hold at least three entries, because get(0) to get(2) are read without
            // a size check. Each entry is either -8, -9, -1, or the _id of a cup size row.
            ArrayList<Integer> proPieConfig = AccountPreferences.getInstance(context).getProPieConfig();

            int button1Amount = proPieConfig.get(0);
            int button2Amount = proPieConfig.get(1);
            int button3Amount = proPieConfig.get(2);

            // Despite its name, this value holds getDailyTotalRemainingAmount for a DiaryDay built
            // directly for now rather than through DiaryDayUtils. Buttons set to -8 show it.
            int remainingIntervalAmount = HydrationUtils.getDailyTotalRemainingAmount(context, new DiaryDay(context, System.currentTimeMillis()));
            // The amount remaining up to the start of the current interval. It is shown for -9,
            // and for -1 on button 2.
            int remainingCurrentIntervalAmount = HydrationUtils.getRemainingAmountUntilCurrentIntervalStart(context, new DiaryDay(context, System.currentTimeMillis()));
            // The default interval amount is used only by button 3 when its entry is -1.
            int defaultIntervalAmount = HydrationUtils.getDefaultIntervalAmount(context);

            // Premium decides only what the button taps do and which icons appear. The amounts
            // shown are computed the same way in both branches.
            if (AccountPreferences.getInstance(context).getIsPremium()) {

                // Button 1 treats -1 the same as -8, as daily remaining. On buttons 2 and 3, -1
                // instead falls to the current interval amount and the default interval amount
                // respectively.
                if (button1Amount == -8 || button1Amount == -1) {
                    // daily remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_1_image,
                            R.drawable.ic_local_drink_white_48dp);
                    views.setTextViewText(R.id.widget_button_1_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    // The amount is fixed into the broadcast when the views are built, so a tap
                    // delivers the value shown at the last rebuild.
                    views.setOnClickPendingIntent(R.id.widget_button_1, getDailyRemainingAmountPendingIntent(context, remainingIntervalAmount));
                } else if(button1Amount == -9) {
                    // show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_1_image,
                            R.drawable.ic_photo_size_select_small_white_48dp);
                    views.setTextViewText(R.id.widget_button_1_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    // Request code 8 is shared by every button that shows
                    // remainingCurrentIntervalAmount. All of them carry the same value, so sharing
                    // one token changes nothing.
                    views.setOnClickPendingIntent(R.id.widget_button_1, getRemainingAmountPendingIntent(context, remainingCurrentIntervalAmount));
                } else {
                    // get cup size from database
                    String selection = CupSizesQuery.SELECTION;
                    // Looks up the cup size whose row _id equals the configured entry. Only the
                    // amount column is projected.
                    Cursor cursor = context.getContentResolver().query(
                            HydrocoachContract.CupSizes.CONTENT_URI,
                            CupSizesQuery.PROJECTION,
                            selection,
                            new String[]{String.valueOf(button1Amount)},
                            null
                    );
                    // The amount is read from the first row at index CupSizesQuery.AMOUNT, which
                    // is 0 because PROJECTION lists only amount.
                    cursor.moveToFirst();
                    int cupsizeAmount = cursor.getInt(CupSizesQuery.AMOUNT);

                    // show cup sizes
                    views.setImageViewBitmap(R.id.widget_button_1_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, cupsizeAmount, true, context.getResources().getColor(R.color.app_accent_color), false)
                            )
                    );
                    views.setTextViewText(R.id.widget_button_1_text,
                            UnitUtils.getRoundedLocalizedVolumeString(cupsizeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );
                    // Request code 14 gives button 1's cup size its own token. FLAG_UPDATE_CURRENT
                    // can therefore hold 250 here while button 2's code 15 holds 500, without
                    // either overwriting the other.
                    views.setOnClickPendingIntent(R.id.widget_button_1,
                            getCupsize1PendingIntent(context, cupsizeAmount)
                    );

                    // The cursor is closed only after the amount has been used for the image, the
                    // text and the intent.
                    cursor.close();
                }

                // Button 2 checks -8 and -9 first. Any other value except -1 is looked up as a cup
                // size row.
                if (button2Amount == -8) {
                    // daily remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_2_image,
                            R.drawable.ic_local_drink_white_48dp);
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    views.setOnClickPendingIntent(R.id.widget_button_2, getDailyRemainingAmountPendingIntent(context, remainingIntervalAmount));
                } else if(button2Amount == -9) {
                    // show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_2_image,
                            R.drawable.ic_photo_size_select_small_white_48dp);
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    views.setOnClickPendingIntent(R.id.widget_button_2, getRemainingAmountPendingIntent(context, remainingCurrentIntervalAmount));
                } else if (button2Amount != -1) {
                    // get cup size from database
                    String selection = CupSizesQuery.SELECTION;
                    Cursor cursor = context.getContentResolver().query(
                            HydrocoachContract.CupSizes.CONTENT_URI,
                            CupSizesQuery.PROJECTION,
                            selection,
                            new String[]{String.valueOf(button2Amount)},
                            null
                    );
                    cursor.moveToFirst();
                    int cupsizeAmount = cursor.getInt(CupSizesQuery.AMOUNT);

                    // show cup sizes
                    views.setImageViewBitmap(R.id.widget_button_2_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, cupsizeAmount, true, context.getResources().getColor(R.color.app_accent_color), false)
                            )
                    );
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(cupsizeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );
                    // Cup size 2 uses request code 15, distinct from buttons 1 and 3, so its
                    // AMOUNT extra stays separate.
                    views.setOnClickPendingIntent(R.id.widget_button_2,
                            getCupsize2PendingIntent(context, cupsizeAmount)
                    );

                    cursor.close();
                } else {
                    // no cup size set, show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_2_image,
                            R.drawable.ic_photo_size_select_small_white_48dp);
                    // Here -1 shows the current interval amount with the same icon and intent as
                    // -9.
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    views.setOnClickPendingIntent(R.id.widget_button_2, getRemainingAmountPendingIntent(context, remainingCurrentIntervalAmount));
                }

                // Button 3 follows button 2's order, but its -1 fallback is the default interval
                // amount shown as a cup.
                if (button3Amount == -8) {
                    // daily remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_3_image,
                            R.drawable.ic_local_drink_white_48dp);
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    views.setOnClickPendingIntent(R.id.widget_button_3, getDailyRemainingAmountPendingIntent(context, remainingIntervalAmount));
                } else if (button3Amount == -9) {
                    // show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_3_image,
                            R.drawable.ic_photo_size_select_small_white_48dp);
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                    views.setOnClickPendingIntent(R.id.widget_button_3, getRemainingAmountPendingIntent(context, remainingCurrentIntervalAmount));
                } else if (button3Amount != -1) {

                    // get cup size from database
                    String selection = CupSizesQuery.SELECTION;
                    Cursor cursor = context.getContentResolver().query(
                            HydrocoachContract.CupSizes.CONTENT_URI,
                            CupSizesQuery.PROJECTION,
                            selection,
                            new String[]{String.valueOf(button3Amount)},
                            null
                    );
                    cursor.moveToFirst();
                    int cupsizeAmount = cursor.getInt(CupSizesQuery.AMOUNT);

                    // show cup sizes
                    views.setImageViewBitmap(R.id.widget_button_3_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, cupsizeAmount, true, context.getResources().getColor(R.color.app_accent_color), false)
                            )
                    );
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(cupsizeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );
                    // Cup size 3 uses request code 16, which the -1 fallback below also uses with
                    // defaultIntervalAmount. Only one of the two is built per call.
                    views.setOnClickPendingIntent(R.id.widget_button_3,
                            getCupsize3PendingIntent(context, cupsizeAmount)
                    );

                    cursor.close();
                } else {

                    // When button 3's entry is -1, defaultIntervalAmount is drawn as a cup,
                    // labelled in the default unit and wired to request code 16.
                    views.setImageViewBitmap(R.id.widget_button_3_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, defaultIntervalAmount, true, context.getResources().getColor(R.color.app_accent_color), false)
                            )
                    );
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(defaultIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );
                    views.setOnClickPendingIntent(R.id.widget_button_3,
                            getCupsize3PendingIntent(context, defaultIntervalAmount)
                    );
                }

            } else {
                // show pro ui

                 /* BUTTON 1 START */
                if (button1Amount == -8 || button1Amount == -1) {
                    // daily remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_1_image,
                            R.drawable.ic_local_drink_white_48dp_locked);
                    // In the non-premium branch the amounts are still shown next to the _locked
                    // icon variants, but no drink intent is set here. The taps are assigned after
                    // all three buttons.
                    views.setTextViewText(R.id.widget_button_1_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));

                } else if(button1Amount == -9) {
                    // show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_1_image,
                            R.drawable.ic_photo_size_select_small_white_48dp_locked);
                    views.setTextViewText(R.id.widget_button_1_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                } else {
                    // get cup size from database
                    String selection = CupSizesQuery.SELECTION;
                    Cursor cursor = context.getContentResolver().query(
                            HydrocoachContract.CupSizes.CONTENT_URI,
                            CupSizesQuery.PROJECTION,
                            selection,
                            new String[]{String.valueOf(button1Amount)},
                            null
                    );
                    cursor.moveToFirst();
                    int cupsizeAmount = cursor.getInt(CupSizesQuery.AMOUNT);

                    // show cup sizes
                    views.setImageViewBitmap(R.id.widget_button_1_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, cupsizeAmount, true, context.getResources().getColor(R.color.app_accent_color), true)
                            )
                    );
                    // Non-premium cup drawables pass true as the last argument of
                    // getCupSizeDrawable. The premium branch passes false.
                    views.setTextViewText(R.id.widget_button_1_text,
                            UnitUtils.getRoundedLocalizedVolumeString(cupsizeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );

                    cursor.close();
                }

                 /* BUTTON 2 START */
                if (button2Amount == -8) {
                    // daily remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_2_image,
                            R.drawable.ic_local_drink_white_48dp_locked);
                    // Button 2's locked branches match the premium codes one for one: -8, -9, a
                    // cup size row, and -1 for the current interval.
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                } else if(button2Amount == -9) {
                    // show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_2_image,
                            R.drawable.ic_photo_size_select_small_white_48dp_locked);
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                } else if (button2Amount != -1) {
                    // get cup size from database
                    String selection = CupSizesQuery.SELECTION;
                    Cursor cursor = context.getContentResolver().query(
                            HydrocoachContract.CupSizes.CONTENT_URI,
                            CupSizesQuery.PROJECTION,
                            selection,
                            new String[]{String.valueOf(button2Amount)},
                            null
                    );
                    cursor.moveToFirst();
                    int cupsizeAmount = cursor.getInt(CupSizesQuery.AMOUNT);

                    // show cup sizes
                    views.setImageViewBitmap(R.id.widget_button_2_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, cupsizeAmount, true, context.getResources().getColor(R.color.app_accent_color), true)
                            )
                    );
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(cupsizeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );

                    cursor.close();
                } else {
                    // no cup size set, show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_2_image,
                            R.drawable.ic_photo_size_select_small_white_48dp_locked);
                    views.setTextViewText(R.id.widget_button_2_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                }

                /* BUTTON 3 START */
                if (button3Amount == -8) {
                    // daily remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_3_image,
                            R.drawable.ic_local_drink_white_48dp_locked);
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                } else if (button3Amount == -9) {
                    // show current interval remaining amount
                    views.setImageViewResource(
                            R.id.widget_button_3_image,
                            R.drawable.ic_photo_size_select_small_white_48dp_locked);
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(remainingCurrentIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
                } else if (button3Amount != -1) {

                    // get cup size from database
                    String selection = CupSizesQuery.SELECTION;
                    Cursor cursor = context.getContentResolver().query(
                            HydrocoachContract.CupSizes.CONTENT_URI,
                            CupSizesQuery.PROJECTION,
                            selection,
                            new String[]{String.valueOf(button3Amount)},
                            null
                    );
                    cursor.moveToFirst();
                    int cupsizeAmount = cursor.getInt(CupSizesQuery.AMOUNT);

                    // show cup sizes
                    views.setImageViewBitmap(R.id.widget_button_3_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, cupsizeAmount, true, context.getResources().getColor(R.color.app_accent_color), true)
                            )
                    );
                    // The cup size row lookup for the locked button 3 differs from premium only in
                    // the final drawable flag.
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(cupsizeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );

                    cursor.close();
                } else {

                    // Unlike the other locked cup images, button 3's -1 fallback passes false as
                    // the last getCupSizeDrawable argument.
                    views.setImageViewBitmap(R.id.widget_button_3_image, ImageUtils.getBitmapFromDrawable(
                                    HydrationUtils.getCupSizeDrawable(context, defaultIntervalAmount, true, context.getResources().getColor(R.color.app_accent_color), false)
                            )
                    );
                    views.setTextViewText(R.id.widget_button_3_text,
                            UnitUtils.getRoundedLocalizedVolumeString(defaultIntervalAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId())
                    );
                }

                // All three buttons open the pro PendingIntent from NotificationUtils. This branch
                // sets no other tap on the buttons.
                views.setOnClickPendingIntent(R.id.widget_button_1, NotificationUtils.getProPendingIntent(context));
                views.setOnClickPendingIntent(R.id.widget_button_2, NotificationUtils.getProPendingIntent(context));
                views.setOnClickPendingIntent(R.id.widget_button_3, NotificationUtils.getProPendingIntent(context));

            }

            // add the launch intent to the pie to launch MainActivity
            views.setOnClickPendingIntent(R.id.widget_pie_container, launchPendingIntent);
        } else {
            // In the prompt state the buttons are hidden, and the launch intent is attached to the
            // prompt view itself rather than to the pie container.
            views.setViewVisibility(R.id.widget_user_required, View.VISIBLE);
            views.setViewVisibility(R.id.widget_progress_graph, View.GONE);
            views.setViewVisibility(R.id.widget_ui_text, View.GONE);
            views.setViewVisibility(R.id.widget_buttons, View.GONE);

            // add the launch intent to the user required view to launch MainActivity
            views.setOnClickPendingIntent(R.id.widget_user_required, launchPendingIntent);
        }

        return views;
    }

    /**
     * Builds the flipper widget for one widget id and page: 0 is the pie, 1 the cup sizes and 2
     * the intake cards. Non-premium accounts see only the pro view. For premium accounts, the page
     * builder's views replace the base views and the page is stored for this widget id.
     */
    public static RemoteViews getViewFlipperRemoteViews(Context context, int appWidgetId, int page) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui_view_flipper);

        // Create an Intent to launch MainActivity
        Intent launchIntent = new Intent(context, MainActivity.class);
        // This call passes FLAG_UPDATE_CURRENT where the other builders pass 0. The intent and
        // request code 3 match theirs, so it resolves to the same token, and the intent carries no
        // extras to update.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 3,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
            if (!AccountPreferences.getInstance(context).getIsPremium()) {

                // Non-premium state: only the pro view is visible, and its tap opens the pro
                // PendingIntent.
                views.setViewVisibility(R.id.widget_user_required, View.GONE);
                views.setViewVisibility(R.id.widget_pro, View.VISIBLE);
                views.setViewVisibility(R.id.widget_summary_root, View.GONE);
                views.setViewVisibility(R.id.widget_pie_container, View.GONE);
                views.setViewVisibility(R.id.widget_cards, View.GONE);
                views.setViewVisibility(R.id.widget_cup_sizes, View.GONE);

                // add the pro intent to the pro view
                views.setOnClickPendingIntent(R.id.widget_pro, NotificationUtils.getProPendingIntent(context));

            } else {

                // check widget page
                switch (page) {
                    // Each page builder returns a new RemoteViews from the same layout, and it
                    // replaces views. A page outside 0 to 2 leaves the base views without any page
                    // visibility set, but the steps below still run.
                    case 0:
                        // pie page
                        views = getPiePage(context, appWidgetId);
                        break;
                    case 1:
                        // cupsizes page
                        views = getCupsizePage(context, appWidgetId);
                        break;
                    case 2:
                        // cards page
                        views = getIntakePage(context, appWidgetId);
                        break;
                }

                // set last page
                PreferenceHepler.setWidgetPage(context, appWidgetId, page);

                // The page is stored before this line, so a later pushUpdate rebuilds the same
                // page. The summary text is set on the page builder's views, and it is
                // R.string.summary, ": " and today's total in the default unit.
                views.setViewVisibility(R.id.widget_summary_root, View.VISIBLE);

                String summary = context.getString(R.string.summary) + ": " + UnitUtils.getRoundedLocalizedVolumeString(
                        HydrationUtils.getSumIntakeAmountOfDay(context, new DiaryDay(context, System.currentTimeMillis())),
                        AccountPreferences.getInstance(context).getDefaultUnitTypeId()
                );

                views.setTextViewText(R.id.widget_summary_text_view, summary);
            }
        } else {
            // The prompt state hides every page and shows only widget_user_required, which opens
            // MainActivity.
            views.setViewVisibility(R.id.widget_user_required, View.VISIBLE);
            views.setViewVisibility(R.id.widget_pro, View.GONE);
            views.setViewVisibility(R.id.widget_summary_root, View.GONE);
            views.setViewVisibility(R.id.widget_pie_container, View.GONE);
            views.setViewVisibility(R.id.widget_cards, View.GONE);
            views.setViewVisibility(R.id.widget_cup_sizes, View.GONE);

            // add the launch intent to the user required view to launch MainActivity
            views.setOnClickPendingIntent(R.id.widget_user_required, launchPendingIntent);
        }

        return views;

    }

    /**
     * Builds page 0, the pie. It follows the pie widget's data flow, uses flipper-specific
     * dimensions at 325dp, and shows widget_add_goal_info in the no-reminders state. Both the
     * nav_prev button and a tap on the pie broadcast a request for page 1.
     */
    private static RemoteViews getPiePage(Context context, int appWidgetId) {
        // Create an Intent to launch MainActivity
        Intent launchIntent = new Intent(context, MainActivity.class);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 3,
                launchIntent, 0);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui_view_flipper);

        // Despite the variable's name, this broadcast asks the flipper provider for page 1. The
        // NEXT action carries the target page in the EXTRA_WIDGET_NEXT_PAGE extra and the widget
        // id in EXTRA_APPWIDGET_ID.
        Intent previousPageIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        previousPageIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        previousPageIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        previousPageIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", 1);
        // The request code combines the widget id with 20, so widget 42 gets 4220. Each widget
        // therefore keeps its own token. The intake page's next intent builds the same code with
        // the same page 1.
        PendingIntent nextPageIntent = PendingIntent.getBroadcast(context, buildRequestCode(appWidgetId, 20), previousPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

         views.setOnClickPendingIntent(R.id.widget_nav_prev, nextPageIntent);
         // A tap on the summary strip opens MainActivity, while the navigation taps stay
         // broadcasts.
         views.setOnClickPendingIntent(R.id.widget_summary_root, launchPendingIntent);

        views.setViewVisibility(R.id.widget_user_required, View.GONE);
        views.setViewVisibility(R.id.widget_pro, View.GONE);
        views.setViewVisibility(R.id.widget_summary_root, View.VISIBLE);
        views.setViewVisibility(R.id.widget_pie_container, View.VISIBLE);
        views.setViewVisibility(R.id.widget_cards, View.GONE);
        views.setViewVisibility(R.id.widget_cup_sizes, View.GONE);



        long now = System.currentTimeMillis();
        DiaryDay today = DiaryDayUtils.getDiaryDayByDateTime(context, now);

        boolean currentlyReminding = today.isTimeInRemindingTimes(now);

        boolean hasReminders = HydrationUtils.getHasReminderSettingForDay(context, today);

        // Calculation values
        int actualSum = HydrationUtils.getSumIntakeAmountOfDay(context, today);
        int dayTarget = HydrationUtils.getDailyTargetAmount(context, today);
        int dayTargetExact = dayTarget;
        // This is the pie widget's rule again: the exact target is used only while reminding and
        // below the day target.
        if (currentlyReminding && actualSum < dayTarget) {
            dayTargetExact = HydrationUtils.getCurrentExactTargetAmount(context, dayTarget);
        }
        int balance = HydrationUtils.getBalanceOfDay(actualSum, dayTargetExact);


        // get graphic values
        ArrayList<Interval> targetIntervals = HydrationUtils.getDefaultTargetIntervals(context, today);
        int successLevel;

        // The success level follows the pie widget's choice, so the flipper's pie and colour match
        // the standalone pie for the same data.
        if (currentlyReminding && actualSum < dayTarget) {
            successLevel = HydrationUtils.getTodayActualSuccessLevel(targetIntervals, actualSum, dayTargetExact);
        } else {
            successLevel = HydrationUtils.getDaySuccessLevel(balance);
        }

        int centerColor = HydrationUtils.getTargetColor(context, successLevel);
        int currentIntervalRemaining = HydrationUtils.getRemainingAmountUntilNextInterval(context, today);


        // The flipper uses its own dimension resources, and widget_flipper_aa1 is passed in both
        // the first and fourth positions.
        HydrationPieOpti hydrationPieOpti = new HydrationPieOpti(context,
                context.getResources().getDimension(R.dimen.widget_flipper_aa1),
                context.getResources().getDimension(R.dimen.widget_flipper_aa2),
                context.getResources().getDimension(R.dimen.widget_flipper_aa3),
                context.getResources().getDimension(R.dimen.widget_flipper_aa1),
                context.getResources().getDimension(R.dimen.widget_flipper_aa4),
                true);

        hydrationPieOpti.init(HydrationUtils.getDefaultTargetIntervals(context, today), actualSum, dayTargetExact, centerColor,
                currentlyReminding && actualSum < dayTarget && hasReminders);

        int dimensionDP = 325;
        float scaleFactor = context.getResources().getDisplayMetrics().density;
        // At 325dp, a density of 2.0 gives a 650 × 650 bitmap.
        int dimensionPixels = Math.round(dimensionDP * scaleFactor);


        views.setImageViewBitmap(R.id.widget_progress_graph, hydrationPieOpti.getBitmap(dimensionPixels, dimensionPixels));


        // The text states match the pie widget's order. This page's views are widget_ui_text,
        // widget_time_has_escaped, widget_ui_simple_text and widget_add_goal_info.
        if (!hasReminders && actualSum < dayTarget) {
            // no reminder setups for today
            views.setViewVisibility(R.id.widget_ui_text, View.GONE);
            views.setViewVisibility(R.id.widget_time_has_escaped, View.GONE);
            views.setViewVisibility(R.id.widget_ui_simple_text, View.GONE);
            views.setViewVisibility(R.id.widget_time, View.GONE);
            views.setViewVisibility(R.id.widget_add_goal_info, View.VISIBLE);

        } else if (currentlyReminding && actualSum < dayTarget) {
            // set time
            long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
            String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);
            views.setTextViewText(R.id.widget_time, time);

            views.setViewVisibility(R.id.widget_ui_text, View.VISIBLE);
            views.setViewVisibility(R.id.widget_time_has_escaped, View.GONE);
            views.setViewVisibility(R.id.widget_ui_simple_text, View.GONE);
            views.setViewVisibility(R.id.widget_time, View.VISIBLE);
            views.setViewVisibility(R.id.widget_add_goal_info, View.GONE);

            views.setTextViewText(R.id.widget_ui_text, UnitUtils.getRoundedLocalizedVolumeString(currentIntervalRemaining, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
            views.setTextColor(R.id.widget_ui_text, centerColor);
        } else if (today.isTimeBeforeReminderStart(now) && actualSum < dayTarget) {

            long nextIntervalStartTime = HydrationUtils.getNextIntervalStartDateTime(context);
            String time = FormatUtils.formatTimeString(nextIntervalStartTime, context);

            views.setTextViewText(R.id.widget_time, time);

            views.setViewVisibility(R.id.widget_ui_text, View.GONE);
            // Before the reminder start, widget_time_has_escaped is shown together with the
            // formatted next interval time.
            views.setViewVisibility(R.id.widget_time_has_escaped, View.VISIBLE);
            views.setViewVisibility(R.id.widget_ui_simple_text, View.GONE);
            views.setViewVisibility(R.id.widget_time, View.VISIBLE);
            views.setViewVisibility(R.id.widget_add_goal_info, View.GONE);
        } else {
            // Once the target is reached, or when no window test matches, only the level-coloured
            // background image is shown.
            views.setViewVisibility(R.id.widget_ui_text, View.GONE);
            views.setViewVisibility(R.id.widget_time_has_escaped, View.GONE);
            views.setViewVisibility(R.id.widget_ui_simple_text, View.VISIBLE);
            views.setViewVisibility(R.id.widget_time, View.GONE);
            views.setViewVisibility(R.id.widget_add_goal_info, View.GONE);

            // Set Background
            switch (successLevel) {
                // This is the same level-to-drawable mapping as the pie widgets: 20, 30 and 40
                // have their own case, and every other level uses background_win50.
                case 20:
                    views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win40);
                    break;
                case 30:
                    views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win30);
                    break;
                case 40:
                    views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win20);
                    break;
                default:
                    views.setImageViewResource(R.id.widget_ui_simple_text, R.drawable.background_win50);
                    break;
            }

        }

        // A tap on the pie goes to page 1 through the same token as nav_prev.
        views.setOnClickPendingIntent(R.id.widget_pie_container, nextPageIntent);

        return views;
    }

    /**
     * Builds page 2, the intake cards. The list is filled by IntakeRemoteViewService for this
     * widget id. nav_prev goes to page 0, and when today has no intake the empty view jumps to
     * page 1.
     */
    private static RemoteViews getIntakePage(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui_view_flipper);
        // This is the same shared launch token (request code 3) as in the other builders.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), 0);

        views.setViewVisibility(R.id.widget_user_required, View.GONE);
        views.setViewVisibility(R.id.widget_pro, View.GONE);
        views.setViewVisibility(R.id.widget_summary_root, View.VISIBLE);
        views.setViewVisibility(R.id.widget_pie_container, View.GONE);
        views.setViewVisibility(R.id.widget_cards, View.VISIBLE);
        views.setViewVisibility(R.id.widget_cup_sizes, View.GONE);

        // page navigation intents
        Intent previousIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        previousIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        previousIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        previousIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", 0);
        // The code combines the widget id with 19, the same code the cup sizes page uses for its
        // page 2 request. Because the intents are filterEquals, FLAG_UPDATE_CURRENT leaves the
        // token holding the page extra of whichever page was built last.
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, buildRequestCode(appWidgetId, 19), previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        nextIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        nextIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", 1);
        // This uses the same code and page extra as the pie page's forward intent, so both pages
        // share one token per widget.
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, buildRequestCode(appWidgetId, 20), nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.widget_nav_prev, previousPendingIntent);
        views.setOnClickPendingIntent(R.id.widget_summary_root, launchPendingIntent);

        // A total of zero or less counts as no intake today. The empty view is shown, and tapping
        // it opens the cup sizes page.
        int todayIntakeSum = HydrationUtils.getSumIntakeAmountOfDay(context, new DiaryDay(context, System.currentTimeMillis()));
        if (todayIntakeSum <= 0) {
            views.setViewVisibility(R.id.widget_cards_empty, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.widget_cards_empty, nextPendingIntent);
        } else {
            views.setViewVisibility(R.id.widget_cards_empty, View.GONE);
        }

        // Item clicks in the card list arrive as this broadcast to the flipper provider, merged
        // with each item's fill-in intent. Request code 22 keeps it apart from the cup size
        // template's 21.
        PendingIntent pIntentTemplate = PendingIntent.getBroadcast(context, 22, new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.widget_cards_list, pIntentTemplate);

        Intent intentSvc = new Intent(context, IntakeRemoteViewService.class);

        intentSvc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the intent's own URI as its data makes the service intents for different widget
        // ids unequal under filterEquals. Extras alone would not separate them, and one list
        // factory would be reused.
        intentSvc.setData(Uri.parse(intentSvc.toUri(Intent.URI_INTENT_SCHEME)));
        int apiVersion = android.os.Build.VERSION.SDK_INT;

        // setRemoteAdapter(viewId, intent) requires API 14. Older platforms get the overload that
        // also takes the widget id.
        if (apiVersion >= 14) {
            views.setRemoteAdapter(R.id.widget_cards_list, intentSvc);
        } else {
            views.setRemoteAdapter(appWidgetId, R.id.widget_cards_list, intentSvc);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class));
        // Notifies the card list of every flipper instance, not only this widget id, so each one
        // refetches its collection.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_cards_list);

        return views;
    }

    /**
     * Cup sizes page (1), with a list fed by CupSizesRemoteViewService. The nav button moves on to
     * page 2.
     */
    private static RemoteViews getCupsizePage(Context context, int appWidgetId) {
        // Builds a fresh flipper RemoteViews from the layout and shows only the summary strip and
        // the cup size list.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ui_view_flipper);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 3,
                new Intent(context, MainActivity.class), 0);

        views.setViewVisibility(R.id.widget_user_required, View.GONE);
        views.setViewVisibility(R.id.widget_pro, View.GONE);
        views.setViewVisibility(R.id.widget_summary_root, View.VISIBLE);
        views.setViewVisibility(R.id.widget_pie_container, View.GONE);
        views.setViewVisibility(R.id.widget_cards, View.GONE);
        views.setViewVisibility(R.id.widget_cup_sizes, View.VISIBLE);

        Intent previousIntent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
        previousIntent.setAction("com.zalrano.hydrocoach.viewflipperwidget.NEXT");
        previousIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        previousIntent.putExtra("com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE", 2);
        // The code combines the widget id with 19 and asks for page 2. It is the same token the
        // intake page builds for page 0, and the last build sets its extra.
        PendingIntent pPreviousPendingIntent = PendingIntent.getBroadcast(context, buildRequestCode(appWidgetId, 19), previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.widget_nav_prev, pPreviousPendingIntent);
        // A tap on the summary strip opens MainActivity, as on the other pages.
        views.setOnClickPendingIntent(R.id.widget_summary_root, launchPendingIntent);

        // listview

        PendingIntent pIntentTemplate = PendingIntent.getBroadcast(context, 21, new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The template is set on widget_cup_sizes, the same view that receives the adapter below.
        // Request code 21 separates it from the intake page's equal template intent.
        views.setPendingIntentTemplate(R.id.widget_cup_sizes, pIntentTemplate);

        Intent intentSvc = new Intent(context, CupSizesRemoteViewService.class);


        intentSvc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // This uses the same self-URI step as the intake page, so each widget id gets its own
        // CupSizesRemoteViewService factory.
        intentSvc.setData(Uri.parse(intentSvc.toUri(Intent.URI_INTENT_SCHEME)));
        int apiVersion = Build.VERSION.SDK_INT;

        if (apiVersion >= 14) {
            views.setRemoteAdapter(R.id.widget_cup_sizes, intentSvc);
        } else {
            views.setRemoteAdapter(appWidgetId, R.id.widget_cup_sizes, intentSvc);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class));
        // Every flipper instance's cup size list is told to reload, not just this widget's list.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds1, R.id.widget_cup_sizes);

        return views;
    }

    /**
     * Concatenates the decimal digits of the widget id and nr, then parses the result. For
     * example, id 7 with 19 gives 719, and id 123 with 20 gives 12320. A negative id such as -5
     * gives -520. The concatenation must fit in an int, or parseInt throws NumberFormatException.
     */
    private static int buildRequestCode(int appWidgetId, int nr) {
        return Integer.parseInt(String.valueOf("" + appWidgetId + nr));
    }

    /**
     * Refreshes all placed widgets. The pie, pie-with-buttons and bar views are built only when
     * their provider has at least one instance, and each is sent by ComponentName, so every
     * instance of a provider gets identical views. Flipper widgets are handled one id at a time.
     */
    public static void pushUpdate(Context context, int skipAppWidgetId) {

        // do only update when there are some widgets on homescreen
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Each ComponentName check avoids building a widget's views, which includes the pie bitmap
        // and database queries, when no instance of it is placed.
        ComponentName pieComponent = new ComponentName(context, HydrocoachPieAppWidgetProvider.class);

        if (appWidgetManager.getAppWidgetIds(pieComponent).length > 0) {
            RemoteViews remoteViews = getPieWidgetRemoteView(context);
            appWidgetManager.updateAppWidget(pieComponent, remoteViews);
        }

        ComponentName proPieComponent = new ComponentName(context, HydrocoachProPieAppWidgetProvider.class);

        if (appWidgetManager.getAppWidgetIds(proPieComponent).length > 0) {
            RemoteViews remoteViews = getProPieWidgetRemoteView(context);
            appWidgetManager.updateAppWidget(proPieComponent, remoteViews);
        }

        ComponentName barComponent = new ComponentName(context, HydroCoachBarAppWidgetProvider.class);

        if (appWidgetManager.getAppWidgetIds(barComponent).length > 0) {
            RemoteViews remoteViews = getBarWidgetRemoteView(context);
            appWidgetManager.updateAppWidget(barComponent, remoteViews);
        }

        ComponentName viewFlipper = new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class);

        // Flipper instances need per-id handling, because each one's page and list intents depend
        // on its id.
        int[] ids = appWidgetManager.getAppWidgetIds(viewFlipper);
        for (int appWidgetId : ids) {

            // avoid scroll jumps
            // check if user wants to stay on cupsizes page
            // update only summarys, otherwise redraw everything

            if (PreferenceHepler.getWidgetPage(context, appWidgetId) == 1 || appWidgetId == -1 || appWidgetId == skipAppWidgetId) {
                // widget is on cupsizes page or is skipped
                RemoteViews partialUpdate = new RemoteViews(context.getPackageName(), R.layout.widget_ui_view_flipper);
                // The partial update carries only the summary text, which partiallyUpdateAppWidget
                // merges into the existing views. The list and its scroll position stay untouched.
                // This applies to widgets on page 1, to id -1, and to skipAppWidgetId.
                String newSummary = context.getString(R.string.summary) + ": " + UnitUtils.getRoundedLocalizedVolumeString(
                        HydrationUtils.getSumIntakeAmountOfDay(context, new DiaryDay(context, System.currentTimeMillis())),
                        AccountPreferences.getInstance(context).getDefaultUnitTypeId()
                );

                partialUpdate.setTextViewText(R.id.widget_summary_text_view, newSummary);

                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, partialUpdate);
            } else {
                // A full rebuild uses the stored page, and getViewFlipperRemoteViews writes the
                // same page back.
                appWidgetManager.updateAppWidget(appWidgetId, getViewFlipperRemoteViews(context, appWidgetId, PreferenceHepler.getWidgetPage(context, appWidgetId)));
            }

        }

    }

    /**
     * Passes -1 as skipAppWidgetId, so only the page-1 test and the explicit -1 check choose
     * partial updates.
     */
    public static void pushUpdate(Context context) {
        pushUpdate(context, -1);
    }


    /**
     * Builds a drink broadcast with request code 7. It uses the same action and extra as the other
     * helpers, and only the code decides which token it shares.
     */
    private static PendingIntent getIntakePendingIntent(Context context, int value) {

        int requestCode = 7;
        // The intent names only the DRINK_ACTION action and no component, so it reaches whichever
        // receivers listen for that action. AMOUNT carries the volume to log.
        Intent alarmIntent = new Intent("DRINK_ACTION");

        alarmIntent.putExtra("AMOUNT", value);

        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Button 1's cup size token uses code 14. FLAG_UPDATE_CURRENT rewrites AMOUNT on every
     * rebuild.
     */
    private static PendingIntent getCupsize1PendingIntent(Context context, int value) {

        int requestCode = 14;
        Intent alarmIntent = new Intent("DRINK_ACTION");

        alarmIntent.putExtra("AMOUNT", value);

        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Button 2's cup size token uses code 15, so its amount never overwrites button 1's or button
     * 3's.
     */
    private static PendingIntent getCupsize2PendingIntent(Context context, int value) {

        int requestCode = 15;
        Intent alarmIntent = new Intent("DRINK_ACTION");

        alarmIntent.putExtra("AMOUNT", value);

        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Button 3's token uses code 16 and serves both a configured cup size and the default interval
     * fallback.
     */
    private static PendingIntent getCupsize3PendingIntent(Context context, int value) {

        int requestCode = 16;
        Intent alarmIntent = new Intent("DRINK_ACTION");

        alarmIntent.putExtra("AMOUNT", value);

        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Code 8 is shared by every button showing the current interval remaining amount. All of them
     * carry the same value.
     */
    private static PendingIntent getRemainingAmountPendingIntent(Context context, int value) {

        int requestCode = 8;
        Intent alarmIntent = new Intent("DRINK_ACTION");

        alarmIntent.putExtra("AMOUNT", value);

        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Code 13 is shared by every button set to daily remaining. All of them carry
     * remainingIntervalAmount from the same build.
     */
    private static PendingIntent getDailyRemainingAmountPendingIntent(Context context, int value) {

        int requestCode = 13;
        Intent alarmIntent = new Intent("DRINK_ACTION");

        alarmIntent.putExtra("AMOUNT", value);

        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * True when at least one pie, bar or pie-with-buttons instance is placed. Flipper instances
     * are not counted by this check.
     */
    public static boolean isWidgetActive(Context context) {

        ComponentName pieComponent = new ComponentName(context, HydrocoachPieAppWidgetProvider.class);
        ComponentName barComponent = new ComponentName(context, HydroCoachBarAppWidgetProvider.class);
        ComponentName proPieComponent = new ComponentName(context, HydrocoachProPieAppWidgetProvider.class);

        if (AppWidgetManager.getInstance(context).getAppWidgetIds(pieComponent).length > 0 ||
                AppWidgetManager.getInstance(context).getAppWidgetIds(barComponent).length > 0 ||
                AppWidgetManager.getInstance(context).getAppWidgetIds(proPieComponent).length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Masks screenLayout down to its size bits and compares them with SCREENLAYOUT_SIZE_LARGE, so
     * large and xlarge screens both return true.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Describes the cup size lookup used by the button code. The projection order defines the
     * column indices read from the cursor.
     */
    public interface CupSizesQuery {

        String[] PROJECTION = {
                "amount"
        };

        /**
         * Matches one row by _id. The configured button value is passed as the only selection
         * argument.
         */
        String SELECTION = "_id=?";

        /* add more indices for more columns */
        int _TOKEN = 7;
        /**
         * Index of amount in PROJECTION. It must stay in step with the order of that array.
         */
        int AMOUNT = 0;

    }

}
