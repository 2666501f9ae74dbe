package app.elteren.pages;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;

public final class GoalGradientUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final CustomGoalActivity activity;

    public GoalGradientUpdater(CustomGoalActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Mode 0 only records the top color and does not redraw. Any other mode records the bottom
        // color and repaints the gradient with the latest top color.
        switch (this.mode) {
            case 0:
                if (this.activity.containerView != null) {
                    this.activity.topColor = (Integer) animation.getAnimatedValue();
                }
                return;
            default:
                // The background must be a GradientDrawable, or the cast throws.
                if (this.activity.containerView != null) {
                    this.activity.bottomColor = (Integer) animation.getAnimatedValue();
                    ((GradientDrawable) this.activity.containerView.getBackground()).setColors(new int[] { this.activity.bottomColor, this.activity.topColor });
                }
                return;
        }
    }
}
