package com.zalrano.hydrocoach;

/**
 * Empty holder; the permission constant lives in Manifest$permission.
 */
public final class Manifest {
}
