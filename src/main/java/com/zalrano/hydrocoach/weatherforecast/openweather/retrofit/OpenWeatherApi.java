/*
 * Retrofit declaration of the single daily forecast request, resolved against OpenWeatherClient's
 * base address.
 */
package com.zalrano.hydrocoach.weatherforecast.openweather.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The daily forecast request: one day (cnt=1), metric units.
 */
public interface OpenWeatherApi {

    /**
     * lat and lon are appended to the fixed query string.
     */
    @GET("data/2.5/forecast/daily?cnt=1&units=metric")
    Call<OpenWeatherResponse> getDailyForecast(@Query("lat") double latitude, @Query("lon") double longitude);
}
