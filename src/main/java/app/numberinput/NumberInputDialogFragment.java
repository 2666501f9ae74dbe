/*
 * Shows a dialog where the user types a whole number between the min and max arguments, starting
 * from a preset value. onCreate reads the arguments, H0 builds the view and dialog, and onStart
 * replaces the positive button's handler so that invalid input keeps the dialog open.
 * confirmInput, reached from the button or a keyboard action, either shows an error or stores the
 * value and dismisses. onDismiss then reports the value or a cancel to a target fragment, or,
 * without one, may write a reminder interval under the current user's node.
 */
package app.numberinput;

import androidx.appcompat.app.AlertDialog;
import app.alert.AlertParams;

import app.dialog.AlertDialogBuilder;

import util.ValueUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseDialogFragment;
import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;
import com.google.firebase.auth.FirebaseAuth;

// number input dialog
public class NumberInputDialogFragment extends BaseDialogFragment {

    public EditText input;
    public TextView messageView;
    public TextView errorView;

    public int volume;
    public int min;
    public int max;
    public String message;
    public String hint;
    public String unit;

    public String title;

    /**
     * Set only by confirmInput on valid input; null means canceled or not yet valid, and onDismiss
     * branches on it.
     */
    public Integer enteredValue = null;


    /**
     * Read from the arguments; onDismiss writes the reminder interval only when it equals 1.
     */
    public int requestCode;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws when no bundle was set; missing int keys read as 0 and missing
        // string keys as null.
        this.volume = requireArguments().getInt("numbertextinput.volume");
        this.min = requireArguments().getInt("numbertextinput.min");
        this.max = requireArguments().getInt("numbertextinput.max");
        this.title = requireArguments().getString("numbertextinput.title");
        this.message = requireArguments().getString("numbertextinput.message");
        this.hint = requireArguments().getString("numbertextinput.hint");
        this.unit = requireArguments().getString("numbertextinput.unit");
        this.requestCode = requireArguments().getInt("numbertextinput.requestcode");
    }

    @Override
    public Dialog H0 () {

        // Inflated with no parent because the dialog supplies the container through setView.
        @SuppressLint("InflateParams") View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_numberinput, null);
        this.input = view.findViewById(R.id.number_input_dialog_input);
        this.messageView = view.findViewById(R.id.number_input_dialog_message);
        this.errorView = view.findViewById(R.id.number_input_dialog_error);
        ((TextView) view.findViewById(R.id.number_input_dialog_unit)).setText(this.unit);

        // set message
        this.messageView.setText(this.message);

        // prepare input
        this.input.setText(String.valueOf(this.volume));
        this.input.setHint(this.hint);

        // max character of input = max string length
        int inputLength = String.valueOf(this.max).length();
        InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(inputLength);
        this.input.setFilters(new InputFilter[] {maxLengthFilter});
        // Keyboard editor actions lead to confirmInput as well.
        this.input.setOnEditorActionListener(new EditorActionAdapter(this));

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireContext());
        AlertParams params = (AlertParams) dialogBuilder.params;
        params.title = this.title;
        dialogBuilder.setView(view);
        params.cancelable = true;

        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, new DismissDialogListener());
        // This listener only applies if onStart finds no dialog, since onStart puts its own
        // handler on the button.
        dialogBuilder.setPositiveButton(R.string.dialog_button_ok, new ClickActionListener(this));

        Dialog dialog = dialogBuilder.create();

        // focus on input + keyboard
        input.requestFocus();
        // The window can be null, so the keyboard mode is set only when it exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    @Override
    public void onStart () {
        super.onStart();

        // need to handle the dialog button using onStart() because if we set a custom listener
        // in onCreateDialog() the dialog will automatically dismiss when the button is pressed
        AlertDialog dialog = (AlertDialog) getDialog();

        // getDialog returns null when the fragment is not showing a dialog.
        if (dialog != null) {

            dialog.getButton(Dialog.BUTTON_POSITIVE)
                    .setOnClickListener(new ClickHandler(this));
        }
    }


    public final void confirmInput() {

        String valueString = this.input.getText().toString().trim(); // remove whitespace

        // An empty field counts as 0, so with min 1 it shows the minimum error; text that is not
        // an integer makes parseInt throw NumberFormatException.
        int value = valueString.isEmpty() ? 0 : Integer.parseInt(valueString);

        // check if minimum input is met and doesn't exceed maximum input
        if (value < this.min || value > this.max) {
            this.enteredValue = null;
            String errorMessage;

            // A value below min gets the min message; otherwise it must have exceeded max.
            if (value < this.min) {
                errorMessage = getString(R.string.number_input_field_error_min, this.min);
            } else {
                errorMessage = getString(R.string.number_input_field_error_max, this.max);
            }

            this.errorView.setVisibility(View.VISIBLE);
            this.errorView.setText(errorMessage);
            // Writing the parsed value back turns an empty field into 0 and drops spaces, and
            // selecting it lets the user retype at once.
            this.input.setText(String.valueOf(value));
            this.input.selectAll();
            this.input.requestFocus();
            // The keyboard is requested in a posted runnable, which runs on a later pass of the
            // view's message queue after the focus request.
            this.input.post(new SwitchRunnable(this));

            return;
        }

        ValueUtils.hideKeyboard(this.input);
        this.errorView.setVisibility(View.GONE);

        // Stored before dismiss so that onDismiss, which runs during dismissal, can report it.
        this.enteredValue = value;
        dismiss();
    }


    @Override
    public void onCancel (DialogInterface dialog) {
        // Clearing the value makes the following dismissal take the cancel path.
        ValueUtils.hideKeyboard(this.input);
        this.enteredValue = null;
    }

    @Override
    public void onDismiss (DialogInterface dialogInterface) {
        // Without an activity nothing is reported and super.onDismiss is skipped as well.
        if (getActivity() == null) return;

        Fragment targetFragment = getTargetFragment();

        if (this.enteredValue != null) {
            if (targetFragment != null) {
                Intent intent = new Intent();
                // The value goes under this extra key with RESULT_OK and the stored target request
                // code, and the target is cleared afterwards.
                intent.putExtra("extra_key_daily_target_setup_static_ml", this.enteredValue);
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                setTargetFragment(null, 0);

            } else {
                // the host activity is the reminder screen
                ReminderTypeActivity.class.cast(getActivity());
                int value = this.enteredValue;
                // Zero, negative values and other request codes write nothing. Example: 15 minutes
                // becomes 15 * 60000 = 900000 ms; the long literal keeps large inputs from
                // overflowing int.
                if (value > 0 && this.requestCode == 1) {
                    // store the reminder interval, entered in minutes, in milliseconds
                    com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("intrvl")
                            .setValue(value * 60000L);
                }
            }
        } else {
            if (targetFragment != null) {
                // tell an existing listener that the user canceled the dialog
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                setTargetFragment(null, 0);
            } else {
                // the host activity must implement NumberInputHost
                NumberInputHost.class.cast(getActivity());
            }
        }

        // Called last, after the result or cancel has been handed off.
        super.onDismiss(dialogInterface);
    }


    // Listeners

    private static class DismissDialogListener implements DialogInterface.OnClickListener {
        /**
         * Closes without confirming, so enteredValue stays null and onDismiss reports a cancel.
         */
        public void onClick (DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class ClickActionListener implements DialogInterface.OnClickListener {

        private final NumberInputDialogFragment fragment;

        public ClickActionListener (NumberInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick (DialogInterface dialog, int which) {
            this.fragment.confirmInput();
        }
    }


    /**
     * Set straight on the button view in onStart, so a click does not dismiss by itself;
     * confirmInput alone decides whether to dismiss.
     */
    private static class ClickHandler implements View.OnClickListener {
        private final NumberInputDialogFragment fragment;

        public ClickHandler (NumberInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick (View v) {
            this.fragment.confirmInput();
        }
    }

    private static class EditorActionAdapter implements TextView.OnEditorActionListener {
        private final NumberInputDialogFragment fragment;

        EditorActionAdapter (NumberInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Every editor action, whatever its id, confirms the input, and returning true marks the
         * action as handled.
         */
        @Override
        public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
            this.fragment.confirmInput();
            return true;
        }
    }

    /**
     * Brings the keyboard back after an invalid entry; requireContext throws if the fragment has
     * been detached before it runs.
     */
    private static class SwitchRunnable implements Runnable {
        private final NumberInputDialogFragment fragment;

        SwitchRunnable (NumberInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            InputMethodManager manager = (InputMethodManager) this.fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(fragment.input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
