/*
 * Acts as the phone side of the Wear Data Layer link. It writes drink logs that the watch changes
 * into the local content provider, and it answers the watch's initial-sync message by pushing the
 * account, reminder times, cup sizes, recent drink logs and target settings as data items. One
 * GoogleApiClient is built in onCreate and shared by every callback, each of which
 * blocking-connects it when needed before using blocking await() calls. Drink logs are matched
 * across devices through the wear_id column: items from the watch carry it in their last path
 * segment, and syncDrinkLogs assigns fresh ones to the phone rows it sends. URIs found in the
 * pending-delete set are consumed and skipped instead of being applied.
 */
package com.zalrano.hydrocoach.wear;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.endpoints.Endpoints;
import com.zalrano.hydrocoach.share.sync.AccountUtils;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.share.sync.UniqueIds;
import com.zalrano.hydrocoach.share.cup.CupItem;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.util.GoogleApiUtil;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.intake.CupColumns;
import com.zalrano.hydrocoach.util.target.IntakeState;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WearDataListenerServiceOnPhone extends WearableListenerService {

    /**
     * The client is shared by onDataChanged, onMessageReceived and the put helpers, and it is
     * disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();

        // connect() does not wait for the connection, so the callbacks wait for it to complete
        // before their isConnected checks.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        if (dataEvents == null) {
            HydrationCalculator.logWarning("DataListenerServiceOnPhone", "failed onDataChanged on phone - dataEvents NULL");
            return;
        }
        // blockingConnect may wait for some time, which is possible because
        // WearableListenerService delivers callbacks on a background thread.
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.blockingConnect();
        }
        // The buffer is released on this path too, because a DataEventBuffer holds resources until
        // release() is called.
        if (googleApiClient == null
                || dataEvents.getCount() <= 0 || !GoogleApiUtil.isConnected(googleApiClient)) {
            HydrationCalculator.logWarning("DataListenerServiceOnPhone", "failed onDataChanged on phone");
            dataEvents.release();
            return;
        }
        // When the lookup fails, the value stays "-1", which matches no node authority, so every
        // changed item is processed, including this node's own.
        String localNode = "-1";
        NodeApi.GetLocalNodeResult localNodeResult =
                Wearable.NodeApi.getLocalNode(googleApiClient).await();
        if (localNodeResult.getStatus().isSuccess()) {
            localNode = localNodeResult.getNode().getId();
        } else {
            HydrationCalculator.logWarning("DataListenerServiceOnPhone",
                    "error requesting local node on phone");
        }

        // Freezing copies the events, so they stay readable independently of the buffer.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        String accountName = PrefsFileNames.getAccount(this);

        if ( ! NotificationGate.isSignedIn(accountName) ) {
            HydrationCalculator.logWarning("DataListenerServiceOnPhone", "failed onDataChanged - not authenticated");
        } else {
            for (DataEvent dataEvent : events) {
                Uri uri = dataEvent.getDataItem().getUri();
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {

                    if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {

                        // items put by this node itself are skipped
                        if ( ! uri.getAuthority().equals(localNode)) {
                            // Only drink-log items under the signed-in account's path are written.
                            // Changed items on any other path are ignored.
                            if (path.startsWith(Endpoints.DrinkLogsEndpoint.path(accountName))) {
                                final DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
                                // The last path segment must be numeric, because Long.valueOf
                                // throws NumberFormatException otherwise.
                                long wearId = Long.valueOf(uri.getLastPathSegment());

                                ContentValues contentValues = new ContentValues();
                                // The defaults apply when the watch left a key out. The title has
                                // no default and is stored as null when it is missing.
                                contentValues.put("amount", dataMap.getInt("amount", 0));
                                contentValues.put("color", dataMap.getInt("color", -14641678));
                                contentValues.put("cup_theme_id", dataMap.getInt("cup_theme_id", 10));
                                contentValues.put("cup_type_id", dataMap.getInt("cup_type_id", 3050));
                                contentValues.put("title", dataMap.getString("title"));
                                contentValues.put("max_amount_ml", dataMap.getInt("max_amount_ml", 330));
                                contentValues.put("max_amount_floz", dataMap.getInt("max_amount_floz", 335));
                                contentValues.put("hydration_factor", dataMap.getInt("hydration_factor", 100));
                                contentValues.put("intake_date_time", dataMap.getLong("intake_date_time", System.currentTimeMillis()));
                                contentValues.put("client_updated_at", System.currentTimeMillis());
                                contentValues.put("wear_id", wearId);
                                contentValues.put("is_deleted", 0);

                                // The write is an upsert keyed on wear_id: it tries an update
                                // first through the sync-adapter form of the URI.
                                int updated = getContentResolver().update(
                                        DrinkLogUris.asSyncAdapter(HydrocoachContract.DrinkLogs.CONTENT_URI),
                                        contentValues,
                                        "wear_id=?",
                                        new String[]{String.valueOf(wearId)});
                                // No row had this wear_id, so a new row is inserted, carrying a
                                // creation time in place of the update time.
                                if (updated <= 0) {
                                    contentValues.put("client_created_at", System.currentTimeMillis());
                                    contentValues.remove("client_updated_at");

                                    getContentResolver().insert(
                                            DrinkLogUris.asSyncAdapter(HydrocoachContract.DrinkLogs.CONTENT_URI),
                                            contentValues);
                                }
                            }
                        }
                    } else if (dataEvent.getType() == DataEvent.TYPE_DELETED) {

                        Set<String> deleteUris = PrefsFileNames.getPendingDeletes(this);
                        boolean ignore = false;
                        if (deleteUris != null) {
                            // The key is rebuilt from the scheme and path only, without the
                            // authority (node id). Set.remove returns true only when the entry was
                            // present, so one call both decides whether to ignore the event and
                            // consumes the entry.
                            ignore = deleteUris.remove(new Uri.Builder().scheme(uri.getScheme()).path(uri.getPath()).build().toString());
                        }
                        if ( ! ignore) {
                            if (path.startsWith(Endpoints.DrinkLogsEndpoint.path(accountName))) {
                                String wearId = uri.getLastPathSegment();

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("client_updated_at", System.currentTimeMillis());
                                contentValues.put("wear_id", wearId);
                                // This is a soft delete: the row stays and is flagged with
                                // is_deleted=1, and nothing is inserted if no row has that
                                // wear_id.
                                contentValues.put("is_deleted", 1);

                                getContentResolver().update(
                                        DrinkLogUris.asSyncAdapter(HydrocoachContract.DrinkLogs.CONTENT_URI),
                                        contentValues,
                                        "wear_id=?",
                                        new String[]{String.valueOf(wearId)});
                            }

                            // An exact path match cancels the notification with id 0.
                            if (Endpoints.PhoneSetupEndpoint.path(accountName).equals(path)) {
                                NotificationManagerCompat.from(this)
                                        .cancel(0);
                            }
                        }
                    }
                }
            }
            dataEvents.release();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.blockingConnect();
        }
        if (messageEvent == null ||
                googleApiClient == null || TextUtils.isEmpty(messageEvent.getPath()) ||
                !GoogleApiUtil.isConnected(googleApiClient)) {
            HydrationCalculator.logWarning("DataListenerServiceOnPhone", "failed onMessageReceived on phone");
            return;
        }
        String totalMessagePath = messageEvent.getPath();
        new StringBuilder("onMessageReceived on phone: ").append(totalMessagePath);

        // Only the initial-sync message is acted on, and other paths are ignored. The reply always
        // goes to InitialSyncEndpoint, with initial_sync_done false and code 20 when the account
        // is not logged in, or code 30 when setup is not finished.
        if ("initial_sync_request".equals(totalMessagePath)) {
            String accountName = PrefsFileNames.getAccount(this);
            if ( ! AccountUtils.isLoggedIn(accountName)) {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.InitialSyncEndpoint.path());
                DataMap dataMap = putDataMapRequest.getDataMap();
                dataMap.putBoolean("initial_sync_done", false);
                dataMap.putInt("internal_error_code", 20);
                // A fresh updated_at makes every reply differ from the last one, so the Data Layer
                // reports a change even when the other fields repeat.
                dataMap.putLong("updated_at", System.currentTimeMillis());

                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).await();
                if ( ! result.getStatus().isSuccess()) {
                    HydrationCalculator.logWarning("DataListenerServiceOnPhone", "INITIAL SYNC: failed to put data on phone");
                }
            } else if ( ! AppSettings.get(this).isSetupDone()) {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.InitialSyncEndpoint.path());
                DataMap dataMap = putDataMapRequest.getDataMap();
                dataMap.putBoolean("initial_sync_done", false);
                dataMap.putInt("internal_error_code", 30);
                dataMap.putLong("updated_at", System.currentTimeMillis());

                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).await();
                if ( ! result.getStatus().isSuccess()) {
                    HydrationCalculator.logWarning("DataListenerServiceOnPhone", "INITIAL SYNC: failed to put data on phone");
                }
            } else {
                // The schedule is fetched once here and used later to load the intake state for
                // the target settings.
                DaySchedule schedule = UserAccounts.current(this);
                PutDataMapRequest currentAccountDataMapRequest = PutDataMapRequest.create(String.format("/%s", "current_account"));
                currentAccountDataMapRequest.getDataMap().putString("account", accountName);
                putDataRequest(currentAccountDataMapRequest);

                PutDataMapRequest phoneSetupDoneDataRequest = PutDataMapRequest.create(String.format("/%s/%s", accountName, "phone_setup_done"));
                phoneSetupDoneDataRequest.getDataMap().putBoolean("phone_setup_done", true);
                putDataRequest(phoneSetupDoneDataRequest);

                // One item is put for each day number from 1 to 7, and each day's path ends in its
                // number, so every day is a separate data item.
                for (int day = 1; day <= 7; ++day) {
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.RemindingTimesEndpoint.path(accountName) + "/" + day);
                    DataMap dataMap = putDataMapRequest.getDataMap();
                    dataMap.putInt("day_of_week", day);
                    dataMap.putString("start_time", AppSettings.get(this).getStartTime(day));
                    dataMap.putString("end_time", AppSettings.get(this).getEndTime(day));
                    putDataRequest(putDataMapRequest);
                }

                Cursor cursor = null;
                try {
                    // The getInt and getString indices below follow the order of
                    // CupColumns.PROJECTION, so reordering that projection changes which value
                    // goes under which key.
                    cursor = getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, CupColumns.PROJECTION, "is_deleted = 0", null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Each cup size gets its own item, keyed by its id in column 0.
                            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.CupSizesEndpoint.path(accountName) + "/" + cursor.getInt(0));
                            DataMap dataMap = putDataMapRequest.getDataMap();
                            dataMap.putInt("id", cursor.getInt(0));
                            dataMap.putInt("amount", cursor.getInt(1));
                            dataMap.putString("title", cursor.getString(2));
                            dataMap.putBoolean("is_favorit", cursor.getInt(3) > 0);
                            dataMap.putInt("cup_type_id", cursor.getInt(4));
                            dataMap.putInt("cup_theme_id", cursor.getInt(5));
                            dataMap.putInt("max_amount_ml", cursor.getInt(6));
                            dataMap.putInt("max_amount_floz", cursor.getInt(7));
                            dataMap.putInt("color", cursor.getInt(8));
                            dataMap.putInt("hydration_factor", cursor.getInt(9));
                            dataMap.putInt("use_count", cursor.getInt(10));
                            dataMap.putInt("unit_type_id", cursor.getInt(11));
                            putDataRequest(putDataMapRequest);
                        }
                    }
                } catch (Exception e) {
                    HydrationCalculator.logError("DataListenerServiceOnPhone", "failed to query cup sizes", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                syncDrinkLogs(accountName);

                PutDataMapRequest targetPutDataRequest = PutDataMapRequest.create(Endpoints.SettingsEndpoint.path(accountName));
                DataMap targetDataMap = targetPutDataRequest.getDataMap();
                // The target amount sent to the watch is read from the cached intake state for the
                // current schedule.
                IntakeState state = IntakeStateCache.getInstance().load(this, schedule);
                targetDataMap.putInt("target_amount", state.amount);
                targetDataMap.putInt("unit_type_id", AppSettings.get(this).getUnitType());
                targetDataMap.putInt("default_cup_size_id", AppSettings.get(this).getDefaultCupSizeId(this, AppSettings.get(this).getUnitType()));
                putDataRequest(targetPutDataRequest);

                // The completion marker is put after every other put has been awaited, and the
                // local flag is set right after it.
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.InitialSyncEndpoint.path());
                putDataMapRequest.getDataMap().putBoolean("initial_sync_done", true);
                putDataMapRequest.getDataMap().putInt("internal_error_code", 0);
                putDataMapRequest.getDataMap().putLong("updated_at", System.currentTimeMillis());
                putDataRequest(putDataMapRequest);

                AppSettings.get(this).setInitialSyncDone(true);
            }
        }
    }

    /**
     * Blocks until the Data Layer answers. A failure is only logged and never retried, so the
     * caller continues regardless.
     */
    private void putDataRequest(PutDataMapRequest putDataMapRequest) {
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).await();
        if ( ! result.getStatus().isSuccess()) {
            HydrationCalculator.logWarning("DataListenerServiceOnPhone", "INITIAL SYNC: failed to put data on phone");
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        new StringBuilder("onPeerConnected: ").append(peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        new StringBuilder("onPeerDisconnected: ").append(peer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Sends drink logs for a window of days. lastDay starts 14 days back and the loop runs while
     * it is before two days ahead, so the days covered are -14 through +1 relative to today, 16
     * days in all.
     */
    private void syncDrinkLogs(String accountName) {
        LocalDate now = LocalDate.now();
        LocalDate day = now.plusDays(2);
        LocalDate lastDay = now.minusDays(14);
        List<PutDataRequest> drinkLogs = new ArrayList<>();
        while (lastDay.isBefore(day)) {
            DateTime startDayStamp = lastDay.toDateTimeAtStartOfDay();
            // The end bound is the next midnight minus one millisecond, so the inclusive SQL range
            // covers exactly one day.
            DateTime endDayStamp = lastDay.plusDays(1).toDateTimeAtStartOfDay().minusMillis(1);

            // The list is reused for each day, and clearing it keeps one day's requests from being
            // sent again with the next day's.
            drinkLogs.clear();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(
                        HydrocoachContract.DrinkLogs.CONTENT_URI,
                        CupItem.PROJECTION,
                        "is_deleted=0 AND intake_date_time>=? AND intake_date_time<=?",
                        new String[]{String.valueOf(startDayStamp.getMillis()), String.valueOf(endDayStamp.getMillis())},
                        "intake_date_time ASC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Every row receives a new wear id on each sync, and the row is updated
                        // with that id so later watch edits, matched by wear_id, find it.
                        long wearId = UniqueIds.next();
                        long id = cursor.getLong(0);
                        // Column indices follow the order of CupItem.PROJECTION, with 0 as the row
                        // id and 9 as the intake time.
                        long intakeTimeMillis = cursor.getLong(9);

                        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.DrinkLogsEndpoint.pathForRange(accountName, intakeTimeMillis, wearId));
                        DataMap dataMap = putDataMapRequest.getDataMap();
                        dataMap.putLong("wear_id", wearId);
                        dataMap.putInt("amount", cursor.getInt(1));
                        dataMap.putInt("color", cursor.getInt(2));
                        dataMap.putInt("cup_theme_id", cursor.getInt(3));
                        dataMap.putInt("cup_type_id", cursor.getInt(4));
                        dataMap.putString("title", cursor.getString(5));
                        dataMap.putInt("max_amount_ml", cursor.getInt(6));
                        dataMap.putInt("max_amount_floz", cursor.getInt(7));
                        dataMap.putInt("hydration_factor", cursor.getInt(8));
                        dataMap.putLong("intake_date_time", intakeTimeMillis);

                        PutDataRequest request = putDataMapRequest.asPutDataRequest();
                        // An urgent request is sent right away instead of being batched by the
                        // Data Layer.
                        request.setUrgent();
                        drinkLogs.add(request);
                        // If storing the wear id fails, the error is logged and the request is
                        // still sent.
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put("wear_id", wearId);
                            getContentResolver().update(
                                    DrinkLogUris.asSyncAdapter(HydrocoachContract.DrinkLogs.CONTENT_URI),
                                    cv,
                                    "_id=?",
                                    new String[]{String.valueOf(id)});
                        } catch (Exception e) {
                            HydrationCalculator.logError("DataListenerServiceOnPhone", "failed to update wear id in initial syn on phone", e);
                        }
                    }
                }
            } catch (Exception e) {
                HydrationCalculator.logError("DataListenerServiceOnPhone", "failed to query drink logs", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // the day advances even when the query failed
            lastDay = lastDay.plusDays(1);
            // The puts for a day are made only after its cursor is closed, each one awaited in
            // turn.
            for (PutDataRequest x : drinkLogs) {
                DataApi.DataItemResult saveLogResult = Wearable.DataApi.putDataItem(googleApiClient, x).await();
                if ( ! saveLogResult.getStatus().isSuccess()) {
                    HydrationCalculator.logWarning("DataListenerServiceOnPhone", "INITIAL SYNC: failed to put data on phone");
                }
            }
        }
    }
}
