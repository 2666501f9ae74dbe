/*
 * Draws a HydrationPieOpti into a 300 by 300 bitmap and checks one pixel of its target ring and
 * the click listener. The pie helper sets up two intervals of 500 each, a target of 750 and red as
 * the ring colour, then draws once, so midX, midY and mInnerRadius hold the drawn geometry. The
 * second test sends a down and up touch at the centre and counts listener calls.
 */
package com.zalrano.hydrocoach.util.hydration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalrano.hydrocoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The widgets' pie: the target ring it draws and a tap on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HydrationPieOptiTest {

    private static HydrationPieOpti pie(Bitmap bitmap) {
        HydrationPieOpti pie = new HydrationPieOpti(RuntimeEnvironment.getApplication());
        // Two intervals of 500 make a total of 1000, so the target of 750 covers three quarters of
        // the circle.
        pie.init(new ArrayList<>(Arrays.asList(new Interval(500, 0), new Interval(500, 0))), 0, 750, Color.RED);
        pie.draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        return pie;
    }

    @Test
    public void targetRingShowsInItsBand() {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        HydrationPieOpti pie = pie(bitmap);
        float targetThickness = pie.getResources().getDimension(R.dimen.pie_thickness_target);
        // at 3 o'clock (250 of 1000) the ring is within the target of 750
        int x = Math.round(pie.midX + pie.mInnerRadius - targetThickness / 2);
        assertEquals(Color.RED, bitmap.getPixel(x, Math.round(pie.midY)));
    }

    @Test
    public void tapInsideThePieNotifiesItsListener() {
        HydrationPieOpti pie = pie(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        int[] clicks = {0};
        pie.setOnPieClickedListener(() -> clicks[0]++);
        long now = SystemClock.uptimeMillis();
        // (150, 150) is the centre of the 300 by 300 area the pie was drawn into, so the touch
        // falls inside the pie.
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 150, 0));
        // The click fires after a looper pass, so the looper is idled before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks[0]);
    }
}
