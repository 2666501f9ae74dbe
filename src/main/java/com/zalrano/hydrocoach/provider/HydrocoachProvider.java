package com.zalrano.hydrocoach.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.sync.AgeConverter;
import com.zalrano.hydrocoach.share.sync.UniqueIds;
import com.zalrano.hydrocoach.util.DbMigrations;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.QueryBuilder;
import com.zalrano.hydrocoach.util.WearUtils;
import com.zalrano.hydrocoach.util.partnerapps.BrateVelService;
import com.zalrano.hydrocoach.util.shealth.SHealthUtils;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentProvider for the app's local database.
 */
public class HydrocoachProvider extends ContentProvider {
    /**
     * Tag passed to LogTags.logError and FirebaseCrash.logcat when the old intake time lookup or
     * the migration route fails.
     */
    private static final String logTag = LogTags.forClass(HydrocoachProvider.class);


    // used for the UriMatcher
    private static final int DRINK_LOGS_BASE = 200;
    /**
     * Route codes handed to UriMatcher. Each code must be unique across all groups, because every
     * switch in this class keys on the code alone. The drink-log codes sit in the 200 block but
     * are not in path order: 204 is the single row, and 201, 202 and 207 are the range, day and
     * grouped-range routes.
     */
    private static final int ROUTE_DRINK_LOGS = DRINK_LOGS_BASE;
    private static final int ROUTE_DRINK_LOG = DRINK_LOGS_BASE + 4;
    private static final int ROUTE_DRINK_LOGS_BETWEEN = DRINK_LOGS_BASE + 1;
    private static final int ROUTE_DRINK_LOGS_DAY = DRINK_LOGS_BASE + 2;
    private static final int ROUTE_DRINK_LOGS_BETWEEN_GROUPED = DRINK_LOGS_BASE + 7;

    /**
     * Cup sizes take the 100 block, and only 100 and 102 are registered. Gaps between codes carry
     * no meaning; only uniqueness matters.
     */
    private static final int CUP_SIZES_BASE = 100;
    private static final int ROUTE_CUP_SIZES = CUP_SIZES_BASE;
    private static final int ROUTE_CUP_SIZE = CUP_SIZES_BASE + 2;

    /**
     * Target amounts, weather, lifestyles and weights share one layout. The base code is the
     * table, +1 is one row by id, +2 is a from/to range, and +3 is the day form, which takes an
     * upper time bound only.
     */
    private static final int TARGET_AMOUNTS_BASE = 600;
    private static final int ROUTE_TARGET_AMOUNTS = TARGET_AMOUNTS_BASE;
    private static final int ROUTE_TARGET_AMOUNT = TARGET_AMOUNTS_BASE + 1;
    private static final int ROUTE_TARGET_AMOUNTS_BETWEEN = TARGET_AMOUNTS_BASE + 2;
    private static final int ROUTE_TARGET_AMOUNTS_DAY = TARGET_AMOUNTS_BASE + 3;

    private static final int WEATHER_BASE = 700;
    private static final int ROUTE_WEATHERS = WEATHER_BASE ;
    private static final int ROUTE_WEATHER = WEATHER_BASE + 1;
    private static final int ROUTE_WEATHERS_BETWEEN = WEATHER_BASE + 2;
    private static final int ROUTE_WEATHERS_DAY = WEATHER_BASE + 3;

    private static final int LIFESTYLE_BASE = 800;
    private static final int ROUTE_LIFESTYLES = LIFESTYLE_BASE ;
    private static final int ROUTE_LIFESTYLE = LIFESTYLE_BASE + 1;
    private static final int ROUTE_LIFESTYLES_BETWEEN = LIFESTYLE_BASE + 2;
    private static final int ROUTE_LIFESTYLES_DAY = LIFESTYLE_BASE + 3;

    private static final int WEIGHTS_BASE = 900;
    private static final int ROUTE_WEIGHTS = WEIGHTS_BASE;
    private static final int ROUTE_WEIGHT = WEIGHTS_BASE + 1;
    private static final int ROUTE_WEIGHTS_BETWEEN = WEIGHTS_BASE + 2;
    private static final int ROUTE_WEIGHTS_DAY = WEIGHTS_BASE + 3;

    /**
     * The daily_targets routes have no table of their own. buildQueryForMatch joins the target
     * amount, weight, lifestyle and weather tables for them.
     */
    private static final int DAILY_TARGETS_BASE = 1000;
    private static final int ROUTE_DAY =  DAILY_TARGETS_BASE;
    private static final int ROUTE_DAY_BETWEEN =  DAILY_TARGETS_BASE + 1;

    private static final int REMINDER_TIMES_BASE = 300;
    private static final int ROUTE_REMINDER_TIMES = REMINDER_TIMES_BASE;
    private static final int ROUTE_REMINDER_TIME = REMINDER_TIMES_BASE + 2;

    private static final int SPORT_LOGS_BASE = 400;
    private static final int ROUTE_SPORT_LOGS = SPORT_LOGS_BASE;
    private static final int ROUTE_SPORT_LOG = SPORT_LOGS_BASE + 3;
    private static final int ROUTE_SPORT_LOGS_BETWEEN = SPORT_LOGS_BASE + 1;

    private static final int SPORT_HYDRATIONS_BASE = 500;
    private static final int ROUTE_SPORT_HYDRATIONS = SPORT_HYDRATIONS_BASE;
    private static final int ROUTE_SPORT_HYDRATION = SPORT_HYDRATIONS_BASE + 2;

    /**
     * Blog post routes cover the list, one post by id, and a paginator whose last three path
     * segments carry two paging values and a language.
     */
    private static final int BLOG_POST_BASE = 1100;
    private static final int ROUTE_BLOG_POSTS = BLOG_POST_BASE;
    private static final int ROUTE_BLOG_POST = BLOG_POST_BASE + 1;
    private static final int ROUTE_BLOG_POST_PAGINATOR = BLOG_POST_BASE + 2;

    /**
     * This route has no table behind it. update() treats a call on it as a request to run
     * DbMigrations.upgradeTo12, and buildQuery returns null for it.
     */
    private static final int ROUTE_UPGRADE_VER_INTAKE_BUG = 1200;

    /**
     * Shared by every static helper in this class. It is filled once in the static block below,
     * and matching only reads it after that.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Static so that requestPartnerDelete, resetDatabase and getAppContext can reach it without a
     * provider instance. onCreate sets it.
     */
    private static Context appContext;
    /**
     * Static helper used by every read and write. onCreate, the reset branch of delete and
     * resetDatabase replace it. It stays null when onCreate returns early, and query then returns
     * null.
     */
    private static HydrocoachDatabase dbHelper;

    static {
        // NO_MATCH is the code returned for an unregistered URI. Such a URI falls to the default
        // branch of every switch here, and that branch throws in getType, insert, buildQuery and
        // buildQueryForMatch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Every pattern below is registered under this authority, so only URIs carrying it can
        // match. The same literal is the sync authority passed to ContentResolver.requestSync in
        // notifyAndSync.
        String authority = "com.zalrano.hydrocoach";

        // cup_sizes
        uriMatcher.addURI(authority, "cup_sizes", ROUTE_CUP_SIZES);
        // A * segment matches any text, so the id in cup_sizes/<id> arrives as a string.
        // buildQuery reads it back through HydrocoachContract.CupSizes.getCupSizeId and binds it
        // to an _id filter.
        uriMatcher.addURI(authority, "cup_sizes/*", ROUTE_CUP_SIZE);

        // drink_logs
        uriMatcher.addURI(authority, "drink_logs", ROUTE_DRINK_LOGS);
        // The patterns differ in segment count. drink_logs/5 reaches the single-row route, while
        // drink_logs/day/5 and drink_logs/between/1/2 reach the day and range routes.
        // buildQueryForMatch reads the values from path segments 2 and 3.
        uriMatcher.addURI(authority, "drink_logs/between/*/*", ROUTE_DRINK_LOGS_BETWEEN);
        uriMatcher.addURI(authority, "drink_logs/day/*", ROUTE_DRINK_LOGS_DAY);
        uriMatcher.addURI(authority, "drink_logs/*", ROUTE_DRINK_LOG);
        // Takes the same bounds as the plain range plus a trailing group segment. query groups
        // these rows by DayOfWeek, and buildQueryForMatch leaves out rows marked deleted.
        uriMatcher.addURI(authority, "drink_logs/between/*/*/group", ROUTE_DRINK_LOGS_BETWEEN_GROUPED);

        // reminding_times
        uriMatcher.addURI(authority, "reminding_times", ROUTE_REMINDER_TIMES);
        uriMatcher.addURI(authority, "reminding_times/*", ROUTE_REMINDER_TIME);

        // sport_logs
        uriMatcher.addURI(authority, "sport_logs", ROUTE_SPORT_LOGS);
        uriMatcher.addURI(authority, "sport_logs/between/*/*", ROUTE_SPORT_LOGS_BETWEEN);
        uriMatcher.addURI(authority, "sport_logs/*", ROUTE_SPORT_LOG);

        // sport_hydrations
        uriMatcher.addURI(authority, "sport_hydrations", ROUTE_SPORT_HYDRATIONS);
        uriMatcher.addURI(authority, "sport_hydrations/*", ROUTE_SPORT_HYDRATION);

        // target_amounts
        uriMatcher.addURI(authority, "target_amounts", ROUTE_TARGET_AMOUNTS);
        uriMatcher.addURI(authority, "target_amounts/between/*/*", ROUTE_TARGET_AMOUNTS_BETWEEN);
        uriMatcher.addURI(authority, "target_amounts/day/*", ROUTE_TARGET_AMOUNTS_DAY);
        uriMatcher.addURI(authority, "target_amounts/*", ROUTE_TARGET_AMOUNT);

        // weather
        uriMatcher.addURI(authority, "weather", ROUTE_WEATHERS);
        uriMatcher.addURI(authority, "weather/between/*/*", ROUTE_WEATHERS_BETWEEN);
        uriMatcher.addURI(authority, "weather/day/*", ROUTE_WEATHERS_DAY);
        uriMatcher.addURI(authority, "weather/*", ROUTE_WEATHER);

        // lifestyle
        uriMatcher.addURI(authority, "lifestyles", ROUTE_LIFESTYLES);
        uriMatcher.addURI(authority, "lifestyles/between/*/*", ROUTE_LIFESTYLES_BETWEEN);
        uriMatcher.addURI(authority, "lifestyles/day/*", ROUTE_LIFESTYLES_DAY);
        uriMatcher.addURI(authority, "lifestyles/*", ROUTE_LIFESTYLE);

        // weight
        uriMatcher.addURI(authority, "weights", ROUTE_WEIGHTS);
        uriMatcher.addURI(authority, "weights/between/*/*", ROUTE_WEIGHTS_BETWEEN);
        uriMatcher.addURI(authority, "weights/day/*", ROUTE_WEIGHTS_DAY);
        uriMatcher.addURI(authority, "weights/*", ROUTE_WEIGHT);

        // day group
        uriMatcher.addURI(authority, "daily_targets/between/*/*", ROUTE_DAY_BETWEEN);
        // daily_targets has only day and range forms, with no list or id route. Insert, update and
        // delete on these URIs therefore end in an UnsupportedOperationException from insert's
        // default case or from buildQuery.
        uriMatcher.addURI(authority, "daily_targets/day/*", ROUTE_DAY);

        // blog posts
        uriMatcher.addURI(authority, "blog_posts", ROUTE_BLOG_POSTS);
        // Example: blog_posts/paginator/20/10/en has the segments blog_posts, paginator, 20, 10
        // and en. query turns 20 and 10 into the limit string, and buildQueryForMatch filters on
        // language=en.
        uriMatcher.addURI(authority, "blog_posts/paginator/*/*/*", ROUTE_BLOG_POST_PAGINATOR);
        uriMatcher.addURI(authority, "blog_posts/*", ROUTE_BLOG_POST);

        // upgrade ver intake bug
        uriMatcher.addURI(authority, "upgrade_ver_intake_bug", ROUTE_UPGRADE_VER_INTAKE_BUG);
    }

    /**
     * @return whether the provider could be set up
     */
    @Override
    public boolean onCreate() {
        // init context and db
        appContext = getContext();
        // When the gate reports false, no database helper is created and false is returned, which
        // tells the platform the provider did not load. query then answers null because dbHelper
        // is still null.
        if (!NotificationGate.isAvailable(appContext))
            return false;
        // appContext is stored above, before the gate check, so the static helpers have a context
        // even when setup stops early.
        dbHelper = new HydrocoachDatabase(appContext);
        return true;
    }

    /**
     * @throws java.lang.UnsupportedOperationException
     */
    @Override
    public String getType(Uri uri) {
        // The MIME types follow the platform convention: cursor.dir for routes that return a set
        // of rows and cursor.item for one row. The day routes for target amounts, weather,
        // lifestyles, weights and daily_targets return item types, and query caps those routes at
        // one row.
        switch (uriMatcher.match(uri)) {
            case ROUTE_CUP_SIZES: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.cup_size";
            }

            case ROUTE_CUP_SIZE: {
                return "vnd.android.cursor.item/vnd.hydrocoach.cup_size";
            }

            case ROUTE_DRINK_LOGS: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            }

            case ROUTE_DRINK_LOG: {
                return "vnd.android.cursor.item/vnd.hydrocoach.drink_log";
            }

            case ROUTE_DRINK_LOGS_BETWEEN: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            }

            case ROUTE_REMINDER_TIMES: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.reminding_time";
            }

            case ROUTE_REMINDER_TIME: {
                return "vnd.android.cursor.item/vnd.hydrocoach.reminding_time";
            }

            case ROUTE_DRINK_LOGS_DAY: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            }

            case ROUTE_SPORT_LOGS: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_log";
            }

            case ROUTE_SPORT_LOGS_BETWEEN: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_log";
            }

            case ROUTE_SPORT_HYDRATIONS: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_hydration";
            }

            case ROUTE_SPORT_HYDRATION: {
                return "vnd.android.cursor.item/vnd.hydrocoach.sport_hydration";
            }

            case ROUTE_SPORT_LOG: {
                return "vnd.android.cursor.item/vnd.hydrocoach.sport_log";
            }

            case ROUTE_TARGET_AMOUNTS: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.target_amount";
            }

            case ROUTE_TARGET_AMOUNT: {
                return "vnd.android.cursor.item/vnd.hydrocoach.target_amount";
            }

            case ROUTE_TARGET_AMOUNTS_BETWEEN: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.target_amount";
            }

            case ROUTE_TARGET_AMOUNTS_DAY: {
                return "vnd.android.cursor.item/vnd.hydrocoach.target_amount";
            }

            case ROUTE_WEATHER: {
                return "vnd.android.cursor.item/vnd.hydrocoach.weather";
            }

            case ROUTE_WEATHERS: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.weather";
            }

            case ROUTE_WEATHERS_BETWEEN: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.weather";
            }

            case ROUTE_WEATHERS_DAY: {
                return "vnd.android.cursor.item/vnd.hydrocoach.weather";
            }

            case ROUTE_LIFESTYLE: {
                return "vnd.android.cursor.item/vnd.hydrocoach.lifestyles";
            }

            case ROUTE_LIFESTYLES: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.lifestyles";
            }

            case ROUTE_LIFESTYLES_BETWEEN: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.lifestyles";
            }

            case ROUTE_LIFESTYLES_DAY: {
                return "vnd.android.cursor.item/vnd.hydrocoach.lifestyles";
            }

            case ROUTE_WEIGHT: {
                return "vnd.android.cursor.item/vnd.hydrocoach.weight";
            }

            case ROUTE_WEIGHTS: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.weight";
            }

            case ROUTE_WEIGHTS_BETWEEN: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.weight";
            }

            case ROUTE_WEIGHTS_DAY: {
                return "vnd.android.cursor.item/vnd.hydrocoach.weight";
            }

            case ROUTE_DAY: {
                return "vnd.android.cursor.item/vnd.hydrocoach.daily_targets";
            }

            case ROUTE_DAY_BETWEEN: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.daily_targets";
            }

            case ROUTE_BLOG_POSTS: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";
            }

            case ROUTE_BLOG_POST_PAGINATOR: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";
            }

            case ROUTE_BLOG_POST: {
                return "vnd.android.cursor.item/vnd.hydrocoach.blog_post";
            }

            case ROUTE_DRINK_LOGS_BETWEEN_GROUPED: {
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            }

            case ROUTE_UPGRADE_VER_INTAKE_BUG: {
                return "vnd.android.cursor.item/vnd.hydrocoach.drink_log";
            }

            // Every registered route has a case above, so only URIs that match no pattern reach
            // this branch.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // dbHelper stays null when onCreate returned false. In that case query returns null
        // instead of throwing, and callers receive no cursor.
        if (dbHelper == null)
            return null;
        // A readable handle is enough because no query path writes. It comes from the same helper
        // instance that backs the writes.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        QueryBuilder builder;
        // The route is matched once here and passed on, so buildQueryForMatch does not repeat the
        // lookup.
        int uriMatch = uriMatcher.match(uri);
        List<String> urlSegments;

        switch (uriMatch) {
            case ROUTE_WEATHERS_BETWEEN:
            case ROUTE_WEATHERS_DAY:
            case ROUTE_LIFESTYLES_BETWEEN:
            case ROUTE_LIFESTYLES_DAY:
            case ROUTE_WEIGHTS_BETWEEN:
            case ROUTE_WEIGHTS_DAY:
            case ROUTE_TARGET_AMOUNTS_BETWEEN:
            case ROUTE_TARGET_AMOUNTS_DAY:
            case ROUTE_DAY:
            case ROUTE_DAY_BETWEEN:
                // These snapshot routes ignore the caller's selection and selectionArgs; the
                // filter comes only from path segments. The last argument "1" caps the result at
                // one row, so sortOrder decides which row comes back. For example, a descending
                // client_created_at order on weights/day/T yields the newest live weight created
                // at or before T.
                return buildQueryForMatch(uri, uriMatch).query(db, projection, null, sortOrder, "1");
            case ROUTE_DRINK_LOGS_BETWEEN_GROUPED:
                // Passes DayOfWeek as the grouping column and sets no row cap, so one row comes
                // back per distinct DayOfWeek value inside the range. The caller's selection is
                // ignored here too.
                return buildQueryForMatch(uri, uriMatch).query(db, projection, "DayOfWeek", sortOrder, null);
            case ROUTE_BLOG_POST_PAGINATOR:
                builder = buildQueryForMatch(uri, uriMatch);
                urlSegments = uri.getPathSegments();
                // Segments 2 and 3 are joined with a comma into one limit string. For
                // blog_posts/paginator/20/10/en that string is "20,10", which SQLite reads as skip
                // 20 rows and return the next 10.
                return builder.query(db, projection, null, sortOrder, urlSegments.get(2) + "," + urlSegments.get(3));
            case ROUTE_DRINK_LOGS_DAY:
            case ROUTE_DRINK_LOGS_BETWEEN:
            case ROUTE_SPORT_LOGS_BETWEEN:
                // For the drink-log range and day routes, the caller's selection is added on top
                // of the path bounds. Callers can use it to filter further, for example on
                // is_deleted, which these two routes do not exclude themselves.
                return buildQueryForMatch(uri, uriMatch).where(selection, selectionArgs).query(db, projection, sortOrder);
            default:
                // Every other route goes through buildQuery, which sets the table and, for id
                // routes, an _id filter. The caller's selection is then added with where. Routes
                // that buildQuery does not list throw there.
                return buildQuery(uri).where(selection, selectionArgs).query(db, projection, sortOrder);
        }
    }

    /**
     * @param uri    the table to insert into
     * @param values the values of the new row
     * @return uri of the inserted or updated row
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("insert(uri=");
        logMessage.append(uri);
        logMessage.append(", values=");
        logMessage.append(values.toString());
        logMessage.append(")");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriMatch = uriMatcher.match(uri);
        long id;

        // The URI carries source flags that DrinkLogUris reads. A write marked as coming from sync
        // skips the upload request. A write marked as coming from wear or from a partner app skips
        // the matching echo back to that source. suppressNotify skips the change notification.
        boolean shouldSync = !DrinkLogUris.isFromSync(uri);
        boolean suppressNotify = DrinkLogUris.suppressNotify(uri);
        boolean isFromShealth = DrinkLogUris.isFromShealth(uri);
        boolean isFromFitbit = DrinkLogUris.isFromFitbit(uri);
        boolean isFromWear = DrinkLogUris.isFromWear(uri);

        Uri newUri;
        switch (uriMatch) {
            case ROUTE_CUP_SIZES: {
                long now = System.currentTimeMillis();
                // -1 means no known row. Only an explicit _id in values or the duplicate lookup
                // below can replace it.
                long existingId = -1L;

                // setup
                if (values.containsKey("_id")) {
                    // The caller's _id is taken as the row to update and then removed from values,
                    // so neither the update nor a fallback insert writes the primary key. Example:
                    // _id=7 with no row 7 in the table makes the update touch 0 rows, and the
                    // insert then creates a row with a new id, not 7.
                    existingId = values.getAsInteger("_id");
                }
                values.remove("_id");

                // check if already exist
                if (existingId == -1L) {
                    Cursor cursor = null;
                    try {
                        // Without an _id, a row that equals the new values in all nine listed
                        // columns counts as the same cup size. Adding an identical cup twice
                        // therefore updates the first row instead of creating a copy. The lookup
                        // goes through this provider's own query on the collection URI, with every
                        // value rendered as a string argument.
                        cursor = query(HydrocoachContract.CupSizes.CONTENT_URI, new String[]{"_id"}, "amount=? AND unit_type_id=? AND cup_type_id=? AND cup_theme_id=? AND color=? AND title=? AND hydration_factor=? AND max_amount_floz=? AND max_amount_ml=?", new String[]{String.valueOf(values.getAsInteger("amount")), String.valueOf(values.getAsInteger("unit_type_id")), String.valueOf(values.getAsInteger("cup_type_id")), String.valueOf(values.getAsInteger("cup_theme_id")), String.valueOf(values.getAsInteger("color")), values.getAsString("title"), String.valueOf(values.getAsInteger("hydration_factor")), String.valueOf(values.getAsInteger("max_amount_floz")), String.valueOf(values.getAsInteger("max_amount_ml"))}, null);
                        if (cursor != null) {
                            // If several identical rows exist, only the first one in cursor order
                            // is used.
                            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                existingId = cursor.getInt(0);
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    } finally {
                        // Runs after success and after failure. A failed lookup is swallowed
                        // above, so existingId stays -1 and the code goes on to insert.
                        if (cursor != null) cursor.close();
                    }
                }

                // Defaults are filled only when the caller left a key out, so any value the caller
                // supplies, such as its own timestamp or deletion flag, is kept.
                if (!values.containsKey("client_updated_at"))
                    values.put("client_updated_at", now);

                if (!values.containsKey("is_deleted"))
                    values.put("is_deleted", false);

                // update if exists
                int updatedRows;
                // Updates by id first. updatedRows stays 0 when no id was known and also when the
                // id matches no row, and both cases lead to the insert below.
                if (existingId != -1L) {
                    updatedRows = db.update("cup_sizes", values, "_id=?", new String[]{String.valueOf(existingId)});
                } else {
                    updatedRows = 0;
                }

                // Insert path: client_updated_at is removed first, even a value the caller
                // supplied, so a new row carries no update stamp. client_created_at, is_standard,
                // use_count and is_favorit get defaults only where they are missing.
                if (updatedRows <= 0) {
                    // insert if not exists
                    values.remove("client_updated_at");
                    if (!values.containsKey("client_created_at"))
                        values.put("client_created_at", now);

                    if (!values.containsKey("is_standard"))
                        values.put("is_standard", false);

                    if (!values.containsKey("use_count"))
                        values.put("use_count", 0);

                    if (!values.containsKey("is_favorit"))
                        values.put("is_favorit", false);


                    // insertOrThrow raises an SQLException on a constraint failure instead of
                    // returning -1, so from here on id is a real row id.
                    id = db.insertOrThrow("cup_sizes", null, values);
                } else {
                    id = existingId;
                }

                // Skipped for writes flagged as coming from wear, so the change is not sent back
                // to the device it came from. It also needs a paired device.
                if (!isFromWear && WearUtils.isWearPaired(appContext)) {
                    WearSyncServiceOnPhone.notifyCupSizeChanged(appContext, id);
                }

                // Notifies the collection URI and, unless the write was flagged as coming from
                // sync, asks the sync adapter to upload cup sizes.
                notifyAndSync(uri, shouldSync, suppressNotify);
                // Returns the row URI even when an existing row was updated, so the caller gets
                // the id of the matched duplicate.
                newUri = HydrocoachContract.CupSizes.buildCupSizeUri(String.valueOf(id));
                break;
            }
            case ROUTE_DRINK_LOGS: {
                // A new log starts in partner sync state 1 unless the caller set a state. Later
                // updates and deletes move the state to other values.
                if (!values.containsKey("shealth_sync_state")) {
                    values.put("shealth_sync_state", 1);
                }

                // assign a wear id
                if (!isFromWear && WearUtils.isWearPaired(appContext)) {
                    // A wear_id of null or -1 counts as missing and is replaced with a fresh
                    // UniqueIds value. Any other value from the caller is kept. An id is assigned
                    // only when a wear device is paired and the write did not come from wear.
                    if (values.containsKey("wear_id")) {
                        Long wearValue = values.getAsLong("wear_id");
                        if (wearValue == null || wearValue == -1L) {
                            values.remove("wear_id");
                        }
                    }
                    if(!values.containsKey("wear_id"))
                        values.put("wear_id", UniqueIds.generate());
                }

                // The row is written before any partner or wear work, so its new id can go into
                // the service intent and the wear message.
                id = db.insertOrThrow("drink_logs", null, values);
                boolean shealthRequestAlreadyLaunched = false;
                // && binds tighter than ||, so the condition reads as (isSHealthEnabled,
                // permission granted, auto-sync on, connected, and not from SHealth) or
                // (isFitbitEnabled and not from Fitbit). Either half alone starts the partner
                // hand-over.
                if (AppSettings.getInstance(appContext).isSHealthEnabled()
                        && AppSettings.getInstance(appContext).isSHealthPermissionGranted()
                        && AppSettings.getInstance(appContext).isSHealthAutoSync()
                        && SHealthUtils.getInstance(appContext).mIsConnected
                        && !isFromShealth
                        ||
                        AppSettings.getInstance(appContext).isFitbitEnabled()
                        && !isFromFitbit
                        ) {
                    // Hands action 1 to BrateVelService with the amount, hydration factor and
                    // intake time from values. The flag set here also turns off the sync-adapter
                    // request below.
                    shealthRequestAlreadyLaunched = true;
                    // hand over to the partner sync service
                    Intent intent = new Intent(appContext, BrateVelService.class);
                    intent.putExtra("_id", id);
                    intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION", 1);
                    intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_AMOUNT", values.getAsInteger("amount"));
                    intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_HYDRATION_FACTOR", values.getAsInteger("hydration_factor"));
                    intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_INTAKE_TIME", values.getAsLong("intake_date_time"));
                    // startService returns at once, so the partner work runs after this insert has
                    // already returned.
                    appContext.startService(intent);
                }

                if (!isFromWear && WearUtils.isWearPaired(appContext)) {
                    WearSyncServiceOnPhone.notifyDrinkLogChanged(appContext, id);
                }

                // The upload is skipped when the partner service was started, so one drink-log
                // insert causes either the partner hand-over or a sync upload, never both.
                notifyAndSync(uri, shouldSync && !shealthRequestAlreadyLaunched, suppressNotify);
                newUri = HydrocoachContract.DrinkLogs.buildDrinkLogUri(String.valueOf(id));
                break;
            }
            case ROUTE_TARGET_AMOUNTS: {
                // Target amounts, weather, lifestyles, weights and blog posts are plain inserts.
                // notifyAndSync requests sync only for drink logs and cup sizes, so for these
                // tables it only sends the notification.
                id = db.insertOrThrow("target_amounts", null, values);
                notifyAndSync(uri, shouldSync, suppressNotify);
                // A new target amount is reported to wear as a settings change, not as a row
                // change.
                if (!isFromWear && WearUtils.isWearPaired(appContext)) {
                    WearSyncServiceOnPhone.notifySettingsChanged(appContext);
                }
                newUri = HydrocoachContract.TargetAmounts.buildTargetAmountIdUri(String.valueOf(id));
                break;
            }
            case ROUTE_WEATHERS: {
                id = db.insertOrThrow("weather", null, values);
                notifyAndSync(uri, shouldSync, suppressNotify);
                newUri = HydrocoachContract.Weather.buildWeatherIdUri(String.valueOf(id));
                break;
            }
            case ROUTE_LIFESTYLES: {
                id = db.insertOrThrow("lifestyles", null, values);
                notifyAndSync(uri, shouldSync, suppressNotify);
                newUri = HydrocoachContract.Lifestyles.buildLifestyleIdUri(String.valueOf(id));
                break;
            }
            case ROUTE_WEIGHTS: {
                id = db.insertOrThrow("weights", null, values);
                notifyAndSync(uri, shouldSync, suppressNotify);
                newUri = HydrocoachContract.Weights.buildWeightIdUri(String.valueOf(id));
                break;
            }
            case ROUTE_BLOG_POSTS: {
                id = db.insertOrThrow("blog_posts", null, values);
                notifyAndSync(uri, shouldSync, suppressNotify);
                newUri = HydrocoachContract.BlogPosts.buildBlogPostUri(String.valueOf(id));
                break;
            }
            default: {
                // Rejects id routes, range and day routes, and tables that have no insert case
                // here, such as reminding_times, sport_logs and sport_hydrations.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return newUri;
    }

    /**
     * @param uri           from where the selection is taken
     * @param values        the new values
     * @param selection     the selection
     * @param selectionArgs the selection values
     * @return number of affected rows
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("update(uri=");
        logMessage.append(uri);
        logMessage.append(", values=");
        logMessage.append(values.toString());
        logMessage.append(")");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Built before the switch, so an unregistered URI, or a route buildQuery does not list,
        // fails here. For the migration route buildQuery returns null, and that case never uses
        // the builder.
        QueryBuilder builder = buildQuery(uri);
        int updatedRows;
        boolean shouldSync = !DrinkLogUris.isFromSync(uri);
        boolean suppressNotify = DrinkLogUris.suppressNotify(uri);
        boolean isFromShealth = DrinkLogUris.isFromShealth(uri);
        boolean isFromFitbit = DrinkLogUris.isFromFitbit(uri);
        boolean isFromWear = DrinkLogUris.isFromWear(uri);

        // Only the collection URIs get special handling. Single-row URIs such as drink_logs/<id>
        // fall to the default case and skip partner and wear work.
        switch (uriMatcher.match(uri)) {
            case ROUTE_CUP_SIZES: {
                // Wear receives the selection args and the new values rather than row ids, since
                // one selection can match several rows.
                updatedRows = builder.where(selection, selectionArgs).update(db, values);
                if (updatedRows > 0 && !isFromWear && WearUtils.isWearPaired(appContext)) {
                    WearSyncServiceOnPhone.notifyCupSizeChangedByArgs(appContext, selectionArgs, values);
                }
                break;
            }

            case ROUTE_DRINK_LOGS: {
                // mark the shealth sync state according to the deletion flag
                if (!isFromShealth && values.containsKey("is_deleted")) {
                    // Traced: is_deleted=1 with no state sets 5; is_deleted=1 with state 6 keeps
                    // 6; is_deleted=0 with state 2 or 4 keeps that state; is_deleted=0 with any
                    // other state or with none sets 3. Writes flagged as coming from SHealth skip
                    // all of this and keep their own values.
                    if (values.getAsInteger("is_deleted") > 0) {
                        if (values.containsKey("shealth_sync_state")) {
                            if (values.getAsInteger("shealth_sync_state") != 6) {
                                values.put("shealth_sync_state", 5);
                            }
                        } else {
                            values.put("shealth_sync_state", 5);
                        }
                    } else { // clear from deletion
                        if (!values.containsKey("shealth_sync_state")) {
                            values.put("shealth_sync_state", 3);
                        } else if ((values.getAsInteger("shealth_sync_state") == 2) || (values.getAsInteger("shealth_sync_state") == 4)) {
                            // do nothing
                        } else {
                            values.put("shealth_sync_state", 3);
                        }
                    }
                } else if (!isFromShealth && (!values.containsKey("shealth_sync_state") || !(values.getAsInteger("shealth_sync_state").equals(2) || values.getAsInteger("shealth_sync_state").equals(4)))) {
                    // Applies when the update has no is_deleted key. Any ordinary edit, such as a
                    // new amount, sets state 3 unless the caller already set 2 or 4.
                    values.put("shealth_sync_state", 3);
                }

                // mark the fitbit sync state according to the deletion flag
                if (!isFromFitbit && values.containsKey("is_deleted")) {
                    // The same rules applied to fitbit_sync_state, skipped for writes flagged by
                    // isFromFitbit.
                    if (values.getAsInteger("is_deleted") > 0) {
                        if (values.containsKey("fitbit_sync_state")) {
                            if (values.getAsInteger("fitbit_sync_state") != 6) {
                                values.put("fitbit_sync_state", 5);
                            }
                        } else {
                            values.put("fitbit_sync_state", 5);
                        }
                    } else { // clear from deletion
                        if (!values.containsKey("fitbit_sync_state")) {
                            values.put("fitbit_sync_state", 3);
                        } else if ((values.getAsInteger("fitbit_sync_state") == 2) || (values.getAsInteger("fitbit_sync_state") == 4)) {
                            // do nothing
                        } else {
                            values.put("fitbit_sync_state", 3);
                        }
                    }
                } else if (!isFromFitbit && (!values.containsKey("fitbit_sync_state") || !(values.getAsInteger("fitbit_sync_state").equals(2) || values.getAsInteger("fitbit_sync_state").equals(4)))) {
                    // The same fallback as for shealth_sync_state: an edit without is_deleted sets
                    // 3 unless the caller set 2 or 4.
                    values.put("fitbit_sync_state", 3);
                }

                // Stays at this sentinel unless the lookup below finds the stored time. Wear
                // receives the value either way.
                long oldIntakeTime = -5364666000000L; // default when the old intake time is unknown
                // The old intake time must be read before the update overwrites it. It is needed
                // only when intake_date_time changes and a paired wear device will be told.
                if (!isFromWear && WearUtils.isWearPaired(appContext) && values.containsKey("intake_date_time")) {
                    Cursor intakeTimeCursor = null;
                    try {
                        // Reads only the first matching row, so for a selection that matches
                        // several rows only one old time is captured.
                        intakeTimeCursor = builder.where(selection, selectionArgs).query(db, new String[]{"intake_date_time"}, null);
                        if (intakeTimeCursor != null && intakeTimeCursor.moveToFirst()) {
                            oldIntakeTime = intakeTimeCursor.getLong(0);
                        }
                    } catch (Exception exc) {
                        LogTags.logError(logTag, "failed to get old intake time", exc);
                    } finally {
                        if (intakeTimeCursor != null) intakeTimeCursor.close();
                    }
                }
                // perform local update
                updatedRows = builder.where(selection, selectionArgs).update(db, values);

                // send updates to coupled apps
                if (AppSettings.getInstance(appContext).isSHealthEnabled()
                    && AppSettings.getInstance(appContext).isSHealthPermissionGranted()
                    && AppSettings.getInstance(appContext).isSHealthAutoSync()
                    && SHealthUtils.getInstance(appContext).mIsConnected
                    && !isFromShealth
                    ||
                    AppSettings.getInstance(appContext).isFitbitEnabled()
                    && !isFromFitbit
                        ) {
                    // When a partner app will be informed, the sync upload at the end of this
                    // method is turned off, the same trade-off that insert makes.
                    shouldSync = false;

                    // check sync state
                    Cursor syncStateCursor = null;
                    try {
                        // Both states come from values after the rules above, not from the stored
                        // row, so the branch follows what this update has just written.
                        Integer stateShealth = values.getAsInteger("shealth_sync_state");
                        Integer stateFitbit = values.getAsInteger("fitbit_sync_state");
                        // An edit (action 3) is sent only when both states are 3, and only for the
                        // first matching row. When both are 5, a delete is requested for every
                        // matching row. Mixed states, such as 3 and 2, send nothing.
                        if (stateShealth == 3 && stateFitbit == 3) {
                            // The row is read after the local update, so the intent carries the
                            // new amount, hydration factor and intake time together with the
                            // stored partner ids.
                            syncStateCursor = builder.where(selection, selectionArgs).query(db, new String[]{"_id", "intake_date_time", "shealth_unique_id", "fitbit_log_id", "amount", "hydration_factor"}, null);
                            if (syncStateCursor != null && syncStateCursor.getCount() > 0) {
                                syncStateCursor.moveToFirst();
                                long id = syncStateCursor.getLong(syncStateCursor.getColumnIndex("_id"));
                                String sHealthId = syncStateCursor.getString(syncStateCursor.getColumnIndex("shealth_unique_id"));
                                String fitbitId = syncStateCursor.getString(syncStateCursor.getColumnIndex("fitbit_log_id"));
                                long intakeTime = syncStateCursor.getLong(syncStateCursor.getColumnIndex("intake_date_time"));
                                int amount = syncStateCursor.getInt(syncStateCursor.getColumnIndex("amount"));
                                int factor = syncStateCursor.getInt(syncStateCursor.getColumnIndex("hydration_factor"));

                                // hand over to the partner sync service
                                Intent intent = new Intent(appContext, BrateVelService.class);
                                intent.putExtra("_id", id);
                                intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION", 3);
                                intent.putExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID", sHealthId);
                                intent.putExtra("com.zalrano.hydrocoach.EXTRA_FITBIT_LOG_ID", fitbitId);
                                intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_AMOUNT", amount);
                                intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_HYDRATION_FACTOR", factor);
                                intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_INTAKE_TIME", intakeTime);
                                appContext.startService(intent);
                            }
                        } else if (stateShealth == 5 && stateFitbit == 5) {
                            syncStateCursor = builder.where(selection, selectionArgs).query(db, new String[]{"_id", "shealth_unique_id", "fitbit_log_id"}, null);
                            if (syncStateCursor != null && syncStateCursor.getCount() > 0) {
                                // moveToNext from the cursor's initial position visits every row,
                                // the first one included.
                                while (syncStateCursor.moveToNext()) {
                                    long id = syncStateCursor.getLong(syncStateCursor.getColumnIndex("_id"));
                                    String sHealthId = syncStateCursor.getString(syncStateCursor.getColumnIndex("shealth_unique_id"));
                                    String fitbitId = syncStateCursor.getString(syncStateCursor.getColumnIndex("fitbit_log_id"));
                                    requestPartnerDelete(id, sHealthId, fitbitId);
                                }
                            }
                        }
                    } catch (Exception exc) {
                        exc.getMessage();
                    } finally {
                        if (syncStateCursor != null) syncStateCursor.close();
                    }
                }

                // Wear is told only when rows actually changed, and it receives the old intake
                // time read before the update.
                if (updatedRows > 0) {
                    // notify any wear devices connected
                    if (!isFromWear && WearUtils.isWearPaired(appContext)) {
                        WearSyncServiceOnPhone.notifyDrinkLogChangedWithTime(appContext, selectionArgs, values, oldIntakeTime);
                    }
                }

                break;
            }

            case ROUTE_TARGET_AMOUNTS: {
                // A target amount change is passed to wear as a settings change, as on insert.
                updatedRows = builder.where(selection, selectionArgs).update(db, values);
                if (updatedRows > 0 && !isFromWear && WearUtils.isWearPaired(appContext)) {
                    WearSyncServiceOnPhone.notifySettingsChanged(appContext);
                }
                break;
            }

            case ROUTE_UPGRADE_VER_INTAKE_BUG: {
                // A migration trigger rather than a data update: values and selection are ignored,
                // and the result is 1 on success or 0 after a logged error.
                boolean hasError = false;
                // upgradeTo12 runs in one transaction, so a failure part way rolls back every
                // step. setTransactionSuccessful is reached only when the migration returns
                // normally.
                db.beginTransaction();
                try {
                    DbMigrations.upgradeTo12(db);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The error is logged and reported through FirebaseCrash instead of being
                    // rethrown, so the caller learns of a failure only from the 0 result.
                    FirebaseCrash.logcat(Log.ERROR, logTag, "error migrating from 11 to 12");
                    FirebaseCrash.logcat(Log.ERROR, logTag, e.getMessage());
                    FirebaseCrash.report(e);
                    hasError = true;
                } finally {
                    db.endTransaction();
                }

                // Returns before the shared notifyAndSync below, so the migration sends no change
                // notification and requests no sync.
                if (hasError) {
                    return 0;
                }
                return 1;
            }

            default: {
                // Every other route, including single-row id routes, only updates; wear and
                // partner apps are not involved.
                updatedRows = builder.where(selection, selectionArgs).update(db, values);
                break;
            }
        }

        // The notification and the sync request follow only a write that changed rows. shouldSync
        // may already have been cleared by the partner branch, and sync is requested only for the
        // drink-log and cup-size collection URIs.
        if (updatedRows > 0)
            notifyAndSync(uri, shouldSync, suppressNotify);
        return updatedRows;
    }

    /**
     * @param uri           specifies where to delete
     * @param selection     specifies what to delete
     * @param selectionArgs specifies what to delete
     * @return number of affected rows
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("delete(uri=");
        logMessage.append(uri);
        logMessage.append(")");

        // special whole database deletion
        int deletedRows;
        QueryBuilder builder = null;
        ContentValues values;
        // Only the wear flag is read up front. The sync and notify flags are read inside the
        // branches and at the end.
        boolean isFromWear = DrinkLogUris.isFromWear(uri);

        // Reset: the helper is closed before the database is deleted, and a new helper then
        // replaces the static one so later calls reopen the database from scratch.
        if (DrinkLogUris.RESET_DATABASE.equals(uri)) {

            // The name from PrefsFileNames is read first and passed to deleteDatabase together
            // with the context.
            String prefsName = PrefsFileNames.getFileName(getContext());
            dbHelper.close();
            HydrocoachDatabase.deleteDatabase(getContext(), prefsName);
            dbHelper = new HydrocoachDatabase(getContext());
            deletedRows = 1;
            // With sync off and notifications suppressed, the reset produces neither a change
            // notification nor a sync request. The returned count is fixed at 1.
            notifyAndSync(uri, false, true);
            return deletedRows;

        } else { // normal deletion

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int uriMatch = uriMatcher.match(uri);

            // buildQuery has no case for the drink-log range route and would throw on it. That
            // route therefore leaves builder null and builds its own query through
            // buildQueryForMatch.
            if (uriMatch != ROUTE_DRINK_LOGS_BETWEEN) {
                builder = buildQuery(uri);
            }
            // Soft-delete values: is_deleted=1 plus a fresh client_updated_at. The rows stay in
            // the table, and routes that filter on is_deleted=0 stop returning them.
            values = new ContentValues();
            values.put("is_deleted", 1);
            values.put("client_updated_at", System.currentTimeMillis());

            switch (uriMatch) {
                case ROUTE_CUP_SIZES: {
                    // Rows are removed only when the URI carries the hard-delete flag; otherwise
                    // they are marked as deleted.
                    if (DrinkLogUris.isHardDelete(uri)) {
                        deletedRows = builder.where(selection, selectionArgs).delete(db);
                    } else {
                        deletedRows = builder.where(selection, selectionArgs).update(db, values);
                    }
                    if (deletedRows > 0 && !isFromWear && WearUtils.isWearPaired(appContext)) {
                        WearSyncServiceOnPhone.notifyCupSizeChangedByArgs(appContext, selectionArgs, values);
                    }
                    break;
                }

                case ROUTE_DRINK_LOGS: {

                    // mark the partner sync states as pending delete
                    if (!values.containsKey("shealth_sync_state") || !values.getAsInteger("shealth_sync_state").equals(6)) {
                        // values was created just above without any sync state, so both states are
                        // set to 5 here and the checks for 6 cannot hold. Drink logs deleted
                        // through this route are only marked, since this case has no hard-delete
                        // branch.
                        values.put("shealth_sync_state", 5);
                    }
                    if (!values.containsKey("fitbit_sync_state") || !values.getAsInteger("fitbit_sync_state").equals(6)) {
                        values.put("fitbit_sync_state", 5);
                    }
                    // With both states at 5, the condition reduces to the partner settings:
                    // (isSHealthEnabled, permission, auto-sync and connected) or isFitbitEnabled.
                    // Unlike update, this check does not look at the source flags.
                    if (AppSettings.getInstance(appContext).isSHealthEnabled()
                        && AppSettings.getInstance(appContext).isSHealthPermissionGranted()
                        && AppSettings.getInstance(appContext).isSHealthAutoSync()
                        && SHealthUtils.getInstance(appContext).mIsConnected
                        && values.getAsInteger("shealth_sync_state") == 5
                        ||
                        AppSettings.getInstance(appContext).isFitbitEnabled()
                        && values.getAsInteger("fitbit_sync_state") == 5
                            ) {

                        // check sync state and ids
                        Cursor syncStateCursor = null;
                        try {
                            // Rows are read before the local update below, and each one gets its
                            // own partner delete request carrying its stored partner ids.
                            syncStateCursor = builder.where(selection, selectionArgs).query(db, new String[]{"_id", "shealth_unique_id", "fitbit_log_id"}, null);
                            if (syncStateCursor != null && syncStateCursor.getCount() > 0) {
                                while (syncStateCursor.moveToNext()) {
                                    long id = syncStateCursor.getLong(syncStateCursor.getColumnIndex("_id"));
                                    String sHealthId = syncStateCursor.getString(syncStateCursor.getColumnIndex("shealth_unique_id"));
                                    String fitbitId = syncStateCursor.getString(syncStateCursor.getColumnIndex("fitbit_log_id"));
                                    requestPartnerDelete(id, sHealthId, fitbitId);
                                }
                            }
                        } catch (Exception exc) {
                            exc.getMessage();
                        } finally {
                            if (syncStateCursor != null) syncStateCursor.close();
                        }
                    }

                    // local update - anyway!
                    deletedRows = builder.where(selection, selectionArgs).update(db, values);

                    // notify wear
                    if (deletedRows > 0 && !isFromWear && WearUtils.isWearPaired(appContext)) {
                        // Wear receives the selection args and the soft-delete values rather than
                        // row ids.
                        WearSyncServiceOnPhone.notifyDrinkLogChangedByArgs(appContext, selectionArgs, values);
                    }
                    break;
                }

                // The range route sends no per-row wear message. When rows were removed or marked,
                // it asks wear for a full drink-log resync instead.
                case ROUTE_DRINK_LOGS_BETWEEN: {
                    if (DrinkLogUris.isHardDelete(uri)) {
                        deletedRows = buildQueryForMatch(uri, uriMatch).where(selection, selectionArgs).delete(db);
                    } else {
                        deletedRows = buildQueryForMatch(uri, uriMatch).where(selection, selectionArgs).update(db, values);
                    }
                    if (deletedRows > 0 && !isFromWear && WearUtils.isWearPaired(appContext)) {
                        WearSyncServiceOnPhone.requestDrinkLogResync(appContext);
                    }
                    break;
                }

                case ROUTE_TARGET_AMOUNTS: {
                    if (DrinkLogUris.isHardDelete(uri)) {
                        deletedRows = builder.where(selection, selectionArgs).delete(db);
                    } else {
                        deletedRows = builder.where(selection, selectionArgs).update(db, values);
                    }
                    if (deletedRows > 0 && !isFromWear && WearUtils.isWearPaired(appContext)) {
                        WearSyncServiceOnPhone.notifySettingsChanged(appContext);
                    }
                    break;
                }

                case ROUTE_BLOG_POSTS: {
                    // Blog posts are removed outright with no soft-delete option. This branch
                    // notifies, and so does the shared call after the switch.
                    deletedRows = builder.where(selection, selectionArgs).delete(db);
                    boolean syncUpdate = !DrinkLogUris.isFromSync(uri);
                    boolean suppressNotify = DrinkLogUris.suppressNotify(uri);
                    notifyAndSync(uri, syncUpdate, suppressNotify);
                    break;
                }

                default: {
                    // The remaining routes, such as single-row id routes and weather, lifestyles
                    // and weights, use the hard-delete flag to choose between removing and
                    // marking.
                    if (DrinkLogUris.isHardDelete(uri)) {
                        deletedRows = builder.where(selection, selectionArgs).delete(db);
                    } else {
                        deletedRows = builder.where(selection, selectionArgs).update(db, values);
                    }
                    break;
                }
            }

            // Every normal delete ends here with sync set to false, and the blog-post branch uses
            // a route that notifyAndSync has no sync case for. No delete path therefore requests
            // the sync adapter; only the notification depends on the URI flag.
            boolean suppressNotify = DrinkLogUris.suppressNotify(uri);
            notifyAndSync(uri, false, suppressNotify);
            return deletedRows;
        }
    }

    /**
     * Sends the change notification and, for the drink-log and cup-size collection URIs, asks the
     * sync adapter to upload. Callers pass the URI they wrote to, so item URIs such as
     * drink_logs/<id> match neither case and never request a sync.
     */
    private void notifyAndSync(Uri uri, boolean syncUpdate, boolean suppressNotify) {
        Context context = getContext();
        // getContext can be null before the provider is attached; nothing is sent in that case.
        if (context == null) return;

        if (!suppressNotify) {
            // The third argument false means the notification itself does not ask for a network
            // sync; the upload is requested separately below.
            context.getContentResolver().notifyChange(uri, null, false);
        }
        // NotificationGate can block the sync even when the caller asked for it.
        if (syncUpdate && !NotificationGate.isSyncBlocked(context)) {
            int uriMatch = uriMatcher.match(uri);
            Bundle options = new Bundle();
            options.putBoolean("upload", true);
            // The account is named by the prefs file name and has account type "com.google".
            // requestSync targets that account under the provider authority.
            Account account = new Account(PrefsFileNames.getFileName(appContext), "com.google");

            switch (uriMatch) {
                case ROUTE_DRINK_LOGS: {
                    // call sync adapter
                    options.putBoolean("drink_logs", true);
                    // The options bundle carries upload=true plus a flag naming the changed table,
                    // for example drink_logs=true.
                    ContentResolver.requestSync(account, "com.zalrano.hydrocoach", options);
                    break;
                }
                case ROUTE_CUP_SIZES: {
                    // call sync adapter
                    options.putBoolean("cup_sizes", true);
                    ContentResolver.requestSync(account, "com.zalrano.hydrocoach", options);
                    break;
                }
            }
        }
    }

    /**
     * Requests an asynchronous delete of a drink log at all coupled apps.
     *
     * @param rowId           id of the local drink log
     * @param sHealthUniqueId the coupled apps may use ids for detection of the data entry to be deleted
     * @param fitbitId        the coupled apps may use ids for detection of the data entry to be deleted
     */
    private static void requestPartnerDelete(long rowId, String sHealthUniqueId, String fitbitId) {
        // hand over to the partner sync service
        Intent intent = new Intent(appContext, BrateVelService.class);
        // Action 5 carries the local row id and both stored partner ids. It uses the static
        // appContext, so it works from any caller once onCreate has stored the context.
        intent.putExtra("_id", rowId);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION", 5);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID", sHealthUniqueId);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_FITBIT_LOG_ID", fitbitId);
        appContext.startService(intent);
    }

    /**
     * Executes a set of operations as an transaction
     *
     * @param ops the set of operations to perform
     * @return the results of the operations
     * @throws android.content.OperationApplicationException if an operation fails
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException {
        // Each operation calls back into insert, update or delete, and those get the same writable
        // database instance from the helper. All of them therefore run inside this one
        // transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int len = ops.size();
            final ContentProviderResult[] results = new ContentProviderResult[len];
            for (int i = 0; i < len; i++) {
                // Passing results and the index lets an operation use back references to ids
                // produced by earlier operations in the same batch.
                results[i] = ops.get(i).apply(this, results, i);
            }
            // Reached only if every operation returned. An exception skips this line, and
            // endTransaction then rolls everything back. Notifications, wear messages and service
            // intents sent by the operations have already gone out by then and are not undone.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Assigning table name to builder
     *
     * @param uri gets the id from the uri and adds a selection param
     * @return the query builder with the table name assigned, null for the upgrade uri
     * @throws UnsupportedOperationException if uri not known
     */
    private static QueryBuilder buildQuery(Uri uri) {
        // Covers only table and single-row routes. Any route missing from this switch, including
        // reminding_times, sport logs, sport hydrations and every range or day route, throws.
        QueryBuilder builder = new QueryBuilder();
        int uriMatch = uriMatcher.match(uri);
        String id;

        switch (uriMatch) {
            case ROUTE_CUP_SIZES: {
                builder.table = "cup_sizes";
                break;
            }

            case ROUTE_DRINK_LOGS: {
                builder.table = "drink_logs";
                break;
            }

            case ROUTE_DRINK_LOG: {
                // The id comes from the contract helper and is passed as the bind argument for the
                // _id=? placeholder.
                id = HydrocoachContract.DrinkLogs.getDrinkLogId(uri);
                builder.table = "drink_logs";
                builder = builder.where("_id=?", id);
                break;
            }

            case ROUTE_CUP_SIZE: {
                id = HydrocoachContract.CupSizes.getCupSizeId(uri);
                builder.table = "cup_sizes";
                builder = builder.where("_id=?", id);
                break;
            }

            case ROUTE_TARGET_AMOUNTS: {
                builder.table = "target_amounts";
                break;
            }

            case ROUTE_TARGET_AMOUNT: {
                id = HydrocoachContract.TargetAmounts.getTargetAmountId(uri);
                builder.table = "target_amounts";
                builder = builder.where("_id=?", id);
                break;
            }

            case ROUTE_WEATHERS: {
                builder.table = "weather";
                break;
            }

            case ROUTE_WEATHER: {
                id = HydrocoachContract.Weather.getWeatherId(uri);
                builder.table = "weather";
                builder = builder.where("_id=?", id);
                break;
            }

            case ROUTE_LIFESTYLES: {
                builder.table = "lifestyles";
                break;
            }

            case ROUTE_LIFESTYLE: {
                id = HydrocoachContract.Lifestyles.getLifestyleId(uri);
                builder.table = "lifestyles";
                builder = builder.where("_id=?", id);
                break;
            }

            case ROUTE_WEIGHTS: {
                builder.table = "weights";
                break;
            }

            case ROUTE_WEIGHT: {
                id = HydrocoachContract.Weights.getWeightId(uri);
                builder.table = "weights";
                builder = builder.where("_id=?", id);
                break;
            }

            case ROUTE_BLOG_POSTS: {
                builder.table = "blog_posts";
                break;
            }

            case ROUTE_BLOG_POST: {
                id = HydrocoachContract.BlogPosts.getBlogPostId(uri);
                builder.table = "blog_posts";
                builder = builder.where("_id=?", id);
                break;
            }

            case ROUTE_UPGRADE_VER_INTAKE_BUG: {
                // null is returned only for the migration route, and update's migration case
                // ignores the builder.
                builder = null;
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uriMatch + ": " + uri);
            }
        }
        return builder;
    }

    /**
     * Assigning table name and selection to builder
     *
     * @param uri      uri whose path segments hold the selection values
     * @param uriMatch the matched route
     * @return the query builder with table and selection for the route
     * @throws UnsupportedOperationException if the route is not known
     */
    private static QueryBuilder buildQueryForMatch(Uri uri, int uriMatch) {
        // Path positions: segment 0 is the table, segment 1 is the mode word, and segments 2 and 3
        // hold the values. Example: weather/between/1000/2000 selects rows with client_created_at
        // from 1000 to 2000, both ends included, and is_deleted=0.
        QueryBuilder builder = new QueryBuilder();
        String from;
        String to;
        String falseBoolean;
        List<String> urlSegments;

        switch (uriMatch) {
            case ROUTE_DRINK_LOGS_BETWEEN: {
                urlSegments = uri.getPathSegments();
                from = urlSegments.get(2);
                to = urlSegments.get(3);
                builder.table = "drink_logs";
                // Drink-log ranges compare intake_date_time, not creation time, and keep rows
                // marked deleted; query lets callers exclude those with their own selection.
                builder = builder.where("intake_date_time >=? ", from);
                builder = builder.where("intake_date_time <=? ", to);
                break;
            }

            case ROUTE_DRINK_LOGS_BETWEEN_GROUPED: {
                urlSegments = uri.getPathSegments();
                from = urlSegments.get(2);
                to = urlSegments.get(3);
                builder.table = "drink_logs";
                builder = builder.where("intake_date_time>=?", from);
                builder = builder.where("intake_date_time<=?", to);
                falseBoolean = "0";
                // Unlike the plain range, the grouped form leaves out rows marked deleted.
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_TARGET_AMOUNTS_BETWEEN: {
                urlSegments = uri.getPathSegments();
                from = urlSegments.get(2);
                to = urlSegments.get(3);
                builder.table = "target_amounts";
                builder = builder.where("client_created_at>=?", from);
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_TARGET_AMOUNTS_DAY: {
                urlSegments = uri.getPathSegments();
                // The day routes for these tables take only an upper bound, so every live row
                // created at or before the given time matches. In query, the one-row cap together
                // with sortOrder picks the single row that is returned.
                to = urlSegments.get(2);
                builder.table = "target_amounts";
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_DRINK_LOGS_DAY: {
                String dateString = uri.getPathSegments().get(2);
                // Long.valueOf throws NumberFormatException for a non-numeric segment.
                // AgeConverter widens the timestamp to that day's start and end, so any instant
                // within a day selects the whole day's logs.
                long dayStart = AgeConverter.startOfDay(Long.valueOf(dateString));
                long dayEnd = AgeConverter.endOfDay(Long.valueOf(dateString));

                builder.table = "drink_logs";
                builder = builder.where("intake_date_time>=?", String.valueOf(dayStart));
                builder = builder.where("intake_date_time<=?", String.valueOf(dayEnd));
                break;
            }

            case ROUTE_WEATHERS_BETWEEN: {
                urlSegments = uri.getPathSegments();
                from = urlSegments.get(2);
                to = urlSegments.get(3);
                builder.table = "weather";
                builder = builder.where("client_created_at>=?", from);
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_WEATHERS_DAY: {
                urlSegments = uri.getPathSegments();
                to = urlSegments.get(2);
                builder.table = "weather";
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_LIFESTYLES_BETWEEN: {
                urlSegments = uri.getPathSegments();
                from = urlSegments.get(2);
                to = urlSegments.get(3);
                builder.table = "lifestyles";
                builder = builder.where("client_created_at>=?", from);
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_LIFESTYLES_DAY: {
                urlSegments = uri.getPathSegments();
                to = urlSegments.get(2);
                builder.table = "lifestyles";
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_WEIGHTS_BETWEEN: {
                urlSegments = uri.getPathSegments();
                from = urlSegments.get(2);
                to = urlSegments.get(3);
                builder.table = "weights";
                builder = builder.where("client_created_at>=?", from);
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_WEIGHTS_DAY: {
                urlSegments = uri.getPathSegments();
                to = urlSegments.get(2);
                builder.table = "weights";
                builder = builder.where("client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_DAY: {
                urlSegments = uri.getPathSegments();
                to = urlSegments.get(2);
                // Lists four tables separated by commas, which SQL treats as a cross join. There
                // is no join condition, so each result row pairs one row from each table that
                // passes that table's own filters.
                builder.table = "target_amounts, weights, lifestyles, weather";
                // Every table gets the same cutoff and is_deleted filter. The columns are
                // qualified by table name because all four tables share these column names.
                builder = builder.where("target_amounts.client_created_at<=?", to);
                builder = builder.where("weights.client_created_at<=?", to);
                builder = builder.where("lifestyles.client_created_at<=?", to);
                builder = builder.where("weather.client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("target_amounts.is_deleted=?", falseBoolean);
                builder = builder.where("weights.is_deleted=?", falseBoolean);
                builder = builder.where("lifestyles.is_deleted=?", falseBoolean);
                builder = builder.where("weather.is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_DAY_BETWEEN: {
                urlSegments = uri.getPathSegments();
                from = urlSegments.get(2);
                to = urlSegments.get(3);
                builder.table = "target_amounts, weights, lifestyles, weather";
                // The range form bounds each of the four tables by the same from and to values,
                // then applies the same per-table is_deleted filters.
                builder = builder.where("target_amounts.client_created_at>=?", from);
                builder = builder.where("weights.client_created_at>=?", from);
                builder = builder.where("lifestyles.client_created_at>=?", from);
                builder = builder.where("weather.client_created_at>=?", from);
                builder = builder.where("target_amounts.client_created_at<=?", to);
                builder = builder.where("weights.client_created_at<=?", to);
                builder = builder.where("lifestyles.client_created_at<=?", to);
                builder = builder.where("weather.client_created_at<=?", to);
                falseBoolean = "0";
                builder = builder.where("target_amounts.is_deleted=?", falseBoolean);
                builder = builder.where("weights.is_deleted=?", falseBoolean);
                builder = builder.where("lifestyles.is_deleted=?", falseBoolean);
                builder = builder.where("weather.is_deleted=?", falseBoolean);
                break;
            }

            case ROUTE_BLOG_POST_PAGINATOR: {
                urlSegments = uri.getPathSegments();
                builder.table = "blog_posts";
                // Only the language in segment 4 becomes a filter; query uses segments 2 and 3 as
                // the limit.
                builder = builder.where("language=?", urlSegments.get(4));
                break;
            }

            default: {
                // Routes not listed here, including single-row and collection routes, throw.
                throw new UnsupportedOperationException("Unknown uri for " + uriMatch + ": " + uri);
            }
        }

        return builder;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri url, String mode) {
        // No file routes exist, so every call ends in UnsupportedOperationException.
        uriMatcher.match(url);
        throw new UnsupportedOperationException("Unknown uri: " + url);
    }

    /**
     * Puts a new helper on the shared static field, so every later provider call uses it. It can
     * be called without a provider instance once onCreate has set appContext.
     */
    public static void resetDatabase() {
        NotificationGate.isAvailable(appContext);
        dbHelper = new HydrocoachDatabase(appContext);
    }

    /**
     * Returns the context stored by onCreate; it is null before the provider has been created.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
