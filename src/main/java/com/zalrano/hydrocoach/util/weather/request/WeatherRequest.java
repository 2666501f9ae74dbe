/*
 * A Volley GET request that parses the weather API's JSON into a WeatherResponse on Volley's
 * worker thread and hands it to the listener on delivery. Any parse failure becomes a ParseError
 * for the error listener.
 */
package com.zalrano.hydrocoach.util.weather.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.zalrano.hydrocoach.util.weather.model.WeatherResponse;
import com.zalrano.hydrocoach.weatherforecast.openweather.retrofit.OpenWeatherResponse;

import java.nio.charset.StandardCharsets;

/**
 * The daily forecast of a place from the weather web API (OpenWeather's daily forecast, one day, metric).
 */
public class WeatherRequest extends Request<WeatherResponse> {

    private final Response.Listener<WeatherResponse> listener;

    public WeatherRequest(String url, Response.Listener<WeatherResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<WeatherResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded as UTF-8, and only the first day and its first weather entry are
            // read. An empty list, a missing field or malformed JSON throws a RuntimeException,
            // which is caught below.
            OpenWeatherResponse.Day day = new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8),
                    OpenWeatherResponse.class).list[0];
            // The day's maximum is rounded half up, so 23.5 becomes 24 and 23.4 becomes 23; the
            // cache headers of the response are kept.
            return Response.success(new WeatherResponse((int) Math.round(day.temp.max), day.weather[0].icon),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(WeatherResponse response) {
        listener.onResponse(response);
    }
}
