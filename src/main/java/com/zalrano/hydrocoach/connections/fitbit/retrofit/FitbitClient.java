/*
 * Builds one shared Retrofit service for the Fitbit API whose HTTP client adds a bearer token to
 * every request. getApi stores the token in a static field and creates the Retrofit instance and
 * the FitbitApi proxy on first use; later calls reuse both.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FitbitClient {
    private static Retrofit sRetrofit = null;

    private static FitbitApi sFitbitApi;

    private static final String BASE_URL = "https://api.fitbit.com/";

    private static String sAccessToken;

    private static Retrofit get() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(createCustomClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    public static FitbitApi getApi(String accessToken) {
        // Overwrites the shared token, and the interceptor reads it on each request, so every
        // later request through any earlier returned FitbitApi carries this newest token.
        sAccessToken = accessToken;

        if (sFitbitApi == null) {
            sFitbitApi = get().create(FitbitApi.class);
        }
        return sFitbitApi;
    }

    private static OkHttpClient createCustomClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new TokenInterceptor());

        return builder.build();
    }

    static private class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request originalRequest = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .header("Authorization",
                            "Bearer " + sAccessToken);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }
}
