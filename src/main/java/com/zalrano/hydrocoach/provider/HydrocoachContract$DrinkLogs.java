package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

/**
 * This is the table class that mixes in SHealthColumns as well as SyncColumns.
 */
public class HydrocoachContract$DrinkLogs implements BaseColumns, HydrocoachContract$DrinkLogsColumns, HydrocoachContract$SHealthColumns, HydrocoachContract$SyncColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("drink_logs").build();
    /**
     * Resolves to "client_created_at ASC". SORT_BY_INTAKE_DATE_TIME orders by intake_date_time
     * instead.
     */
    public static final String DEFAULT_SORT = CLIENT_CREATED_AT + " ASC";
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


    public static Uri buildDrinkLogUri(String drinkLogId) {
        return CONTENT_URI.buildUpon().appendPath(drinkLogId).build();
    }

    /**
     * Returns path segment 1, so a between URI yields "between" rather than an id.
     */
    public static String getDrinkLogId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * For (0, 500) this gives .../drink_logs/between/0/500.
     */
    public static Uri buildDrinkLogsBetweenUri(long startTime, long endTime) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
    }

    /**
     * This is the between path plus a trailing "group" segment. The two URIs differ only in
     * segment count: five versus four.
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
