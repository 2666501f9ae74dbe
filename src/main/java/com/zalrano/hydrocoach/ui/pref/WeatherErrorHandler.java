/*
 * Volley error listener for the weather request made by the weather preference fragment. It logs
 * under that fragment's tag and, when it still can, shows a short toast.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;

/**
 * The weather of the chosen place could not be fetched: logged and told to the user.
 */
class WeatherErrorHandler implements Response.ErrorListener {

    final PreferenceDarkSkyFragment fragment;

    WeatherErrorHandler(PreferenceDarkSkyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        HydrationCalculator.logError(PreferenceDarkSkyFragment.TAG, String.valueOf(error));
        // The response can arrive after the fragment has left its activity. There is then no
        // context for the toast, so only the log entry is made.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.weather_chooser_load_error, Toast.LENGTH_SHORT).show();
        }
    }
}
