/*
 * Reports a cancelled weight choice to the fragment that opened the dialog, through its
 * onActivityResult under the dialog's target request code.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Cancel tells the target fragment that no weight was picked.
 */
class WeightCancelClickListener implements DialogInterface.OnClickListener {

    final WeightChooserDialog dialog;

    WeightCancelClickListener(WeightChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // With no target fragment the cancel is silent; the empty Intent keeps the data argument
        // non-null for the receiver.
        if (dialog.getTargetFragment() != null) {
            dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
        }
    }
}
