/*
 * Finds a device maker's autostart or app-protection settings screen and starts it. get walks the
 * fixed intent list in order and wraps the first intent the package manager resolves in an
 * IntakeReminder. launch then tries a chain of candidates: that intent, the whole list again, the
 * battery-optimization list and finally the general settings. It starts the first candidate that
 * both resolves and starts without throwing. The only shared state is the static intent list; the
 * class holds no instance state.
 */
package reminderstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import intakereminder.IntakeReminder;
import logging.ErrorLogger;

/**
 * Finds and opens the app-protection screen of the device maker (ReminderTypeActivity's separators
 * under the smart and interval reminder options).
 */
public final class ReminderStore {

    /** The makers' protection screens, tried in this order. */
    public static final List<Intent> settingsIntents = new ArrayList<>(Arrays.asList(
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")));

    private ReminderStore() {
    }

    private static Intent component(String packageName, String className) {
        // An explicit component makes resolution depend on that exact package and activity being
        // installed, which is how each maker's screen is detected.
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    /** Whether an activity on the device answers the intent. */
    public static boolean isResolvable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /** The device's protection screen, or null when the device has none of the known ones. */
    public static IntakeReminder get(Context context) {
        for (Intent intent : settingsIntents) {
            if (isResolvable(context, intent)) {
                return new IntakeReminder(intent);
            }
        }
        // A null result is accepted by launch, which then starts from the shared list.
        return null;
    }

    /**
     * Opens the protection screen; if it fails to start, the other known screens, then the battery
     * optimization list, then the system settings. onOpened (may be null) runs once a screen was started.
     */
    public static void launch(Context activity, IntakeReminder reminder, Runnable onOpened) {
        List<Intent> candidates = new ArrayList<>();
        if (reminder != null) {
            candidates.add(reminder.intent);
        }
        // When the reminder came from get, its intent is also in this list, so a screen that threw
        // once is started a second time before the generic fallbacks.
        candidates.addAll(settingsIntents);
        candidates.add(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
        candidates.add(new Intent("android.settings.SETTINGS"));
        for (Intent intent : candidates) {
            // Candidates that don't resolve are skipped silently. On a device with none of the
            // maker screens, the first start attempt is therefore the battery-optimization list.
            if (!isResolvable(activity, intent)) {
                continue;
            }
            try {
                activity.startActivity(intent);
                if (onOpened != null) {
                    onOpened.run();
                }
                return;
            } catch (Exception e) {
                // A failed start is logged and the next candidate is tried. If every candidate
                // fails, launch returns without running onOpened.
                ErrorLogger.logException(e);
            }
        }
    }
}
