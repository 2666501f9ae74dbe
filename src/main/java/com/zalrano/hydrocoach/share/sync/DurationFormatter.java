/*
 * Formats a millisecond span as hours and minutes, and sets one margin on all four sides of a
 * view; the two helpers share no state.
 */
package com.zalrano.hydrocoach.share.sync;

import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class DurationFormatter {

    /** A duration as hours and minutes, e.g. "1 h 30 min", or minutes alone under an hour. */
    public static String format(long millis) {
        // Integer division drops leftover seconds, so 5,400,000 ms gives 90 minutes, shown as "1 h
        // 30 min", and 59,999 ms gives "0 min".
        long minutes = millis / 60000;
        return minutes >= 60 ? String.format(Locale.getDefault(), "%d h %d min", minutes / 60, minutes % 60)
                : String.format(Locale.getDefault(), "%d min", minutes);
    }

    /**
     * Sets the same margin on all four sides of a view that sits in a layout with margins.
     */
    public static void applyMargin(View view, int margin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Null params, or params without margins, leave the view unchanged; setting the params
        // back afterwards makes the view lay out again with the new margins.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
        }
    }
}
