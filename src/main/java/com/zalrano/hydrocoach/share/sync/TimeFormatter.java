/*
 * Formats a timestamp as a clock time in the device time zone, using the format Android derives
 * from the context's locale and its 12/24 hour setting.
 */
package com.zalrano.hydrocoach.share.sync;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class TimeFormatter {

    /**
     * The time of day in the device's 12/24 hour style.
     */
    public static String formatTime(long timestamp, Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(timestamp));
    }
}
