/*
 * Keeps a Samsung Health tracker tile showing either a sign-in prompt or an amount with its unit.
 * The SDK drives the TrackerEventListener callbacks, and the subscribe and tile-request callbacks
 * hand the refresh to SamsungHealthTrackerUpdateService, which builds a new instance and calls
 * updateTile. The lazily built TrackerTileManager is the only state, and updateTile posts nothing
 * until it exists.
 */
package com.zalrano.hydrocoach.connections.samsunghealth.tracker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.utils.AmountFormat;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.ThemeUtils;

import g6.EnumMappers;
import com.samsung.android.sdk.shealth.Shealth;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

public class SamsungHealthTracker implements TrackerEventListener {

    private static final String TAG = "SamsungHealthTracker22";
    public static final String TILE_ID = "hydrocoach_tile";

    /**
     * Null until initTileManager succeeds; a failed build leaves it null, so the next call tries
     * again.
     */
    private TrackerTileManager mTrackerTileManager = null;

    public SamsungHealthTracker() {
    }

    /**
     * Builds the manager eagerly; a failure is only logged, and updateTile tries again later.
     */
    public SamsungHealthTracker(Context context) {
        Logger.log(TAG, "MyTracker()");

        initTileManager(context);
    }

    @Override
    public void onCreate(Context context, String trackerId) {
        Logger.log(TAG, "onCreate(" + trackerId + ")");

        initTileManager(context);
    }

    @Override
    public void onSubscribed(Context context, String trackerId) {
        Logger.log(TAG, "onSubscribed(" + trackerId + ")");
        Logger.log(TAG, "onSubscribed - update health tracker");

        // Subscription carries no tile id, so the default TILE_ID tile is refreshed through the
        // service.
        SamsungHealthTrackerUpdateService.update(context, trackerId, TILE_ID);
    }

    @Override
    public void onUnsubscribed(Context context, String trackerId) {
        Logger.log(TAG, "onUnsubscribed(" + trackerId + ")");
    }

    @Override
    public void onPaused(Context context, String trackerId) {
        Logger.log(TAG, "onPaused(" + trackerId + ")");
    }

    @Override
    public void onTileRequested(Context context, String trackerId, String tileId) {
        Logger.log(TAG, "onTileRequested(" + trackerId + ", " + tileId + ")");
        Logger.log(TAG, "onTileRequested - update health tracker");

        // The refresh targets the requested tileId; an empty id falls back to TILE_ID in updateTile.
        SamsungHealthTrackerUpdateService.update(context, trackerId, tileId);
    }

    @Override
    public void onTileRemoved(Context context, String trackerId, String tileId) {
        Logger.log(TAG, "onTileRemoved(" + trackerId + ", " + tileId + ")");
    }

    /**
     * Returns true once a manager exists. A direct construction is tried first; if it throws
     * IllegalArgumentException, the SDK is initialised through Shealth.initialize and construction
     * is retried, with any exception there logged and turned into false.
     */
    private boolean initTileManager(Context context) {
        if (mTrackerTileManager != null)
            return true;

        try {
            mTrackerTileManager = new TrackerTileManager(context);
        } catch (IllegalArgumentException e) {
            mTrackerTileManager = null;
            Logger.log(TAG, "error creating TrackerTileManager ", e);
        }
        if (mTrackerTileManager == null) {
            try {
                new Shealth().initialize(context);
                mTrackerTileManager = new TrackerTileManager(context);
            } catch (Exception e) {
                mTrackerTileManager = null;
                Logger.log(TAG, "failed to init tile manager", e);
            }
        }

        return mTrackerTileManager != null;
    }

    public void updateTile(Context context, String trackerId, String tileId, boolean loginRequired,
            long lastEntryTime, final int unitType) {
        // With no context or tracker id there is nothing to address, so nothing is posted.
        if (context == null || TextUtils.isEmpty(trackerId))
            return;

        // A data tile needs a real unit: -1 is what the update service passes when signed out, so
        // a non-login call with -1 is dropped.
        if (!loginRequired && unitType == -1)
            return;

        if (!initTileManager(context))
            return;

        String _tileId = tileId;
        if (TextUtils.isEmpty(_tileId)) {
            _tileId = TILE_ID;
        }

        // When loginRequired is true, lastEntryTime and unitType are ignored.
        TrackerTile tile = loginRequired ? buildLoginTile(context, trackerId, _tileId) : buildTile(context, trackerId, _tileId, lastEntryTime, unitType);

        // An icon failure is reported but does not stop the tile from being posted.
        try {
            //noinspection ResourceType
            tile.setIcon(R.drawable.ic_launcher_30dp);
        } catch (Exception e) {
            Logger.log(TAG, "failed to set icon for trackerId: " + trackerId + ", tileId: " + _tileId, e);
            ErrorReporter.report(e);
        }

        // Post errors are reported here and do not reach the calling service.
        try {
            mTrackerTileManager.post(tile);
        } catch (Exception e) {
            Logger.log(TAG, "failed to post tracker tile for trackerId: " + trackerId + ", tileId: " + _tileId, e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Sign-in tile titled with the app name; both its body and its button open MainActivity, with
     * the button label cut to 14 characters.
     */
    @NonNull
    private TrackerTile buildLoginTile(Context context, String trackerId, String tileId) {
        return new TrackerTile(context, trackerId, tileId, 0)
                .setTitle(R.string.app_name)
                .setContentIntent(0, MainActivity.createIntent(context, 40))
                .setButtonIntent(optimizeTextLength(context.getString(R.string.logon_login_button), 14), 0, MainActivity.createIntent(context, 40))
                .setContentColor(ThemeUtils.resolveColor(context, R.attr.hc_accent, R.color.hc_light_accent));
    }

    /**
     * Formats the lastEntryTime argument as an amount in unitType's format without grouping (the
     * update service passes a total amount there). It then trims the value to 7, the unit to 5 and
     * the button label to 14 characters; the button's launch intent carries the current time.
     */
    @NonNull
    private TrackerTile buildTile(Context context, String trackerId, String tileId, long lastEntryTime, final int unitType) {
        AmountFormat format = AmountFormat.of(unitType).withGrouping(false);

        String value = format.formatValue(lastEntryTime);
        String unit = format.getUnit();

        return new TrackerTile(context, trackerId, tileId, 2)
                .setTitle(optimizeTitleText(context, R.string.date_formatted_today))
                .setContentValue(optimizeTextLength(value, 7))
                .setContentUnit(optimizeTextLength(unit, 5))
                .setButtonIntent(optimizeTextLength(context.getString(R.string.diary_button_add_drink), 14), 0, MainActivity.buildLaunchIntent(context, 40, System.currentTimeMillis(), true, EnumMappers.PRO_SECTION_NONE, null))
                .setContentIntent(0, MainActivity.createIntent(context, 40))
                .setContentColor(ThemeUtils.resolveColor(context, R.attr.hc_accent, R.color.hc_light_accent));
    }

    /**
     * Returns at most maxLength leading characters, or an empty string for null or empty text; for
     * example "Hydration" with 7 gives "Hydrati".
     */
    private static String optimizeTextLength(final String text, final int maxLength) {
        return TextUtils.isEmpty(text) ? "" : text.substring(0, Math.min(text.length(), maxLength));
    }

    /**
     * Falls back to the app name title when resId's text is empty or longer than 15 characters.
     */
    @StringRes
    private static int optimizeTitleText(final Context context, final @StringRes int resId) {
        final String today = context.getString(resId);
        if (TextUtils.isEmpty(today) || today.length() > 15)
            return R.string.app_name;
        else
            return resId;
    }
}
