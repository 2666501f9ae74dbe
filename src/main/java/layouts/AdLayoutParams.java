/*
 * Sets only the width and a wrap-content height. Gravity and anchors keep the
 * CoordinatorLayout.LayoutParams defaults until the caller sets them.
 */
package layouts;

import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Layout params of a banner ad placed in a CoordinatorLayout: the given width, the banner's own
 * height (wrap content); the caller sets the gravity.
 */
public class AdLayoutParams extends CoordinatorLayout.LayoutParams {

    public AdLayoutParams(int width) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
