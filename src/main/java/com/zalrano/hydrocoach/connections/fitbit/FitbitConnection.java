/*
 * Connects the app to the Fitbit web API through a token-in-redirect OAuth flow, then reads, logs,
 * updates and deletes water entries and logs and deletes weight. startRequestPermissionUiFlow
 * opens the authorize page with a fresh random state kept in the static pendingAuthState. The
 * redirect comes back through onNewIntent, where the state is checked once and the token, user id,
 * absolute expiry and granted scope are stored in AppPreferences under the connection's unique id.
 * arePermissionsGranted and needsResolution judge access only from those stored values, and every
 * API method builds its client from the stored token and sends the stored user id, so the
 * permission flow must have completed first. Dates for today's reads and for new logs also depend
 * on the UTC offset that requestProfile and requestActualWeightImpl refresh from the user profile.
 */
package com.zalrano.hydrocoach.connections.fitbit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.connections.Connection;
import com.zalrano.hydrocoach.connections.ConnectionResult;
import com.zalrano.hydrocoach.connections.PartnerConnection;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.FitbitApi;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitUser;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitUserWrapper;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWaterLog;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWaterLogs;
import com.zalrano.hydrocoach.connections.fitbit.retrofit.models.FitbitWeightLogWrapper;
import com.zalrano.hydrocoach.share.data.IconNameMapper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.util.Logger;
import com.zalrano.hydrocoach.share.util.query.DataSource;
import com.zalrano.hydrocoach.storage.prefs.AppPreferences;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.zalrano.hydrocoach.util.customtabs.CustomTabsLauncher;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.f_2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FitbitConnection extends PartnerConnection {

    /**
     * Source of the state value generated for each authorization request.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * State of the authorization request in flight. Being static, it is shared by all instances,
     * and volatile makes a write on one thread visible to the thread that handles the redirect. It
     * is set just before the authorize page opens and cleared by the first login callback, so a
     * redirect can be accepted at most once.
     */
    private static volatile String pendingAuthState;

    public FitbitConnection(@NonNull Connection connectionInfo, Context context) {
        super(connectionInfo, context);
    }

    /**
     * Reports success at once and synchronously; the listener is called before this method
     * returns.
     */
    @Override
    public void initialize(@NonNull InitListener initListener) {
        // just need the prefs - nothing to initialize
        initListener.onInitFinished(this, true);
    }

    @Override
    protected void initializeWithUIResolution(@NonNull final InitListener initListener,
                                              final NoResolutionClickListener noResolutionClickListener,
                                              final boolean checkPermission) {

        this.initialize(new InitListener() {

            @Override
            public void onInitFinished(PartnerConnection connection, boolean successful) {
                final Activity activity = getActivity();
                // With no live activity to host a dialog, nothing is shown and the listener is
                // never called.
                if (activity == null || activity.isFinishing() == true)
                    return;

                if (successful == false) {
                    showNoResolutionDialog(noResolutionClickListener);
                    return;
                }

                // Only when checkPermission is set: the stored credentials must cover every
                // supported type that is enabled in settings, or the expired-permission dialog is
                // shown instead of reporting success.
                if (checkPermission == true && arePermissionsGranted(activity, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(activity)) == false) {
                    showPermissionExpiredDialog(noResolutionClickListener);
                    return;
                }

                // Passes the outer instance rather than the connection argument; both refer to
                // this object here.
                initListener.onInitFinished(FitbitConnection.this, true);
            }
        });
    }

    @Override
    public void needsResolution(@NonNull Context context, @NonNull ResolutionCallback callback) {
        // Resolution is needed exactly when the stored credentials fail arePermissionsGranted for
        // the supported types enabled in settings.
        callback.onResolutionChecked(this, !arePermissionsGranted(context, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context)));
    }

    @Override
    public void onNewIntent(@NonNull Activity activity, Intent intent) {
        // The handler's boolean is dropped; intents that are not the login callback simply do
        // nothing.
        handleNewIntentForPermissionRequestFlow(activity, intent);
    }

    @Override
    protected void startRequestPermissionUiFlow(@NonNull final Activity activity, int[] requestedTransactionTypes, NoResolutionClickListener noResolutionClickListener) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.setToolbarColor(ThemeUtils.resolveColor(activity, R.attr.hc_secondary, R.color.hc_light_secondary))
                .build();

        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the authorize page out of the back stack and
        // the recents list once the redirect brings the user back.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        String authState = newAuthState();
        // Must be stored before the tab opens, because the callback rejects any redirect whose
        // state differs from pendingAuthState.
        pendingAuthState = authState;

        // response_type=token makes Fitbit put the token in the redirect itself.
        // expires_in=31536000 seconds asks for a one-year token, and prompt=consent always shows
        // the consent screen. The redirect uri's host fitbit.logincallback contains the
        // "logincallback" marker the callback handler looks for.
        CustomTabsLauncher.openCustomTab(activity, customTabsIntent, Uri.parse("https://www.fitbit.com/oauth2/authorize?response_type=token&client_id="
                + activity.getString(R.string.fitbit_oauth_id)
                + "&scope=profile weight nutrition"
                + "&expires_in=31536000"
                + "&redirect_uri="
                + activity.getString(R.string.fitbit_scheme)
                + "://fitbit.logincallback"
                + "&prompt=consent"
                + "&state=" + authState), new CustomTabsLauncher.UriOpener() {
            // Opener handed to CustomTabsLauncher. It targets the Chrome package first and, if
            // that throws ActivityNotFoundException, clears the package so any viewer can take the
            // uri. If no app can view it, the second startActivity throws out of this method.
            @Override
            public void openUri(@NonNull Activity targetActivity, @NonNull Uri uri) {
                // try Chrome first, then any app that can view the uri
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setPackage("com.android.chrome");
                try {
                    targetActivity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setPackage(null);
                    targetActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns false only for intents that are not the login callback. Every other path returns
     * true after calling onPermissionRequestFinished exactly once, whether or not credentials were
     * stored.
     */
    private boolean handleNewIntentForPermissionRequestFlow(@NonNull Activity activity, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getDataString()) || intent.getDataString().contains("logincallback") == false) {
            return false;
        }

        String url = intent.getDataString();
        Map<String, String> urlMap = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            String[] urlParts = url.split("[#,&,?]");
            for (String part : urlParts) {
                try {
                    // The limit of 2 keeps any further '=' inside the value. A repeated key keeps
                    // its last value.
                    if (part.split("=", 2).length == 2) {
                        urlMap.put(part.split("=", 2)[0], part.split("=", 2)[1]);
                    }
                } catch (Exception e){
                    Logger.log("Error", "No value for parameter");
                }
            }
        }

        String expectedState = pendingAuthState;
        // Cleared before the comparison, so the state is used up even when the check fails. A
        // missing or mismatched state ends the flow without touching stored credentials.
        pendingAuthState = null;
        String returnedState = urlMap.get("state");
        if (expectedState == null || !expectedState.equals(returnedState)) {
            this.onPermissionRequestFinished();
            return true;
        }

        String error = IconNameMapper.asString(urlMap.get("error"));
        if (!TextUtils.isEmpty(error)) {
            // access_denied wipes the stored token, user id and scope. It sets the expiry one
            // millisecond in the past so isAccessTokenExpired reports expired, and disables every
            // partner transaction type in settings before reporting permission_denied. Any other
            // error ends the flow with no message and leaves stored values unchanged.
            if (error.equals("access_denied")) {
                AppPreferences.getInstance(activity).setAccessToken(getInfo().getUniqueId(), null);
                AppPreferences.getInstance(activity).setUserId(getInfo().getUniqueId(), null);
                AppPreferences.getInstance(activity).setAccessTokenExpiresAt(getInfo().getUniqueId(), System.currentTimeMillis() - 1);
                AppPreferences.getInstance(activity).setGrantedScope(getInfo().getUniqueId(), null);

                int[] allTypes = getAllPartnerTransactionTypes();
                for (int type : allTypes) {
                    getInfo().setTransactionTypeEnabledInSettings(activity, type, false);
                }

                this.onPermissionRequestFinished(activity.getString(R.string.permission_denied));

            } else {
                this.onPermissionRequestFinished();
            }

            return true;
        }

        // Token and user id are both required; if either is absent, nothing is stored.
        String fb_access_token = IconNameMapper.asString(urlMap.get("access_token"));
        if (TextUtils.isEmpty(fb_access_token)) {
            this.onPermissionRequestFinished();
            return true;
        }
        String userID = IconNameMapper.asString(urlMap.get("user_id"));
        if (TextUtils.isEmpty(userID)) {
            this.onPermissionRequestFinished();
            return true;
        }
        // -5364666000000L marks an unset value
        long expires_in = -5364666000000L;

        try {
            // For example expires_in=31536000 becomes 31536000000 ms. A missing or non-numeric
            // value throws in parseLong and leaves the sentinel in place.
            expires_in = Long.parseLong(urlMap.get("expires_in")) * 1000; // in seconds -> millis
        } catch (Exception e) {
            // ignored, the unset value is handled below
        }

        if (expires_in == -5364666000000L) {
            this.onPermissionRequestFinished();
            return true;
        }

        // The raw scope string is matched by substring. Either the weight+profile pair or
        // nutrition alone is enough to accept the grant, and the whole string is stored so
        // arePermissionsGranted can check each type later.
        String granted = urlMap.get("scope");
        boolean basicOk = (granted != null && granted.contains("weight") && granted.contains("profile"));
        boolean nutritionOk = (granted != null && granted.contains("nutrition"));
        if (basicOk == false && nutritionOk == false) {
            // neither the basic nor the nutrition scope was granted
            this.onPermissionRequestFinished();
            return true;
        }

        AppPreferences.getInstance(activity).setAccessToken(getInfo().getUniqueId(), fb_access_token);
        AppPreferences.getInstance(activity).setUserId(getInfo().getUniqueId(), userID);
        // Stored as an absolute time: the moment the redirect is handled plus the lifetime in
        // millis.
        AppPreferences.getInstance(activity).setAccessTokenExpiresAt(getInfo().getUniqueId(), (System.currentTimeMillis() + expires_in));
        AppPreferences.getInstance(activity).setGrantedScope(getInfo().getUniqueId(), granted);

        this.onPermissionRequestFinished();
        return true;
    }

    /**
     * Builds 32 lowercase hex characters from 16 random bytes. %02x formats each byte, negative
     * ones included, as exactly two hex digits.
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    @Override
    public boolean arePermissionsGranted(@NonNull Context context, int[] transactionTypes) {
        // Checks run in order: token not expired, token present, user id present. Only then, and
        // only for a non-null, non-empty type array, is each type checked against the stored
        // scope; a null or empty array passes on credentials alone.
        if (isAccessTokenExpired(context)) {
            return false;
        }

        if (TextUtils.isEmpty(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()))) {
            return false;
        }
        if (TextUtils.isEmpty(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()))) {
            return false;
        }
        if (transactionTypes != null && transactionTypes.length > 0) {
            String scope = AppPreferences.getInstance(context).getGrantedScope(getInfo().getUniqueId());
            if (TextUtils.isEmpty(scope)) {
                return false;
            }

            // Substring tests on the stored scope, the same rule used when the grant was accepted.
            boolean basicOk = scope.contains("weight") && scope.contains("profile");
            boolean nutritionOk = scope.contains("nutrition");

            // 10/11 need the nutrition scope, 20/21 weight and profile; other types are never granted
            for (int type : transactionTypes) {
                switch (type) {
                    case 10:
                    case 11:
                        if (!nutritionOk) {
                            return false;
                        }
                        break;

                    case 20:
                    case 21:
                        if (!basicOk) {
                            return false;
                        }
                        break;

                    default:
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * @return whether the access token is unset or expires within the next three minutes
     */
    private boolean isAccessTokenExpired(Context context) {
        // A 180000 ms margin applies. A token expiring at now+120000 gives now+180000 >= expiresAt
        // and counts as expired; one expiring at now+200000 does not.
        long expiresAt = AppPreferences.getInstance(context).getAccessTokenExpiresAt(getInfo().getUniqueId());
        return (expiresAt == -5364666000000L
                || (System.currentTimeMillis() + (3 * 60 * 1000)) >= expiresAt);
    }

    @Override
    protected void requestDrinksOfDayImpl(@NonNull final Context context, @NonNull DataSource dataSource, final DrinksCallback callback, final DrinksResultHandler callbackImpl) {
        String dayAsTxt;
        // For today, the date text is built from the current time and the DataSource day together
        // with the offset stored from the profile. Other days are formatted from the DataSource
        // day without the offset.
        if (dataSource.isToday()) {
            long todayStart = dataSource.getDay().t(new org.joda.time.b_2(System.currentTimeMillis())
                    .s()).c();

            int offset = AppPreferences.getInstance(context).getUtcOffset(getInfo().getUniqueId());

            dayAsTxt = org.joda.time.e.a_2.a("yyyy-MM-dd")
                    .a(new org.joda.time.b_2(todayStart, f_2.a).g(offset));

        } else {
            dayAsTxt = org.joda.time.e.a_2.a("yyyy-MM-dd")
                    .a(dataSource.getDay());
        }

        Logger.log("PartnerSync22", "requestDrinksOfDayImpl() - fitbit requesting day "
                + dayAsTxt);

        try {
            // Token and user id are read from preferences at call time. An exception while
            // building or enqueueing the call goes to onError and is also reported; later outcomes
            // arrive in the callbacks below.
            FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()))
                    .getWaterLogs(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()), dayAsTxt)
                    .enqueue(new Callback<FitbitWaterLogs>() {
                        @Override
                        public void onResponse(@NonNull Call<FitbitWaterLogs> call, @NonNull Response<FitbitWaterLogs> response) {
                            // A non-2xx response is delivered through onError, like a network
                            // failure.
                            if (!response.isSuccessful()) {
                                callbackImpl.onError(new Exception("HTTP " + response.code()), callback);
                                return;
                            }
                            FitbitWaterLogs result = response.body();

                            List<WaterEntry> drinks = new ArrayList<>();
                            if (result != null) {
                                // Logs without an amount or with an empty log id are dropped, so
                                // the list can be shorter than the response or empty.
                                for (FitbitWaterLog log : result.getWater()) {
                                    Float amount = log.getAmount();
                                    String id = IconNameMapper.asString(log.getLogId());
                                    if (amount != null && TextUtils.isEmpty(id) == false) {
                                        WaterEntry entry = new WaterEntry();
                                        entry.setId(id);
                                        // Scaled by 1,000,000 and rounded, the reverse of the
                                        // division used when logging water in ml. For example
                                        // 250.0 becomes 250000000.
                                        entry.setValue((long)Math.round(amount * 1000000d));
                                        drinks.add(entry);
                                    }
                                }
                            }

                            callbackImpl.onResult(drinks, callback);
                        }

                        @Override
                        public void onFailure(@NonNull Call<FitbitWaterLogs> call, @NonNull Throwable t) {
                            // Network and parsing failures reach onError wrapped in a new
                            // Exception.
                            callbackImpl.onError(new Exception(t), callback);
                        }
                    });

        } catch (Exception ex) {
            callbackImpl.onError(ex, callback);
            ErrorReporter.report(ex);
        }
    }

    @Override
    protected List<WaterEntry> requestDrinksOfDayImpl(@NonNull Context context, @NonNull DataSource dataSource) throws IOException {

        String dayAsTxt;
        if (dataSource.isToday()) {
            long todayStart = dataSource.getDay().t(new org.joda.time.b_2(System.currentTimeMillis())
                    .s()).c();

            int offset = AppPreferences.getInstance(context).getUtcOffset(getInfo().getUniqueId());

            dayAsTxt = org.joda.time.e.a_2.a("yyyy-MM-dd")
                    .a(new org.joda.time.b_2(todayStart, f_2.a).g(offset));

        } else {
            dayAsTxt = org.joda.time.e.a_2.a("yyyy-MM-dd")
                    .a(dataSource.getDay());
        }

        Logger.log("PartnerSync22", "requestDrinksOfDayImpl() - fitbit requesting day "
                + dayAsTxt);

        Response<FitbitWaterLogs> response = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()))
                .getWaterLogs(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()), dayAsTxt).execute();

        if (response != null && response.isSuccessful()) {
            FitbitWaterLogs result = response.body();

            List<WaterEntry> drinks = new ArrayList<>();
            if (result != null) {
                for (FitbitWaterLog log : result.getWater()) {
                    Float amount = log.getAmount();
                    String id = IconNameMapper.asString(log.getLogId());

                    if (amount != null && TextUtils.isEmpty(id) == false) {
                        WaterEntry entry = new WaterEntry();
                        entry.setId(id);
                        entry.setValue((long)Math.round(amount * 1000000d));
                        drinks.add(entry);
                    }
                }
            }


            return drinks;
        }

        throw new IOException("Unknown");
    }

    @Override
    protected ConnectionResult insertDrinkImpl(int transactionType, @NonNull Context context, @NonNull IntakeEntry log) {

        // Returns null, with no request made, when the entry holds no amount for this transaction
        // type.
        Long amountNanoliters = IntakeEntry.getAmountOrNull(log, transactionType);
        if (amountNanoliters == null) {
            return null;
        }

        // Blocking profile call made first so the offset read below is current. If it fails, the
        // error is only logged and the previously stored offset is used.
        requestProfile(context); // refreshes the stored utc-offset
        // One decimal with Locale.US, so the separator is always '.'. For example 250000000
        // becomes "250.0", sent with unit "ml".
        String nanoToMilliFloatString = String.format(Locale.US, "%.1f", ( (float) (amountNanoliters.longValue() / (1000d * 1000d)) ));
        long addedDateStamp = log.getIntakeDateTime();
        // An entry with no intake time is logged at the current time.
        if (addedDateStamp == -5364666000000L) {
            addedDateStamp = System.currentTimeMillis();
        }
        int offset = AppPreferences.getInstance(context).getUtcOffset(getInfo().getUniqueId());

        String date = (org.joda.time.e.a_2
                .a("yyyy-MM-dd")
                .a(new org.joda.time.b_2(addedDateStamp, f_2.a).g(offset)));

        FitbitApi api = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()));

        Response<FitbitWaterLogWrapper> response = null;
        Exception exception = null;
        try {
            // Any exception from the request is kept and passed into the failure result rather
            // than thrown.
            response = api.logWater(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()), nanoToMilliFloatString , date, "ml").execute();
        } catch (Exception e) {
            exception = e;
        }

        if (response != null && response.isSuccessful()) {
            String entryId = null;
            FitbitWaterLogWrapper wrapper = response.body();
            if (wrapper != null && wrapper.getWaterLog() != null) {
                entryId = IconNameMapper.asString(wrapper.getWaterLog().getLogId());
            }
            // The log id comes from the response body and may be null when the body lacks a water
            // log.
            return new ConnectionResult(entryId);
        }

        // Covers both thrown exceptions and non-2xx responses; in the HTTP-error case the
        // exception passed is null.
        return new ConnectionResult(1, false, exception);
    }

    @Override
    protected ConnectionResult updateDrinkImpl(int transactionType, @NonNull Context context, @NonNull IntakeEntry log) {

        Long amountNanoliters = IntakeEntry.getAmountOrNull(log, transactionType);
        if (amountNanoliters == null) {
            return null;
        }

        // Without a partner entry id stored for this connection, there is nothing to update and
        // null is returned.
        String entryId = log.getPartnerEntryId(getInfo().getUniqueId());
        if (TextUtils.isEmpty(entryId)) {
            return null;
        }

        String nanoToMilliFloatString = String.format(Locale.US, "%.1f", ( (float) (amountNanoliters.longValue() / (1000d * 1000d)) ));

        FitbitApi api = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<FitbitWaterLogWrapper> response = null;
        Exception exception = null;
        try {
            // Only the amount and unit are sent with the entry id; no date is sent.
            response = api.updateWaterLog(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()), entryId, nanoToMilliFloatString, "ml").execute();
        } catch (Exception e) {
            exception = e;
        }

        if (response != null && response.isSuccessful()) {
            String newEntryId = null;
            FitbitWaterLogWrapper wrapper = response.body();
            if (wrapper != null && wrapper.getWaterLog() != null) {
                newEntryId = IconNameMapper.asString(wrapper.getWaterLog().getLogId());
            }
            // Returns the id from the response body, not the id that was sent.
            return new ConnectionResult(newEntryId);
        }

        return new ConnectionResult(1, false, exception);
    }

    @Override
    protected ConnectionResult deleteDrinkImpl(int transactionType, @NonNull Context context, @NonNull String entryId) {

        FitbitApi api = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Exception exception = null;
        Response<Void> response = null;
        try {
            response = api.deleteWaterLog(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()), entryId).execute();
        } catch (Exception e) {
            exception = e;
        }

        // Only status 204 counts as success; any other code, even another 2xx, yields the failure
        // result.
        if (response != null && response.code() == 204) {
            return new ConnectionResult(null);
        }

        return new ConnectionResult(1, false, exception);
    }

    @Override
    protected WaterEntry requestActualWeightImpl(@NonNull Context context) throws Exception {
        Response<FitbitUserWrapper> response = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()))
                .getProfile(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId())).execute();
        if (response != null && response.isSuccessful()) {

            FitbitUserWrapper wrapper = response.body();
            FitbitUser fitbitUser = null;
            if (wrapper != null) {
                fitbitUser = wrapper.getUser();
            }

            if (fitbitUser != null) {
                String offsetString = fitbitUser.getOffsetFromUTCMillis();
                if (TextUtils.isEmpty(offsetString) == false) {
                    int offset = Integer.parseInt(offsetString);
                    // Updates the stored offset that date formatting elsewhere in this class
                    // relies on.
                    AppPreferences.getInstance(context).setUtcOffset(getInfo().getUniqueId(), offset);
                }
            }

            WaterEntry entry = new WaterEntry();

            Long weight = null;
            if (fitbitUser != null && fitbitUser.getWeight() != null) {

                Double parsedWeight = Double.valueOf(fitbitUser.getWeight());
                if (parsedWeight > 0d) {
                    // Kilograms to grams, rounded; for example "72.35" becomes 72350.
                    weight = Math.round(parsedWeight * 1000d);
                }
            }
            // A missing or non-positive weight leaves the value null, but an entry is still
            // returned.
            entry.setValue(weight);
            return entry;
        }

        throw new IOException("Unknown");
    }

    @Override
    protected ConnectionResult sendWeightImpl(@NonNull Context context, @NonNull WaterEntry entry) {
        // Both weight and day are required; otherwise null is returned and no request is made.
        if (entry.getWeight() == null || entry.getDay() == null) {
            return null;
        }

        requestProfile(context); // refreshes the stored utc-offset

        // Grams to kilograms with two decimals; for example 72350 becomes "72.35".
        String nanoToKilogramString = String.format(Locale.US, "%.2f", ( (entry.getWeight().intValue() / 1000f) ));
        long addedDateStamp = entry.getDay();
        if (addedDateStamp == -5364666000000L) {
            addedDateStamp = System.currentTimeMillis();
        }
        int offset = AppPreferences.getInstance(context).getUtcOffset(getInfo().getUniqueId());

        String date = (org.joda.time.e.a_2
                .a("yyyy-MM-dd")
                .a(new org.joda.time.b_2(addedDateStamp, f_2.a).g(offset) ));

        String timeOfDaySpring = null;
        if (entry.getMillisOfDay() != null) {
            // Built from the day stamp and getMillisOfDay without the stored offset, unlike the
            // date. When millis of day are unknown, the time stays null and is passed as null.
            timeOfDaySpring = (org.joda.time.e.a_2
                    .a("HH:mm:ss")
                    .a(new org.joda.time.b_2(addedDateStamp).t(entry.getMillisOfDay().intValue()) ));
        }

        FitbitApi api = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<FitbitWeightLogWrapper> response = null;
        Exception exception = null;
        try {
            response = api.logWeight(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()), nanoToKilogramString, date, timeOfDaySpring).execute();
        } catch (Exception e) {
            exception = e;
        }

        if (response != null && response.isSuccessful()) {
            String entryId = null;
            FitbitWeightLogWrapper wrapper = response.body();
            if (wrapper != null && wrapper.getFitbitWeightLog() != null) {
                entryId = IconNameMapper.asString(wrapper.getFitbitWeightLog().getLogId());
            }
            return new ConnectionResult(entryId);
        }

        // Failure result for thrown errors and non-2xx responses alike, carrying the captured
        // exception or null.
        return new ConnectionResult(1, false, exception);
    }

    @Override
    protected ConnectionResult deleteWeightImpl(@NonNull Context context, @NonNull String entryId) {
        // An empty id returns null without a request; success again requires status 204.
        if (TextUtils.isEmpty(entryId)) {
            return null;
        }

        FitbitApi api = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Exception exception = null;
        Response<Void> response = null;
        try {
            response = api.deleteWeight(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId()), entryId)
                    .execute();
        } catch (Exception e) {
            exception = e;
        }

        if (response != null && response.code() == 204) {
            return new ConnectionResult(null);
        }

        return new ConnectionResult(1, false, exception);
    }

    @Nullable
    private WaterEntry  requestProfile(@NonNull Context context) {
        FitbitApi api = FitbitClient.getApi(AppPreferences.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<FitbitUserWrapper> response = null;

        try {
            response = api.getProfile(AppPreferences.getInstance(context).getUserId(getInfo().getUniqueId())).execute();
        } catch (Exception e) {
            Logger.logError("PartnerSync22", "error requesting profile", e);
        }

        if (response != null && response.isSuccessful()) {
            FitbitUserWrapper wrapper = response.body();
            FitbitUser fitbitUser = null;
            if (wrapper != null) {
                fitbitUser = wrapper.getUser();
            }

            if (fitbitUser != null) {
                String offsetString = fitbitUser.getOffsetFromUTCMillis();
                if (TextUtils.isEmpty(offsetString) == false) {
                    int offset = Integer.parseInt(offsetString);
                    AppPreferences.getInstance(context).setUtcOffset(getInfo().getUniqueId(), offset);
                }
            }

            WaterEntry entry = new WaterEntry();

            Double weightKgs = null;
            if (fitbitUser != null && fitbitUser.getWeight() != null) {

                try {
                    weightKgs = Double.valueOf(fitbitUser.getWeight());
                } catch (NumberFormatException e) {
                    Logger.logError("PartnerSync22", "error parsing fitbit-weight", e);
                }

                if (weightKgs != null && weightKgs > 0.0d) {
                    // Converted by truncation rather than rounding: 70.5 kg becomes 70500.0 and is
                    // stored as 70500.
                    weightKgs *= 1000; // kgs to grams
                    entry.setValue(weightKgs.longValue());
                    Logger.log("PartnerSync22", "fitbit-weight requested: " + String.valueOf(weightKgs.longValue()) + "g");
                }
            }

            return entry;
        }

        return null;
    }
}
