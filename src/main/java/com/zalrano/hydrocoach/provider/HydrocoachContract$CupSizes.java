package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class HydrocoachContract$CupSizes implements BaseColumns, HydrocoachContract$CupSizesColumns, HydrocoachContract$SyncColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("cup_sizes").build();

    /**
     * Resolves to "amount ASC", which puts the smallest cup first.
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

    /**
     * appendPath encodes the id, so an id containing "/" stays one segment, and getCupSizeId
     * returns it decoded.
     */
    public static Uri buildCupSizeUri(String cupSizeId) {
        return CONTENT_URI.buildUpon().appendPath(cupSizeId).build();
    }

    /**
     * Valid only for buildCupSizeUri-shaped URIs. If there is no segment 1, get(1) throws
     * IndexOutOfBoundsException.
     */
    public static String getCupSizeId(Uri uri) {
        return uri.getPathSegments().get(1);
    }


}
