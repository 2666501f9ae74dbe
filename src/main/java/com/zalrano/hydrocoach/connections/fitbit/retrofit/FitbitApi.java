/*
 * Declares the Fitbit Web API calls as a Retrofit interface: each method maps to an HTTP verb and
 * a path relative to the base URL set in FitbitClient, and Retrofit builds the implementation at
 * runtime. Path values go into the URL, form fields are sent as a URL-encoded body, and Gson turns
 * each JSON response into the declared model type. Every method returns an unstarted Call, so
 * nothing is sent until the caller runs execute or enqueue. revokeToken gives an absolute URL,
 * which Retrofit uses in place of the base URL.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit;

import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitUserWrapper;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWaterLogs;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWeight;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWeightLogWrapper;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * All path parameters are marked encoded, so Retrofit inserts them verbatim instead of escaping
 * them; a value containing a slash or space changes the URL itself, so callers must pass
 * ready-formed ids and dates.
 */
public interface FitbitApi {

    // user endpoints
    @GET("1/user/{user-id}/profile.json")
    Call<FitbitUserWrapper> getProfile(
            @Path(value = "user-id", encoded = true) String userId
    );

    // water log endpoints
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water.json")
    Call<FitbitWaterLogWrapper> logWater(
            @Path(value = "user-id", encoded = true) String userId,
            @Field(value = "amount") String amount,
            @Field(value = "date") String date,
            @Field(value = "unit") String unit
    );

    @GET("1/user/{user-id}/foods/log/water/date/{date}.json")
    Call<FitbitWaterLogs> getWaterLogs(
            @Path(value = "user-id", encoded = true) String userId,
            @Path(value = "date", encoded = true) String date
    );

    /**
     * Changes an existing entry by POSTing to that log id's own path; only amount and unit are
     * sent, with no date field.
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<FitbitWaterLogWrapper> updateWaterLog(
            @Path(value = "user-id", encoded = true) String userId,
            @Path(value = "water-log-id", encoded = true) String waterLogId,
            @Field(value = "amount") String amount,
            @Field(value = "unit") String unit
    );

    /**
     * Void discards any response body, so callers can only check the HTTP status.
     */
    @DELETE("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<Void> deleteWaterLog(
            @Path(value = "user-id", encoded = true) String userId,
            @Path(value = "water-log-id", encoded = true) String waterLogId
    );

    // weight endpoints
    @FormUrlEncoded
    @POST("1/user/{user-id}/body/log/weight.json")
    Call<FitbitWeightLogWrapper> logWeight(
            @Path(value = "user-id", encoded = true) String userId,
            @Field(value = "weight") String weight,
            @Field(value = "date") String date,
            @Field(value = "time") String time
    );

    @GET("1/user/{user-id}/body/log/weight/date/{date}.json")
    Call<List<FitbitWeight>> getAllWeightsOfDay(
            @Path(value = "user-id", encoded = true) String userId,
            @Path(value = "date", encoded = true) String date
    );

    /**
     * Shares its URL shape with getAllWeightsBetween: both fill two segments after the user id, so
     * only the value passed as the last segment tells the server whether it is a period or an end
     * date.
     */
    @GET("1/user/{user-id}/body/log/weight/date/{base-date}/{period}.json")
    Call<List<FitbitWeight>> getAllWeightsOfPeriod(
            @Path(value = "user-id", encoded = true) String userId,
            @Path(value = "base-date", encoded = true) String baseDate,
            @Path(value = "period", encoded = true) String period
    );

    @GET("1/user/{user-id}/body/log/weight/date/{base-date}/{end-date}.json")
    Call<List<FitbitWeight>> getAllWeightsBetween(
            @Path(value = "user-id", encoded = true) String userId,
            @Path(value = "base-date", encoded = true) String baseDate,
            @Path(value = "end-date", encoded = true) String endDate
    );

    @DELETE("1/user/{user-id}/body/log/weight/{body-weight-log-id}.json")
    Call<Void> deleteWeight(
            @Path(value = "user-id", encoded = true) String userId,
            @Path(value = "body-weight-log-id", encoded = true) String bodyWeightLogId
    );

    // connection endpoints
    @FormUrlEncoded
    @POST("https://api.fitbit.com/oauth2/revoke")
    Call<ResponseBody> revokeToken(
            @Field(value = "token") String token
    );
}
