/*
 * Holds a user's profile under short database keys and offers static helpers that read it with
 * null tolerance. Birth data is either an exact day in milliseconds or just a year, with the
 * sentinel -5364666000000L for the day and -1 for the year meaning unset. When only the year is
 * known, the helpers build a date in that year on today's day, clamped to a valid day, so age and
 * birth day stay usable. setDayAndYearOfBirthFromAge writes an age back as a birth year and moves
 * any stored day into it.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.PropertyName;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Years;
import org.joda.time.base.BaseSingleFieldPeriod;

import app.model.Gender;
import units.UnitType;

@SuppressWarnings({"WeakerAccess", "NullableProblems", "unused"})
public class UserProfile {
    // region constants

    public static final String NAME_KEY = "nam";
    public static final String DAY_OF_BIRTH_KEY = "brthD";
    public static final String YEAR_OF_BIRTH_KEY = "brthY";
    public static final String GENDER_KEY = "gndr";
    public static final String UNIT_KEY = "unit";

    // endregion constants

    // region helpers

    @Nullable
    public static Integer getAgeSafely(@Nullable UserProfile userProfile) {
        // An exact day of birth takes precedence over the year and is cut to the start of its day
        // before the age is computed.
        if(hasDayOfBirth(userProfile)) {
            return getAgeSafely(new DateTime(userProfile.getDayOfBirth()).withTimeAtStartOfDay());
        }
        else if(hasYearOfBirth(userProfile)) {
            // Moves today's day of year into the birth year, clamped to that year's last day; day
            // 366 of a leap year becomes day 365 in a non-leap birth year, so the result counts as
            // a birthday today.
            DateTime inBirthYear = new DateTime().withYear(userProfile.getYearOfBirth());
            return getAgeSafely(inBirthYear
                    .withDayOfYear(Math.min(new DateTime().getDayOfYear(), inBirthYear.dayOfYear().getMaximumValue()))
                    .withTimeAtStartOfDay());
        }
        else {
            return null;
        }
    }
    @Nullable
    public static Integer getAgeSafely(@Nullable DateTime dateTime) {
        if(dateTime != null) {
            DateTime dateTimeNow = new DateTime();
            // whole years from the given date until now
            return Years.yearsBetween(dateTime, dateTimeNow).getYears();
        }
        else {
            return null;
        }
    }
    public static int getAgeSafely(@Nullable UserProfile userProfile, int defaultAge) {
        // Falls back to defaultAge only when neither the day nor the year of birth is set.
        Integer age = getAgeSafely(userProfile);
        return (age != null ? age : defaultAge);
    }

    @NonNull
    public static Gender getGenderSafely(@Nullable UserProfile userProfile) {
        return getGenderSafely(userProfile, Gender.defaultGender);
    }
    @NonNull
    public static Gender getGenderSafely(@Nullable UserProfile userProfile, @NonNull Gender defaultGender) {
        // defaultGender applies only when the profile itself is null; a present profile is always
        // mapped by Gender.fromValue, whatever its stored value.
        return userProfile != null ? Gender.fromValue(userProfile.getGender()) : defaultGender;
    }

    @Nullable
    public static String getNameSafely(@Nullable UserProfile userProfile, @Nullable String defaultName) {
        // An empty name is treated like a missing one and yields the default.
        return userProfile != null && !TextUtils.isEmpty(userProfile.getName()) ? userProfile.getName() : defaultName;
    }

    @Nullable
    public static Long getDayOfBirthSafely(@Nullable UserProfile userProfile) {
        if(userProfile == null) {
            return null;
        }
        else if(userProfile.getDayOfBirth() != null && userProfile.getDayOfBirth() != -5364666000000L) {
            return userProfile.getDayOfBirth();
        }
        else if(userProfile.getYearOfBirth() != null && userProfile.getYearOfBirth() != -1) {
            // Keeps today's month and day but moves them into the birth year, clamping the day to
            // that month's length there; for example, today being 29 February with a non-leap
            // birth year gives the 28th.
            DateTime dateTime = new DateTime();
            return dateTime
                    .withYear(userProfile.getYearOfBirth())
                    .withMonthOfYear(dateTime.getMonthOfYear())
                    .withDayOfMonth(Math.min(dateTime.getDayOfMonth(),
                            dateTime.withYear(userProfile.getYearOfBirth()).dayOfMonth().getMaximumValue()))
                    .withTimeAtStartOfDay()
                    .getMillis();
        }
        else {
            return null;
        }
    }
    // Returns the default only when the nullable overload finds neither a usable day nor a usable
    // year.
    public static long getDayOfBirthSafely(@Nullable UserProfile userProfile, long defaultDayOfBirth) {
        Long dayOfBirth = getDayOfBirthSafely(userProfile);
        return dayOfBirth != null ? dayOfBirth : defaultDayOfBirth;
    }

    @NonNull
    public static UnitType getUnitTypeSafely(@Nullable UserProfile userProfile) {
        return getUnitTypeSafely(userProfile, UnitType.METRIC);
    }
    @NonNull
    public static UnitType getUnitTypeSafely(@Nullable UserProfile userProfile, @NonNull UnitType defaultType) {
        // The default unit applies only for a null profile; otherwise UnitType.fromValue maps the
        // stored id, even when it is null.
        return userProfile != null ? UnitType.fromValue(userProfile.getUnitTypeId()) : defaultType;
    }

    // Shares its sentinel check with getDayOfBirthSafely, so both agree on what counts as set.
    public static boolean hasDayOfBirth(@Nullable UserProfile userProfile) {
        return userProfile != null &&
                userProfile.getDayOfBirth() != null &&
                userProfile.getDayOfBirth() != -5364666000000L;
    }
    public static boolean hasYearOfBirth(@Nullable UserProfile userProfile) {
        return userProfile != null && userProfile.getYearOfBirth() != null &&
                userProfile.getYearOfBirth() != -1;
    }

    public static void setDayAndYearOfBirthFromAge(@Nullable UserProfile userProfile, int age) {
        if(userProfile != null) {
            // With age 30, the birth year becomes the current calendar year minus 30, without
            // checking whether this year's birthday has passed.
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            userProfile.setYearOfBirth(thisYear - age);

            if(hasDayOfBirth(userProfile)) {
                // Runs after the year is set, so an exact day keeps its month and day but moves
                // into the new birth year.
                userProfile.setDayOfBirth(new DateTime(userProfile.getDayOfBirth()).withYear(userProfile.getYearOfBirth()).getMillis());
            }
        }
    }

    // endregion helpers

    // region members & their accessors

    @PropertyName(NAME_KEY)
    private String name;
    @PropertyName(NAME_KEY)
    public String getName() {
        return name;
    }
    @PropertyName(NAME_KEY)
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName(DAY_OF_BIRTH_KEY)
    private Long dayOfBirth;
    @PropertyName(DAY_OF_BIRTH_KEY)
    public Long getDayOfBirth() {
        return dayOfBirth;
    }
    @PropertyName(DAY_OF_BIRTH_KEY)
    public void setDayOfBirth(Long dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    @PropertyName(YEAR_OF_BIRTH_KEY)
    private Integer yearOfBirth;
    @PropertyName(YEAR_OF_BIRTH_KEY)
    public Integer getYearOfBirth() { return yearOfBirth; }
    @PropertyName(YEAR_OF_BIRTH_KEY)
    public void setYearOfBirth(Integer yearOfBirth) { this.yearOfBirth = yearOfBirth; }

    @PropertyName(GENDER_KEY)
    private Integer gender;
    @PropertyName(GENDER_KEY)
    public Integer getGender() {
        return gender;
    }
    @PropertyName(GENDER_KEY)
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    @PropertyName(UNIT_KEY)
    private Integer unitTypeId;
    @PropertyName(UNIT_KEY)
    public Integer getUnitTypeId() {
        return unitTypeId;
    }
    @PropertyName(UNIT_KEY)
    public void setUnitTypeId(Integer unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    // endregion members & their accessors

    // region initializers

    @SuppressWarnings("unused")
    public UserProfile() {
        // Empty constructor that leaves every field null, for building the object before values
        // are set.
        name = null;
        dayOfBirth = null;
        yearOfBirth = null;
        gender = null;
        unitTypeId = null;
    }

    public UserProfile(Integer unitTypeId) {
        this(unitTypeId, null);
    }

    public UserProfile(Integer unitTypeId, Integer yearOfBirth) {
        this(unitTypeId, yearOfBirth, null, null, null);
    }

    // Parameters come in the order unit, year, name, day and gender, which differs from the field
    // order, so callers must pass arguments by this position.
    public UserProfile(Integer unitTypeId, Integer yearOfBirth, String name, Long dayOfBirth, Integer gender) {
        this.yearOfBirth = yearOfBirth;
        this.unitTypeId = unitTypeId;
        this.name = name;
        this.dayOfBirth = dayOfBirth;
        this.gender = gender;
    }

    // endregion initializers
}
