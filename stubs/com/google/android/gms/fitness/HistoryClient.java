// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for HistoryClient: one in-memory store of data points for the device. Every call fails
 * with FitnessStatusCodes.NEEDS_OAUTH_PERMISSIONS (5000) unless the permissions were granted.
 */
public class HistoryClient {
    private static final int NEEDS_OAUTH_PERMISSIONS = 5000;
    /**
     * One static store is shared by every client and account, unlike Google Fit, which keeps each
     * account's history apart; Fitness.resetForTests empties it.
     */
    private static final List<DataPoint> STORE = new ArrayList<>();

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    static void clear() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    private boolean permitted() {
        return GoogleSignIn.hasPermissions(account, (GoogleSignInOptionsExtension) null);
    }

    private static <T> Task<T> denied() {
        return Tasks.forException(new ApiException(new Status(NEEDS_OAUTH_PERMISSIONS, "The app needs OAuth permissions")));
    }

    private static boolean within(DataPoint p, long startNanos, long endNanos) {
        long s = p.getStartTime(TimeUnit.NANOSECONDS);
        long e = p.getEndTime(TimeUnit.NANOSECONDS);
        return s >= startNanos && e <= endNanos;
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (!permitted()) return denied();
        synchronized (STORE) {
            STORE.addAll(dataSet.getDataPoints());
        }
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (!permitted()) return denied();
        long start = request.getStartTime(TimeUnit.NANOSECONDS);
        long end = request.getEndTime(TimeUnit.NANOSECONDS);
        List<DataSet> sets = new ArrayList<>();
        synchronized (STORE) {
            for (DataType type : request.getDataTypes()) {
                Map<DataSource, DataSet.Builder> bySource = new LinkedHashMap<>();
                int n = 0;
                for (DataPoint p : STORE) {
                    if (!p.getDataType().equals(type) || !within(p, start, end)) continue;
                    if (request.getLimit() > 0 && n >= request.getLimit()) break;
                    DataSet.Builder b = bySource.get(p.getDataSource());
                    if (b == null) {
                        b = DataSet.builder(p.getDataSource());
                        bySource.put(p.getDataSource(), b);
                    }
                    b.add(p);
                    n++;
                }
                if (bySource.isEmpty()) {
                    sets.add(DataSet.builder(new DataSource.Builder().setDataType(type)
                            .setType(DataSource.TYPE_DERIVED).build()).build());
                } else {
                    for (DataSet.Builder b : bySource.values()) sets.add(b.build());
                }
            }
        }
        return Tasks.forResult(new DataReadResponse(sets));
    }

    public Task<Void> deleteData(DataDeleteRequest request) {
        if (!permitted()) return denied();
        long start = request.getStartTime(TimeUnit.NANOSECONDS);
        long end = request.getEndTime(TimeUnit.NANOSECONDS);
        synchronized (STORE) {
            for (Iterator<DataPoint> it = STORE.iterator(); it.hasNext(); ) {
                DataPoint p = it.next();
                boolean matches = request.deleteAllData()
                        || request.getDataTypes().contains(p.getDataType())
                        || request.getDataSources().contains(p.getDataSource());
                if (matches && within(p, start, end)) it.remove();
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateData(DataUpdateRequest request) {
        if (!permitted()) return denied();
        long start = request.getStartTime(TimeUnit.NANOSECONDS);
        long end = request.getEndTime(TimeUnit.NANOSECONDS);
        DataSet set = request.getDataSet();
        synchronized (STORE) {
            for (Iterator<DataPoint> it = STORE.iterator(); it.hasNext(); ) {
                DataPoint p = it.next();
                if (p.getDataSource().equals(set.getDataSource()) && within(p, start, end)) it.remove();
            }
            STORE.addAll(set.getDataPoints());
        }
        return Tasks.forResult(null);
    }
}
