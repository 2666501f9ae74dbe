package com.zalrano.hydrocoach.share.utils;

/**
 * Conversions from the metric units the older data keeps (whole millilitres and grams) into US
 * units, rounded to whole fluid ounces and pounds.
 */
public final class ImperialUnits {
    private static final float GRAMS_PER_POUND = 453.59237f;

    private ImperialUnits() {
    }

    /** 500 ml are 17 fl oz. */
    public static int millilitersToFluidOunces(int milliliters) {
        return Math.round(milliliters / 29.5735f);
    }

    public static int gramsToPounds(int grams) {
        return Math.round(grams / GRAMS_PER_POUND);
    }

    public static int poundsToGrams(int pounds) {
        return Math.round(pounds * GRAMS_PER_POUND);
    }

    /** A weight in grams as a US user enters it: whole pounds. */
    public static int toDisplayWeight(int grams) {
        return gramsToPounds(grams);
    }
}
