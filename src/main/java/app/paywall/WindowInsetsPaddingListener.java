/*
 * Pads a view by the system insets and, optionally, pads a second view by the top inset plus fixed
 * extra padding. The insets are then marked consumed.
 */
package app.paywall;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsPaddingListener implements OnApplyWindowInsetsListener {
    
    public final boolean applyTopPadding;
    public final Insets extraPadding;
    public final View secondaryView;

    public WindowInsetsPaddingListener(final boolean applyTopPadding,
                                final View secondaryView,
                                final Insets extraPadding) {
        this.applyTopPadding = applyTopPadding;
        this.secondaryView = secondaryView;
        this.extraPadding = extraPadding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets) {
        // Uses the inset type mask 647 as given.
        final Insets systemInsets = insets.getInsets(647);
        // The left, right and bottom insets always apply to the view. The top inset applies only
        // when applyTopPadding is set.
        final int topPadding = this.applyTopPadding ? systemInsets.top : 0;
        view.setPadding(systemInsets.left, topPadding, systemInsets.right, systemInsets.bottom) ;
        final View viewToPad;
        if ((viewToPad = this.secondaryView) == null) {
            // Returning CONSUMED on every path stops the insets from being dispatched to child
            // views.
            return WindowInsetsCompat.CONSUMED;
        }
        final Insets extraPadding;
        if ((extraPadding = this.extraPadding) == null) {
            // Without extra padding, a top inset of 24 gives the second view padding (0, 24, 0,
            // 0).
            viewToPad.setPadding(0, systemInsets.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        }
        // The extra padding adds only to the top. For example, a top inset of 24 and extra padding
        // (4, 8, 4, 0) give (4, 32, 4, 0).
        viewToPad.setPadding(extraPadding.left, systemInsets.top + this.extraPadding.top, extraPadding.right, extraPadding.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
