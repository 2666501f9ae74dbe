/*
 * Names the content provider authority, builds the content URIs for the app's tables and defines
 * the column names those tables use. Most nested table classes pair a CONTENT_URI (the base URI
 * plus one table segment) with MIME types, an optional default sort order and static builders. The
 * builders append either a row id or a keyword segment such as day, between, group or paginator,
 * followed by numeric values. The matching get...Id helpers read path segment 1, so they return a
 * row id only for URIs made by the id builders. Column names live in small interfaces that the
 * table classes implement, with SyncColumns, NonSyncColumns and SHealthColumns mixed in as shared
 * bookkeeping sets. Three query-parameter flags can be appended to any of these URIs, and each has
 * a matching check method.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

/**
 * Holds only static constants, static helpers and nested types, so callers reach everything
 * through the class name.
 */
public class HydrocoachContract {

    /**
     * For ContentResolver to route these URIs to a provider, the provider must be registered under
     * exactly this authority string.
     */
    public static final String CONTENT_AUTHORITY = "com.zalrano.hydrocoach";

    /**
     * Segment strings for the tables and for the keyword sub-paths; the table and keyword values
     * equal the literal segments appended by the builders below.
     */
    private static final String PATH_BLOG_POSTS = "blog_posts";
    private static final String PATH_CUP_SIZES = "cup_sizes";
    private static final String PATH_DRINK_LOGS = "drink_logs";
    private static final String PATH_DAILY_TARGETS = "daily_targets";
    private static final String PATH_LIFESTYLES = "lifestyles";
    private static final String PATH_REMINDING_TIMES = "reminding_times";
    private static final String PATH_SPORT_LOGS = "sport_logs";
    private static final String PATH_SPORT_HYDRATIONS = "sport_hydrations";
    private static final String PATH_TARGET_AMOUNTS = "target_amounts";
    private static final String PATH_WEATHER = "weather";
    private static final String PATH_WEIGHTS = "weights";
    private static final String PATH_BETWEEN = "between";
    private static final String PATH_DAY = "day";
    private static final String PATH_GROUP_BY_DAY_OF_WEEK = "group";
    private static final String PATH_PAGINATOR = "paginator";
    private static final String PATH_SUM = "sum";
    private static final String PATH_SUM_INTAKE_DAY = "sum_intake_day";

    /**
     * Every table CONTENT_URI adds exactly one segment to this base URI. That makes the table name
     * path segment 0 and a row id or keyword path segment 1 in every URI built here.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final long UPDATED_NEVER = -2;
    public static final long UPDATED_UNKNOWN = -1;

    /**
     * The constructor is private, so the class cannot be instantiated.
     */
    private HydrocoachContract() {
    }

    /**
     * Query parameter that marks a URI as used by the sync adapter.
     */
    public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

    /**
     * Returns true if the given URI was passed with
     * {@link #addCallerIsSyncAdapterParameter(Uri)}.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        // TextUtils.equals handles null, so a URI without this parameter returns false rather than
        // throwing. The match is exact and case-sensitive, so caller_is_syncadapter=TRUE or =1
        // also returns false. If the key repeats, getQueryParameter reads its first value.
        return TextUtils.equals("true", uri.getQueryParameter(CALLER_IS_SYNCADAPTER));
    }

    /**
     * Appends {@link #CALLER_IS_SYNCADAPTER} to a URI to specify that a change
     * is a result of a data sync and not a user action.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * Second marker flag, built and checked the same way as CALLER_IS_SYNCADAPTER: only the exact
     * value true counts, and an absent parameter reads as false.
     */
    public static final String SUPPRESS_OBSERVER_CALL = "suppress_observer_call";

    public static boolean hasSuppressObserverCallParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(SUPPRESS_OBSERVER_CALL));
    }

    /**
     * Flags can be chained. For example,
     * addSuppressObserverCallParameter(addCallerIsSyncAdapterParameter(uri)) yields
     * ?caller_is_syncadapter=true&suppress_observer_call=true, and each has-method finds its own
     * key regardless of order.
     */
    public static Uri addSuppressObserverCallParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_OBSERVER_CALL, "true").build();
    }

    /**
     * Third marker flag with the same true-only rule. Its add method also returns a new Uri and
     * keeps any query parameters already present.
     */
    public static final String SUPPRESS_SHEALTH_SYNC = "suppress_shealth_sync";

    public static boolean hasSuppressSHealthSyncParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(SUPPRESS_SHEALTH_SYNC));
    }

    public static Uri addSuppressSHealthSyncParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_SHEALTH_SYNC, "true").build();
    }

    /**
     * Package-private, so only code in this package can mix these names in. Go by the values, not
     * the constant names: CATEGORIES maps to the column category and IMG_LOCAL_PATH to img_path.
     */
    static interface BlogPostColumns {
        String TITLE = "title";
        String POSTED_AT = "posted_at";
        String LINK_TO_POST = "link_to_post";
        String LINK_TO_RSS_COMMENTS = "link_to_rss_comments";
        String AUTHOR = "author";
        String CATEGORIES = "category";
        String CONTENT = "content";
        String IMAGE_WIDTH = "image_width";
        String IMAGE_HEIGHT = "image_height";
        String IMG_URL = "img_url";
        String IMG_LOCAL_PATH = "img_path";
        String IS_READ = "is_read";
        String IS_FAVORITE = "is_favorite";
    }

    /**
     * Mixes in NonSyncColumns rather than SyncColumns. Blog post rows therefore get the two client
     * timestamp columns but none of the server_*, is_deleted or sync_retries columns.
     */
    public static class BlogPosts implements BaseColumns, HydrocoachContract.BlogPostColumns, HydrocoachContract.NonSyncColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("blog_posts").build();
        /**
         * Sorts by posted_at descending, so the newest post comes first.
         */
        public static final String DEFAULT_SORT = POSTED_AT + " DESC";
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.blog_post";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.blog_post";


        /**
         * appendPath percent-encodes the id, so an id such as a/b becomes the single segment
         * a%2Fb. getPathSegments decodes it back, so the id survives a round trip through
         * getBlogPostId.
         */
        public static Uri buildBlogPostUri(String blogPostId) {
            return CONTENT_URI.buildUpon().appendPath(blogPostId).build();
        }

        public static String getBlogPostId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildBlogPostPaginatorUri(int pageId, int elementsPerPage) {
            return CONTENT_URI.buildUpon().appendPath("paginator").appendPath(String.valueOf(pageId)).appendPath(String.valueOf(elementsPerPage)).build();
        }

    }

    /**
     * Cup sizes carry the full SyncColumns set in addition to _id and the amount, unit and
     * standard-flag columns.
     */
    public static class CupSizes implements BaseColumns, HydrocoachContract.CupSizesColumns, HydrocoachContract.SyncColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("cup_sizes").build();

        /**
         * Sorts by the amount column ascending, so the smallest cup comes first.
         */
        public static final String DEFAULT_SORT = AMOUNT + " ASC";
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.cup_size";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.cup_size";

        public static Uri buildCupSizeUri(String cupSizeId) {
            return CONTENT_URI.buildUpon().appendPath(cupSizeId).build();
        }

        public static String getCupSizeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

    /**
     * AMOUNT and UNIT_TYPE_ID reuse the column names amount and unit_type_id that other column
     * interfaces also declare. A class implementing two such interfaces cannot use the simple name
     * without an ambiguous-reference compile error.
     */
    static interface CupSizesColumns {
        String AMOUNT = "amount";
        String UNIT_TYPE_ID = "unit_type_id";
        String IS_STANDARD = "is_standard";
    }

    /**
     * Implements no column interfaces and not BaseColumns, so it has no _ID, default sort or id
     * getter, only URI forms and MIME types.
     */
    public static class DailyTargets {
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("daily_targets").build();


        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.daily_targets";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.daily_targets";

        public static Uri buildDailyTargetDayUri(long requestedTime) {
            return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
        }

        /**
         * Appends between, then start, then end, in that order. Arguments are not swapped or
         * checked, so startTime greater than endTime is sent exactly as given.
         */
        public static Uri buildDailyTargetsBetweenUri(long startTime, long endTime) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
        }

        /**
         * Builds the same between/start/end shape as buildDailyTargetsBetweenUri, filled from the
         * DiaryDay's getDiaryDayStartTime and getDiaryDayEndTime. A receiver cannot tell the two
         * apart.
         */
        public static Uri buildDailyTargetsOfDayUri(DiaryDay day) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
        }

    }

    /**
     * Drink logs combine their own columns with the SHEALTH_* and SyncColumns sets. They are the
     * only table here that mixes in SHealthColumns.
     */
    public static class DrinkLogs implements BaseColumns, HydrocoachContract.DrinkLogsColumns, HydrocoachContract.SHealthColumns, HydrocoachContract.SyncColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("drink_logs").build();
        /**
         * CLIENT_CREATED_AT comes through SyncColumns. Ascending order lists rows by when the
         * client created them.
         */
        public static final String DEFAULT_SORT = CLIENT_CREATED_AT + " ASC";
        /**
         * Alternative order on the intake time column, for listing drinks by when they were taken
         * rather than when their rows were created.
         */
        public static final String SORT_BY_INTAKE_DATE_TIME = INTAKE_DATE_TIME + " ASC";
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.drink_log";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.drink_log";


        /**
         * Percent-encodes the id as one segment, like the other id builders.
         */
        public static Uri buildDrinkLogUri(String drinkLogId) {
            return CONTENT_URI.buildUpon().appendPath(drinkLogId).build();
        }

        /**
         * Returns segment 1. On a between URI it yields the keyword between rather than an id.
         */
        public static String getDrinkLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildDrinkLogsBetweenUri(long startTime, long endTime) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
        }

        /**
         * Same as the between form plus a trailing group segment, giving five segments:
         * drink_logs/between/100/200/group. A matcher must check that fifth segment to tell it
         * from a plain range.
         */
        public static Uri buildDrinkLogsGroupedByDayOfWeekUri(long startTime, long endTime) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).appendPath("group").build();
        }

        /**
         * Equivalent to buildDrinkLogsBetweenUri(day.getDiaryDayStartTime(),
         * day.getDiaryDayEndTime()).
         */
        public static Uri buildDrinkLogsOfDayUri(DiaryDay day) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
        }
    }

    /**
     * AMOUNT here shares the column name amount with CupSizesColumns and TargetAmountsColumns.
     */
    static interface DrinkLogsColumns {
        String INTAKE_DATE_TIME = "intake_date_time";
        String AMOUNT = "amount";
        String COLOR = "color";
    }

    static interface LifestyleColumns {
        String LIFESTYLE = "lifestyle";
    }

    /**
     * Lifestyle rows offer four URI forms: by id, by day with one time value, and by range, which
     * can be built from explicit times or from a DiaryDay.
     */
    public static class Lifestyles implements BaseColumns, HydrocoachContract.LifestyleColumns, HydrocoachContract.SyncColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("lifestyles").build();

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.lifestyles";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.lifestyles";

        public static Uri buildLifestyleIdUri(String lifestyleId) {
            return CONTENT_URI.buildUpon().appendPath(lifestyleId).build();
        }

        public static Uri buildLifestyleDayUri(long requestedTime) {
            return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
        }

        /**
         * Despite the general name, builds the between/start/end range form, the same shape as
         * buildLifestyleOfDayUri.
         */
        public static Uri buildLifestyleUri(long startTime, long endTime) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
        }

        public static Uri buildLifestyleOfDayUri(DiaryDay day) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
        }


        /**
         * Returns segment 1, so it gives day or between on the time-based URIs and an id only on
         * URIs from buildLifestyleIdUri.
         */
        public static String getLifestyleId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

    /**
     * Client-side timestamp columns for tables that are not server-synced. SyncColumns reuses the
     * same two values, so the column names match across both kinds of table.
     */
    public static interface NonSyncColumns {
        String CLIENT_CREATED_AT = "client_created_at";
        String CLIENT_UPDATED_AT = "client_updated_at";
    }

    /**
     * Reminder time rows carry SyncColumns plus the day-of-week, start, end and interval columns.
     */
    public static class RemindingTimes implements BaseColumns, HydrocoachContract.RemindingTimesColumns, HydrocoachContract.SyncColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("reminding_times").build();

        /**
         * _ID comes from BaseColumns (_id). Sorting on it lists rows in ascending id order.
         */
        public static final String DEFAULT_SORT = _ID + " ASC";
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.reminding_time";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.reminding_time";

        public static Uri buildRemindingTimeUri(String remindingTimeId) {
            return CONTENT_URI.buildUpon().appendPath(remindingTimeId).build();
        }

        public static String getRemindingTimeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Keep INTERVALL_MINUTES and its value intervall_minutes spelled exactly as they are, since
     * the string is the column name.
     */
    static interface RemindingTimesColumns {
        String DAY_OF_WEEK = "day_of_week";
        String START_TIME = "start_time";
        String END_TIME = "end_time";
        String INTERVALL_MINUTES = "intervall_minutes";
    }

    /**
     * Public bookkeeping columns for rows linked to an external health data store: a unique id,
     * create and update times, and a sync state value.
     */
    public static interface SHealthColumns {
        String SHEALTH_UNIQUE_ID = "shealth_unique_id";
        String SHEALTH_CREATE_TIME = "shealth_create_time";
        String SHEALTH_UPDATE_TIME = "shealth_update_time";
        String SHEALTH_SYNC_STATE = "shealth_sync_state";
    }

    /**
     * Sport hydration rows carry SyncColumns plus the name, per-minute hydration, standard flag
     * and icon path columns.
     */
    public static class SportHydrations implements BaseColumns, HydrocoachContract.SportHydrationsColumns, HydrocoachContract.SyncColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_hydrations").build();

        /**
         * Sorts alphabetically by the name column, ascending.
         */
        public static final String DEFAULT_SORT = NAME + " ASC";
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.sport_hydration";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.sport_hydration";

        public static Uri buildSportHydrationUri(String sportHydrationId) {
            return CONTENT_URI.buildUpon().appendPath(sportHydrationId).build();
        }

        /**
         * Same segment-1 rule as the other id getters.
         */
        public static String getSportHydrationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

    /**
     * IS_STANDARD here has the same column name as CupSizesColumns.IS_STANDARD.
     */
    static interface SportHydrationsColumns {
        String NAME = "name";
        String HYDRATION_PER_MINUTE = "hydration_per_minute";
        String IS_STANDARD = "is_standard";
        String ICON_PATH = "icon_path";
    }

    /**
     * Sport log rows carry SyncColumns plus a reference to a sport hydration row, duration, total
     * hydration and unit.
     */
    public static class SportLogs implements BaseColumns, HydrocoachContract.SportLogsColumns, HydrocoachContract.SyncColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_logs").build();

        /**
         * Orders sport logs by client creation time ascending, like DrinkLogs.DEFAULT_SORT.
         */
        public static final String DEFAULT_SORT = CLIENT_CREATED_AT + " ASC";
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.sport_log";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.sport_log";

        public static Uri buildSportLogUri(String sportLogId) {
            return CONTENT_URI.buildUpon().appendPath(sportLogId).build();
        }

        public static String getSportLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

    /**
     * SPORT_HYDRATION_ID names the column that holds a SportHydrations row reference. UNIT_TYPE_ID
     * repeats the CupSizesColumns value.
     */
    static interface SportLogsColumns {
        String SPORT_HYDRATION_ID = "sport_hydration_id";
        String DURATION = "duration";
        String TOTAL_HYDRATION = "total_hydration";
        String UNIT_TYPE_ID = "unit_type_id";
    }

    /**
     * Shared columns for server-synced tables: server identity and timestamps, creator, updater
     * and owner, a deletion flag and a retry counter.
     */
    public static interface SyncColumns {
        String SERVER_ID = "server_id";
        /**
         * The two client timestamps point at the NonSyncColumns values, so both sets name the same
         * columns. Implementing both interfaces in one class would make the simple names ambiguous
         * at compile time.
         */
        String CLIENT_CREATED_AT = HydrocoachContract.NonSyncColumns.CLIENT_CREATED_AT;
        String CLIENT_UPDATED_AT = HydrocoachContract.NonSyncColumns.CLIENT_UPDATED_AT;
        String SERVER_CREATED_AT = "server_created_at";
        String SERVER_UPDATED_AT = "server_updated_at";
        String SERVER_CREATED_BY = "server_created_by";
        String SERVER_UPDATED_BY = "server_updated_by";
        String SERVER_OWNER = "server_owner";
        String IS_DELETED = "is_deleted";
        String SYNC_RETRIES = "sync_retries";
    }

    /**
     * Target amount rows have the same four URI forms as Lifestyles and Weather: by id, by day and
     * two range builders.
     */
    public static class TargetAmounts implements BaseColumns, HydrocoachContract.SyncColumns, HydrocoachContract.TargetAmountsColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("target_amounts").build();

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.target_amount";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.target_amount";

        public static Uri buildTargetAmountIdUri(String targetAmountId) {
            return CONTENT_URI.buildUpon().appendPath(targetAmountId).build();
        }

        public static Uri buildTargetAmountDayUri(long requestedTime) {
            return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
        }

        public static Uri buildTargetAmountBetweenUri(long startTime, long endTime) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
        }

        /**
         * Same shape as buildTargetAmountBetweenUri, with the range taken from the DiaryDay.
         */
        public static Uri buildTargetAmountOfDayUri(DiaryDay day) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
        }


        /**
         * Returns segment 1, which is an id only on URIs from buildTargetAmountIdUri.
         */
        public static String getTargetAmountId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

    /**
     * Weight, weather and lifestyle each have a pair of columns: an *_IS_STATIC flag and an
     * *_AMOUNT value, next to the overall amount column.
     */
    static interface TargetAmountsColumns {
        String AMOUNT = "amount";
        String WEIGHT_IS_STATIC = "weight_is_static";
        String WEIGHT_AMOUNT = "weight_amount";
        String WEATHER_IS_STATIC = "weather_is_static";
        String WEATHER_AMOUNT = "weather_amount";
        String LIFESTYLE_IS_STATIC = "lifestyle_is_static";
        String LIFESTYLE_AMOUNT = "lifestyle_amount";
    }

    /**
     * Weather rows carry SyncColumns plus humidity and temperature, with the usual id, day and
     * range URI builders.
     */
    public static class Weather implements BaseColumns, HydrocoachContract.SyncColumns, HydrocoachContract.WeatherColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("weather").build();

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.weather";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.weather";

        public static Uri buildWeatherIdUri(String weatherId) {
            return CONTENT_URI.buildUpon().appendPath(weatherId).build();
        }

        public static Uri buildWeatherDayUri(long requestedTime) {
            return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
        }

        public static Uri buildWeatherBetweenUri(long startTime, long endTime) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
        }

        public static Uri buildWeatherOfDayUri(DiaryDay day) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
        }


        /**
         * Same segment-1 rule as the other id getters.
         */
        public static String getWeatherId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    static interface WeatherColumns {
        String HUMIDITY = "humidity";
        String TEMPERATURE = "temperature";
    }

    /**
     * Weight rows carry SyncColumns plus a single weight column, with the usual id, day and range
     * URI builders.
     */
    public static class Weights implements BaseColumns, HydrocoachContract.SyncColumns, HydrocoachContract.WeightsColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("weights").build();

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.weight";
        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.weight";

        public static Uri buildWeightIdUri(String weightId) {
            return CONTENT_URI.buildUpon().appendPath(weightId).build();
        }

        public static Uri buildWeightDayUri(long requestedTime) {
            return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
        }

        /**
         * Start comes before end in the path, matching every other between builder in this
         * contract.
         */
        public static Uri buildWeightBetweenUri(long startTime, long endTime) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
        }

        public static Uri buildWeightOfDayUri(DiaryDay day) {
            return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
        }


        public static String getWeightId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

    static interface WeightsColumns {
        String WEIGHT = "weight";
    }

    /**
     * Columns of the stored cloud pushes (broadcasts, sync requests and postponed sync requests).
     */
    public static interface CloudMessageColumns {
        /**
         * Unlike the other column interfaces, these constants carry a COLUMN_NAME_ prefix. The
         * title value equals BlogPostColumns.TITLE.
         */
        String COLUMN_NAME_RECEIVED_CLOUD_ID = "received_cloud_id";
        String COLUMN_NAME_ALERT = "alert";
        String COLUMN_NAME_ACTION = "action";
        String COLUMN_NAME_TITLE = "title";
        String COLUMN_NAME_CLOUD_CREATED_AT = "cloud_created_at";
        String COLUMN_NAME_CLOUD_UPDATED_AT = "cloud_updated_at";
        String COLUMN_NAME_RECEIVED = "received";
    }

    /**
     * Declares only CONTENT_URI, with the segment broadcast_notifications. No MIME types or URI
     * builders are defined for it here.
     */
    public static class BroadcastNotifications implements BaseColumns, HydrocoachContract.CloudMessageColumns {
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("broadcast_notifications").build();
    }

    /**
     * Same layout as BroadcastNotifications under the segment sync_notifications, sharing the
     * CloudMessageColumns names.
     */
    public static class SyncNotifications implements BaseColumns, HydrocoachContract.CloudMessageColumns {
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sync_notifications").build();
    }

    /**
     * Same layout again under the segment sync_requests, and likewise with no id getter or
     * builders.
     */
    public static class SyncRequests implements BaseColumns, HydrocoachContract.CloudMessageColumns {
        public static final Uri CONTENT_URI =
                HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sync_requests").build();
    }
}
