package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

/**
 * Offers an id URI, a single-time URI and range URIs. The ranges use the same between/start/end
 * shape as the other dated tables.
 */
public class HydrocoachContract$Lifestyles implements BaseColumns, HydrocoachContract$LifestyleColumns, HydrocoachContract$SyncColumns {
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

    /**
     * appendPath encodes the id, so it always occupies exactly one segment.
     */
    public static Uri buildLifestyleIdUri(String lifestyleId) {
        return CONTENT_URI.buildUpon().appendPath(lifestyleId).build();
    }

    /**
     * Takes a time, not an id. For 1000 this gives .../lifestyles/day/1000.
     */
    public static Uri buildLifestyleDayUri(long requestedTime) {
        return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
    }

    /**
     * Despite its general name, this builds a between range, with start before end.
     */
    public static Uri buildLifestyleUri(long startTime, long endTime) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
    }

    /**
     * Has the same shape as buildLifestyleUri, bounded by the diary day's start and end times.
     */
    public static Uri buildLifestyleOfDayUri(DiaryDay day) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
    }


    /**
     * Returns segment 1. This is the id for buildLifestyleIdUri URIs, but "day" or "between" for
     * the others.
     */
    public static String getLifestyleId(Uri uri) {
        return uri.getPathSegments().get(1);
    }


}
