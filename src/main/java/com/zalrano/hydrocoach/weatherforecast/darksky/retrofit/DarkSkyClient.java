/*
 * Builds one Retrofit instance and one API proxy on first use and keeps them in static fields, so
 * every caller shares the same HTTP client and converter.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky.retrofit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DarkSkyClient {

    /**
     * Retrofit requires the base URL to end with "/" so that relative endpoint paths are appended
     * to it.
     */
    private static final String BASE_URL = "https://api.darksky.net/forecast/YOUR_DARKSKY_API_KEY/";
    private static Retrofit sRetrofit;
    private static DarkSkyApi sDarkSkyApi;

    private static Retrofit get() {
        if (sRetrofit == null)
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(createCustomClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        return sRetrofit;
    }

    public static DarkSkyApi getApi() {
        if (sDarkSkyApi == null)
            sDarkSkyApi = get().create(DarkSkyApi.class);
        return sDarkSkyApi;
    }

    /**
     * A default OkHttpClient with no interceptors or custom timeouts.
     */
    private static OkHttpClient createCustomClient() {
        return new OkHttpClient.Builder().build();
    }
}
