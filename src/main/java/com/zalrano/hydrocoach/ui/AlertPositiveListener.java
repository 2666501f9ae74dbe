/*
 * Handles the popup's drink button. It cancels the timeout and starts DrinkActivity with
 * EXTRA_IS_CALLER_FROM_OUTSIDE set to true, then dismisses the dialog and finishes the popup.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The drink button of the drink reminder popup (AlertActivity): opens the drink screen, whose
 * cup sizes start with the amount left until the current interval, and closes the popup.
 */
public class AlertPositiveListener implements DialogInterface.OnClickListener {
    private final AlertActivity activity;

    public AlertPositiveListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handler.removeCallbacks(activity.timeoutRunnable);
        // The drink screen is started before finish, so the launch still comes from a live
        // activity.
        activity.startActivity(new Intent(activity, DrinkActivity.class)
                .putExtra(DrinkActivity.EXTRA_IS_CALLER_FROM_OUTSIDE, true));
        dialog.dismiss();
        activity.finish();
    }
}
