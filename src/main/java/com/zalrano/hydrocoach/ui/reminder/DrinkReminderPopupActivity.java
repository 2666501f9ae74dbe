/*
 * Shows a drink-reminder dialog that cannot be cancelled, but only when today's target has not yet
 * been reached, and otherwise finishes at once. onAccessChecked builds the dialog and starts a
 * 30-second delayed post on a Handler. cancelDismissTimer removes that post and runs from onPause,
 * onDestroy and snoozeReminder. snoozeReminder keeps a snooze count in shared preferences. While
 * the count is below the reminder's repeat count it schedules one alarm to show the reminder
 * again; once the count is reached it resets it. Either way it then clears the drink notification,
 * passes SCHEDULE_DRINK_REMINDER on to the periphery update and finishes.
 */
package com.zalrano.hydrocoach.ui.reminder;

import app.dispatch.SwitchRunnable;

import periphery.WidgetUpdater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import app.analytics.AnalyticsHelper;

import app.notification.DrinkNotifications;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;

import app.util2.AppUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.ui.BaseActivity;

import app.dialog.AlertDialogBuilder;

import logging.ErrorLogger;

import app.alert.AlertParams;
import androidx.appcompat.app.AlertDialog;

import reminder.ReminderPopupClickListener;

public class DrinkReminderPopupActivity extends BaseActivity {

    /**
     * Used as the alarm type in snoozeReminder, where 0 equals AlarmManager.RTC_WAKEUP, so the
     * trigger time is wall-clock milliseconds and the alarm may wake the device.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Taken from the shared state's notification record in onAccessChecked and may be null, in
     * which case snoozeReminder skips its analytics event.
     */
    public DayRecord reminder = null;
    public AlertDialog dialog = null;

    /**
     * Null whenever no post is pending, because cancelDismissTimer resets it; onAccessChecked then
     * creates a fresh Handler.
     */
    public Handler handler = null;

    /**
     * One instance is reused for every post so that removeCallbacks can find and remove the
     * pending one.
     */
    public final SwitchRunnable dismissRunnable = new SwitchRunnable(this, 6);

    public DrinkReminderPopupActivity() {
        super(DrinkReminderPopupActivity.class.getSimpleName());
    }

    @Override
    public final void onAccessChecked() {
        // The remaining amount is derived from today's total and the target; at zero or below, for
        // example a total of 2000 against a target of 2000, the activity finishes without showing
        // a dialog.
        final long remainingAmount = AppUtils.getRemainingAmountOfDay(AnalyticsLogger.getState().totalAmount, AnalyticsLogger.getInstance().getTargetAmount());
        this.reminder = AnalyticsLogger.getState().getNotification();

        if (remainingAmount <= 0) {
            finish();
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.reminderpopup__drinkreminder_message);
            AlertParams params = (AlertParams) builder.params;
            params.iconId = R.mipmap.ic_launcher;
            params.message = getString(R.string.reminderpopup__drinkreminder_description);
            params.cancelable = false;
            builder.setPositiveButton(getString(R.string.reminderpopup__drinkreminder_message), new ReminderPopupClickListener(this, 0));
            builder.setNegativeButton(getString(android.R.string.cancel), new ReminderPopupClickListener(this, 1));
            // The "remind me later" button is added only when the reminder allows at least one
            // repeat, so with a repeat count of 0 the dialog has just two buttons.
            if (DayRecord.getReminderRepeatCountSafely(this.reminder) > 0) {
                params.neutralButtonText = getString(R.string.reminderpopup__remindme_later);
                params.neutralButtonListener = new ReminderPopupClickListener(this, 2);
            }
            this.dialog = builder.create();
            this.dialog.show();
            // Any earlier pending post is removed before the new Handler is created, so at most
            // one delayed run is outstanding after this block.
            try {
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.dismissRunnable);
                }
                this.handler = new Handler();
                this.handler.postDelayed(this.dismissRunnable, 30000L);
            } catch (Exception ex) {
                ErrorLogger.log("Trying to show AlertActivity dialog - show Popup failed");
                ErrorLogger.logException(ex);
            }
        }
    }

    @Override
    public final void onAccessGranted() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSyncReady();
    }

    @Override
    public final void onDestroy() {
        // The post is removed before the dialog is dismissed so the delayed runnable cannot run
        // after destruction; dismissing keeps the dialog window from outliving the activity.
        cancelDismissTimer();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Pausing drops the pending post, and only onAccessChecked posts it again.
        cancelDismissTimer();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        onIntroReady();
    }

    @Override
    public final boolean allowsBackNavigation() {
        return false;
    }

    /**
     * A second call does nothing, because handler is already null after the first.
     */
    public final void cancelDismissTimer() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.dismissRunnable);
            this.handler = null;
        }
    }

    public final void snoozeReminder() {
        cancelDismissTimer();
        if (this.reminder != null) {
            AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
            DayRecord currentReminder = this.reminder;
            Bundle eventParams = new Bundle();
            AnalyticsHelper.putReminderParams(eventParams, currentReminder);
            analytics.logEvent(eventParams, "drink_popup_snooze");
        }
        // the snooze count is read lazily from the shared preferences
        AppPreferences currentPrefs = AppPreferences.getInstance(this);
        if (currentPrefs.drinkReminderPopupSnoozeCount == null) {
            currentPrefs.drinkReminderPopupSnoozeCount = currentPrefs.prefs.getInt("currentDrinkReminderPopupSnoozeCount", 0);
        }
        // Example with a repeat count of 3: stored counts 0, 1 and 2 each schedule a snooze and
        // are raised by one; at 3 the else branch stores 0 and sets no snooze alarm.
        if (currentPrefs.drinkReminderPopupSnoozeCount.intValue() < DayRecord.getReminderRepeatCountSafely(this.reminder)) {
            AppPreferences prefs = AppPreferences.getInstance(this);
            if (prefs.drinkReminderPopupSnoozeCount == null) {
                prefs.drinkReminderPopupSnoozeCount = prefs.prefs.getInt("currentDrinkReminderPopupSnoozeCount", 0);
            }
            prefs.setDrinkReminderPopupSnoozeCount(prefs.drinkReminderPopupSnoozeCount.intValue() + 1);
            // The delay is stored in milliseconds (5 minutes by default), as the settings show it.
            int delayMillis = DayRecord.getRemindDelaySafely(this.reminder);
            Intent intent;
            PendingIntent receiver;
            final long triggerAtMillis;
            AlarmManager alarmManager;
            // Request code 1 and an equal intent each time make the PendingIntent match earlier
            // snoozes, so a new alarm replaces a pending snooze alarm rather than adding one. The
            // regular reminder alarm has request code 0, so the reschedule below leaves the snooze.
            if (Build.VERSION.SDK_INT >= 26) {
                // API 26 and newer deliver the snooze as a broadcast to DrinkReminderReceiver with
                // the show-notification action; older versions start UpdatePeripheryService
                // directly with both flags set.
                intent = new Intent(this, DrinkReminderReceiver.class);
                intent.setAction("hydrocoach.action.SHOW_DRINK_NOTI");
                receiver = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                Bundle serviceIntent = new Bundle();
                serviceIntent.putBoolean("SHOW_DRINK_NOTIFICATION", true);
                serviceIntent.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                receiver = PendingIntent.getService(this, 1, UpdatePeripheryService.createIntent(this, serviceIntent), PendingIntent.FLAG_IMMUTABLE);
            }
            // show the reminder again once the snooze delay is over
            triggerAtMillis = System.currentTimeMillis() + ((long) delayMillis);

            alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                // The alarm may fire anywhere in a 10-minute window after the trigger time, so a
                // delay of 600000 ms fires between 10 and 20 minutes from now; without an
                // AlarmManager no alarm is set.
                alarmManager.setWindow(DEFAULT_VALUE, triggerAtMillis, 10 * 60000, receiver);
            }
        } else {
            AppPreferences.getInstance(this).setDrinkReminderPopupSnoozeCount(0);
        }
        // These steps run after every snooze decision: the notification is cleared and
        // SCHEDULE_DRINK_REMINDER is sent through WidgetUpdater with the current state when
        // AnalyticsLogger reports a user, or to the service otherwise.
        DrinkNotifications.cancelDrinkNotification(this);
        final Bundle serviceIntent = new Bundle();
        serviceIntent.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        if (AnalyticsLogger.hasUser()) {
            WidgetUpdater.update(this, serviceIntent, AnalyticsLogger.getState());
        } else {
            getApplicationContext().startService(UpdatePeripheryService.createIntent(this, serviceIntent));
        }
        finish();
    }

}
