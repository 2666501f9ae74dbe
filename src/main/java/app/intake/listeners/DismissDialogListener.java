package app.intake.listeners;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissDialogListener(int action) {
        this.action = action;
    }

    private final void doNothing(DialogInterface dialogInterface, int i) {}

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                int requestId = CupActivity.REQUEST_ID;
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                return;
            default:
                String mainTag = MainActivity.TAG;
                dialogInterface.dismiss();
                return;
            case 3:
                String intakeTag = IntakeActivity.TAG;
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
                int proDefault = ProActivity.DEFAULT_VALUE;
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
