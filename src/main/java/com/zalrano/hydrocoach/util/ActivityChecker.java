/*
 * Every public check delegates to check. check passes only when the context's package is one of
 * the two AppInfo packages and the current process name equals that package name, which on Android
 * is the default name of an app's main process.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

/**
 * Start checks of the app's entry points (application, screens, services): a component goes on
 * only when it runs as one of the app's own variants (com.zalrano.hydrocoach or
 * com.zalrano.hydrocoach.pro) in the app's main process; a screen also not when it is already
 * finishing. A failed check is logged under the caller's tag.
 */
public final class ActivityChecker {

    private ActivityChecker() {
    }

    public static boolean check(Context context, String tag) {
        // A null context fails without a log entry.
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        if (!AppInfo.FREE_PACKAGE.equals(packageName) && !AppInfo.PRO_PACKAGE.equals(packageName)) {
            Log.w(tag, "start refused: unknown package " + packageName);
            return false;
        }
        String processName = getProcessName(context);
        // A null process name, when the lookup fails, never equals the package, so the check is
        // refused.
        if (!packageName.equals(processName)) {
            Log.w(tag, "start refused: not the main process (" + processName + ")");
            return false;
        }
        return true;
    }

    public static boolean isValid(Activity activity, String tag) {
        return isActivityValid(activity, tag);
    }

    public static boolean isActivityValid(Activity activity, String tag) {
        // The conditions short-circuit, so a null or finishing activity is refused before check
        // runs and logs nothing.
        return activity != null && !activity.isFinishing() && check(activity, tag);
    }

    public static boolean canStart(Context context, String tag) {
        return check(context, tag);
    }

    public static boolean canRun(Context context, String tag) {
        return check(context, tag);
    }

    private static String getProcessName(Context context) {
        // From Android P the platform reports the name directly. Older versions scan the running
        // processes for this process's pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Reached when the activity manager or its list is missing, or when no entry has this pid.
        return null;
    }
}
