/*
 * Builds the result Intent for a confirmed weight and hands it to the target fragment's
 * onActivityResult with RESULT_OK. The picker value is converted to grams according to the
 * dialog's unitSystem.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.hydrocoach.util.UnitUtils.MetricUnits;

/**
 * OK sends the picked weight in grams, with the weight the dialog opened with and its day, to the
 * target fragment.
 */
class WeightOkClickListener implements DialogInterface.OnClickListener {

    final WeightChooserDialog dialog;

    WeightOkClickListener(WeightChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Every unitSystem other than 2 takes the kilogram path, so any other value is read as
        // kilograms.
        Intent data = new Intent();
        // 2: imperial units, the picker holds pounds
        data.putExtra("extra_key_daily_target_setup_weight", dialog.unitSystem == 2
                ? MetricUnits.getGrammFromPounds(dialog.getSelectedWeight())
                : MetricUnits.getGrammFromKg(dialog.getSelectedWeight()));
        // The old weight and the day are passed as stored on the dialog, without conversion; only
        // the new weight is converted.
        data.putExtra("extra_key_daily_target_setup_old_weight", dialog.savedWeight);
        data.putExtra("extra_key_daily_target_setup_weight_day", dialog.day);
        // If the target fragment is gone, the Intent is built but never delivered.
        if (dialog.getTargetFragment() != null) {
            dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
