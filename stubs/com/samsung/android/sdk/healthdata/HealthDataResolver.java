// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for HealthDataResolver: insert, read, update and delete records of a data type in one
 * in-memory store. Like the SDK it needs a connected store (else IllegalStateException) and the
 * permissions (else SecurityException). A record gets its datauuid, create_time, update_time and pkg_name (the
 * store's app) as in the SDK; observers of the data type hear of every change.
 */
public class HealthDataResolver {
    /**
     * Records of every data type live in this one static map, shared by all resolvers and stores
     * until clear() empties it.
     */
    private static final Map<String, List<HealthData>> STORE = new LinkedHashMap<>();

    private final HealthDataStore store;
    private final Handler handler;

    public HealthDataResolver(HealthDataStore store) {
        this(store, null);
    }

    public HealthDataResolver(HealthDataStore store, Handler handler) {
        this.store = store;
        this.handler = handler;
    }

    static void clear() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    /**
     * Every operation, inserts, updates and deletes included, asks only for READ permission on the
     * data type; the SDK wants WRITE permission to insert, update or delete.
     */
    private void check(String dataType) {
        if (store == null || !store.isConnected()) throw new IllegalStateException("The store is not connected");
        if (!Boolean.TRUE.equals(new HealthPermissionManager(store).isPermissionAcquired(Collections.singleton(
                new HealthPermissionManager.PermissionKey(dataType, HealthPermissionManager.PermissionType.READ))).values().iterator().next())) {
            throw new SecurityException("No permission for " + dataType);
        }
    }

    private static List<HealthData> records(String dataType) {
        List<HealthData> list = STORE.get(dataType);
        if (list == null) {
            list = new ArrayList<>();
            STORE.put(dataType, list);
        }
        return list;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request) {
        check(request.dataType);
        synchronized (STORE) {
            for (HealthData d : request.data) {
                if (d.getUuid() == null) d.putString("datauuid", UUID.randomUUID().toString());
                long now = System.currentTimeMillis();
                if (!d.values.containsKey("create_time")) d.putLong("create_time", now);
                d.putLong("update_time", now);
                if (!d.values.containsKey("pkg_name")) d.putString("pkg_name", store.getContext().getPackageName());
                records(request.dataType).add(new HealthData(d));
            }
        }
        HealthDataObserver.notifyChange(request.dataType);
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(
                HealthResultHolder.BaseResult.STATUS_SUCCESSFUL, request.data.size()), handler);
    }

    /**
     * The request's properties are never used here, so each record comes back with all of its
     * properties; the SDK returns only the properties asked for.
     */
    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        check(request.dataType);
        List<HealthData> found = new ArrayList<>();
        synchronized (STORE) {
            for (HealthData d : records(request.dataType)) {
                long t = d.getLong("start_time");
                if (request.timeAfter != null && t < request.timeAfter) continue;
                if (request.timeBefore != null && t > request.timeBefore) continue;
                if (request.filter != null && !request.filter.matches(d)) continue;
                found.add(new HealthData(d));
            }
        }
        if (request.sortProperty != null) {
            Comparator<HealthData> order = (a, b) -> Double.compare(number(a, request.sortProperty), number(b, request.sortProperty));
            Collections.sort(found, request.sortOrder == SortOrder.DESC ? order.reversed() : order);
        }
        if (request.count > 0) {
            found = new ArrayList<>(found.subList(Math.min(request.offset, found.size()), Math.min(request.offset + request.count, found.size())));
        }
        return new HealthResultHolder<>(new ReadResult(request.dataType, found), handler);
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> update(UpdateRequest request) {
        check(request.dataType);
        int count = 0;
        synchronized (STORE) {
            for (HealthData d : records(request.dataType)) {
                if (request.filter != null && !request.filter.matches(d)) continue;
                if (request.deviceUuids != null && !Arrays.asList(request.deviceUuids).contains(d.getSourceDevice())) continue;
                String uuid = d.getUuid();
                d.values.putAll(request.healthData.values);
                d.putString("datauuid", uuid);
                d.putLong("update_time", System.currentTimeMillis());
                if (request.healthData.getSourceDevice() != null) d.setSourceDevice(request.healthData.getSourceDevice());
                count++;
            }
        }
        if (count > 0) HealthDataObserver.notifyChange(request.dataType);
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(
                HealthResultHolder.BaseResult.STATUS_SUCCESSFUL, count), handler);
    }

    private static double number(HealthData d, String property) {
        Object v = d.values.get(property);
        return v instanceof Number ? ((Number) v).doubleValue() : 0d;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> delete(DeleteRequest request) {
        check(request.dataType);
        int count = 0;
        synchronized (STORE) {
            for (Iterator<HealthData> it = records(request.dataType).iterator(); it.hasNext(); ) {
                HealthData d = it.next();
                if (request.filter != null && !request.filter.matches(d)) continue;
                it.remove();
                count++;
            }
        }
        if (count > 0) HealthDataObserver.notifyChange(request.dataType);
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(
                HealthResultHolder.BaseResult.STATUS_SUCCESSFUL, count), handler);
    }

    /** Stand-in for HealthDataResolver.Filter: property conditions. */
    public static class Filter {
        private final String property;
        private final Object value;
        private final int op;
        private final List<Filter> parts;

        private Filter(String property, Object value, int op, List<Filter> parts) {
            this.property = property;
            this.value = value;
            this.op = op;
            this.parts = parts;
        }

        /**
         * Only eq, greaterThan (for a Long) and and are offered; the SDK's Filter has more, such
         * as or, not and lessThan.
         */
        public static Filter eq(String property, Object value) {
            return new Filter(property, value, 0, null);
        }

        public static Filter greaterThan(String property, Long value) {
            return new Filter(property, value, 2, null);
        }

        public static Filter and(Filter first, Filter... more) {
            List<Filter> all = new ArrayList<>();
            all.add(first);
            all.addAll(Arrays.asList(more));
            return new Filter(null, null, 1, all);
        }

        boolean matches(HealthData d) {
            if (op == 1) {
                for (Filter f : parts) if (!f.matches(d)) return false;
                return true;
            }
            Object v = d.values.get(property);
            if (op == 2) {
                return v instanceof Number && ((Number) v).doubleValue() > ((Number) value).doubleValue();
            }
            if (v instanceof Number && value instanceof Number) {
                return ((Number) v).doubleValue() == ((Number) value).doubleValue();
            }
            return Objects.equals(v == null ? null : v.toString(), value == null ? null : value.toString());
        }
    }

    public static class InsertRequest {
        final String dataType;
        final List<HealthData> data = new ArrayList<>();

        InsertRequest(String dataType) {
            this.dataType = dataType;
        }

        public void addHealthData(HealthData healthData) {
            data.add(healthData);
        }

        public void addHealthData(List<HealthData> healthData) {
            data.addAll(healthData);
        }

        public static class Builder {
            private String dataType;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public InsertRequest build() {
                if (dataType == null) throw new IllegalStateException("No data type");
                return new InsertRequest(dataType);
            }
        }
    }

    public static class ReadRequest {
        final String dataType;
        final String[] properties;
        final Long timeAfter;
        final Long timeBefore;
        final Filter filter;

        ReadRequest(Builder b) {
            this.dataType = b.dataType;
            this.properties = b.properties;
            this.timeAfter = b.timeAfter;
            this.timeBefore = b.timeBefore;
            this.filter = b.filter;
            this.sortProperty = b.sortProperty;
            this.sortOrder = b.sortOrder;
            this.offset = b.offset;
            this.count = b.count;
        }

        final String sortProperty;
        final SortOrder sortOrder;
        final int offset;
        final int count;

        public static class Builder {
            String dataType;
            String sortProperty;
            SortOrder sortOrder;
            int offset;
            int count;
            String[] properties;
            Long timeAfter;
            Long timeBefore;
            Filter filter;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public Builder setProperties(String[] properties) {
                this.properties = properties;
                return this;
            }

            public Builder setTimeAfter(long time) {
                this.timeAfter = time;
                return this;
            }

            public Builder setTimeBefore(long time) {
                this.timeBefore = time;
                return this;
            }

            public Builder setFilter(Filter filter) {
                this.filter = filter;
                return this;
            }

            public Builder setSort(String property, SortOrder order) {
                this.sortProperty = property;
                this.sortOrder = order;
                return this;
            }

            /** Only count records from the offset on (count 0: all). */
            public Builder setResultCount(int offset, int count) {
                this.offset = offset;
                this.count = count;
                return this;
            }

            public ReadRequest build() {
                if (dataType == null) throw new IllegalStateException("No data type");
                return new ReadRequest(this);
            }
        }
    }

    public static class UpdateRequest {
        final String dataType;
        final Filter filter;
        final HealthData healthData;

        UpdateRequest(Builder b) {
            this.dataType = b.dataType;
            this.filter = b.filter;
            this.healthData = b.healthData;
            this.deviceUuids = b.deviceUuids;
        }

        final String[] deviceUuids;

        /** Its fields can be read (and set) as the request is assembled. */
        public static class Builder {
            public String dataType;
            public Filter filter;
            public HealthData healthData;
            /** The source devices whose records may be updated (null: any). */
            public String[] deviceUuids;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public Builder setFilter(Filter filter) {
                this.filter = filter;
                return this;
            }

            public Builder setHealthData(HealthData healthData) {
                this.healthData = healthData;
                return this;
            }

            public UpdateRequest build() {
                if (dataType == null || healthData == null) throw new IllegalStateException("No data type or data");
                return new UpdateRequest(this);
            }
        }
    }

    public static class DeleteRequest {
        final String dataType;
        final Filter filter;

        DeleteRequest(Builder b) {
            this.dataType = b.dataType;
            this.filter = b.filter;
        }

        public static class Builder {
            String dataType;
            Filter filter;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public Builder setFilter(Filter filter) {
                this.filter = filter;
                return this;
            }

            public DeleteRequest build() {
                if (dataType == null) throw new IllegalStateException("No data type");
                return new DeleteRequest(this);
            }
        }
    }

    public enum SortOrder {
        ASC, DESC
    }

    /** Stand-in for HealthDataResolver.ReadResult: the records read, in insertion order. */
    public static class ReadResult extends HealthResultHolder.BaseResult implements Iterable<HealthData> {
        private final String dataType;
        private final List<HealthData> data;

        ReadResult(String dataType, List<HealthData> data) {
            super(STATUS_SUCCESSFUL, data.size());
            this.dataType = dataType;
            this.data = data;
        }

        public String getDataType() {
            return dataType;
        }

        @Override
        public Iterator<HealthData> iterator() {
            return Collections.unmodifiableList(data).iterator();
        }

        /** The records as rows, one column per property any of them has. */
        public Cursor getResultCursor() {
            LinkedHashSet<String> columns = new LinkedHashSet<>();
            for (HealthData d : data) columns.addAll(d.values.keySet());
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (HealthData d : data) {
                Object[] row = new Object[columns.size()];
                int i = 0;
                for (String column : columns) row[i++] = d.values.get(column);
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Frees nothing here; in the SDK, close releases the result's resources.
         */
        public void close() {}
    }
}
