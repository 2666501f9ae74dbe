/*
 * Rebuilds the Samsung Health tile from current app data in a service that runs in the foreground
 * on newer devices. Callers go through update(), which packs tracker and tile ids into an intent.
 * onHandleIntent checks the ids and the app configuration, then asks a fresh SamsungHealthTracker
 * for a login tile or a data tile, depending on sign-in state.
 */
package com.zalrano.hydrocoach.connections.samsunghealth.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.services.BaseDataService;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.ActivityLaunchHelper;
import com.zalrano.hydrocoach.util.ErrorReporter;

public class SamsungHealthTrackerUpdateService extends BaseDataService {
    private static final String TAG = "SamsungHealthTracker22";

    /**
     * Private extra keys, separate from the SDK's; only update() and onHandleIntent use them.
     */
    private static String EXTRA_TRACKER_ID = "samsung.tracker.id";
    private static String EXTRA_TILE_ID = "samsung.tile.id";

    public static void update(Context context, String trackerId, String tileId) {
        Intent intent = new Intent(context, SamsungHealthTrackerUpdateService.class);
        intent.putExtra(EXTRA_TRACKER_ID, trackerId);
        intent.putExtra(EXTRA_TILE_ID, tileId);

        // On API 26+ the service is started as a foreground service, which requires
        // startForeground() to follow; onCreate and onStartCommand make that call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public SamsungHealthTrackerUpdateService() {
        super("SamsungHealthTrackerUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForeground();
        setup();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, not only on create, so each startForegroundService request is
        // matched by a foreground call.
        startForeground();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent, int startId) {
        if (intent == null) {
            Logger.warn(TAG, "started SamsungHealthTrackerUpdateService without intent");
            return;
        }

        String trackerId = intent.getStringExtra(EXTRA_TRACKER_ID);
        if (TextUtils.isEmpty(trackerId)) {
            Logger.warn(TAG, "started SamsungHealthTrackerUpdateService get empty tracker id");
            return;
        }

        // Without loaded configuration the sign-in state and totals cannot be read, so the update
        // is dropped and reported as an error.
        if (!AppConfig.isInitialized()) {
            Logger.warn(TAG, "started SamsungHealthTrackerUpdateService but DataHolder not loaded");
            ErrorReporter.report(new RuntimeException("SamsungHealthTrackerUpdateService DataHolder is not loaded."));
            return;
        }

        String tileId = intent.getStringExtra(EXTRA_TILE_ID);
        if (TextUtils.isEmpty(tileId)) {
            tileId = SamsungHealthTracker.TILE_ID;
        }

        SamsungHealthTracker tracker = new SamsungHealthTracker(this);

        // When signed out, a login tile is built and 0 and -1 are passed because updateTile
        // ignores them. When signed in, the state's totalAmount and the unit type value are
        // passed.
        if (!AppConfig.isSignedIn()) {
            tracker.updateTile(this, trackerId, tileId, true, 0L, -1);
        }
        else {
            tracker.updateTile(this, trackerId, tileId, false, AnalyticsLogger.getState()
                    .totalAmount, AnalyticsLogger.getInstance().getUnitType().value);
        }
    }

    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below API 26 no foreground notification is posted.
            startForeground(5, ActivityLaunchHelper.createNotification(getApplicationContext(), R.string.partner_app_name_shealth, R.string.logon_syncing_data, R.drawable.md_sync_white_24dp));
        }
    }
}
