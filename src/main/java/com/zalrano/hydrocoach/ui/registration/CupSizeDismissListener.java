/*
 * Handles the dialog's cancel button by dismissing the dialog, without sending any cup size to the
 * registering fragment.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.content.DialogInterface;

class CupSizeDismissListener implements DialogInterface.OnClickListener {

    final CupSizeDialogFragment fragment;

    CupSizeDismissListener(CupSizeDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
