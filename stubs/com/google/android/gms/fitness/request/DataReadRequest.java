// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Stand-in for DataReadRequest: the data types to read over a time range (raw points, no buckets). */
public final class DataReadRequest {
    private final List<DataType> dataTypes;
    private final long startNanos;
    private final long endNanos;
    private final int limit;

    DataReadRequest(Builder b) {
        // read(null) adds a null entry, while Google Fit's builder rejects a null data type.
        this.dataTypes = Collections.unmodifiableList(new ArrayList<>(b.dataTypes));
        this.startNanos = b.startNanos;
        this.endNanos = b.endNanos;
        this.limit = b.limit;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public int getLimit() {
        return limit;
    }

    public static final class Builder {
        final List<DataType> dataTypes = new ArrayList<>();
        long startNanos;
        long endNanos;
        int limit;

        public Builder read(DataType dataType) {
            if (!dataTypes.contains(dataType)) dataTypes.add(dataType);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startNanos = unit.toNanos(start);
            endNanos = unit.toNanos(end);
            return this;
        }

        public Builder setLimit(int limit) {
            // Any limit is kept as given, zero and negatives included, whereas Google Fit's
            // builder rejects a limit that is not positive.
            this.limit = limit;
            return this;
        }

        public DataReadRequest build() {
            if (dataTypes.isEmpty()) throw new IllegalStateException("Must add at least one data source or data type");
            if (startNanos <= 0 || endNanos < startNanos) throw new IllegalStateException("Invalid start/end time");
            return new DataReadRequest(this);
        }
    }
}
