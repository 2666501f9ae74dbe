/*
 * Group-by key pairing a name with a value, both required and non-empty; it parcels the two
 * strings in the same order it reads them.
 */
package app.healthdata.read;

import android.os.Parcel;
import android.os.Parcelable;

/** A named group-by column key. */
public final class GroupKey implements Parcelable {

    public final String name;
    public final String value;

    public GroupKey(  String name,  String value) {
        // A null or empty name or value throws IllegalArgumentException, but the Parcel
        // constructor does no such check.
        if (name == null || name.isEmpty() || value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Insufficient arguments for group");
        }
        this.name = name;
        this.value = value;
    }

    public GroupKey(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public String toString() {
        // Only the name is returned; the value is left out.
        return name;
    }

    public static final Parcelable.Creator<GroupKey> CREATOR = new Parcelable.Creator<GroupKey>() {
        @Override
        public GroupKey createFromParcel(Parcel source) {
            return new GroupKey(source);
        }

        @Override
        public GroupKey[] newArray(int size) {
            return new GroupKey[size];
        }
    };
}
