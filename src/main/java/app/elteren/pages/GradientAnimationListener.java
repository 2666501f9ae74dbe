/*
 * Applies a final pair of gradient colors when a color animation ends, writing the top color
 * first. The mode picks the activity type. Mode 0 casts to CustomGoalActivity and any other value
 * to ProDiscountActivity, so a mismatched activity throws ClassCastException. The start, repeat
 * and cancel hooks do nothing.
 */
package app.elteren.pages;

import android.animation.Animator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;

import base.CoreActivity;

public final class GradientAnimationListener implements Animator.AnimatorListener {
    public final int mode;
    public final CoreActivity activity;
    public final int topColor;
    public final int bottomColor;

    public GradientAnimationListener(CoreActivity activity, int topColor, int bottomColor, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so the final colors still land. Mode 0
        // does not null-check containerView and needs a GradientDrawable background.
        switch (this.mode) {
            case 0:
                ((GradientDrawable) ((CustomGoalActivity) this.activity).containerView.getBackground()).setColors(new int[] { this.topColor, this.bottomColor });
                return;
            default: {
                // Here a missing view is skipped instead of failing.
                final View bgView = ((ProDiscountActivity) this.activity).activityView;

                if (bgView != null) {
                    GradientDrawable bgGradient = (GradientDrawable) bgView.getBackground();
                    bgGradient.setColors(new int[] { this.topColor, this.bottomColor });
                }
                return;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
