package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;

/**
 * Offers an id URI, a single-time URI and between ranges that share the /between/start/end shape.
 */
public class HydrocoachContract$Weather implements BaseColumns, HydrocoachContract$SyncColumns, HydrocoachContract$WeatherColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("weather").build();

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.weather";
    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.weather";

    public static Uri buildWeatherIdUri(String weatherId) {
        return CONTENT_URI.buildUpon().appendPath(weatherId).build();
    }

    /**
     * For 1000 this gives .../weather/day/1000.
     */
    public static Uri buildWeatherDayUri(long requestedTime) {
        return CONTENT_URI.buildUpon().appendPath("day").appendPath(String.valueOf(requestedTime)).build();
    }

    /**
     * Start comes before end. For (0, 500) this gives .../weather/between/0/500.
     */
    public static Uri buildWeatherBetweenUri(long startTime, long endTime) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(startTime)).appendPath(String.valueOf(endTime)).build();
    }

    /**
     * Has the same shape as buildWeatherBetweenUri, bounded by the diary day's start and end
     * times.
     */
    public static Uri buildWeatherOfDayUri(DiaryDay day) {
        return CONTENT_URI.buildUpon().appendPath("between").appendPath(String.valueOf(day.getDiaryDayStartTime())).appendPath(String.valueOf(day.getDiaryDayEndTime())).build();
    }


    /**
     * Returns segment 1. This is the id only for buildWeatherIdUri URIs; day and between URIs
     * yield "day" or "between".
     */
    public static String getWeatherId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

}
