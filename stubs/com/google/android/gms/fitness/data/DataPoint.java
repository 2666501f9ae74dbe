// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/** Stand-in for DataPoint: values of a data type at a time (or over a time interval), in nanoseconds. */
public final class DataPoint {
    private final DataSource dataSource;
    private final Value[] values;
    private long startNanos;
    private long endNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        java.util.List<Field> fields = dataSource.getDataType().getFields();
        this.values = new Value[fields.size()];
        for (int i = 0; i < values.length; i++) values[i] = new Value(fields.get(i).getFormat());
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

    public Value getValue(Field field) {
        return values[getDataType().indexOf(field)];
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return "DataPoint{" + java.util.Arrays.toString(values) + "@[" + startNanos + ", " + endNanos + "] " + dataSource.getStreamIdentifier() + "}";
    }

    public static final class Builder {
        private final DataPoint point;
        /**
         * Only build() checks this flag. The Google Fit builder also throws IllegalStateException
         * when setters are called after build().
         */
        private boolean built;

        Builder(DataSource dataSource) {
            point = new DataPoint(dataSource);
        }

        public Builder setField(Field field, float value) {
            point.getValue(field).setFloat(value);
            return this;
        }

        public Builder setField(Field field, int value) {
            point.getValue(field).setInt(value);
            return this;
        }

        public Builder setFloatValues(float... values) {
            // Writes as many values as are passed, with no count check: fewer leave the later
            // fields unset, and more throw ArrayIndexOutOfBoundsException. Google Fit rejects a
            // count that differs from the data type's fields.
            for (int i = 0; i < values.length; i++) point.values[i].setFloat(values[i]);
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            point.startNanos = point.endNanos = unit.toNanos(timestamp);
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            point.startNanos = unit.toNanos(start);
            point.endNanos = unit.toNanos(end);
            return this;
        }

        public DataPoint build() {
            if (built) throw new IllegalStateException("DataPoint#build should not be called multiple times.");
            built = true;
            return point;
        }
    }
}
