/*
 * Volley success listener for the weather request of the weather preference fragment. It never
 * reads the response body; the arrival alone switches auto weather on.
 */
package com.zalrano.hydrocoach.ui.pref;

import com.android.volley.Response;
import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.weather.model.WeatherResponse;

/**
 * The weather of the newly chosen place arrived: auto weather runs from now on.
 */
class WeatherResultHandler implements Response.Listener<WeatherResponse> {

    final PreferenceDarkSkyFragment fragment;

    WeatherResultHandler(PreferenceDarkSkyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(WeatherResponse weather) {
        // Skipped when the fragment has already left its activity, because the scheduler needs
        // that activity as its context.
        if (fragment.getActivity() != null) {
            ReminderScheduler.enableAutoWeather(fragment.getActivity());
        }
    }
}
