/*
 * Builds and reads the string keys that name days and weekdays in the database: day keys are
 * printed and parsed with one yyyy-MM-dd formatter, and weekday keys join a Joda weekday number to
 * a short name.
 */
package dates;

import android.text.TextUtils;

import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Keys of the per-day nodes in the realtime database (users/&lt;uid&gt;/drnk/&lt;day&gt;,
 * drnk-i/&lt;day&gt;, trgt/&lt;day&gt;, wtr/&lt;day&gt;, ...) and of the per-weekday reminder times
 * (prf/rmdr/tms/&lt;weekday&gt;).
 */
public final class DateKeys {
    /** yyyy-MM-dd sorts as text in date order, so key ranges (startAt/endAt) select days. */
    private static final DateTimeFormatter DAY_KEY = DateTimeFormat.forPattern("yyyy-MM-dd");

    /** What a day key looks like. */
    public static final Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    /**
     * Indexed by weekday number minus one, so entry 0 is Monday.
     */
    private static final String[] WEEKDAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private DateKeys() {
    }

    /** The key of the calendar day the instant falls on, in the instant's own time zone. */
    public static String dayKey(ReadableInstant day) {
        // Uses the instant's own chronology and zone, so the same moment can give different keys
        // for instants in different zones.
        return DAY_KEY.print(day);
    }

    /** The start of the day a key names (default time zone), or null when the key is not a day key. */
    public static DateTime parseDay(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            // A key the formatter rejects throws IllegalArgumentException, caught below and turned
            // into null.
            return LocalDate.parse(key, DAY_KEY).toDateTimeAtStartOfDay();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The key of a weekday (Joda numbering, 1 = Monday ... 7 = Sunday), e.g. "1-mon". It splits on
     * "-" into the number and the name, as DailyReminderTime.withDayOfWeekFromKey reads it.
     */
    public static String dayOfWeekKey(int dayOfWeek) {
        // Values outside 1..7, such as 0 or 8, throw instead of wrapping; dayOfWeekKey(7) gives
        // "7-sun".
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            throw new IllegalArgumentException("day of week out of range: " + dayOfWeek);
        }
        return dayOfWeek + "-" + WEEKDAYS[dayOfWeek - 1];
    }
}
