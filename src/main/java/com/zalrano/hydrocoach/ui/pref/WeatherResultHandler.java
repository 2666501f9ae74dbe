package com.zalrano.hydrocoach.ui.pref;

import com.android.volley.Response;
import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.weather.model.WeatherData;

/**
 * The weather of the newly chosen place arrived: auto weather runs from now on.
 */
class WeatherResultHandler implements Response.Listener<WeatherData> {

    final PreferenceDarkSkyFragment fragment;

    WeatherResultHandler(PreferenceDarkSkyFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(WeatherData weather) {
        if (fragment.getActivity() != null) {
            ReminderScheduler.enableAutoWeather(fragment.getActivity());
        }
    }
}
