/*
 * Parcelable creator for ProfileModel. It delegates to ProfileModel's parcel constructor, and
 * newArray returns an array of nulls of the given size.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ProfileModel from its parcel.
 */
class ProfileModelCreator implements Parcelable.Creator<ProfileModel> {

    @Override
    public ProfileModel createFromParcel(Parcel in) {
        return new ProfileModel(in);
    }

    @Override
    public ProfileModel[] newArray(int size) {
        return new ProfileModel[size];
    }
}
