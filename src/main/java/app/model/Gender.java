/*
 * Genders with int codes, where NOT_SET uses -1; fromValue maps null or any unmatched code, such
 * as 0, to NOT_SET.
 */
package app.model;

public enum Gender {
    FEMALE(1),
    MALE(2),
    NON_BINARY(3),
    NOT_SET(-1),
    ;

    public final int value;
    public static final Gender defaultGender = NOT_SET;

    Gender(int value) {
        this.value = value;
    }

    public static Gender fromValue(Integer value) {
        if (value != null) {
            for (Gender gender : values()) {
                if (gender.value == value) {
                    return gender;
                }
            }
        }

        return defaultGender;
    }
}
