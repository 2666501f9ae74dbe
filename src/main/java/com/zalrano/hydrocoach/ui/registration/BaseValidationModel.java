/*
 * Parcelable base class. Subclasses must read and write their own fields after these calls, so
 * that errorMessage stays at the front of the parcel.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the registration models: carries the validation message of a failed step, which the step
 * shows when it is created again from the model. It travels first in the parcel.
 */
public abstract class BaseValidationModel implements Parcelable {

    String errorMessage;

    BaseValidationModel() {
    }

    BaseValidationModel(Parcel in) {
        errorMessage = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(errorMessage);
    }
}
