/*
 * Enum whose value field is the stored id; fromValue maps a stored id back by a linear scan over
 * values().
 */
package units;

/**
 * The user's unit system: amounts shown in millilitres (METRIC, stored id 1) or in US fluid ounces
 * (US, stored id 2). Amounts themselves are always kept in micro-millilitres (see UnitConverter).
 */
public enum UnitType {
    METRIC(1),
    US(2);

    public static final UnitType DEFAULT = METRIC;

    /** The id stored in the user's profile and passed in extras. */
    public final int value;

    UnitType(int value) {
        this.value = value;
    }

    /** A null or unknown id gives DEFAULT. */
    public static UnitType fromValue(Integer value) {
        if (value != null) {
            for (UnitType unitType : values()) {
                // The comparison unboxes value, which the null check above guarantees is non-null.
                if (unitType.value == value) {
                    return unitType;
                }
            }
        }
        // Reached for null and for ids such as 0 or 3, so a missing or unknown profile value shows
        // metric units.
        return DEFAULT;
    }
}
