/*
 * Builds the team promotion alert and sends its two outcomes to listener classes that are chosen
 * by an integer kind. onCreateDialog sets the title, the message and one positive button, and
 * ClickActionListener gets this fragment as its target. onCancel passes any cancel on to a
 * PrefCancelListener that is bound to the same fragment.
 */
package app.team;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialogs.ClickActionListener;
import app.prefs.PrefCancelListener;

import com.zalrano.hydrocoach.R;

/**
 * Team promotion dialog, shown once from the diary page. Start goes to ClickActionListener kind 9
 * (opens the team screen on MainActivity); back or outside cancel goes to PrefCancelListener kind 6.
 */
public class TeamPromoHost extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.team_promo_dialog_title);
        builder.setMessage(R.string.team_promo_dialog_message);
        builder.setPositiveButton(R.string.team_promo_dialog_start, new ClickActionListener(this, 9));
        // Cancelability is set on the fragment, which applies it to the dialog it shows, so back
        // presses end in onCancel below.
        setCancelable(true);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The DialogFragment handler runs first, then the same DialogInterface is passed on to the
        // listener.
        super.onCancel(dialog);
        new PrefCancelListener(this, 6).onCancel(dialog);
    }
}
