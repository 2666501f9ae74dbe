/*
 * Holds bedtime and wake time in milliseconds for the reminding-times step. The values come from
 * Defaults offsets, from a Parcel, or from AppSettings. Validation fails when either time equals
 * the fixed value -5364666000000L. writeToParcel and the Parcel constructor must read and write
 * the base class fields first, then bedtime, then wakeTime.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.Defaults;

public class SleepingTimeModel extends BaseValidationModel {

    /**
     * Times in milliseconds. The fixed value -5364666000000L marks a time as invalid in
     * getValidationError.
     */
    long bedtime;
    long wakeTime;

    public SleepingTimeModel() {
        // Each default is a Defaults offset applied to the current time.
        bedtime = Defaults.plusEightHours(System.currentTimeMillis());
        wakeTime = Defaults.plusTwentyHours(System.currentTimeMillis());
    }

    /**
     * The read order must match writeToParcel: base class data first, then bedtime, then wakeTime.
     */
    public SleepingTimeModel(Parcel in) {
        super(in);

        bedtime = in.readLong();
        wakeTime = in.readLong();
    }

    public SleepingTimeModel(final AppSettings preferences) {
        // The stored bedtime for now is used unless it equals the fixed value, in which case the
        // Defaults offset applies. Each call reads the clock again.
        if (preferences.getBedtimeFor(System.currentTimeMillis()) == -5364666000000L) {
            bedtime = Defaults.plusEightHours(System.currentTimeMillis());
        } else {
            bedtime = preferences.getBedtimeFor(System.currentTimeMillis());
        }

        // Same fallback rule for wake time, using the twenty-hour offset.
        if (preferences.getWakeTimeFor(System.currentTimeMillis()) == -5364666000000L) {
            wakeTime = Defaults.plusTwentyHours(System.currentTimeMillis());
        } else {
            wakeTime = preferences.getWakeTimeFor(System.currentTimeMillis());
        }
    }

    /**
     * Returns the invalid-times message if either time equals the fixed value, otherwise null.
     * Callers test the result with TextUtils.isEmpty.
     */
    public final String getValidationError(final Context context) {
        if (wakeTime == -5364666000000L || bedtime == -5364666000000L) {
            return context.getString(R.string.preference_reminder_times_invalid_message);
        }

        return null;
    }

    public static final Parcelable.Creator<SleepingTimeModel> CREATOR = new SleepingTimeModelCreator();

    @Override
    public int describeContents() {
        // The base class result is ignored, and this method always returns 0.
        super.describeContents();

        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Written after the base class data, in the order the Parcel constructor reads it.
        out.writeLong(bedtime);
        out.writeLong(wakeTime);
    }

}
