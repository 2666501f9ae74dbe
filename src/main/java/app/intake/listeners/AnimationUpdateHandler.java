/*
 * Animator update listener with two uses, picked by mode. Mode 0 turns each animated integer into
 * the image level of an ImageView. Any other mode writes the value as a negative percentage on the
 * sale screen. The target is cast for its mode on every frame, so the object passed in must match
 * the mode.
 */
package app.intake.listeners;

import android.animation.ValueAnimator;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;

import java.util.Locale;

public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    public final KeyEvent.Callback target;

    public AnimationUpdateHandler(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        switch (mode) {
            case 0: {
                ImageView imageView = (ImageView) target;

                final int level = (int) animation.getAnimatedValue();
                imageView.setImageLevel(level);
                break;
            }
            default: {
                OneShotSaleActivity activity = (OneShotSaleActivity) target;
                // Frames that arrive after finish() are skipped, so the label of a closing screen
                // is left alone.
                if (!activity.isFinishing()) {
                    final Integer percentValue = (Integer) animation.getAnimatedValue();
                    // Locale.US keeps the digits ASCII. For example, a value of 25 shows as -25%.
                    if (percentValue != null) {
                        ((TextView) activity.binding.secondaryText).setText(
                                String.format(Locale.US, "-%d%%", percentValue));
                    }
                }
            }
        }
    }

}
