/*
 * Builds and maintains the app's SQLite schema: batchCreateTables creates the cup_sizes,
 * drink_logs and target_amounts tables and then applies the five migrateToVer* steps in sequence,
 * so a fresh database gets every later column and table. Each batch method wraps its work in one
 * transaction, commits only if every statement ran, and returns false after a rollback when an
 * SQLException occurs. The migrate methods open no transaction of their own, so the caller decides
 * the scope, and the ALTER-based ones throw if their column already exists.
 * migrateToVerDailyTarget also reads AccountPreferences to seed the new tables and to split
 * existing target amounts. The other helpers insert default and test rows, drop every table, build
 * the database file name and copy a database file byte for byte.
 */
package com.zalrano.hydrocoach.util;

import static com.zalrano.hydrocoach.util.LogUtils.LOGE;
import static com.zalrano.hydrocoach.util.LogUtils.LOGI;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class DbUtils {

    private static final String TAG = LogUtils.makeLogTag(DbUtils.class);

    /**
     * Will create all the tables.
     * 
     * @param db the db helper.
     */
    public static boolean batchCreateTables(Context context, SQLiteDatabase db) {
        LOGI(TAG, "begin batch creating tables");

        try {
            // The finally block always calls endTransaction, which commits only when
            // setTransactionSuccessful was reached and otherwise rolls back, so a failure in any
            // CREATE or migration leaves no partial schema.
            db.beginTransaction();

            // UNIQUE (amount, unit_type_id) ON CONFLICT REPLACE makes an insert of an existing
            // size for the same unit replace that row instead of failing: a second 250 with
            // unit_type_id 1 overwrites the first, while 250 with unit_type_id 2 is a separate
            // row.
            db.execSQL("CREATE TABLE cup_sizes (_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "amount INTEGER NOT NULL,"
                    + "unit_type_id INTEGER NOT NULL,"
                    + "is_standard INTEGER NOT NULL,"
                    + "client_created_at INTEGER NOT NULL,"
                    + "client_updated_at INTEGER,"
                    + "server_owner TEXT,"
                    + "server_id TEXT,"
                    + "server_created_at INTEGER,"
                    + "server_created_by TEXT,"
                    + "server_updated_at INTEGER,"
                    + "server_updated_by TEXT,"
                    + "is_deleted INTEGER NOT NULL,"
                    + "UNIQUE (amount,"
                    + "unit_type_id) ON CONFLICT REPLACE)");

            // The color, shealth_* and sync_retries columns of drink_logs are not declared here;
            // migrateToVerCupColor, migrateToVerSHealth and migrateToVerSyncRetries add them
            // below.
            db.execSQL("CREATE TABLE drink_logs (_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "amount INTEGER NOT NULL,"
                    + "intake_date_time INTEGER NOT NULL,"
                    + "client_created_at INTEGER NOT NULL,"
                    + "client_updated_at INTEGER,"
                    + "server_owner TEXT,"
                    + "server_id TEXT,"
                    + "server_created_at INTEGER,"
                    + "server_created_by TEXT,"
                    + "server_updated_at INTEGER,"
                    + "server_updated_by TEXT,"
                    + "is_deleted INTEGER NOT NULL,"
                    + "UNIQUE (_id) ON CONFLICT REPLACE)");

            // sync_retries and the weather, lifestyle and weight share columns reach
            // target_amounts only through the migrations below; on this new, empty table the row
            // split in migrateToVerDailyTarget finds nothing to update.
            db.execSQL("CREATE TABLE target_amounts (_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "amount INTEGER NOT NULL,"
                    + "client_created_at INTEGER NOT NULL,"
                    + "client_updated_at INTEGER,"
                    + "server_owner TEXT,"
                    + "server_id TEXT,"
                    + "server_created_at INTEGER,"
                    + "server_created_by TEXT,"
                    + "server_updated_at INTEGER,"
                    + "server_updated_by TEXT,"
                    + "is_deleted INTEGER NOT NULL)");

            // at the end, perform all needed migrations
            migrateToVerCupColor(db);
            // These migrations run inside this method's transaction, so an SQLException from any
            // of their statements, such as adding a column that already exists, reaches the catch
            // below and rolls back the three base tables too.
            migrateToVerSHealth(db);
            migrateToVerSyncRetries(db);
            migrateToVerDailyTarget(db);
            migrateToVerBlogPosts(db);

            // Reached only if every statement above succeeded; without this call endTransaction
            // discards all of them.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // Only SQLException is caught here; any other runtime exception still passes through
            // the finally, which rolls back, and then propagates to the caller.
            LOGE(HydrocoachProvider.getAppContext(), TAG, "batch create tables abortet", ex.getMessage(), ex);
            return false;
        } finally {
            db.endTransaction();
        }

        LOGI(TAG, "batch create tables successful finished");

        return true;
    }

    /**
     * Will drop all tables.
     * 
     * @param db the db helper.
     * @return true on success
     */
    public static boolean batchDropAllTables(SQLiteDatabase db) {
        LOGI(TAG, "begin dropping all tables");

        try {
            db.beginTransaction();

            // IF EXISTS lets this run at any schema stage, for example before
            // migrateToVerBlogPosts has created blog_posts, without throwing; the list also covers
            // the tables that only the migrations create.
            db.execSQL("DROP TABLE IF EXISTS cup_sizes");
            db.execSQL("DROP TABLE IF EXISTS drink_logs");
            db.execSQL("DROP TABLE IF EXISTS target_amounts");
            db.execSQL("DROP TABLE IF EXISTS lifestyles");
            db.execSQL("DROP TABLE IF EXISTS weather");
            db.execSQL("DROP TABLE IF EXISTS weights");
            db.execSQL("DROP TABLE IF EXISTS blog_posts");

            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            LOGE(HydrocoachProvider.getAppContext(), TAG, "drop table abortet", ex.getMessage(), ex);
            // Because the drops share one transaction, a failure here leaves every table in place
            // rather than only some of them.
            return false;
        } finally {
            db.endTransaction();
        }

        LOGI(TAG, "batch all tables successful finished");

        return true;
    }

    /**
     * Will insert all the defaultly needed data.
     * 
     * @param db the db helper.
     */
    public static boolean batchInsertDefaultData(SQLiteDatabase db) {
        LOGI(TAG, "begin batch inserting default rows");

        try {
            db.beginTransaction();

            // insertOrThrow turns any failed row into an SQLException, which rolls back the whole
            // set, so either all default cup sizes are kept or none.
            insertDefaultCupSizes(db);

            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            LOGE(HydrocoachProvider.getAppContext(), TAG, "inserting default rows abortet", ex.getMessage(), ex);
            return false;
        } finally {
            db.endTransaction();
        }

        LOGI(TAG, "batch insert default rows successful finished");

        return true;
    }

    /**
     * Will insert the default cupSizes.
     * 
     * @param db the db helper.
     */
    private static void insertDefaultCupSizes(SQLiteDatabase db) {
        // default metric
        int[] amounts = new int[]{125, 250, 330, 500, 750, 1000, 1500, 2000};
        LOGI(TAG, "begin inserting default cupSizes");
        // Eight metric sizes are inserted here and seven US sizes below, fifteen rows in all;
        // because of the unique clause on cup_sizes, running this again replaces those rows
        // instead of duplicating them.
        for (int i = 0; i < amounts.length; i++) {
            ContentValues values = new ContentValues();
            values.put("amount", amounts[i]);
            // unit_type_id 1 marks this first list and 2 marks the second, which keeps equal
            // amounts in the two lists from colliding on the (amount, unit_type_id) key.
            values.put("unit_type_id", 1);
            // The Boolean is bound as 1, since SQLite has no boolean type.
            values.put("is_standard", true);
            // The timestamp is read once per row, so rows inserted in the same run can differ by a
            // few milliseconds.
            values.put("client_created_at", System.currentTimeMillis());
            values.put("is_deleted", 0);
            db.insertOrThrow("cup_sizes", null, values);
        }
        LOGI(TAG, "inserted " + amounts.length + " cupSizes");

        // default us
        amounts = new int[]{237, 355, 473, 592, 946, 1183, 2366};
        LOGI(TAG, "begin inserting default cupSizes");
        for (int i = 0; i < amounts.length; i++) {
            ContentValues values = new ContentValues();
            values.put("amount", amounts[i]);
            values.put("unit_type_id", 2);
            values.put("is_standard", true);
            values.put("client_created_at", System.currentTimeMillis());
            values.put("is_deleted", 0);
            db.insertOrThrow("cup_sizes", null, values);
        }
        LOGI(TAG, "inserted " + amounts.length + " cupSizes");
    }

    /**
     * Will insert test data.
     * 
     * @param db the db helper.
     */
    public static boolean batchInsertTestData(SQLiteDatabase db) {
        LOGI(TAG, "begin batch inserting test rows");

        try {
            db.beginTransaction();

            // Both test inserts share one transaction, so a failure in the target amounts also
            // discards the drink logs.
            insertTestDrinkLogs(db);
            insertTestTargetAmounts(db);

            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            LOGE(HydrocoachProvider.getAppContext(), TAG, "inserting test rows abortet", ex.getMessage(), ex);
            return false;
        } finally {
            db.endTransaction();
        }

        LOGI(TAG, "batch insert test rows successful finished");

        return true;
    }

    /**
     * Will insert test drinkLogs.
     * 
     * @param db the db helper.
     */
    private static void insertTestDrinkLogs(SQLiteDatabase db) {
        LOGI(TAG, "begin inserting test DrinkLogs");
        // The loop runs for i from 0 through 12 inclusive, each pass inserting one 250 log.
        for (int i = 0; i <= 12; i++) {
            // A fresh Calendar on each pass keeps the offsets from adding up: pass i lands i
            // hours, i minutes and i seconds after now, so i = 2 gives now plus 2 h 2 min 2 s.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            cal.add(Calendar.HOUR_OF_DAY, i);
            cal.add(Calendar.MINUTE, i);
            cal.add(Calendar.SECOND, i);

            ContentValues values = new ContentValues();
            values.put("amount", 250);
            values.put("intake_date_time", cal.getTimeInMillis());
            // The Boolean false is bound as 0, matching the integer 0 used for is_deleted
            // elsewhere.
            values.put("is_deleted", false);
            values.put("client_created_at", cal.getTimeInMillis());
            db.insertOrThrow("drink_logs", null, values);
        }
        LOGI(TAG, "inserted 12 drinkLogs");
    }

    /**
     * Will insert 3 test targetAmounts.
     * 
     * @param db the db helper.
     */
    private static void insertTestTargetAmounts(SQLiteDatabase db) {
        int[] amounts = new int[]{2000, 3000, 4000};
        LOGI(TAG, "begin inserting target amounts");

        // One Calendar is shared by all passes, so the WEEK_OF_YEAR shifts add up to -3, then -5,
        // then -6 weeks: 2000 is dated 3 weeks ago, 3000 is 5 weeks ago and 4000 is 6 weeks ago.
        Calendar cal = Calendar.getInstance();

        for (int i = 0; i < amounts.length; i++) {
            cal.add(Calendar.WEEK_OF_YEAR, -(3 - i));

            ContentValues values = new ContentValues();
            values.put("amount", amounts[i]);
            values.put("client_created_at", cal.getTimeInMillis());
            values.put("is_deleted", 0);
            db.insertOrThrow("target_amounts", null, values);
        }
        LOGI(TAG, "inserted " + amounts.length + " targetAmounts");
    }

    /**
     * Migrate database to ver for cupColor.
     * 
     * @param db the db helper.
     */
    public static void migrateToVerCupColor(SQLiteDatabase db) {
        // DEFAULT -1 gives every existing drink log a color of -1 without a separate update;
        // running this a second time throws because the column exists.
        db.execSQL("ALTER TABLE drink_logs ADD COLUMN "
                + "color INTEGER DEFAULT -1");
    }

    /**
     * Migrate database to ver for sHealth.
     * 
     * @param db the db helper.
     */
    public static void migrateToVerSHealth(SQLiteDatabase db) {
        // None of the four columns has a default, so existing rows get NULL in each.
        db.execSQL("ALTER TABLE drink_logs ADD COLUMN "
                + "shealth_unique_id STRING");

        db.execSQL("ALTER TABLE drink_logs ADD COLUMN "
                + "shealth_sync_state INTEGER");

        db.execSQL("ALTER TABLE drink_logs ADD COLUMN "
                + "shealth_create_time INTEGER");

        db.execSQL("ALTER TABLE drink_logs ADD COLUMN "
                + "shealth_update_time INTEGER");
    }

    /**
     * Migrate database to ver for sync retries.
     * 
     * @param db the db helper.
     */
    public static void migrateToVerSyncRetries(SQLiteDatabase db) {
        // DEFAULT 0 fills existing rows of all three tables with zero retries; the tables that
        // migrateToVerDailyTarget creates later declare sync_retries inline instead.
        db.execSQL("ALTER TABLE drink_logs ADD COLUMN "
                + "sync_retries INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE cup_sizes ADD COLUMN "
                + "sync_retries INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE target_amounts ADD COLUMN "
                + "sync_retries INTEGER DEFAULT 0");
    }

    /**
     * Migrate database to ver for daily target.
     * 
     * @param db the db helper.
     */
    public static void migrateToVerDailyTarget(SQLiteDatabase db) {
        // create weight, lifesytle and weather table
        db.execSQL("CREATE TABLE weights ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "weight INTEGER NOT NULL,"
                + "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT," +
                "server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "sync_retries INTEGER DEFAULT 0,"
                + "is_deleted INTEGER NOT NULL)");

        // lifestyles and weather repeat the sync column set of weights, with only their data
        // columns differing.
        db.execSQL("CREATE TABLE lifestyles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "lifestyle INTEGER NOT NULL,"
                + "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT," +
                "server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "sync_retries INTEGER DEFAULT 0,"
                + "is_deleted INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE weather ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "temperature INTEGER NOT NULL,"
                + "humidity INTEGER NOT NULL,"
                + "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT," +
                "server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "sync_retries INTEGER DEFAULT 0,"
                + "is_deleted INTEGER NOT NULL)");

        // insert last set weight and lifestyle, and a default weather
        if (AccountPreferences.getInstance(HydrocoachProvider.getAppContext()).getWeight() != -1) {
            // A weights row is seeded only when the stored preference is not -1, and it is dated
            // far in the past so it sorts before any row stamped with the current time.
            ContentValues values = new ContentValues();
            values.put("weight", AccountPreferences.getInstance(HydrocoachProvider.getAppContext())
                    .getWeight());
            values.put("is_deleted", 0);
            values.put("client_created_at", -5364666000000L); // 1 Jan 1800, 00:00 CET
            // db.insert returns -1 instead of throwing on failure, so a failed seed row does not
            // abort the migration or the caller's transaction.
            db.insert("weights", null, values);
        }

        if (AccountPreferences.getInstance(HydrocoachProvider.getAppContext()).getLifeStyle() != -1) {
            ContentValues values = new ContentValues();
            values.put("lifestyle", AccountPreferences.getInstance(HydrocoachProvider.getAppContext())
                    .getLifeStyle());
            values.put("is_deleted", 0);
            values.put("client_created_at", -5364666000000L); // 1 Jan 1800, 00:00 CET
            db.insert("lifestyles", null, values);
        }

        // Unlike weight and lifestyle, one weather row is always seeded with fixed values,
        // whatever the preferences hold.
        ContentValues values = new ContentValues();
        values.put("temperature", 20); // default
        values.put("humidity", 0); // default
        values.put("is_deleted", 0);
        values.put("client_created_at", -5364666000000L); // 1 Jan 1800, 00:00 CET
        db.insert("weather", null, values);

        // add additionals columns to targetAmounts
        db.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weather_amount INTEGER");

        // The *_is_static flags start at 0, and the *_amount columns start as NULL until the split
        // below fills weight_amount and lifestyle_amount; weather_amount is left NULL here.
        db.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weather_is_static INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "lifestyle_amount INTEGER");

        db.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "lifestyle_is_static INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weight_amount INTEGER");

        db.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weight_is_static INTEGER DEFAULT 0");

        // split every old target_amount into a weight and a lifestyle share
        // if using current dailyTarget, the newest target_amount is used for all rows
        // if using static dailyTarget, the weight share is marked static
        Cursor mCursor = null;
        try {
            // Sorting newest first puts the most recent target amount at cursor position 0, which
            // the loop relies on when caching firstAmount.
            mCursor = db.query("target_amounts", null, null, null, null, null,
                    "client_created_at DESC");

            // An empty table, as on a fresh install through batchCreateTables, skips the whole
            // split.
            if (mCursor != null && mCursor.getCount() > 0) {
                int firstAmount = 0;
                while (mCursor.moveToNext()) {
                    // firstAmount is set only when the current-target preference is on; otherwise
                    // it stays 0 and is never read.
                    if (mCursor.getPosition() == 0) {
                        // cache first old amount for later use, if using currentTarget amount
                        if (AccountPreferences.getInstance(HydrocoachProvider.getAppContext())
                                .getUseCurrentTargetAmount()) {
                            firstAmount = mCursor.getInt(mCursor.getColumnIndex("amount"));
                        }
                    }

                    int oldAmount;

                    // if using current dailyTarget, just use firstAmount, else the original old amount
                    if (AccountPreferences.getInstance(HydrocoachProvider.getAppContext())
                            .getUseCurrentTargetAmount()) {
                        // In current-target mode every row is split from the newest amount: rows
                        // of 4000, 3000 and 2000 (newest first) are all split as 4000.
                        oldAmount = firstAmount;
                    } else {
                        oldAmount = mCursor.getInt(mCursor.getColumnIndex("amount"));
                    }

                    // weight share: old amount without the lifestyle factor, rounded to tens
                    int currentWeightAmount =
                            Math.round(oldAmount
                                    / ConstUtils.Hydration.getLifeStyleFactor(AccountPreferences
                                            .getInstance(HydrocoachProvider.getAppContext())
                                            .getLifeStyle()) / 10.0f) * 10;

                    // the remainder is the lifestyle share
                    int weatherAmount = oldAmount - currentWeightAmount;

                    // Example with a lifestyle factor of 1.2: oldAmount 3000 gives 3000 / 1.2 =
                    // 2500, divided by 10 is 250, rounded is 250, times 10 is a weight_amount of
                    // 2500, and 500 goes to lifestyle_amount; since one share is the remainder,
                    // the two always add up to oldAmount.
                    ContentValues cv = new ContentValues();
                    cv.put("lifestyle_amount", weatherAmount);
                    cv.put("weight_amount", currentWeightAmount);
                    // client_updated_at marks every split row as changed at migration time.
                    cv.put("client_updated_at", System.currentTimeMillis());

                    // if using static dailyTarget, set weightAmount to static
                    if (AccountPreferences.getInstance(HydrocoachProvider.getAppContext())
                            .getUseStaticDailyAmount()) {
                        // The Boolean true is bound as 1; when the preference is off, the column
                        // keeps its default of 0.
                        cv.put("weight_is_static", true);
                    }

                    // update the targetAmount
                    db.update("target_amounts", cv, "_id=?",
                            new String[]{String.valueOf(
                                    mCursor.getInt(mCursor.getColumnIndex("_id")))});
                }
            }
        } catch (Exception ex) {
            // Any exception in the split is logged and swallowed, so the method returns normally
            // and the caller's transaction can still commit the new tables and columns with rows
            // left unsplit.
            LOGE(HydrocoachProvider.getAppContext(), TAG, "error updgrade table", ex.getMessage(), ex);
        } finally {
            // Closing in finally releases the cursor on both the normal and the error path.
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Migrate database to add the blog rss table.
     * 
     * @param db the db helper.
     */
    public static void migrateToVerBlogPosts(SQLiteDatabase db) {

        // IF NOT EXISTS makes this step do nothing when blog_posts already exists, unlike the
        // ALTER-based migrations, which throw on a second run; UNIQUE (_id, link_to_post) ON
        // CONFLICT REPLACE makes an insert with an existing _id and link replace that row.
        db.execSQL("CREATE TABLE IF NOT EXISTS blog_posts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "client_created_at INTEGER NOT NULL,"
                + "client_updated_at INTEGER,"
                + "link_to_post TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "content TEXT NOT NULL,"
                + "img_url TEXT,"
                + "img_path TEXT,"
                + "category TEXT,"
                + "author TEXT,"
                + "posted_at INTEGER NOT NULL,"
                + "is_read INTEGER NOT NULL,"
                + "link_to_rss_comments TEXT NOT NULL,"
                + "is_favorite INTEGER NOT NULL,"
                + "image_width INTEGER NOT NULL,"
                + "image_height INTEGER NOT NULL,"
                + "UNIQUE (_id,link_to_post"
                + ") ON CONFLICT REPLACE)");

    }

    /**
     * Will create the db name.
     * 
     * @param prefix the prefix of the name
     * @return prefix + "hydrocoach.db"
     */
    public static String createDbName(String prefix) {
        // For example, the prefix "test_" gives "test_hydrocoach.db".
        return prefix + "hydrocoach.db";
    }

    /**
     * Will copy the db.
     * 
     * @param src the source file
     * @param dst the destination file
     * @throws IOException
     */
    public static void copyDatabase(File src, File dst) throws IOException {
        // FileOutputStream truncates dst before writing; data moves in 1024-byte chunks, and the
        // loop ends when read returns -1 at the end of src.
        InputStream is = new FileInputStream(src);
        OutputStream os = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
        os.flush();
        os.close();
        is.close();
    }
}
