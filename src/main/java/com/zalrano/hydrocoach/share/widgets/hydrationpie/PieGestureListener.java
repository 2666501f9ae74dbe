/*
 * Lets a GestureDetector track gestures on a HydrationPie only while the pie is enabled.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of a HydrationPie: it takes every gesture that starts on the pie.
 */
class PieGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final HydrationPie pie;

    PieGestureListener(HydrationPie pie, byte unused) {
        this.pie = pie;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector delivers later callbacks such as taps only when onDown returns true, so
        // a disabled pie ignores the whole gesture.
        return pie.isEnabled();
    }
}
