/*
 * Builds and caches one Retrofit instance and one FitbitApi proxy in static fields, with an OkHttp
 * interceptor that adds a bearer token to each request. getApi stores the token, then get rebuilds
 * the Retrofit when the base address property has changed and drops the cached proxy so it is
 * recreated against the new instance. The token is a single shared field read at send time, so
 * every request uses whatever token the most recent getApi call stored.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FitbitClient {
    /**
     * The Fitbit web API can't be had: the base address comes from the system property
     * hydrocoach.fitbit.baseUrl (the local replacement in stubs/ answers it); it must end with "/".
     */
    public static final String BASE_URL_PROPERTY = "hydrocoach.fitbit.baseUrl";
    private static final String BASE_URL = "http://127.0.0.1:8090/";

    private static Retrofit sRetrofit;
    private static String sBaseUrl;
    private static FitbitApi sFitbitApi;
    private static String sAccessToken;

    public static String getAccessToken() {
        return sAccessToken;
    }

    private static OkHttpClient createCustomClient() {
        OkHttpClient.Builder customHttpClient = new OkHttpClient.Builder();

        TokenInterceptor tokenInterceptor = new TokenInterceptor();
        customHttpClient.interceptors().add(tokenInterceptor);
        return customHttpClient.build();
    }

    private static Retrofit get() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, BASE_URL);
        // rebuilt when the setting points the client at another address
        if (sRetrofit == null || !baseUrl.equals(sBaseUrl)) {
            sBaseUrl = baseUrl;
            // Clearing the proxy here forces getApi to create a new one from the rebuilt Retrofit;
            // otherwise the old proxy would keep sending to the previous address.
            sFitbitApi = null;
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(createCustomClient());

            // A plain Gson matches JSON keys to model field names exactly, so renaming a model
            // field breaks its parsing.
            Gson parser = new Gson();
            GsonConverterFactory converterFactory = GsonConverterFactory.create(parser);
            retrofitBuilder.addConverterFactory(converterFactory);

            sRetrofit = retrofitBuilder.build();
        }

        return sRetrofit;
    }

    public static FitbitApi getApi(String accessToken) {
        sAccessToken = accessToken;
        Retrofit retrofit = get();
        if (sFitbitApi == null) {
            sFitbitApi = retrofit.create(FitbitApi.class);
        }
        return sFitbitApi;
    }

    // Adds the current access token as a bearer Authorization header to every request.
    public static class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(final Interceptor.Chain chain) throws IOException {
            final Request original = chain.request();
            final Request.Builder requestBuilder = original.newBuilder();

            // If getApi has not run yet, the token is null and the header reads "Bearer null".
            final String token = "Bearer " + getAccessToken();
            requestBuilder.header("Authorization", token);

            return chain.proceed(requestBuilder.build());
        }
    }
}
