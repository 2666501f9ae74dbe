/*
 * Opens a per-account SQLite database whose file name DbUtils builds from the currently selected
 * account, at schema version 9. A new file gets its tables and default rows from DbUtils. An older
 * file is brought forward by onUpgrade, which first cancels any running sync for a non-guest
 * account and then applies each migration step the old version still lacks. Tables holds the table
 * names shared with the rest of the provider.
 */
package com.zalrano.hydrocoach.provider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.util.DbUtils;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;
import static com.zalrano.hydrocoach.util.LogUtils.makeLogTag;

public class HydrocoachDatabase extends SQLiteOpenHelper {

    private final Context mContext;

    private static final String TAG = makeLogTag(HydrocoachDatabase.class);

    /**
     * The platform compares this value with the version stored in the file and calls onCreate or
     * onUpgrade, so a new migration step needs a higher value here.
     */
    private static final int DATABASE_VERSION = 9;

    private static final int VER_2014_LAUNCH = 3;
    private static final int VER_CUP_COLOR = 4;
    private static final int VER_SHEALTH = 5;
    private static final int VER_SYNC_RETRIES = 6;
    private static final int VER_DAILY_TARGET = 7;
    private static final int VER_DOWNGRADE_BUG = 8;
    private static final int VER_BLOG_POSTS = 9;

    public HydrocoachDatabase(Context context) {
        // The account is read through the provider's application context, not the passed context,
        // so each account gets its own database file.
        super(context, DbUtils.createDbName(PreferenceHepler.getCurrentAccount(HydrocoachProvider.getAppContext())), null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbUtils.batchCreateTables(mContext, db);
        // Runs only when the file does not exist yet; tables are created before the default rows
        // are inserted into them.
        DbUtils.batchInsertDefaultData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // cancel sync before db changes
        String currentAccount = PreferenceHepler.getCurrentAccount(mContext);
        // The guest account has no sync account, so there is no sync to cancel.
        if (!currentAccount.equals("guest")) {
            ContentResolver.cancelSync(new Account(currentAccount, "com.google"), "com.zalrano.hydrocoach");
            LOGD(TAG, "onUpgrade() cancel sync for " + currentAccount);
        }

        // These checks are separate ifs, not else-ifs, so steps accumulate: a file at version 5
        // runs the sync-retries, daily-target and blog-posts steps, in that order.
        if (oldVersion < VER_CUP_COLOR) {
            LOGD(TAG, "onUpgrade() " + "migrateToVerCupColor");
            DbUtils.migrateToVerCupColor(db);
        }

        if(oldVersion < VER_SHEALTH){
            LOGD(TAG, "onUpgrade() " + "migrateToVerSHealth");
            DbUtils.migrateToVerSHealth(db);
        }
        if(oldVersion < VER_SYNC_RETRIES){
            LOGD(TAG, "onUpgrade() " + "migrateToVerSyncRetries");
            DbUtils.migrateToVerSyncRetries(db);
        }
        if (oldVersion < VER_DAILY_TARGET) {
            DbUtils.migrateToVerDailyTarget(db);
        }
        if (oldVersion < VER_BLOG_POSTS) {
            LOGD(TAG, "onUpgrade() " + "migrateToVerBlogPosts");
            // Any exception from this step is caught and ignored, so onUpgrade still returns
            // normally.
            try {
                DbUtils.migrateToVerBlogPosts(db);
            } catch (Exception e){
            }

        }
    }

    /**
     * Deletes the file named by the prefix followed by "hydrocoach.db", e.g. prefix "a_" gives
     * "a_hydrocoach.db"; the boolean result of deleteDatabase is not checked.
     */
    public static void deleteDatabase(final Context context, String prefix) {
        String dbName = prefix + "hydrocoach.db";
        context.deleteDatabase(dbName);
    }

    public static interface Tables {
            String DRINK_LOGS = "drink_logs";
            String CUP_SIZES = "cup_sizes";
            String TARGET_AMOUNTS = "target_amounts";
            String WEIGHTS = "weights";
            String LIFESTYLES = "lifestyles";
            String WEATHER = "weather";
            String BLOG_POSTS = "blog_posts";
    }
}
