/*
 * Handles taps sent from an S Health tracker tile, running each request on the IntentService
 * worker thread. An intent is acted on only when it carries both the tracker id and the tile id
 * extras. With an "AMOUNT" extra, it resolves a cup size and stores an intake for the active user.
 * It then refreshes every posted tile and posts a DrinkRunnable to the main looper. Otherwise,
 * when the next-view flag is set, it advances the stored tile view and refreshes the tiles.
 * Intents lacking either id are ignored.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.intake.IntakeHelper;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

public final class ShealthTrackerService extends IntentService {
    private static final String TAG = LogTags.makeLogTag(ShealthTrackerService.class);

    /**
     * @see IntentService
     */
    public ShealthTrackerService() {
        // The tag also names the worker thread that IntentService creates for this service.
        super(TAG);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Both ids come from the tile's intent; if either is missing nothing happens, so a
            // stray intent neither adds an intake nor changes the view.
            String trackerId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID");
            String tileId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TILE_ID");

            if (trackerId != null && tileId != null) {

                if (intent.hasExtra("AMOUNT")) {

                    // A missing extra yields -1, and zero or negative amounts are dropped without
                    // feedback. The stored intake takes its size from the cup record, not from
                    // this value; this amount only goes to DrinkRunnable.
                    int amount = intent.getIntExtra("AMOUNT", -1);
                    if(amount > 0) {
                        AnalyticsTracker.getInstance(getApplicationContext()).sendEvent(
                                "S Health",
                                "ui_action",
                                trackerId + " drink clicked"
                        );

                        // Without a CUPSIZE_ID extra, the id of the cup size currently selected in
                        // settings is used.
                        int cupSizeId = intent.getIntExtra("CUPSIZE_ID",
                                AppSettings.getInstance(getApplicationContext()).getCupSizeId(getApplicationContext(),
                                        AppSettings.getInstance(getApplicationContext()).getSelectedCupSize())
                        );

                        CupRecord cupSize = IntakeHelper.getCupSize(getApplicationContext(),
                                cupSizeId);

                        // The intake is stamped with the current time, and the cup record's title,
                        // color, type, theme, hydration factor and favorite flag are passed
                        // through unchanged.
                        IntakeHelper.addIntake(
                                getApplicationContext(),
                                UserAccounts.getActiveUser(getApplicationContext()),
                                cupSize.amount,
                                System.currentTimeMillis(),
                                false,
                                cupSize.id,
                                cupSize.title,
                                cupSize.color,
                                cupSize.cupTypeId,
                                cupSize.cupThemeId,
                                cupSize.hydrationFactor,
                                cupSize.isFavorit,
                                false
                        );

                        TrackerTileManager tileManager = new TrackerTileManager(getApplicationContext());

                        // Every tile posted under this app's tracker id is refreshed, not only the
                        // tapped one, so all tiles show the new intake.
                        for (String id : tileManager.getPostedTrackerTileIds(getString(R.string.shealth_tracker_id))) {
                            new SHealthTracker(this).updateTile(
                                    this,
                                    getString(R.string.shealth_tracker_id),
                                    id
                            );
                        }

                        // The runnable goes to the main thread's looper because onHandleIntent
                        // runs on a background thread.
                        new Handler(getApplicationContext().getMainLooper()).post(
                                new DrinkRunnable(this, amount)
                        );
                    }

                } else if (intent.hasExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_ACTION_NEXT") &&
                        intent.getBooleanExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_ACTION_NEXT", true)) {

                    // Switches the tile to its next view; view 4 is only shown when enabled
                    switch(AppSettings.getInstance(getApplicationContext()).getTileView()) {
                        case 1:
                            AppSettings.getInstance(getApplicationContext()).setTileView(2);
                            break;
                        case 2:
                            AppSettings.getInstance(getApplicationContext()).setTileView(3);
                            break;
                        case 3:
                            // With the fourth view disabled the cycle is 1, 2, 3, 1; with it
                            // enabled it is 1, 2, 3, 4, 1. A stored value outside 1 to 4 matches
                            // no case, so the view stays as is while the tiles are still refreshed
                            // below.
                            if(AppSettings.getInstance(getApplicationContext()).isFourthTileViewEnabled()) {
                                AppSettings.getInstance(getApplicationContext()).setTileView(4);
                            } else {
                                AppSettings.getInstance(getApplicationContext()).setTileView(1);
                            }
                            break;
                        case 4:
                            AppSettings.getInstance(getApplicationContext()).setTileView(1);
                            break;
                    }

                    TrackerTileManager tileManager = new TrackerTileManager(getApplicationContext());

                    // The refresh runs after the new view is saved, so each tile renders with the
                    // updated setting.
                    for (String id : tileManager.getPostedTrackerTileIds(getString(R.string.shealth_tracker_id))) {
                        new SHealthTracker(this).updateTile(
                                this,
                                getString(R.string.shealth_tracker_id),
                                id
                        );
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
