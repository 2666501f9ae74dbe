/*
 * Lets the user pick a daily drinking target in a dialog and saves it through AppSettings. The
 * amount is handled in millilitres. toBigPart and toSmallPart split it for display into whole
 * litres and hundreds of millilitres under metric, or into rounded fluid ounces otherwise.
 * onDialogClosed joins the picker values back into one amount. The static unitSystem is refreshed
 * from AppSettings each time the dialog is bound, and every instance shares it, so the split and
 * the join run against the same setting.
 */
package com.zalrano.hydrocoach.ui.preferences;

import org.joda.time.LocalDate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;

public class DailyAmountPickerPreference extends DialogPreference {

    private NumberPicker bigPicker;
    private NumberPicker smallPicker;
    private TextView descriptionView;
    private TextView separatorView;
    private TextView unitView;
    private int maxBigValue;
    private int minBigValue;
    private int maxSmallValue;
    private int minSmallValue;
    private String unitText;
    private int bigValue;
    private int smallValue;
    private String descriptionText;

    /**
     * Static, so the last unit system read by any instance stays in force. A value of 1 selects
     * the metric branch everywhere in this class; any other value selects the fluid-ounce branch.
     */
    private static int unitSystem = 1;

    protected DailyAmountPickerPreference(){
        super(null);
    }

    public DailyAmountPickerPreference(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * to get big part of daily target if is in metric or fl.oz of it in imperial
     * @param amount ml
     */
    private static int toBigPart(int amount){
        // Metric truncates to whole litres, so 2350 ml gives 2. Otherwise 2000 ml / 29.5735 ≈
        // 67.6, which rounds to 68 fl oz.
        if(unitSystem == 1)
            return (int)(amount / 1000F);
        else
            return Math.round((amount / 29.5735f));
    }

    /**
     * to get small part of daily target in metric unit system
     * @param amount ml
     */
    private static int toSmallPart(int amount){
        // The remainder below a litre is rounded to the nearest hundred: 2350 ml leaves 350, and
        // 3.5 rounds up to 4.
        if(unitSystem == 1)
            return Math.round((float)(amount % 1000F) / 100F);
        else
            return 0;
    }

    @Override
    protected void onBindDialogView(View view) {
        descriptionView = (TextView)view.findViewById(R.id.txtDiscription);
        separatorView = (TextView)view.findViewById(R.id.txtSeperator);
        unitView = (TextView)view.findViewById(R.id.txtUnit);
        bigPicker = (NumberPicker)view.findViewById(R.id.bigPicker);
        smallPicker = (NumberPicker)view.findViewById(R.id.smallPicker);

        // A value of -1 from AppSettings leaves the previous unitSystem in place.
        if(AppSettings.getInstance(getContext()).getUnitSystem() != -1)
            unitSystem = AppSettings.getInstance(getContext()).getUnitSystem();

        // set values
        if(unitSystem == 1){
            maxBigValue = 9;
            minBigValue = 0;

            maxSmallValue = 9;
            minSmallValue = 0;

            unitText = Logger.metricVolumeUnits[0];
        }else{
            maxBigValue = 300;

            minBigValue = 1;

            unitText = "fl. oz";

            // Fluid ounces use only the big picker, so the separator and the hundreds picker are
            // hidden.
            smallPicker.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
        // With nothing stored, getPersistedInt returns the 2000 ml fallback. A stored -1 is also
        // replaced by 2000 ml.
        int dailyTarget = getPersistedInt(2000);
        if(dailyTarget == -1) {
            bigValue = toBigPart(2000);
            smallValue = toSmallPart(2000);
        }else {
            bigValue = toBigPart(dailyTarget);
            smallValue = toSmallPart(dailyTarget);
        }

        unitView.setText(unitText);
        descriptionView.setText(descriptionText);

        bigPicker.setMaxValue(maxBigValue);
        bigPicker.setMinValue(minBigValue);
        bigPicker.setValue(bigValue);
        bigPicker.setWrapSelectorWheel(false);
        bigPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // the small picker is only used in the metric unit system
        if(unitSystem == 1){
            smallPicker.setMaxValue(maxSmallValue);
            smallPicker.setMinValue(minSmallValue);
            smallPicker.setValue(smallValue);
            smallPicker.setWrapSelectorWheel(false);
            smallPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {

        int dailyTarget;
        if (restore) {
            // When restoring without a default, the persisted value is read, with today's target
            // from IntakeStateCache as the fallback. In every other case today's cached target is
            // used directly and the stored value is not read.
            if (defaultValue == null)
                dailyTarget = getPersistedInt(IntakeStateCache.getInstance().getState(getContext(), UserAccounts.getDay(getContext(), LocalDate.now())).dailyTarget);
            else
                dailyTarget = IntakeStateCache.getInstance().getState(getContext(), UserAccounts.getDay(getContext(), LocalDate.now())).dailyTarget;
        } else {
            dailyTarget = IntakeStateCache.getInstance().getState(getContext(), UserAccounts.getDay(getContext(), LocalDate.now())).dailyTarget;
        }

        bigValue = toBigPart(dailyTarget);
        smallValue = toSmallPart(dailyTarget);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if(positiveResult){
            bigValue = bigPicker.getValue();
            smallValue = smallPicker.getValue();

            // Zero in both pickers saves nothing.
            if(bigValue > 0 || smallValue > 0){
                if(unitSystem == 1) {
                    // Rebuilds millilitres from the pickers: 2 and 4 give 2000 + 400 = 2400 ml. A
                    // target of 2350 ml therefore comes back as 2400 after a confirmed dialog.
                    int target = (int) ((float) (bigValue * 1000F + smallValue * 100));

                    if (callChangeListener(target)) {
                        // save value
                        AppSettings.getInstance(getContext()).setDailyTarget(target, true);
                    }
                }else {
                    // Only the big picker counts here; Units.fromFluidOunces turns the ounces into
                    // the value passed to the listener and to setDailyTarget.
                    int target = Units.fromFluidOunces(bigValue);

                    if(callChangeListener(target)) {
                        // save value
                        AppSettings.getInstance(getContext()).setDailyTarget(target, true);
                    }
                }
            }
        }
    }
}
