/*
 * Switch handler for the weather dialog. It stores the auto weather choice in autoWeather and
 * shows exactly one of the auto weather panel and the manual list.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The title bar switch swaps the manual temperature list for the auto weather panel.
 */
class AutoWeatherCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final WeatherChooserDialog dialog;

    AutoWeatherCheckedChangeListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // WeatherOkClickListener reads this flag to decide what to send and when to report
        // cancellation.
        dialog.autoWeather = isChecked;
        dialog.autoWeatherLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        dialog.listView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
