/*
 * Per-frame listener that copies an animator's value onto the BaseSnackbar view. Mode 0 sets
 * alpha, mode 1 sets the same X and Y scale, and other modes set translationY. Modes 0 and 1 cast
 * the value to Float and the translation mode casts it to Integer, matching the ofFloat and
 * setIntValues animators built in SnackbarRunnable.
 */
package app.snackbar;

import android.animation.ValueAnimator;
import android.os.Handler;

public final class SnackbarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final BaseSnackbar snackbarPrimary;

    // Always translates the view; the second argument is not used.
    public SnackbarUpdateListener(BaseSnackbar baseSnackbar, int loggerLevel) {
        this.mode = 2;
        this.snackbarPrimary = baseSnackbar;
    }

    /**
     * The byte argument only tells this constructor apart from the two-int one; here the mode
     * comes from the second argument.
     */
    public SnackbarUpdateListener(BaseSnackbar baseSnackbar, int loggerLevel, byte b) {
        this.mode = loggerLevel;
        this.snackbarPrimary = baseSnackbar;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0:
                this.snackbarPrimary.view.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                break;
            case 1:
                float scale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                this.snackbarPrimary.view.setScaleX(scale);
                this.snackbarPrimary.view.setScaleY(scale);
                break;
            default:
                int translation = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                Handler handler = BaseSnackbar.handler;
                this.snackbarPrimary.view.setTranslationY(translation);
                break;
        }
    }
}
