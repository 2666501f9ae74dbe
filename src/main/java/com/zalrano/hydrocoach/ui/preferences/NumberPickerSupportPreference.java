/*
 * A dialog preference for a single whole number, built on the app's own support NumberPicker. Its
 * key decides the path. The weight key reads the unit system and switches the range and label to
 * kilograms or pounds. It converts through Units both when the dialog opens and when it is
 * confirmed, ending in AppSettings.setWeight. Any other key takes its range, label and description
 * from styled attributes. A confirmed value is saved through the matching AppSettings setter, or
 * through persistInt.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.ui.support_numberpicker.NumberPicker;

public class NumberPickerSupportPreference extends DialogPreference {

    private NumberPicker numberPicker;
    private TextView descriptionView;
    private TextView unitView;
    private boolean isWeight;
    private int maxValue;
    private int minValue;
    private String unitLabel;
    private int value;
    private String descriptionText;

    /**
     * Every instance shares this field, and it is updated only when a weight dialog is bound.
     * onDialogClosed converts with whatever value it holds at that moment.
     */
    private static int unitSystem = 1;

    protected NumberPickerSupportPreference(){
        super(null);
    }

    public NumberPickerSupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable indices: 0 is the minimum (default 0), 1 the maximum (default 10), 2 the unit
        // label and 3 the description.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);

        isWeight = getContext().getString(R.string.weight_pref_key).equals(getKey());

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
            // A stored -1, or no stored value, is replaced by 75 before conversion.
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
        // When the attribute holds no integer, the current value field is the fallback.
        return a.getInteger(index, value);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            // A restore reads the stored int with 0 as fallback and does not convert weight.
            // onBindDialogView reads and converts the weight again itself.
            value = getPersistedInt(0);
        } else {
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
                if(unitSystem == 1)
                    value = Units.fromKilograms(value);
                else
                    value = Units.fromPounds(value);
                // The listener sees the converted value as a string.
                if(callChangeListener(String.valueOf(value))){
                    // save value
                    AppSettings.getInstance(getContext()).setWeight(value, true);
                }
            }else{
                if(callChangeListener(String.valueOf(value))){
                    // The two reminder keys go through their AppSettings setters; every other
                    // non-weight key is persisted directly.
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
