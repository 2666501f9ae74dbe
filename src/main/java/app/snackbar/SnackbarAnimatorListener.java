/*
 * Animator listener for BaseSnackbar animations. At the end of an animation it tells the snackbar
 * whether the view was shown or hidden. At the start of the slide animations it fades the message
 * and action views of the snackbar's content layout. The constructor's mode picks the behavior: 2
 * fades the content in, 3 fades it out, and mode 0 is used with the fade-and-scale set.
 */
package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final BaseSnackbar snackbarPrimary;

    public SnackbarAnimatorListener(BaseSnackbar baseSnackbar, int loggerLevel) {
        this.mode = loggerLevel;
        this.snackbarPrimary = baseSnackbar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // Modes 0 and 2 end a show animation, the others a hide animation.
        switch (this.mode) {
            case 0:
                this.snackbarPrimary.onViewShown();
                break;
            case 2:
                this.snackbarPrimary.onViewShown();
                break;
            default:
                this.snackbarPrimary.onViewHidden();
                break;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        // Mode 2 fades the text from 0 to 1 over 180 ms after a 70 ms delay, and mode 3 fades it
        // from 1 to 0 over 180 ms with no delay. The action view is animated only when it is
        // visible (0 is View.VISIBLE), so a hidden action keeps its alpha.
        switch (this.mode) {
            case 2:
                SnackbarContentLayout snackbarContentLayout = this.snackbarPrimary.contentLayout;
                snackbarContentLayout.messageView.setAlpha(0.0f);
                snackbarContentLayout.messageView.animate().alpha(1.0f).setDuration(180L).setStartDelay(70L).start();
                if (snackbarContentLayout.actionView.getVisibility() == 0) {
                    snackbarContentLayout.actionView.setAlpha(0.0f);
                    snackbarContentLayout.actionView.animate().alpha(1.0f).setDuration(180L).setStartDelay(70L).start();
                }
                break;
            case 3:
                SnackbarContentLayout snackbarContentLayout2 = this.snackbarPrimary.contentLayout;
                snackbarContentLayout2.messageView.setAlpha(1.0f);
                snackbarContentLayout2.messageView.animate().alpha(0.0f).setDuration(180L).setStartDelay(0L).start();
                if (snackbarContentLayout2.actionView.getVisibility() == 0) {
                    snackbarContentLayout2.actionView.setAlpha(1.0f);
                    snackbarContentLayout2.actionView.animate().alpha(0.0f).setDuration(180L).setStartDelay(0L).start();
                }
                break;
            default:
                // Other modes keep the adapter's default start behavior.
                super.onAnimationStart(animator);
                break;
        }
    }

    /**
     * The middle argument is ignored; the mode comes from the third argument, as with the
     * two-argument constructor.
     */
    public SnackbarAnimatorListener(BaseSnackbar baseSnackbar, int unused, int loggerLevel) {
        this.mode = loggerLevel;
        this.snackbarPrimary = baseSnackbar;
    }
}
