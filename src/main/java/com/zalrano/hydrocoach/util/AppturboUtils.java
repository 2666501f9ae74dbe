/*
 * Decides whether a time-limited promotion applies and shows its dialog once. The promotion counts
 * as valid only inside a fixed millisecond window and when the package check for two fixed package
 * names passes. A boolean in the default shared preferences records that the dialog was shown, and
 * showing the dialog sets it first.
 */
package com.zalrano.hydrocoach.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrano.hydrocoach.R;

import java.util.ArrayList;
import java.util.List;

public class AppturboUtils {
    /**
     * Key of the boolean in default shared preferences that records whether the promotion dialog
     * has been shown.
     */
    private static String PREF_KEY_APPTURBO_PROMOTION_DIALOG_SHOWN = "pref_key_appturbo_promotion_shown";

    public static boolean isAppturboPromotionValid(Context context) {
        return isValidTimeframe() && isPackageInstalled(context);
    }

    /**
     * Both bounds are inclusive epoch milliseconds compared against the device clock, so a changed
     * device clock changes the result.
     */
    public static boolean isValidTimeframe() {
        // check if we are in the appturbo promotion timeframe
        long currentTime = System.currentTimeMillis();

        return currentTime >= 1440147600000L &&
                currentTime <= 1440349200000L;
    }

    public static boolean isPackageInstalled(Context context) {
        List<String> packages = new ArrayList<>();
        packages.add("com.appturbo.appturboCA2015");
        packages.add("com.appturbo.appoftheday2015");

        // The result comes from PackageUtils for the two package names listed above.
        return PackageUtils.arePackagesInstalled(context, packages);
    }

    public static void showPromotionDialog(Context context, DialogInterface.OnClickListener onClickListener){
        // The shown flag is stored before the dialog appears, so it is set even if the app stops
        // before the user taps OK.
        setHasShownPromotionDialog(context);

        // The dialog cannot be cancelled by back or outside taps, so the positive button is the
        // only way out and always reaches the listener.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(R.string.appturbo_promotion_dialog_text).setCancelable(false).setPositiveButton(context.getString(android.R.string.ok), onClickListener).create();
        alertDialog.show();
    }

    public static boolean getHasShownPromotionDialog(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the flag has never been written.
        return sharedPreferences.getBoolean(PREF_KEY_APPTURBO_PROMOTION_DIALOG_SHOWN, false);
    }

    public static void setHasShownPromotionDialog(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_KEY_APPTURBO_PROMOTION_DIALOG_SHOWN, true);
        // apply writes to disk asynchronously, but the in-memory value is updated at once for
        // later reads.
        editor.apply();
    }
}
