/*
 * Serves the app's local SQLite tables for cup sizes, drink logs, target amounts, weather,
 * lifestyles, weights and blog posts as a content provider under one authority. A static
 * UriMatcher turns each URI into a numeric code. query, insert, update and delete switch on that
 * code and get a QueryBuilder from buildQuery (whole table or one row by id) or from
 * buildFilteredQuery (time ranges, day bounds, pagination and a four-table daily-target lookup).
 * Writes fill in default and sync-state columns, then notifyAndRequestSync notifies observers and
 * can request an upload sync for drink logs and cup sizes. The context and database helper are
 * static and shared, so onCreate or initialize must set them before any write, and deletes only
 * flag rows as deleted unless the URI asks for removal.
 */
package com.zalrano.hydrocoach.obsolete.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.obsolete.data.LegacyMigrations;
import com.zalrano.hydrocoach.obsolete.data.LegacyStringHelper;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.share.utils.WearIds;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.QueryBuilder;
import com.zalrano.hydrocoach.util.SyncScheduler;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Legacy provider for the local database under the authority "com.zalrano.hydrocoach". Match codes
 * are grouped by table in hundreds.
 */
@Deprecated
public class HydrocoachProvider extends ContentProvider {

    /**
     * Tag for the debug lines logged by insert, update and delete, and for the error lines logged
     * when the migration fails.
     */
    private static final String logTag = LogUtils.tagFor(HydrocoachProvider.class);

    /**
     * Static so that initialize and getAppContext can reach it without an instance. It is set at
     * the top of onCreate, before the readiness check.
     */
    private static Context appContext;
    /**
     * Shared by every call and null until onCreate passes its readiness check or initialize runs.
     * While it is null, query returns null, but insert, update, delete and applyBatch call
     * initialize first.
     */
    private static DatabaseHelper dbHelper;

    /**
     * Returns whatever onCreate stored, which is null if onCreate has not run yet.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Built once when the class loads and then only read, so every instance and every method share
     * the same code table.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {

        // Create and return root node of URI tree.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Code 100 addresses the whole cup_sizes table and 102 a single row. The * segment becomes
        // the id through ProviderTables.cupSizes.idOf in buildQuery.
        uriMatcher.addURI("com.zalrano.hydrocoach", "cup_sizes", 100);
        uriMatcher.addURI("com.zalrano.hydrocoach", "cup_sizes/*", 102);
        uriMatcher.addURI("com.zalrano.hydrocoach", "drink_logs", 200);
        uriMatcher.addURI("com.zalrano.hydrocoach", "drink_logs/between/*/*", 201);
        uriMatcher.addURI("com.zalrano.hydrocoach", "drink_logs/day/*", 202);
        uriMatcher.addURI("com.zalrano.hydrocoach", "drink_logs/*", 204);
        // Same bounds as 201 with a trailing group segment. query groups this result by DayOfWeek
        // and buildFilteredQuery drops rows flagged as deleted.
        uriMatcher.addURI("com.zalrano.hydrocoach", "drink_logs/between/*/*/group", 207);
        uriMatcher.addURI("com.zalrano.hydrocoach", "reminding_times", 300);
        uriMatcher.addURI("com.zalrano.hydrocoach", "reminding_times/*", 302);
        uriMatcher.addURI("com.zalrano.hydrocoach", "sport_logs", 400);
        uriMatcher.addURI("com.zalrano.hydrocoach", "sport_logs/between/*/*", 401);
        uriMatcher.addURI("com.zalrano.hydrocoach", "sport_logs/*", 403);
        uriMatcher.addURI("com.zalrano.hydrocoach", "sport_hydrations", 500);
        uriMatcher.addURI("com.zalrano.hydrocoach", "sport_hydrations/*", 502);
        uriMatcher.addURI("com.zalrano.hydrocoach", "target_amounts", 600);
        uriMatcher.addURI("com.zalrano.hydrocoach", "target_amounts/between/*/*", 602);
        uriMatcher.addURI("com.zalrano.hydrocoach", "target_amounts/day/*", 603);
        uriMatcher.addURI("com.zalrano.hydrocoach", "target_amounts/*", 601);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weather", 700);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weather/between/*/*", 702);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weather/day/*", 703);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weather/*", 701);
        uriMatcher.addURI("com.zalrano.hydrocoach", "lifestyles", 800);
        uriMatcher.addURI("com.zalrano.hydrocoach", "lifestyles/between/*/*", 802);
        uriMatcher.addURI("com.zalrano.hydrocoach", "lifestyles/day/*", 803);
        uriMatcher.addURI("com.zalrano.hydrocoach", "lifestyles/*", 801);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weights", 900);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weights/between/*/*", 902);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weights/day/*", 903);
        uriMatcher.addURI("com.zalrano.hydrocoach", "weights/*", 901);
        // daily_targets has no plain or single-row pattern. Both of its codes go through the
        // four-table lookup in buildFilteredQuery.
        uriMatcher.addURI("com.zalrano.hydrocoach", "daily_targets/between/*/*", 1001);
        uriMatcher.addURI("com.zalrano.hydrocoach", "daily_targets/day/*", 1000);
        uriMatcher.addURI("com.zalrano.hydrocoach", "blog_posts", 1100);
        // The three wildcard segments are the offset, the row count and the language, read at path
        // indices 2, 3 and 4.
        uriMatcher.addURI("com.zalrano.hydrocoach", "blog_posts/paginator/*/*/*", 1102);
        uriMatcher.addURI("com.zalrano.hydrocoach", "blog_posts/*", 1101);

        // This code names no table. update runs the schema migration to version 12 when it
        // receives this code.
        uriMatcher.addURI("com.zalrano.hydrocoach", "upgrade_ver_intake_bug", 1200);

        return uriMatcher;
    }

    /**
     * Returning false leaves dbHelper null but keeps appContext set, so initialize can still build
     * the helper later from the stored context.
     */
    @Override
    public boolean onCreate() {

        appContext = getContext();

        if (!LegacyStringHelper.isReady(appContext)) {
            return false;
        }

        dbHelper = DatabaseHelper.getInstance(appContext);
        return true;
    }

    /**
     * Closes the current helper before DatabaseHelper.reset replaces the database named by the
     * account, then fetches a new instance so later calls use the new database. Only delete on the
     * root URI reaches this method.
     */
    private void resetDatabase(String name) {
        dbHelper.close();
        DatabaseHelper.reset(getContext(), name);
        dbHelper = DatabaseHelper.getInstance(getContext());
    }

    /**
     * Table, range, group and pagination codes report a dir type. Single-row codes and the day
     * codes of weights, weather, lifestyles, target amounts and daily targets report an item type.
     * drink_logs/day stays a dir type, because it can return many rows. For example,
     * weights/day/123 matches 903 and returns the item weight type. The upgrade code 1200 reports
     * the drink-log item type.
     */
    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {
            case 300:
                return "vnd.android.cursor.dir/vnd.hydrocoach.reminding_time";

            case 302:
                return "vnd.android.cursor.item/vnd.hydrocoach.reminding_time";

            case 100:
                return "vnd.android.cursor.dir/vnd.hydrocoach.cup_size";

            case 102:
                return "vnd.android.cursor.item/vnd.hydrocoach.cup_size";

            case 1100:
                return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";

            case 1101:
                return "vnd.android.cursor.item/vnd.hydrocoach.blog_post";

            case 1102:
                return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";

            case 800:
            case 802:
                return "vnd.android.cursor.dir/vnd.hydrocoach.lifestyles";

            case 801:
            case 803:
                return "vnd.android.cursor.item/vnd.hydrocoach.lifestyles";

            case 900:
            case 902:
                return "vnd.android.cursor.dir/vnd.hydrocoach.weight";

            case 901:
            case 903:
                return "vnd.android.cursor.item/vnd.hydrocoach.weight";

            case 700:
            case 702:
                return "vnd.android.cursor.dir/vnd.hydrocoach.weather";

            case 701:
            case 703:
                return "vnd.android.cursor.item/vnd.hydrocoach.weather";

            case 207:
            case 200:
            case 201:
            case 202:
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";

            case 204:
            case 1200:
                return "vnd.android.cursor.item/vnd.hydrocoach.drink_log";

            case 400:
            case 401:
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_log";

            case 403:
                return "vnd.android.cursor.item/vnd.hydrocoach.sport_log";

            case 500:
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_hydration";

            case 502:
                return "vnd.android.cursor.item/vnd.hydrocoach.sport_hydration";

            case 1001:
                return "vnd.android.cursor.dir/vnd.hydrocoach.daily_targets";

            case 1000:
                return "vnd.android.cursor.item/vnd.hydrocoach.daily_targets";

            case 600:
            case 602:
                return "vnd.android.cursor.dir/vnd.hydrocoach.target_amount";

            case 601:
            case 603:
                return "vnd.android.cursor.item/vnd.hydrocoach.target_amount";

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }


    /**
     * Returns null, not a cursor, while dbHelper is unset. Only the range, day and group codes use
     * buildFilteredQuery; every other code goes through buildQuery with the caller's selection.
     */
    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        if (dbHelper == null) return null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int uriType = uriMatcher.match(uri);

        switch (uriType) {

            // The caller's selection is ignored here. For blog_posts/paginator/20/10/en, the
            // segments are blog_posts, paginator, 20, 10, en, so the limit string is "20,10",
            // which SQLite reads as skip 20 rows and return 10. The language filter comes from
            // segment 4 in buildFilteredQuery.
            case 1102 : {
                QueryBuilder qb = buildFilteredQuery(uri, uriType);

                // path segments 2 and 3 form the LIMIT clause
                return qb.query(
                        db,
                        projection,
                        null,
                        null,
                        sortOrder,
                        uri.getPathSegments().get(2) + "," + uri.getPathSegments().get(3)
                );
            }

            // Range and day lookups for the per-day settings tables ignore the caller's selection
            // and return at most one row. Which row that is depends on the caller's sortOrder.
            case 602:
            case 603:
            case 702:
            case 703:
            case 802:
            case 803:
            case 902:
            case 903: {
                QueryBuilder qb = buildFilteredQuery(uri, uriType);
                return qb.query(db, projection, null, null, sortOrder, "1");
            }
            // The daily-target codes read the four-table lookup from buildFilteredQuery. As with
            // the single tables, they are limited to one row and ignore the caller's selection.
            case 1000:
            case 1001: {
                QueryBuilder qb = buildFilteredQuery(uri, uriType);
                return qb.query(db, projection, null, null, sortOrder, "1");
            }

            // Drink-log range and day queries do accept the caller's selection, which is combined
            // with the intake_date_time bounds taken from the URI.
            case 202 :
            case 201 : {
                QueryBuilder qb = buildFilteredQuery(uri, uriType);
                return qb.where(selection, selectionArgs).query(db, projection, sortOrder);
            }

            // Sport-log ranges take the caller's selection like the drink-log ranges do, but
            // buildFilteredQuery has no case for 401, so this code ends in its
            // UnsupportedOperationException.
            case 401 : {
                QueryBuilder qb = buildFilteredQuery(uri, uriType);
                return qb.where(selection, selectionArgs).query(db, projection, sortOrder);
            }

            // Groups by DayOfWeek with no limit, and ignores the caller's selection. Any aggregate
            // columns must come from the projection.
            case 207: {
                QueryBuilder qb = buildFilteredQuery(uri, uriType);
                return qb.query(db, projection, "DayOfWeek", null, sortOrder, null);
            }

            // Whole-table and single-row codes; codes that buildQuery does not list throw
            // UnsupportedOperationException.
            default: {
                QueryBuilder qb = buildQuery(uri);
                return qb.where(selection, selectionArgs).query(db, projection, sortOrder);
            }

        }

    }


    /**
     * Accepts only whole-table codes. For cup sizes and drink logs it fills in defaults before
     * inserting and schedules sync unless the URI skips it, and every branch returns the URI of
     * the new or reused row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // values must be non-null, since toString is called on it before any check.
        LogUtils.debug(logTag, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        // Lazily sets up the helper when onCreate failed its readiness check or the provider was
        // not created yet.
        if (dbHelper == null) {
            HydrocoachProvider.initialize();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        int uriType = uriMatcher.match(uri);

        // doNotify decides whether notifyAndRequestSync may request an upload sync, and
        // delayNotify suppresses the observer notifyChange. Both are read from flags that
        // ProviderTables finds on the URI.
        boolean doNotify = !ProviderTables.isLocalOnly(uri);
        boolean delayNotify = ProviderTables.skipsNotify(uri);
        boolean skipShealth = ProviderTables.skipsShealth(uri);
        boolean skipFitbit = ProviderTables.skipsFitbit(uri);
        boolean skipSync = ProviderTables.skipsSync(uri);



        switch (uriType) {
            // Upserts a cup size. A supplied _id selects the row to update. Without one, a row
            // with identical column values is looked up and reused, so saving the same cup twice
            // does not create a duplicate.
            case 100: {
                long timeNow = System.currentTimeMillis();

                // -1 means that no id is known. The _id key is removed so that neither the update
                // nor the insert writes it, and a new row gets its id from SQLite.
                long existingId = -1;
                if (values.containsKey(BaseColumns._ID)) {
                    existingId = values.getAsInteger(BaseColumns._ID);
                }
                values.remove(BaseColumns._ID);

                // without an id, reuse an existing identical cup size
                if (existingId == -1) {
                    Cursor c = null;
                    try {
                        // All nine columns must be equal, including title. For example, amount
                        // 250, unit 1, cup type 2, theme 0, color 5, title "Glass", factor 100 and
                        // both maximums matching would reuse that row's id. This calls the
                        // provider's own query with the whole-table URI.
                        c = query(ProviderTables.cupSizes.contentUri,
                                new String[]{BaseColumns._ID},
                                "amount=? AND unit_type_id=? AND cup_type_id=? AND cup_theme_id=? AND color=? AND title=? AND hydration_factor=? AND max_amount_floz=? AND max_amount_ml=?",
                                new String[]{
                                        String.valueOf(values.getAsInteger("amount")),
                                        String.valueOf(values.getAsInteger("unit_type_id")),
                                        String.valueOf(values.getAsInteger("cup_type_id")),
                                        String.valueOf(values.getAsInteger("cup_theme_id")),
                                        String.valueOf(values.getAsInteger("color")),
                                        values.getAsString("title"),
                                        String.valueOf(values.getAsInteger("hydration_factor")),
                                        String.valueOf(values.getAsInteger("max_amount_floz")),
                                        String.valueOf(values.getAsInteger("max_amount_ml")),
                                }, null);

                        // Only the first matching id is used if several identical rows exist.
                        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                            existingId = c.getInt(0);
                        }
                    } catch (Exception ignore) {

                    } finally {
                        if (c != null) c.close();
                    }
                }

                // Set before the update, so a reused row gets a fresh modification time unless the
                // caller supplied one.
                if (!values.containsKey("client_updated_at")) {
                    values.put("client_updated_at", timeNow);
                }
                if (!values.containsKey("is_deleted")) {
                    values.put("is_deleted", false);
                }

                // Stays 0 when there is no id, or when the given id matches no row; either way the
                // code falls through to the insert below.
                int updatedCount = 0;
                if (existingId != -1) {
                    updatedCount = db.update(
                            "cup_sizes",
                            values,
                            BaseColumns._ID + "=?",
                            new String[]{String.valueOf(existingId)});
                }

                // For a new row, client_updated_at is dropped (including one the caller passed)
                // and the creation time, standard, use-count and favourite defaults are added
                // instead.
                if (updatedCount <= 0) {
                    values.remove("client_updated_at");
                    if (!values.containsKey("client_created_at"))
                        values.put("client_created_at", timeNow);
                    if (!values.containsKey("is_standard"))
                        values.put("is_standard", false);
                    if (!values.containsKey("use_count"))
                        values.put("use_count", 0);
                    if (!values.containsKey("is_favorit"))
                        values.put("is_favorit", false);

                    // insertOrThrow raises an SQLException on a constraint failure instead of
                    // returning -1, so id is always a real row id here.
                    id = db.insertOrThrow("cup_sizes", null, values);
                } else {
                    id = existingId;
                }



                // The returned URI uses the reused id when an existing row was updated, so callers
                // cannot tell an update from an insert by the result.
                if (!skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                notifyAndRequestSync(uri, doNotify, delayNotify);
                return ProviderTables.cupSizes.uriFor(String.valueOf(id));
            }

            // A new drink log starts with shealth_sync_state 1 unless the caller set it. A wear id
            // is assigned only when sync is not skipped and SyncScheduler.scheduleIfEnabled
            // reports true.
            case 200: {
                long generatedWearId;

                if (!values.containsKey("shealth_sync_state")) {
                    values.put("shealth_sync_state", 1);
                }

                if (!skipSync) {
                    if (SyncScheduler.scheduleIfEnabled(appContext)) {
                        // drop an unset wear id and generate a new one
                        if (values.containsKey("wear_id")) {
                            // getAsLong gives null for a missing or unconvertible value, and -1 is
                            // treated as unset. For example, wear_id -1 is removed and replaced by
                            // WearIds.generate().
                            Long lid = values.getAsLong("wear_id");
                            if (lid == null || lid == -1) {
                                values.remove("wear_id");
                            }
                        }
                        if (!values.containsKey("wear_id")) {
                            generatedWearId = WearIds.generate();
                            values.put("wear_id", generatedWearId);
                        }
                    }
                }


                id = db.insertOrThrow("drink_logs", null, values);

                if (!skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                notifyAndRequestSync(uri, doNotify, delayNotify);
                return ProviderTables.drinkLogs.uriFor(String.valueOf(id));
            }

            // Target amounts notify first and schedule sync after. The returned URI is built from
            // the dailyTargets table definition.
            case 600: {
                id = db.insertOrThrow("target_amounts", null, values);
                notifyAndRequestSync(uri, doNotify, delayNotify);
                if (!skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                return ProviderTables.dailyTargets.uriFor(String.valueOf(id));
            }

            // Weights, lifestyles, weather and blog posts are inserted unchanged and only
            // notified, with no sync scheduling in this method.
            case 900: {
                id = db.insertOrThrow("weights", null, values);
                notifyAndRequestSync(uri, doNotify, delayNotify);
                return ProviderTables.weights.uriFor(String.valueOf(id));
            }

            case 800: {
                id = db.insertOrThrow("lifestyles", null, values);
                notifyAndRequestSync(uri, doNotify, delayNotify);
                return ProviderTables.lifestyles.uriFor(String.valueOf(id));
            }

            case 700: {
                id = db.insertOrThrow("weather", null, values);
                notifyAndRequestSync(uri, doNotify, delayNotify);
                return ProviderTables.weather.uriFor(String.valueOf(id));
            }

            case 1100: {
                id = db.insertOrThrow("blog_posts", null, values);
                notifyAndRequestSync(uri, doNotify, delayNotify);
                return ProviderTables.blogPosts.uriFor(String.valueOf(id));
            }


            // Item, range, day and pagination codes are not insertable and land here.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }


    @Override
    public int update(
            Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs
    )
    {
        // values must be non-null because toString is called on it before any check.
        LogUtils.debug(logTag, "update(uri=" + uri + ", values=" + values.toString() + ")");
        if (dbHelper == null) {
            HydrocoachProvider.initialize();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Built before the switch, so any code that buildQuery rejects throws here, even if the
        // switch below would handle it. The 1200 branch never uses this builder.
        QueryBuilder qb = buildQuery(uri);

        int updateCount = 0;

        // Unlike insert, a silent URI also disables the sync request.
        boolean doNotify = !ProviderTables.isLocalOnly(uri) && !ProviderTables.isSilent(uri);
        boolean delayNotify = ProviderTables.skipsNotify(uri);
        boolean skipShealth = ProviderTables.skipsShealth(uri);
        boolean skipFitbit = ProviderTables.skipsFitbit(uri);
        boolean skipSync = ProviderTables.skipsSync(uri);

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 100 :
                updateCount = qb.where(selection, selectionArgs).update(db, values);
                if (updateCount > 0 && !skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                break;

            // Runs the 11 to 12 migration in its own transaction. Success reports 1 row. A failure
            // is logged and reported, rolls back through endTransaction and reports 0. Either way
            // the method returns here, so the notification at the end is skipped.
            case 1200: {
                db.beginTransaction();
                try {
                    LegacyMigrations.migrateTo12(db);
                    db.setTransactionSuccessful();
                    updateCount = 1;
                } catch (Exception e) {
                    ErrorReporter.log(6, logTag, "error migrating from 11 to 12");
                    ErrorReporter.log(6, logTag, e.getMessage());
                    ErrorReporter.report(e);
                } finally {
                    db.endTransaction();
                }
            } return updateCount;
            case 600:
                updateCount = qb.where(selection, selectionArgs).update(db, values);
                if (updateCount > 0 && !skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                break;

            // Drink-log updates set shealth_sync_state and fitbit_sync_state by the same rules.
            // With is_deleted greater than 0, the state becomes 5 unless it is given as 6.
            // Otherwise the state becomes 3 unless it is given as 2 or 4. For example,
            // {is_deleted=1} sets 5, {is_deleted=1, state=6} keeps 6, and {amount=300} sets 3. A
            // URI that skips a column leaves that column untouched.
            case 200: {
                long oldIntakeTime = -1;

                if (!skipShealth && values.containsKey("is_deleted")) {
                    if (values.getAsInteger("is_deleted") > 0) {
                        if (values.containsKey("shealth_sync_state")) {
                            int val = values.getAsInteger("shealth_sync_state");
                            if (val != 6) {
                                values.put("shealth_sync_state", 5);
                            }
                        } else {
                            values.put("shealth_sync_state", 5);
                        }
                    } else {
                        if (values.containsKey("shealth_sync_state")) {
                            int val = values.getAsInteger("shealth_sync_state");
                            if (val != 2 &&
                                    val != 4) {
                                values.put("shealth_sync_state", 3);
                            }
                        } else {
                            values.put("shealth_sync_state", 3);
                        }
                    }
                } else if (!skipShealth) {
                    if (values.containsKey("shealth_sync_state")) {
                        int val = values.getAsInteger("shealth_sync_state");
                        if (val != 2 &&
                                val != 4) {
                            values.put("shealth_sync_state", 3);
                        }
                    } else {
                        values.put("shealth_sync_state", 3);
                    }
                }

                // The same rules as the shealth block above, applied to fitbit_sync_state unless
                // the URI skips it.
                if (!skipFitbit && values.containsKey("is_deleted")) {
                    if (values.getAsInteger("is_deleted") > 0) {
                        if (values.containsKey("fitbit_sync_state")) {
                            int val = values.getAsInteger("fitbit_sync_state");
                            if (val != 6) {
                                values.put("fitbit_sync_state", 5);
                            }
                        } else {
                            values.put("fitbit_sync_state", 5);
                        }
                    } else {
                        if (values.containsKey("fitbit_sync_state")) {
                            int val = values.getAsInteger("fitbit_sync_state");
                            if (val != 2 &&
                                    val != 4) {
                                values.put("fitbit_sync_state", 3);
                            }
                        } else {
                            values.put("fitbit_sync_state", 3);
                        }
                    }
                } else if (!skipFitbit) {
                    if (values.containsKey("fitbit_sync_state")) {
                        int val = values.getAsInteger("fitbit_sync_state");
                        if (val != 2 &&
                                val != 4) {
                            values.put("fitbit_sync_state", 3);
                        }
                    } else {
                        values.put("fitbit_sync_state", 3);
                    }
                }



                // When sync is active and the intake time is being changed, the intake time stored
                // before the update is read through the same selection, before the update
                // overwrites it.
                if (!skipSync) {
                    if (SyncScheduler.scheduleIfEnabled(appContext)) {
                        if (values.containsKey("intake_date_time")) {
                            Cursor c = null;
                            try {
                                c = qb.where(selection, selectionArgs).query(db,
                                        new String[]{"intake_date_time"}, null);

                                // Only the first matching row's old time is kept, even if the
                                // selection matches several rows.
                                if (c != null && c.moveToFirst()) {
                                    oldIntakeTime = c.getLong(0);
                                }
                            } catch (Exception e) {
                                // A failed read only logs, leaving oldIntakeTime at -1, and the
                                // update still runs.
                                LogUtils.error(logTag, "failed to get old sumIntake time", e);
                            } finally {
                                if (c != null) c.close();
                            }
                        }
                    }
                }

                // Rebuilds the builder with the caller's selection. For drink_logs/5, the clause
                // _id=5 from buildQuery is combined with that selection.
                updateCount = qb.where(selection, selectionArgs).update(db, values);
                if (updateCount > 0 && !skipSync) SyncScheduler.scheduleIfEnabled(appContext);
            }
            break;

            // Every other code accepted by buildQuery, including single-row URIs, updates without
            // changing sync states or scheduling sync.
            default:
                updateCount = qb.where(selection, selectionArgs).update(db, values);
                break;

        }

        // Observers are notified, and sync may be requested, only when at least one row changed.
        if (updateCount > 0) {
            notifyAndRequestSync(uri, doNotify, delayNotify);
        }

        return updateCount;
    }



    /**
     * Deletes are soft by default: they write is_deleted=1 and the current time. Rows are removed
     * only for blog posts or when ProviderTables marks the URI as a hard delete. The result is the
     * number of rows affected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.debug(logTag, "delete(uri=" + uri + ")");

        // Deleting the root URI resets the whole database for the current account and always
        // reports 1. Because notify is false and delayNotify is true, notifyAndRequestSync neither
        // notifies observers nor requests sync here.
        if (uri.equals(ProviderTables.rootUri)) {
            resetDatabase(LegacyStringHelper.getAccountName(getContext()));
            notifyAndRequestSync(uri, false, true);
            return 1;
        }

        if (dbHelper == null) {
            HydrocoachProvider.initialize();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount;
        int uriType = uriMatcher.match(uri);

        // buildQuery has no case for the drink-log range code 201, so that code builds its own
        // filtered query in its branch below.
        QueryBuilder qb = null;
        if (uriType != 201) {
            qb = buildQuery(uri);
        }

        // soft delete: rows are flagged instead of removed
        ContentValues values = new ContentValues();

        values.put("is_deleted", 1);
        values.put("client_updated_at", System.currentTimeMillis());

        boolean skipSync = ProviderTables.skipsSync(uri);

        switch (uriType) {
            // Cup sizes and target amounts schedule sync only when rows were actually affected and
            // the URI does not skip sync.
            case 100:
                if (ProviderTables.isHardDelete(uri)) {
                    deleteCount = qb.where(selection, selectionArgs).delete(db);
                } else {
                    deleteCount = qb.where(selection, selectionArgs).update(db, values);
                }
                if (deleteCount > 0 && !skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                break;

            case 600:
                if (ProviderTables.isHardDelete(uri)) {
                    deleteCount = qb.where(selection, selectionArgs).delete(db);
                } else {
                    deleteCount = qb.where(selection, selectionArgs).update(db, values);
                }
                if (deleteCount > 0 && !skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                break;

            // Deletes the drink logs whose intake_date_time lies between segments 2 and 3
            // inclusive, further narrowed by the caller's selection.
            case 201:
                if (ProviderTables.isHardDelete(uri)) {
                    deleteCount = buildFilteredQuery(uri, uriType).where(selection, selectionArgs).delete(db);
                } else {
                    deleteCount = buildFilteredQuery(uri, uriType).where(selection, selectionArgs).update(db, values);
                }
                if (deleteCount > 0 && !skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                break;

            // Drink logs are never removed, only flagged. values holds only is_deleted and
            // client_updated_at at this point, so both sync-state columns are written as 5.
            case 200:
                if (values.containsKey("shealth_sync_state")) {
                    if (values.getAsInteger("shealth_sync_state") != 6) {
                        values.put("shealth_sync_state", 5);
                    }
                } else {
                    values.put("shealth_sync_state", 5);
                }

                if (values.containsKey("fitbit_sync_state")) {
                    if (values.getAsInteger("fitbit_sync_state") != 6) {
                        values.put("fitbit_sync_state", 5);
                    }
                } else {
                    values.put("fitbit_sync_state", 5);
                }

                deleteCount = qb.where(selection, selectionArgs).update(db, values);
                if (deleteCount > 0 && !skipSync) SyncScheduler.scheduleIfEnabled(appContext);
                break;

            // Blog posts are always removed outright and request sync according to the URI's
            // flags. The common notification below also runs for them.
            case 1100:
                deleteCount = qb.where(selection, selectionArgs).delete(db);
                notifyAndRequestSync(uri, !ProviderTables.isLocalOnly(uri), ProviderTables.skipsNotify(uri));
                break;



            // Remaining whole-table and single-row codes follow the hard-delete flag without
            // scheduling sync.
            default:
                if (ProviderTables.isHardDelete(uri)) {
                    deleteCount = qb.where(selection, selectionArgs).delete(db);
                } else {
                    deleteCount = qb.where(selection, selectionArgs).update(db, values);
                }
                break;
        }

        // Runs for every code. It never requests sync and calls notifyChange unless the URI skips
        // notification.
        notifyAndRequestSync(uri, false, ProviderTables.skipsNotify(uri));
        return deleteCount;
    }



    /**
     * notifyChange goes out unless delayNotify is set. An upload sync is then requested only when
     * notify is true, sync is not paused, and the URI is the whole drink_logs or cup_sizes table.
     * For example, inserting into drink_logs with doNotify true requests a sync whose extras hold
     * upload=true and drink_logs=true.
     */
    private void notifyAndRequestSync(Uri uri, boolean notify, boolean delayNotify) {

        Context context = getContext();
        // getContext is null until the provider is attached, in which case nothing is sent.
        if (context == null) return;

        if (!delayNotify) {
            context.getContentResolver().notifyChange(uri, null, false);
        }

        if (notify) {
            // A paused sync returns after the observer notification has already been sent.
            if (LegacyStringHelper.isSyncPaused(context)) return;

            Bundle settingsBundle;
            int uriType = uriMatcher.match(uri);

            settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
            // The account is built from the stored account name with the account type shown here.
            // The authority matches the one registered in the UriMatcher.
            Account account = new Account(LegacyStringHelper.getAccountName(appContext), "com.google");

            // Whole-table codes other than 200 and 100, and all single-row codes, request no sync.
            switch (uriType) {
                case 200:
                    settingsBundle.putBoolean("drink_logs", true);
                    LogUtils.info("sync", "sync requested for DRINK_LOGS");
                    ContentResolver.requestSync(account, "com.zalrano.hydrocoach", settingsBundle);
                    break;
                case 100:
                    settingsBundle.putBoolean("cup_sizes", true);
                    LogUtils.info("sync", "sync requested for CUP_SIZES");
                    ContentResolver.requestSync(account, "com.zalrano.hydrocoach", settingsBundle);
                    break;
                default:
            }
        }
    }

    /**
     * Applies every operation inside one transaction, and each operation calls back into this
     * provider's insert, update or delete. The growing results array lets later operations refer
     * to earlier results. If any operation throws, setTransactionSuccessful is skipped and
     * endTransaction rolls the batch back.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        if (dbHelper == null) {
            HydrocoachProvider.initialize();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {

            int numOperations = operations.size();
            ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns a builder for a whole table, or for one row filtered by _id=? using the id that the
     * table's ProviderTables entry extracts from the URI. Range, day and pagination codes are not
     * listed here and throw.
     */
    private QueryBuilder buildQuery(Uri uri) {

        QueryBuilder qb = new QueryBuilder();

        int uriType = uriMatcher.match(uri);

        switch (uriType) {

            // The upgrade code has no table. Only update's 1200 branch reaches this code, and that
            // branch does not use the builder.
            case 1200 : {
                return null;
            }

            case 100: {
                return qb.table("cup_sizes");
            }
            // For cup_sizes/7 this gives table cup_sizes with _id=? bound to the id taken from the
            // URI.
            case 102: {
                String itemId = ProviderTables.cupSizes.idOf(uri);
                return qb.table("cup_sizes").where(BaseColumns._ID + "=?", itemId);
            }

            case 200: {
                return qb.table("drink_logs");
            }
            case 204: {
                String itemId = ProviderTables.drinkLogs.idOf(uri);
                return qb.table("drink_logs").where(BaseColumns._ID + "=?", itemId);
            }

            case 600: {
                return qb.table("target_amounts");
            }
            case 601 : {
                String itemId = ProviderTables.dailyTargets.idOf(uri);
                return qb.table("target_amounts").where(BaseColumns._ID + "=?", itemId);
            }

            case 700: {
                return qb.table("weather");
            }
            case 701: {
                String itemId = ProviderTables.weather.idOf(uri);
                return qb.table("weather").where(BaseColumns._ID + "=?", itemId);
            }

            case 800: {
                return qb.table("lifestyles");
            }
            case 801: {
                String itemId = ProviderTables.lifestyles.idOf(uri);
                return qb.table("lifestyles").where(BaseColumns._ID + "=?", itemId);
            }

            case 900: {
                return qb.table("weights");
            }
            case 901: {
                String itemId = ProviderTables.weights.idOf(uri);
                return qb.table("weights").where(BaseColumns._ID + "=?", itemId);
            }

            case 1100: {
                return qb.table("blog_posts");
            }
            case 1101: {
                String itemId = ProviderTables.blogPosts.idOf(uri);
                return qb.table("blog_posts").where(BaseColumns._ID + "=?", itemId);
            }


            default:
                throw new UnsupportedOperationException("Unknown uri for "
                        + uriType + ": " + uri);
        }
    }


    /**
     * Bounds are read from the path segments as strings and bound as arguments, so the caller's
     * URI fixes the filter. Range codes use segments 2 and 3 as inclusive lower and upper bounds
     * on the creation or intake time. Day codes for the settings tables use segment 2 as an upper
     * bound only.
     */
    private QueryBuilder buildFilteredQuery(Uri uri, int uriType) {
        QueryBuilder qb = new QueryBuilder();

        switch (uriType) {

            // Reads target_amounts, weights, lifestyles and weather together. Each table's
            // client_created_at must lie between segments 2 and 3, and each table must have
            // is_deleted 0. query then limits the result to one row.
            case 1001: {
                List<String> segments = uri.getPathSegments();
                return qb.table("target_amounts, weights, lifestyles, weather")
                        .where("target_amounts.client_created_at>=?", segments.get(2))
                        .where("target_amounts.client_created_at<=?", segments.get(3))
                        .where("weights.client_created_at>=?", segments.get(2))
                        .where("weights.client_created_at<=?", segments.get(3))
                        .where("lifestyles.client_created_at>=?", segments.get(2))
                        .where("lifestyles.client_created_at<=?", segments.get(3))
                        .where("weather.client_created_at>=?", segments.get(2))
                        .where("weather.client_created_at<=?", segments.get(3))
                        .where("target_amounts.is_deleted=?", "0")
                        .where("weights.is_deleted=?", "0")
                        .where("lifestyles.is_deleted=?", "0")
                        .where("weather.is_deleted=?", "0");
            }

            // Keeps the rows of all four tables created at or before the time in segment 2 and not
            // deleted. The caller's sortOrder and query's one-row limit decide which combination
            // is returned.
            case 1000: {
                List<String> segments = uri.getPathSegments();
                return qb.table("target_amounts, weights, lifestyles, weather")
                        .where("target_amounts.client_created_at<=?", segments.get(2))
                        .where("weights.client_created_at<=?", segments.get(2))
                        .where("lifestyles.client_created_at<=?", segments.get(2))
                        .where("weather.client_created_at<=?", segments.get(2))
                        .where("target_amounts.is_deleted=?", "0")
                        .where("weights.is_deleted=?", "0")
                        .where("lifestyles.is_deleted=?", "0")
                        .where("weather.is_deleted=?", "0");
            }

            // weights rows created within the inclusive range from segment 2 to segment 3,
            // excluding deleted rows.
            case 902: {
                List<String> segments = uri.getPathSegments();
                return qb.table("weights")
                        .where("client_created_at>=?", segments.get(2))
                        .where("client_created_at<=?", segments.get(3))
                        .where("is_deleted=?", "0");
            }

            // For weights/day/1700000000000, this keeps non-deleted weights created at or before
            // that time. The day code is therefore an "as of" lookup, not a single-day window.
            case 903: {
                List<String> segments = uri.getPathSegments();
                return qb.table("weights")
                        .where("client_created_at<=?", segments.get(2))
                        .where("is_deleted=?", "0");
            }

            // Lifestyles use the same inclusive range and deleted-row filter as weights.
            case 802: {
                List<String> segments = uri.getPathSegments();
                return qb.table("lifestyles")
                        .where("client_created_at>=?", segments.get(2))
                        .where("client_created_at<=?", segments.get(3))
                        .where("is_deleted=?", "0");
            }

            // Lifestyles as of the time in segment 2, excluding deleted rows.
            case 803: {
                List<String> segments = uri.getPathSegments();
                return qb.table("lifestyles")
                        .where("client_created_at<=?", segments.get(2))
                        .where("is_deleted=?", "0");
            }

            // Weather rows created within the inclusive range, excluding deleted rows.
            case 702: {
                List<String> segments = uri.getPathSegments();
                return qb.table("weather")
                        .where("client_created_at>=?", segments.get(2))
                        .where("client_created_at<=?", segments.get(3))
                        .where("is_deleted=?", "0");
            }

            // Weather as of the time in segment 2, excluding deleted rows.
            case 703: {
                List<String> segments = uri.getPathSegments();
                return qb.table("weather")
                        .where("client_created_at<=?", segments.get(2))
                        .where("is_deleted=?", "0");
            }

            // Target amounts created within the inclusive range, excluding deleted rows.
            case 602: {
                List<String> segments = uri.getPathSegments();
                return qb.table("target_amounts")
                        .where("client_created_at>=?", segments.get(2))
                        .where("client_created_at<=?", segments.get(3))
                        .where("is_deleted=?", "0");
            }

            // Target amounts as of the time in segment 2, excluding deleted rows.
            case 603: {
                List<String> segments = uri.getPathSegments();
                return qb.table("target_amounts")
                        .where("client_created_at<=?", segments.get(2))
                        .where("is_deleted=?", "0");
            }


            // Only the language filter is applied here. The offset and count in segments 2 and 3
            // become the limit clause in query.
            case 1102 : {
                List<String> segments = uri.getPathSegments();
                return qb.table("blog_posts")
                        .where("language=?", segments.get(4));
            }

            // Unlike the plain range code 201, this grouped range also drops deleted rows.
            case 207: {
                List<String> segments = uri.getPathSegments();
                return qb.table("drink_logs")
                        .where("intake_date_time>=?", segments.get(2))
                        .where("intake_date_time<=?", segments.get(3))
                        .where("is_deleted=?", "0");
            }

            // Does not filter on is_deleted, so deleted rows are included unless the caller's
            // selection excludes them.
            case 201: {
                List<String> segments = uri.getPathSegments();

                String dayStart = segments.get(2);
                String dayEnd = segments.get(3);

                return qb.table("drink_logs")
                        .where("intake_date_time >=? ", dayStart)
                        .where("intake_date_time <=? ", dayEnd);
            }

            // Long.valueOf throws NumberFormatException when segment 2 is not numeric.
            case 202: {
                List<String> segments = uri.getPathSegments();

                // the day is given as a timestamp; query from its start to its end
                long dateStart = DateUtils.startOfDay(Long.valueOf(segments.get(2)));
                long dateEnd = DateUtils.endOfDay(Long.valueOf(segments.get(2)));

                return qb.table("drink_logs")
                        .where("intake_date_time>=?", String.valueOf(dateStart))
                        .where("intake_date_time<=?", String.valueOf(dateEnd));
            }


            default:
                throw new UnsupportedOperationException("Unknown uri for "
                        + uriType + ": " + uri);
        }
    }


    /**
     * No file URIs are served, so every call throws. The match result is not used.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        uriMatcher.match(uri);
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }



    /**
     * appContext is reassigned from getAppContext, which returns the same static field, so
     * onCreate must already have stored a context. The result of isReady is not checked, and the
     * helper is created either way.
     */
    public static void initialize() {
        appContext = HydrocoachProvider.getAppContext();
        LegacyStringHelper.isReady(appContext);
        dbHelper = DatabaseHelper.getInstance(appContext);
    }


}
