/*
 * Runs one of two steps for a BaseSnackbar, chosen by the mode given at construction. Mode 0
 * animates the snackbar view onto the screen: SnackbarUpdateListener instances move the view on
 * each frame, and a SnackbarAnimatorListener reports the end. Any other mode measures the gap
 * between the view's bottom edge and the physical screen bottom. It raises the bottom margin when
 * that gap is smaller than the snackbar's gesture inset.
 */
package app.snackbar;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.animation.AnimationInterpolators;

public final class SnackbarRunnable implements Runnable {
    public final int mode;
    public final BaseSnackbar snackbarPrimary;

    public SnackbarRunnable(BaseSnackbar baseSnackbar, int loggerLevel) {
        this.mode = loggerLevel;
        this.snackbarPrimary = baseSnackbar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context;
        WindowManager windowManager;
        switch (this.mode) {
            case 0:
                // Animates the snackbar in, either fading and scaling or sliding up.
                BaseSnackbar snackbar = this.snackbarPrimary;
                // Nothing happens when the view is null, and the view is made visible only when it
                // is attached to a parent.
                if (snackbar.view != null) {
                    if (snackbar.view.getParent() != null) {
                        snackbar.view.setVisibility(0);
                    }
                    // Animation mode 1 runs a 150 ms set that fades alpha from 0 to 1 while
                    // scaling from 0.8 to 1; any other mode slides the view up.
                    if (snackbar.view.getAnimationMode() == 1) {
                        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        fadeAnimator.setInterpolator(AnimationInterpolators.fadeInterpolator);
                        fadeAnimator.addUpdateListener(new SnackbarUpdateListener(snackbar, 0, (byte) 0));
                        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
                        scaleAnimator.setInterpolator(AnimationInterpolators.scaleInterpolator);
                        scaleAnimator.addUpdateListener(new SnackbarUpdateListener(snackbar, 1, (byte) 0));
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(fadeAnimator, scaleAnimator);
                        animatorSet.setDuration(150L);
                        animatorSet.addListener(new SnackbarAnimatorListener(snackbar, 0));
                        animatorSet.start();
                    } else {
                        // The slide starts one view height plus the bottom margin below the
                        // resting position. For example, height 120 px and margin 16 px start at
                        // translationY 136 and animate to 0 over 250 ms.
                        int height = snackbar.view.getHeight();
                        ViewGroup.LayoutParams layoutParams = snackbar.view.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            height += ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                        }
                        snackbar.view.setTranslationY(height);
                        ValueAnimator valueAnimator = new ValueAnimator();
                        valueAnimator.setIntValues(height, 0);
                        valueAnimator.setInterpolator(AnimationInterpolators.slideInterpolator);
                        valueAnimator.setDuration(250L);
                        valueAnimator.addListener(new SnackbarAnimatorListener(snackbar, 2));
                        // The two-argument constructor always makes a translating listener,
                        // matching the int values set above.
                        valueAnimator.addUpdateListener(new SnackbarUpdateListener(snackbar, height));
                        valueAnimator.start();
                    }
                }
                break;
            default:
                // Lifts the snackbar above the bottom gesture inset.
                if (this.snackbarPrimary.view != null && (context = this.snackbarPrimary.context) != null) {
                    windowManager = (WindowManager) context.getSystemService("window");
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // getRealMetrics gives the full display height, including system bars, so the
                    // gap is measured to the physical bottom edge.
                    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;
                    int[] location = new int[2];
                    this.snackbarPrimary.view.getLocationOnScreen(location);
                    // The current translation is added back so that an unfinished slide does not
                    // count toward the gap. For example, screen height 2000, view top 1800, height
                    // 120 and translation 0 give a gap of 80.
                    int bottomGap = (screenHeight - (location[1] + this.snackbarPrimary.view.getHeight())) + ((int) this.snackbarPrimary.view.getTranslationY());
                    if (bottomGap < this.snackbarPrimary.gestureInsetBottom) {
                        ViewGroup.LayoutParams layoutParams2 = this.snackbarPrimary.view.getLayoutParams();
                        if (!(layoutParams2 instanceof ViewGroup.MarginLayoutParams)) {
                            Log.w(BaseSnackbar.TAG, "Unable to apply gesture inset because layout params are not MarginLayoutParams");
                        } else {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams2;
                            // The margin grows by exactly the shortfall: an inset of 100 and a gap
                            // of 80 add 20 px to the existing margin, and requestLayout applies
                            // the change.
                            marginLayoutParams.bottomMargin = (this.snackbarPrimary.gestureInsetBottom - bottomGap) + marginLayoutParams.bottomMargin;
                            this.snackbarPrimary.view.requestLayout();
                        }
                    }
                }
                break;
        }
    }
}
