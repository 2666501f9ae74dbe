/*
 * Handles clicks on the reminder permission screen, with kind choosing the action. Kind 0 either
 * requests the notification permission once or opens the app's notification settings, and any
 * other kind closes the activity. Results come back through the activity's
 * notificationPermissionLauncher and settingsLauncher, so both must be registered before a click
 * can happen.
 */
package reminder;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.prefs2.AppPreferences;


import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;

public final class NotificationSettingsClickListener implements View.OnClickListener {
    public final ReminderPermissionActivity activity;
    public final int kind;

    public NotificationSettingsClickListener(ReminderPermissionActivity reminderPermissionActivity, int i) {
        this.activity = reminderPermissionActivity;
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                if (Build.VERSION.SDK_INT >= 33) {
                    AppPreferences appPreferences = AppPreferences.getInstance(view.getContext());
                    // The Boolean field caches the stored preference: null means it has not been
                    // read yet, so it is loaded (default false) before use.
                    if (appPreferences.notificationPermissionSystemDialogShown == null) {
                        appPreferences.notificationPermissionSystemDialogShown = Boolean.valueOf(appPreferences.prefs.getBoolean("notificationPermissionSystemDialogShown", false));
                    }
                    if (!appPreferences.notificationPermissionSystemDialogShown.booleanValue()) {
                        AppPreferences appPreferences2 = AppPreferences.getInstance(view.getContext());
                        // Both the cached field and the stored preference are set before the
                        // request launches. Later clicks on API 33+ therefore skip the request and
                        // fall through to the settings screen.
                        appPreferences2.notificationPermissionSystemDialogShown = Boolean.TRUE;
                        appPreferences2.prefs.edit().putBoolean("notificationPermissionSystemDialogShown", true).apply();
                        this.activity.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                        return;
                    }
                }
                int defaultValue = ReminderPermissionActivity.DEFAULT_VALUE;
                // On API 26 and above the system notification settings screen opens for this
                // package. Below 26, kind 0 does nothing.
                if (Build.VERSION.SDK_INT >= 26) {
                    Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", view.getContext().getPackageName());
                    this.activity.settingsLauncher.launch(intent);
                    return;
                }
                return;
            // Any kind other than 0 closes the activity.
            default:
                this.activity.finish();
                return;
        }
    }
}
