/*
 * Fetches today's forecast for a coordinate through OpenWeatherClient's Retrofit API and turns the
 * first day of the answer into a WeatherData, mapping OpenWeather icon codes to the app's icon
 * names on the way. The drawable getters then turn such a name into a 64dp or 24dp drawable by
 * keyword search. The result reaches the caller only through ForecastCallback, on the thread
 * OpenWeatherClient sets as callback executor, or on the calling thread when the request cannot be
 * started.
 */
package com.zalrano.hydrocoach.weatherforecast.openweather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.weatherforecast.openweather.retrofit.OpenWeatherClient;
import com.zalrano.hydrocoach.weatherforecast.openweather.retrofit.OpenWeatherResponse;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The forecast of today for a place, and the weather icons (the current generation of the
 * DarkSkyUtils twin).
 */
public class OpenWeatherUtils {

    /**
     * Called exactly once per getForecastAsync; success is false whenever forecast is null.
     */
    public interface ForecastCallback {
        void onWeatherRequestFinished(boolean success, WeatherData forecast);
    }

    public static Drawable getWeatherDrawable64dp(Context context, String iconName) {
        // An empty name or a missing context gives null, not the clear icon.
        if (TextUtils.isEmpty(iconName) || context == null)
            return null;
        int iconRes = iconRes(iconName, true);
        // A name that matches no keyword still gets the 64dp clear icon.
        return ContextCompat.getDrawable(context, iconRes == 0 ? R.drawable.ic_weather_clear_64dp : iconRes);
    }

    public static Drawable getWeatherDrawable24dp(Context context, String iconName, Drawable defaultDrawable) {
        if (TextUtils.isEmpty(iconName) || context == null)
            return defaultDrawable;
        int iconRes = iconRes(iconName, false);
        // Here an unmatched name returns the caller's default instead.
        return iconRes == 0 ? defaultDrawable : ContextCompat.getDrawable(context, iconRes);
    }

    /** "partly_cloudy" is tested before "cloudy". 0 when no keyword matches. */
    private static int iconRes(String iconName, boolean big) {
        // Matching is by substring and the first hit wins, so a name containing both "rain" and
        // "snow" maps to rain.
        if (iconName.contains("clear"))
            return big ? R.drawable.ic_weather_clear_64dp : R.drawable.ic_weather_clear_24dp;
        if (iconName.contains("partly_cloudy"))
            return big ? R.drawable.ic_weather_partly_cloudy_64dp : R.drawable.ic_weather_partly_cloudy_24dp;
        if (iconName.contains("cloudy"))
            return big ? R.drawable.ic_weather_cloudy_64dp : R.drawable.ic_weather_cloudy_24dp;
        if (iconName.contains("fog"))
            return big ? R.drawable.ic_weather_fog_64dp : R.drawable.ic_weather_fog_24dp;
        if (iconName.contains("rain"))
            return big ? R.drawable.ic_weather_rain_64dp : R.drawable.ic_weather_rain_24dp;
        if (iconName.contains("sleet"))
            return big ? R.drawable.ic_weather_sleet_64dp : R.drawable.ic_weather_sleet_24dp;
        if (iconName.contains("snow"))
            return big ? R.drawable.ic_weather_snow_64dp : R.drawable.ic_weather_snow_24dp;
        if (iconName.contains("wind"))
            return big ? R.drawable.ic_weather_wind_64dp : R.drawable.ic_weather_wind_24dp;
        return 0;
    }

    /** OpenWeather icon codes (01d, 02n, ...) to the app's icon names. */
    public static String mapIconName(String code) {
        if (code == null || code.length() < 2)
            return null;
        // Only the first two characters are compared, so the suffix is ignored: "10n" and "10d"
        // both give "rain".
        switch (code.substring(0, 2)) {
            case "01": return "clear";
            case "02": return "partly_cloudy";
            case "03":
            case "04": return "cloudy";
            case "09":
            case "10":
            case "11": return "rain";
            case "13": return "snow";
            case "50": return "fog";
            default: return null;
        }
    }

    /**
     * The callback runs once on every path: on a response, on a network failure, or when building
     * or enqueueing the call throws. On success the WeatherData holds today, the maximum
     * temperature, the humidity, the icon name and the coordinates.
     */
    public static void getForecastAsync(final double latitude, final double longitude,
                                        final ForecastCallback forecastCallback) {
        // The catch covers exceptions thrown synchronously while building the API or enqueueing,
        // so the callback still runs once.
        try {
            OpenWeatherClient.getApi()
                    .getDailyForecast(latitude, longitude)
                    .enqueue(new Callback<OpenWeatherResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<OpenWeatherResponse> call, @NonNull Response<OpenWeatherResponse> response) {
                            // An unsuccessful status or an incomplete body makes map return null,
                            // which is reported as a failure.
                            WeatherData forecast = map(response, latitude, longitude);
                            forecastCallback.onWeatherRequestFinished(forecast != null, forecast);
                        }

                        @Override
                        public void onFailure(@NonNull Call<OpenWeatherResponse> call, @NonNull Throwable t) {
                            forecastCallback.onWeatherRequestFinished(false, null);
                        }
                    });
        } catch (Exception e) {
            forecastCallback.onWeatherRequestFinished(false, null);
        }
    }

    private static WeatherData map(Response<OpenWeatherResponse> response, double latitude, double longitude) {
        // Only list[0] is read, matching the single day the request asks for.
        if (response == null || !response.isSuccessful())
            return null;
        OpenWeatherResponse body = response.body();
        if (body == null || body.list == null || body.list.length < 1 || body.list[0].temp == null
                || body.list[0].temp.max == null || body.list[0].humidity == null)
            return null;
        OpenWeatherResponse.Day day = body.list[0];
        // A missing weather array leaves the icon null; the forecast still counts as a success.
        String icon = day.weather != null && day.weather.length > 0 ? mapIconName(day.weather[0].icon) : null;
        // The day is the local start of today, not a time from the answer; the maximum is rounded
        // half up, so 23.5 gives 24 and -0.5 gives 0.
        return new WeatherData(DateTime.now().withTimeAtStartOfDay(), (int) Math.round(day.temp.max),
                day.humidity, icon, null, latitude, longitude, null, null);
    }
}
