/*
 * Gets the display language from the default Locale, package presence through the PackageManager,
 * and a version string from AppUtils.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * The app's language and installed apps.
 */
public class LanguageUtils {

    public static String getCurrentLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A package that isn't found raises NameNotFoundException, which is the false case;
            // flags 0 asks for no extra data.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static String versionString(Context context, String prefix) {
        return AppUtils.getVersionName(context, prefix);
    }
}
