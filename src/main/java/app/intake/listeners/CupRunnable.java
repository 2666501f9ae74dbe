/*
 * Work posted to run later on CupActivity. Action 0 runs hideKeyboardAndFocus, and any other
 * action runs layoutCups on the activity's colorPicker.
 */
package app.intake.listeners;

import com.zalrano.hydrocoach.ui.intake.CupActivity;

public final class CupRunnable implements Runnable {
    public final CupActivity activity;
    public final int action;

    public CupRunnable(CupActivity cupActivity, int action) {
        this.action = action;
        this.activity = cupActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CupActivity cupActivity = this.activity;
        switch (action) {
            case 0:
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.hideKeyboardAndFocus();
                return;
            default:
                // Any value other than 0 reaches this branch.
                cupActivity.colorPicker.layoutCups();
                return;
        }
    }
}
