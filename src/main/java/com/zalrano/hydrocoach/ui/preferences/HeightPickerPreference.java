/*
 * Edits a body height in a dialog with two pickers and persists it as whole centimetres. Under
 * metric, toBigPart and toSmallPart split centimetres into metres and leftover centimetres;
 * otherwise into feet and leftover inches. onDialogClosed joins the picker values back into
 * centimetres before persistInt. The static unitSystem is refreshed from AppSettings when the
 * dialog is bound, and every instance shares it.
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
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.ui.support_numberpicker.NumberPicker;

public class HeightPickerPreference extends DialogPreference {

    private NumberPicker bigPicker;
    private NumberPicker smallPicker;
    private TextView descriptionView;
    private TextView bigUnitView;
    private TextView smallUnitView;

    private int maxBigValue;
    private int minBigValue;
    private int maxSmallValue;
    private int minSmallValue;

    private String bigUnitText;
    private String smallUnitText;
    private String descriptionText;

    private int bigValue;
    private int smallValue;

    /**
     * A value of 1 selects metres and centimetres; any other value selects feet and inches.
     */
    private static int unitSystem = 1;

    protected HeightPickerPreference(){
        super(null);
    }

    public HeightPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeightPickerPreference);
        // Index 0 of the HeightPickerPreference styleable supplies the text shown above the
        // pickers.
        descriptionText = a.getString(0);

        setDialogLayoutResource(R.layout.dialog_height_picker);
    }

    /**
     * metres in the metric unit system, feet otherwise
     * @param amount cm
     */
    private static int toBigPart(int amount){
        // Metric example: 175 cm gives 1 here and 75 in toSmallPart.
        if(unitSystem == 1)
            return amount / 100;
        else {
            // Feet are the whole dozens of the inch count from UnitUtils: 69 inches gives 5 ft,
            // leaving 9 for toSmallPart.
            return UnitUtils.UsUnits.getInchesFromCm(amount) / 12;
        }
    }

    /**
     * remaining centimetres in the metric unit system, remaining inches otherwise
     * @param amount cm
     */
    private static int toSmallPart(int amount){
        if(unitSystem == 1)
            return amount % 100;
        else
            return UnitUtils.UsUnits.getInchesFromCm(amount) % 12;
    }

    @Override
    protected void onBindDialogView(View view) {
        descriptionView = (TextView)view.findViewById(R.id.txtDiscription);
        bigUnitView = (TextView)view.findViewById(R.id.txtBigUnit);
        smallUnitView = (TextView)view.findViewById(R.id.txtSmallUnit);
        bigPicker = (NumberPicker)view.findViewById(R.id.bigPicker);
        smallPicker = (NumberPicker)view.findViewById(R.id.smallPicker);

        // A value of -1 from AppSettings leaves the previous unitSystem in place.
        if(AppSettings.getInstance(getContext()).getUnitSystem() != -1)
            unitSystem = AppSettings.getInstance(getContext()).getUnitSystem();

        // set values
        if(unitSystem == 1){
            maxBigValue = 2;
            minBigValue = 0;

            maxSmallValue = 99;
            minSmallValue = 0;

            bigUnitText = Logger.metricLengthUnits[0];
            smallUnitText = Logger.metricLengthUnits[1];
        }else{
            maxBigValue = 10;
            minBigValue = 0;

            maxSmallValue = 11;
            minSmallValue = 0;

            bigUnitText = Logger.imperialLengthUnits[0];
            smallUnitText = Logger.imperialLengthUnits[1];
        }

        // Without a stored height the dialog opens at 175 cm.
        int height = getPersistedInt(175);
        bigValue = toBigPart(height);
        smallValue = toSmallPart(height);

        bigUnitView.setText(bigUnitText);
        smallUnitView.setText(smallUnitText);
        descriptionView.setText(descriptionText);

        bigPicker.setMaxValue(maxBigValue);
        bigPicker.setMinValue(minBigValue);
        bigPicker.setValue(bigValue);
        bigPicker.setWrapSelectorWheel(false);
        bigPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        smallPicker.setMaxValue(maxSmallValue);
        smallPicker.setMinValue(minSmallValue);
        smallPicker.setValue(smallValue);
        smallPicker.setWrapSelectorWheel(false);
        smallPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        int heightInCm;
        if (restore) {
            if (defaultValue == null)
                heightInCm = getPersistedInt(175);
            else
                heightInCm = getPersistedInt(Integer.valueOf(defaultValue.toString()));
        } else {
            // The default arrives as a string from onGetDefaultValue and is parsed here. A null
            // default fails on toString, and a non-numeric one throws NumberFormatException.
            heightInCm = Integer.valueOf(defaultValue.toString());
        }

        bigValue = toBigPart(heightInCm);
        smallValue = toSmallPart(heightInCm);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if(positiveResult){
            bigValue = bigPicker.getValue();
            smallValue = smallPicker.getValue();
            if(unitSystem == 1){
                // 1 m and 75 cm give 100 + 75 = 175 cm.
                int heightInCm = (bigValue * 100) + smallValue;

                if(callChangeListener(heightInCm)){
                    persistInt(heightInCm);
                }
            }else{
                // 5 ft 9 in is 69 inches, and 69 × 2.54 = 175.26, which rounds to 175 cm.
                int heightInCm = Math.round(((bigValue * 12) + smallValue) * 2.54F);

                if(callChangeListener(heightInCm)){
                    persistInt(heightInCm);
                }
            }
        }
    }
}
