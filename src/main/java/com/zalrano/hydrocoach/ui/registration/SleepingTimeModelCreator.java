/*
 * Android calls this Parcelable.Creator when it unparcels a SleepingTimeModel. The Parcel
 * constructor must read the fields in the order they were written, and newArray only allocates an
 * empty array.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SleepingTimeModel from its parcel.
 */
class SleepingTimeModelCreator implements Parcelable.Creator<SleepingTimeModel> {

    @Override
    public SleepingTimeModel createFromParcel(Parcel in) {
        return new SleepingTimeModel(in);
    }

    @Override
    public SleepingTimeModel[] newArray(int size) {
        return new SleepingTimeModel[size];
    }
}
