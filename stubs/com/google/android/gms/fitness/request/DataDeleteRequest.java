// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Stand-in for DataDeleteRequest: data types and/or sources to delete over a time interval. */
public final class DataDeleteRequest {
    private final long startNanos;
    private final long endNanos;
    private final List<DataType> dataTypes;
    private final List<DataSource> dataSources;
    private final boolean deleteAllData;

    DataDeleteRequest(Builder b) {
        this.startNanos = b.startNanos;
        this.endNanos = b.endNanos;
        this.dataTypes = Collections.unmodifiableList(new ArrayList<>(b.dataTypes));
        this.dataSources = Collections.unmodifiableList(new ArrayList<>(b.dataSources));
        this.deleteAllData = b.deleteAllData;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public List<DataSource> getDataSources() {
        return dataSources;
    }

    public boolean deleteAllData() {
        return deleteAllData;
    }

    public static final class Builder {
        long startNanos;
        long endNanos;
        final List<DataType> dataTypes = new ArrayList<>();
        final List<DataSource> dataSources = new ArrayList<>();
        boolean deleteAllData;

        /**
         * Times are kept in nanoseconds, where Google Fit keeps milliseconds, so getStartTime and
         * getEndTime here keep precision finer than a millisecond.
         */
        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startNanos = unit.toNanos(start);
            endNanos = unit.toNanos(end);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder addDataSource(DataSource dataSource) {
            dataSources.add(dataSource);
            return this;
        }

        public Builder deleteAllData() {
            deleteAllData = true;
            return this;
        }

        public DataDeleteRequest build() {
            if (startNanos <= 0 || endNanos <= startNanos) throw new IllegalStateException("Must specify a valid time interval");
            // Only data types, data sources and deleteAllData count here, because this stub has no
            // sessions; Google Fit's builder can also mark sessions for deletion.
            if (!deleteAllData && dataTypes.isEmpty() && dataSources.isEmpty()) {
                throw new IllegalStateException("No data or session marked for deletion");
            }
            return new DataDeleteRequest(this);
        }
    }
}
