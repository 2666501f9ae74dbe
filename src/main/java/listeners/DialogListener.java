/*
 * Handles both buttons of the sale's leave dialog, and kind picks which one.
 */
package listeners;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;

/**
 * The buttons of the one-shot sale's leave dialog: kind 0 leaves the sale (the caller gets
 * RESULT_CANCELED), any other kind stays on it.
 */
public final class DialogListener implements DialogInterface.OnClickListener {
    public final OneShotSaleActivity activity;
    public final int kind;

    public DialogListener(OneShotSaleActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // dismissAndClose takes the dialog, so that closing the dialog and leaving the screen
            // happen in one place.
            OneShotSaleActivity.dismissAndClose(activity, dialog);
        } else {
            // Only the dialog closes, and the sale screen stays open.
            dialog.dismiss();
        }
    }
}
