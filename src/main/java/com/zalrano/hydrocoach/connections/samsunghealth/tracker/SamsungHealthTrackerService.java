/*
 * Receives Samsung Health SDK intents naming a tracker and a tile and, when both extras are
 * present, forwards them to SamsungHealthTrackerUpdateService, which does the actual tile refresh.
 */
package com.zalrano.hydrocoach.connections.samsunghealth.tracker;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrano.hydrocoach.share.utils.Logger;

public final class SamsungHealthTrackerService extends IntentService {
    private static final String TAG = "SamsungHealthTracker22";

    public SamsungHealthTrackerService() {
        super("SamsungHealthTrackerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Extras are read under the SDK's own keys here and are re-sent under the update service's
        // private keys.
        String trackerId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID");
        if (TextUtils.isEmpty(trackerId)) {
            Logger.warn(TAG, "started SamsungHealthTrackerService get empty tracker id");
            return;
        }

        String tileId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TILE_ID");
        // Unlike the update service, a missing tile id stops here instead of falling back to
        // TILE_ID.
        if (TextUtils.isEmpty(tileId)) {
            Logger.warn(TAG, "started SamsungHealthTrackerService get empty tile id");
            return;
        }

        Logger.log(TAG, "SamsungHealthService - update health tracker");
        SamsungHealthTrackerUpdateService.update(this, trackerId, tileId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
