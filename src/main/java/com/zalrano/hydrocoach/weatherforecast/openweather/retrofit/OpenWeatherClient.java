/*
 * Hands out one cached Retrofit API for the forecast server, rebuilding it whenever the base
 * address system property changes between calls.
 */
package com.zalrano.hydrocoach.weatherforecast.openweather.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OpenWeatherClient {

    /**
     * The forecast server's base address comes from the system property
     * hydrocoach.weather.baseUrl (the weather web API can't be had: the local replacement in
     * stubs/weatherserver answers it). It must end with "/".
     */
    public static final String BASE_URL_PROPERTY = "hydrocoach.weather.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";

    /**
     * The three fields are replaced together under the class lock, so a caller never gets an API
     * built for an address other than sBaseUrl.
     */
    private static Retrofit sRetrofit;
    private static String sBaseUrl;
    private static OpenWeatherApi sApi;

    public static synchronized OpenWeatherApi getApi() {
        // Read on every call, so setting the property at run time redirects the next request.
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Retrofit's builder rejects a base address that does not end with "/", so a bad property
        // value throws here, which getForecastAsync reports as a failed request.
        if (sApi == null || !baseUrl.equals(sBaseUrl)) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient.Builder().build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // the forecast callbacks (WeatherSync's kind 19, the weather chooser) run on the
                    // main thread, as Retrofit does on a device; on a plain JVM it would call them on
                    // OkHttp's thread, beside the session's listeners on the main thread
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            sBaseUrl = baseUrl;
            sApi = sRetrofit.create(OpenWeatherApi.class);
        }
        return sApi;
    }
}
