package com.zalrano.hydrocoach.util.partnerapps;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.a.b.a.n;
import com.zalrano.hydrocoach.blog.network.BlogRequestManager;
import com.zalrano.hydrocoach.provider.DrinkLogContract;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.fitbit.FitbitSyncHelper;
import com.zalrano.hydrocoach.util.fitbit.request.FitbitDeleteRequest;
import com.zalrano.hydrocoach.util.fitbit.request.FitbitInsertRequest;
import com.zalrano.hydrocoach.util.fitbit.response.FitbitDeleteResult;
import com.zalrano.hydrocoach.util.fitbit.response.FitbitInsertResult;
import com.zalrano.hydrocoach.util.shealth.SHealthUtils;

import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * As an IntentService, this handles one intent at a time on a worker thread. That is why the
 * Fitbit calls below can block waiting on their results without holding up the main thread.
 */
public class BrateVelService extends IntentService {
    private static final String TAG = LogTags.tagFor(BrateVelService.class);

    public BrateVelService() {
        super("BrateVelService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without any extras is ignored completely, including the automatic partner
        // update in the -1 action.
        if (intent != null && intent.getExtras() != null) {
            // The per-partner flags can be overridden by extras. When absent, they default to the
            // current AppSettings values.
            boolean syncFitbit = intent.getBooleanExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_FITBIT", AppSettings.getInstance(getApplicationContext()).isFitbitSyncEnabled());
            boolean syncSHealth = intent.getBooleanExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_SHEALTH", AppSettings.getInstance(getApplicationContext()).isSHealthSyncEnabled());

            // get extras from intent
            int syncAction = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION", -1);
            // If no _ID extra is given, dbId is -1, which no record matches. The partner requests
            // still run, but the record update at the end changes 0 rows.
            long dbId = intent.getLongExtra(BaseColumns._ID, -1);

            // Actions 0 and 1 insert, 3 updates, 5 deletes, and -1 triggers pending and automatic
            // syncs. Any other value falls to default and is ignored.
            switch (syncAction) {
                case -1:
                    // an intent with no sync action is used to request pending syncs from main app & automatic update from supported Partner apps
                    if (intent.hasExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_PENDING_SYNCS")) {
                        int numPendingSyncs = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_PENDING_SYNCS", -1);

                        // Pending syncs run only if a partner is enabled in AppSettings,
                        // regardless of the per-intent flags read above.
                        if (AppSettings.getInstance(getApplicationContext()).isSHealthSyncEnabled() || AppSettings.getInstance(getApplicationContext()).isFitbitSyncEnabled()) {
                            // Every branch passes numPendingSyncs through unchanged. -1 means the
                            // unlimited query, and any other value becomes a LIMIT.
                            switch (numPendingSyncs) {
                                case -1:
                                    syncPending(this, -1);
                                    break;
                                case 1:
                                    syncPending(this, 1);
                                    break;
                                default:
                                    syncPending(this, numPendingSyncs);
                                    break;
                            }
                        }
                    }
                    // This runs on every -1 intent, whether or not pending syncs were requested.
                    if (AppSettings.getInstance(getApplicationContext()).shouldUpdateFromSHealth())
                        SHealthUtils.getInstance(getApplicationContext()).updateFromSHealth(AppSettings.getInstance(getApplicationContext()).getSHealthLastUpdate());
                    if (AppSettings.getInstance(getApplicationContext()).shouldRequestFitbitSync()) {
                        // Without an access token, no Fitbit pull is tried. The token-required
                        // flag is set and the token-required intent is passed on instead.
                        if (FitbitSyncHelper.needsAccessToken(getApplicationContext())) {
                            AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                            Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                            LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                        } else
                            FitbitSyncHelper.syncFromFitbit(getApplicationContext());
                    }
                    break;
                case 0:
                case 1:
                    int amount = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_AMOUNT", -1);
                    // A missing hydration factor defaults to 100, and a missing intake time to the
                    // moment this intent is handled.
                    int hydrationFactor = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_HYDRATION_FACTOR", 100);
                    long intakeTime = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_INTAKE_TIME", System.currentTimeMillis());


                    // A missing amount defaults to -1, so both a missing amount and a zero amount
                    // end in the log message below with nothing sent or written.
                    if (amount > 0) {
                        // handle insert
                        ContentValues contentValues = new ContentValues();

                        if (syncFitbit) {
                            // With no access token, the Fitbit state is left as it was, so a
                            // pending-sync pass can pick the record up later.
                            if (FitbitSyncHelper.needsAccessToken(getApplicationContext())) {
                                AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                            } else {
                                try {
                                    n<FitbitInsertResult> insertResultFuture = n.a();
                                    FitbitInsertRequest insert = FitbitSyncHelper.buildInsert(getApplicationContext(),
                                            dbId,
                                            amount,
                                            hydrationFactor,
                                            intakeTime,
                                            insertResultFuture,
                                            insertResultFuture);
                                    BlogRequestManager.getInstance(getApplicationContext()).enqueue(insert);

                                    // block until request returned
                                    FitbitInsertResult insertResult = insertResultFuture.get(5, TimeUnit.SECONDS);
                                    new StringBuilder("inserted: ").append(insertResult.logId).append(": ").append(insertResult.success);
                                    // A successful insert stores the returned Fitbit log id with
                                    // state 2. A rejected one writes state 1 so a pending-sync
                                    // pass retries it.
                                    if (insertResult.success) {
                                        contentValues.put("client_updated_at", System.currentTimeMillis());
                                        contentValues.put("fitbit_log_id", insertResult.logId);
                                        contentValues.put("fitbit_sync_state", 2);
                                    } else {
                                        contentValues.put("fitbit_sync_state", 1);
                                    }
                                } catch (InterruptedException | TimeoutException | ExecutionException e) {
                                    e.printStackTrace();

                                    // Errors are classified only by substrings of the message.
                                    // Changing the remote error texts changes which branch runs,
                                    // and a null message skips all handling.
                                    if (e.getMessage() != null) {
                                        if (e.getMessage().contains("Refresh token invalid")
                                                || e.getMessage().contains("Access token expired")
                                                || e.getMessage().contains("Access token invalid")
                                                ) {
                                            // Access token expired > refresh token required in foreground thread
                                            AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                            Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                            LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                        }
                                    }
                                }
                            }
                        }
                        if (syncSHealth) {
                            // get time zone offset
                            long tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                            // insert SHealth
                            Bundle shealthResult = SHealthUtils.getInstance(getApplicationContext()).insertWaterIntake(amount, intakeTime, tzOffset);
                            // An empty Bundle signals that the SHealth insert failed.
                            if (shealthResult.size() > 0) {
                                String shealthUniqueId = shealthResult.getString("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                // Missing create and update times fall back to the time of this
                                // call.
                                long createTime = shealthResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                long updateTime = shealthResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                contentValues.put("client_updated_at", System.currentTimeMillis());
                                contentValues.put("shealth_unique_id", shealthUniqueId);
                                contentValues.put("shealth_sync_state", 2);
                                contentValues.put("shealth_create_time", createTime);
                                contentValues.put("shealth_update_time", updateTime);
                            } else {
                                // insert failed, use pending state
                                contentValues.put("shealth_sync_state", 1);
                            }
                        }

                        // update record status
                        if (contentValues.size() > 0) {
                            Uri recordUri = DrinkLogUris.notifying(
                                    DrinkLogUris.byDevice(
                                            DrinkLogUris.byUser(
                                                    DrinkLogUris.drinkLogs(DrinkLogContract.CONTENT_URI))));
                            // The selection binds dbId as a string against _ID, so at most the one
                            // record is changed.
                            int recordsUpdated = getContentResolver().update(recordUri, contentValues, BaseColumns._ID + "=?", new String[]{String.valueOf(dbId)});
                            new StringBuilder().append(recordsUpdated).append(" Drinklogs updated");
                        }
                    } else {
                        // this should not happen
                        HydrationCalculator.logMessage(TAG, "insert amount = 0");
                    }

                    break;
                case 3:
                    String fitbitLogId = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_FITBIT_LOG_ID");
                    String shealthUniqueId = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                    int amountToUpdate = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_AMOUNT", -1);
                    int hydrationFactorToUpdate = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_HYDRATION_FACTOR", 100);
                    long intakeTimeToUpdate = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_INTAKE_TIME", System.currentTimeMillis());

                    if (amountToUpdate > 0) {
                        // handle update
                        ContentValues updateValues = new ContentValues();

                        // As in the insert path, a missing access token leaves the record's Fitbit
                        // state unchanged.
                        if (syncFitbit) {
                            if (FitbitSyncHelper.needsAccessToken(getApplicationContext())) {
                                AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                            } else {
                                // handle Fitbit
                                try {
                                    n<FitbitInsertResult> insertResultFuture = n.a();

                                    // Without a stored Fitbit log id there is no remote entry to
                                    // update, so a fresh insert is sent. On success it stores the
                                    // new log id with state 2, and a rejection gives state 1.
                                    if (fitbitLogId != null) {
                                        // The Fitbit update request receives the amount and
                                        // hydration factor but no intake time.
                                        FitbitInsertRequest updateRequest = FitbitSyncHelper.buildUpdate(getApplicationContext(),
                                                dbId,
                                                fitbitLogId,
                                                amountToUpdate,
                                                hydrationFactorToUpdate,
                                                insertResultFuture,
                                                insertResultFuture);
                                        BlogRequestManager.getInstance(getApplicationContext()).enqueue(updateRequest);
                                        // block until request returned
                                        FitbitInsertResult insertResult = insertResultFuture.get(5, TimeUnit.SECONDS);
                                        new StringBuilder("updated: ").append(insertResult.logId).append(": ").append(insertResult.success);
                                        // A successful update gives state 4. A rejected one gives
                                        // state 3, which the pending-sync pass retries as an
                                        // update.
                                        if (insertResult.success) {
                                            updateValues.put("client_updated_at", System.currentTimeMillis());
                                            updateValues.put("fitbit_sync_state", 4);
                                        } else {
                                            updateValues.put("fitbit_sync_state", 3);
                                        }
                                    } else {
                                        FitbitInsertRequest insert = FitbitSyncHelper.buildInsert(getApplicationContext(),
                                                dbId,
                                                amountToUpdate,
                                                hydrationFactorToUpdate,
                                                intakeTimeToUpdate,
                                                insertResultFuture,
                                                insertResultFuture);
                                        BlogRequestManager.getInstance(getApplicationContext()).enqueue(insert);

                                        // block until request returned
                                        FitbitInsertResult insertResult = insertResultFuture.get(5, TimeUnit.SECONDS);
                                        new StringBuilder().append(insertResult.logId).append(": ").append(insertResult.success);
                                        if (insertResult.success) {
                                            updateValues.put("client_updated_at", System.currentTimeMillis());
                                            updateValues.put("fitbit_log_id", insertResult.logId);
                                            updateValues.put("fitbit_sync_state", 2);
                                        } else {
                                            updateValues.put("fitbit_sync_state", 1);
                                        }
                                    }

                                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                    e.printStackTrace();
                                    if (e.getMessage() != null) {
                                        // "Invalid water id" is checked before the token errors
                                        // and sets state 6 so the update is not retried.
                                        if (e.getMessage() != null && e.getMessage().contains("Invalid water id")) {
                                            // invalid water id > dead end
                                            updateValues.put("client_updated_at", System.currentTimeMillis());
                                            updateValues.put("fitbit_sync_state", 6);
                                        } else if (e.getMessage().contains("Refresh token invalid")
                                                || e.getMessage().contains("Access token expired")
                                                || e.getMessage().contains("Access token invalid")
                                                ) {
                                            // Access token expired > refresh token required in foreground thread
                                            AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                            Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                            LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                        }
                                    }
                                }
                            }
                        }
                        if (syncSHealth) {
                            // Handle SHealth
                            if (shealthUniqueId != null) {
                                // Unlike the Fitbit update, SHealth receives the intake time along
                                // with the amount.
                                boolean updateResult = SHealthUtils.getInstance(getApplicationContext()).updateWaterIntakeById(shealthUniqueId, intakeTimeToUpdate, amountToUpdate);
                                if (updateResult) {
                                    // update success
                                    updateValues.put("client_updated_at", System.currentTimeMillis());
                                    updateValues.put("shealth_sync_state", 4);
                                    updateValues.put("shealth_update_time", System.currentTimeMillis());
                                } else {
                                    // update failed
                                    updateValues.put("shealth_sync_state", 3);
                                }
                            } else {
                                // insert into shealth instead
                                long tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                                Bundle shealthResult = SHealthUtils.getInstance(getApplicationContext()).insertWaterIntake(amountToUpdate, intakeTimeToUpdate, tzOffset);
                                if (shealthResult.size() > 0) {
                                    String shealthUniqueIdRes = shealthResult.getString("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                    long createTime = shealthResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                    long updateTime = shealthResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                    updateValues.put("client_updated_at", System.currentTimeMillis());
                                    updateValues.put("shealth_unique_id", shealthUniqueIdRes);
                                    updateValues.put("shealth_sync_state", 2);
                                    updateValues.put("shealth_create_time", createTime);
                                    updateValues.put("shealth_update_time", updateTime);
                                } else {
                                    // insert failed, use pending state
                                    updateValues.put("shealth_sync_state", 1);
                                }

                            }
                        }

                        // update record status
                        if (updateValues.size() > 0) {
                            Uri recordUri = DrinkLogUris.notifying(
                                    DrinkLogUris.byDevice(
                                            DrinkLogUris.byUser(
                                                    DrinkLogUris.drinkLogs(DrinkLogContract.CONTENT_URI))));
                            int recordsUpdated = getContentResolver().update(recordUri, updateValues, BaseColumns._ID + "=?", new String[]{String.valueOf(dbId)});
                            new StringBuilder().append(recordsUpdated).append(" Drinklogs updated");
                        }
                    } else {
                        // update amount = 0
                        HydrationCalculator.logMessage(TAG, "update amount = 0");
                    }
                    break;
                case 5:

                    String fitbitLogId2 = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_FITBIT_LOG_ID");
                    String shealthUniqueId2 = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                    ContentValues updateValues = new ContentValues();

                    // A delete is only sent to Fitbit when the record carries a Fitbit log id.
                    if (syncFitbit && fitbitLogId2 != null) {
                        if (FitbitSyncHelper.needsAccessToken(getApplicationContext())) {
                            AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                            Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                            LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                        } else {
                            // sync with Fitbit
                            try {
                                n<FitbitDeleteResult> deleteResultFuture = n.a();
                                FitbitDeleteRequest deleteRequest = FitbitSyncHelper.buildDelete(getApplicationContext(),
                                        dbId,
                                        fitbitLogId2,
                                        deleteResultFuture,
                                        deleteResultFuture);

                                BlogRequestManager.getInstance(getApplicationContext()).enqueue(deleteRequest);
                                // block until request returned
                                FitbitDeleteResult deleteResult = deleteResultFuture.get(5, TimeUnit.SECONDS);
                                new StringBuilder("deleted: ").append(fitbitLogId2).append(": ").append(String.valueOf(deleteResult.success));
                                // A rejected delete gives state 5, which the pending-sync pass
                                // retries as a delete.
                                if (deleteResult.success) {
                                    updateValues.put("client_updated_at", System.currentTimeMillis());
                                    updateValues.put("fitbit_sync_state", 6);
                                } else {
                                    // the deletion failed > trash it anyway at Fitbit with the next update
                                    updateValues.put("fitbit_sync_state", 5);
                                }
                            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                e.printStackTrace();
                                if (e.getMessage() != null) {
                                    // "Invalid water id" is treated like a completed delete and
                                    // sets state 6.
                                    if (e.getMessage() != null && e.getMessage().contains("Invalid water id")) {
                                        // invalid water id > dead end
                                        updateValues.put("client_updated_at", System.currentTimeMillis());
                                        updateValues.put("fitbit_sync_state", 6);
                                    } else if (e.getMessage().contains("Refresh token invalid")
                                            || e.getMessage().contains("Access token expired")
                                            || e.getMessage().contains("Access token invalid")
                                            ) {
                                        // Access token expired > refresh token required in foreground thread
                                        AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                        Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                    }
                                }
                            }
                        }
                    } else if (syncFitbit) {
                        // mark deleted anyway
                        updateValues.put("client_updated_at", System.currentTimeMillis());
                        updateValues.put("fitbit_sync_state", 6);
                    }
                    // Without an SHealth unique id, no SHealth state is written for this delete.
                    if (syncSHealth && shealthUniqueId2 != null) {
                        boolean deleteResult = SHealthUtils.getInstance(getApplicationContext()).deleteWaterIntakeById(shealthUniqueId2);
                        if (deleteResult) {
                            // delete success
                            updateValues.put("client_updated_at", System.currentTimeMillis());
                            updateValues.put("shealth_sync_state", 6);
                            updateValues.put("shealth_update_time", System.currentTimeMillis());
                        } else {
                            // delete failed
                            updateValues.put("shealth_sync_state", 5);
                        }
                    }

                    // Only written when at least one partner produced a state, for example when
                    // both partners are off or no ids were given.
                    if (updateValues.size() > 0) {
                        // handle potential updates
                        Uri recordUri = DrinkLogUris.notifying(
                                DrinkLogUris.byDevice(
                                        DrinkLogUris.byUser(
                                                DrinkLogUris.drinkLogs(DrinkLogContract.CONTENT_URI))));
                        int recordsUpdated = getContentResolver().update(recordUri, updateValues, BaseColumns._ID + "=?", new String[]{String.valueOf(dbId)});
                        new StringBuilder().append(recordsUpdated).append(" Drinklogs updated");
                    }

                    break;
                // Unknown action values are ignored without any log.
                default:
                    break;
            }
        }
    }

    /**
     * This works through the partner states of stored drink logs, newest first, and writes the
     * outcome back per row. Which partners are synced comes from AppSettings, not from the
     * triggering intent's extras.
     */
    private void syncPending(Context context, int numToSync) {
        Cursor pendingLogs = null;
        long start = System.currentTimeMillis();
        boolean syncFitbit = AppSettings.getInstance(getApplicationContext()).isFitbitSyncEnabled();
        boolean syncSHealth = AppSettings.getInstance(getApplicationContext()).isSHealthSyncEnabled();

        try {
            Uri logsUri = DrinkLogContract.CONTENT_URI;

            // numToSync == -1 means no row limit for SHealth or for both partners, but a limit of
            // 50 for Fitbit alone. Each selection has four placeholders per partner, so the
            // PendingSyncSelection array must hold 8 values for both and 4 for one. If neither
            // partner is enabled, pendingLogs stays null and the pass does nothing.
            if (numToSync == -1) {
                // query all pending data sets (Fitbit only: at most 50)
                if (syncFitbit && syncSHealth) {
                    // query data sets that need updates for both Fitbit & SHealth
                    pendingLogs = context.getContentResolver().query(logsUri,
                            null,
                            "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=?",
                            PendingSyncSelection.PENDING_BOTH,
                            "client_created_at DESC");
                } else if (syncFitbit) {
                    // query data sets that need updates for Fitbit only
                    pendingLogs = context.getContentResolver().query(logsUri,
                            null,
                            "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=?",
                            PendingSyncSelection.PENDING_FITBIT,
                            appendLimit("client_created_at DESC", 50));
                } else if (syncSHealth) {
                    // query data sets that need updates for SHealth only
                    pendingLogs = context.getContentResolver().query(logsUri,
                            null,
                            "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=?",
                            PendingSyncSelection.PENDING_SHEALTH,
                            "client_created_at DESC");
                }
            } else {
                // query numToSync most recent pending data sets
                if (syncFitbit && syncSHealth) {
                    // query data sets that need updates for both Fitbit & SHealth
                    pendingLogs = context.getContentResolver().query(logsUri,
                            null,
                            "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=?",
                            PendingSyncSelection.PENDING_BOTH,
                            appendLimit("client_created_at DESC", numToSync));
                } else if (syncFitbit) {
                    // query data sets that need updates for Fitbit only
                    pendingLogs = context.getContentResolver().query(logsUri,
                            null,
                            "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=? OR "
                                    + "fitbit_sync_state=?",
                            PendingSyncSelection.PENDING_FITBIT,
                            appendLimit("client_created_at DESC", numToSync));
                } else if (syncSHealth) {
                    // query data sets that need updates for SHealth only
                    pendingLogs = context.getContentResolver().query(logsUri,
                            null,
                            "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=? OR "
                                    + "shealth_sync_state=?",
                            PendingSyncSelection.PENDING_SHEALTH,
                            appendLimit("client_created_at DESC", numToSync));
                }
            }
            // An empty result does no work and leaves the last partner sync time untouched.
            if (pendingLogs != null && pendingLogs.getCount() > 0) {
                new StringBuilder("syncing ").append(pendingLogs.getCount()).append(" pending WaterIntakes");
                boolean fitbitTokenRequested = false;
                while (pendingLogs.moveToNext()) {
                    ContentValues updateValues = null;
                    // get sync states
                    int fitbitState = pendingLogs.getInt(pendingLogs.getColumnIndex("fitbit_sync_state"));
                    int shealthState = pendingLogs.getInt(pendingLogs.getColumnIndex("shealth_sync_state"));
                    // get data from cursor: common for both, Fitbit & SHealth
                    long logId = pendingLogs.getLong(pendingLogs.getColumnIndex(BaseColumns._ID));
                    long lastUpdate = pendingLogs.getLong(pendingLogs.getColumnIndex("client_updated_at"));

                    // Fitbit work for a row only happens when its client_updated_at is newer than
                    // the stored last partner sync time. Rows older than that skip Fitbit entirely
                    // but still go through the SHealth switch below, which has no such time
                    // filter.
                    if (syncFitbit && lastUpdate > AppSettings.getInstance(getApplicationContext()).getLastBrateVelTime()) {
                        updateValues = new ContentValues();
                        // Once fitbitTokenRequested is true, every later row in this pass skips
                        // its Fitbit request. The token-required flag is still set for each of
                        // those rows, but the token-required intent goes to LocalBroadcastManager
                        // only once per pass.
                        if (FitbitSyncHelper.needsAccessToken(getApplicationContext()) || fitbitTokenRequested) {
                            // the user must be auth'd again in the foreground thread
                            AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                            if (!fitbitTokenRequested) {
                                Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                fitbitTokenRequested = true;
                            }
                        } else {
                            // proceed with the update
                            switch (fitbitState) {
                                // States 0 and 1 are retried as inserts. Unlike the single-record
                                // path, a failed or timed-out insert here writes nothing, so the
                                // row keeps its pending state for the next pass.
                                case 0:
                                case 1: {
                                    n<FitbitInsertResult> insertResultFuture = n.a();
                                    FitbitInsertRequest insert = FitbitSyncHelper.buildInsert(getApplicationContext(),
                                            logId,
                                            pendingLogs.getInt(pendingLogs.getColumnIndex("amount")),
                                            pendingLogs.getInt(pendingLogs.getColumnIndex("hydration_factor")),
                                            pendingLogs.getLong(pendingLogs.getColumnIndex("intake_date_time")),
                                            insertResultFuture,
                                            insertResultFuture);
                                    BlogRequestManager.getInstance(getApplicationContext()).enqueue(insert);
                                    try {
                                        FitbitInsertResult insertResult = insertResultFuture.get(5, TimeUnit.SECONDS);
                                        String.valueOf(insertResult.success);
                                        if (insertResult.success) {
                                            updateValues.put("client_updated_at", System.currentTimeMillis());
                                            updateValues.put("fitbit_sync_state", 2);
                                            updateValues.put("fitbit_log_id", insertResult.logId);
                                        }
                                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                        e.printStackTrace();
                                        if (e.getMessage() != null && (e.getMessage().contains("Refresh token invalid")
                                                || e.getMessage().contains("Access token expired")
                                                || e.getMessage().contains("Access token invalid")
                                                )) {
                                            // Access token expired > refresh token required in foreground thread
                                            AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                            Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                            LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                            fitbitTokenRequested = true;
                                        }
                                    }
                                    break;
                                }
                                case 3:
                                    String fitbitLogId = pendingLogs.getString(pendingLogs.getColumnIndex("fitbit_log_id"));
                                    // State 3 without a stored Fitbit log id cannot be updated
                                    // remotely, so the entry is inserted instead. On success the
                                    // row moves to state 2 with the new log id.
                                    if (fitbitLogId != null) {
                                        n<FitbitInsertResult> updateResultFuture = n.a();
                                        FitbitInsertRequest update = FitbitSyncHelper.buildUpdate(getApplicationContext(),
                                                logId,
                                                pendingLogs.getString(pendingLogs.getColumnIndex("fitbit_log_id")),
                                                pendingLogs.getInt(pendingLogs.getColumnIndex("amount")),
                                                pendingLogs.getInt(pendingLogs.getColumnIndex("hydration_factor")),
                                                updateResultFuture,
                                                updateResultFuture);
                                        BlogRequestManager.getInstance(getApplicationContext()).enqueue(update);
                                        try {
                                            FitbitInsertResult updateResult = updateResultFuture.get(5, TimeUnit.SECONDS);
                                            // A successful update also rewrites fitbit_log_id from
                                            // the result, so the stored id follows whatever the
                                            // response returns.
                                            if (updateResult.success) {
                                                updateValues.put("client_updated_at", System.currentTimeMillis());
                                                updateValues.put("fitbit_sync_state", 4);
                                                updateValues.put("fitbit_log_id", updateResult.logId);
                                            }
                                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                            e.printStackTrace();
                                            if (e.getMessage() != null) {
                                                // "Invalid water id" is checked before the token
                                                // errors. Such a row is set to state 6 and is not
                                                // retried.
                                                if (e.getMessage() != null && e.getMessage().contains("Invalid water id")) {
                                                    // invalid water id > dead end
                                                    updateValues.put("client_updated_at", System.currentTimeMillis());
                                                    updateValues.put("fitbit_sync_state", 6);
                                                } else if (e.getMessage().contains("Refresh token invalid")
                                                        || e.getMessage().contains("Access token expired")
                                                        || e.getMessage().contains("Access token invalid")
                                                        ) {
                                                    // Access token expired > refresh token required in foreground thread
                                                    AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                                    Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                                    fitbitTokenRequested = true;
                                                }
                                            }
                                        }
                                    } else {
                                        // no fitbit_log_id > insert is missing > insert instead
                                        n<FitbitInsertResult> insertResultFuture = n.a();
                                        FitbitInsertRequest insert = FitbitSyncHelper.buildInsert(getApplicationContext(),
                                                logId,
                                                pendingLogs.getInt(pendingLogs.getColumnIndex("amount")),
                                                pendingLogs.getInt(pendingLogs.getColumnIndex("hydration_factor")),
                                                pendingLogs.getLong(pendingLogs.getColumnIndex("intake_date_time")),
                                                insertResultFuture,
                                                insertResultFuture);
                                        BlogRequestManager.getInstance(getApplicationContext()).enqueue(insert);
                                        try {
                                            FitbitInsertResult insertResult = insertResultFuture.get(5, TimeUnit.SECONDS);
                                            String.valueOf(insertResult.success);
                                            if (insertResult.success) {
                                                updateValues.put("client_updated_at", System.currentTimeMillis());
                                                updateValues.put("fitbit_sync_state", 2);
                                                updateValues.put("fitbit_log_id", insertResult.logId);
                                            }
                                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                            e.printStackTrace();
                                            if (e.getMessage() != null) {
                                                if (e.getMessage() != null && e.getMessage().contains("Invalid water id")) {
                                                    // invalid water id > dead end
                                                    updateValues.put("client_updated_at", System.currentTimeMillis());
                                                    updateValues.put("fitbit_sync_state", 6);
                                                } else if (e.getMessage().contains("Refresh token invalid")
                                                        || e.getMessage().contains("Access token expired")
                                                        || e.getMessage().contains("Access token invalid")
                                                        ) {
                                                    // Access token expired > refresh token required in foreground thread
                                                    AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                                    Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                                    fitbitTokenRequested = true;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                    String logIdToDelete = pendingLogs.getString(pendingLogs.getColumnIndex("fitbit_log_id"));
                                    // State 5 without a log id has nothing to delete remotely, so
                                    // the row goes straight to state 6.
                                    if (logIdToDelete != null) {
                                        n<FitbitDeleteResult> deleteResultFuture = n.a();
                                        FitbitDeleteRequest deleteRequest = FitbitSyncHelper.buildDelete(getApplicationContext(),
                                                logId,
                                                logIdToDelete,
                                                deleteResultFuture,
                                                deleteResultFuture);

                                        BlogRequestManager.getInstance(getApplicationContext()).enqueue(deleteRequest);

                                        try {
                                            FitbitDeleteResult deleteResult = deleteResultFuture.get(5, TimeUnit.SECONDS);

                                            String.valueOf(deleteResult.success);
                                            if (deleteResult.success) {
                                                updateValues.put("client_updated_at", System.currentTimeMillis());
                                                updateValues.put("fitbit_sync_state", 6);
                                            }
                                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                            e.printStackTrace();
                                            // An exception with no message gets no state change.
                                            // The row stays in state 5 and is retried on the next
                                            // pass.
                                            if (e.getMessage() == null) {
                                                // abandon if no valid error message
                                            } else {
                                                if (e.getMessage() != null && e.getMessage().contains("Invalid water id")) {
                                                    // invalid water id > dead end
                                                    updateValues.put("client_updated_at", System.currentTimeMillis());
                                                    updateValues.put("fitbit_sync_state", 6);
                                                } else if (e.getMessage().contains("Refresh token invalid")
                                                        || e.getMessage().contains("Access token expired")
                                                        || e.getMessage().contains("Access token invalid")
                                                        ) {
                                                    // Access token expired > refresh token required in foreground thread
                                                    AppSettings.getInstance(getApplicationContext()).setFitbitTokenRequired(true);
                                                    Intent fitbitTokenRequiredIntent = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).a(fitbitTokenRequiredIntent);
                                                    fitbitTokenRequested = true;
                                                }
                                            }
                                        }
                                    } else {
                                        // delete not needed (should be marked deleted)
                                        updateValues.put("client_updated_at", System.currentTimeMillis());
                                        updateValues.put("fitbit_sync_state", 6);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (syncSHealth) {
                        String shealthUniqueId;
                        long shealthCreateTime;
                        long shealthUpdateTime;
                        // updateValues is still null here when the Fitbit branch was skipped by
                        // the time filter or because Fitbit is disabled. It is created now so
                        // SHealth results have a place to go.
                        if (updateValues == null)
                            updateValues = new ContentValues();
                        // SHealth states are mapped the same way as Fitbit: 0 and 1 insert, 3
                        // updates, 5 deletes. A failed SHealth insert or update here writes
                        // nothing, leaving the row pending.
                        switch (shealthState) {
                            case 0:
                            case 1:
                                // handle insert into SHealth
                                Bundle insertResult = SHealthUtils.getInstance(context).insertWaterIntake(
                                        pendingLogs.getFloat(pendingLogs.getColumnIndex("amount")),
                                        pendingLogs.getLong(pendingLogs.getColumnIndex("intake_date_time")),
                                        TimeZone.getDefault().getOffset(System.currentTimeMillis()));
                                // save result
                                if (insertResult.size() > 0) {
                                    shealthUniqueId = insertResult.getString("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                    shealthCreateTime = insertResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                    shealthUpdateTime = insertResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                    updateValues.put("client_updated_at", System.currentTimeMillis());
                                    updateValues.put("shealth_unique_id", shealthUniqueId);
                                    updateValues.put("shealth_sync_state", 2);
                                    updateValues.put("shealth_create_time", shealthCreateTime);
                                    updateValues.put("shealth_update_time", shealthUpdateTime);
                                }
                                break;
                            case 3:
                                // If there is no SHealth unique id, the update falls back to an
                                // insert, like the Fitbit state-3 path.
                                String shealthUniqueId2 = pendingLogs.getString(pendingLogs.getColumnIndex("shealth_unique_id"));
                                if (shealthUniqueId2 != null) {
                                    boolean updateResult = SHealthUtils.getInstance(context).updateWaterIntakeById(
                                            shealthUniqueId2,
                                            pendingLogs.getLong(pendingLogs.getColumnIndex("intake_date_time")),
                                            pendingLogs.getFloat(pendingLogs.getColumnIndex("amount")));
                                    // save results
                                    if (updateResult) {
                                        // update success
                                        updateValues.put("client_updated_at", System.currentTimeMillis());
                                        updateValues.put("shealth_sync_state", 4);
                                        updateValues.put("shealth_update_time", System.currentTimeMillis());
                                    }
                                } else {
                                    // no unique id > insert into SHealth instead
                                    Bundle fallbackInsertResult = SHealthUtils.getInstance(context).insertWaterIntake(
                                            pendingLogs.getFloat(pendingLogs.getColumnIndex("amount")),
                                            pendingLogs.getLong(pendingLogs.getColumnIndex("intake_date_time")),
                                            TimeZone.getDefault().getOffset(System.currentTimeMillis()));
                                    if (fallbackInsertResult.size() > 0) {
                                        shealthUniqueId = fallbackInsertResult.getString("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                        shealthCreateTime = fallbackInsertResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                        shealthUpdateTime = fallbackInsertResult.getLong("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                        updateValues.put("client_updated_at", System.currentTimeMillis());
                                        updateValues.put("shealth_unique_id", shealthUniqueId);
                                        updateValues.put("shealth_sync_state", 2);
                                        updateValues.put("shealth_create_time", shealthCreateTime);
                                        updateValues.put("shealth_update_time", shealthUpdateTime);
                                    }
                                }
                                break;
                            case 5:
                                pendingLogs.getString(pendingLogs.getColumnIndex("shealth_unique_id"));
                                updateValues = new ContentValues();
                                updateValues.put("client_updated_at", System.currentTimeMillis());
                                updateValues.put("shealth_sync_state", 6);
                                updateValues.put("shealth_update_time", System.currentTimeMillis());
                                break;
                            default:
                                break;
                        }
                    }

                    // updateValues is null when both partner branches were skipped for this row.
                    // Nothing is written then, and client_updated_at stays unchanged.
                    if (updateValues != null && updateValues.size() > 0) {
                        Uri recordUri = DrinkLogUris.notifying(
                                DrinkLogUris.byDevice(
                                        DrinkLogUris.byUser(
                                                DrinkLogUris.drinkLogs(DrinkLogContract.CONTENT_URI))));
                        // The row is matched by its own _ID from the cursor. Results from both
                        // partners go into one update, so a later put of client_updated_at
                        // overrides an earlier one.
                        int recordsUpdated = getContentResolver().update(recordUri, updateValues, BaseColumns._ID + "=?", new String[]{String.valueOf(logId)});
                        new StringBuilder().append(recordsUpdated).append(" Drinklogs updated");
                    }
                }

                // The last partner sync time only advances when Fitbit sync is on and the query
                // returned at least one row. It moves to "now" even if some Fitbit requests for
                // those rows failed or were skipped for a missing token.
                if (syncFitbit)
                    AppSettings.getInstance(getApplicationContext()).setLastBrateVelTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The cursor is closed whether the pass finished or threw.
            if (pendingLogs != null) {
                new StringBuilder().append(pendingLogs.getCount()).append(" pending Partner WaterIntakes synced in ")
                        .append(String.valueOf(System.currentTimeMillis() - start)).append("ms");
                pendingLogs.close();
            }
        }
    }


    /**
     * This only works because the sort order is spliced into SQL after ORDER BY. For example,
     * ("client_created_at DESC", 50) gives "client_created_at DESC LIMIT 50". A limit of 0 returns
     * no rows.
     */
    private static String appendLimit(String orderedQuery, int limit) {
        return orderedQuery + " LIMIT " + String.valueOf(limit);
    }

}
