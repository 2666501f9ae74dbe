package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

/**
 * Offers an id URI, a single-time URI and between ranges that share the /between/start/end shape.
 */
public class HydrocoachContract$Weights implements BaseColumns, HydrocoachContract$SyncColumns, HydrocoachContract$WeightsColumns {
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

    /**
     * For 1000 this gives .../weights/day/1000.
     */
    public static Uri buildWeightDayUri(long requestedTime) {
        return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
    }

    /**
     * Start comes before end. For (0, 500) this gives .../weights/between/0/500.
     */
    public static Uri buildWeightBetweenUri(long startTime, long endTime) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
    }

    /**
     * Has the same shape as buildWeightBetweenUri, bounded by the diary day's start and end times.
     */
    public static Uri buildWeightOfDayUri(DiaryDay day) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
    }


    /**
     * Returns segment 1. This is the id only for buildWeightIdUri URIs; day and between URIs yield
     * "day" or "between".
     */
    public static String getWeightId(Uri uri) {
        return uri.getPathSegments().get(1);
    }


}
