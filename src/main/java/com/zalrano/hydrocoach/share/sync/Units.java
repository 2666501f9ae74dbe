/*
 * Converts weights and volumes between entry units and stored units, and labels amounts. The
 * kilogram methods return their input unchanged; only the pound and fluid ounce methods compute,
 * each rounding to the nearest whole number.
 */
package com.zalrano.hydrocoach.share.sync;

import java.util.Locale;

/**
 * Amounts are kept in the unit of the account's unit type: 1 is millilitres, any other id US fluid ounces; weights in kg.
 */
public class Units {

    public static final int METRIC = 1;

    /** Weights are kept in kg: a value entered in kg is kept as it is, one in pounds is converted. */
    public static int fromKilograms(int kilograms) {
        return kilograms;
    }

    public static int toKilograms(int kilograms) {
        return kilograms;
    }

    public static int fromPounds(int pounds) {
        // 100 lb gives 45.36, which rounds to 45 kg.
        return Math.round(pounds * 0.4536f);
    }

    public static int fromDisplayWeight(int kilograms) {
        return kilograms;
    }

    public static int toDisplayWeight(int kilograms) {
        return kilograms;
    }

    public static int fromDisplayWeightImperial(int pounds) {
        return fromPounds(pounds);
    }

    /** Millilitres of a US fluid ounce amount. */
    public static int fromFluidOunces(int fluidOunces) {
        // 8 fl. oz gives 236.588, which rounds to 237 ml.
        return Math.round(fluidOunces * 29.5735f);
    }

    public static String format3(int amount, int unitTypeId) {
        // The amount is printed as given, without conversion; only the label follows the unit id.
        return String.format(Locale.getDefault(), unitTypeId == METRIC ? "%d ml" : "%d fl. oz", amount);
    }
}
