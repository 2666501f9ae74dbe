/*
 * OK button handler for pro users. It builds the weather result from autoWeather,
 * pendingTemperature, placeName and placeLocation, and sends it to the target fragment as
 * onActivityResult.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK (pro users) sends the auto weather of the chosen place, or the temperature of the row
 * picked last, to the target fragment. Auto weather without a place counts as cancelled.
 */
class WeatherOkClickListener implements DialogInterface.OnClickListener {

    final WeatherChooserDialog dialog;

    WeatherOkClickListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Without a target fragment nothing is sent, and the button only closes the dialog.
        if (dialog.getTargetFragment() == null) {
            return;
        }
        // Auto weather needs both the place name and its location. If either is missing,
        // RESULT_CANCELED is sent with an empty Intent instead of a partial result.
        if (dialog.autoWeather && (dialog.placeName == null || dialog.placeLocation == null)) {
            dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_key_daily_target_setup_weather_is_auto", dialog.autoWeather);
        // The temperature extra is left out when no temperature is pending, so the receiver has to
        // treat it as optional.
        if (dialog.pendingTemperature != null) {
            data.putExtra("extra_key_daily_target_setup_weather_temp", dialog.pendingTemperature.intValue());
        }
        // The place extras are always put, even for a manual choice, where they may be null.
        data.putExtra("extra_key_daily_target_setup_weather_place_name", dialog.placeName);
        data.putExtra("extra_key_daily_target_setup_weather_coords", dialog.placeLocation);
        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
