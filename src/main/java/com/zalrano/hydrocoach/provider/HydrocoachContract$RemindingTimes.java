package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class HydrocoachContract$RemindingTimes implements BaseColumns, HydrocoachContract$RemindingTimesColumns, HydrocoachContract$SyncColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("reminding_times").build();

    /**
     * Resolves to "_id ASC"; _ID comes from BaseColumns.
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

    /**
     * appendPath encodes the id, so an id containing "/" still reads back whole from
     * getRemindingTimeId.
     */
    public static Uri buildRemindingTimeUri(String remindingTimeId) {
        return CONTENT_URI.buildUpon().appendPath(remindingTimeId).build();
    }

    /**
     * Valid only for buildRemindingTimeUri-shaped URIs. Without a second segment, get(1) throws.
     */
    public static String getRemindingTimeId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

}
