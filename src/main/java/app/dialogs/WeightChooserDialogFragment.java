/*
 * Dialog that asks for a whole-number volume in the user's unit: "oz" for UnitType.US, otherwise
 * the label at index 1 of UnitConverter.unitLabels. It hands the value back on dismiss. Input is
 * checked by applyVolumeInput, reached from the positive button (rebound in onStart) and from the
 * keyboard's Done action. Only a valid value sets result and dismisses. onDismiss then sends
 * result to the target fragment with RESULT_OK or applies it to a CupActivity host; a null result
 * reports a cancel.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.google.common.util.concurrent.ThemeHelpers;

import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import app.reminder.AnalyticsLogger;
import util.ValueUtils;
import units.UnitType;
import units.UnitConverter;
import app.work.CupIconRenderer;
import app.invalidation.InvalidationRunnable;

public class WeightChooserDialogFragment extends DialogFragment {
    public String title;
    public String description;
    public long volume;
    public EditText volumeInput;
    public UnitType unit;
    public TextView unitLabel;
    /**
     * Null until applyVolumeInput accepts a value. A rejected input or onCancel resets it, and
     * onDismiss treats null as a cancel.
     */
    public Long result = null;
    /**
     * newInstance always stores false, so dialogs built there reject zero and empty input.
     */
    public boolean canBeZero;
    public int requestCode;

    /**
     * Arguments go through the Bundle so they survive re-creation of the fragment. onCreate reads
     * them back under the same keys.
     */
    public static WeightChooserDialogFragment newInstance(long volume, String title, String desc, int requestCode) {
        WeightChooserDialogFragment weightChooserDialogFragment = new WeightChooserDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("weight_chooser_volume", volume);
        bundle.putString("weight_chooser_title", title);
        bundle.putString("weight_chooser_desc", desc);
        bundle.putBoolean("weight_chooser_can_be_zero", false);
        bundle.putInt("weight_chooser_activity_request_code", requestCode);
        weightChooserDialogFragment.setArguments(bundle);
        return weightChooserDialogFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.weight_chooser_dialog_layout, null);
        TextView dialogHint = inflate.findViewById(R.id.id_weight_chooser_dialog_hint);
        volumeInput = inflate.findViewById(R.id.id_weight_chooser_dialog_input);
        unitLabel = inflate.findViewById(R.id.id_weight_chooser_dialog_etxt1);
        // Stored volumes use 1,000,000 units per millilitre, as applyVolumeInput's metric branch
        // shows. Example: 500,000,000 divided by 2.9573529E07 is 16.907, which rounds to 17 next
        // to the "oz" label.
        if (unit == UnitType.US) {
            volumeInput.setText(String.valueOf(Math.round(volume / 2.9573529E07)));
        } else {
            volumeInput.setText(String.valueOf(UnitConverter.toMilliliters(volume)));
        }

        unitLabel.setText(description);
        String unitLabelText = unit == UnitType.US ? "oz" : UnitConverter.unitLabels[1];
        dialogHint.setText(unitLabelText);
        this.volumeInput.setHint(String.format(getResources().getString(R.string.hint_currentammount_weight_oz), unitLabelText));
        // Caps input at 3 characters for ounces and 4 otherwise, so the value stays within 999 or
        // 9999 and Integer.parseInt cannot overflow.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(unit == UnitType.US ? 3 : 4);
        this.volumeInput.setFilters(new InputFilter[] {filter});
        volumeInput.setOnEditorActionListener(new SwitchEditorActionListener(this, 0));
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        String titleText = title;
        AlertParams params = (AlertParams) builder.params;
        params.title = titleText;
        builder.setView(inflate);
        params.cancelable = true;
        // The positive listener set here is replaced in onStart. AlertDialog buttons dismiss after
        // their listener runs, and invalid input must keep the dialog open.
        builder.setNegativeButton(2131951975, new SimpleClickListener(0));
        builder.setPositiveButton(2131951972, new ActionClickListener(this, 0));
        Dialog dialog = builder.create();
        this.volumeInput.requestFocus();
        if (dialog.getWindow() != null) {
            // Mode 4 is SOFT_INPUT_STATE_VISIBLE, so the keyboard opens on the focused input.
            dialog.getWindow().setSoftInputMode(4);
        }

        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // DialogFragment calls onCancel before onDismiss, so clearing result here makes that
        // dismissal report a cancel.
        ValueUtils.hideKeyboard(this.volumeInput);
        this.result = null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.volume = requireArguments().getLong("weight_chooser_volume", 0L);
        this.title = requireArguments().getString("weight_chooser_title");
        this.description = requireArguments().getString("weight_chooser_desc");
        this.canBeZero = requireArguments().getBoolean("weight_chooser_can_be_zero");
        this.requestCode = requireArguments().getInt("weight_chooser_activity_request_code");
        // The unit is read once at creation and used for both the prefill and the parsing of
        // input.
        unit = AnalyticsLogger.getState().getUnitType();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Without an attached activity, nothing is reported and super.onDismiss is not called.
        if (getActivity() == null) {
            return;
        }

        // Without a target fragment, the host is cast to CupActivity on both the cancel and value
        // paths. Shown that way, this dialog needs a CupActivity host.
        Fragment fragment = getTargetFragment();
        if (result == null) {
            if (fragment != null) {
                fragment.onActivityResult(getTargetRequestCode(), 0, new Intent());
                setTargetFragment(null, 0);
            } else {
                ((CupActivity) getActivity()).hideKeyboardAndFocus();
            }
        } else if (fragment != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_key_daily_target_setup_static_ml", result);
            fragment.onActivityResult(getTargetRequestCode(), -1, intent);
            setTargetFragment(null, 0);
        } else {
            CupActivity host = (CupActivity) getActivity();
            long result = this.result;
            int requestCode = this.requestCode;
            // Request code 1 edits the cup volume and 2 edits the fill amount. Both paths keep the
            // fill amount no greater than the cup volume. Any other code applies nothing and skips
            // hideKeyboardAndFocus.
            if (requestCode == 1) {
                host.maxAmount = result;
                // Example: a new cup volume of 200 with a fill of 300 lowers the fill to 200
                // before the cup image and seek bar are redrawn.
                if (host.amount > result) {
                    host.amount = result;
                    host.amountText.setText(host.plainFormatter.format(result));
                }

                host.cupImage.setImageDrawable(CupIconRenderer.createCupDrawable(host, host.unitType, host.cupTheme.id, host.cupType.id, host.maxAmount, host.amount, host.colorPicker.getSelectedColor()));
                host.cupImage.setImageLevel(CupIconRenderer.getFillLevel(host.maxAmount, host.cupType.minLevel, host.cupType.maxLevel, host.amount));
                host.maxAmountText.setText(host.plainFormatter.format(host.maxAmount));
                // The seek bar's maximum is the cup volume's own progress value, and the fill's
                // progress is placed within it.
                host.amountSeekBar.setMax(CupActivity.toProgress(host.maxAmount, host.maxAmount, host.unitType));
                host.amountSeekBar.setProgress(CupActivity.toProgress(host.amount, host.maxAmount, host.unitType));
                host.hideKeyboardAndFocus();
            } else if (requestCode == 2) {
                host.amount = result;
                host.amountText.setText(host.plainFormatter.format(host.amount));
                long j = host.amount;
                long j2 = host.maxAmount;
                // Example: a fill of 300 in a cup of 200 raises the cup volume to 300, redraws the
                // cup and puts the seek bar at its maximum. Otherwise only the fill level and
                // progress move.
                if (j > j2) {
                    host.maxAmount = j;
                    host.maxAmountText.setText(host.plainFormatter.format(host.maxAmount));
                    host.cupImage.setImageDrawable(CupIconRenderer.createCupDrawable(host, host.unitType, host.cupTheme.id, host.cupType.id, host.maxAmount, host.amount, host.colorPicker.getSelectedColor()));
                    host.cupImage.setImageLevel(CupIconRenderer.getFillLevel(host.maxAmount, host.cupType.minLevel, host.cupType.maxLevel, host.amount));
                    host.amountSeekBar.setMax(CupActivity.toProgress(host.maxAmount, host.maxAmount, host.unitType));
                    host.amountSeekBar.setProgress(CupActivity.toProgress(host.maxAmount, host.maxAmount, host.unitType));
                } else {
                    host.cupImage.setImageLevel(CupIconRenderer.getFillLevel(j2, host.cupType.minLevel, host.cupType.maxLevel, j));
                    host.amountSeekBar.setProgress(CupActivity.toProgress(host.amount, host.maxAmount, host.unitType));
                }

                host.hideKeyboardAndFocus();
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public final void onStart() {
        super.onStart();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            // getDialog is non-null only once the dialog exists. Button -1 is BUTTON_POSITIVE,
            // whose click now goes through SwitchClickListener kind 0 to applyVolumeInput.
            alertDialog.getButton(-1).setOnClickListener(new SwitchClickListener(this, 0));
        }
    }

    public static void applyVolumeInput(WeightChooserDialogFragment fragment) {
        Editable text = fragment.volumeInput.getText();
        String trim = text.toString().trim();
        int selectedVolume;
        // Empty input counts as 0, so with canBeZero false it takes the error path.
        if (trim.isEmpty()) {
            selectedVolume = 0;
        } else {
            selectedVolume = Integer.parseInt(trim);
        }

        if (!fragment.canBeZero && selectedVolume <= 0) {
            fragment.result = null;
            CharSequence errorMessage = fragment.getString(R.string.weight_select_error_message);
            fragment.unitLabel.setText(errorMessage);
            fragment.unitLabel.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.red));
            // Writing the parsed number back turns blank input into 0. Selecting it lets the user
            // type over it at once.
            fragment.volumeInput.setText(String.valueOf(selectedVolume));
            fragment.volumeInput.selectAll();
            fragment.volumeInput.requestFocus();
            fragment.volumeInput.post(new InvalidationRunnable(fragment, 2));
            return;
        }

        ValueUtils.hideKeyboard(fragment.volumeInput);
        fragment.unitLabel.setText(fragment.description);
        fragment.unitLabel.setTextColor(ThemeHelpers.resolveThemeColor(fragment.getContext(), R.attr.colorTextPrimary, R.color.text_white));
        if (fragment.unit == UnitType.US) {
            // Metric input is whole millilitres scaled by 1,000,000, so 250 becomes 250,000,000.
            // US input goes through UnitConverter.fromUsValue.
            fragment.result = UnitConverter.fromUsValue(selectedVolume);
        } else {
            fragment.result = ((long) selectedVolume) * 1000000L;
        }

        // Allowing state loss lets an accepted value still close the dialog after the activity has
        // saved its state. onDismiss then delivers result.
        fragment.dismissAllowingStateLoss();
    }
}
