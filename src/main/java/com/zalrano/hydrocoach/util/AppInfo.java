/*
 * Answers questions about the running app through the PackageManager, Settings and Locale: which
 * variant runs and whether the PRO app is also installed, how to open a store page, debug and
 * test-lab detection, version strings and the installer. Every method is static and keeps no
 * state. The lookups that can fail on a missing package catch NameNotFoundException and return
 * false or an empty string instead.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Locale;

/**
 * Facts about the installed app: its variant (the free app com.zalrano.hydrocoach or the PRO app
 * com.zalrano.hydrocoach.pro), version, installer, build and language, and other installed apps.
 */
public final class AppInfo {
    public static final String FREE_PACKAGE = "com.zalrano.hydrocoach";
    public static final String PRO_PACKAGE = "com.zalrano.hydrocoach.pro";

    private AppInfo() {
    }

    /**
     * True in the free app while the PRO app is installed on the device: the user is to use the
     * PRO app.
     */
    public static boolean isWrongAppVersion(Context context) {
        // Any package name other than PRO_PACKAGE counts as free here. A free build with the PRO
        // app present yields true, and the PRO app itself always yields false.
        return !PRO_PACKAGE.equals(context.getPackageName()) && isAppInstalled(context, PRO_PACKAGE);
    }

    /** The data services stop in the wrong app variant (see isWrongAppVersion). */
    public static boolean shouldStop(Context context) {
        return isWrongAppVersion(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data; only the exception tells a missing package apart.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the app, in the store app or else in the browser. */
    public static void openAppInStore(Activity activity, String packageName) {
        try {
            // The market: scheme opens the store app; when no activity handles it, the same page
            // opens over https.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException from this second intent is not caught and reaches the
            // caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** A debuggable build. */
    public static boolean isDebugBuild(Context context) {
        // FLAG_DEBUGGABLE is one bit of ApplicationInfo.flags, so it is masked rather than
        // compared.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The app runs on a test device of Firebase Test Lab. */
    public static boolean isTestBuild(Context context) {
        // A missing setting gives null, and the constant-first equals then yields false.
        return "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    /** The version name with a prefix, e.g. "v4.2.1"; empty when it can't be read. */
    public static String getVersionName(Context context, String prefix) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return prefix + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The version name and code with a prefix, e.g. "v4.2.1 (421)"; empty when it can't be read. */
    public static String getVersionLabel(Context context, String prefix) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number, shown in parentheses after the name.
            return prefix + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The package of the store that installed the app, or null. */
    public static String getInstallerName(Context context) {
        // Null for apps installed outside a store, for example by adb.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /** The product flavour the build was made with (BuildConfig.FLAVOR). */
    public static String getBuildVariant() {
        return com.zalrano.hydrocoach.BuildConfig.FLAVOR;
    }

    /** The language the app shows, e.g. "English". */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    /** The legacy data of this device was moved into the cloud database (the V4 migration finished). */
    public static boolean isV4MigrationDone(Context context) {
        return com.zalrano.hydrocoach.data.config.AppPreferences.getInstance(context).isV4MigrationDone();
    }
}
