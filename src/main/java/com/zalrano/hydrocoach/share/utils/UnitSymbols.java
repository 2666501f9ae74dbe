package com.zalrano.hydrocoach.share.utils;

/**
 * The unit symbols of the older shared code, as util.UnitUtils has them.
 */
public final class UnitSymbols {
    /** Metric volumes: litres and millilitres. */
    public static final String[] VOLUME_UNITS = {"L", "ml"};

    private UnitSymbols() {
    }
}
