/*
 * Declares the Fitbit web calls as a Retrofit interface that FitbitClient.getApi turns into a
 * working proxy; each method returns an unexecuted Call that the caller runs with execute or
 * enqueue. Paths are relative to the client's base address. Typed responses are parsed by Gson
 * into the model classes, revokeToken keeps the raw body, and the two deletes discard theirs.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitUserWrapper;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLogs;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWeight;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWeightLogWrapper;

import java.util.List;

public interface FitbitApi {
    /**
     * The token goes as a single form field, and the caller owns the returned ResponseBody and
     * must close it.
     */
    @FormUrlEncoded
    @POST("oauth2/revoke")
    Call<ResponseBody> revokeToken(@Field("token") String authToken);

    /**
     * With encoded = true the userId is inserted into the path as given, so the caller must pass
     * it already URL-encoded; a slash in it would add a path segment.
     */
    @GET("1/user/{user-id}/profile.json")
    Call<FitbitUserWrapper> getProfile(@Path(value = "user-id", encoded = true) String userId);

    /**
     * Amount, date and unit all go as string form fields, so number and date formatting is the
     * caller's job.
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water.json")
    Call<FitbitWaterLogWrapper> logWater(@Path(value = "user-id", encoded = true) String userId, @Field("amount") String amount, @Field("date") String date, @Field("unit") String unit);

    /**
     * Only amount and unit are sent; no date is part of this request.
     */
    @FormUrlEncoded
    @POST("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<FitbitWaterLogWrapper> updateWaterLog(@Path(value = "user-id", encoded = true) String userId, @Path(value = "water-log-id", encoded = true) String waterLogId, @Field("amount") String amount, @Field("unit") String unit);

    /**
     * With a Void response Retrofit discards the body, so success can be read only from the
     * response status.
     */
    @DELETE("1/user/{user-id}/foods/log/water/{water-log-id}.json")
    Call<Void> deleteWaterLog(@Path(value = "user-id", encoded = true) String userId, @Path(value = "water-log-id", encoded = true) String waterLogId);

    @FormUrlEncoded
    @POST("1/user/{user-id}/body/log/weight.json")
    Call<FitbitWeightLogWrapper> logWeight(@Path(value = "user-id", encoded = true) String userId, @Field("weight") String weight, @Field("date") String date, @Field("time") String time);

    @DELETE("1/user/{user-id}/body/log/weight/{body-weight-log-id}.json")
    Call<Void> deleteWeight(@Path(value = "user-id", encoded = true) String userId, @Path(value = "body-weight-log-id", encoded = true) String bodyWeightLogId);

    @GET("1/user/{user-id}/foods/log/water/date/{date}.json")
    Call<FitbitWaterLogs> getWaterLogs(@Path(value = "user-id", encoded = true) String userId, @Path(value = "date", encoded = true) String date);

    @GET("1/user/{user-id}/body/log/weight/date/{date}.json")
    Call<List<FitbitWeight>> getAllWeightsOfDay(@Path(value = "user-id", encoded = true) String userId, @Path(value = "date", encoded = true) String date);

    /**
     * This has the same path shape as getAllWeightsBetween and Retrofit builds identical URLs for
     * both, so whether the last segment is a period or an end date depends only on the string
     * passed.
     */
    @GET("1/user/{user-id}/body/log/weight/date/{base-date}/{period}.json")
    Call<List<FitbitWeight>> getAllWeightsOfPeriod(@Path(value = "user-id", encoded = true) String userId, @Path(value = "base-date", encoded = true) String baseDate, @Path(value = "period", encoded = true) String period);

    @GET("1/user/{user-id}/body/log/weight/date/{base-date}/{end-date}.json")
    Call<List<FitbitWeight>> getAllWeightsBetween(@Path(value = "user-id", encoded = true) String userId, @Path(value = "base-date", encoded = true) String baseDate, @Path(value = "end-date", encoded = true) String endDate);
}
