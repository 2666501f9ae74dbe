/*
 * Handles the popup's cancel button by cancelling the pending timeout, dismissing the dialog and
 * finishing the activity, in that order.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;

/**
 * The cancel button of the drink reminder popup (AlertActivity): closes it.
 */
public class AlertCancelListener implements DialogInterface.OnClickListener {
    private final AlertActivity activity;

    public AlertCancelListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removing the timeout first keeps it from firing later on the finished activity.
        activity.handler.removeCallbacks(activity.timeoutRunnable);
        dialog.dismiss();
        activity.finish();
    }
}
