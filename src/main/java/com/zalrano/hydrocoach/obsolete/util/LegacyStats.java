/*
 * Reads one column from a legacy table through the content resolver and returns the value of the
 * newest non-deleted row created at or before the given time. The three getters differ only in
 * table and column, and all of them share latest.
 */
package com.zalrano.hydrocoach.obsolete.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrano.hydrocoach.obsolete.provider.LegacyTableUris;

/**
 * The values in force at a time in the legacy (v1-v3) database: the newest row created at or
 * before it; -1 when there is none.
 */
public final class LegacyStats {

    private LegacyStats() {
    }

    public static int getLifestyle(Context context, long millis) {
        return latest(context, LegacyTableUris.LifestylesTable.CONTENT_URI, "lifestyle", millis);
    }

    /** The temperature of the weather in force. */
    public static int getWeather(Context context, long millis) {
        return latest(context, LegacyTableUris.WeatherTable.CONTENT_URI, "temperature", millis);
    }

    public static int getWeight(Context context, long millis) {
        return latest(context, LegacyTableUris.WeightsTable.CONTENT_URI, "weight", millis);
    }

    /**
     * Sorting by client_created_at descending and taking the first row picks the newest match,
     * e.g. rows at 100 and 200 with millis 150 give the row at 100; a null cursor or no matching
     * row gives -1.
     */
    private static int latest(Context context, Uri table, String column, long millis) {
        Cursor cursor = context.getContentResolver().query(table, new String[]{column},
                "is_deleted=0 AND client_created_at<=?", new String[]{String.valueOf(millis)}, "client_created_at DESC");
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
