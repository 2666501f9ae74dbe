// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for DataSet: data points of one data source. */
public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }

    void addPoint(DataPoint point) {
        if (!point.getDataType().equals(getDataType())) {
            throw new IllegalArgumentException("Conflicting data types found " + point.getDataType() + " vs " + getDataType());
        }
        dataPoints.add(point);
    }

    @Override
    public String toString() {
        return "DataSet{" + dataSource.getStreamIdentifier() + " " + dataPoints + "}";
    }

    public static final class Builder {
        private final DataSet set;

        Builder(DataSource dataSource) {
            set = new DataSet(dataSource);
        }

        public Builder add(DataPoint point) {
            set.addPoint(point);
            return this;
        }

        public Builder addAll(Iterable<DataPoint> points) {
            for (DataPoint p : points) set.addPoint(p);
            return this;
        }

        public DataSet build() {
            return set;
        }
    }
}
