package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Offers only id-based URIs; there are no day or between builders.
 */
public class HydrocoachContract$SportLogs implements BaseColumns, HydrocoachContract$SportLogsColumns, HydrocoachContract$SyncColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_logs").build();

    /**
     * CLIENT_CREATED_AT comes through SyncColumns, so this resolves to "client_created_at ASC".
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

    /**
     * appendPath encodes the id, so it stays a single segment.
     */
    public static Uri buildSportLogUri(String sportLogId) {
        return CONTENT_URI.buildUpon().appendPath(sportLogId).build();
    }

    /**
     * Valid only for buildSportLogUri-shaped URIs. Without a second segment, get(1) throws.
     */
    public static String getSportLogId(Uri uri) {
        return uri.getPathSegments().get(1);
    }


}
