package com.zalrano.hydrocoach.share.utils;

/**
 * Conversions into the metric units the older data keeps (whole millilitres and grams).
 */
public final class MetricUnits {

    private MetricUnits() {
    }

    /** 8 fl oz are 237 ml. */
    public static int fluidOuncesToMilliliters(int fluidOunces) {
        return Math.round(fluidOunces * 29.5735f);
    }

    public static int kilogramsToGrams(int kilograms) {
        return kilograms * 1000;
    }

    /** Rounded to whole kilograms: 70499 g are 70 kg. */
    public static int gramsToKilograms(int grams) {
        return Math.round(grams / 1000f);
    }
}
