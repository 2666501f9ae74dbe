package app.intake.listeners;

import android.content.DialogInterface;

/**
 * The button listener of a dialog button whose click only closes the dialog (an alert dialog
 * dismisses itself after a button click): kind 2 the factor chooser's OK button before its own
 * click handler takes over in onStart, kind 3 the OK of the default-cup deletion notice.
 */
public final class DataHolder implements DialogInterface.OnClickListener {
    public final int kind;

    public DataHolder(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
