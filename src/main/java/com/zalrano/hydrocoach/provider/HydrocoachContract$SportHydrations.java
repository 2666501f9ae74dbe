package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class HydrocoachContract$SportHydrations implements BaseColumns, HydrocoachContract$SportHydrationsColumns, HydrocoachContract$SyncColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_hydrations").build();

    /**
     * Resolves to "name ASC", which sorts entries alphabetically by name.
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

    /**
     * appendPath encodes the id, so it stays a single segment.
     */
    public static Uri buildSportHydrationUri(String sportHydrationId) {
        return CONTENT_URI.buildUpon().appendPath(sportHydrationId).build();
    }

    /**
     * Valid only for buildSportHydrationUri-shaped URIs. Without a second segment, get(1) throws.
     */
    public static String getSportHydrationId(Uri uri) {
        return uri.getPathSegments().get(1);
    }


}
