package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

/**
 * Unlike the other tables, this class has no BaseColumns and no id URI or id getter.
 */
public class HydrocoachContract$DailyTargets {
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("daily_targets").build();


    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.daily_targets";
    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.daily_targets";

    /**
     * For 1000 this gives .../daily_targets/day/1000; the time is written as a plain decimal long.
     */
    public static Uri buildDailyTargetDayUri(long requestedTime) {
        return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
    }

    /**
     * Start comes before end in the path. For (0, 86400000) this gives
     * .../daily_targets/between/0/86400000.
     */
    public static Uri buildDailyTargetsBetweenUri(long startTime, long endTime) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
    }

    /**
     * Has the same shape as buildDailyTargetsBetweenUri, bounded by the diary day's start and end
     * times.
     */
    public static Uri buildDailyTargetsOfDayUri(DiaryDay day) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
    }

}
