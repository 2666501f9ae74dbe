/*
 * Edits a fixed daily hydration amount through a dialog of number pickers and saves it as the
 * account's static daily amount in millilitres. For unit type 1, two pickers show whole litres and
 * hundreds of millilitres. For any other unit type, one picker shows fluid ounces, and the small
 * picker and separator are hidden. getBigValue and getSmallValue split a millilitre amount into
 * picker values according to the static currentUnits, which onBindDialogView refreshes from the
 * account before filling the pickers. onDialogClosed joins the picker values back into
 * millilitres.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.ui.support_numberpicker.NumberPicker;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

public class DailyAmountPickerSupportPreference extends DialogPreference {
    private NumberPicker mBigPicker;
    private NumberPicker mSmallPicker;
    private TextView mDiscriptionTv;
    private TextView mSeperatorTv;
    private TextView mUnitTv;
    private int mBigValue;
    private int mSmallValue;
    private int mBigMinValue;
    private int mBigMaxValue;
    private int mSmallMinValue;
    private int mSmallMaxValue;
    private String mUnit;
    private final String mDiscription;
    private static int currentUnits = 1;

    /**
     * For unit type 1 the result is whole litres, truncated, so 2350 ml gives 2. For other unit
     * types the amount is converted to fluid ounces and rounded.
     */
    public static int getBigValue(int value) {
        if (currentUnits == 1)
            return (int) (value / 1000f);
        else
            return (int) Math.round(UnitUtils.UsUnits.getFlozFromMl(value));
    }

    /**
     * The hundreds remainder is rounded, not truncated: 2350 ml leaves 350, and 3.5 rounds to 4,
     * so the pickers show 2 and 4 and saving gives 2400 ml. Outside unit type 1 there is no small
     * part.
     */
    public static int getSmallValue(int value) {
        if (currentUnits == 1)
            return Math.round((value % 1000f) / 100f);
        else
            return 0;
    }

    public DailyAmountPickerSupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DailyAmountPickerPreference);
        this.mDiscription = a.getString(0);
        setDialogLayoutResource(R.layout.dialog_preference_daily_amount_picker);
    }

    @Override
    protected void onBindDialogView(View view) {
        // find views
        mDiscriptionTv = (TextView) view.findViewById(R.id.dialog_preference_daily_amount_picker_tv_discription);
        mSeperatorTv = (TextView) view.findViewById(R.id.dialog_preference_daily_amount_picker_tv_seperator);
        mUnitTv = (TextView) view.findViewById(R.id.dialog_preference_daily_amount_picker_tv_num_picker_unit);
        mBigPicker = (NumberPicker) view.findViewById(R.id.dialog_preference_daily_amount_picker_num_picker_big_value);
        mSmallPicker = (NumberPicker) view.findViewById(R.id.dialog_preference_daily_amount_picker_num_picker_small_value);

        // prepare number picker
        if (AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId() != -1)
            currentUnits = AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId();
        if (currentUnits == 1) {
            mBigMaxValue = 9;
            mBigMinValue = 0;
            mSmallMaxValue = 9;
            mSmallMinValue = 0;
            mUnit = UnitUtils.METRIC_VOLUME_SYMBOLS[0];
        } else {
            mBigMaxValue = 300;
            mBigMinValue = 1;
            mUnit = "fl. oz";
            mSmallPicker.setVisibility(View.GONE);
            mSeperatorTv.setVisibility(View.GONE);
        }
        // The persisted amount is read again here with 2000 as its default, and -1 is treated the
        // same as a missing value. The pickers therefore start from the stored amount or 2000 ml,
        // replacing the values computed in onSetInitialValue.
        int amount = getPersistedInt(2000);
        if (amount == -1) {
            mBigValue = getBigValue(2000);
            mSmallValue = getSmallValue(2000);
        } else {
            mBigValue = getBigValue(amount);
            mSmallValue = getSmallValue(amount);
        }
        mUnitTv.setText(mUnit);
        mDiscriptionTv.setText(mDiscription);

        // set big picker values
        mBigPicker.setMaxValue(mBigMaxValue);
        mBigPicker.setMinValue(mBigMinValue);
        mBigPicker.setValue(mBigValue);
        mBigPicker.setWrapSelectorWheel(false);
        mBigPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // set small picker values
        if (currentUnits == 1) {
            mSmallPicker.setMaxValue(mSmallMaxValue);
            mSmallPicker.setMinValue(mSmallMinValue);
            mSmallPicker.setValue(mSmallValue);
            mSmallPicker.setWrapSelectorWheel(false);
            mSmallPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is returned as a string, and onSetInitialValue only checks whether one
        // exists, never what it holds.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        int temp;
        // Only a restore with no XML default reads the persisted int, which is 2000 if absent.
        // Every other case takes the daily target of the current diary day.
        if (restorePersistedValue) {
            // Restore existing state
            if (defaultValue == null)
                temp = getPersistedInt(2000);
            else {
                temp = HydrationUtils.getDailyTargetAmount(getContext(),
                        DiaryDayUtils.getDiaryDayByDateTime(getContext(), System.currentTimeMillis()));
            }
        } else {
            temp = HydrationUtils.getDailyTargetAmount(getContext(),
                    DiaryDayUtils.getDiaryDayByDateTime(getContext(), System.currentTimeMillis()));
        }
        mBigValue = getBigValue(temp);
        mSmallValue = getSmallValue(temp);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            mBigValue = mBigPicker.getValue();
            mSmallValue = mSmallPicker.getValue();
            // A selection of zero in every picker is discarded, and nothing is saved.
            if (mBigValue > 0 || mSmallValue > 0) {
                if (currentUnits == 1) {
                    // For example, pickers at 2 and 4 give 2000 + 400 = 2400 ml; with a maximum of
                    // 9 on each picker, the metric range ends at 9900 ml.
                    int temp = (int) ((mBigValue * 1000f) + (mSmallValue * 100));
                    if (callChangeListener(temp)) {
                        AccountPreferences.getInstance(getContext()).setStaticDailyAmount(temp, true);
                    }
                } else {
                    // In ounce mode only the big picker counts. Its value is converted to
                    // millilitres, so the stored amount stays in millilitres whatever unit is
                    // displayed.
                    int temp = UnitUtils.MetricUnits.getMlFromFloz(mBigValue);
                    if (callChangeListener(temp)) {
                        AccountPreferences.getInstance(getContext()).setStaticDailyAmount(temp, true);
                    }
                }
            }
        }
    }
}
