/*
 * Dialog fragment for entering a hydration factor as a percentage. newInstance packs the starting
 * factor, a sample amount and an id into the arguments, which onCreate reads. onCreateDialog
 * builds an alert with a numeric field and a preview line that shows the sample amount adjusted by
 * the factor. Input ends either in confirmInput, which stores the entered factor and dismisses, or
 * in a cancel, which clears it. onDismiss then reports to the target fragment as an activity
 * result or, if there is none, to the host activity through FactorChooserCallback.
 */
package app.intake.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialogs.ClickActionListener;
import app.elteren.pages.ClickHandler;
import app.reminder.AnalyticsLogger;
import com.zalrano.hydrocoach.R;
import app.dialog.AlertDialogBuilder;
import app.alert.AlertParams;
import androidx.appcompat.app.AlertDialog;
import text.TextChangeWatcher;
import units.AmountFormatter;
import units.UnitType;
import util.NumberInputFilter;
import util.ValueUtils;

import java.util.Locale;

public class FactorChooserDialog extends DialogFragment {

    private static final String ARG_FACTOR = "factor_chooser_factor";
    private static final String ARG_SAMPLE_AMOUNT = "factor_sample_amount";
    private static final String ARG_FACTOR_CHOOSER_REQUEST_CODE =
            "hydration_factor_chooser_request_code";
    private static final String KEY_RESULT = "com.zalrano.hydrocoach.hydrationfactor.result";
    private static final String ARG_FACTOR_CHOOSER_ID = "factor_chooser_id";


    public EditText amountInput;
    public Integer selectedFactor = null; // null: cancelled, otherwise the entered factor
    public AmountFormatter formatter;
    public TextView totalText;
    public long sampleAmount;
    public int factor;
    public int initialFactor;
    public String factorChooserId;

    public static FactorChooserDialog newInstance(final int initialFactor,
            final long sampleAmount, final String factorChooserId) {
        final FactorChooserDialog dialog = new FactorChooserDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_FACTOR, initialFactor);
        arguments.putLong(ARG_SAMPLE_AMOUNT, sampleAmount);
        // Always -1 here; replies are routed with getTargetRequestCode instead.
        arguments.putInt(ARG_FACTOR_CHOOSER_REQUEST_CODE, -1);
        arguments.putString(ARG_FACTOR_CHOOSER_ID, factorChooserId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = requireActivity().getLayoutInflater().inflate(
                R.layout.factor_chooser_manual_input, null);
        // The unit comes from the app-wide instance rather than the arguments, and is shown
        // without its unit label.
        final UnitType unitType = AnalyticsLogger.getInstance().getUnitType();
        formatter = new AmountFormatter(unitType);
        formatter.showUnit = false;
        final TextView percentText = (TextView) view.findViewById(R.id.dialogConfirmButton);
        amountInput = (EditText) view.findViewById(R.id.amountInput);
        totalText = (TextView) view.findViewById(R.id.milliliter_text);
        // onCreate has already set factor, so the field starts at the initial factor (100 when
        // none was given).
        amountInput.setText(String.valueOf(factor));
        percentText.setText("%");
        amountInput.setHint("0");
        amountInput.setFilters(new InputFilter[]{new NumberInputFilter()});
        amountInput.setOnEditorActionListener(new EditorActionAdapter(this, 0));
        // The preview is filled once before the text watcher is attached, so it shows the starting
        // value before any edit.
        updateTotalText();
        amountInput.addTextChangedListener(new TextChangeWatcher(this, 2));

        amountInput.requestFocus();
        final AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity());
        final AlertParams params = (AlertParams) builder.params;
        params.title = getString(R.string.hydration_factor_schedule_manual_input_hint);
        builder.setView(view);
        params.cancelable = true;

        builder.setPositiveButton(R.string.ok, new DismissDialogListener(2));
        builder.setNegativeButton(2131951972, new ClickActionListener(this, 2));
        final Dialog dialog = builder.create();
        amountInput.requestFocus();
        // Focus is requested after create and the window asks for a visible soft keyboard, so
        // typing can start at once.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    public final void confirmInput() {
        final String input = amountInput.getText().toString().trim();
        // Empty input or a lone minus sign becomes 0 instead of reaching parseInt; "80" gives 80.
        // Any other text must be kept out by NumberInputFilter.
        selectedFactor = !input.isEmpty() && !input.equals("-") ? Integer.parseInt(input) : 0;
        ValueUtils.hideKeyboard(amountInput);
        // dismiss() leads to onDismiss, which reports the value set just above.
        dismiss();
    }

    public final void updateTotalText() {
        // The entered factor is previewed as is: factor 80 with a 250 sample shows 200.
        int currentFactor = factor;
        // The format arguments are the sample amount, the factor as plain digits, and the sample
        // scaled by ValueUtils.applyFactor, all without a unit.
        totalText.setText(getString(R.string.amount_adjusted_by_factor,
                formatter.format(sampleAmount),
                String.format(Locale.getDefault(), "%d", currentFactor),
                formatter.format(ValueUtils.applyFactor(currentFactor, sampleAmount))));
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        ValueUtils.hideKeyboard(amountInput);
        // onCancel runs before onDismiss, so the null set here tells onDismiss to report a
        // cancellation.
        selectedFactor = null;
    }

    @Override
    public final void onCreate(Bundle args) {
        super.onCreate(args);
        // Both start from the argument, which defaults to 100. initialFactor keeps the starting
        // value to pass to the callback.
        initialFactor = factor = getArguments().getInt(ARG_FACTOR, 100);
        sampleAmount = getArguments().getLong(ARG_SAMPLE_AMOUNT);
        // "-1" when no id was passed.
        factorChooserId = getArguments().getString(ARG_FACTOR_CHOOSER_ID, "-1");
        getArguments().getInt(ARG_FACTOR_CHOOSER_REQUEST_CODE);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // With no host, nothing is reported and super.onDismiss is not reached.
        if (getActivity() == null) {
            return;
        }
        final Fragment target = getTargetFragment();

        if (selectedFactor == null) {
            // cancelled
            if (target != null) {
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,
                        new Intent());
                // The target is cleared after a cancel, so it is not reported to again.
                setTargetFragment(null, 0);
            } else {
                ((FactorChooserCallback) getActivity()).onFactorDismissed();
            }
        } else {
            // selected
            if (target != null) {
                Intent intent = new Intent();
                intent.putExtra(KEY_RESULT, selectedFactor);
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            } else {
                ((FactorChooserCallback) getActivity()).onFactorChosen(selectedFactor,
                        initialFactor, factorChooserId);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The buttons exist only once super.onStart has shown the dialog. Setting the positive
        // button's listener here replaces AlertDialog's automatic dismiss on click, so closing is
        // up to ClickHandler mode 3.
        final AlertDialog d = (AlertDialog) getDialog();
        if(d != null) {
            Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new ClickHandler(this, 3));
        }
    }

}
