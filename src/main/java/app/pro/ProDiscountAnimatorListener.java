/*
 * Each instance serves one animator. The animated integer is either stored as a colour on the
 * activity, after which both stored colours are pushed to the background gradient, or shown as a
 * negative percentage. Because both colour kinds rebuild the gradient from both fields, the two
 * colour animators can run together without overwriting each other's progress.
 */
package app.pro;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;

import java.util.Locale;

/**
 * The discount screen's opening animation (SwitchRunnable kind 4): kind 0 moves the dark
 * (bottom) colour of the background gradient, kind 1 the light (top) one, kind 2 counts the
 * percentage label up to the discount ("-30%").
 */
public final class ProDiscountAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ProDiscountActivity activity;
    public final int kind;

    public ProDiscountAnimatorListener(ProDiscountActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ofInt or ofArgb do; a float animator throws
        // ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        switch (kind) {
            case 0:
                activity.colorDark = value;
                applyGradient();
                return;
            case 1:
                activity.colorLight = value;
                applyGradient();
                return;
            default:
                if (activity.textPercentage != null) {
                    // With value 30 this shows -30%; %% gives a literal percent sign and the
                    // number is inserted as a ready-made string.
                    activity.textPercentage.setText(String.format(Locale.US, "-%s%%", String.valueOf(value)));
                }
        }
    }

    /** Light on top, dark below, as the screen's background gradient is laid out. */
    private void applyGradient() {
        View background = activity.activityView;
        // Skipped while the view is missing or its background is not a GradientDrawable, so
        // updates that arrive before the view is ready are dropped instead of failing.
        if (background != null && background.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) background.getBackground()).setColors(new int[]{activity.colorLight, activity.colorDark});
        }
    }
}
