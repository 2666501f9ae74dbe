/*
 * Handles the three buttons of the drink reminder popup, with kind choosing the action. Kind 0
 * (drink) and kind 1 (cancel) share a sequence: stop the dismiss timer, log an analytics event,
 * reset the snooze count, clear the drink notification, and trigger a periphery update with
 * SCHEDULE_DRINK_REMINDER set. Only kind 0 then opens MainActivity, and both finish the popup. Any
 * other kind delegates to the activity's snoozeReminder.
 */
package reminder;

import periphery.WidgetUpdater;

import android.content.DialogInterface;
import android.os.Bundle;

import app.analytics.AnalyticsHelper;
import app.notification.DrinkNotifications;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity;

public final class ReminderPopupClickListener implements DialogInterface.OnClickListener {
    public final DrinkReminderPopupActivity activity;
    public final int kind;

    public ReminderPopupClickListener(DrinkReminderPopupActivity drinkReminderPopupActivity, int i) {
        this.kind = i;
        this.activity = drinkReminderPopupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                int defaultValue = DrinkReminderPopupActivity.DEFAULT_VALUE;
                // The dismiss timer is stopped first so it cannot fire while the click is being
                // handled.
                this.activity.cancelDismissTimer();
                // An event is logged only when a reminder is attached, and it carries that
                // reminder's parameters.
                if (this.activity.reminder != null) {
                    AnalyticsHelper instance = AnalyticsHelper.initInstance(this.activity);
                    DayRecord reminder = this.activity.reminder;
                    Bundle bundle = new Bundle();
                    AnalyticsHelper.putReminderParams(bundle, reminder);
                    instance.logEvent(bundle, "drink_popup_drink");
                }
                AppPreferences appPreferences = AppPreferences.getInstance(this.activity);
                // Drinking or cancelling resets the snooze count to 0 and removes the drink
                // notification.
                appPreferences.setDrinkReminderPopupSnoozeCount(0);
                DrinkNotifications.cancelDrinkNotification(this.activity);
                Bundle bundle2 = new Bundle();
                // This flag travels in the bundle to whichever update path runs below.
                bundle2.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                // If AnalyticsLogger reports loaded, WidgetUpdater runs in-process with its state.
                // Otherwise the same bundle goes to UpdatePeripheryService, started through the
                // application context.
                if (AnalyticsLogger.isLoaded()) {
                    WidgetUpdater.update(this.activity, bundle2, AnalyticsLogger.getState());
                } else {
                    this.activity.getApplicationContext().startService(UpdatePeripheryService.createIntent(this.activity, bundle2));
                }
                String tag = MainActivity.TAG;
                // MainActivity opens with the current time before the popup finishes. The constant
                // arguments are passed as they stand.
                this.activity.startActivity(MainActivity.buildLaunchIntent(this.activity, 10, System.currentTimeMillis(), true, 0xF, null));
                this.activity.finish();
                return;
            // Kind 1 repeats kind 0 with the event name drink_popup_cancel and does not open
            // MainActivity.
            case 1:
                int defaultValue2 = DrinkReminderPopupActivity.DEFAULT_VALUE;
                this.activity.cancelDismissTimer();
                if (this.activity.reminder != null) {
                    AnalyticsHelper instance2 = AnalyticsHelper.initInstance(this.activity);
                    DayRecord reminder2 = this.activity.reminder;
                    Bundle bundle3 = new Bundle();
                    AnalyticsHelper.putReminderParams(bundle3, reminder2);
                    instance2.logEvent(bundle3, "drink_popup_cancel");
                }
                AppPreferences appPreferences2 = AppPreferences.getInstance(this.activity);
                appPreferences2.setDrinkReminderPopupSnoozeCount(0);
                DrinkNotifications.cancelDrinkNotification(this.activity);
                Bundle bundle4 = new Bundle();
                bundle4.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                if (AnalyticsLogger.isLoaded()) {
                    WidgetUpdater.update(this.activity, bundle4, AnalyticsLogger.getState());
                } else {
                    this.activity.getApplicationContext().startService(UpdatePeripheryService.createIntent(this.activity, bundle4));
                }
                this.activity.finish();
                return;
            // Any other kind only snoozes. The snooze count, notification and update steps above
            // are not run here.
            default:
                int defaultValue3 = DrinkReminderPopupActivity.DEFAULT_VALUE;
                this.activity.snoozeReminder();
                return;
        }
    }
}
