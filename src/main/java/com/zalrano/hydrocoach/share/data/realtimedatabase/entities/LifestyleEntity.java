/*
 * Pairs a day with its ActivityLevel. getValue gives the level's int value for writing, or null
 * when there is none, and the Safely reader never returns null.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActivityLevel;

/**
 * The activity level of one day. Stored as the bare ActivityLevel value under
 * users/&lt;uid&gt;/lfstl/&lt;day key&gt; (see RealtimeEntityReader.readLifestyle).
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LifestyleEntity {
    private final long day;
    private final ActivityLevel lifestyleCategory;

    public LifestyleEntity(long day, ActivityLevel lifestyleCategory) {
        this.day = day;
        this.lifestyleCategory = lifestyleCategory;
    }

    @NonNull
    public static ActivityLevel getLifestyleCategorySafely(@Nullable LifestyleEntity entity) {
        // Falls back to ActivityLevel.defaultActivityLevel for a null entity or a null category,
        // which keeps the @NonNull promise.
        return entity == null || entity.getLifestyleCategory() == null ? ActivityLevel.defaultActivityLevel : entity.getLifestyleCategory();
    }

    public long getDay() { return day; }

    public ActivityLevel getLifestyleCategory() { return lifestyleCategory; }

    /** The value written to the day node. */
    public Integer getValue() { return lifestyleCategory == null ? null : lifestyleCategory.value; }
}
