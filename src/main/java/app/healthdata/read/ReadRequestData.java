/*
 * Parcelable carrier for a health-data read request: data type, time window, source, sort options,
 * filter, requested properties, package names, a flag byte, timeout and an update window. It also
 * implements the SDK's HealthDataResolver.ReadRequest. One constructor takes every value from the
 * caller. The other rebuilds the object from a Parcel, reading the values in the same order that
 * writeToParcel wrote them.
 */
package app.healthdata.read;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.HealthDataResolver;

import java.util.ArrayList;
import java.util.List;

public final class ReadRequestData implements Parcelable, HealthDataResolver.ReadRequest {
    public static final Parcelable.Creator<ReadRequestData> CREATOR = new ElteRenHost(1);
    public final String dataType;
    public final long startTime;
    public final long endTime;
    public final int sourceType;
    public final HealthDataResolver.Filter filter;
    public final int sortType;
    /**
     * Unlike the other fields, properties and packageNames are not final, so these lists can be
     * replaced after construction.
     */
    public List properties;
    public final byte flag;
    public List packageNames;
    public final long timeout;
    public final String sortKey;
    public final String sortOrder;
    public final long updatedAfter;
    public final long updatedBefore;
    public final String packageName;
    public final String sourceDeviceId;


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // This write order is the wire format. The Parcel constructor reads the same sixteen
        // values in the same order, so any field added, removed or moved must change in both
        // places.
        parcel.writeString(this.dataType);
        parcel.writeString(this.packageName);
        parcel.writeString(this.sourceDeviceId);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeInt(this.sourceType);
        parcel.writeInt(this.sortType);
        // writeParcelable stores the filter's class name, which readParcelable resolves through
        // the Filter class loader when the request is read back.
        parcel.writeParcelable(this.filter, 0);
        // The reader rebuilds these elements with ReadProperty.CREATOR, so the list is expected to
        // hold ReadProperty objects.
        parcel.writeTypedList(this.properties);
        parcel.writeStringList(this.packageNames);
        parcel.writeByte(this.flag);
        parcel.writeLong(this.timeout);
        parcel.writeString(this.sortKey);
        parcel.writeString(this.sortOrder);
        parcel.writeLong(this.updatedAfter);
        parcel.writeLong(this.updatedBefore);
    }

    public ReadRequestData(Parcel parcel) {
        this.dataType = parcel.readString();
        this.packageName = parcel.readString();
        this.sourceDeviceId = parcel.readString();
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.sourceType = parcel.readInt();
        this.sortType = parcel.readInt();
        this.filter = (HealthDataResolver.Filter) parcel.readParcelable(HealthDataResolver.Filter.class.getClassLoader());
        // Rebuilds the property list through ReadProperty.CREATOR, matching the typed list that
        // was written.
        this.properties = parcel.createTypedArrayList(ReadProperty.CREATOR);
        // readStringList fills an existing list rather than creating one, so an empty list is made
        // first.
        this.packageNames = new ArrayList();
        parcel.readStringList(this.packageNames);
        this.flag = parcel.readByte();
        this.timeout = parcel.readLong();
        this.sortKey = parcel.readString();
        this.sortOrder = parcel.readString();
        this.updatedAfter = parcel.readLong();
        this.updatedBefore = parcel.readLong();
    }

    /**
     * Keeps the caller's lists by reference without copying them. updatedAfter and updatedBefore
     * arrive as boxed Longs and are unboxed into long fields, so passing null for either throws a
     * NullPointerException.
     */
    public ReadRequestData(String dataType, String sourceDeviceId, HealthDataResolver.Filter filter, List properties, List packageNames, byte flag, String packageName, long startTime, long endTime, int sourceType, int sortType, long timeout, String sortKey, String sortOrder, Long updatedAfter, Long updatedBefore) {
        this.dataType = dataType;
        this.sourceDeviceId = sourceDeviceId;
        this.packageName = packageName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sourceType = sourceType;
        this.sortType = sortType;
        this.filter = filter;
        this.properties = properties;
        this.packageNames = packageNames;
        this.flag = flag;
        this.timeout = timeout;
        this.sortKey = sortKey;
        this.sortOrder = sortOrder;
        this.updatedAfter = updatedAfter;
        this.updatedBefore = updatedBefore;
    }
}
