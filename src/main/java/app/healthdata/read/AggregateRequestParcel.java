/*
 * Immutable aggregate-query descriptor that implements HealthDataResolver.AggregateRequest and
 * crosses processes as a Parcelable. One constructor takes the query parts directly, the other
 * rebuilds them from a Parcel, and writeToParcel emits the same fields in the same sequence, so
 * those two must always change together. Aggregate terms and group keys travel as typed lists
 * through their own CREATORs, while the sort option and the filter go as nested parcelables.
 */
package app.healthdata.read;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.HealthDataResolver;

import app.parcel.TypedParcelCreator;

import java.util.ArrayList;
import java.util.List;

/** The default {@link HealthDataResolver.AggregateRequest} implementation carried across processes. */
public final class AggregateRequestParcel implements Parcelable, HealthDataResolver.AggregateRequest {

    public final String dataType;
    public final String packageName;
    public final List functions;
    public final List groups;
    public final SortOption sort;
    public final HealthDataResolver.Filter filter;
    public final List properties;
    public final String timeGroupId;
    public final long startTime;
    public final long endTime;
    public final String sourceDevice;
    public final String timeZone;
    public final long localStartTime;
    public final long localEndTime;

    /**
     * The two Long local-time arguments are unboxed into long fields here, so passing null throws
     * NullPointerException; the other reference arguments are stored as given without checks.
     */
    public AggregateRequestParcel(
            String dataType,
            String packageName,
            List functions,
            List groups,
             SortOption sort,
             HealthDataResolver.Filter filter,
             List properties,
            String timeGroupId,
            long startTime,
            long endTime,
             String sourceDevice,
             String timeZone,
            Long localStartTime,
            Long localEndTime) {
        this.dataType = dataType;
        this.packageName = packageName;
        this.functions = functions;
        this.groups = groups;
        this.sort = sort;
        this.filter = filter;
        this.properties = properties;
        this.timeGroupId = timeGroupId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sourceDevice = sourceDevice;
        this.timeZone = timeZone;
        this.localStartTime = localStartTime;
        this.localEndTime = localEndTime;
    }

    /**
     * Reads fields strictly in the order writeToParcel writes them; a parcel carries no field
     * names, so reordering or adding a field on one side shifts every later read.
     */
    public AggregateRequestParcel(Parcel in) {
        dataType = in.readString();
        packageName = in.readString();
        functions = in.createTypedArrayList(AggregateTerm.CREATOR);
        groups = in.createTypedArrayList(GroupKey.CREATOR);
        sort = in.readParcelable(SortOption.class.getClassLoader());
        filter = in.readParcelable(HealthDataResolver.Filter.class.getClassLoader());
        // properties always comes back as a non-null list, filled in place by readStringList.
        properties = new ArrayList();
        in.readStringList(properties);
        timeGroupId = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        sourceDevice = in.readString();
        timeZone = in.readString();
        localStartTime = in.readLong();
        localEndTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        dest.writeString(dataType);
        dest.writeString(packageName);
        dest.writeTypedList(functions);
        dest.writeTypedList(groups);
        // The nested parcelables are written with flags 0 and read back using the class loader of
        // their declared types, SortOption and Filter.
        dest.writeParcelable(sort, 0);
        dest.writeParcelable(filter, 0);
        dest.writeStringList(properties);
        dest.writeString(timeGroupId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(sourceDevice);
        dest.writeString(timeZone);
        dest.writeLong(localStartTime);
        dest.writeLong(localEndTime);
    }

    public static final Parcelable.Creator<AggregateRequestParcel> CREATOR = new TypedParcelCreator(29);
}
