/*
 * Delete request naming a data type, an optional filter and a list of record UUID strings,
 * implementing HealthDataResolver.DeleteRequest and parcelled field by field. The Parcel
 * constructor reads dataType, filter and uuids in the exact order writeToParcel writes them.
 */
package app.healthdata.read;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.HealthDataResolver;

import java.util.ArrayList;
import java.util.List;

/** The delete request descriptor exchanged with the Health data service. */
public final class DeleteRequestParcel implements Parcelable, HealthDataResolver.DeleteRequest {

    public final String dataType;
    public final HealthDataResolver.Filter filter;
    public List uuids = null;

    public DeleteRequestParcel( String dataType,  HealthDataResolver.Filter filter,  List uuids) {
        this.dataType = dataType;
        this.filter = filter;
        this.uuids = uuids;
    }

    public DeleteRequestParcel(Parcel in) {
        dataType = in.readString();
        filter = in.readParcelable(HealthDataResolver.Filter.class.getClassLoader());
        // uuids comes back as a non-null list filled in place by readStringList, not as null.
        uuids = new ArrayList();
        in.readStringList(uuids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        dest.writeString(dataType);
        // The filter is written with flags 0 and read back with the Filter class loader, so the
        // receiving side needs that class on its loader.
        dest.writeParcelable(filter, 0);
        dest.writeStringList(uuids);
    }

    public static final Parcelable.Creator<DeleteRequestParcel> CREATOR = new Parcelable.Creator<DeleteRequestParcel>() {
        @Override
        public DeleteRequestParcel createFromParcel(Parcel source) {
            return new DeleteRequestParcel(source);
        }

        @Override
        public DeleteRequestParcel[] newArray(int size) {
            return new DeleteRequestParcel[size];
        }
    };
}
