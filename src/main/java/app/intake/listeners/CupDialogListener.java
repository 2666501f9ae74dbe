/*
 * Handles the buttons of a CupActivity dialog. Action 0 dismisses the dialog and saves the drink
 * with false, and any other action dismisses it and enables the two buttons again.
 */
package app.intake.listeners;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.ui.intake.CupActivity;

public final class CupDialogListener implements DialogInterface.OnClickListener {
    public final CupActivity activity;
    public final int action;

    public CupDialogListener(CupActivity cupActivity, int action) {
        this.action = action;
        this.activity = cupActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        CupActivity cupActivity = this.activity;
        switch (action) {
            case 0:
                int requestId = CupActivity.REQUEST_ID;
                cupActivity.getClass();
                dialogInterface.dismiss();
                cupActivity.saveDrink(false);
                return;
            default:
                // These are the buttons that action 10 of CupClickListener disabled, so this
                // branch is what unlocks them after the dialog is declined.
                cupActivity.primaryButton.setEnabled(true);
                cupActivity.secondaryButton.setEnabled(true);
                dialogInterface.dismiss();
                return;
        }
    }
}
