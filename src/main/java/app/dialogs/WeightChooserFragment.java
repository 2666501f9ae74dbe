/*
 * Shows a dialog with a number picker for body weight. It reads the day and weight from the
 * arguments and the unit type from the shared AnalyticsLogger instance. Weight is held in grams
 * and converted to whole pounds or kilograms for the picker. The buttons hand the chosen value to
 * WeightChooserClickListener, which converts it back and reports to the target fragment. onCreate
 * must run before onCreateDialog, because the picker's range and value depend on the fields it
 * sets.
 */
package app.dialogs;

import app.reminder.AnalyticsLogger;
import units.UnitType;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;

import com.zalrano.hydrocoach.R;

public class WeightChooserFragment extends DialogFragment
{
    // Variables
    public UnitType unitSystem;
    public NumberPicker weightPicker;
    public TextView unitLabel;
    /**
     * Weight in grams; -1 means no argument was given and becomes 70000 in onCreateDialog.
     */
    public int weight;
    /**
     * Read from the same argument as weight, so it starts equal to it; the click listener sends it
     * back unchanged as the old weight.
     */
    public int oldWeight;
    public long weightDay = -5364666000000L;
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment must be created with
        // arguments.
        this.weightDay = getArguments().getLong("weight_chooser_day", -5364666000000L);
        this.weight = getArguments().getInt("weight_chooser_weight", -1);
        this.oldWeight = getArguments().getInt("weight_chooser_weight", -1);
        this.unitSystem = AnalyticsLogger.getInstance().getUnitType();

    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Layout
        View contentView = this.requireActivity().getLayoutInflater().inflate(R.layout.fragment_weight_chooser,
                                                                        null);
      
        // IDs
        this.weightPicker = contentView.findViewById(R.id.weight_picker);
        this.unitLabel = contentView.findViewById(R.id.weight_unit_label);

        // Content: fall back to 70 kg, stored in grams
        if (weight == -1)
        {
            weight = 70000;
        }
        if (oldWeight == -1)
        {
            oldWeight = 70000;
        }
        // Grams are shown as whole pounds (1 to 400) or kilograms (1 to 890). For example, 70000 g
        // becomes round(70000 / 0.4536 / 1000) = 154 lb, or round(70000 / 1000) = 70 kg.
        if (this.unitSystem == UnitType.US)
        {
            this.weightPicker.setMinValue(1);
            this.weightPicker.setMaxValue(400);
            this.weightPicker.setValue(Math.round((weight/0.4536f)/1000f));
            this.unitLabel.setText((String) "lb");
        }
        else
        {
            this.weightPicker.setMinValue(1);
            this.weightPicker.setMaxValue(890);
            this.weightPicker.setValue(Math.round(weight/1000f));
            this.unitLabel.setText((String) "kg");
        }

        // Listener
        this.weightPicker.setOnValueChangedListener(new NoOpValueChangeListener());

        // Build dialog
        AlertDialogBuilder builder = new AlertDialogBuilder(this.requireContext());
        builder.setTitle(R.string.daily_target_daily_target_setup_weight_title);
        builder.setView(contentView);
        ((AlertParams) builder.params).cancelable = true;
        // Action 0 reports the chosen weight, and action 1 falls into the listener's cancel
        // branch.
        builder.setPositiveButton(R.string.daily_target_setup_target_button, new WeightChooserClickListener(this, 0));
        builder.setNegativeButton(R.string.elapsed_time_cancel_label, new WeightChooserClickListener(this, 1));

        // Return dialog
        return builder.create();
    }
}
