/*
 * Maps weather icon names to drawables in two sizes and fetches one day's forecast asynchronously.
 * getForecastAsync formats the time, sends the request through the shared API from DarkSkyClient,
 * and converts the response with mapWeatherFromResponseBody into a WeatherData. The
 * ForecastCallback is the only way results come back: success, HTTP failure, network failure and
 * errors thrown while building the request all end in a call to it. The drawable helpers are
 * independent of the request path.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.DataUtils;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.utils.Logger;
import logging.ErrorLogger;
import com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.DarkSkyClient;
import com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.models.DarkSkyResponse;

import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DarkSkyUtils {

    private static final String TAG = "WeatherSync22";

    /**
     * Keywords are tested in order, and "partly_cloudy" must come before "cloudy" because it
     * contains it: for "partly_cloudy" the second branch wins, while if "cloudy" were tested first
     * it would take the plain cloudy icon. A name that matches no keyword keeps the clear icon. An
     * empty name or a null context returns null.
     */
    public static Drawable getWeatherDrawable64dp(Context context, String iconName) {
        if (TextUtils.isEmpty(iconName) || context == null)
            return null;

        int iconRes = R.drawable.ic_weather_clear_64dp;
        if (iconName.contains("clear")) {
            // keeps the clear icon
        } else if (iconName.contains("partly_cloudy"))
            iconRes = R.drawable.ic_weather_partly_cloudy_64dp;
        else if (iconName.contains("cloudy"))
            iconRes = R.drawable.ic_weather_cloudy_64dp;
        else if (iconName.contains("fog"))
            iconRes = R.drawable.ic_weather_fog_64dp;
        else if (iconName.contains("rain"))
            iconRes = R.drawable.ic_weather_rain_64dp;
        else if (iconName.contains("sleet"))
            iconRes = R.drawable.ic_weather_sleet_64dp;
        else if (iconName.contains("snow"))
            iconRes = R.drawable.ic_weather_snow_64dp;
        else if (iconName.contains("wind"))
            iconRes = R.drawable.ic_weather_wind_64dp;

        return ContextCompat.getDrawable(context, iconRes);
    }

    /**
     * Same keyword order as the 64dp version, but an empty name, a null context or a name that
     * matches no keyword all return the caller's defaultDrawable instead of the clear icon.
     */
    public static Drawable getWeatherDrawable24dp(Context context, String iconName,
                                                  Drawable defaultDrawable) {
        if (TextUtils.isEmpty(iconName) || context == null)
            return defaultDrawable;

        int iconRes;
        if (iconName.contains("clear"))
            iconRes = R.drawable.ic_weather_clear_24dp;
        else if (iconName.contains("partly_cloudy"))
            iconRes = R.drawable.ic_weather_partly_cloudy_24dp;
        else if (iconName.contains("cloudy"))
            iconRes = R.drawable.ic_weather_cloudy_24dp;
        else if (iconName.contains("fog"))
            iconRes = R.drawable.ic_weather_fog_24dp;
        else if (iconName.contains("rain"))
            iconRes = R.drawable.ic_weather_rain_24dp;
        else if (iconName.contains("sleet"))
            iconRes = R.drawable.ic_weather_sleet_24dp;
        else if (iconName.contains("snow"))
            iconRes = R.drawable.ic_weather_snow_24dp;
        else if (iconName.contains("wind"))
            iconRes = R.drawable.ic_weather_wind_24dp;
        else
            return defaultDrawable;

        return ContextCompat.getDrawable(context, iconRes);
    }

    public interface ForecastCallback {
        void onWeatherRequestFinished(boolean success, WeatherData weatherData);
    }

    /**
     * time is read as milliseconds since the epoch, because DateFormat.format accepts a Number
     * that way.
     */
    public static void getForecastAsync(long time, double latitude, double longitude,
                                        final ForecastCallback forecastCallback) {
        try {
            DarkSkyClient
                    .getApi()
                    .getDailyForecast(
                            latitude,
                            longitude,
                            getFormattedTimeParamForRequest(time))
                    .enqueue(new Callback<DarkSkyResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<DarkSkyResponse> call, @NonNull Response<DarkSkyResponse> response) {
                            // Mapping runs before the success check, but it returns null for an
                            // unsuccessful response, which gives (false, null). A successful
                            // response can still deliver null weatherData when required fields are
                            // missing, so callers must check it.
                            WeatherData weatherData = mapWeatherFromResponseBody(response);

                            forecastCallback.onWeatherRequestFinished(
                                    response.isSuccessful(),
                                    weatherData);
                        }

                        @Override
                        public void onFailure(@NonNull Call<DarkSkyResponse> call, @NonNull Throwable t) {
                            Logger.error(TAG, "error requesting forecast async", t);
                            forecastCallback.onWeatherRequestFinished(false, null);
                        }
                    });
        } catch (Exception e) {
            Logger.error(TAG, "error requesting forecast async", e);
            ErrorLogger.logException(e);

            forecastCallback.onWeatherRequestFinished(false, null);
        }
    }

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe. The pattern gives
     * second precision with no zone offset, in the default time zone, and Locale.US keeps the
     * digits ASCII.
     */
    private static String getFormattedTimeParamForRequest(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return sdf.format(time);
    }

    /**
     * Reads only the first daily data point and needs its humidity and temperatureMax to be set.
     * Humidity arrives as a fraction and is turned into a rounded percent: 0.634 × 100 = 63.4,
     * which becomes 63. The request asks for SI units, so temperatureMax is Celsius and is
     * rounded, so 21.6 becomes 22. Latitude and longitude are only checked for presence. The icon
     * is not null-checked before it is mapped.
     */
    private static WeatherData mapWeatherFromResponseBody(Response<DarkSkyResponse> response) {
        if (response == null)
            return null;

        if (!response.isSuccessful())
            return null;

        WeatherData weatherData = null;

        DarkSkyResponse body = response.body();
        if (body != null &&
                body.latitude != null &&
                body.longitude != null &&
                body.daily != null &&
                body.daily.data != null &&
                body.daily.data.length >= 1 &&
                body.daily.data[0].humidity != null &&
                body.daily.data[0].temperatureMax != null) {

            weatherData = new WeatherData();
            weatherData.setHumidity((int) Math.round(body.daily.data[0].humidity * 100d));
            weatherData.setCelsius((int) Math.round(body.daily.data[0].temperatureMax));
            weatherData.setIconName(DataUtils.mapIconName(body.daily.data[0].icon));
        }

        return weatherData;
    }
}
