/*
 * Timeout task of the reminder popup. The popup's button listeners cancel it through
 * activity.handler.removeCallbacks, so pressing a button stops it from running.
 */
package com.zalrano.hydrocoach.ui;

/**
 * Closes the drink reminder popup of an AlertActivity when it has gone unanswered for its timeout.
 */
public class AlertTimeoutRunnable implements Runnable {
    private final AlertActivity activity;

    public AlertTimeoutRunnable(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The dialog may be null or already gone, so only a showing dialog is dismissed; finish
        // runs either way.
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
        activity.finish();
    }
}
