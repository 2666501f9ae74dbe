/*
 * Runs a sync pass that reads mode flags and per-kind flags from the request extras and calls
 * SyncHelper to upload local changes, download server data, or both. The kind flags are copied
 * into a new bundle, and the mode flags choose which SyncHelper calls run and in what order.
 * Nothing runs unless the user is authenticated.
 */
package com.zalrano.hydrocoach.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.zalrano.hydrocoach.util.AccountUtils;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;
import static com.zalrano.hydrocoach.util.LogUtils.LOGI;
import static com.zalrano.hydrocoach.util.LogUtils.makeLogTag;

@SuppressLint("NewApi")
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = makeLogTag(SyncAdapter.class);
    ContentResolver mContentResolver;
    Context mContext;

    /**
     * Passes allowParallelSyncs through to the platform; both constructors keep the context and
     * its content resolver.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        this.mContentResolver = context.getContentResolver();
        this.mContext = context;
    }

    public SyncAdapter(Context context, boolean autoInitialize){

        super(context, autoInitialize);
        this.mContentResolver = context.getContentResolver();
        this.mContext = context;

    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        // A missing key reads as false, so a request with no mode extras takes the final branch.
        boolean uploadOnly = extras.getBoolean("upload", false);
        boolean manualSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        boolean doInitialize = extras.getBoolean("initialize", false);
        boolean expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
        boolean downloadOnly = extras.getBoolean("download", false);


        // Only these seven kind keys are forwarded, each set explicitly, so SyncHelper gets false
        // for every kind the request did not name and sees no other extras.
        Bundle kinds = new Bundle();

        kinds.putBoolean("drink_logs", extras.getBoolean("drink_logs", false));
        kinds.putBoolean("cup_sizes", extras.getBoolean("cup_sizes", false));
        kinds.putBoolean("target_amounts", extras.getBoolean("target_amounts", false));
        kinds.putBoolean("preferences", extras.getBoolean("preferences", false));
        kinds.putBoolean("weights", extras.getBoolean("weights", false));
        kinds.putBoolean("lifestyles", extras.getBoolean("lifestyles", false));
        kinds.putBoolean("weather", extras.getBoolean("weather", false));

        LOGI(TAG, "Beginning sync for account " + account.name + ", uploadOnly=" + uploadOnly + " downloadOnly="  + downloadOnly + " manualSync="
                + manualSync + " initialize=" + doInitialize + " downloadOnly=" + downloadOnly + " expedited=" + expedited);


        // When not authenticated, no data is sent or fetched and syncResult is left unchanged.
        if(AccountUtils.isAuthenticated(mContext) == false){
            LOGD(TAG, "Aborting Sync - not authenticated yet");
        }
        else {
            // The first matching flag wins: a request with both "upload" and "download" set only
            // sends local changes.
            if (uploadOnly) {
                SyncHelper.sendLocalChanges(mContext, kinds);
            } else if (downloadOnly) {
                SyncHelper.queryDataFromServer(mContext, kinds);
            } else if (doInitialize) {
                SyncHelper.queryDataFromServer(mContext, kinds);
            } else if (manualSync || expedited) {
                LOGI(TAG, "extra: " + extras.toString());
                // Local changes are sent before server data is queried, the same order as the
                // default branch below.
                SyncHelper.sendLocalChanges(mContext, kinds);
                SyncHelper.queryDataFromServer(mContext, kinds);
            } else {
                LOGI(TAG, "no sync mode extras - sync everything");
                SyncHelper.sendLocalChanges(mContext, kinds);
                SyncHelper.queryDataFromServer(mContext, kinds);
            }
        }

    }

}
