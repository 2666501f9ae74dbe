/*
 * Returns today's date in the default time zone, via Joda-Time's LocalDate.now().
 */
package lib.time.core;

import org.joda.time.LocalDate;

/**
 * The current day of the older screens.
 */
public class Clock {

    public static LocalDate now() {
        return LocalDate.now();
    }
}
