/*
 * Dismisses the dialog whose button was clicked, for every action except 2. Action 2 returns
 * without touching the dialog. All the remaining cases, and the default, make the same single
 * dismiss call, so action only marks which dialog the listener serves. The listener keeps no
 * reference to any dialog and acts only on the DialogInterface it is handed.
 */
package app.intake.listeners;

import android.content.DialogInterface;


/**
 * A dialog button that closes its dialog; the action tells the dialog (0 the cup editor, 2 the
 * factor chooser's OK, whose own click handler takes over in onStart, so it leaves the dialog
 * open, 3 the intake screen's default-cup notice, 13 the pro screen, 16 the gate, the rest the
 * main screen and others).
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * Set once in the constructor, and it only decides whether the click dismisses the dialog.
     */
    public final int action;

    public DismissDialogListener(int action) {
        this.action = action;
    }

    private final void doNothing(DialogInterface dialogInterface, int i) {}

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                return;
            // Although the default label sits mid-switch, it catches only values that have no case
            // of their own, such as negatives or values above 16. In Java the position of a label
            // does not affect which value it matches.
            default:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            case 5:
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.dismiss();
                return;
            case 7:
                dialogInterface.dismiss();
                return;
            case 8:
                dialogInterface.dismiss();
                return;
            case 9:
                dialogInterface.dismiss();
                return;
            case 10:
                dialogInterface.dismiss();
                return;
            case 11:
                dialogInterface.dismiss();
                return;
            case 12:
                dialogInterface.dismiss();
                return;
            case 13:
                dialogInterface.dismiss();
                return;
            case 14:
                dialogInterface.dismiss();
                return;
            case 15:
                dialogInterface.dismiss();
                return;
            case 16:
                dialogInterface.dismiss();
                return;
        }
    }
}
