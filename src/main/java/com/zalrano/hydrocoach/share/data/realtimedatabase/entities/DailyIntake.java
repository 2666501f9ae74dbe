/*
 * Read-only pair of a day's start and its total intake, with a helper that treats a missing total
 * as zero.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import androidx.annotation.Nullable;

/**
 * The total intake of one day in nl (the stored amount unit), with the day's start millis.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DailyIntake {
    private final long day;
    private final Long totalIntakeNl;

    public DailyIntake(long day, Long totalIntakeNl) {
        this.day = day;
        this.totalIntakeNl = totalIntakeNl;
    }

    public static long getTotalIntakeNlSafely(@Nullable DailyIntake intake) {
        // A null intake and a null total both give 0, so callers can add totals without null
        // checks.
        return intake == null || intake.getTotalIntakeNl() == null ? 0L : intake.getTotalIntakeNl();
    }

    public long getDay() { return day; }

    public Long getTotalIntakeNl() { return totalIntakeNl; }
}
