/*
 * Builds home-screen tiles for the Samsung S Health tracker and posts them through a
 * TrackerTileManager, reacting to the tracker's lifecycle callbacks. The onSubscribed and
 * onTileRequested callbacks both lead to updateTile. updateTile shows a login tile until the user
 * is signed in and setup is done. After that it reads the tile type setting and builds an intake,
 * remaining, balance or drink tile. The manager is created in the context constructor or lazily in
 * onCreate; while it is null, updateTile and removeTile post and remove nothing. Each tile builder
 * catches its own exceptions, so a failure yields a partly configured tile or null rather than an
 * exception to the caller.
 */
package com.zalrano.hydrocoach.util.shealth;

import org.joda.time.LocalDate;

import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.AmountFormatter;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.samsung.android.sdk.shealth.Shealth;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the S Health tracker event listener; the no-argument constructor supports creation
 * without a context, relying on onCreate to build the manager later.
 */
public class SHealthTracker implements TrackerEventListener {
    private static final String TAG = LogTags.makeLogTag(SHealthTracker.class);

    /**
     * Shared by updateTile and removeTile and set only by the context constructor or onCreate; it
     * stays null when TrackerTileManager creation throws, which turns posting and removal into
     * no-ops.
     */
    private TrackerTileManager mTrackerTileManager;

    /**
     * Fallback tile id, used when updateTile receives a null tile id and always used on
     * subscription.
     */
    private static final String MY_TILE_ID = "hydrocoach_tile";
    /**
     * Last tile type read from settings in updateTile; only values 1 to 4 produce a content tile,
     * any other value leaves the tile null so nothing is posted.
     */
    private int mCurrentTile = 0;

    /**
     * Leaves mTrackerTileManager null, so updateTile posts nothing until onCreate has created the
     * manager.
     */
    public SHealthTracker(){
    }

    /**
     * In a constructor the field is always still null, so the check always passes; an
     * IllegalArgumentException is logged and leaves the manager null for onCreate to retry.
     */
    public SHealthTracker(Context context) {
        // Creates an instance of the TrackerTileManager using the current context.
        if (mTrackerTileManager == null) {
            try {
                this.mTrackerTileManager = new TrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                LogTags.logException(TAG, "SHealthTracker Constructor - IllegalArgumentException", e);
            }
        }
    }

    /**
     * Only builds the manager if none exists yet, so an instance already set up by the context
     * constructor keeps its manager.
     */
    @Override
    public void onCreate(Context context, String trackerId) {
        String method = "onCreate(" + trackerId + ")";
        // Create the tracker manager object.
        if (mTrackerTileManager == null) {
            try {
                this.mTrackerTileManager = new TrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                LogTags.logException(TAG, "SHealthTracker onCreate() - IllegalArgumentException - " + e.getMessage(), e);
                //not initialized -> try to initialize
                try {
                    // The first attempt threw IllegalArgumentException, so the S Health SDK is
                    // initialized before constructing the manager a second time; if this also
                    // fails the manager stays null.
                    Shealth sShealth = new Shealth();
                    sShealth.initialize(context);
                    this.mTrackerTileManager = new TrackerTileManager(context);
                } catch (Exception exc) {
                    LogTags.logException(TAG, "SHealthTracker", e);
                }
            }
        }

    }

    /**
     * Posts the first tile right after subscription under the fixed MY_TILE_ID, since this
     * callback supplies no tile id.
     */
    @Override
    public void onSubscribed(Context context, String trackerId) {
        String method = "onSubscribed(" + trackerId + ")";

        updateTile(context, trackerId, MY_TILE_ID);
    }

    /**
     * No state is kept per subscription, so there is nothing to undo here.
     */
    @Override
    public void onUnsubscribed(Context context, String trackerId) {
        String method = "onUnsubscribed(" + trackerId + ")";
    }

    @Override
    public void onPaused(Context context, String trackerId) {
        String method = "onPaused(" + trackerId + ")";
    }

    /**
     * Reuses the framework's tile id, so the requested tile is rebuilt with current data rather
     * than a new tile being added.
     */
    @Override
    public void onTileRequested(Context context, String trackerId, String tileId) {
        String method = "onTileRequested(" + trackerId + ", " + tileId + ")";

        updateTile(context, trackerId, tileId);
    }

    /**
     * Tile removal by the tracker needs no cleanup, because every update rebuilds the tile from
     * settings and intake data.
     */
    @Override
    public void onTileRemoved(Context context, String trackerId, String tileId) {
        String method = "onTileRemoved(" + trackerId + ", " + tileId + ")";
    }

    /**
     * Chooses and builds the tile for the current sign-in state and tile type setting, then posts
     * it; any exception is caught and logged, so callers never see a failure.
     */
    public void updateTile(Context context, String trackerId, String tileId) {
        String method = "updateTile(" + trackerId + ", " + tileId + ")";
        TrackerTile tile = null;
        // A null tile id would reach the TrackerTile constructor, so it falls back to MY_TILE_ID.
        if (tileId == null) {
            tileId = MY_TILE_ID;
        }

        try {
            // The two MainActivity intents differ only in start_drink_activity: content tiles open
            // the drink screen, while the login tile opens the main activity without it.
            Intent mainActivityIntent = new Intent(context, MainActivity.class)
                    .putExtra("start_drink_activity", true)
                    .putExtra("from_shealth", true);
            Intent mainActivityIntentLogin = new Intent(context, MainActivity.class)
                    .putExtra("from_shealth", true);
            // Shared button intent for all four content tiles, sent to ShealthTrackerService with
            // the next-action extra set.
            Intent iNext = new Intent(context, ShealthTrackerService.class).putExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_ACTION_NEXT", true);

            //get content information according to selection
            if (NotificationGate.isSignedIn(context) && NotificationGate.isSetupDone(context)) {
                // Re-read on every update, so a settings change shows on the next tile request
                // without resubscribing.
                mCurrentTile = AppSettings.getInstance(context).getShealthTileType();

                switch (mCurrentTile) {
                    case 1: // Intake
                        tile = getIntakeTile(context, trackerId, tileId, mainActivityIntent, iNext);
                        break;
                    case 2: // Remaining
                        tile = getRemainingTile(context, trackerId, tileId, mainActivityIntent, iNext);
                        break;
                    case 3: // Balance
                        tile = getBalanceTile(context, trackerId, tileId, mainActivityIntent, iNext);
                        break;
                    case 4: // Drink Now
                        // The gulp size and cup size id are looked up with the drink unit type,
                        // and these are carried in an intent to the service that becomes the drink
                        // tile's content click in place of the MainActivity intent.
                        int drinkAmount = AppSettings.getInstance(context).getGulpSize(AppSettings.getInstance(context).getDrinkUnitType());
                        Intent iRegister = new Intent(context, ShealthTrackerService.class)
                                .putExtra("AMOUNT", drinkAmount)
                                .putExtra("CUPSIZE_ID", AppSettings.getInstance(context).getCupSizeId(context, AppSettings.getInstance(context).getDrinkUnitType()));
                        tile = getDrinkTile(context, trackerId, tileId, iRegister, iNext);
                        break;
                }

                // This overrides the date each builder already set, so every content tile ends up
                // dated at the last intake time; for example, the intake tile's fallback to the
                // current time is replaced here.
                if (tile != null) {
                    //sets the date for the tile
                    tile.setDate(new Date(DrinkReminderUtils.getLastIntakeTime(context)));
                }
            } else {
                //login into shealth tracker
                tile = getLoginTile(context, trackerId, tileId, mainActivityIntentLogin);
            }

            // Both checks are needed: the manager may never have been created, and a tile type
            // outside 1 to 4 leaves tile null.
            if (mTrackerTileManager != null && tile != null) {
                mTrackerTileManager.post(tile);
            }
        } catch (Exception e) {
            LogTags.logException(TAG, "SHealthTracker updateTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
        }
    }

    /**
     * Deletes the tile identified by tracker and tile id; without a manager this does nothing, and
     * errors from the manager are only logged.
     */
    public void removeTile(Context context, String trackerId, String tileId) {
        String method = "removeTile(" + trackerId + ", " + tileId + ")";

        try {
            //removes the tile from S Health Tracker
            if (mTrackerTileManager != null) {
                mTrackerTileManager.remove(trackerId, tileId);
            }
        } catch (Exception e) {
            LogTags.logException(TAG, "SHealthTracker", e);
        }
    }

    /**
     * The login tile has no content value; its content and its button use the same intent, so
     * tapping anywhere opens MainActivity.
     */
    private TrackerTile getLoginTile(Context context, String trackerId, String tileId, Intent intent) {
        TrackerTile tile = null;
        try {
            tile = new TrackerTile(context, trackerId, tileId, 0);
            //title of this tile
            tile.setTitle(R.string.app_name).setContentIntent(0, intent);
            //text to be displayed on button
            tile.setButtonIntent(context.getString(R.string.logon_login_button),0, intent);

            // Runs inside the same try as construction, so a failure here returns a tile with only
            // the title and intents set.
            tile.setContentColor(context.getResources().getColor(R.color.basic_blue));

        } catch (Exception e) {
            LogTags.logException(TAG, "SHealthTracker getLoginTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
        }

        // The icon is set in its own try, so an icon failure still returns the otherwise complete
        // tile; it is also attempted on a tile whose earlier setup threw.
        if (tile != null) {
            try {
                //icon to be displayed on the tile and in the shealth tracker app
                tile.setIcon(R.drawable.ic_launcher_30dp);
            } catch (Exception e) {
                LogTags.logException(TAG, "SHealthTracker getLoginTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
            }
        }

        return tile;
    }

    /**
     * Shows today's total intake, where today is the day returned by UserAccounts.getDay for the
     * current local date.
     */
    private TrackerTile getIntakeTile(Context context, String trackerId, String tileId, Intent intentContentClick, Intent intentButtonClick) {
        TrackerTile tile = null;
        try {
            tile = new TrackerTile(context, trackerId, tileId, 2);

            int intake = DrinkReminderUtils.getTotalIntake(context, UserAccounts.getDay(context, LocalDate.now()));

            //unit
            String unit = "ml";
            // Unit type 2 always shows fl oz; otherwise the label switches on the raw amount, e.g.
            // 1500 gives L and 999 gives ml.
            if (AppSettings.getInstance(context).getUnitType() == 2) {
                unit = "fl oz";
            } else {
                if (intake >= 1000) {
                    unit = "L";
                }
            }
            //content value
            String value = AmountFormatter.format(context, intake, false);
            //date
            long date = DrinkReminderUtils.getLastIntakeTime(context);
            // If the last intake falls outside today's day, for example a drink logged yesterday,
            // the tile is dated now instead.
            if (!UserAccounts.getDay(context, LocalDate.now()).containsTime(date)) {
                date = System.currentTimeMillis();
            }
            //title of this tile
            tile.setTitle(R.string.diary_total_intake)
                    .setContentValue(value)
                    .setContentUnit(unit)
                    .setDate(new Date(date))
                    .setContentColor(context.getResources().getColor(R.color.basic_blue));
            //text to be displayed on button
            tile.setButtonIntent(context.getString(R.string.register_next), 1, intentButtonClick);
            //Called upon clicking anything besides the button in the tracker.
            tile.setContentIntent(0, intentContentClick);
        } catch (Exception e) {
            LogTags.logException(TAG, "SHealthTracker getIntakeTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
        }

        if (tile != null) {
            try {
                //icon to be displayed on the tile and in the shealth tracker app
                tile.setIcon(R.drawable.ic_launcher_30dp);
            } catch (Exception e) {
                LogTags.logException(TAG, "SHealthTracker getIntakeTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
            }
        }

        return tile;
    }

    /**
     * Shows the amount still to drink today, computed from today's planned intervals.
     */
    private TrackerTile getRemainingTile(Context context, String trackerId, String tileId, Intent intentContentClick, Intent intentButtonClick) {
        TrackerTile tile = null;
        try {
            tile = new TrackerTile(context, trackerId, tileId, 2);

            // The interval plan is loaded first because getRemainingAmount takes it as an argument
            // alongside the day.
            ArrayList<Interval> plan = DrinkReminderUtils.getIntervals(context, UserAccounts.getDay(context, LocalDate.now()));
            int remaining = DrinkReminderUtils.getRemainingAmount(context, UserAccounts.getDay(context, LocalDate.now()), plan);

            //unit
            String unit = "ml";
            if (AppSettings.getInstance(context).getUnitType() == 2) {
                unit = "fl oz";
            } else {
                // Same unit rule as the intake tile: 1000 or more gives L unless unit type 2
                // forces fl oz.
                if (remaining >= 1000) {
                    unit = "L";
                }
            }
            //content value
            String value = AmountFormatter.format(context, remaining, false);

            //title of this tile
            tile.setTitle(R.string.diary_total_remaining_title)
                    .setContentValue(value)
                    .setContentUnit(unit)
                    .setDate(new Date(System.currentTimeMillis()))
                    .setContentColor(context.getResources().getColor(R.color.basic_blue));
            //text to be displayed on button
            tile.setButtonIntent(context.getString(R.string.register_next), 1, intentButtonClick);
            //Called upon clicking anything besides the button in the tracker.
            tile.setContentIntent(0, intentContentClick);
        } catch (Exception e) {
            LogTags.logException(TAG, "SHealthTracker getRemainingTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
        }

        if (tile != null) {
            try {
                //icon to be displayed on the tile and in the shealth tracker app
                tile.setIcon(R.drawable.ic_launcher_30dp);
            } catch (Exception e) {
                LogTags.logException(TAG, "SHealthTracker getRemainingTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
            }
        }

        return tile;
    }

    /**
     * Shows a balance percentage of today's intake against the target derived from the cached
     * goal.
     */
    private TrackerTile getBalanceTile(Context context, String trackerId, String tileId, Intent intentContentClick, Intent intentButtonClick) {
        TrackerTile tile = null;
        try {
            tile = new TrackerTile(context, trackerId, tileId, 2);

            int Balance = 0;
            int intake = DrinkReminderUtils.getTotalIntake(context, UserAccounts.getDay(context, LocalDate.now()));
            // The goal comes from the cached intake state for today and is turned into a target
            // amount before the percentage is calculated.
            int goal = IntakeStateCache.getInstance().getState(context, UserAccounts.getDay(context, LocalDate.now())).goal;
            int totalGoal = DrinkReminderUtils.getTargetAmount(context, goal);
            // The integer result is shown as is, with the fixed unit %, and is not passed through
            // AmountFormatter.
            Balance = DrinkReminderUtils.getBalancePercent(intake, totalGoal);

            //unit
            String unit = "%";

            //title of this tile
            tile.setTitle(R.string.diary_balance_title)
                    .setContentValue("" + Balance)
                    .setContentUnit(unit)
                    .setDate(new Date(System.currentTimeMillis()))
                    .setContentColor(context.getResources().getColor(R.color.basic_blue));
            //text to be displayed on button
            tile.setButtonIntent(context.getString(R.string.register_next), 1, intentButtonClick);
            //Called upon clicking anything besides the button in the tracker.
            tile.setContentIntent(0, intentContentClick);
        } catch (Exception e) {
            LogTags.logException(TAG, "SHealthTracker getBalanceTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
        }

        if (tile != null) {
            try {
                //icon to be displayed on the tile and in the shealth tracker app
                tile.setIcon(R.drawable.ic_launcher_30dp);
            } catch (Exception e) {
                LogTags.logException(TAG, "SHealthTracker getBalanceTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
            }
        }

        return tile;
    }

    /**
     * Shows the gulp size as a drink-now prompt; unlike the other content tiles, its content click
     * goes to the register intent built in updateTile.
     */
    private TrackerTile getDrinkTile(Context context, String trackerId, String tileId, Intent intentContentClick, Intent intentButtonClick) {
        TrackerTile tile = null;
        try {
            tile = new TrackerTile(context, trackerId, tileId, 2);

            // Here the gulp size is looked up with getUnitType, while the register intent in
            // updateTile uses getDrinkUnitType.
            int gulpSize = AppSettings.getInstance(context).getGulpSize(AppSettings.getInstance(context).getUnitType());

            //unit
            String unit = "ml";
            if (AppSettings.getInstance(context).getUnitType() == 2) {
                unit = "fl oz";
            } else {
                // The switch to L needs strictly more than 1000, so exactly 1000 stays ml, unlike
                // the intake and remaining tiles.
                if (gulpSize > 1000) {
                    unit = "L";
                }
            }
            //content value
            String value = AmountFormatter.format(context, gulpSize, false);

            //title of this tile
            tile.setTitle(R.string.notification_drink_popup_title)
                    .setContentValue(value)
                    .setContentUnit(unit)
                    .setDate(new Date(System.currentTimeMillis()))
                    .setContentColor(context.getResources().getColor(R.color.basic_blue));
            //text to be displayed on button
            tile.setButtonIntent(context.getString(R.string.register_next), 1, intentButtonClick);
            //Called upon clicking anything besides the button in the tracker.
            tile.setContentIntent(1, intentContentClick);
        } catch (Exception e) {
            LogTags.logException(TAG, "SHealthTracker getDrinkTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
        }

        if (tile != null) {
            try {
                //icon to be displayed on the tile and in the shealth tracker app
                tile.setIcon(R.drawable.ic_launcher_30dp);
            } catch (Exception e) {
                LogTags.logException(TAG, "SHealthTracker getDrinkTile" + " trackerId: " + trackerId + ", tileId: " + tileId, e);
            }
        }

        // May be null if the TrackerTile constructor threw, in which case updateTile posts
        // nothing.
        return tile;
    }
}
