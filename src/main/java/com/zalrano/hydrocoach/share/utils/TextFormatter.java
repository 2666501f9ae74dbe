/*
 * Static text helpers with no shared state. Three of them run text through Html.fromHtml in legacy
 * mode, and getContrastColor picks black or white text for a background.
 */
package com.zalrano.hydrocoach.share.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;

import androidx.annotation.ColorInt;

/**
 * Text helpers of the first Firebase version's shared code.
 */
public class TextFormatter {

    /** A text resource with its html markup applied (bold, line breaks, ...). */
    public static CharSequence getFormattedText(Context context, int resId) {
        return Html.fromHtml(context.getString(resId), Html.FROM_HTML_MODE_LEGACY);
    }

    /** The plain text of a text with html markup. */
    public static String format(String text) {
        // A null text gives null; tags are dropped, and entities such as &amp; become their
        // characters.
        return text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** Black or white, whichever reads better on the colour (black on light colours). */
    @ColorInt
    public static int getContrastColor(@ColorInt int color) {
        // Computes a weighted brightness from 0 to 1 and ignores alpha. White gives 1.0 and black
        // text, pure red gives 0.299 and white text, and yellow gives 0.886 and black text.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /** A text with html markup applied. */
    public static CharSequence fromHtml(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
