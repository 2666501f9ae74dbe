/*
 * Applies the outcome of the place picker, and of any forecast reported here, to the
 * WeatherChooserFragment it wraps. A successful pick stores the place name and coordinates in the
 * chooser and refreshes its views. It then starts an asynchronous forecast for those coordinates
 * through the chooser's resultHandler. A successful forecast fills the chooser's icon, temperature
 * and humidity and refreshes the views again. All state lives in the chooser; this class holds
 * only the reference.
 */
package app.dialogs;

import android.content.Intent;
import android.widget.Toast;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import util.ValueUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class WeatherPlaceCallback implements OpenWeatherUtils.ForecastCallback, ActivityResultCallback {
    public final WeatherChooserFragment fragment;

    public WeatherPlaceCallback(WeatherChooserFragment chooser) {
        this.fragment = chooser;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        int i = WeatherChooserFragment.INITIAL_FLAGS;
        WeatherChooserFragment chooser = this.fragment;
        Intent intent = activityResult.getData();
        // The online check runs before the result code is read. While offline, even a cancelled
        // pick shows the short toast and nothing is stored.
        if (!ValueUtils.isOnline(chooser.getActivity())) {
            Toast.makeText(chooser.getActivity(), "not online", 0).show();
            return;
        }

        int resultCode = activityResult.getResultCode();
        // -1 is RESULT_OK. Any other code, including a cancel, leaves the chooser's place
        // unchanged.
        if (resultCode == -1) {
            Place fromIntent = Autocomplete.getPlaceFromIntent(intent);
            chooser.placeName = fromIntent.getName();
            chooser.coords = fromIntent.getLatLng();
            chooser.updateViews();
            LatLng latLng = chooser.coords;
            OpenWeatherUtils.getForecastAsync(latLng.latitude, latLng.longitude, chooser.resultHandler);
            return;
        }

        if (resultCode == 2) {
            Autocomplete.getStatusFromIntent(intent);
        }
    }

    @Override
    public void onWeatherRequestFinished(boolean z, WeatherData forecast) {
        int i = WeatherChooserFragment.INITIAL_FLAGS;
        WeatherChooserFragment chooser = this.fragment;
        // Results are dropped if they arrive after the activity is gone or finishing, or if they
        // report failure (z false).
        if (chooser.getActivity() != null && !chooser.getActivity().isFinishing() && z) {
            chooser.iconName = forecast.getIconName();
            chooser.temperature = forecast.getCelsius();
            chooser.humidity = forecast.getHumidity();
            chooser.updateViews();
        }
    }
}
