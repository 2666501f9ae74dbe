/*
 * Item click handler for the manual temperature list. It sends RESULT_OK with the auto flag set to
 * false and the temperature for the tapped row, then closes the dialog.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A row of the manual list sends its temperature (not auto weather) to the target fragment and
 * closes the dialog.
 */
class WeatherItemClickListener implements AdapterView.OnItemClickListener {

    final WeatherChooserDialog dialog;

    WeatherItemClickListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("extra_key_daily_target_setup_weather_is_auto", false);
        // indexToTemperature turns the row position into the temperature value that is sent, so
        // the list order and that mapping must stay in step.
        data.putExtra("extra_key_daily_target_setup_weather_temp", WeatherChooserDialog.indexToTemperature(position));
        if (dialog.getTargetFragment() != null) {
            dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        // The dialog is dismissed even without a target fragment. The dismissal also runs the
        // dialog's dismiss listener, if one is set.
        dialog.dismiss();
    }
}
