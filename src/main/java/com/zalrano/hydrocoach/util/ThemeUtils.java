package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme and size helpers of the screens; written from its callers (the page indicator of the goal
 * calculator), with only the members they call.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Density-independent pixels to pixels on this device. */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
