package com.zalrano.hydrocoach;

public final class Manifest$permission {
    /**
     * Full permission name, prefixed with this app's package name.
     */
    public static final String C2D_MESSAGE = "com.zalrano.hydrocoach.permission.C2D_MESSAGE";
}
