/*
 * Starts one-shot view animations and collapses views with a custom height animation. The scale
 * and move helpers configure a platform animation with a start delay and keep the final frame, so
 * the view stays grown or shifted after it ends. The collapse helper shrinks the view's layout
 * height each frame and hides it on the last frame.
 */
package com.zalrano.hydrocoach.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;

public class AnimUtils {
    private static final String TAG = LogUtils.makeLogTag(AnimUtils.class);

    /**
     * Grows the view from zero to full size around its centre over 300 ms, after the given delay
     * in milliseconds.
     */
    public static void startSimpleScaleOutAnimation(View view, long startOffset) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setStartOffset(startOffset);
        // Fill-after keeps the final full-size frame once the animation ends, so the view does not
        // snap back to scale zero.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setDuration(300);

        view.startAnimation(anim);
    }

    /**
     * Moves the view vertically from startY to endY (pixel offsets) over 600 ms and keeps it at
     * endY afterwards.
     */
    public static void startSimpleVerticalMoveAnimation(View view, long startOffset, float startY, float endY) {
        TranslateAnimation anim = new TranslateAnimation(0f, 0f, startY, endY);
        anim.setStartOffset(startOffset);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setDuration(600);

        view.startAnimation(anim);
    }

    /**
     * Collapses the height of a view with an animation and sets it to GONE when finished.
     *
     * @param v     view to collapse
     */
    public static void collapseHeight(final View v) {
        // The measured height is read once up front, so a view that has not been measured yet
        // reports 0 and collapses at once.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden rather than given height 0; earlier frames
                // shrink the layout height linearly, e.g. height 200 at time 0.25 becomes 150.
                if(interpolatedTime == 1f) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
