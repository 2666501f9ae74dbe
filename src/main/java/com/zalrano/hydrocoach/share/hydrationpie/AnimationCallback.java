/*
 * Implemented by a pie view so that a screen can style it, stop or restart its animation, and take
 * bitmaps of it without knowing the view class.
 */
package com.zalrano.hydrocoach.share.hydrationpie;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

/**
 * What a pie offers to the screen that shows it: colours and stroke, stopping and resetting its
 * animation, and pictures of it.
 */
public interface AnimationCallback {

    void setDarkMode(boolean darkMode);

    void setStrokeWidth(int size, int width);

    void reset();

    void cancelAnimations();

    Bitmap createCircleBitmap(@ColorInt int color);

    Bitmap getBitmap();
}
