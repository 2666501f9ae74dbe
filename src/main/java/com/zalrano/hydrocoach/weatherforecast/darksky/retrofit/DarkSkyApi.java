/*
 * Declares the one forecast request as a Retrofit interface, filling the path after the base URL
 * with coordinates and a time.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky.retrofit;

import com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.models.DarkSkyResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DarkSkyApi {

    /**
     * encoded = true inserts the values unescaped, keeping the colons in the time literal. The
     * query asks for SI units and only the daily block.
     */
    @GET("{latitude},{longitude},{time}?units=si&exclude=currently,minutely,hourly,alerts,flags")
    Call<DarkSkyResponse> getDailyForecast(
            @Path(value = "latitude", encoded = true) double latitude,
            @Path(value = "longitude", encoded = true) double longitude,
            @Path(value = "time", encoded = true) String time);
}
