/*
 * Takes a fetched weather result for the weather chooser dialog and writes everything the dialog
 * needs onto the dialog's own fields: temperature, icon, description and extra amount. It then
 * fills the dialog's temperature and amount views from those fields. The dialog's later steps read
 * the fields back from there.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import com.android.volley.Response;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.AmountFormatter;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.zalrano.hydrocoach.util.weather.model.WeatherResponse;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;

/**
 * Shows the fetched weather of the chosen place and the amount it adds to the target; OK sends its
 * temperature.
 */
class WeatherResponseListener implements Response.Listener<WeatherResponse> {

    /**
     * The dialog this listener both reads from (baseAmount and views) and writes to.
     */
    final WeatherChooserDialog dialog;

    WeatherResponseListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(WeatherResponse weather) {
        // A response can arrive after the dialog has left its activity; with no activity there is
        // no context for settings, drawables or formatting, so the result is dropped.
        if (dialog.getActivity() == null) {
            return;
        }
        int unitSystem = AppSettings.getInstance(dialog.getActivity()).getUnitSystem();
        // Kept on the dialog so the OK button can read it later, not only shown.
        dialog.pendingTemperature = weather.temperature;
        dialog.weatherIcon = OpenWeatherUtils.getWeatherDrawable24dp(dialog.getActivity(), OpenWeatherUtils.mapIconName(weather.condition), null);
        dialog.weatherDescription = weather.condition;
        // Computed from the dialog's baseAmount, the fetched temperature and the unit system read
        // above; the result is stored on the dialog as well as displayed.
        dialog.weatherAmount = TargetAmountCalculator.calculateWeatherAmount(dialog.baseAmount, weather.temperature, unitSystem);

        dialog.temperatureText.setText(AmountFormatter.formatTemperature(weather.temperature, unitSystem));
        dialog.temperatureText.setCompoundDrawablesWithIntrinsicBounds(dialog.weatherIcon, null, null, null);
        dialog.weatherAmountText.setText(AmountFormatter.formatAmount(dialog.getActivity(), dialog.weatherAmount, true));
    }
}
