package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.w_2;

/**
 * Theme and size helpers of the screens; written from its callers (the page indicator of the goal
 * calculator, the first Firebase version's screens), with only the members they call.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Density-independent pixels to pixels on this device. */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The colour the context's theme gives the attribute, else the light theme's colour. */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr, @ColorRes int defColorRes) {
        return w_2.P(context, attr, defColorRes);
    }

    @ColorInt
    public static int getColorFromAttr(Context context, @AttrRes int attr, @ColorRes int defColorRes) {
        return resolveColor(context, attr, defColorRes);
    }

    @ColorInt
    public static int getThemedColor(Context context, @AttrRes int attr, @ColorRes int defColorRes) {
        return resolveColor(context, attr, defColorRes);
    }

    public static Snackbar makeSnackbar(View view, int textRes, int duration) {
        return w_2.X(view, textRes, duration);
    }

    public static Snackbar makeSnackbar(View view, CharSequence text, int duration) {
        return w_2.Y(view, text, duration);
    }
}
