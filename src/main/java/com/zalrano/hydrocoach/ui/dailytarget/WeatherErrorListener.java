/*
 * Error handler for the weather request. It logs the Volley error under the dialog's tag and shows
 * a short toast, without touching the values already shown.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.LogUtils;

/**
 * A failed weather request is logged and told to the user; the shown values stay.
 */
class WeatherErrorListener implements Response.ErrorListener {

    final WeatherChooserDialog dialog;

    WeatherErrorListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.LOGE(WeatherChooserDialog.TAG, String.valueOf(error));
        // The response can arrive after the dialog has left its activity. The toast is then
        // skipped but the error is still logged.
        if (dialog.getActivity() != null) {
            Toast.makeText(dialog.getActivity(), R.string.weather_chooser_load_error, Toast.LENGTH_SHORT).show();
        }
    }
}
