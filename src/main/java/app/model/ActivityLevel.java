/*
 * Activity levels with stored codes 10 to 40, with INACTIVE as the default.
 */
package app.model;

public enum ActivityLevel {
    INACTIVE(10),
    NORMAL(20),
    ACTIVE(30),
    VERY_ACTIVE(40);

    public final int value;
    public static final ActivityLevel defaultActivityLevel = INACTIVE;

    ActivityLevel(int value) {
        this.value = value;
    }

    /**
     * The comparison unboxes value, so it must not be null; a code such as 25 matches no level and
     * yields INACTIVE.
     */
    public static ActivityLevel fromValue(Integer value) {
        for (ActivityLevel activityLevel : values()) {
            if (activityLevel.value == value)
                return activityLevel;
        }
        return defaultActivityLevel;
    }
}
