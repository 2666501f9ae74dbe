/*
 * A weight picker change listener whose onValueChange does nothing. It keeps a reference to the
 * dialog but changes no state, so attaching it leaves the picked value and the result as they are.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.widget.NumberPicker;

/**
 * Follows the picker; OK reads the picked value itself (getSelectedWeight), so a change needs no
 * bookkeeping here.
 */
class WeightValueChangeListener implements NumberPicker.OnValueChangeListener {

    final WeightChooserDialog dialog;

    WeightValueChangeListener(WeightChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    }
}
