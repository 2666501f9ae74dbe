/*
 * Extends the time picker with a neutral button that closes the dialog and opens the reminding
 * times screen, passing along the argument of the supplied TimeDismissListener.
 */
package app.numberinput;

import app.paywall.TimeDismissListener;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;

/**
 * A time picker dialog with a neutral button that opens the reminding times screen
 */
public final class ReminderTimePickerDialog extends TimePickerDialog implements DialogInterface.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public final TimeDismissListener reminder;

    public ReminderTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, TimeDismissListener reminder, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, callBack, hourOfDay, minute, is24HourView);
        //noinspection ThisEscapedInObjectConstruction
        this.reminder = reminder;
        // Registers this dialog as the neutral button's listener, so the onClick below sees that
        // button.
        setButton(BUTTON_NEUTRAL, context.getString(R.string.reminder_times), this);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The superclass handles the click first, so the positive and negative buttons keep their
        // usual behavior.
        super.onClick(dialogInterface, which);
        // With no listener supplied, the neutral button starts nothing; whatever reminder.mode is,
        // the same intent with code 22 and reminder.argument is started.
        if (DialogInterface.BUTTON_NEUTRAL == which && null != reminder) {
            dismiss();
            switch (reminder.mode) {
                case 0: {
                    Context context = reminder.context;
                    context.startActivity(RemindingTimesActivity.createStartIntent(context, 22, reminder.argument));
                    break;
                }

                default: {
                    Context context = reminder.context;
                    context.startActivity(RemindingTimesActivity.createStartIntent(context, 22, reminder.argument));
                    break;
                }
            }
        }
    }
}
