/*
 * Parcelable pair of a required property name and an optional source id, written to and read from
 * a Parcel in that order.
 */
package app.healthdata.read;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReadProperty implements Parcelable {
    public static final Parcelable.Creator<ReadProperty> CREATOR = new DeleteRequestCreator(1);
    public final String property;
    public final String sourceId;

    public ReadProperty(String property, String sourceId) {
        // The name is checked here only; sourceId may be null.
        if (property == null || property.isEmpty()) {
            throw new IllegalArgumentException("Null or empty property for read request is not allowed");
        }
        this.property = property;
        this.sourceId = sourceId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Only the property name is shown; sourceId is left out.
        return property;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor below, which reads property and then
        // sourceId.
        parcel.writeString(property);
        parcel.writeString(sourceId);
    }

    /**
     * Unlike the public constructor, this path does not reject a null or empty property.
     */
    public ReadProperty(Parcel parcel) {
        property = parcel.readString();
        sourceId = parcel.readString();
    }
}
