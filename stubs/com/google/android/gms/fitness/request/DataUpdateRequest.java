// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

/** Stand-in for DataUpdateRequest: replaces the data of a data set's type within a time interval. */
public final class DataUpdateRequest {
    private final DataSet dataSet;
    private final long startNanos;
    private final long endNanos;

    DataUpdateRequest(Builder b) {
        this.dataSet = b.dataSet;
        this.startNanos = b.startNanos;
        this.endNanos = b.endNanos;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public static final class Builder {
        DataSet dataSet;
        long startNanos;
        long endNanos;

        public Builder setDataSet(DataSet dataSet) {
            this.dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startNanos = unit.toNanos(start);
            endNanos = unit.toNanos(end);
            return this;
        }

        /**
         * Only the data set and the interval are checked; Google Fit's builder also rejects data
         * points that fall outside the interval.
         */
        public DataUpdateRequest build() {
            if (dataSet == null) throw new IllegalStateException("Must set the data set");
            if (startNanos <= 0 || endNanos < startNanos) throw new IllegalStateException("Must specify a valid time interval");
            return new DataUpdateRequest(this);
        }
    }
}
