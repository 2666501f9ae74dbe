/*
 * Holds a day and a primitive nursing flag; the Safely reader covers a missing entity.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import androidx.annotation.Nullable;

/**
 * Whether the user is nursing on one day. Stored as a bare Boolean under
 * users/&lt;uid&gt;/nrsg/&lt;day key&gt; (see RealtimeEntityReader.readNursing).
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class NursingEntity {
    private final long day;
    private final boolean nursing;

    public NursingEntity(long day, boolean nursing) {
        this.day = day;
        this.nursing = nursing;
    }

    public static boolean getNursingSafely(@Nullable NursingEntity entity) {
        // A null entity reads as not nursing; the flag itself is primitive, so it is never null.
        return entity != null && entity.getNursing();
    }

    public long getDay() { return day; }

    public boolean getNursing() { return nursing; }
}
