/*
 * Reads package, device and locale details and switches the app's resource locale. Version lookups
 * go through getPackageInfo, which swallows a missing package and returns null, so callers of
 * getVersionName get an empty string instead. Language helpers read the JVM default locale, and
 * changeAppLanguage writes a new locale into the context's resource configuration.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class AppUtils {
    private static final String TAG = LogUtils.makeLogTag(AppUtils.class);

    /**
     * Returns null when the package manager cannot find this app's own package name.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return pInfo;
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, null);
    }

    /**
     * Never returns null: a missing package or empty version name both give "". A non-empty prefix
     * is prepended, e.g. prefix "v" and version "1.2" give "v1.2".
     */
    public static String getVersionName(Context context, String prefix) {
        PackageInfo pInfo = getPackageInfo(context);
        String versionName;

        if (pInfo == null) {
            versionName = "";
        } else {
            versionName = pInfo.versionName;

            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            } else if (!TextUtils.isEmpty(prefix)) {
                versionName = String.format("%s%s", prefix, versionName);
            }
        }

        return versionName;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // When the model already begins with the manufacturer it is used alone to avoid repeating
        // it; otherwise e.g. manufacturer "acme" and model "X1" give "Acme X1".
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases only the first character and returns the string unchanged if it already starts
     * upper-case; null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);

        return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Falls back to "English" unless the default language code is "de", "ru" or "es", in which
     * case the language name is given in the default locale.
     */
    public static String getHumanizedAppLanguage() {
        String lang = "English";
        switch (Locale.getDefault().getLanguage()) {
            case "de":
            case "ru":
            case "es":
                lang = Locale.getDefault().getDisplayLanguage();
        }
        return lang;
    }

    public static String getHumanizedPhoneLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getPhoneLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static void changeAppLanguage(Context context, String lang) {
        if (!TextUtils.isEmpty(lang) && context != null) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The code is lower-cased before building the locale, e.g. "DE" becomes "de". An empty
            // code or null context leaves the configuration untouched.
            conf.locale = new Locale(lang.toLowerCase());
            res.updateConfiguration(conf, dm);
        }
    }
}
