package com.zalrano.hydrocoach.provider;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Holds the provider authority, the base URI and the "true"-valued query flags that the per-table
 * contract classes share.
 */
public class HydrocoachContract {

    /**
     * Every CONTENT_URI in this package starts with this authority, so it must match the one the
     * provider is registered under.
     */
    public static final String CONTENT_AUTHORITY = "com.zalrano.hydrocoach";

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

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Both values are negative and differ from each other, so code that compares against them must
     * not reuse -1 or -2 for anything else.
     */
    public static final long UPDATED_NEVER = -2;
    public static final long UPDATED_UNKNOWN = -1;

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
        // TextUtils.equals accepts null, so an absent parameter yields false. Only the exact
        // lowercase string "true" counts.
        return TextUtils.equals("true", uri.getQueryParameter(CALLER_IS_SYNCADAPTER));
    }

    /**
     * Appends {@link #CALLER_IS_SYNCADAPTER} to a URI to specify that a change
     * is a result of a data sync and not a user action.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        // Returns a new URI. Adding the flag twice appends it twice, which still reads as "true"
        // because the first value is returned.
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * Uses the same "true"-valued flag scheme as CALLER_IS_SYNCADAPTER.
     */
    public static final String SUPPRESS_OBSERVER_CALL = "suppress_observer_call";

    public static boolean hasSuppressObserverCallParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(SUPPRESS_OBSERVER_CALL));
    }

    public static Uri addSuppressObserverCallParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_OBSERVER_CALL, "true").build();
    }

    /**
     * Uses the same flag scheme. Read it back with hasSuppressSHealthSyncParameter.
     */
    public static final String SUPPRESS_SHEALTH_SYNC = "suppress_shealth_sync";

    public static boolean hasSuppressSHealthSyncParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(SUPPRESS_SHEALTH_SYNC));
    }

    public static Uri addSuppressSHealthSyncParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_SHEALTH_SYNC, "true").build();
    }

}
