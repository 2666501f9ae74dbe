/*
 * Fades a view from transparent to opaque over 300 ms.
 */
package com.zalrano.hydrocoach.util;

import android.view.View;

/**
 * Shows a view by fading it in after the given delay.
 */
public class AnimationUtils {

    public static void fadeIn(View view, long delayMillis) {
        // Alpha is zeroed first, so the view never shows opaque before the fade starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setStartDelay(delayMillis).setDuration(300L);
    }
}
