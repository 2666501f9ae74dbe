/*
 * Builds Volley requests for a one-day metric daily forecast at a place. The base address is the
 * system property when set, otherwise OpenWeatherClient's default, and the coordinates are
 * appended as query parameters. requestWeather and createRequest forward to request.
 */
package com.zalrano.hydrocoach.util.weather;

import android.content.Context;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.zalrano.hydrocoach.util.weather.model.WeatherResponse;
import com.zalrano.hydrocoach.util.weather.request.WeatherRequest;
import com.zalrano.hydrocoach.weatherforecast.openweather.retrofit.OpenWeatherClient;

import java.util.Locale;

/**
 * Weather requests of the older screens, against the weather web API's address (OpenWeatherClient's setting
 * hydrocoach.weather.baseUrl). The forecast is the current one, whatever the day asked for.
 */
public class WeatherApi {

    public static WeatherRequest request(Context context, LatLng place, long day, Response.Listener<WeatherResponse> listener,
                                         Response.ErrorListener errorListener) {
        // Locale.US makes %f write a dot as the decimal separator on any device locale, with six
        // decimals, so 52.52 becomes 52.520000. The path is appended directly, so the base address
        // has to end with a slash.
        String url = System.getProperty(OpenWeatherClient.BASE_URL_PROPERTY, OpenWeatherClient.DEFAULT_BASE_URL)
                + String.format(Locale.US, "data/2.5/forecast/daily?cnt=1&units=metric&lat=%f&lon=%f", place.latitude, place.longitude);
        return new WeatherRequest(url, listener, errorListener);
    }

    public static WeatherRequest requestWeather(Context context, LatLng place, long day, Response.Listener<WeatherResponse> listener,
                                                Response.ErrorListener errorListener) {
        return request(context, place, day, listener, errorListener);
    }

    public static WeatherRequest createRequest(Context context, LatLng place, long day, Response.Listener<WeatherResponse> listener,
                                               Response.ErrorListener errorListener) {
        return request(context, place, day, listener, errorListener);
    }
}
