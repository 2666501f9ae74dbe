/*
 * Edits one whole number in a dialog with a platform NumberPicker. For the weight key, the range
 * and unit label follow the unit system (kilograms or pounds). The stored value is converted with
 * Units on the way in and out and saved through AppSettings. For other keys, the range, label and
 * text come from styled attributes. The picked number is saved through AppSettings for the remind
 * delay and repeat count keys, or with persistInt otherwise.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.share.sync.Units;

public class NumberPickerPreference extends DialogPreference {

    private NumberPicker numberPicker;
    private TextView descriptionView;
    private TextView unitView;
    private final boolean isWeight;
    private int maxValue;
    private int minValue;
    private String unitLabel;
    private int value;
    private final String descriptionText;

    /**
     * Static, so every instance shares it; it keeps the last unit system read while binding a
     * weight dialog. A value of 1 means kilograms.
     */
    private static int unitSystem = 1;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);

        // Weight handling is decided once, by comparing this preference's key with the weight key.
        isWeight = getContext().getString(R.string.weight_pref_key).equals(getKey());

        // Attribute indices 0 to 3 of the NumberPickerPreference styleable give minimum, maximum,
        // unit label and description. The range defaults to 0–10.
        maxValue = a.getInteger(1, 10);
        minValue = a.getInteger(0, 0);

        unitLabel = a.getString(2);
        descriptionText = a.getString(3);

        setDialogLayoutResource(R.layout.dialog_number_picker);
    }

    @Override
    protected void onBindDialogView(View view) {
        descriptionView = (TextView)view.findViewById(R.id.txtDiscription);
        unitView = (TextView)view.findViewById(R.id.txtUnit);
        numberPicker = (NumberPicker)view.findViewById(R.id.numberPicker);

        if(isWeight) {
            if(AppSettings.getInstance(getContext()).getUnitSystem() != -1)
                unitSystem = AppSettings.getInstance(getContext()).getUnitSystem();

            // No stored value, or a stored -1, falls back to 75, which then goes through the same
            // conversion as a saved weight.
            value = getPersistedInt(-1);
            if(value == -1)
                value = 75;
            // set values
            if (unitSystem == 1) {
                maxValue = 400;
                minValue = 1;
                value = Units.toKilograms(value);
                unitLabel = "kg";
            } else {
                maxValue = 890;
                minValue = 1;
                value = UnitUtils.UsUnits.getPoundsFromKg(Units.toKilograms(value));
                unitLabel = "lb";
            }
        }

        unitView.setText(unitLabel);
        descriptionView.setText(descriptionText);

        numberPicker.setMaxValue(maxValue);
        numberPicker.setMinValue(minValue);
        numberPicker.setValue(value);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, value);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            value = getPersistedInt(0);
        } else {
            // The default from onGetDefaultValue is an Integer. For weight it is treated as
            // kilograms and converted with Units.fromKilograms before being persisted.
            value = (Integer) defaultValue;
            if(isWeight)
                persistInt(Units.fromKilograms(value));
            else
                persistInt(value);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if(positiveResult){
            value = numberPicker.getValue();
            if(isWeight) {
                // The picked number is in the unit chosen at bind time, so it is converted back
                // with the matching Units method before the listener and setWeight see it.
                if(unitSystem == 1)
                    value = Units.fromKilograms(value);
                else
                    value = Units.fromPounds(value);
                if(callChangeListener(String.valueOf(value))){
                    // save value
                    AppSettings.getInstance(getContext()).setWeight(value, true);
                }
            }else{
                if(callChangeListener(String.valueOf(value))){
                    if(getContext().getString(R.string.remind_delay_pref_key).equals(getKey())){
                        AppSettings.getInstance(getContext()).setRemindDelay(value, true);
                    }else if(getContext().getString(R.string.remind_repeat_count_pref_key).equals(getKey())){
                        AppSettings.getInstance(getContext()).setRemindRepeatCount(value, true);
                    }else {
                        persistInt(value);
                    }
                }
            }
        }
    }
}
