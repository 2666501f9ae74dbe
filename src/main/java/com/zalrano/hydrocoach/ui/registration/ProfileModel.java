/*
 * Holds the profile entered during registration: name, gender, age, height, unit choice, birth
 * date, a flag and weight. It can be built from fixed defaults, from the values in AppSettings or
 * from a Parcel. The static checks treat -1, and for the name also the text "-1", as "not set".
 * getValidationError combines those checks into one message, or null when the profile is complete.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, after
 * the superclass part, so the two must change together.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;

public class ProfileModel extends BaseValidationModel {

    String name;
    int gender;
    int age;
    int height;
    boolean useMetric;
    long birthDate;
    boolean isFlagged;
    int weight;

    /**
     * Every field starts at its "not set" marker, so getValidationError reports the profile as
     * incomplete until real values are filled in.
     */
    public ProfileModel()
    {
        this.name = "-1";
        this.gender = -1;
        this.age = -1;
        this.height = -1;
        this.useMetric = false;
        this.birthDate = -5364666000000L;
        this.isFlagged = false;
        this.weight = -1;
    }

    /**
     * Reads the superclass state first, then each field in writeToParcel's order; booleans arrive
     * as ints, and any nonzero value means true.
     */
    public ProfileModel(Parcel parcel) {
        super(parcel);
        this.name = parcel.readString();
        this.gender = parcel.readInt();
        this.age = parcel.readInt();
        this.height = parcel.readInt();
        this.useMetric = (parcel.readInt() != 0);
        this.birthDate = parcel.readLong();
        this.isFlagged = (parcel.readInt() != 0);
        this.weight = parcel.readInt();

    }

    public ProfileModel(AppSettings settings)
    {
        this.name = settings.getUserName();
        this.gender = settings.getGender();
        this.age = settings.getAge();
        this.height = settings.getHeight();
        this.useMetric = settings.isUseMetric();
        this.birthDate = settings.getBirthDate();
        this.isFlagged = settings.isFlagged();
        this.weight = settings.getWeight();
    }

    public static boolean isNameSet(String name)
    {
        return !TextUtils.isEmpty(name) && !name.equals("-1");
    }

    public static boolean isGenderSet(int gender)
    {
        return gender != -1;
    }

    public static boolean isAgeValid(int age)
    {
        // Accepts 1 to 110 inclusive; the -1 test is already excluded by the range.
        return age != -1 && (age > 0 && age < 111);
    }

    /**
     * Null or empty text gives false, and so does text that Integer.parseInt rejects, such as
     * "abc" or "12.5"; "35" gives true and "120" gives false.
     */
    public static boolean isAgeValid(String ageS)
    {
        boolean ageValid = false;

        if (!TextUtils.isEmpty(ageS)) {
            try {
                int age = Integer.parseInt(ageS);
                ageValid = isAgeValid(age);

            } catch (Exception ignore) {
            }
        }

        return ageValid;
    }

    public static boolean isHeightValid(int height)
    {
        // Any positive height passes; there is no upper bound, unlike age.
        return height != -1 && height > 0;
    }

    public static boolean isHeightValid(String heightS) {
        boolean heightSet = false;

        if (!TextUtils.isEmpty(heightS)) {
            try {
                int height = Integer.parseInt(heightS);
                heightSet = isHeightValid(height);

            } catch (Exception ignore) {
            }
        }
        return heightSet;
    }

    public final String getValidationError(Context context)
    {
        boolean nameSet = isNameSet(name);
        boolean genderSet = isGenderSet(gender);
        boolean ageSet = isAgeValid(age);
        boolean heightSet = isHeightValid(height);
        String error = null;

        // Only a missing name gets its own message; for example, name "-1" with gender 0, age 30
        // and height 180 yields the name-only text. Any other gap yields the general text, and a
        // complete profile returns null.
        if ( (!nameSet) && genderSet && ageSet && heightSet) {
            error = context.getString(R.string.register_profile_error_only_name);
        } else if(!(nameSet && genderSet && ageSet && heightSet)) {
            error = context.getString(R.string.register_profile_error);
        }

        return error;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.name);
        out.writeInt(this.gender);
        out.writeInt(this.age);
        out.writeInt(this.height);
        out.writeInt((this.useMetric) ? 1 : 0);
        out.writeLong(this.birthDate);
        out.writeInt((this.isFlagged) ? 1 : 0 );
        out.writeInt(this.weight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProfileModel> CREATOR = new ProfileModelCreator();
}
