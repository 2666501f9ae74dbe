/*
 * A single static lookup that delegates to ErrorLogger.findChildViewById, with no caching or
 * checks of its own.
 */
package views;

import android.view.View;

import logging.ErrorLogger;

/**
 * View lookup of the generated view bindings (the screens bind their layout by hand with it): the
 * view with the id under the root, or null when the layout lacks it.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static View findChildView(View root, int id) {
        return ErrorLogger.findChildViewById(root, id);
    }
}
