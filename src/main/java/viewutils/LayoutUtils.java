/*
 * One static helper that installs a window-insets listener on a layout so that its padding grows
 * by the current system-bar and keyboard insets.
 */
package viewutils;

import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Layout helpers for screens drawn edge to edge. */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * Keeps a screen's content clear of the system bars and the keyboard: the insets are added to
     * the padding the layout has.
     */
    public static void setupContentLayout(final ViewGroup layout) {
        if (layout == null) {
            return;
        }
        // The layout's own padding is captured once, before the listener exists. Each inset pass
        // then adds to the original: 16 px plus a 24 px status bar stays 40 and never becomes 64.
        final int left = layout.getPaddingLeft();
        final int top = layout.getPaddingTop();
        final int right = layout.getPaddingRight();
        final int bottom = layout.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(layout, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
            view.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a pass right away, so the padding is correct even if insets were dispatched
        // before the listener was set.
        ViewCompat.requestApplyInsets(layout);
    }
}
