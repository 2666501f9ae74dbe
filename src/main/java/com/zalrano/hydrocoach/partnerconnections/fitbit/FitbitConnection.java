/*
 * Runs the partner's OAuth login in a browser tab and then uses the stored credentials for every
 * REST call: logging, updating and deleting water logs, logging and deleting weight, reading the
 * profile weight and listing a day's water logs. startRequestPermissionUiFlow opens the authorize
 * page, and the redirect comes back through onNewIntent. handleNewIntentForPermissionRequestFlow
 * parses that redirect and stores the token, user id, absolute expiry and granted scopes in
 * AppPreferences under keys prefixed with getInfo().getUniqueId(). arePermissionsGranted and
 * isAccessTokenExpired later read those same keys. Profile requests also store the account's UTC
 * offset, which every date calculation reads, so the write methods fetch the profile first.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit;

import app.bratevel.DrinksCallback;
import app.bratevel.DrinksCallbackHandler;
import app.bratevel.NoResolutionClickListener;
import app.bratevel.PartnerConnector;
import app.bratevel.BrateVelProvider;
import app.bratevel.ResolutionListener;
import app.bratevel.SyncCompleteListener;
import app.bratevel.SyncInitListener;
import app.bratevel.SyncTarget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.browser.customtabs.CustomTabsIntent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.bridge.TaggedDelegate;
import app.prefs2.AppPreferences;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitApi;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitUser;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitUserWrapper;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLog;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLogs;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWeightLogWrapper;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.google.common.util.concurrent.ThemeHelpers;

import logging.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import browser.UriOpener;

import reminder2.ReminderWindow;

import units.UnitType;

import util.ValueUtils;

import text.PreferenceKeys;

/**
 * The class declares no fields, so all state lives in AppPreferences, and every method re-reads
 * the token, user id and offset at the moment it is called.
 */
public class FitbitConnection extends PartnerConnector {
    public FitbitConnection(BrateVelProvider provider, Context appContext) {
        super(provider, appContext);
    }

    /**
     * Turns the login redirect into stored credentials. It returns false only when the intent is
     * not a login callback. Every other path reports its outcome through
     * onPermissionRequestFinished and returns true.
     */
    private boolean handleNewIntentForPermissionRequestFlow(Activity activity, Intent intent) {
        if(intent==null
                || TextUtils.isEmpty(intent.getDataString())
            || !intent.getDataString().contains("logincallback")){
            return false;
        }

        String url = intent.getDataString();

        String error = null;
        String access_token = null;
        Map<String,String> params = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            // The implicit grant puts its parameters after '#', so splitting on '#', '&' and '?'
            // yields key=value pieces. For
            // "...logincallback#access_token=abc&user_id=U1&expires_in=31536000" the pieces
            // include "access_token=abc", "user_id=U1" and "expires_in=31536000". The scheme and
            // host piece has no '=' and is skipped.
            String pairs[] = url.split("[#,&,?]");
            for (String pair : pairs) {
                try {
                    // Splitting with limit 2 keeps any later '=' inside the value, so "scope=a=b"
                    // stores key "scope" with value "a=b". A repeated key overwrites the earlier
                    // one.
                    if(pair.split("=",2).length==2) {
                        params.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                    }
                } catch (Exception e) {}
            }
        }

        // An error parameter is checked before the token, so it decides the outcome even if a
        // token is also present.
        error = ValueUtils.sanitizeString(params.get("error"));
        if(!TextUtils.isEmpty(error)){
            // A denied request clears the stored token, user id and scopes, and sets the expiry
            // one millisecond in the past. After that, isAccessTokenExpired and
            // arePermissionsGranted both report no access, and every partner transaction type is
            // switched off in settings.
            if(error.equals("access_denied")){
                AppPreferences.getInstance(activity).prefs.edit()
                        .putString(getInfo().getUniqueId() + "_oauth_access_token", null).apply();
                AppPreferences.getInstance(activity).prefs.edit()
                        .putString(getInfo().getUniqueId() + "_oauth_user_id", null).apply();
                AppPreferences.getInstance(activity).prefs.edit()
                        .putLong(getInfo().getUniqueId() + "_oauth_access_token_expire_time", System.currentTimeMillis()-1L).apply();
                AppPreferences.getInstance(activity).prefs.edit()
                        .putString(getInfo().getUniqueId() + "_oauth_granted_scopes", null).apply();
                for(int transactionType : getAllPartnerTransactionTypes()){
                    getInfo().setTransactionTypeEnabledInSettings(activity, transactionType, false);
                }
                onPermissionRequestFinished(false);
            } else {
                onPermissionRequestFinished(true);
            }
            return true;
        }
        // The token and the user id are both required. If either is missing the request fails and
        // any previously stored credentials are left untouched.
        access_token = ValueUtils.sanitizeString(params.get("access_token"));

        if(TextUtils.isEmpty(access_token)){
            onPermissionRequestFinished(false);
            return true;
        }

        String user_id = ValueUtils.sanitizeString(params.get("user_id"));

        if(TextUtils.isEmpty(user_id)){
            onPermissionRequestFinished(false);
            return true;
        }

        // The marker value survives when expires_in is missing or not numeric, because parseLong
        // throws and the exception is swallowed; the next check turns that into a failure. A valid
        // value is in seconds, so 31536000 becomes 31536000000 ms.
        long expire_time = -5364666000000L;
        try {
            expire_time = Long.parseLong(params.get("expires_in")) * 1000;
        } catch (Exception e) {}

        if(expire_time == -5364666000000L){
            onPermissionRequestFinished(false);
            return true;
        }

        String scopeString = params.get("scope");



        // Scopes are matched as substrings of the raw scope string. Weight access needs both
        // "weight" and "profile", while drinks need only "nutrition". The login is rejected unless
        // at least one of these holds.
        boolean isWeightReadGranted = scopeString != null
                && scopeString.contains("weight")
                && scopeString.contains("profile");

        boolean isNutritionGranted = scopeString != null
                && scopeString.contains("nutrition");

        if(!isWeightReadGranted && !isNutritionGranted){
            onPermissionRequestFinished(false);
            return true;
        }

        // These are the keys arePermissionsGranted and isAccessTokenExpired read back. The expiry
        // is saved as an absolute epoch time, now plus the lifetime, so a 31536000-second grant
        // expires 365 days after this moment.
        AppPreferences.getInstance(activity).prefs.edit()
                .putString(getInfo().getUniqueId() + "_oauth_access_token", access_token).apply();
        AppPreferences.getInstance(activity).prefs.edit()
                .putString(getInfo().getUniqueId() + "_oauth_user_id", user_id).apply();
        AppPreferences.getInstance(activity).prefs.edit()
                .putLong(getInfo().getUniqueId() + "_oauth_access_token_expire_time", System.currentTimeMillis() + expire_time).apply();
        AppPreferences.getInstance(activity).prefs.edit()
                .putString(getInfo().getUniqueId() + "_oauth_granted_scopes", scopeString).apply();

        onPermissionRequestFinished(true);
        return true;
    }

    /**
     * The token counts as expired when no expiry is stored (the marker default comes back) or when
     * fewer than 180 seconds remain. For example, with the expiry at now+120000 ms, now+180000 is
     * not below it, so the method returns true; this gives calls a three-minute margin.
     */
    private boolean isAccessTokenExpired(Context context){
        AppPreferences preferences = AppPreferences.getInstance(context);
        String key = PreferenceKeys.concat(getInfo().getUniqueId(), "_oauth_access_token_expire_time");
        long expireTime = preferences.prefs.getLong(key, -5364666000000L);
        if(expireTime==-5364666000000L)
            return true;

        if(System.currentTimeMillis()+180*1000 < expireTime)
            return false;
        else
            return true;
    }

    /**
     * No setup is required, so success is reported immediately on the caller's thread.
     */
    @Override
    public void initialize(SyncInitListener initListener) {
        initListener.onInitFinished(this, true);
    }

    @Override
    public void initializeWithUIResolution(final SyncInitListener initListener,
                                           final NoResolutionClickListener noResolutionClickListener,
                                           final boolean checkPermission){
        // Because initialize calls back synchronously, the activity, dialog and permission checks
        // below all run before this method returns.
        initialize(new SyncInitListener() {
            @Override
            public void onInitFinished(final PartnerConnector partner, boolean successful) {
                Activity activity = getActivity();
                // The dialogs need a live activity. If it is gone or finishing, neither the
                // dialogs nor initListener are called.
                if(activity==null || activity.isFinishing()){
                    return;
                }
                if(!successful) {
                    showNoResolutionDialog(noResolutionClickListener);
                    return;
                }
                if(checkPermission) {
                    //Check for permission
                    Context applicationContext = activity;
                    // Only transaction types that are both supported and enabled in settings are
                    // checked. An empty set passes, because arePermissionsGranted returns true for
                    // it.
                    boolean hasPermissions = arePermissionsGranted(applicationContext, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(activity));
                    if(!hasPermissions) {
                        showPermissionExpiredDialog(noResolutionClickListener);
                        return;
                    }
                }
                initListener.onInitFinished(FitbitConnection.this, true);
                return;
            }
        });
    }

    /**
     * The listener must also implement SyncCompleteListener, or the cast throws
     * ClassCastException. The flag is true while the stored credentials or scopes do not cover the
     * enabled transaction types.
     */
    @Override
    public void needsResolution(Context context, ResolutionListener resListener) {
        boolean needsPermissionDialog
                = !arePermissionsGranted(context, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context));
        ((SyncCompleteListener)resListener).onPartnerReady(FitbitConnection.this, needsPermissionDialog);
    }

    /**
     * The browser returns here after login because the redirect URI uses the app's own scheme and
     * a host containing "logincallback". Other intents make the handler return false without side
     * effects.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent){
        handleNewIntentForPermissionRequestFlow(activity, intent);
    }

    /**
     * Opens the authorization page in a custom tab when a capable browser is known or can be
     * found. Otherwise it uses a plain VIEW intent. The result arrives later through onNewIntent.
     */
    @Override
    public void startRequestPermissionUiFlow(final Activity activity,
                                             int[] transactionTypes,
                                             NoResolutionClickListener onPermissionResNo){

        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

        // OR-ing with 0xff000000 sets the alpha byte to full, so a theme color resolved with
        // transparency still gives an opaque toolbar.
        Integer toolbarColor = ThemeHelpers.resolveThemeColor(activity, R.attr.colorPrimary, R.color.color_primary) | 0xff000000;
        customTabsIntentBuilder.setToolbarColor(toolbarColor);
        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        // This is the same Intent object that launchUrl starts, so the flags set here and the
        // package chosen below apply to the actual launch.
        Intent customTabsLaunchIntent = customTabsIntent.intent;
        customTabsLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY // Finish activity when browser is left
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); // Do not appear in recent apps history
        // response_type=token requests the implicit grant, whose redirect carries access_token,
        // user_id, expires_in and scope for the parser above. The scope always asks for profile,
        // weight and nutrition, and the parser records only what the user actually granted.
        String url = "https://www.fitbit.com/oauth2/authorize"
                +"?response_type=token"
                +"&client_id="+activity.getString(R.string.fitbit_oauth_client_id)
                +"&scope=profile weight nutrition"
                +"&expires_in=31536000" //365 days
                +"&redirect_uri="+activity.getString(R.string.fitbit_oauth_protocol)+"://fitbit.logincallback"
                +"&prompt=consent";
        Uri uri = Uri.parse(url);

        // Fallback used when no custom-tabs browser was chosen. It first targets one fixed browser
        // package and, if that package is absent, clears the package so any app that handles the
        // URI opens it.
        UriOpener opener = new UriOpener() {

            @Override
            public void openUri(Activity activity, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setPackage("com.android.chrome");
                // fall back to any browser if Chrome is not installed
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setPackage(null);
                    activity.startActivity(intent);
                }
            }

        };

        // find (and cache) a browser package that supports custom tabs
        String tabsPackageName = com.bumptech.glide.HydroCoachUtils.customTabsPackageName;
        // The chosen package is cached in a static field, and the scan below runs only while that
        // field is null. If no capable browser exists it stays null, so the scan repeats on every
        // call.
        if(tabsPackageName==null){
            PackageManager packageManager = activity.getPackageManager();
            // Resolving a generic web URI reveals both the default browser and the full list of
            // apps that can view web pages.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            ResolveInfo defaultHandlerInfo = packageManager.resolveActivity(viewIntent, 0);
            String defaultHandlerPackageName = defaultHandlerInfo != null ? defaultHandlerInfo.activityInfo.packageName : null;

            List<ResolveInfo> browserInfos = packageManager.queryIntentActivities(viewIntent, 0);
            List<String> tabsPackages = new ArrayList<>();
            for(ResolveInfo browserInfo : browserInfos){
                // A browser counts as custom-tabs capable when it exposes a service for the custom
                // tabs service action.
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(browserInfo.activityInfo.packageName);
                if(packageManager.resolveService(serviceIntent, 0)!=null){
                    tabsPackages.add(browserInfo.activityInfo.packageName);
                }
            }

            // With no candidates the cache stays null, and with exactly one candidate that package
            // is used without further checks.
            if(tabsPackages.isEmpty()){
                com.bumptech.glide.HydroCoachUtils.customTabsPackageName = null;
            } else if(tabsPackages.size()==1){
                com.bumptech.glide.HydroCoachUtils.customTabsPackageName = tabsPackages.get(0);
            } else {
                // With several candidates, the default browser wins only if it is capable and no
                // resolved activity declares a filter with both data authorities and data paths.
                // Such a filter marks a handler for particular web addresses rather than a general
                // browser.
                boolean useDefaultHandler = false;
                if(!TextUtils.isEmpty(defaultHandlerPackageName)){
                    // an app with a specialized handler for the url is not used as default browser
                    boolean hasSpecializedHandler = false;
                    try {
                        List<ResolveInfo> handlerInfos = activity.getPackageManager()
                                .queryIntentActivities(viewIntent, PackageManager.GET_RESOLVED_FILTER);
                        if(handlerInfos!=null && handlerInfos.size()!=0){
                            for(ResolveInfo handlerInfo : handlerInfos){
                                IntentFilter filter = handlerInfo.filter;
                                if(filter==null || filter.countDataAuthorities()==0
                                        || filter.countDataPaths()==0 || handlerInfo.activityInfo==null){
                                    continue;
                                }
                                hasSpecializedHandler = true;
                                break;
                            }
                        }
                    } catch (RuntimeException e) {
                        // Lookup errors are only logged and count as no specialized handler, so
                        // selection continues.
                        Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
                    }
                    useDefaultHandler = !hasSpecializedHandler && tabsPackages.contains(defaultHandlerPackageName);
                }

                // Otherwise a fixed preference order of package names is tried. If none is
                // installed the field stays null and the plain opener is used.
                if(useDefaultHandler){
                    com.bumptech.glide.HydroCoachUtils.customTabsPackageName = defaultHandlerPackageName;
                } else if(tabsPackages.contains("com.android.chrome")){
                    com.bumptech.glide.HydroCoachUtils.customTabsPackageName = "com.android.chrome";
                } else if(tabsPackages.contains("com.chrome.beta")){
                    com.bumptech.glide.HydroCoachUtils.customTabsPackageName = "com.chrome.beta";
                } else if(tabsPackages.contains("com.chrome.dev")){
                    com.bumptech.glide.HydroCoachUtils.customTabsPackageName = "com.chrome.dev";
                } else if(tabsPackages.contains("com.google.android.apps.chrome")){
                    com.bumptech.glide.HydroCoachUtils.customTabsPackageName = "com.google.android.apps.chrome";
                }
            }
            tabsPackageName = com.bumptech.glide.HydroCoachUtils.customTabsPackageName;
        }

        if(tabsPackageName==null){
            opener.openUri(activity, uri);
        } else {
            customTabsLaunchIntent.setPackage(tabsPackageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Requires a stored token and user id, which arePermissionsGranted checks beforehand. Returns
     * null when there is no amount, the no-argument SyncTarget on any failure, and a SyncTarget
     * with the new log id on success.
     */
    @Override
    public SyncTarget insertDrinkImpl(UnitType unitType,
                                      Context context,
                                      IntakeEntry intakeEntry){
        // The amount uses 1,000,000 units per millilitre, the same scale requestDrinksOfDayImpl
        // produces when it multiplies millilitres by 1,000,000.
        Long value = IntakeEntry.getAmountWithFactorOrNull(intakeEntry, unitType);
        if(value==null)
            return null;

        //re-request profile to avoid wrong timezone from background
        requestProfile(context);

        // The profile call just above refreshes the stored offset used below, and its result is
        // ignored. Locale.US keeps a dot as the decimal separator, so 250000000 becomes "250.0".
        String amount = String.format(Locale.US, "%.1f", (float) (value.longValue()/1E06));
        long intakeDateTime = intakeEntry.getIntakeDateTime();
        // An intake time equal to the marker value is replaced with the current time, so the log
        // still gets a date.
        if(intakeDateTime==-5364666000000L){
            intakeDateTime = System.currentTimeMillis();
        }

        int gmtOffset = AppPreferences.getInstance(context)
                .getOffsetFromUtcMillis(getInfo().getUniqueId());
        // The day is taken from the UTC time shifted by the stored account offset, not from the
        // device zone. For example, 23:30 UTC with an offset of 3600000 ms lands on the following
        // date.
        String date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").print(new DateTime(intakeDateTime, DateTimeZone.UTC).plusMillis(gmtOffset));

        FitbitApi api = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()));

        Response<FitbitWaterLogWrapper> result = null;
        // Network and parsing exceptions are swallowed and leave result null. They therefore end
        // in the same failure SyncTarget as an unsuccessful HTTP status.
        try {
            result = api.logWater(
                    AppPreferences.getInstance(context)
                            .getOauthUserId(getInfo().getUniqueId())
                    , amount, date, "ml").execute();
        } catch (Exception e) {}

        // The success branch may still produce a null log id when the body or its water log is
        // missing.
        if(result==null || !result.isSuccessful()){
            return new SyncTarget();
        } else {
            String logId = null;
            FitbitWaterLogWrapper fitbitWaterLogWrapper = (FitbitWaterLogWrapper)result.body();
            if(fitbitWaterLogWrapper!=null && fitbitWaterLogWrapper.getWaterLog()!=null){
                logId = ValueUtils.sanitizeString(fitbitWaterLogWrapper.getWaterLog().getLogId());
            }
            return new SyncTarget(logId);
        }
    }

    @Override
    public SyncTarget updateDrinkImpl(UnitType unitType,
                                      Context context,
                                      IntakeEntry intakeEntry){
        Long value = IntakeEntry.getAmountWithFactorOrNull(intakeEntry, unitType);
        if(value==null)
            return null;

        // An update needs the partner entry id that an earlier insert stored for this connector.
        // Without it, null is returned and no request is made.
        String id = intakeEntry.getPartnerEntryId(getInfo().getUniqueId());
        if(TextUtils.isEmpty(id))
            return null;

        // Uses the same scaling as insertDrinkImpl. Unlike insert, it sends no date and does not
        // re-request the profile, so the existing log keeps its day.
        String amount = String.format(Locale.US, "%.1f", (float) (value.longValue()/1E06));

        FitbitApi api = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()));

        Response<FitbitWaterLogWrapper> result = null;
        try {
            result = api.updateWaterLog(
                    AppPreferences.getInstance(context)
                            .getOauthUserId(getInfo().getUniqueId())
                    ,id, amount, "ml").execute();
        } catch (Exception e) {}

        if(result==null || !result.isSuccessful()){
            return new SyncTarget();
        } else {
            String logId = null;
            FitbitWaterLogWrapper fitbitWaterLogWrapper = (FitbitWaterLogWrapper)result.body();
            if(fitbitWaterLogWrapper!=null && fitbitWaterLogWrapper.getWaterLog()!=null){
                logId = ValueUtils.sanitizeString(fitbitWaterLogWrapper.getWaterLog().getLogId());
            }
            return new SyncTarget(logId);
        }
    }

    /**
     * The id is sent as given. The outcome is judged only by the HTTP status code, not by a
     * response body.
     */
    @Override
    public SyncTarget deleteDrinkImpl(UnitType unitType, Context context, String id){
        FitbitApi api = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()));

        Response<?> result = null;
        try {
            result = api.deleteWaterLog(
                    AppPreferences.getInstance(context)
                    .getOauthUserId(getInfo().getUniqueId())
                    ,id).execute();
        } catch (Exception e) {}

        // Only HTTP 204 counts as a successful delete. Any other status, even another 2xx, or a
        // swallowed exception gives the no-argument SyncTarget.
        if(result==null || result.code() != 204){
            return new SyncTarget();
        } else {
            return new SyncTarget(null);
        }
    }

    /**
     * Unlike the write methods, this one lets errors propagate. These include execute()
     * exceptions, a non-successful status rethrown as IOException, and NumberFormatException from
     * the offset or weight fields.
     */
    @Override
    public PartnerConnectionResult requestActualWeightImpl(Context context) throws Exception {
        FitbitApi api = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()));

        Response<FitbitUserWrapper> result = api.getProfile(AppPreferences.getInstance(context)
                .getOauthUserId(getInfo().getUniqueId())).execute();
        if(result==null || !result.isSuccessful()){
            throw new IOException("Unknown");
        } else {
            FitbitUserWrapper user = (FitbitUserWrapper)result.body();
            FitbitUser per = user==null ? null : user.getUser();
            if(per!=null){
                // The offset is stored as milliseconds for later date calculations; "-18000000" is
                // stored as -18000000.
                String gmtOffset = per.getOffsetFromUTCMillis();
                if(!TextUtils.isEmpty(gmtOffset)) {
                    int gmtOffsetInt = Integer.parseInt(gmtOffset);
                    AppPreferences.getInstance(context).prefs.edit()
                            .putInt(getInfo().getUniqueId() + "_offset_from_utc_millis", gmtOffsetInt).apply();
                }
            }

            PartnerConnectionResult drinkEntry2 = new PartnerConnectionResult();
            Long weight = null;
            if(per!=null && per.getWeight()!=null){
                // Weight arrives in kilograms and is returned in grams, so 72.5 becomes 72500.
                // Zero or negative values leave the result's value null while still returning a
                // result.
                Double weightKG = Double.valueOf(per.getWeight());
                if(weightKG > 0) weight = Math.round(weightKG * 1000);
            }
            drinkEntry2.setValue(weight);
            return drinkEntry2;
        }
    }

    /**
     * Synchronous variant of the day request. It blocks on execute(), throws IOException on a
     * non-successful status, and otherwise returns a possibly empty list.
     */
    public List<PartnerConnectionResult> requestDrinksOfDayImpl(Context context,
                                                    ReminderWindow requestDate) throws IOException {
        String date;
        // When the next window contains the current moment, the date is today's start combined
        // with the current time of day and shifted by the stored offset. Otherwise the start of
        // the requested day is formatted in its own zone.
        if(requestDate.nextWindow.containsNow()){
            long millis = requestDate.startOfToday.withMillisOfDay(new DateTime(System.currentTimeMillis()).getMillisOfDay()).getMillis();
            int gmtOffset = AppPreferences.getInstance(context)
                    .getOffsetFromUtcMillis(getInfo().getUniqueId());
            date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").print(new DateTime(millis, DateTimeZone.UTC).plusMillis(gmtOffset));
        } else {
            date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").print(requestDate.startOfToday);
        }

        Response<FitbitWaterLogs> result = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()))
                .getWaterLogs(AppPreferences.getInstance(context)
                        .getOauthUserId(getInfo().getUniqueId()), date).execute();
        if(result==null || !result.isSuccessful()){
            throw new IOException("Unknown");
        }

        FitbitWaterLogs waterLog = (FitbitWaterLogs)result.body();
        List<PartnerConnectionResult> listWater = new ArrayList<>();
        if (waterLog != null) {
            // Each log with an amount and a non-empty id becomes one result. Millilitres are
            // scaled by 1,000,000, so 330.0 becomes 330000000, which insertDrinkImpl divides back
            // out. Logs missing either field are dropped silently.
            for (FitbitWaterLog wat : waterLog.getWater()) {
                Float amount = wat.getAmount(); //ml
                String id = ValueUtils.sanitizeString(wat.getLogId());
                if (amount != null && !TextUtils.isEmpty(id)) {
                    PartnerConnectionResult water = new PartnerConnectionResult();
                    water.setId(id);
                    long value = Math.round(amount*1000000d);
                    water.setValue(value);
                    listWater.add(water);
                }
            }
        }
        return listWater;
    }

    /**
     * Sends a weight entry and returns its log id on success. It returns null when the entry lacks
     * weight or day, and the no-argument SyncTarget on any request failure.
     */
    @Override
    public SyncTarget sendWeightImpl(Context context,
                                     WaterEntry water){
        // Both the weight and the day must be set; otherwise nothing is sent.
        if(water.getGram()==null || water.getDay()==null)
            return null;

        //re-request profile to avoid wrong timezone from background
        requestProfile(context);

        // Grams are sent as kilograms with two decimals and a dot separator, so 72500 becomes
        // "72.50".
        String amount = String.format(Locale.US, "%.2f", water.getGram() / 1000f);
        long dateTime = water.getDay();
        if(dateTime ==-5364666000000L){
            dateTime = System.currentTimeMillis();
        }

        String timeStr = null;

        int gmtOffset = AppPreferences.getInstance(context)
                .getOffsetFromUtcMillis(getInfo().getUniqueId());
        String date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").print(new DateTime(dateTime, DateTimeZone.UTC).plusMillis(gmtOffset));

        // The time of day is formatted only when the entry carries one. Otherwise timeStr stays
        // null and is passed to logWeight as null.
        if(water.getMillisOfDay()!=null) {
            timeStr = org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss").print(
                    new DateTime(dateTime).withMillisOfDay(water.getMillisOfDay()));
        }

        FitbitApi api = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()));

        Response<FitbitWeightLogWrapper> result = null;
        try {
            result = api.logWeight(
                    AppPreferences.getInstance(context)
                            .getOauthUserId(getInfo().getUniqueId())
                    ,amount, date, timeStr).execute();
        } catch (Exception e) {}

        // Failure and success handling matches insertDrinkImpl, except that the log id is read
        // from the weight log.
        if(result==null || !result.isSuccessful()){
            return new SyncTarget();
        } else {
            String logId = null;
            FitbitWeightLogWrapper fitbitWaterLogWrapper = (FitbitWeightLogWrapper)result.body();
            if(fitbitWaterLogWrapper!=null && fitbitWaterLogWrapper.getFitbitWeightLog()!=null){
                logId = ValueUtils.sanitizeString(fitbitWaterLogWrapper.getFitbitWeightLog().getLogId());
            }
            return new SyncTarget(logId);
        }
    }

    /**
     * An empty id returns null before any request is built.
     */
    @Override
    public SyncTarget deleteWeightImpl(Context context,
                                       String id){
        if(TextUtils.isEmpty(id))
            return null;

        FitbitApi api = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()));

        Response<?> result = null;
        try {
            result = api.deleteWeight(
                    AppPreferences.getInstance(context)
                    .getOauthUserId(getInfo().getUniqueId())
                    , id).execute();
        } catch (Exception e) {}

        // Uses the same 204-only success rule as deleteDrinkImpl.
        if(result==null || result.code() != 204){
            return new SyncTarget();
        } else {
            return new SyncTarget(null);
        }
    }

    /**
     * Asynchronous variant of the day request. The outcome goes to callbackImpl, which must also
     * be a TaggedDelegate, or the cast throws inside the Retrofit callback.
     */
    @Override
    public void requestDrinksOfDayImpl(Context context,
                                       ReminderWindow requestDate,
                                       DrinksCallback drinksCallback,
                                       DrinksCallbackHandler callbackImpl){
        String date;
        if(requestDate.nextWindow.containsNow()){
            long millis = requestDate.startOfToday.withMillisOfDay(new DateTime(System.currentTimeMillis()).getMillisOfDay()).getMillis();
            int gmtOffset = AppPreferences.getInstance(context)
                    .getOffsetFromUtcMillis(getInfo().getUniqueId());
            date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").print(new DateTime(millis, DateTimeZone.UTC).plusMillis(gmtOffset));
        } else {
            date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").print(requestDate.startOfToday);
        }

        // Exceptions while building or enqueueing the call go to the same failure callback and are
        // also logged, so callers see setup errors the same way as network errors.
        try {
            FitbitApi api = FitbitClient.getApi(
                    AppPreferences.getInstance(context)
                            .getOauthAccessToken(getInfo().getUniqueId()));

            Call<FitbitWaterLogs> call = api.getWaterLogs(AppPreferences.getInstance(context)
                    .getOauthUserId(getInfo().getUniqueId()), date);
            call.enqueue(new Callback<FitbitWaterLogs>() {
                @Override
                public void onResponse(Call<FitbitWaterLogs> call, Response<FitbitWaterLogs> result) {
                    // A non-successful HTTP status is reported as an IOException, mirroring the
                    // synchronous variant.
                    if(result==null || !result.isSuccessful()){
                        ((TaggedDelegate)callbackImpl).onDrinksRequestFailed(new IOException("Unknown"), drinksCallback);
                        return;
                    }
                    FitbitWaterLogs waterLog = (FitbitWaterLogs)result.body();
                    List<PartnerConnectionResult> listWater = new ArrayList<>();
                    if (waterLog != null) {
                        for (FitbitWaterLog wat : waterLog.getWater()) {
                            Float amount = wat.getAmount(); //ml
                            String id = ValueUtils.sanitizeString(wat.getLogId());
                            if (amount != null && !TextUtils.isEmpty(id)) {
                                PartnerConnectionResult water = new PartnerConnectionResult();
                                water.setId(id);
                                long value = Math.round(amount*1000000d);
                                water.setValue(value);
                                listWater.add(water);
                            }
                        }
                    }
                    ((TaggedDelegate)callbackImpl).onDrinksLoaded(new ArrayList<>(listWater), drinksCallback);
                }

                // Transport failures arrive as Throwable and are wrapped, so the handler always
                // receives an Exception.
                @Override
                public void onFailure(Call<FitbitWaterLogs> call, Throwable throwable) {
                    ((TaggedDelegate)callbackImpl).onDrinksRequestFailed(new Exception(throwable), drinksCallback);
                }
            });
        } catch (Exception ex){
            ((TaggedDelegate)callbackImpl).onDrinksRequestFailed(ex, drinksCallback);
            ErrorLogger.log(ex);
        }
    }

    /**
     * Fetches the profile for the write methods. Request errors are logged and give null, while a
     * successful response refreshes the stored offset and returns the weight in grams.
     */
    private PartnerConnectionResult requestProfile(Context context){
        FitbitApi api = FitbitClient.getApi(
                AppPreferences.getInstance(context)
                        .getOauthAccessToken(getInfo().getUniqueId()));

        Response<FitbitUserWrapper> result = null;
        //request profile for timezone offset
        try {
            result = api.getProfile(AppPreferences.getInstance(context)
                    .getOauthUserId(getInfo().getUniqueId())).execute();
        } catch (Exception ex){
            Log.e("PartnerSync22", "error requesting profile", ex);
        }
        if(result!=null && result.isSuccessful()) {
            FitbitUserWrapper user = (FitbitUserWrapper)result.body();
            FitbitUser per = user==null ? null : user.getUser();
            if(per!=null){
                String gmtOffset = per.getOffsetFromUTCMillis();
                if(!TextUtils.isEmpty(gmtOffset)) {
                    int gmtOffsetInt = Integer.parseInt(gmtOffset);
                    AppPreferences.getInstance(context).prefs.edit()
                            .putInt(getInfo().getUniqueId() + "_offset_from_utc_millis", gmtOffsetInt).apply();
                }
            }

            PartnerConnectionResult profileEntry = new PartnerConnectionResult();
            Double weight = null;
            if(per!=null && per.getWeight()!=null){
                try {
                    weight = Double.valueOf(per.getWeight());
                } catch (NumberFormatException ex) {
                    Log.e("PartnerSync22", "error parsing fitbit-weight", ex);
                }
                // Parse failures and non-positive weights become null. Kilograms become grams, so
                // 80.0 gives a value of 80000.
                weight = weight==null || weight <=0 ? null : weight * 1000;
                if(weight!=null) {
                    profileEntry.setValue(weight.longValue());
                    String.valueOf(weight.longValue());
                }
            }
            return profileEntry;
        }
        return null;
    }

    /**
     * Returns true for a null or empty list. Otherwise it needs an unexpired token, a stored
     * token, a stored user id and stored scopes, and every requested transaction type must be
     * covered by a granted scope.
     */
    @Override
    public boolean arePermissionsGranted(Context context, int[] transactionTypes){
        if(transactionTypes==null || transactionTypes.length<=0){
            return true;
        }

        if(isAccessTokenExpired(context)){
            return false;
        }
        if(TextUtils.isEmpty(AppPreferences.getInstance(context)
                .getOauthAccessToken(getInfo().getUniqueId()))){
            return false;
        }
        if(TextUtils.isEmpty(AppPreferences.getInstance(context)
                .getOauthUserId(getInfo().getUniqueId()))){
            return false;
        }
        AppPreferences preferences = AppPreferences.getInstance(context);
        String key = PreferenceKeys.concat(getInfo().getUniqueId(), "_oauth_granted_scopes");
        String scopeString = preferences.prefs.getString(key, null);

        if(TextUtils.isEmpty(scopeString)){
            return false;
        }

        boolean isWeightReadGranted = scopeString.contains("weight")
                && scopeString.contains("profile");

        boolean isNutritionGranted = scopeString.contains("nutrition");

        // Codes 10 and 11 need the nutrition scope, and 20 and 21 need weight plus profile. Any
        // other code counts as not granted, so a single unknown code denies the whole request.
        for(int ttype : transactionTypes){
            boolean hasPermissionForTransactionType;
            switch (ttype){
                // drink transactions need the nutrition scope
                case 10:
                case 11:
                    hasPermissionForTransactionType = isNutritionGranted;
                    break;
                // weight transactions need the weight and profile scopes
                case 20:
                case 21:
                    hasPermissionForTransactionType = isWeightReadGranted;
                    break;
                default:
                    hasPermissionForTransactionType = false;
                    break;
            }
            if(hasPermissionForTransactionType==false){
                return false;
            }
        }

        return true;
    }
}
