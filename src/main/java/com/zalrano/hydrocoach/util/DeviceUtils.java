/*
 * Static helpers for the older screens: screen size and status-bar height, a value's position in a
 * range as a fraction, keyboard hiding, URL checking and opening, and a date picker. Tablet
 * detection is delegated to UIUtils.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Device facts and small screen helpers of the older screens.
 */
public class DeviceUtils {

    public static boolean isTablet(Context context) {
        return UIUtils.isTablet(context);
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // Fills the Point in place with the default display's width and height in pixels.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** The status bar's height in pixels. */
    public static float getSystemBarHeight(Activity activity) {
        // Looks up the framework dimen by name. getIdentifier gives 0 when the platform lacks it,
        // and 0 is then returned.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Where value stands between min and max, as a fraction (the caller clamps it). */
    public static float getProgress(int value, int min, int max) {
        // For example, 75 between 50 and 100 gives 25/50 = 0.5. Values outside the range give
        // results below 0 or above 1, and equal bounds give 0 instead of a division by zero.
        return max == min ? 0 : (float) (value - min) / (max - min);
    }

    public static void hideKeyboard(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static DatePickerDialog createDatePickerDialog(Activity activity, int year, int month, int day,
                                                          DatePickerDialog.OnDateSetListener listener) {
        // month is zero-based, as DatePickerDialog expects.
        return new DatePickerDialog(activity, listener, year, month, day);
    }
}
