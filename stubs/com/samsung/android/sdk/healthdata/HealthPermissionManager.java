// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for HealthPermissionManager: every permission is granted or refused as a test set it. */
public class HealthPermissionManager {
    private static boolean granted;

    public HealthPermissionManager(HealthDataStore store) {}

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        boolean g;
        synchronized (HealthPermissionManager.class) {
            // Every key gets the one flag a test set, while the SDK reports each permission as the
            // user granted or refused it.
            g = granted;
        }
        Map<PermissionKey, Boolean> map = new HashMap<>();
        for (PermissionKey k : keys) map.put(k, g);
        return map;
    }

    /** The older form without an activity: answered as below. */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys) {
        return requestPermissions(keys, null);
    }

    /** Answers the permission screen at once with the state a test set. */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        Map<PermissionKey, Boolean> map = isPermissionAcquired(keys);
        return new HealthResultHolder<>(new PermissionResult(map), null);
    }

    /** TEST ONLY: whether Samsung Health grants the app's permissions. */
    public static synchronized void setPermissionsGrantedForTests(boolean value) {
        granted = value;
    }

    public enum PermissionType {
        READ, WRITE
    }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        public String getDataType() {
            return dataType;
        }

        public PermissionType getPermissionType() {
            return permissionType;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PermissionKey && ((PermissionKey) o).dataType.equals(dataType)
                    && ((PermissionKey) o).permissionType == permissionType;
        }

        @Override
        public int hashCode() {
            return dataType.hashCode() * 31 + permissionType.hashCode();
        }
    }

    public static class PermissionResult extends HealthResultHolder.BaseResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            super(STATUS_SUCCESSFUL, resultMap.size());
            this.resultMap = Collections.unmodifiableMap(resultMap);
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }
}
