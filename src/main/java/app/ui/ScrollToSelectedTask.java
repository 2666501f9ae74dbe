/*
 * A Runnable that casts its target to ColorPickerFragment and smooth-scrolls that fragment's grid
 * to the stored position, if the grid still exists.
 */
package app.ui;

import app.numberinput.ColorPickerFragment;

/**
 * Scrolls a list to its selected entry once it is laid out (kind 1: the colour chooser's grid).
 */
public final class ScrollToSelectedTask implements Runnable {
    public final int position;
    public final int kind;
    public final Object target;

    public ScrollToSelectedTask(int position, int kind, Object target) {
        this.position = position;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // target must be a ColorPickerFragment; any other object throws ClassCastException here,
        // whatever kind holds.
        ColorPickerFragment fragment = (ColorPickerFragment) target;
        // The dialog may have been closed within the delay.
        if (fragment.gridView != null && fragment.isAdded()) {
            // smoothScrollToPosition animates to the entry rather than jumping to it.
            fragment.gridView.smoothScrollToPosition(position);
        }
    }
}
