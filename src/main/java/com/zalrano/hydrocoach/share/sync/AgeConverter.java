/*
 * Date helpers built on Joda-Time in the default zone: day start and end, calendar-day
 * differences, stepping through weekdays, and a birth year from an age.
 */
package com.zalrano.hydrocoach.share.sync;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.Calendar;

/**
 * Day bounds, day counts, weekdays (Calendar numbering, Sunday 1 to Saturday 7) and the birth year of an age.
 */
public class AgeConverter {

    public static long startOfDay(long time) {
        return new DateTime(time).withTimeAtStartOfDay().getMillis();
    }

    public static long endOfDay(long time) {
        // The end is one millisecond before the next day's start, so a day whose length changes at
        // a DST switch still ends at the right moment.
        return new DateTime(time).withTimeAtStartOfDay().plusDays(1).getMillis() - 1;
    }

    /** Whole calendar days from the day of the first time to the day of the second. */
    public static int daysBetween(long from, long to) {
        return Days.daysBetween(new LocalDate(from), new LocalDate(to)).getDays();
    }

    public static int nextDay(int dayOfWeek) {
        // Example: 7 (Saturday) gives 7 % 7 + 1 = 1 (Sunday), and 3 gives 4.
        return dayOfWeek % 7 + 1;
    }

    public static int previousDay(int dayOfWeek) {
        // Adding 5 instead of subtracting 1 keeps the remainder from going negative: 1 gives 6 % 7
        // + 1 = 7, and 4 gives 9 % 7 + 1 = 3.
        return (dayOfWeek + 5) % 7 + 1;
    }

    public static int toBirthYear(int age) {
        // Uses only the current calendar year, so age 30 always gives the current year minus 30,
        // whatever the birthday.
        return Calendar.getInstance().get(Calendar.YEAR) - age;
    }

    /** The birth year shown for a day of birth that is known only by the age. */
    public static int toAge(int age) {
        return toBirthYear(age);
    }

    public static int fromAge(int age) {
        return toBirthYear(age);
    }
}
