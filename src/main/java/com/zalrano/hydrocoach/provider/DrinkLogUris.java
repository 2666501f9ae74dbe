/*
 * Builds and reads the query flags that tag a provider URI with where a write came from and how it
 * is handled. Readers go through has, which matches only the exact string "true", and writers go
 * through with, which appends the flag. The sync-adapter, observer and Samsung Health flags are
 * delegated to HydrocoachContract's own helpers, so both classes use the same parameter names.
 * Every builder returns a new Uri and can be chained, each adding its flag to what the previous
 * call produced.
 */
package com.zalrano.hydrocoach.provider;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Flags the v1-v3 provider reads from a URI's query ("true" valued, as HydrocoachContract's): who made a change
 * (the sync adapter, a partner app, the watch), whether observers are told, and whether a delete removes rows.
 */
public class DrinkLogUris {

    /**
     * These three names are owned by this class, unlike the other flags, which come from
     * HydrocoachContract; the value written for them is always "true", set by with.
     */
    public static final String SUPPRESS_FITBIT_SYNC = "suppress_fitbit_sync";
    public static final String CALLER_IS_WEAR = "caller_is_wear";
    public static final String HARD_DELETE = "hard_delete";

    /** Deleting this URI removes the account's whole database (compared by identity). */
    public static final Uri RESET_DATABASE = HydrocoachContract.BASE_CONTENT_URI;

    public static boolean isFromSync(Uri uri) {
        return HydrocoachContract.hasCallerIsSyncAdapterParameter(uri);
    }

    public static boolean suppressNotify(Uri uri) {
        return HydrocoachContract.hasSuppressObserverCallParameter(uri);
    }

    public static boolean isFromShealth(Uri uri) {
        return HydrocoachContract.hasSuppressSHealthSyncParameter(uri);
    }

    public static boolean isFromFitbit(Uri uri) {
        return has(uri, SUPPRESS_FITBIT_SYNC);
    }

    public static boolean isFromWear(Uri uri) {
        return has(uri, CALLER_IS_WEAR);
    }

    public static boolean isHardDelete(Uri uri) {
        return has(uri, HARD_DELETE);
    }

    /** A delete that removes the rows instead of marking them deleted. */
    public static Uri hardDelete(Uri uri) {
        return with(uri, HARD_DELETE);
    }

    /** A change the watch made: not sent back to it. */
    public static Uri asSyncAdapter(Uri uri) {
        return with(uri, CALLER_IS_WEAR);
    }

    /** A local bookkeeping write for the watch: not sent back to it, no sync request. */
    public static Uri withoutSync(Uri uri) {
        // Chains two flags: with adds the watch flag, then the contract adds the sync-adapter
        // flag, so isFromWear and isFromSync both read true on the result.
        return HydrocoachContract.addCallerIsSyncAdapterParameter(with(uri, CALLER_IS_WEAR));
    }

    /** The partner sync's write-back: no sync request ... */
    public static Uri drinkLogs(Uri uri) {
        return HydrocoachContract.addCallerIsSyncAdapterParameter(uri);
    }

    /** ... not sent to Samsung Health again ... */
    public static Uri byUser(Uri uri) {
        return HydrocoachContract.addSuppressSHealthSyncParameter(uri);
    }

    /** ... not sent to Fitbit again ... */
    public static Uri byDevice(Uri uri) {
        return with(uri, SUPPRESS_FITBIT_SYNC);
    }

    /** ... and no observer call. */
    public static Uri notifying(Uri uri) {
        return HydrocoachContract.addSuppressObserverCallParameter(uri);
    }

    public static Uri buildDrinkLogsUri(String authority) {
        return Uri.parse("content://" + authority).buildUpon().appendPath("drink_logs").build();
    }

    /** Rows read from Samsung Health: not sent back to it. */
    public static Uri buildContentUri(Uri uri) {
        return HydrocoachContract.addSuppressSHealthSyncParameter(uri);
    }

    private static boolean has(Uri uri, String flag) {
        // TextUtils.equals tolerates null, so a missing flag reads false; so do "TRUE", "1" or an
        // empty value, since only the exact string "true" matches.
        return TextUtils.equals("true", uri.getQueryParameter(flag));
    }

    private static Uri with(Uri uri, String flag) {
        // appendQueryParameter adds rather than replaces, so flagging twice leaves two copies; has
        // still reads true because both values are "true".
        return uri.buildUpon().appendQueryParameter(flag, "true").build();
    }
}
