/*
 * Receives each frame of a ValueAnimator and applies the animated value to its target, chosen by
 * kind: the toolbar icon's alpha for kind 3, and the pie's sweep otherwise.
 */
package animation;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import app.diary.DiaryDayFragment;
import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;

/**
 * Value animator steps of the diary. Kind 3 fades in the toolbar action icon of a day page
 * (DiaryDayFragment.updateToolbarIcon, alpha 0 to the animated value); kind 4 grows the day's pie
 * ring (HydrationPie.animate: the sweep drawn so far).
 */
public final class AnimatorUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public AnimatorUpdateAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Every kind other than 3 takes the default branch, so in that case the target must be a
        // HydrationPie.
        switch (kind) {
            case 3: {
                DiaryDayFragment fragment = (DiaryDayFragment) target;
                // A missing parent fragment, menu item or icon makes the frame a no-op instead of
                // failing.
                MenuItem item = fragment.parentFragment == null ? null : fragment.parentFragment.menuItem;
                Drawable icon = item == null ? null : item.getIcon();
                if (icon != null) {
                    // The animator must produce Integer values; Drawable alpha runs from 0
                    // (invisible) to 255 (opaque).
                    icon.setAlpha((Integer) animation.getAnimatedValue());
                }
                break;
            }
            default: {
                HydrationPie pie = (HydrationPie) target;
                pie.maxSweep = (Float) animation.getAnimatedValue();
                // Without invalidate, the new sweep would only show on the next unrelated redraw.
                pie.invalidate();
                break;
            }
        }
    }
}
