package com.zalrano.hydrocoach.share.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Text helpers of the first Firebase version's shared code.
 */
public class TextFormatter {

    /** Black or white, whichever reads better on the colour (black on light colours). */
    @ColorInt
    public static int getContrastColor(@ColorInt int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
