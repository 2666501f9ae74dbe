/*
 * Pushes local drink-log changes to SHealth and records each outcome back in the drink-log content
 * provider. Each intent either names one action for one row, carrying the amount, time and unique
 * id as extras, or asks for a batch of pending rows to be replayed from a cursor. Rows carry a
 * shealth_sync_state code. States 0 and 1 are written as inserts and become 2, state 3 is written
 * as an update and becomes 4, and state 5 is written as a delete and becomes 6. Every write-back
 * sets client_updated_at and targets a URI passed through addSuppressSHealthSyncParameter, and the
 * batch paths also reset the pending-sync counter in AccountPreferences.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.LogUtils;

import java.util.TimeZone;

/**
 * Work runs on the single background thread of IntentService, so intents are handled one after
 * another and never in parallel with each other.
 */
public class SHealthSyncService extends IntentService
{
    private static final String TAG = LogUtils.makeLogTag(SHealthSyncService.class);

    public SHealthSyncService()
    {
        // The string names the worker thread that IntentService creates. It is not an action or an
        // extra key.
        super("SHealthService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Nothing happens unless the account is flagged SHealth-ready and the intent carries at
        // least one extra. An intent without extras, or one that arrives while mIsConnected is
        // false, is dropped here with no retry scheduled.
        if(AccountPreferences.getInstance(this).getIsSHealthReady()
                && intent.getExtras() != null)
        {
            if(SHealthUtils.getInstance(getApplicationContext()).mIsConnected)
            {
                // Reads -1 when the action extra is absent, which routes the intent to the
                // pending-sync branch below.
                int syncAction = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_SYNC_ACTION", -1);

                // Local row id used in every write-back's _id=? selection. With no extra it is -1,
                // so the update targets a row whose _id is -1.
                long drinklog_id = intent.getLongExtra("_id", -1);

                String uniqueId = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");

                switch(syncAction)
                {
                    case -1: //No SHealth Action: we are probably syncing pending operations
                        // An action-less intent without the pending extra falls through to break
                        // and does nothing.
                        if(intent.hasExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_PENDING_SYNCS"))
                        {
                            int pending = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_PENDING_SYNCS", -1);
                            // The pending value picks the batch. -1 replays every pending row, 1
                            // replays only the newest state-1 row, and any other n replays the n
                            // newest pending rows by client_created_at. For example, 3 builds the
                            // sort order "client_created_at DESC LIMIT 3".
                            switch (pending)
                            {
                                case -1: // Sync all pending
                                    syncAllPending(this);
                                    break;

                                case 1: // Sync pending latest inserted water intake
                                    syncLatestInsertPending(this);
                                    break;

                                default: //Sync n latest pending
                                    syncPending(this, pending);
                                    break;
                            }

                            // Runs after whichever batch path ran, even one that swallowed an
                            // exception inside, and passes the last-sync value stored in
                            // AccountPreferences.
                            SHealthUtils.getInstance(getApplicationContext())
                                    .updateFromSHealth(
                                        AccountPreferences.getInstance(getApplicationContext())
                                                .getLastSHealthSync());
                        }

                        break;

                    // Actions 0 and 1 share the insert path, just as the batch paths treat row
                    // states 0 and 1 alike.
                    case 0: // insert
                    case 1:
                        // The amount defaults to 1 and the unit amount to -1 when the extras are
                        // missing. They feed insertWaterIntake's first two arguments in that
                        // order; the batch paths fill those same slots with 1.0f and the row's
                        // amount column.
                        float amount = intent.getFloatExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_AMOUNT", 1F);

                        float com_amount = intent.getFloatExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIT_AMOUNT", -1);

                        long intakeTime = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_INTAKE_TIME", System.currentTimeMillis());
                        // The offset is taken for the current instant, not for intakeTime, so it
                        // includes whatever daylight-saving shift applies now. In a zone at UTC+1
                        // during summer time it is 7,200,000 ms.
                        long timezoneOffsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                        Intent result = SHealthUtils.getInstance(getApplicationContext())
                                .insertWaterIntake(amount,
                                        com_amount,
                                        intakeTime,
                                        timezoneOffsetMs);

                        //write back unique id and synced state
                        if(result.getExtras() != null)
                        {
                            // A result with extras counts as a successful insert. Without extras
                            // the row is not written, so it keeps its earlier state and stays
                            // eligible for a later batch.
                            String uuid = result.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                            // Create and update times fall back to the current clock when the
                            // result lacks them, so the row always receives both values.
                            long createTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                            long updateTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                            LogUtils.LOGD(TAG, "UUID = " + uuid);

                            ContentValues contentValues = new ContentValues();

                            contentValues.put("client_updated_at", System.currentTimeMillis());
                            contentValues.put("shealth_unique_id", uuid);
                            // State 2 marks a completed insert. It is not in
                            // SELECTION_ARGS_ALL_PENDING, so the row stops appearing in batch
                            // queries.
                            contentValues.put("shealth_sync_state", 2);
                            contentValues.put("shealth_create_time", createTime);
                            contentValues.put("shealth_update_time", updateTime);

                            // Only the SHealth-suppress wrapper is applied here. The batch paths
                            // also add addSuppressObserverCallParameter to their write-back URI.
                            int rows = getContentResolver().update(
                                    HydrocoachContract.addSuppressSHealthSyncParameter(
                                            HydrocoachContract.DrinkLogs.CONTENT_URI),
                                    contentValues,
                                    "_id=?",
                                    new String[]{String.valueOf(drinklog_id)});

                            LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                        }
                        break;

                    // Pushes only a new intake time for an existing SHealth entry, addressed by
                    // the unique id taken from the intent. Unlike the batch paths, there is no
                    // insert fallback when that id is null.
                    case 3: // update intake time
                        String uuid = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");

                        long intakeTime2 = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_INTAKE_TIME", System.currentTimeMillis());

                        // The local row moves to state 4 only when the SHealth call returns true.
                        // On false the row is left as it was.
                        if(SHealthUtils.getInstance(getApplicationContext())
                                .updateWaterIntakeById(uuid, intakeTime2))
                        {
                            ContentValues contentValues = new ContentValues();

                            contentValues.put("client_updated_at", System.currentTimeMillis());
                            contentValues.put("shealth_sync_state", 4);
                            contentValues.put("shealth_update_time", System.currentTimeMillis());

                            int rows = getContentResolver().update(
                                    HydrocoachContract.addSuppressSHealthSyncParameter(
                                            HydrocoachContract.DrinkLogs.CONTENT_URI),
                                    contentValues,
                                    "_id=?",
                                    new String[]{String.valueOf(drinklog_id)});

                            LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                        }
                        break;

                    // Here the row is marked 6 only when deleteWaterIntakeById returns true,
                    // whereas the batch paths mark 6 regardless of that result.
                    case 5: // delete
                        String uuid2 = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");

                        if(SHealthUtils.getInstance(getApplicationContext())
                                .deleteWaterIntakeById(uuid2))
                        {
                            ContentValues contentValues = new ContentValues();

                            contentValues.put("client_updated_at", System.currentTimeMillis());
                            contentValues.put("shealth_sync_state", 6);
                            contentValues.put("shealth_update_time", System.currentTimeMillis());

                            int rows = getContentResolver().update(
                                    HydrocoachContract.addSuppressSHealthSyncParameter(
                                            HydrocoachContract.DrinkLogs.CONTENT_URI),
                                    contentValues,
                                    "_id=?",
                                    new String[]{String.valueOf(drinklog_id)});

                            LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Replays only the single newest row in state 1, ordered by client_created_at descending with
     * a limit of 1. Rows in states 0, 3 and 5 are not looked at.
     */
    private void syncLatestInsertPending(Context context)
    {
        // The write-back URI carries both suppress parameters, while the query below uses the bare
        // CONTENT_URI.
        Uri uri = HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI));

        Cursor cursor = null;

        try
        {
            cursor = context.getContentResolver().query(
                    HydrocoachContract.DrinkLogs.CONTENT_URI,
                    null,
                    SHealthDrinkLogQuery.SELECTION_LATEST_PENDING,
                    SHealthDrinkLogQuery.SELECTION_ARGS_LATEST_PENDING,
                    addLimit(SHealthDrinkLogQuery.SORT_DESC, 1));

            // A null or empty cursor skips all work and leaves the pending counter unchanged.
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                // The first argument is fixed at 1.0f and the row's amount column goes second, the
                // same arrangement the batch paths use.
                Intent result = SHealthUtils.getInstance(context)
                        .insertWaterIntake(1.0f,
                                cursor.getFloat(cursor.getColumnIndex("amount")),
                                cursor.getLong(cursor.getColumnIndex("intake_date_time")),
                                TimeZone.getDefault().getOffset(System.currentTimeMillis()));

                //write back unique id and synced state
                if (result.getExtras() != null)
                {
                    //clear pending count
                    AccountPreferences.getInstance(context).setPendingSHealthSyncs(0);

                    // The counter was reset above before the write-back, so it reads 0 even if the
                    // update below throws.
                    String uuid = result.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                    long createTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                    long updateTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                    LogUtils.LOGD(TAG, "UUID = " + uuid);

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("client_updated_at", System.currentTimeMillis());
                    contentValues.put("shealth_unique_id", uuid);
                    contentValues.put("shealth_sync_state", 2);
                    contentValues.put("shealth_create_time", createTime);
                    contentValues.put("shealth_update_time", updateTime);

                    // The row id is read with getInt from the _id column and sent as the selection
                    // argument, so only the row just pushed is changed.
                    int rows = context.getContentResolver().update(
                            uri,
                            contentValues,
                            "_id=?",
                            new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                    LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                }
            }
        }
        catch(Exception ex)
        {
            // ignored: sync is retried later
        }
        finally
        {
            // The cursor is closed on every path, including after an exception caught above.
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Replays up to queryLimit pending rows, newest first by client_created_at. The per-row work
     * is the same as in syncAllPending, which differs only in passing no sort order and no limit.
     */
    private void syncPending(Context context, int queryLimit)
    {
        Uri uri = HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI));
        // Marks the batch start so the log in finally can report the elapsed milliseconds.
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(
                    HydrocoachContract.DrinkLogs.CONTENT_URI,
                    null,
                    SHealthDrinkLogQuery.SELECTION_ALL_PENDING,
                    SHealthDrinkLogQuery.SELECTION_ARGS_ALL_PENDING,
                    addLimit(SHealthDrinkLogQuery.SORT_DESC, queryLimit));

            // With a null or empty cursor the loop and the counter reset are both skipped.
            if(cursor != null && cursor.getCount() > 0)
            {
                LogUtils.LOGD(TAG, "syncing "+cursor.getCount()+" pending SHealth WaterIntakes");

                // A fresh cursor sits before its first row, so moveToNext visits each row exactly
                // once without a separate moveToFirst.
                while (cursor.moveToNext())
                {
                    // The row's stored state picks the operation. A state other than 0, 1, 3 or 5
                    // would match no case and be skipped, but the selection returns only those
                    // four.
                    switch (cursor.getInt(cursor.getColumnIndex("shealth_sync_state")))
                    {
                        case 0:
                        case 1:
                            // Same insert as the single-row path. The row's amount and intake time
                            // go to SHealth with the current zone offset.
                            Intent result = SHealthUtils.getInstance(context)
                                    .insertWaterIntake(1.0f,
                                            cursor.getFloat(cursor.getColumnIndex("amount")),
                                            cursor.getLong(cursor.getColumnIndex("intake_date_time")),
                                            TimeZone.getDefault().getOffset(System.currentTimeMillis()));

                            //write back unique id and synced state
                            if(result.getExtras() != null)
                            {
                                // Reached only when the result has extras. The row then gets its
                                // SHealth id and times and moves to 2, leaving the pending set.
                                String uuid = result.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                long createTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                long updateTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                LogUtils.LOGD(TAG, "UUID = " + uuid);

                                ContentValues contentValues = new ContentValues();

                                contentValues.put("client_updated_at", System.currentTimeMillis());
                                contentValues.put("shealth_unique_id", uuid);
                                contentValues.put("shealth_sync_state", 2);
                                contentValues.put("shealth_create_time", createTime);
                                contentValues.put("shealth_update_time", updateTime);

                                // The cursor row's own _id drives the write-back, so each update
                                // touches exactly the row being replayed.
                                int rows = context.getContentResolver().update(
                                        uri,
                                        contentValues,
                                        "_id=?",
                                        new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                                LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                            }
                            break;

                        // A state-3 row with no stored unique id has no SHealth entry to update,
                        // so it is inserted in full and ends at 2, not 4. With an id, only the
                        // intake time is pushed and the row ends at 4.
                        case 3:
                            String shealth_unique_id = cursor.getString(cursor.getColumnIndex("shealth_unique_id"));

                            if(shealth_unique_id == null)
                            {
                                Intent result2 = SHealthUtils.getInstance(context).insertWaterIntake(
                                        1.0f,
                                        cursor.getFloat(cursor.getColumnIndex("amount")),
                                        cursor.getLong(cursor.getColumnIndex("intake_date_time")),
                                        TimeZone.getDefault().getOffset(System.currentTimeMillis()));

                                // As with plain inserts, a result without extras leaves the row in
                                // state 3 for another attempt.
                                if(result2.getExtras() != null)
                                {
                                    String uuid = result2.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                    long createTime = result2.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                    long updateTime = result2.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                    LogUtils.LOGD(TAG, "UUID = " + uuid);

                                    ContentValues contentValues = new ContentValues();

                                    contentValues.put("client_updated_at", System.currentTimeMillis());
                                    contentValues.put("shealth_unique_id", uuid);
                                    contentValues.put("shealth_sync_state", 2);
                                    contentValues.put("shealth_create_time", createTime);
                                    contentValues.put("shealth_update_time", updateTime);

                                    int rows = context.getContentResolver().update(
                                            uri,
                                            contentValues,
                                            "_id=?",
                                            new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                                    LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                                }
                            }
                            else
                            {
                                // The row is marked 4 only if updateWaterIntakeById returns true.
                                // Otherwise it stays in state 3.
                                if(SHealthUtils.getInstance(context).updateWaterIntakeById(shealth_unique_id,
                                        cursor.getLong(cursor.getColumnIndex("intake_date_time"))))
                                {
                                    ContentValues contentValues = new ContentValues();

                                    contentValues.put("client_updated_at", System.currentTimeMillis());
                                    contentValues.put("shealth_sync_state", 4);
                                    contentValues.put("shealth_update_time", System.currentTimeMillis());

                                    int rows = context.getContentResolver().update(
                                            uri,
                                            contentValues,
                                            "_id=?",
                                            new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                                    LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                                }
                            }
                            break;

                        // State 5 is marked 6 whatever deleteWaterIntakeById returns. A row
                        // without a unique id skips the remote call but is still marked 6.
                        case 5:
                            String shealth_unique_id2 = cursor.getString(cursor.getColumnIndex("shealth_unique_id"));

                            // The values are built before the delete call, and the update below
                            // runs for every state-5 row.
                            ContentValues contentValues = new ContentValues();

                            contentValues.put("client_updated_at", System.currentTimeMillis());
                            contentValues.put("shealth_sync_state", 6);
                            contentValues.put("shealth_update_time", System.currentTimeMillis());

                            if(shealth_unique_id2 != null)
                            {
                                SHealthUtils.getInstance(context).deleteWaterIntakeById(shealth_unique_id2);
                            }

                            int rows = context.getContentResolver().update(
                                    uri,
                                    contentValues,
                                    "_id=?",
                                    new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                            LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                            break;
                    }
                }

                //clear pending count
                AccountPreferences.getInstance(context).setPendingSHealthSyncs(0);
            }
        }
        catch (Exception ex)
        {
            // An exception stops the loop partway. Rows already written keep their new state, the
            // remaining rows stay pending, and the counter reset after the loop is skipped.
            LogUtils.LOGD(TAG, ex.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                // getCount is the number of rows the query returned, not the number SHealth
                // accepted, so this line counts attempts.
                LogUtils.LOGD(TAG, cursor.getCount() + " pending SHealth WaterIntakes synced in "+String.valueOf(System.currentTimeMillis()-start)+"ms");
                cursor.close();
            }
        }
    }

    /**
     * Runs the same loop as syncPending but with a null sort order, so every row in states 0, 1, 3
     * or 5 is visited, in whatever order the provider returns.
     */
    private void syncAllPending(Context context)
    {
        Uri uri = HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI));
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(
                    HydrocoachContract.DrinkLogs.CONTENT_URI,
                    null,
                    SHealthDrinkLogQuery.SELECTION_ALL_PENDING,
                    SHealthDrinkLogQuery.SELECTION_ARGS_ALL_PENDING,
                    null);

            // The pending counter is cleared after the loop only when at least one row came back,
            // and regardless of how many rows succeeded.
            if(cursor != null && cursor.getCount() > 0)
            {
                LogUtils.LOGD(TAG, "syncing "+cursor.getCount()+" pending SHealth WaterIntakes");

                while (cursor.moveToNext())
                {
                    switch (cursor.getInt(cursor.getColumnIndex("shealth_sync_state")))
                    {
                        case 0:
                        case 1:
                            // States 0 and 1 are pushed as new entries and move to 2 only when the
                            // result carries extras.
                            Intent result = SHealthUtils.getInstance(context).insertWaterIntake(
                                    1.0f,
                                    cursor.getFloat(cursor.getColumnIndex("amount")),
                                    cursor.getLong(cursor.getColumnIndex("intake_date_time")),
                                    TimeZone.getDefault().getOffset(System.currentTimeMillis()));

                            //write back unique id and synced state
                            if(result.getExtras() != null)
                            {
                                String uuid = result.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                long createTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                long updateTime = result.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                LogUtils.LOGD(TAG, "UUID = " + uuid);

                                ContentValues contentValues = new ContentValues();

                                contentValues.put("client_updated_at", System.currentTimeMillis());
                                contentValues.put("shealth_unique_id", uuid);
                                contentValues.put("shealth_sync_state", 2);
                                contentValues.put("shealth_create_time", createTime);
                                contentValues.put("shealth_update_time", updateTime);

                                int rows = context.getContentResolver().update(
                                        uri,
                                        contentValues,
                                        "_id=?",
                                        new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                                LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                            }
                            break;

                        case 3:
                            // The fallback to insert for rows without an id keeps a state-3 row
                            // from being sent to updateWaterIntakeById with a null id.
                            String shealth_unique_id = cursor.getString(cursor.getColumnIndex("shealth_unique_id"));

                            if(shealth_unique_id == null)
                            {
                                Intent result2 = SHealthUtils.getInstance(context).insertWaterIntake(
                                        1.0f,
                                        cursor.getFloat(cursor.getColumnIndex("amount")),
                                        cursor.getLong(cursor.getColumnIndex("intake_date_time")),
                                        TimeZone.getDefault().getOffset(System.currentTimeMillis()));

                                if(result2.getExtras() != null)
                                {
                                    String uuid = result2.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
                                    long createTime = result2.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
                                    long updateTime = result2.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());

                                    LogUtils.LOGD(TAG, "UUID = " + uuid);

                                    ContentValues contentValues = new ContentValues();

                                    contentValues.put("client_updated_at", System.currentTimeMillis());
                                    contentValues.put("shealth_unique_id", uuid);
                                    contentValues.put("shealth_sync_state", 2);
                                    contentValues.put("shealth_create_time", createTime);
                                    contentValues.put("shealth_update_time", updateTime);

                                    int rows = context.getContentResolver().update(
                                            uri,
                                            contentValues,
                                            "_id=?",
                                            new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                                    LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                                }
                            }
                            else
                            {
                                // Success moves the row to 4 and stamps the current time as its
                                // update time. Failure leaves it in 3.
                                if(SHealthUtils.getInstance(context).updateWaterIntakeById(shealth_unique_id,
                                        cursor.getLong(cursor.getColumnIndex("intake_date_time"))))
                                {
                                    ContentValues contentValues = new ContentValues();

                                    contentValues.put("client_updated_at", System.currentTimeMillis());
                                    contentValues.put("shealth_sync_state", 4);
                                    contentValues.put("shealth_update_time", System.currentTimeMillis());

                                    int rows = context.getContentResolver().update(
                                            uri,
                                            contentValues,
                                            "_id=?",
                                            new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                                    LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                                }
                            }
                            break;

                        // As in syncPending, the row becomes 6 whether or not the remote delete
                        // reports success.
                        case 5:
                            String shealth_unique_id2 = cursor.getString(cursor.getColumnIndex("shealth_unique_id"));

                            ContentValues contentValues = new ContentValues();

                            contentValues.put("client_updated_at", System.currentTimeMillis());
                            contentValues.put("shealth_sync_state", 6);
                            contentValues.put("shealth_update_time", System.currentTimeMillis());

                            if(shealth_unique_id2 != null)
                            {
                                SHealthUtils.getInstance(context).deleteWaterIntakeById(shealth_unique_id2);
                            }

                            int rows = context.getContentResolver().update(
                                    uri,
                                    contentValues,
                                    "_id=?",
                                    new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});

                            LogUtils.LOGD(TAG, rows + " Drinklogs updated");
                            break;
                    }
                }

                //clear pending count
                AccountPreferences.getInstance(context).setPendingSHealthSyncs(0);
            }
        }
        catch (Exception ex)
        {
            // The logged message is the only trace of the failure. Any later rows in the cursor
            // are left in their pending states.
            LogUtils.LOGD(TAG, ex.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                // Runs even after an exception, so the timing line is logged for partial batches
                // too.
                LogUtils.LOGD(TAG, cursor.getCount() + " pending SHealth WaterIntakes synced in "+String.valueOf(System.currentTimeMillis()-start)+"ms");
                cursor.close();
            }
        }
    }

    /**
     * Appends the limit to the sort-order string. For example, SORT_DESC with 1 gives
     * "client_created_at DESC LIMIT 1". The limit takes effect only where the provider places the
     * sort order verbatim at the end of its SQL.
     */
    private static String addLimit(String sortOrder, int limit)
    {
        return sortOrder + " LIMIT " + String.valueOf(limit);
    }

    /**
     * Selection strings and their arguments for the batch queries. Each ? in a selection pairs by
     * position with one entry of the matching args array.
     */
    public interface SHealthDrinkLogQuery
    {
        /**
         * Newest-created rows come first, so a limited query keeps the most recent pending rows.
         */
        public static final String SORT_DESC = "client_created_at DESC";
        /**
         * Matches state 1 alone. It is used by the single-row replay of the latest insert.
         */
        public static final String SELECTION_LATEST_PENDING = "shealth_sync_state=?";
        /**
         * The four placeholders line up with the four arguments below, so adding a state means
         * adding both a placeholder and an argument.
         */
        public static final String SELECTION_ALL_PENDING =
                "shealth_sync_state=? OR shealth_sync_state=? OR shealth_sync_state=? OR shealth_sync_state=?";

        public static final String[] SELECTION_ARGS_LATEST_PENDING = new String[] {
                "1"
        };

        /**
         * States 2, 4 and 6, the ones written after success, are absent, so finished rows drop out
         * of every batch.
         */
        public static final String[] SELECTION_ARGS_ALL_PENDING = new String[] {
                "0",
                "1",
                "3",
                "5"
        };
    }
}
