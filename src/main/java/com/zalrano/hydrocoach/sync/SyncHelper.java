/*
 * Keeps drink logs, cup sizes, target amounts, weights, lifestyles, weather, the preferences
 * snapshot and the premium state in step between the local content provider or AccountPreferences
 * and a cloud backend. A push runs getLocalChanges to collect items changed locally after their
 * last server stamp, sends them with updateAll, then lets updateSentEntities write the returned
 * server ids and timestamps back by list position. A pull builds one query per kind enabled in a
 * Bundle with buildCloudQueries, and updateLocalData upserts each result by server_id or copies it
 * into AccountPreferences. The static mCloudBackend and mCredential are shared by the sync methods
 * and must be set by setupCloudBackend before a push, pull or subscription runs. The lastSynced
 * preference, where -5364666000000L means no sync yet, chooses between full and incremental pulls;
 * the other methods store pushed notifications and wrap the platform's account and master sync
 * switches.
 */
package com.zalrano.hydrocoach.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.backend.core.CloudBackendMessaging;
import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.backend.core.CloudQuery;
import com.zalrano.hydrocoach.backend.core.Filter;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.provider.HydrocoachContract.DrinkLogs;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachProvider;
import com.zalrano.hydrocoach.util.AccountUtils;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.DateUtils;
import com.zalrano.hydrocoach.util.GoogleAnalyticsUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.RemindingTime;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;
import static com.zalrano.hydrocoach.util.LogUtils.LOGE;

public class SyncHelper {
    static final String TAG = LogUtils.makeLogTag(SyncHelper.class);
    /**
     * Selects rows that still need uploading. A row qualifies if the server never stamped it (0 or
     * NULL), or if its local edit is later than 15 s before the server's last stamp, and if it has
     * fewer retries than ConstUtils.getSyncRetries() allows. Example: client_updated_at 100000 and
     * server_updated_at 110000 give 115000 > 110000, so the row is chosen; with server_updated_at
     * 120000 it is not. The limit is read once, when the class is initialised, because this static
     * final string is built from a method call at that time.
     */
    private static final String SELECTION_TO_SYNC =
            "(server_updated_at = 0 OR server_updated_at IS NULL OR (client_updated_at + 15000) > server_updated_at) AND sync_retries < "
                    + ConstUtils.getSyncRetries();

    private static final int LOCAL_VERSION_CURRENT = 1;
    /**
     * Bit flags: FLAG_SYNC_LOCAL is 1 and FLAG_SYNC_REMOTE is 1 << 1 = 2, so they occupy separate
     * bits and can be combined, e.g. 1 | 2 = 3 stands for both.
     */
    public static final int FLAG_SYNC_LOCAL = 1;
    public static final int FLAG_SYNC_REMOTE = 1 << 1; // 2

    /**
     * Credential whose selected account name becomes the _createdBy value in every cloud query
     * filter. It stays null until setupCloudBackend runs, and buildCloudQueries calls that method
     * when the credential or its account name is missing.
     */
    private static GoogleAccountCredential mCredential;
    /**
     * Single backend client shared by all callers of these static methods and created only by
     * setupCloudBackend. The push, subscribe and premium methods use it without a null check, so
     * setup must have happened before them; the pull methods reach it only after buildCloudQueries
     * has had the chance to create it.
     */
    private static CloudBackendMessaging mCloudBackend;
    private Context mContext;

    public SyncHelper(Context context) {
        mContext = context;
    }


    /**
     * Requests a manual sync for the authority com.zalrano.hydrocoach. SYNC_EXTRAS_MANUAL is
     * written into the caller's own Bundle, so the flag stays set in that object after the call,
     * and any kind flags already in it (see getSyncAllBundle) travel with the request.
     */
    public static void requestManualSync(Account account, Bundle bundle) {
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        ContentResolver.requestSync(account, "com.zalrano.hydrocoach", bundle);
    }

    /**
     * Requests a sync whose new Bundle carries only SYNC_EXTRAS_INITIALIZE, so none of the
     * per-kind flags such as drink_logs are set in its extras.
     */
    public static void requestInitialSync(Account account) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);

        ContentResolver.requestSync(account, "com.zalrano.hydrocoach", bundle);
    }

    /**
     * Registers a listener on the _broadcast topic that stores each received message as a row in
     * BroadcastNotifications. The ContentResolver is taken from the given context up front and
     * captured by the callback. mCloudBackend must already exist, because it is used here without
     * a check.
     */
    public static void subscribeToBroadcast(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final CloudCallbackHandler<CloudEntity> callback = new CloudCallbackHandler<CloudEntity>() {

            @Override
            public void onComplete(CloudEntity results) {

                LogUtils.LOGD("ParseDemo", "Received Broadcast Push: " + results);
                ContentValues values = new ContentValues();
                values.put(HydrocoachContract.BroadcastNotifications.COLUMN_NAME_RECEIVED_CLOUD_ID, results.getId());
                // alert, action and title are read through toString(), so every message is
                // expected to carry all three properties.
                values.put(HydrocoachContract.BroadcastNotifications.COLUMN_NAME_ALERT, results.get("alert").toString());
                values.put(HydrocoachContract.BroadcastNotifications.COLUMN_NAME_ACTION, results.get("action").toString());
                values.put(HydrocoachContract.BroadcastNotifications.COLUMN_NAME_TITLE, results.get("title").toString());
                values.put(HydrocoachContract.BroadcastNotifications.COLUMN_NAME_CLOUD_CREATED_AT, results.getCreatedAt().getTime());
                //TODO implement cloud update time
                values.put(HydrocoachContract.BroadcastNotifications.COLUMN_NAME_CLOUD_UPDATED_AT, results.getCreatedAt().getTime());
                resolver.insert(HydrocoachContract.BroadcastNotifications.CONTENT_URI, values);
            }

            @Override
            public void onError(IOException exception) {
                LogUtils.LOGE(TAG, "Failed to receive Broadcast older than 100", exception);
            }
        };
        mCloudBackend.subscribeToCloudMessage("_broadcast", callback, 100);
    }

    /**
     * Registers a listener on the _sync topic. Each message is first stored in SyncNotifications.
     * When its action is request, the listener either asks for a sync right away or, with no
     * network, records the request in SyncRequests. Like subscribeToBroadcast, it needs
     * mCloudBackend to be set up beforehand.
     */
    public static void subscribeToSync(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final CloudCallbackHandler<CloudEntity> callback = new CloudCallbackHandler<CloudEntity>() {

            @Override
            public void onComplete(CloudEntity results) {
                LogUtils.LOGD("ParseDemo", "Received Sync Push: " + results);
                LogUtils.LOGD("_SYNC", "step into Sync Callback");
                ContentValues values = new ContentValues();
                values.put(HydrocoachContract.SyncNotifications.COLUMN_NAME_RECEIVED_CLOUD_ID, results.getId());
                values.put(HydrocoachContract.SyncNotifications.COLUMN_NAME_ALERT, results.get("alert").toString());
                values.put(HydrocoachContract.SyncNotifications.COLUMN_NAME_ACTION, results.get("action").toString());
                values.put(HydrocoachContract.SyncNotifications.COLUMN_NAME_TITLE, results.get("title").toString());
                values.put(HydrocoachContract.SyncNotifications.COLUMN_NAME_CLOUD_CREATED_AT, results.getCreatedAt().getTime());
                //TODO implement cloud update time
                values.put(HydrocoachContract.SyncNotifications.COLUMN_NAME_CLOUD_UPDATED_AT, results.getCreatedAt().getTime());
                // The notification row is written for every message, whatever its action, before
                // the action is examined.
                Uri insertedUri = resolver.insert(HydrocoachContract.SyncNotifications.CONTENT_URI, values);
                LogUtils.LOGD("_SYNC", "Sync Callback inserted resultUri = " + insertedUri);
                if (results.get("action").toString().equals("request")) {
                    // The anonymous callback has no context of its own, so the online check and
                    // the account lookup go through HydrocoachProvider.getAppContext().
                    if (isOnline(HydrocoachProvider.getAppContext())) {
                        // Builds the account from the current account name in PreferenceHepler
                        // with the type com.google. It then requests a sync with an empty Bundle,
                        // so none of the per-kind flags are set in the extras.
                        Account mAccount = new Account(PreferenceHepler.getCurrentAccount(HydrocoachProvider.getAppContext()), "com.google");
                        ContentResolver.requestSync(mAccount, "com.zalrano.hydrocoach", new Bundle());
                    } else {
                        // Offline path: values still holds every notification column set above.
                        // The action is set again and the SyncNotifications received column is set
                        // to 1, then the same map is inserted into SyncRequests, so the request is
                        // kept in the database instead of being dropped.
                        values.put(HydrocoachContract.SyncRequests.COLUMN_NAME_ACTION, "request");
                        values.put(HydrocoachContract.SyncNotifications.COLUMN_NAME_RECEIVED, 1);
                        resolver.insert(HydrocoachContract.SyncRequests.CONTENT_URI, values);
                        LogUtils.LOGD("_SYNC", "Inserted Sync Request to postpone sync (due to no network) into db");
                    }
                }
            }

            @Override
            public void onError(IOException exception) {
                LogUtils.LOGD("_SYNC", "Sync Callback error");
                LogUtils.LOGE(TAG, "Failed to receive Sync older than 100", exception);
            }
        };
        mCloudBackend.subscribeToCloudMessage("_sync", callback, 100);
    }


    /*
    * Sync methods
    */
    public static void performSyncAsync(final Context context, final boolean serverUpdate, final Bundle bundle) {
        // Non-blocking push, followed by a non-blocking pull unless serverUpdate is true. Local
        // changes for the kinds enabled in bundle are collected and sent with one updateAll call.
        // Its callback stores the returned server metadata and then starts
        // queryDataFromServerAsync with the same bundle. When there is nothing to send, the pull
        // starts at once. With no network the method returns before reading the database.
        LogUtils.LOGD("_SYNC", "step into performSyncAsync()");

        if (!isOnline(context)) {
            LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
            return;
        }

        // The map holds two lists of equal length under the keys CloudEntity and SyncedIds.
        // Position k in both lists describes the same item, and updateSentEntities depends on that
        // when it matches results to rows.
        final Map<String, List<?>> unsyncedEntities = getLocalChanges(context, bundle);

        // The casts match the list types that getLocalChanges stores under these two keys.
        final List<CloudEntity> sendEntities = (List<CloudEntity>) unsyncedEntities.get("CloudEntity");
        final List<Integer> updatedEntityIds = (List<Integer>) unsyncedEntities.get("SyncedIds");

        // Runs when updateAll finishes. Both the local write-back and the follow-up pull happen
        // inside it, so neither starts before the server has answered.
        final CloudCallbackHandler<List<CloudEntity>> callback = new CloudCallbackHandler<List<CloudEntity>>() {
            @Override
            public void onComplete(List<CloudEntity> result) {
                //update local db
                if (result == null) {
                    LogUtils.LOGD("_SYNC", "sync to server completed, result = null");
                } else {
                    LogUtils.LOGD("_SYNC", "sync to server completed with " + result.size() + " results");
                    // Writing server ids onto the sent rows before the pull matters.
                    // updateLocalData matches pulled entities by server_id, so a row still without
                    // its id would not match its own server copy, and that copy would be inserted
                    // as a second row.
                    updateSentEntities(context, result, updatedEntityIds);
                }
                // serverUpdate true means push only: nothing is pulled after a successful upload.
                if (!serverUpdate) {
                    queryDataFromServerAsync(context, bundle);
                }
            }

            @Override
            public void onError(IOException exception) {
                LogUtils.LOGD("_SYNC", "sync to server error: " + exception.getMessage());
            }
        };

        // updateAll is called only when at least one entity was collected, so no empty request is
        // sent.
        if (sendEntities != null && sendEntities.size() > 0) {
            LogUtils.LOGD("_SYNC", "execute updateAll to server");
            mCloudBackend.updateAll(sendEntities, callback);
        } else {
            LogUtils.LOGD("_SYNC", "no local changes detected");
            // Nothing to upload, so the method goes straight to the pull, again only when
            // serverUpdate is false.
            if (!serverUpdate) {
                queryDataFromServerAsync(context, bundle);
            }
        }
    }

    /**
     * Blocking push without a pull. It returns early when offline, for a guest account, or when
     * getLocalChanges finds nothing; otherwise it sends everything with a synchronous updateAll
     * and writes the returned server metadata back. When the server rejects one entity with a 401,
     * the method raises that entity's retry count, so an entity the server keeps refusing
     * eventually stops being sent.
     */
    public static void sendLocalChanges(Context context, Bundle bundle) {
        LogUtils.LOGD("_SYNC", "step into sendLocalChanges()");

        if (!isOnline(context)) {
            LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
            return;
        }

        // Guest accounts never upload, and this is checked before any database read.
        if (AccountUtils.isGuestAccount(context)) {
            LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
            return;
        }

        final Map<String, List<?>> unsyncedEntities = getLocalChanges(context, bundle);

        final List<CloudEntity> sendEntities = (List<CloudEntity>) unsyncedEntities.get("CloudEntity");
        final List<Integer> updatedEntityIds = (List<Integer>) unsyncedEntities.get("SyncedIds");

        // don't sync, if there are no local changes
        if (sendEntities == null || sendEntities.size() == 0) {
            LogUtils.LOGD("_SYNC", "no local changes");
            return;
        }

        List<CloudEntity> results = null;

        // sync
        if (sendEntities.size() > 0) {
            LogUtils.LOGD("_SYNC", "execute updateAll to server");
            try {
                // Synchronous overload of updateAll: the call returns the saved entities or
                // throws, and only then does the method continue.
                results = mCloudBackend.updateAll(sendEntities);
            } catch (Exception e) {
                // Some exceptions carry no message; the fallback text keeps the warning logged at
                // the end of this block from printing null.
                String exceptionMessage = e.getMessage() == null ? "CloudBackend null" : e.getMessage();

                // if exception is a GoogleJsonResponseException
                if (e instanceof GoogleJsonResponseException) {
                    int statusCode = ((GoogleJsonResponseException) e).getStatusCode();
                    GoogleJsonError details = ((GoogleJsonResponseException) e).getDetails();
                    String server_id = null;
                    if (statusCode == 401 &&
                            details.getMessage().contains("Insufficient permission for updating a CloudEntity")) {
                        // Cuts the id out of the error text, from the start of CE: up to the first
                        // " of ". Example: for a message containing CE:42 of drink_logs, server_id
                        // becomes CE:42, prefix included, and that string is then compared with
                        // the server_id column below.
                        server_id = details.getMessage().
                                substring(details.getMessage().indexOf("CE:"), details.getMessage().
                                        indexOf(" of "));

                        // increase the sync retries of the rejected entity
                        Cursor cursor = null;
                        Uri targetUri = null;
                        try {
                            // The kind is the first substring the message contains, tested in the
                            // order drink_logs, cup_sizes, target_amounts, weights, lifestyles,
                            // weather, preferences, is_premium. Each table branch reads the row's
                            // current retry count and chooses the URI for the update below.
                            if (details.getMessage().contains("drink_logs")) {
                                cursor = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, null,
                                        "server_id=?", new String[]{server_id}, null);
                                // Wraps the DrinkLogs URI the same way updateSentEntities does,
                                // with addSuppressSHealthSyncParameter applied on top of the two
                                // parameters the other tables get.
                                targetUri = HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.DrinkLogs.CONTENT_URI)));
                            } else if (details.getMessage().contains("cup_sizes")) {
                                cursor = context.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, null,
                                        "server_id=?", new String[]{server_id}, null);
                                targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.CupSizes.CONTENT_URI));
                            } else if (details.getMessage().contains("target_amounts")) {
                                cursor = context.getContentResolver().query(HydrocoachContract.TargetAmounts.CONTENT_URI, null,
                                        "server_id=?", new String[]{server_id}, null);
                                targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.TargetAmounts.CONTENT_URI));
                            } else if (details.getMessage().contains("weights")) {
                                cursor = context.getContentResolver().query(HydrocoachContract.Weights.CONTENT_URI, null,
                                        "server_id=?", new String[]{server_id}, null);
                                targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weights.CONTENT_URI));
                            } else if (details.getMessage().contains("lifestyles")) {
                                cursor = context.getContentResolver().query(HydrocoachContract.Lifestyles.CONTENT_URI, null,
                                        "server_id=?", new String[]{server_id}, null);
                                targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Lifestyles.CONTENT_URI));
                            } else if (details.getMessage().contains("weather")) {
                                cursor = context.getContentResolver().query(HydrocoachContract.Weather.CONTENT_URI, null,
                                        "server_id=?", new String[]{server_id}, null);
                                targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weather.CONTENT_URI));
                            } else if (details.getMessage().contains("preferences")) {
                                // increase retry count
                                int pref_sync_retries = AccountPreferences.getInstance(context).getPreferenceSyncRetries() + 1;
                                AccountPreferences.getInstance(context).setPreferenceSyncRetries(pref_sync_retries);
                            } else if (details.getMessage().contains("is_premium")) {
                                // increase retry count
                                int pref_sync_retries = AccountPreferences.getInstance(context).getIsPremiumSyncRetries() + 1;
                                AccountPreferences.getInstance(context).setIsPremiumSyncRetries(pref_sync_retries);
                            }


                            // increase the stored retry count of the local entity
                            if (targetUri != null) {
                                int sync_retires = 0;
                                // If no row matches, sync_retires stays 0 and the count written is
                                // 1. Example: with a limit of 3 from ConstUtils.getSyncRetries(),
                                // a row at 2 retries is written as 3. It then fails sync_retries <
                                // 3 in SELECTION_TO_SYNC and is no longer uploaded.
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    sync_retires = cursor.getInt(cursor.getColumnIndex("sync_retries"));
                                }
                                ContentValues values = new ContentValues();
                                values.put("sync_retries", sync_retires + 1);

                                // The update targets every row with this server_id, not only the
                                // one read through the cursor.
                                context.getContentResolver().update(targetUri, values, "server_id=?", new String[]{server_id});
                            }
                        } catch (Exception inner_e) {
                            // Errors during the retry bookkeeping are logged as warnings and do
                            // not end the method; the finally block still closes the cursor.
                            LogUtils.LOGW("_SYNC", inner_e.getMessage());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                    }
                }
                // Every upload failure reaches this warning. results stays null, so the write-back
                // below is skipped. The rows stay selected for the next attempt unless their retry
                // count was just raised to the limit.
                LogUtils.LOGW(TAG + "_SYNC", exceptionMessage);
            }
        } else {
            LogUtils.LOGD("_SYNC", "no local changes detected");

        }

        //update local db
        if (results != null && results.size() > 0) {
            LogUtils.LOGD("_SYNC", "sync to server completed with " + results.size() + " results");
            updateSentEntities(context, results, updatedEntityIds);
        }
    }


    /**
     * Non-blocking pull: one list call per query from buildCloudQueries, and every answer goes
     * through the same callback. It aborts when offline or for a guest account. Nothing here
     * advances lastSynced, so the next incremental pull filters from the same time again.
     */
    public static void queryDataFromServerAsync(final Context context, Bundle bundle) {
        LogUtils.LOGD("_SYNC", "step into queryDataFromServerAsync()");

        if (!isOnline(context)) {
            LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
            return;
        }

        if (AccountUtils.isGuestAccount(context)) {
            LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
            return;
        }

        final CloudCallbackHandler<List<CloudEntity>> callback = new CloudCallbackHandler<List<CloudEntity>>() {

            @Override
            public void onComplete(List<CloudEntity> results) {
                // Each list call answers a single-kind query, so the kind of the first entity
                // selects the branch of updateLocalData for the whole list. Null or empty results
                // are skipped.
                if (results != null && results.size() > 0) {
                    updateLocalData(context, results, results.get(0).getKindName());
                }
            }

            @Override
            public void onError(IOException exceptions) {
                // TODO: handle error
            }
        };

        List<CloudQuery> queries = buildCloudQueries(context, bundle);
        // The calls are issued one after another without waiting, so the order in which results
        // are applied depends on when each call completes.
        for (CloudQuery query : queries) {
            mCloudBackend.list(query, callback);
        }
    }

    /**
     * Blocking pull. All queries are built before the loop, so each one uses the lastSynced value
     * read at the start. lastSynced moves to the start time only after every list call has
     * succeeded. A failed query is logged and skipped, and the remaining queries still run.
     */
    public static void queryDataFromServer(Context context, Bundle bundle) {
        LogUtils.LOGD("_SYNC", "step into queryDataFromServer() from server");

        // Captured before any query runs and stored as lastSynced at the end. An entity the server
        // updates while this pull is running gets an _updatedAt later than startTime, assuming the
        // device and server clocks agree, so the next incremental pull fetches it again.
        long startTime = System.currentTimeMillis();
        // Read before the online and guest checks; it only decides whether the elapsed time is
        // reported to analytics at the end.
        boolean isInitialSync = AccountPreferences.getInstance(context).getLastSynced() == -5364666000000L;

        if (!isOnline(context)) {
            LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
            return;
        }

        if (AccountUtils.isGuestAccount(context)) {
            LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
            return;
        }

        // buildCloudQueries runs setupCloudBackend when no credential exists yet, which is why
        // mCredential can be read inside the loop below.
        List<CloudQuery> queries = buildCloudQueries(context, bundle);
        boolean allQueriesSucceeded = true;
        for (final CloudQuery query : queries) {
            LogUtils.LOGD("_SYNC", "execute cloud query (where created_by=" + mCredential.getSelectedAccountName() + ")");
            List<CloudEntity> results = null;
            try {
                // Synchronous list call: each query runs only after the previous query's results
                // have been written locally.
                results = mCloudBackend.list(query);
            } catch (Exception e) {
                LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.list failed", e.getMessage(), e);
                // One failed kind keeps lastSynced where it was, so the next pull asks every kind
                // for the same window again rather than skipping what this query missed.
                allQueriesSucceeded = false;
                continue;
            }

            if (results != null && results.size() > 0) {
                updateLocalData(context, results, results.get(0).getKindName());
            }
        }
        // An empty query list, which happens when no kind flag is set and the premium id is
        // already known, leaves lastSynced untouched.
        if (allQueriesSucceeded && !queries.isEmpty()) {
            AccountPreferences.getInstance(context).setLastSynced(startTime);
        }
        // Timing is reported whenever the pull started from -5364666000000L, even if some queries
        // failed. The measured time covers both the queries and the local writes.
        if (isInitialSync) {
            GoogleAnalyticsUtils.getInstance(context).reportTiming(context.getString(R.string.ga_category_initial_sync),
                    context.getString(R.string.ga_category_name), System.currentTimeMillis() - startTime, null);
        }
    }


    /**
     * Builds the cloud queries for the kinds enabled in the bundle.
     */
    private static List<CloudQuery> buildCloudQueries(Context context, Bundle bundle) {
        List<CloudQuery> queries = new ArrayList<CloudQuery>();
        // Lazily creates the backend and credential, because every filter below reads
        // mCredential.getSelectedAccountName().
        if (mCredential == null || mCredential.getSelectedAccountName() == null) {
            setupCloudBackend(context);
        }
        // Each kind is opt-in: a key missing from the Bundle reads as false, so an empty Bundle
        // yields no kind queries at all. The is_premium query is decided separately below.
        boolean sync_drinkLogs = bundle.getBoolean("drink_logs", false);
        boolean sync_cupSizes = bundle.getBoolean("cup_sizes", false);
        boolean sync_targetAmounts = bundle.getBoolean("target_amounts", false);
        boolean sync_preferences = bundle.getBoolean("preferences", false);
        boolean sync_weights = bundle.getBoolean("weights", false);
        boolean sync_lifestyles = bundle.getBoolean("lifestyles", false);
        boolean sync_weather = bundle.getBoolean("weather", false);

        // Read once, so every query built in this call uses the same time window.
        long lastSync = AccountPreferences.getInstance(context).getLastSynced();
        if (sync_preferences) {
            CloudQuery preferencesQuery = new CloudQuery("preferences");
            // Every kind query is scoped PAST and sorted by _updatedAt in descending order; only
            // the filter differs between the first sync and later syncs.
            preferencesQuery.setScope(CloudQuery.Scope.PAST);
            preferencesQuery.setSort("_updatedAt", CloudQuery.Order.DESC);
            // The value -5364666000000L in lastSynced is what this code treats as no sync yet.
            // Only then is the time condition left out, so every entity created by this account is
            // listed.
            if (lastSync == -5364666000000L) {
                // first sync -> query all data from server
                LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
                preferencesQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            } else {
                // query only the changes since the last sync
                LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync (" + new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync) + ")");
                // Incremental filter: entities created by this account and updated strictly after
                // lastSync. Example: with lastSync 1000, an entity with _updatedAt 1000 is not
                // listed, while one with 1001 is.
                preferencesQuery.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
                        Filter.gt("_updatedAt", new DateTime(lastSync))));
            }
            queries.add(preferencesQuery);
        }

        // The blocks for drink_logs, cup_sizes, target_amounts, weights, lifestyles and weather
        // repeat the preferences pattern with their own kind name. A kind's position in the list
        // is the order in which queryDataFromServer fetches and applies it.
        if (sync_drinkLogs) {
            CloudQuery drinkLogsQuery = new CloudQuery("drink_logs");
            drinkLogsQuery.setScope(CloudQuery.Scope.PAST);
            drinkLogsQuery.setSort("_updatedAt", CloudQuery.Order.DESC);
            if (lastSync == -5364666000000L) {
                // first sync -> query all data from server
                LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
                drinkLogsQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            } else {
                // query only the changes since the last sync
                LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync (" + new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync) + ")");
                drinkLogsQuery.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
                        Filter.gt("_updatedAt", new DateTime(lastSync))));
            }
            queries.add(drinkLogsQuery);
        }

        if (sync_cupSizes) {
            CloudQuery cupSizesQuery = new CloudQuery("cup_sizes");
            cupSizesQuery.setScope(CloudQuery.Scope.PAST);
            cupSizesQuery.setSort("_updatedAt", CloudQuery.Order.DESC);
            if (lastSync == -5364666000000L) {
                // first sync -> query all data from server
                LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
                cupSizesQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            } else {
                // query only the changes since the last sync
                LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync (" + new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync) + ")");
                cupSizesQuery.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
                        Filter.gt("_updatedAt", new DateTime(lastSync))));
            }
            queries.add(cupSizesQuery);
        }

        if (sync_targetAmounts) {
            CloudQuery targetAmountsQuery = new CloudQuery("target_amounts");
            targetAmountsQuery.setScope(CloudQuery.Scope.PAST);
            targetAmountsQuery.setSort("_updatedAt", CloudQuery.Order.DESC);
            if (lastSync == -5364666000000L) {
                // first sync -> query all data from server
                LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
                targetAmountsQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            } else {
                // query only the changes since the last sync
                LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync (" + new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync) + ")");
                targetAmountsQuery.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
                        Filter.gt("_updatedAt", new DateTime(lastSync))));
            }
            queries.add(targetAmountsQuery);
        }

        // The is_premium query is added whenever the stored premium server id is -1, regardless of
        // the Bundle. It has neither a sort nor a time filter, so it lists every is_premium entity
        // of the account until updateLocalData stores a real id and this branch no longer adds it.
        if (AccountPreferences.getInstance(context).getIsPremiumServerId().equals("-1")) {
            CloudQuery isPremiumQuery = new CloudQuery("is_premium");
            isPremiumQuery.setScope(CloudQuery.Scope.PAST);
            // no premium entity known locally -> query all data from server
            LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
            isPremiumQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            queries.add(isPremiumQuery);
        }

        if (sync_weights) {
            CloudQuery weightsQuery = new CloudQuery("weights");
            weightsQuery.setScope(CloudQuery.Scope.PAST);
            weightsQuery.setSort("_updatedAt", CloudQuery.Order.DESC);
            if (lastSync == -5364666000000L) {
                // first sync -> query all data from server
                LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
                weightsQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            } else {
                // query only the changes since the last sync
                LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync (" + new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync) + ")");
                weightsQuery.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
                        Filter.gt("_updatedAt", new DateTime(lastSync))));
            }
            queries.add(weightsQuery);
        }

        if (sync_lifestyles) {
            CloudQuery lifestylesQuery = new CloudQuery("lifestyles");
            lifestylesQuery.setScope(CloudQuery.Scope.PAST);
            lifestylesQuery.setSort("_updatedAt", CloudQuery.Order.DESC);
            if (lastSync == -5364666000000L) {
                // first sync -> query all data from server
                LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
                lifestylesQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            } else {
                // query only the changes since the last sync
                LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync (" + new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync) + ")");
                lifestylesQuery.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
                        Filter.gt("_updatedAt", new DateTime(lastSync))));
            }
            queries.add(lifestylesQuery);
        }

        if (sync_weather) {
            CloudQuery weatherQuery = new CloudQuery("weather");
            weatherQuery.setScope(CloudQuery.Scope.PAST);
            weatherQuery.setSort("_updatedAt", CloudQuery.Order.DESC);
            if (lastSync == -5364666000000L) {
                // first sync -> query all data from server
                LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
                weatherQuery.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
            } else {
                // query only the changes since the last sync
                LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync (" + new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync) + ")");
                weatherQuery.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
                        Filter.gt("_updatedAt", new DateTime(lastSync))));
            }
            queries.add(weatherQuery);
        }

        // Resulting order: preferences, drink_logs, cup_sizes, target_amounts, is_premium,
        // weights, lifestyles, weather, with disabled kinds left out. isAccountOnServer relies on
        // preferences coming first.
        return queries;
    }


    /*
     * Client code out of the local DB layer
     */
    private static Map<String, List<?>> getLocalChanges(final Context context, Bundle bundle) {
        // For each kind enabled in the Bundle, builds one CloudEntity per local row that still
        // needs uploading. Returns them in a map with two parallel lists: CloudEntity holds the
        // entities, and SyncedIds holds the local _id of the row each came from. Tables are read
        // in the order drink_logs, cup_sizes, target_amounts, weights, lifestyles, weather. The
        // preferences snapshot, if due, is appended last with the id -1. Both lists may be empty
        // but are never null.
        Map<String, List<?>> results = new HashMap<String, List<?>>();
        List<CloudEntity> entities = new ArrayList<CloudEntity>();
        List<Integer> ids = new ArrayList<Integer>();

        boolean sync_drinkLogs = bundle.getBoolean("drink_logs", false);
        boolean sync_cupSizes = bundle.getBoolean("cup_sizes", false);
        boolean sync_targetAmounts = bundle.getBoolean("target_amounts", false);
        boolean sync_preferences = bundle.getBoolean("preferences", false);
        boolean sync_weights = bundle.getBoolean("weights", false);
        boolean sync_lifestyles = bundle.getBoolean("lifestyles", false);
        boolean sync_weather = bundle.getBoolean("weather", false);

        if (sync_drinkLogs) {
            // all our local data
            CloudEntity entity = null;
            // SELECTION_TO_SYNC does the filtering in SQL; the same time test is repeated in Java
            // for each row below.
            Cursor cursor = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
            long server_updated_at_time = 0;
            long client_updated_at_time = 0;
            while (cursor.moveToNext()) {
                server_updated_at_time = cursor.getLong(cursor.getColumnIndex("server_updated_at"));
                client_updated_at_time = cursor.getLong(cursor.getColumnIndex("client_updated_at"));
                // Repeats the SQL time test: 0 means the server never stamped the row; otherwise
                // the local edit must be later than 15 s before the server stamp.
                if (server_updated_at_time == 0 || (client_updated_at_time + 15000) > server_updated_at_time) {
                    entity = new CloudEntity("drink_logs");
                    entity.put("amount", cursor.getInt(cursor.getColumnIndex("amount")));
                    // Time columns hold milliseconds and are wrapped in DateTime for the backend.
                    // updateLocalData turns them back into milliseconds with
                    // DateUtils.parseServerTimes.
                    entity.put("intake_date_time", new DateTime(cursor.getLong(cursor.getColumnIndex("intake_date_time"))));
                    entity.put("color", cursor.getInt(cursor.getColumnIndex("color")));
                    entity.put("shealth_unique_id", cursor.getString(cursor.getColumnIndex("shealth_unique_id")));
                    entity.put("shealth_sync_state", cursor.getInt(cursor.getColumnIndex("shealth_sync_state")));
                    entity.put("shealth_create_time", new DateTime(cursor.getLong(cursor.getColumnIndex("shealth_create_time"))));
                    entity.put("shealth_update_time",  new DateTime(cursor.getLong(cursor.getColumnIndex("shealth_update_time"))));
                    entity.put("client_created_at", new DateTime(cursor.getLong(cursor.getColumnIndex("client_created_at"))));
                    entity.put("client_updated_at", new DateTime(client_updated_at_time));
                    // Deletions travel as an is_deleted value on the entity rather than as a
                    // removal, so a deleted row is uploaded like any other change.
                    entity.put("is_deleted", cursor.getInt(cursor.getColumnIndex("is_deleted")));

                    String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
                    // A row with a non-empty server_id carries its stored id and server metadata,
                    // so the upload refers to the existing server entity. A row without one is
                    // sent with no id.
                    if (server_id != null && !server_id.equals("")) {
                        entity.setId(server_id);
                        entity.setOwner(cursor.getString(cursor.getColumnIndex("server_owner")));
                        entity.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_created_at"))));
                        entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("server_created_by")));
                        entity.setUpdatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_updated_at"))));
                        entity.setUpdatedBy(cursor.getString(cursor.getColumnIndex("server_updated_by")));
                    }
                    // The entity and its _id are appended together, which keeps both lists the
                    // same length and aligned.
                    entities.add(entity);
                    ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
            cursor.close();
        }

        if (sync_cupSizes) {
            // all our local custom data
            CloudEntity entity = null;
            Cursor cursor = context.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
            long server_updated_at_time = 0;
            long client_updated_at_time = 0;
            while (cursor.moveToNext()) {
                server_updated_at_time = cursor.getLong(cursor.getColumnIndex("server_updated_at"));
                client_updated_at_time = cursor.getLong(cursor.getColumnIndex("client_updated_at"));
                if (server_updated_at_time == 0 || (client_updated_at_time + 15000) > server_updated_at_time) {
                    // don't sync standard cup sizes
                    if (cursor.getInt(cursor.getColumnIndex("is_standard")) != 0) {
                        continue;
                    }

                    entity = new CloudEntity("cup_sizes");
                    entity.put("amount", cursor.getInt(cursor.getColumnIndex("amount")));
                    entity.put("unit_type_id", cursor.getInt(cursor.getColumnIndex("unit_type_id")));
                    entity.put("client_created_at", new DateTime(cursor.getLong(cursor.getColumnIndex("client_created_at"))));
                    entity.put("client_updated_at", new DateTime(client_updated_at_time));
                    entity.put("is_deleted", cursor.getInt(cursor.getColumnIndex("is_deleted")));

                    String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
                    if (server_id != null && !server_id.equals("")) {
                        entity.setId(server_id);
                        entity.setOwner(cursor.getString(cursor.getColumnIndex("server_owner")));
                        entity.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_created_at"))));
                        entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("server_created_by")));
                        entity.setUpdatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_updated_at"))));
                        entity.setUpdatedBy(cursor.getString(cursor.getColumnIndex("server_updated_by")));
                    }
                    entities.add(entity);
                    ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
            cursor.close();
        }

        if (sync_targetAmounts) {
            // all our current target amount value
            CloudEntity entity = null;
            Cursor cursor = context.getContentResolver().query(HydrocoachContract.TargetAmounts.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
            long server_updated_at_time = 0;
            long client_updated_at_time = 0;
            while (cursor.moveToNext()) {
                server_updated_at_time = cursor.getLong(cursor.getColumnIndex("server_updated_at"));
                client_updated_at_time = cursor.getLong(cursor.getColumnIndex("client_updated_at"));
                if (server_updated_at_time == 0 || (client_updated_at_time + 15000) > server_updated_at_time) {
                    // Besides the total, the target amount carries its weight, lifestyle and
                    // weather parts and their static flags. updateLocalData rebuilds any of these
                    // parts that a pulled entity lacks.
                    entity = new CloudEntity("target_amounts");
                    entity.put("amount", cursor.getInt(cursor.getColumnIndex("amount")));
                    entity.put("weight_amount", cursor.getInt(cursor.getColumnIndex("weight_amount")));
                    entity.put("weight_is_static", cursor.getInt(cursor.getColumnIndex("weight_is_static")));
                    entity.put("lifestyle_amount", cursor.getInt(cursor.getColumnIndex("lifestyle_amount")));
                    entity.put("lifestyle_is_static", cursor.getInt(cursor.getColumnIndex("lifestyle_is_static")));
                    entity.put("weather_amount", cursor.getInt(cursor.getColumnIndex("weather_amount")));
                    entity.put("weather_is_static", cursor.getInt(cursor.getColumnIndex("weather_is_static")));
                    entity.put("client_created_at", new DateTime(cursor.getLong(cursor.getColumnIndex("client_created_at"))));
                    entity.put("client_updated_at", new DateTime(client_updated_at_time));
                    entity.put("is_deleted", cursor.getInt(cursor.getColumnIndex("is_deleted")));

                    String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
                    if (server_id != null && !server_id.equals("")) {
                        entity.setId(server_id);
                        entity.setOwner(cursor.getString(cursor.getColumnIndex("server_owner")));
                        entity.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_created_at"))));
                        entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("server_created_by")));
                        entity.setUpdatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_updated_at"))));
                        entity.setUpdatedBy(cursor.getString(cursor.getColumnIndex("server_updated_by")));
                    }
                    entities.add(entity);
                    ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
            cursor.close();
        }

        if (sync_weights) {
            // all our current weights value
            CloudEntity entity = null;
            Cursor cursor = context.getContentResolver().query(HydrocoachContract.Weights.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
            long server_updated_at_time = 0;
            long client_updated_at_time = 0;
            while (cursor.moveToNext()) {
                server_updated_at_time = cursor.getLong(cursor.getColumnIndex("server_updated_at"));
                client_updated_at_time = cursor.getLong(cursor.getColumnIndex("client_updated_at"));
                if (server_updated_at_time == 0 || (client_updated_at_time + 15000) > server_updated_at_time) {
                    entity = new CloudEntity("weights");
                    entity.put("weight", cursor.getInt(cursor.getColumnIndex("weight")));
                    entity.put("client_created_at", new DateTime(cursor.getLong(cursor.getColumnIndex("client_created_at"))));
                    entity.put("client_updated_at", new DateTime(client_updated_at_time));
                    entity.put("is_deleted", cursor.getInt(cursor.getColumnIndex("is_deleted")));

                    String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
                    if (server_id != null && !server_id.equals("")) {
                        entity.setId(server_id);
                        entity.setOwner(cursor.getString(cursor.getColumnIndex("server_owner")));
                        entity.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_created_at"))));
                        entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("server_created_by")));
                        entity.setUpdatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_updated_at"))));
                        entity.setUpdatedBy(cursor.getString(cursor.getColumnIndex("server_updated_by")));
                    }
                    entities.add(entity);
                    ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
            cursor.close();
        }

        if (sync_lifestyles) {
            // all our current lifestyles value
            CloudEntity entity = null;
            Cursor cursor = context.getContentResolver().query(HydrocoachContract.Lifestyles.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
            long server_updated_at_time = 0;
            long client_updated_at_time = 0;
            while (cursor.moveToNext()) {
                server_updated_at_time = cursor.getLong(cursor.getColumnIndex("server_updated_at"));
                client_updated_at_time = cursor.getLong(cursor.getColumnIndex("client_updated_at"));
                if (server_updated_at_time == 0 || (client_updated_at_time + 15000) > server_updated_at_time) {
                    entity = new CloudEntity("lifestyles");
                    entity.put("lifestyle", cursor.getInt(cursor.getColumnIndex("lifestyle")));
                    entity.put("client_created_at", new DateTime(cursor.getLong(cursor.getColumnIndex("client_created_at"))));
                    entity.put("client_updated_at", new DateTime(client_updated_at_time));
                    entity.put("is_deleted", cursor.getInt(cursor.getColumnIndex("is_deleted")));

                    String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
                    if (server_id != null && !server_id.equals("")) {
                        entity.setId(server_id);
                        entity.setOwner(cursor.getString(cursor.getColumnIndex("server_owner")));
                        entity.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_created_at"))));
                        entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("server_created_by")));
                        entity.setUpdatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_updated_at"))));
                        entity.setUpdatedBy(cursor.getString(cursor.getColumnIndex("server_updated_by")));
                    }
                    entities.add(entity);
                    ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
            cursor.close();
        }

        if (sync_weather) {
            // all our current temperature value
            CloudEntity entity = null;
            Cursor cursor = context.getContentResolver().query(HydrocoachContract.Weather.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
            long server_updated_at_time = 0;
            long client_updated_at_time = 0;
            while (cursor.moveToNext()) {
                server_updated_at_time = cursor.getLong(cursor.getColumnIndex("server_updated_at"));
                client_updated_at_time = cursor.getLong(cursor.getColumnIndex("client_updated_at"));
                if (server_updated_at_time == 0 || (client_updated_at_time + 15000) > server_updated_at_time) {
                    entity = new CloudEntity("weather");
                    entity.put("temperature", cursor.getInt(cursor.getColumnIndex("temperature")));
                    entity.put("humidity", cursor.getInt(cursor.getColumnIndex("humidity")));
                    entity.put("client_created_at", new DateTime(cursor.getLong(cursor.getColumnIndex("client_created_at"))));
                    entity.put("client_updated_at", new DateTime(client_updated_at_time));
                    entity.put("is_deleted", cursor.getInt(cursor.getColumnIndex("is_deleted")));

                    String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
                    if (server_id != null && !server_id.equals("")) {
                        entity.setId(server_id);
                        entity.setOwner(cursor.getString(cursor.getColumnIndex("server_owner")));
                        entity.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_created_at"))));
                        entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("server_created_by")));
                        entity.setUpdatedAt(new Date(cursor.getLong(cursor.getColumnIndex("server_updated_at"))));
                        entity.setUpdatedBy(cursor.getString(cursor.getColumnIndex("server_updated_by")));
                    }
                    entities.add(entity);
                    ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
            cursor.close();
        }

        // The preferences snapshot is built only while its retry counter is at most
        // ConstUtils.getSyncRetries(). With a limit of 3, a counter of 3 still sends and 4 stops,
        // whereas table rows stop at 3 because SELECTION_TO_SYNC uses <.
        if (sync_preferences && AccountPreferences.getInstance(context).getPreferenceSyncRetries() <= ConstUtils.getSyncRetries()) {
            // all our preference data
            long serverUpdatedAt = AccountPreferences.getInstance(context).getServerUpdatedAt();
            long clientUpdatedAt = AccountPreferences.getInstance(context).getUpdatedAt();

            Resources res = context.getResources();

            // send only changes after present and after server updated time
            // allow +15 sec difference to current sever update time
            if (serverUpdatedAt == -5364666000000L || (clientUpdatedAt + 15000) > serverUpdatedAt) {
                CloudEntity entity;

                entity = new CloudEntity("preferences");
                // Property names come from string resources, and updateLocalData reads them back
                // with the same resource keys, so both sides must change together.
                entity.put(res.getString(R.string.pref_key_is_setup_done), AccountPreferences.getInstance(context).isSetupDone());
                entity.put(res.getString(R.string.pref_key_do_email_for_promotion), AccountPreferences.getInstance(context).doEmailForPromotion());
                entity.put(res.getString(R.string.pref_key_user_has_learned_pie_click), AccountPreferences.getInstance(context).hasUserLearnedPieClick());
                entity.put(res.getString(R.string.pref_key_has_1_drink_log), AccountPreferences.getInstance(context).has1DrinkLog());
                entity.put(res.getString(R.string.pref_key_has_20_drink_log), AccountPreferences.getInstance(context).has20DrinkLog());
                entity.put(res.getString(R.string.pref_key_user_has_clicked_pie), AccountPreferences.getInstance(context).hasUserClickedPie());
                entity.put(res.getString(R.string.pref_key_already_rated), AccountPreferences.getInstance(context).getAlreadyRated());
                entity.put(res.getString(R.string.pref_key_already_googlePlused), AccountPreferences.getInstance(context).getAlreadyGooglePlused());
                entity.put(res.getString(R.string.pref_key_user_has_learned_day_of_week_reminding), AccountPreferences.getInstance(context).hasUserLearnedDayOfWeekReminding());

                // automatically gathered information
                entity.put(res.getString(R.string.pref_key_locale), context.getResources().getConfiguration().locale.toString());

                entity.put(res.getString(R.string.pref_key_profile_name), AccountPreferences.getInstance(context).getName());

                // human body info
                entity.put(res.getString(R.string.pref_key_default_unit_type_id), AccountPreferences.getInstance(context).getDefaultUnitTypeId());
                entity.put(res.getString(R.string.pref_key_weight), AccountPreferences.getInstance(context).getWeight());
                entity.put(res.getString(R.string.pref_key_age), AccountPreferences.getInstance(context).getAge());
                // The birth date is sent as a DateTime built from its millisecond value.
                // updateLocalData skips applying it when it parses back to -5364666000000L.
                entity.put(res.getString(R.string.pref_key_day_of_birth), new DateTime(AccountPreferences.getInstance(context).getDayOfBirth().getTime()));
                entity.put(res.getString(R.string.pref_key_lifestyle), AccountPreferences.getInstance(context).getLifeStyle());
                entity.put(res.getString(R.string.pref_key_gender), AccountPreferences.getInstance(context).getGender());
                entity.put(res.getString(R.string.pref_key_is_pregnant), AccountPreferences.getInstance(context).getIsPregnant());
                entity.put(res.getString(R.string.pref_key_is_nursing), AccountPreferences.getInstance(context).getIsNursing());
                entity.put(res.getString(R.string.pref_key_default_cup_size_amount), AccountPreferences.getInstance(context).getDefaultCupSizeAmount());
                entity.put(res.getString(R.string.pref_key_default_cup_size_id), AccountPreferences.getInstance(context).getDefaultCupSizeId());
                entity.put(res.getString(R.string.pref_key_use_static_daily_amount), AccountPreferences.getInstance(context).getUseStaticDailyAmount());
                entity.put(res.getString(R.string.pref_key_daily_target_amount), AccountPreferences.getInstance(context).getStaticDailyAmount());
                entity.put(res.getString(R.string.pref_key_use_current_target_amount), AccountPreferences.getInstance(context).getUseCurrentTargetAmount());

                // weekly reminding time
                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());
                // Days 1 to 7 map to the m, tu, w, th, f, s and su start and end keys.
                // updateLocalData restores them with setReminderString(start, end, i) using the
                // same numbering.
                for (int i = 1; i <= 7; i++) {
                    RemindingTime remindTime = AccountPreferences.getInstance(context).getRemindingTime(i);
                    switch (i) {
                        case 1:
                            entity.put(res.getString(R.string.pref_key_reminding_m_start_time), remindTime.getStartTime());
                            entity.put(res.getString(R.string.pref_key_reminding_m_end_time), remindTime.getEndTime());
                            break;
                        case 2:
                            entity.put(res.getString(R.string.pref_key_reminding_tu_start_time), remindTime.getStartTime());
                            entity.put(res.getString(R.string.pref_key_reminding_tu_end_time), remindTime.getEndTime());
                            break;
                        case 3:
                            entity.put(res.getString(R.string.pref_key_reminding_w_start_time), remindTime.getStartTime());
                            entity.put(res.getString(R.string.pref_key_reminding_w_end_time), remindTime.getEndTime());
                            break;
                        case 4:
                            entity.put(res.getString(R.string.pref_key_reminding_th_start_time), remindTime.getStartTime());
                            entity.put(res.getString(R.string.pref_key_reminding_th_end_time), remindTime.getEndTime());
                            break;
                        case 5:
                            entity.put(res.getString(R.string.pref_key_reminding_f_start_time), remindTime.getStartTime());
                            entity.put(res.getString(R.string.pref_key_reminding_f_end_time), remindTime.getEndTime());
                            break;
                        case 6:
                            entity.put(res.getString(R.string.pref_key_reminding_s_start_time), remindTime.getStartTime());
                            entity.put(res.getString(R.string.pref_key_reminding_s_end_time), remindTime.getEndTime());
                            break;
                        case 7:
                            entity.put(res.getString(R.string.pref_key_reminding_su_start_time), remindTime.getStartTime());
                            entity.put(res.getString(R.string.pref_key_reminding_su_end_time), remindTime.getEndTime());
                            break;
                    }
                }

                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());
                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());
                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());
                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());
                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());
                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());
                entity.put(res.getString(R.string.pref_key_reminding_start_time), AccountPreferences.getInstance(context).getReminderStartString());
                entity.put(res.getString(R.string.pref_key_reminding_end_time), AccountPreferences.getInstance(context).getReminderEndString());

                entity.put(res.getString(R.string.pref_key_show_statistics), AccountPreferences.getInstance(context).getShowStatusInfo());
                entity.put(res.getString(R.string.pref_key_do_vibrate), AccountPreferences.getInstance(context).getDoVibrate());
                entity.put(res.getString(R.string.pref_key_use_reminder), AccountPreferences.getInstance(context).getUseReminder());
                entity.put(res.getString(R.string.pref_key_show_tips), AccountPreferences.getInstance(context).getShowTips());
                entity.put(res.getString(R.string.pref_key_show_actions), AccountPreferences.getInstance(context).getShowActions());
                entity.put(res.getString(R.string.pref_key_mute_reminder), AccountPreferences.getInstance(context).getMuteReminder());
                entity.put(res.getString(R.string.pref_key_show_popup_reminder), AccountPreferences.getInstance(context).getShowPopup());
                entity.put(res.getString(R.string.pref_key_remind_repeat_count), AccountPreferences.getInstance(context).getRemindRepeatCount());
                entity.put(res.getString(R.string.pref_key_remind_delay), AccountPreferences.getInstance(context).getRemindDelay());
                entity.put(res.getString(R.string.pref_key_shows_notifications_for_newblogpost), AccountPreferences.getInstance(context).getDoShowNotificationForNewBlogPost());

                // list server id
                String preference_id = AccountPreferences.getInstance(context).getServerId();
                // A stored preference id of -1 means no server entity is known yet, so the
                // snapshot is sent without an id or server metadata.
                if (preference_id != null && !preference_id.equals("-1")) {
                    entity.setId(preference_id);
                    entity.setOwner(AccountPreferences.getInstance(context).getServerOwner());
                    entity.setCreatedAt(new Date(AccountPreferences.getInstance(context).getServerCreatedAt()));
                    entity.setCreatedBy(AccountPreferences.getInstance(context).getServerCreatedBy());
                    entity.setUpdatedAt(new Date(AccountPreferences.getInstance(context).getServerUpdatedAt()));
                    entity.setUpdatedBy(AccountPreferences.getInstance(context).getServerUpdatedBy());
                }
                entities.add(entity);
                // -1 takes the preferences position in SyncedIds so the list stays aligned with
                // the entity list. updateSentEntities does not read this value for preferences,
                // but it still advances its index past it.
                ids.add(-1);
            }
        }

        results.put("CloudEntity", entities);
        results.put("SyncedIds", ids);

        return results;
    }

    /**
     * update local db with cloud ids and cloud timestamps etc...
     */
    static void updateSentEntities(final Context context, final List<CloudEntity> results, final List<Integer> updatedEntityIds) {
        CloudEntity entity = null;
        ContentResolver resolver = context.getContentResolver();

        // Nothing to write back when the server returned nothing.
        if (results == null || results.size() <= 0) {
            LogUtils.LOGD("_SYNC", "sync to server completed, result = null");
            return;
        }

        // i is the position in updatedEntityIds and advances once per result of a recognised kind;
        // any other kind, such as is_premium, leaves it unchanged. Example: for sent ids [12, 7,
        // -1] from two drink logs and the preferences snapshot, results 0 and 1 update rows 12 and
        // 7, and result 2 goes to AccountPreferences. The pairing holds only when the server
        // returns the entities in the order they were sent.
        int i = 0;
        for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
            entity = it.next();
            String kind = entity.getKindName();
            if (kind.equals("drink_logs")) {
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                // Only server metadata is written back; the row's content columns keep their local
                // values.
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                Uri targetUri = HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.DrinkLogs.CONTENT_URI)));
                // The local row is matched by _id because a newly created row had no server_id
                // before this upload.
                resolver.update(targetUri, values, "_id=?", new String[]{String.valueOf(updatedEntityIds.get(i))});
                LogUtils.LOGD("_SYNC", "result index " + i + ": (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
                i++;
            } else if (kind.equals("cup_sizes")) {
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                Uri targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.CupSizes.CONTENT_URI));
                resolver.update(targetUri, values, "_id=?", new String[]{String.valueOf(updatedEntityIds.get(i))});
                LogUtils.LOGD("_SYNC", "result index " + i + ": (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
                i++;
            } else if (kind.equals("target_amounts")) {
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                Uri targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.TargetAmounts.CONTENT_URI));
                resolver.update(targetUri, values, "_id=?", new String[]{String.valueOf(updatedEntityIds.get(i))});
                LogUtils.LOGD("_SYNC", "result index " + i + ": (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
                i++;
            } else if (kind.equals("weights")) {
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                Uri targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weights.CONTENT_URI));
                resolver.update(targetUri, values, "_id=?", new String[]{String.valueOf(updatedEntityIds.get(i))});
                LogUtils.LOGD("_SYNC", "result index " + i + ": (weight = " + entity.get("weight").toString() + ") \n" + entity.toString());
                i++;
            } else if (kind.equals("lifestyles")) {
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                Uri targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Lifestyles.CONTENT_URI));
                resolver.update(targetUri, values, "_id=?", new String[]{String.valueOf(updatedEntityIds.get(i))});
                LogUtils.LOGD("_SYNC", "result index " + i + ": (lifestyle = " + entity.get("lifestyle").toString() + ") \n" + entity.toString());
                i++;
            } else if (kind.equals("weather")) {
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                Uri targetUri = HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weather.CONTENT_URI));
                resolver.update(targetUri, values, "_id=?", new String[]{String.valueOf(updatedEntityIds.get(i))});
                LogUtils.LOGD("_SYNC", "result index " + i + ": (temperature = " + entity.get("temperature").toString() + ") \n" + entity.toString());
                i++;
            } else if (kind.equals("preferences")) {
                // The preferences result is stored in AccountPreferences, including the server
                // updated time that getLocalChanges compares with the local change time before the
                // next send.
                AccountPreferences.getInstance(context).setServerId(entity.getId());
                AccountPreferences.getInstance(context).setServerOwner(entity.getOwner());
                AccountPreferences.getInstance(context).setServerCreatedAt(entity.getCreatedAt().getTime());
                AccountPreferences.getInstance(context).setServerCreatedBy(entity.getCreatedBy());
                AccountPreferences.getInstance(context).setServerUpdatedAt(entity.getUpdatedAt().getTime());
                AccountPreferences.getInstance(context).setServerUpdatedBy(entity.getUpdatedBy());

                LogUtils.LOGD("_SYNC", "result index " + i + "\n" + entity.toString());
                i++;
            }
        }
    }

    /**
     * update local db with cloud data
     */
    static void updateLocalData(final Context context, final List<CloudEntity> results, final String kind) {
        CloudEntity entity = null;
        ContentResolver resolver = context.getContentResolver();

        // An empty or null list is only logged.
        if (results == null || results.size() <= 0) {
            LogUtils.LOGD("_SYNC", "result = null for " + kind);
            return;
        }

        //handle local update
        if (kind.equals("drink_logs")) {
            LogUtils.LOGD("_SYNC", "update local data for drink_logs from cloud query with " + results.size() + " results");
            for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
                entity = it.next();
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                // Numeric properties go through toString() and Integer.valueOf, so a value whose
                // text is not a plain integer throws NumberFormatException, and the remaining
                // entities of the list are not applied.
                values.put("amount", Integer.valueOf(entity.get("amount").toString()));
                values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));

                // color and the shealth fields are optional: when an entity lacks one, an update
                // keeps the stored local value for that column.
                if (entity.getProperties().containsKey("color")) {
                    values.put("color", Integer.valueOf(entity.get("color").toString()));
                }
                if (entity.getProperties().containsKey("shealth_unique_id")) {
                    values.put("shealth_unique_id", entity.get("shealth_unique_id").toString());
                }
                if (entity.getProperties().containsKey("shealth_sync_state")) {
                    values.put("shealth_sync_state", Integer.valueOf(entity.get("shealth_sync_state").toString()));
                }
                if (entity.getProperties().containsKey("shealth_create_time")) {
                    values.put("shealth_create_time", DateUtils.parseServerTimes(String.valueOf(entity.get("shealth_create_time"))));
                }
                if (entity.getProperties().containsKey("shealth_update_time")) {
                    values.put("shealth_update_time", DateUtils.parseServerTimes(String.valueOf(entity.get("shealth_update_time"))));
                }

                // Server times arrive as values whose text form DateUtils.parseServerTimes turns
                // back into milliseconds.
                values.put("intake_date_time", DateUtils.parseServerTimes(String.valueOf(entity.get("intake_date_time"))));
                values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
                values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));

                Uri targetUri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI));
                // Upsert by server_id: the row is updated first and inserted only when no row had
                // that id, so pulling the same entity again does not duplicate it.
                int updateResult = resolver.update(targetUri, values, "server_id=?", new String[]{entity.getId()});
                if (updateResult == 0) {
                    resolver.insert(targetUri, values);
                }
            }

            if (results.size() > 0) {
                // A single notifyChange follows the batch, with syncToNetwork false, so this
                // notification does not itself request an upload.
                context.getContentResolver().notifyChange(HydrocoachContract.DrinkLogs.CONTENT_URI, null, false);
            }
        } else if (kind.equals("cup_sizes")) {
            LogUtils.LOGD("_SYNC", "update local data for cup_sizes from cloud query with " + results.size() + " results");
            for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
                entity = it.next();
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                values.put("amount", Integer.valueOf(entity.get("amount").toString()));
                values.put("unit_type_id", Integer.valueOf(entity.get("unit_type_id").toString()));
                // Pulled cup sizes are always stored as non-standard, matching getLocalChanges,
                // which never uploads standard sizes.
                values.put("is_standard", 0);
                values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));

                values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
                values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));

                Uri targetUri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.CupSizes.CONTENT_URI));
                int updateResult = resolver.update(targetUri, values, "server_id=?", new String[]{entity.getId()});
                if (updateResult == 0) {
                    resolver.insert(targetUri, values);
                    LogUtils.LOGD("_SYNC", "inserted Cupsize from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
                } else {
                    LogUtils.LOGD("_SYNC", "updated Cupsize from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
                }
            }

            if (results.size() > 0) {
                context.getContentResolver().notifyChange(HydrocoachContract.DrinkLogs.CONTENT_URI, null, false);
            }
        } else if (kind.equals("target_amounts")) {
            LogUtils.LOGD("_SYNC", "update local data for target_amounts from cloud query with " + results.size() + " results");
            for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
                entity = it.next();
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                values.put("amount", Integer.valueOf(entity.get("amount").toString()));

                // if static is on and parameters are missing, we have to add them
                int amount = Integer.valueOf(entity.get("amount").toString());
                boolean missingValues = false;
                if (AccountPreferences.getInstance(HydrocoachProvider.getAppContext()).getUseStaticDailyAmount()) {
                    values.put("weight_is_static", true);
                }

                //set weight amount, if it does not exist
                int weight_amount = 0;
                if (entity.getProperties().containsKey("weight_amount")) {
                    weight_amount = Integer.valueOf(entity.get("weight_amount").toString());
                } else {
                    // derive the weight part from the total, rounded to tens
                    weight_amount = Math.round(amount / ConstUtils.Hydration.getLifeStyleFactor(
                            AccountPreferences.getInstance(context).getLifeStyle()) / 10.0F) * 10;
                    missingValues = true;
                }
                // and put weight amount
                values.put("weight_amount", weight_amount);

                //set weight is static, if it does not exist
                if (entity.getProperties().containsKey("weight_is_static")) {
                    values.put("weight_is_static", Integer.valueOf(entity.get("weight_is_static").toString()));
                } else {
                    // A missing weight_is_static takes the local use-static-daily-amount setting.
                    values.put("weight_is_static", AccountPreferences.getInstance(context).getUseStaticDailyAmount());
                    missingValues = true;
                }

                //set lifestyle amount, if it does not exist
                if (entity.getProperties().containsKey("lifestyle_amount")) {
                    values.put("lifestyle_amount", Integer.valueOf(entity.get("lifestyle_amount").toString()));
                } else {

                    // The lifestyle part takes the rest of the total; in the example above it is
                    // 2500 - 2080 = 420.
                    values.put("lifestyle_amount", amount - weight_amount);
                    missingValues = true;
                }

                //set lifestyle is static, if it does not exist
                if (entity.getProperties().containsKey("lifestyle_is_static")) {
                    values.put("lifestyle_is_static", Integer.valueOf(entity.get("lifestyle_is_static").toString()));
                } else {
                    // Missing static flags for lifestyle and weather, and a missing weather
                    // amount, default to 0.
                    values.put("lifestyle_is_static", 0);
                    missingValues = true;
                }

                //set weather amount, if it does not exist
                if (entity.getProperties().containsKey("weather_amount")) {
                    values.put("weather_amount", Integer.valueOf(entity.get("weather_amount").toString()));
                } else {

                    values.put("weather_amount", 0);
                    missingValues = true;
                }

                //set weather is static, if it does not exist
                if (entity.getProperties().containsKey("weather_is_static")) {
                    values.put("weather_is_static", Integer.valueOf(entity.get("weather_is_static").toString()));
                } else {
                    values.put("weather_is_static", 0);
                    missingValues = true;
                }

                values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));

                values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));

                // if some parameter was added, we need to point the client update date to now
                if (missingValues) {
                    values.put("client_updated_at", System.currentTimeMillis());
                } else {
                    values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));
                }

                Uri targetUri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.TargetAmounts.CONTENT_URI));
                int updateResult = resolver.update(targetUri, values, "server_id=?", new String[]{entity.getId()});
                if (updateResult == 0) {
                    resolver.insert(targetUri, values);
                    LogUtils.LOGD("_SYNC", "inserted TargetAmount from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
                } else {
                    LogUtils.LOGD("_SYNC", "updated TargetAmount from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
                }
            }

            if (results.size() > 0) {
                context.getContentResolver().notifyChange(HydrocoachContract.DrinkLogs.CONTENT_URI, null, false);
            }
        } else if (kind.equals("weights")) {
            // Weights, lifestyles and weather use the same upsert by server_id as the branches
            // above. Each notifies its own table's URI once after the loop.
            LogUtils.LOGD("_SYNC", "update local data for weights from cloud query with " + results.size() + " results");
            Uri targetUri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.Weights.CONTENT_URI));
            for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
                entity = it.next();
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                values.put("weight", Integer.valueOf(entity.get("weight").toString()));

                values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));

                values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
                values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));

                int updateResult = resolver.update(targetUri, values, "server_id=?", new String[]{entity.getId()});
                if (updateResult == 0) {
                    resolver.insert(targetUri, values);
                    LogUtils.LOGD("_SYNC", "inserted Weights from cloud query: (amount = " + entity.get("weight").toString() + ") \n" + entity.toString());
                } else {
                    LogUtils.LOGD("_SYNC", "updated Weights from cloud query: (amount = " + entity.get("weight").toString() + ") \n" + entity.toString());
                }
            }

            if (results.size() > 0) {
                context.getContentResolver().notifyChange(HydrocoachContract.Weights.CONTENT_URI, null, false);
            } else {
                // insert a default local value
                ContentValues values = new ContentValues();
                values.put("weight", AccountPreferences.getInstance(context).getWeight());
                values.put("is_deleted", 0);
                values.put("client_created_at", -5364666000000L);

                resolver.insert(targetUri, values);
            }
        } else if (kind.equals("lifestyles")) {
            LogUtils.LOGD("_SYNC", "update local data for lifestyles from cloud query with " + results.size() + " results");
            Uri targetUri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.Lifestyles.CONTENT_URI));
            for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
                entity = it.next();
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                values.put("lifestyle", Integer.valueOf(entity.get("lifestyle").toString()));

                values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));

                values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
                values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));

                int updateResult = resolver.update(targetUri, values, "server_id=?", new String[]{entity.getId()});
                if (updateResult == 0) {
                    resolver.insert(targetUri, values);
                    LogUtils.LOGD("_SYNC", "inserted Lifestyles from cloud query: (amount = " + entity.get("lifestyle").toString() + ") \n" + entity.toString());
                } else {
                    LogUtils.LOGD("_SYNC", "updated Lifestyles from cloud query: (amount = " + entity.get("lifestyle").toString() + ") \n" + entity.toString());
                }
            }

            if (results.size() > 0) {
                context.getContentResolver().notifyChange(HydrocoachContract.Lifestyles.CONTENT_URI, null, false);
            } else {
                // insert a default local value
                ContentValues values = new ContentValues();
                values.put("lifestyle", AccountPreferences.getInstance(context).getLifeStyle());
                values.put("is_deleted", 0);
                values.put("client_created_at", -5364666000000L);

                resolver.insert(targetUri, values);
            }
        } else if (kind.equals("weather")) {
            LogUtils.LOGD("_SYNC", "update local data for weather from cloud query with " + results.size() + " results");
            Uri targetUri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.Weather.CONTENT_URI));
            for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
                entity = it.next();
                ContentValues values = new ContentValues();
                values.put("server_owner", entity.getOwner());
                values.put("server_id", entity.getId());
                values.put("server_created_at", entity.getCreatedAt().getTime());
                values.put("server_created_by", entity.getCreatedBy());
                values.put("server_updated_at", entity.getUpdatedAt().getTime());
                values.put("server_updated_by", entity.getUpdatedBy());

                values.put("temperature", Integer.valueOf(entity.get("temperature").toString()));
                values.put("humidity", Integer.valueOf(entity.get("humidity").toString()));

                values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));

                values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
                values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));

                int updateResult = resolver.update(targetUri, values, "server_id=?", new String[]{entity.getId()});
                if (updateResult == 0) {
                    resolver.insert(targetUri, values);
                    LogUtils.LOGD("_SYNC", "inserted Weather from cloud query: (amount = " + entity.get("temperature").toString() + ") \n" + entity.toString());
                } else {
                    LogUtils.LOGD("_SYNC", "updated Weather from cloud query: (amount = " + entity.get("temperature").toString() + ") \n" + entity.toString());
                }
            }

            if (results.size() > 0) {
                context.getContentResolver().notifyChange(HydrocoachContract.Weather.CONTENT_URI, null, false);
            } else {
                // insert a default local value
                ContentValues values = new ContentValues();
                values.put("temperature", 20);
                values.put("humidity", 0);
                values.put("is_deleted", 0);
                values.put("client_created_at", -5364666000000L);

                resolver.insert(targetUri, values);
            }
        } else if (kind.equals("preferences")) {
            LogUtils.LOGD("_SYNC", "update local data for preferences from cloud query with " + results.size() + " results");
            Resources res = context.getResources();

            // Each preferences entity in the list overwrites the same AccountPreferences values in
            // turn, so with several entities the one iterated last decides the stored settings.
            for (Iterator<CloudEntity> it = results.iterator(); it.hasNext(); ) {
                entity = it.next();
                Map<String, Object> propertyMap = entity.getProperties();
                // Server id and timestamps are stored first. getLocalChanges later compares the
                // local change time with this server updated time and sends the snapshot under
                // this id.
                AccountPreferences.getInstance(context).setServerOwner(entity.getOwner());
                AccountPreferences.getInstance(context).setServerId(entity.getId());
                AccountPreferences.getInstance(context).setServerCreatedAt(entity.getCreatedAt().getTime());
                AccountPreferences.getInstance(context).setServerCreatedBy(entity.getCreatedBy());
                AccountPreferences.getInstance(context).setServerUpdatedAt(entity.getUpdatedAt().getTime());
                AccountPreferences.getInstance(context).setServerUpdatedBy(entity.getUpdatedBy());

                // Keys read without a containsKey check must be present in every preferences
                // entity, or entity.get(...).toString() fails. Keys guarded by containsKey keep
                // their local value when absent.
                AccountPreferences.getInstance(context).setName(entity.get(res.getString(R.string.pref_key_profile_name)).toString(), false);

                AccountPreferences.getInstance(context).markSetupDone(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_is_setup_done)).toString()));
                AccountPreferences.getInstance(context).setEmailForPromotion(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_do_email_for_promotion)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_user_has_learned_pie_click)))
                    AccountPreferences.getInstance(context).setUserLearnedPieClick(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_user_has_learned_pie_click)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_has_1_drink_log)))
                    AccountPreferences.getInstance(context).setHas1DrinkLog(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_has_1_drink_log)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_has_20_drink_log)))
                    AccountPreferences.getInstance(context).setHas20DrinkLog(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_has_20_drink_log)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_user_has_clicked_pie)))
                    AccountPreferences.getInstance(context).setUserHasClickedPie(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_user_has_clicked_pie)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_already_rated)))
                    AccountPreferences.getInstance(context).setAlreadyRated(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_already_rated)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_already_googlePlused)))
                    AccountPreferences.getInstance(context).setAlreadyGooglePlused(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_already_googlePlused)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_user_has_learned_day_of_week_reminding)))
                    AccountPreferences.getInstance(context).setUserHasLearnedDayOfWeekReminding(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_user_has_learned_day_of_week_reminding)).toString()), false);

                AccountPreferences.getInstance(context).setDefaultUnitTypeId(Integer.valueOf(entity.get(res.getString(R.string.pref_key_default_unit_type_id)).toString()), false);
                AccountPreferences.getInstance(context).setWeight(Integer.valueOf(entity.get(res.getString(R.string.pref_key_weight)).toString()), false);
                AccountPreferences.getInstance(context).setAge(Integer.valueOf(entity.get(res.getString(R.string.pref_key_age)).toString()), false);
                long dayOfBirth = DateUtils.parseServerTimes(entity.get(res.getString(R.string.pref_key_day_of_birth)).toString());
                // A birth date equal to -5364666000000L is not applied, so the local date stays as
                // it is.
                if (dayOfBirth != -5364666000000L) {
                    AccountPreferences.getInstance(context).setDayOfBirth(new Date(dayOfBirth), false);
                }
                AccountPreferences.getInstance(context).setLifeStyle(Integer.valueOf(entity.get(res.getString(R.string.pref_key_lifestyle)).toString()), false);
                AccountPreferences.getInstance(context).setGender(Integer.valueOf(entity.get(res.getString(R.string.pref_key_gender)).toString()), false);
                AccountPreferences.getInstance(context).setIsPregnant(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_is_pregnant)).toString()), false);
                AccountPreferences.getInstance(context).setIsNursing(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_is_nursing)).toString()), false);
                AccountPreferences.getInstance(context).setDefaultCupSizeAmount(Integer.valueOf(entity.get(res.getString(R.string.pref_key_default_cup_size_amount)).toString()), false);
                AccountPreferences.getInstance(context).setDefaultCupSizeId(entity.get(res.getString(R.string.pref_key_default_cup_size_id)).toString(), false);
                AccountPreferences.getInstance(context).setUseStaticDailyAmount(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_use_static_daily_amount)).toString()), false);
                AccountPreferences.getInstance(context).setStaticDailyAmount(Integer.valueOf(entity.get(res.getString(R.string.pref_key_daily_target_amount)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_use_current_target_amount)))
                    AccountPreferences.getInstance(context).setUseCurrentTargetAmount(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_use_current_target_amount)).toString()), false);

                AccountPreferences.getInstance(context).setReminderStartString(entity.get(res.getString(R.string.pref_key_reminding_start_time)).toString(), false);
                AccountPreferences.getInstance(context).setReminderEndString(entity.get(res.getString(R.string.pref_key_reminding_end_time)).toString(), false);
                // A weekday is restored only when both its start and end keys are present. Day
                // numbers 1 to 7 match the loop in getLocalChanges.
                if (propertyMap.containsKey(res.getString(R.string.pref_key_reminding_m_start_time)) && propertyMap.containsKey(res.getString(R.string.pref_key_reminding_m_end_time)))
                    AccountPreferences.getInstance(context).setReminderString(entity.get(res.getString(R.string.pref_key_reminding_m_start_time)).toString(), entity.get(res.getString(R.string.pref_key_reminding_m_end_time)).toString(), 1, false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_reminding_tu_start_time)) && propertyMap.containsKey(res.getString(R.string.pref_key_reminding_tu_end_time)))
                    AccountPreferences.getInstance(context).setReminderString(entity.get(res.getString(R.string.pref_key_reminding_tu_start_time)).toString(), entity.get(res.getString(R.string.pref_key_reminding_tu_end_time)).toString(), 2, false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_reminding_w_start_time)) && propertyMap.containsKey(res.getString(R.string.pref_key_reminding_w_end_time)))
                    AccountPreferences.getInstance(context).setReminderString(entity.get(res.getString(R.string.pref_key_reminding_w_start_time)).toString(), entity.get(res.getString(R.string.pref_key_reminding_w_end_time)).toString(), 3, false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_reminding_th_start_time)) && propertyMap.containsKey(res.getString(R.string.pref_key_reminding_th_end_time)))
                    AccountPreferences.getInstance(context).setReminderString(entity.get(res.getString(R.string.pref_key_reminding_th_start_time)).toString(), entity.get(res.getString(R.string.pref_key_reminding_th_end_time)).toString(), 4, false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_reminding_f_start_time)) && propertyMap.containsKey(res.getString(R.string.pref_key_reminding_f_end_time)))
                    AccountPreferences.getInstance(context).setReminderString(entity.get(res.getString(R.string.pref_key_reminding_f_start_time)).toString(), entity.get(res.getString(R.string.pref_key_reminding_f_end_time)).toString(), 5, false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_reminding_s_start_time)) && propertyMap.containsKey(res.getString(R.string.pref_key_reminding_s_end_time)))
                    AccountPreferences.getInstance(context).setReminderString(entity.get(res.getString(R.string.pref_key_reminding_s_start_time)).toString(), entity.get(res.getString(R.string.pref_key_reminding_s_end_time)).toString(), 6, false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_reminding_su_start_time)) && propertyMap.containsKey(res.getString(R.string.pref_key_reminding_su_end_time)))
                    AccountPreferences.getInstance(context).setReminderString(entity.get(res.getString(R.string.pref_key_reminding_su_start_time)).toString(), entity.get(res.getString(R.string.pref_key_reminding_su_end_time)).toString(), 7, false);

                AccountPreferences.getInstance(context).setShowStatusInfo(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_show_statistics)).toString()), false);
                AccountPreferences.getInstance(context).setDoVibrate(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_do_vibrate)).toString()), false);
                AccountPreferences.getInstance(context).setUseReminder(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_use_reminder)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_show_tips)))
                    AccountPreferences.getInstance(context).setShowTips(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_show_tips)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_show_actions)))
                    AccountPreferences.getInstance(context).setShowActions(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_show_actions)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_mute_reminder)))
                    AccountPreferences.getInstance(context).setMuteReminder(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_mute_reminder)).toString()), false);
                AccountPreferences.getInstance(context).setShowPopup(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_show_popup_reminder)).toString()), false);
                AccountPreferences.getInstance(context).setRemindRepeatCount(Integer.valueOf(entity.get(res.getString(R.string.pref_key_remind_repeat_count)).toString()), false);
                AccountPreferences.getInstance(context).setRemindDelay(Integer.valueOf(entity.get(res.getString(R.string.pref_key_remind_delay)).toString()), false);
                if (propertyMap.containsKey(res.getString(R.string.pref_key_shows_notifications_for_newblogpost)))
                    AccountPreferences.getInstance(context).setDoShowNotificationForNewBlogPost(Boolean.valueOf(entity.get(res.getString(R.string.pref_key_shows_notifications_for_newblogpost)).toString()), false);
            }
        } else if (kind.equals("is_premium")) {
            LogUtils.LOGD("_SYNC", "update local data for isPremium from cloud query with " + results.size() + " results");

            // Only the first is_premium entity is used. Its id replaces the -1 that makes
            // buildCloudQueries add the is_premium query, and its updated time is what
            // sendIsPremium compares with the local change time.
            entity = results.get(0);

            AccountPreferences.getInstance(context).setIsPremiumServerId(entity.getId());
            AccountPreferences.getInstance(context).setIsPremiumServerOwner(entity.getOwner());
            AccountPreferences.getInstance(context).setIsPremiumServerCreatedBy(entity.getCreatedBy());
            AccountPreferences.getInstance(context).setIsPremiumServerCreatedAt(entity.getCreatedAt().getTime());
            AccountPreferences.getInstance(context).setIsPremiumServerUpdatedBy(entity.getUpdatedBy());
            AccountPreferences.getInstance(context).setIsPremiumServerUpdatedAt(entity.getUpdatedAt().getTime());
        }
    }

    /*
    * Client code out of the local DB layer for premium status
    */
    public static void sendIsPremium(final Context context, boolean isPremium) {
        // Uploads the premium state as one is_premium entity: the isPremium argument plus the
        // no-ads and promotion flags from AccountPreferences. It aborts when offline, for a guest
        // account, when the premium retry counter exceeds ConstUtils.getSyncRetries(), or when the
        // local change time is older than the server's. The upload is non-blocking, and on success
        // the callback stamps the local change time with the current time.
        LogUtils.LOGD("_SYNC", "step into sendIsPremium()");

        if (!isOnline(context)) {
            LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
            return;
        }

        if (AccountUtils.isGuestAccount(context)) {
            LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
            return;
        }

        // Strictly greater: with a limit of 3, a counter of 3 still sends and 4 stops.
        if (AccountPreferences.getInstance(context).getIsPremiumSyncRetries() > ConstUtils.getSyncRetries()) {
            LogUtils.LOGD("_SYNC", "Sync failed too often, abort");
            return;
        }

        long serverUpdatedAt = AccountPreferences.getInstance(context).getIsPremiumServerUpdatedAt();
        long clientUpdatedAt = AccountPreferences.getInstance(context).getIsPremiumUpdatedAt();

        // send only if the local state is not older than the server state
        if ((clientUpdatedAt == -5364666000000L || clientUpdatedAt >= serverUpdatedAt)) {

            CloudEntity entity = new CloudEntity("is_premium");

            entity.put(context.getString(R.string.pref_key_is_premium), isPremium);
            entity.put(context.getString(R.string.pref_key_no_ads), AccountPreferences.getInstance(context).getNoAds());
            entity.put(context.getString(R.string.pref_key_own_full_pro_promotion), AccountPreferences.getInstance(context).ownsFullProPromotion());
            entity.put(context.getString(R.string.pref_key_owns_pro_but_ads_promotion), AccountPreferences.getInstance(context).ownsProButAdsPromotion());
            entity.put(context.getString(R.string.pref_key_own_no_ads_promotion), AccountPreferences.getInstance(context).ownsNoAdsPromotion());

            String isPremiumId = AccountPreferences.getInstance(context).getIsPremiumServerId();
            // An id of -1 means no server entity is known, so a new entity is sent without an id
            // or metadata.
            if (isPremiumId != null && !isPremiumId.equals("-1")) {
                entity.setId(isPremiumId);
                entity.setOwner(AccountPreferences.getInstance(context).getIsPremiumServerOwner());
                entity.setCreatedAt(new Date(AccountPreferences.getInstance(context).getIsPremiumServerCreatedAt()));
                entity.setCreatedBy(AccountPreferences.getInstance(context).getIsPremiumServerCreatedBy());
                entity.setUpdatedAt(new Date(AccountPreferences.getInstance(context).getIsPremiumServerUpdatedAt()));
                entity.setUpdatedBy(AccountPreferences.getInstance(context).getIsPremiumServerUpdatedBy());
            }

            List<CloudEntity> sendEntities = new ArrayList<>();
            sendEntities.add(entity);

            final CloudCallbackHandler<List<CloudEntity>> callback = new CloudCallbackHandler<List<CloudEntity>>() {
                @Override
                public void onComplete(final List<CloudEntity> results) {
                    // The local change time is set only after the server has accepted the update,
                    // so a failed upload leaves it unchanged and the next call tries again.
                    AccountPreferences.getInstance(context).setIsPremiumUpdatedAt(System.currentTimeMillis());
                }

                @Override
                public void onError(IOException exceptions) {
                    LogUtils.LOGD("_SYNC", "sendIsPremium(): sync to server failed");
                }
            };

            LogUtils.LOGD("_SYNC", "execute update to server");
            try {
                mCloudBackend.updateAll(sendEntities, callback);
            }   catch (Exception e) {
                LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.update failed", e.getMessage(), e);
                // if exception is a GoogleJsonResponseException
                if (e instanceof GoogleJsonResponseException) {
                    int statusCode = ((GoogleJsonResponseException) e).getStatusCode();
                    GoogleJsonError details = ((GoogleJsonResponseException) e).getDetails();
                    if (statusCode == 401 &&
                            details.getMessage().contains("Insufficient permission for updating a CloudEntity") &&
                            details.getMessage().contains("is_premium")) {
                        // increase retry count
                        int pref_sync_retries = AccountPreferences.getInstance(context).getIsPremiumSyncRetries() + 1;
                        AccountPreferences.getInstance(context).setIsPremiumSyncRetries(pref_sync_retries);
                    }
                }
            }
        } else {
            LogUtils.LOGD("_SYNC", "nothing new to sync");
            return;
        }
    }

    /**
    * Init Cloud Backend Service
    * */
    public static void setupCloudBackend(Context context) {
        // Creates the backend and credential only on the first call. Later calls change nothing,
        // including the selected account name.
        if (mCloudBackend == null) {

            mCloudBackend = new CloudBackendMessaging(context);

            // Set up the Cloud Backend
            // Initialize Google Account Credentials
            mCredential = GoogleAccountCredential.usingAudience(context, "server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
            mCloudBackend.setCredential(mCredential);
            // The credential's account name is the current account from PreferenceHepler, set
            // after the credential is handed to the backend; every _createdBy filter uses it.
            mCredential.setSelectedAccountName(PreferenceHepler.getCurrentAccount(context));
        }
    }

    /**
     * Returns whether a network connection is available or being established.
     */
    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo returns null when no network is active. That is checked before
        // asking whether the network is connected or connecting.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Reports whether the preferences query for the current credential returns any entity: true if
     * it does, false if the list is empty. It returns null when offline, for a guest account, for
     * an empty or guest accountName, or when the list call throws. It also runs a blocking
     * queryDataFromServer for preferences, plus is_premium while no premium id is stored, which
     * applies the pulled data locally and may advance lastSynced.
     */
    public static Boolean isAccountOnServer(Context context, final String accountName) {
        LogUtils.LOGD("_SYNC", "step into queryDataFromServer() from server");

        Boolean result = null;
        if (!isOnline(context)) {
            LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
            return result;
        }

        if (AccountUtils.isGuestAccount(context)) {
            LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
            return result;
        }

        // An empty name and the literal guest are rejected before any network call.
        if (TextUtils.isEmpty(accountName) || accountName.equals("guest")) {
            LogUtils.LOGD("_SYNC", "no valid account");
            return result;
        }

        // query the preferences from server
        Bundle bundle = new Bundle();
        bundle.putBoolean("preferences", true);
        // Built before the pull, so the query uses the lastSynced value from before it.
        List<CloudQuery> queries = buildCloudQueries(context, bundle);
        queryDataFromServer(context, bundle);

        // Index 0 is the preferences query, because buildCloudQueries adds preferences first
        // whenever its flag is set, as it is here.
        CloudQuery query = queries.get(0);

        LogUtils.LOGD("_SYNC", "execute cloud query (where created_by=" + accountName + ")");
        List<CloudEntity> results = null;
        try {
            results = mCloudBackend.list(query);
        } catch (Exception e) {
            LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.list failed", e.getMessage(), e);
            LogUtils.LOGD("_SYNC", e.getMessage());
            return result;
        }

        // Any returned entity counts as the account existing on the server. With a lastSynced
        // other than -5364666000000L, the query was also limited to entities updated after that
        // time.
        if (results != null && results.size() > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Bundle that enables all seven table and preference kinds. is_premium has no flag here
     * because buildCloudQueries adds that query on its own.
     */
    public static Bundle getSyncAllBundle() {
        Bundle sync_bundle = new Bundle();
        sync_bundle.putBoolean("drink_logs", true);
        sync_bundle.putBoolean("cup_sizes", true);
        sync_bundle.putBoolean("target_amounts", true);
        sync_bundle.putBoolean("preferences", true);
        sync_bundle.putBoolean("weights", true);
        sync_bundle.putBoolean("lifestyles", true);
        sync_bundle.putBoolean("weather", true);
        return sync_bundle;
    }


    /**
     * Helper for is/set Sync
     */
    public static boolean isSyncEnabled(Context context) {
        // Automatic sync counts as enabled only when both the account-level switch for this
        // authority and the device-wide master switch are on.
        boolean accountSync = isAccountSyncEnabled(context);
        boolean masterSync = isMasterSyncEnabled();
        return accountSync && masterSync;
    }

    /**
     * Looks up the com.google account whose name equals the current account from PreferenceHepler
     * and returns its automatic sync setting for the authority. Returns false when the device has
     * no such account.
     */
    public static boolean isAccountSyncEnabled(Context context) {
        Account defaultTurk = null;

        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");

        // The loop keeps the last matching account; accounts that do not match leave defaultTurk
        // unchanged.
        for (Account account : accounts) {
            defaultTurk = (account.name.equals(PreferenceHepler.getCurrentAccount(context))) ? account : defaultTurk;
        }
        if (defaultTurk != null) {
            boolean accountSync = ContentResolver.getSyncAutomatically(defaultTurk, "com.zalrano.hydrocoach");
            return accountSync;
        } else {
            return false;
        }
    }

    public static boolean isMasterSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Sets both the account-level switch and the device-wide master switch, and the master switch
     * governs automatic sync for every account and authority on the device.
     */
    public static void setSyncEnabled(Context context, boolean sync) {
        setAccountSync(context, sync);
        setMasterSync(sync);
    }

    /**
     * If the current account is not found among the com.google accounts, nothing is changed.
     */
    public static void setAccountSync(Context context, boolean sync) {
        Account defaultTurk = null;

        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");

        for (Account account : accounts) {
            defaultTurk = (account.name.equals(PreferenceHepler.getCurrentAccount(context))) ? account : defaultTurk;
        }
        if (defaultTurk != null) {
            ContentResolver.setSyncAutomatically(defaultTurk, "com.zalrano.hydrocoach", sync);
        }
    }

    public static void setMasterSync(boolean sync) {
        ContentResolver.setMasterSyncAutomatically(sync);
    }

    /**
     * Callback that upserts drink logs from a list result by server_id. It writes through the
     * plain DrinkLogs URI, without the sync adapter or suppress parameters used elsewhere, and it
     * parses server times with its own SimpleDateFormat instead of DateUtils.
     */
    private static final class DrinkLogsQueryCallback
      extends CloudCallbackHandler<List<CloudEntity>>
    {
      DrinkLogsQueryCallback(ContentResolver resolver)
      {
        this.mResolver = resolver;
      }
  
      public final void onComplete(List<CloudEntity> result)
      {
        if (result != null)
        {
          LOGD("_SYNC", "new entities from server received (count: " + result.size() + ")");
          // Pattern for times with milliseconds and a numeric zone offset. A new instance is made
          // per onComplete call, so callbacks never share a SimpleDateFormat, which is not
          // thread-safe.
          SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
          Iterator<CloudEntity> iter = result.iterator();
          while (iter.hasNext())
          {
            CloudEntity entity = (CloudEntity)iter.next();
            ContentValues cv = new ContentValues();
            cv.put("server_owner", entity.getOwner());
            cv.put("server_id", entity.getId());
            cv.put("server_created_at", Long.valueOf(entity.getCreatedAt().getTime()));
            cv.put("server_created_by", entity.getCreatedBy());
            cv.put("server_updated_at", Long.valueOf(entity.getUpdatedAt().getTime()));
            cv.put("server_updated_by", entity.getUpdatedBy());
            cv.put("amount", Integer.valueOf(entity.get("amount").toString()));
            cv.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
            // The three times are parsed in one try block. If intake_date_time fails, the two
            // client times are not attempted either, yet the row is still written without those
            // columns.
            try
            {
              cv.put("intake_date_time", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("intake_date_time"))).getTime()));
              cv.put("client_created_at", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("client_created_at"))).getTime()));
              cv.put("client_updated_at", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("client_updated_at"))).getTime()));
            }
            catch (ParseException p)
            {
              LOGD("_SYNC", "ERROR parsing datetimes!!");
            }
            // Same upsert as updateLocalData: update by server_id, and insert when no row matched;
            // no notifyChange follows.
            int isUpdated = this.mResolver.update(HydrocoachContract.DrinkLogs.CONTENT_URI, cv, "server_id=?", new String[] { entity.getId() });
            if (isUpdated == 0)
            {
              this.mResolver.insert(HydrocoachContract.DrinkLogs.CONTENT_URI, cv);
              LOGD("_SYNC", "inserted from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
            }
            else
            {
              LOGD("_SYNC", "updated from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
            }
          }
        }
        else
        {
          LOGD("_SYNC", "result = null");
        }
      }
  
      final ContentResolver mResolver;
    }

    /**
     * Handles a list result the same way as DrinkLogsQueryCallback; it differs only in the log
     * line written on entry.
     */
    private static final class DrinkLogsSyncMessageCallback
      extends CloudCallbackHandler<List<CloudEntity>>
    {
      DrinkLogsSyncMessageCallback(ContentResolver resolver)
      {
        this.mResolver = resolver;
      }
  
      public final void onComplete(List<CloudEntity> result)
      {
        LOGD("_SYNC", "step into onClomplete from Cloud Message with topicId _sync)");
        if (result != null)
        {
          LOGD("_SYNC", "new entities from server received (count: " + result.size() + ")");
          SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
          Iterator<CloudEntity> iter = result.iterator();
          while (iter.hasNext())
          {
            CloudEntity entity = (CloudEntity)iter.next();
            ContentValues cv = new ContentValues();
            cv.put("server_owner", entity.getOwner());
            cv.put("server_id", entity.getId());
            cv.put("server_created_at", Long.valueOf(entity.getCreatedAt().getTime()));
            cv.put("server_created_by", entity.getCreatedBy());
            cv.put("server_updated_at", Long.valueOf(entity.getUpdatedAt().getTime()));
            cv.put("server_updated_by", entity.getUpdatedBy());
            cv.put("amount", Integer.valueOf(entity.get("amount").toString()));
            cv.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
            try
            {
              cv.put("intake_date_time", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("intake_date_time"))).getTime()));
              cv.put("client_created_at", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("client_created_at"))).getTime()));
              cv.put("client_updated_at", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("client_updated_at"))).getTime()));
            }
            catch (ParseException p)
            {
              LOGD("_SYNC", "ERROR parsing datetimes!!");
            }
            int isUpdated = this.mResolver.update(HydrocoachContract.DrinkLogs.CONTENT_URI, cv, "server_id=?", new String[] { entity.getId() });
            if (isUpdated == 0)
            {
              this.mResolver.insert(HydrocoachContract.DrinkLogs.CONTENT_URI, cv);
              LOGD("_SYNC", "inserted from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
            }
            else
            {
              LOGD("_SYNC", "updated from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
            }
          }
        }
        else
        {
          LOGD("_SYNC", "result = null");
        }
      }
  
      final ContentResolver mResolver;
    }

    /**
     * Callback form of the push in performSyncAsync. On completion it writes the server metadata
     * back using the stored list of local ids. Unless uploadOnly is set, it then starts
     * queryDataFromServerAsync with the stored Bundle.
     */
    private static final class SendLocalChangesCallback
      extends CloudCallbackHandler<List<CloudEntity>>
    {
      SendLocalChangesCallback(Context context, List list, boolean z, Bundle bundle)
      {
        this.context = context;
        this.syncedIds = list;
        this.uploadOnly = z;
        this.kinds = bundle;
      }
  
      public final void onComplete(List<CloudEntity> result)
      {
        if (result != null)
        {
          LOGD("_SYNC", "sync to server completed with " + result.size() + " results");
          SyncHelper.updateSentEntities(this.context, result, this.syncedIds);
        }
        else
        {
          LOGD("_SYNC", "result = null");
        }
        if (!this.uploadOnly) {
          SyncHelper.queryDataFromServerAsync(this.context, this.kinds);
        }
      }
  
      public final void onError(IOException exceptionThrown)
      {
        // Errors are logged only when they carry a message; nothing is retried and no pull
        // follows.
        if (exceptionThrown.getMessage() != null) {
          LOGD("_SYNC", "sync data to server error: \n" + exceptionThrown.getMessage());
        }
      }
  
      final Bundle kinds;
      final Context context;
      final List syncedIds;
      final boolean uploadOnly;
    }

    /**
     * Applies one list result through updateLocalData and then stores the current time as
     * lastSynced.
     */
    private static final class ServerQueryCallback
      extends CloudCallbackHandler<List<CloudEntity>>
    {
      ServerQueryCallback(Context context)
      {
        this.context = context;
      }
  
      public final void onComplete(List<CloudEntity> result)
      {
        if ((result != null) && (result.size() > 0))
        {
          SyncHelper.updateLocalData(this.context, result, ((CloudEntity)result.get(0)).getKindName());
      
          // lastSynced becomes the time the result arrived, once per non-empty result.
          // queryDataFromServer instead stores the time it captured before its queries.
          AccountPreferences.getInstance(this.context).setLastSynced(System.currentTimeMillis());
        }
      }
  
      public final void onError(IOException exceptionThrown)
      {
        if (exceptionThrown != null) {
          LOGE(SyncHelper.TAG, "Error executing async cloud query", exceptionThrown);
        }
      }
  
      final Context context;
    }

    /**
     * Stores the server metadata of the first is_premium entity, the same fields that the
     * is_premium branch of updateLocalData writes.
     */
    private static final class IsPremiumQueryCallback
      extends CloudCallbackHandler<List<CloudEntity>>
    {
      IsPremiumQueryCallback(Context context)
      {
        this.context = context;
      }
  
      public final void onComplete(List<CloudEntity> result)
      {
        LOGD("_SYNC", "update isPremium finished");
        if ((result != null) && (result.size() > 0))
        {
          CloudEntity entity = (CloudEntity)result.get(0);
          AccountPreferences.getInstance(this.context).setIsPremiumServerId(entity.getId());
          AccountPreferences.getInstance(this.context).setIsPremiumServerOwner(entity.getOwner());
          AccountPreferences.getInstance(this.context).setIsPremiumServerCreatedBy(entity.getCreatedBy());
          AccountPreferences.getInstance(this.context).setIsPremiumServerCreatedAt(entity.getCreatedAt().getTime());
          AccountPreferences.getInstance(this.context).setIsPremiumServerUpdatedBy(entity.getUpdatedBy());
          AccountPreferences.getInstance(this.context).setIsPremiumServerUpdatedAt(entity.getUpdatedAt().getTime());
        }
      }
  
      final Context context;
    }
}
