/*
 * Parcel creator for Interval. createFromParcel rebuilds an Interval through its Parcel
 * constructor, which must read values in the order they were written, and newArray makes typed
 * arrays.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an Interval back from a parcel.
 */
class IntervalCreator implements Parcelable.Creator<Interval> {
    @Override
    public Interval createFromParcel(Parcel in) {
        return new Interval(in);
    }

    @Override
    public Interval[] newArray(int size) {
        return new Interval[size];
    }
}
