package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

/**
 * Offers an id URI, a single-time URI and between ranges that share the /between/start/end shape.
 */
public class HydrocoachContract$TargetAmounts implements BaseColumns, HydrocoachContract$SyncColumns, HydrocoachContract$TargetAmountsColumns {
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

    /**
     * For 1000 this gives .../target_amounts/day/1000.
     */
    public static Uri buildTargetAmountDayUri(long requestedTime) {
        return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
    }

    /**
     * Start comes before end. For (0, 500) this gives .../target_amounts/between/0/500.
     */
    public static Uri buildTargetAmountBetweenUri(long startTime, long endTime) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
    }

    /**
     * Has the same shape as buildTargetAmountBetweenUri, bounded by the diary day's start and end
     * times.
     */
    public static Uri buildTargetAmountOfDayUri(DiaryDay day) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
    }


    /**
     * Returns segment 1. This is the id only for buildTargetAmountIdUri URIs; day and between URIs
     * yield "day" or "between".
     */
    public static String getTargetAmountId(Uri uri) {
        return uri.getPathSegments().get(1);
    }


}
