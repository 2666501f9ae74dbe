/*
 * A dismiss listener that does nothing, so dismissing the dialog it is set on runs no further
 * code.
 */
package actions;

import android.content.DialogInterface;

/**
 * Dismiss listener of the gate's "Not supported" alert (BaseActivity). The alert's own button
 * already closes it, so nothing is left to do when it is dismissed.
 */
public final class DismissAction implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
