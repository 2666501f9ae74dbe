/*
 * Lets the user pick a body weight for one day with a NumberPicker in pounds (unit system 2) or
 * kilograms. The passed value is converted with UsUnits.getPoundsFromGramm or
 * MetricUnits.getKgFromGramm. newInstance stores the day and weight, and onCreate reads them along
 * with the unit system. onCreateDialog sets the picker's range and value, then attaches
 * value-change and button listeners, each built with this dialog.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.UnitUtils.UsUnits;
import com.zalrano.hydrocoach.util.UnitUtils.MetricUnits;

public class WeightChooserDialog extends DialogFragment {

    NumberPicker weightPicker;
    private TextView unitLabel;

    private int weight;
    /**
     * Read from the same argument as weight, so both start equal; a missing value in either
     * becomes 70000 in onCreateDialog.
     */
    int savedWeight;
    int unitSystem;

    long day = -5364666000000L;

    /**
     * Returns the picker value in the shown unit, pounds or kilograms, not converted back.
     */
    int getSelectedWeight() {
        return this.weightPicker.getValue();
    }

    public static WeightChooserDialog newInstance(long day, int weight) {
        WeightChooserDialog d = new WeightChooserDialog();

        Bundle bundle = new Bundle();
        bundle.putLong("weight_chooser_day", day);
        bundle.putInt("weight_chooser_weight", weight);

        d.setArguments(bundle);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.day = getArguments().getLong("weight_chooser_day", -5364666000000L);
        // -1 marks a missing weight; onCreateDialog replaces it with 70000 before any conversion.
        this.weight = getArguments().getInt("weight_chooser_weight", -1);
        this.savedWeight = getArguments().getInt("weight_chooser_weight", -1);

        this.unitSystem = AppSettings.getInstance(this.getActivity()).getUnitSystem();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_weight_chooser, null);

        this.weightPicker = (NumberPicker)v.findViewById(R.id.weight_picker);
        this.unitLabel = (TextView)v.findViewById(R.id.weight_unit);

        if(this.weight == -1) {
            this.weight = 70000;
        }

        if(this.savedWeight == -1) {
            this.savedWeight = 70000;
        }

        // 2: imperial units
        if(this.unitSystem == 2) {
            // The range is set before setValue so that the converted weight is placed within 1 to
            // 400 lb, or within 1 to 890 kg in the other branch.
            this.weightPicker.setMinValue(1);
            this.weightPicker.setMaxValue(400);

            this.weightPicker.setValue(UsUnits.getPoundsFromGramm(this.weight));

            this.unitLabel.setText("lb");
        }
        else {
            this.weightPicker.setMinValue(1);
            this.weightPicker.setMaxValue(890);

            this.weightPicker.setValue(MetricUnits.getKgFromGramm(this.weight));

            this.unitLabel.setText("kg");
        }

        // The listener is attached after the initial setValue, so setting the starting value does
        // not go through it.
        this.weightPicker.setOnValueChangedListener(new WeightValueChangeListener(this));

        return new AlertDialog.Builder(this.getActivity())
                .setTitle(R.string.daily_target_setup_weight_title)
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_button_ok, new WeightOkClickListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new WeightCancelClickListener(this))
                .create();
    }
}
