/*
 * Static helpers for the older Fitbit water sync, all keyed to the current account's preferences
 * file, where saveAccessToken stores the token that every request reads back. Sign-in runs
 * authorize, then parseAuthResult on the redirect, then saveAccessToken; needsAccessToken tells
 * when to repeat it. The build methods only make Volley requests for the caller to queue.
 * syncFromFitbit and importWaterLogs run their own queue, block on each answer and insert the
 * water logs that no drink row holds yet. exportWaterLogs only flags local rows, so that the
 * partner sync sends them later.
 */
package com.zalrano.hydrocoach.util.fitbit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.fitbit.request.FitbitDeleteRequest;
import com.zalrano.hydrocoach.util.fitbit.request.FitbitInsertRequest;
import com.zalrano.hydrocoach.util.fitbit.response.FitbitDeleteResult;
import com.zalrano.hydrocoach.util.fitbit.response.FitbitInsertResult;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The older partner sync's Fitbit side: the access token of the account (from the Fitbit sign-in page's answer),
 * the water log requests (amounts in ml, weighed by the drink's hydration factor), and today's logs read back from
 * Fitbit. The web API's address is FitbitClient's (hydrocoach.fitbit.baseUrl).
 */
public class FitbitSyncHelper {

    private static final String TAG = LogTags.makeLogTag(FitbitSyncHelper.class);

    /**
     * Each account has its own preferences file, so a token saved under one account is not seen
     * after switching to another.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PreferenceHepler.getCurrentAccount(context), Context.MODE_PRIVATE);
    }

    private static String url(String path) {
        // The base comes from the system property FitbitClient.BASE_URL_PROPERTY, with a local
        // default when it is unset; the path is appended as is, so the base has to end in a slash.
        return System.getProperty(FitbitClient.BASE_URL_PROPERTY, "http://127.0.0.1:8090/") + path;
    }

    private static String token(Context context) {
        // Null when no token has been saved for the current account.
        return prefs(context).getString("fitbit_access_token", null);
    }

    /** The answer of the sign-in page: the fragment of the redirect address, as key=value pairs. */
    public static Map<String, String> parseAuthResult(String data) {
        // Only the fragment is read, because the sign-in asks for response_type=token and the
        // token then comes back after the # of the redirect.
        Map<String, String> result = new HashMap<String, String>();
        String fragment = Uri.parse(data).getEncodedFragment();
        // A missing fragment becomes one empty pair that the check below drops, so the result is
        // an empty map rather than an error.
        for (String pair : (fragment != null ? fragment : "").split("&")) {
            int split = pair.indexOf('=');
            // Pairs without '=' or with an empty key (index 0) are skipped, while an empty value
            // is kept; the fragment access_token=a%20b&user_id=7 gives access_token "a b" and
            // user_id "7", and a repeated key keeps its last value.
            if (split > 0) {
                result.put(Uri.decode(pair.substring(0, split)), Uri.decode(pair.substring(split + 1)));
            }
        }
        return result;
    }

    /**
     * Stores the expiry as an absolute time (now plus expiresInMillis, which must already be in
     * milliseconds) and clears fitbit_token_required; apply() writes to disk later, but reads in
     * this process see the new values at once.
     */
    public static void saveAccessToken(Context context, String accessToken, String userId, long expiresInMillis, String scope) {
        prefs(context).edit().putString("fitbit_access_token", accessToken).putString("fitbit_user_id", userId)
                .putLong("fitbit_token_expires_at", System.currentTimeMillis() + expiresInMillis)
                .putString("fitbit_scope", scope).putBoolean("fitbit_token_required", false).apply();
    }

    public static boolean hasAccessToken(Context context) {
        // True only when a non-empty token is saved and its expiry is still in the future.
        return !needsAccessToken(context);
    }

    /** No token, or it has expired: the user has to sign in to Fitbit again. */
    public static boolean needsAccessToken(Context context) {
        // An expiry that was never saved reads as 0, so a token without one counts as expired.
        return TextUtils.isEmpty(token(context)) || prefs(context).getLong("fitbit_token_expires_at", 0) <= System.currentTimeMillis();
    }

    /**
     * Form fields shared by insert and update: the amount weighed by the hydration factor in
     * percent, truncated by integer division; 250 ml at factor 80 gives 250*80/100 = 200, and 333
     * at 90 gives 29970/100 = 299.
     */
    private static Map<String, String> waterParams(int amount, int hydrationFactor) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(amount * hydrationFactor / 100));
        params.put("unit", "ml");
        return params;
    }

    /**
     * Nothing is sent until the caller adds the request to a RequestQueue, and the token is read
     * now, so a later sign-in does not change a request already built.
     */
    public static FitbitInsertRequest buildInsert(Context context, long dbId, int amount, int hydrationFactor, long intakeTime,
                                                  Response.Listener<FitbitInsertResult> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = waterParams(amount, hydrationFactor);
        // Only a new log carries a date: the intake time as a day in the device's default time
        // zone, with a US locale so the digits stay yyyy-MM-dd whatever the user's locale.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(intakeTime)));
        return new FitbitInsertRequest(url("1/user/-/foods/log/water.json"), token(context), params, listener, errorListener);
    }

    public static FitbitInsertRequest buildUpdate(Context context, long dbId, String logId, int amount, int hydrationFactor,
                                                  Response.Listener<FitbitInsertResult> listener, Response.ErrorListener errorListener) {
        // Same POST as an insert, but to the log's own address and without a date field.
        return new FitbitInsertRequest(url("1/user/-/foods/log/water/" + logId + ".json"), token(context),
                waterParams(amount, hydrationFactor), listener, errorListener);
    }

    public static FitbitDeleteRequest buildDelete(Context context, long dbId, String logId,
                                                  Response.Listener<FitbitDeleteResult> listener, Response.ErrorListener errorListener) {
        // Sends an HTTP DELETE to the log's address; the result's success flag reflects only the
        // status class of the answer.
        return new FitbitDeleteRequest(url("1/user/-/foods/log/water/" + logId + ".json"), token(context), listener, errorListener);
    }

    /**
     * Today's water logs at Fitbit that no drink log holds yet become drink logs, marked as sent to Fitbit.
     */
    public static void syncFromFitbit(final Context context) {
        // Today is the device's current date in its default time zone; logs of other days are not
        // read here.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The future serves as both the success and the error listener, so get() below either
        // returns the JSON or throws with the request's error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // A fresh queue for each call, stopped in the finally block whatever the outcome, so its
        // worker threads do not outlive the sync.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(new JsonObjectRequest(Request.Method.GET,
                url("1/user/-/foods/log/water/date/" + today + ".json"), null, future, future) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read when Volley asks for the headers, not when the request is
                // built.
                headers.put("Authorization", "Bearer " + token(context));
                return headers;
            }
        });
        try {
            // Blocks the calling thread for up to five seconds, so this must not run on the main
            // thread; a timeout, an error answer or a missing "water" array all land in the catch
            // and end the whole sync.
            JSONArray logs = future.get(5, TimeUnit.SECONDS).getJSONArray("water");
            Uri drinkLogs = DrinkLogUris.byDevice(HydrocoachContract.DrinkLogs.CONTENT_URI);
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                String logId = log.getString("logId");
                // Duplicates are found by Fitbit's log id across all drink rows of the plain
                // content URI, so a log imported by any earlier sync is skipped.
                Cursor known = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, new String[]{"_id"},
                        "fitbit_log_id=?", new String[]{logId}, null);
                // A null cursor counts as not known, so the log is then inserted.
                boolean isKnown = known != null && known.getCount() > 0;
                if (known != null) {
                    known.close();
                }
                if (!isKnown) {
                    ContentValues values = new ContentValues();
                    // Fitbit's amount is truncated to whole millilitres, so 250.9 becomes 250.
                    values.put("amount", (int) log.getDouble("amount"));
                    // The row is stamped with the time of this sync, not with a time read from
                    // Fitbit.
                    values.put("intake_date_time", System.currentTimeMillis());
                    values.put("client_created_at", System.currentTimeMillis());
                    values.put("is_deleted", 0);
                    values.put("fitbit_log_id", logId);
                    // State 2 is not among PendingSyncSelection's pending states (0, 1, 3, 5), so
                    // the partner sync does not send this row back to Fitbit.
                    values.put("fitbit_sync_state", 2);
                    context.getContentResolver().insert(drinkLogs, values);
                }
            }
            // Reached only when every log was read without an exception, so a failed sync leaves
            // the stored time unchanged.
            AppSettings.getInstance(context).setLastBrateVelTime(System.currentTimeMillis());
        } catch (Exception e) {
            LogTags.logError(TAG, "Fitbit water logs of today could not be read", e);
        } finally {
            queue.stop();
        }
    }

    /** Opens Fitbit's sign-in page; its answer comes back to the app's fitbit.logincallback address (the settings' onNewIntent). */
    public static void authorize(Activity activity) {
        // response_type=token makes Fitbit return the token in the redirect's fragment, which is
        // why parseAuthResult reads only the fragment; the redirect uses the app's own scheme from
        // fitbit_oauth_protocol.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fitbit.com/oauth2/authorize?response_type=token&client_id="
                + activity.getString(R.string.fitbit_oauth_client_id) + "&scope=profile%20weight%20nutrition&expires_in=31536000&redirect_uri="
                + activity.getString(R.string.fitbit_oauth_protocol) + "://fitbit.logincallback&prompt=consent")));
    }

    /** The water logs at Fitbit of each day from..to that no drink log holds yet become drink logs of that day. */
    public static void importWaterLogs(Context context, long from, long to) {
        // Walks whole days in the default time zone with both ends included: from Monday 08:00 to
        // Wednesday 07:00 gives Monday, Tuesday and Wednesday, one request each, and from after to
        // gives no request at all.
        for (LocalDate day = new LocalDate(from); !day.isAfter(new LocalDate(to)); day = day.plusDays(1)) {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // Read once per day into a final local, so that the anonymous request can use it.
            final String bearer = "Bearer " + token(context);
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.add(new JsonObjectRequest(Request.Method.GET,
                    url("1/user/-/foods/log/water/date/" + day.toString("yyyy-MM-dd") + ".json"), null, future, future) {
                @Override
                public Map<String, String> getHeaders() {
                    return Collections.singletonMap("Authorization", bearer);
                }
            });
            try {
                // Each day waits up to five seconds on the calling thread; a failing day is logged
                // and the loop goes on with the next one.
                JSONArray logs = future.get(5, TimeUnit.SECONDS).getJSONArray("water");
                for (int i = 0; i < logs.length(); i++) {
                    String logId = logs.getJSONObject(i).getString("logId");
                    Cursor known = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, new String[]{"_id"},
                            "fitbit_log_id=?", new String[]{logId}, null);
                    boolean isKnown = known != null && known.getCount() > 0;
                    if (known != null) {
                        known.close();
                    }
                    if (!isKnown) {
                        ContentValues values = new ContentValues();
                        values.put("amount", (int) logs.getJSONObject(i).getDouble("amount"));
                        // Imported logs are placed at the start of their day, since only the day
                        // is known from the request.
                        values.put("intake_date_time", day.toDateTimeAtStartOfDay().getMillis());
                        values.put("client_created_at", System.currentTimeMillis());
                        values.put("is_deleted", 0);
                        values.put("fitbit_log_id", logId);
                        values.put("fitbit_sync_state", 2);
                        context.getContentResolver().insert(DrinkLogUris.byDevice(HydrocoachContract.DrinkLogs.CONTENT_URI), values);
                    }
                }
            } catch (Exception e) {
                LogTags.logError(TAG, "Fitbit water logs of " + day + " could not be read", e);
            } finally {
                queue.stop();
            }
        }
    }

    /** The drinks from..to that Fitbit does not hold yet are marked to be sent; the partner sync's next pass sends them. */
    public static void exportWaterLogs(Context context, long from, long to) {
        ContentValues values = new ContentValues();
        // State 0 is one of the pending insert states in PendingSyncSelection, so the partner
        // sync's next pass picks these rows up.
        values.put("fitbit_sync_state", 0);
        // Both bounds are inclusive; deleted rows and rows that already hold a Fitbit log id are
        // not touched.
        context.getContentResolver().update(DrinkLogUris.byUser(DrinkLogUris.byDevice(HydrocoachContract.DrinkLogs.CONTENT_URI)), values,
                "intake_date_time>=? AND intake_date_time<=? AND is_deleted=0 AND fitbit_log_id IS NULL",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }
}
