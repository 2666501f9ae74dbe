package com.zalrano.hydrocoach;

/**
 * Empty holder; the permission constant lives in Manifest.permission.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Full permission name, prefixed with this app's package name.
         */
        public static final String C2D_MESSAGE = "com.zalrano.hydrocoach.permission.C2D_MESSAGE";
    }
}
