/*
 * Holds a day and a primitive pregnancy flag, with a reader that covers a missing entity.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import androidx.annotation.Nullable;

/**
 * Whether the user is pregnant on one day. Stored as a bare Boolean under
 * users/&lt;uid&gt;/prgnc/&lt;day key&gt; (see RealtimeEntityReader.readPregnancy).
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PregnancyEntity {
    private final long day;
    private final boolean pregnant;

    public PregnancyEntity(long day, boolean pregnant) {
        this.day = day;
        this.pregnant = pregnant;
    }

    public static boolean getPregnantSafely(@Nullable PregnancyEntity entity) {
        // A null entity reads as not pregnant; the flag itself cannot be null.
        return entity != null && entity.getPregnant();
    }

    public long getDay() { return day; }

    public boolean getPregnant() { return pregnant; }
}
