/*
 * Scales an amount by a percentage and rounds to the nearest whole number, so 125 at 50 gives
 * 62.5, which rounds to 63.
 */
package com.zalrano.hydrocoach.share.sync;

public class FactorCalculator {

    /**
     * The part of an amount that counts, by a factor in percent: 250 at 80 gives 200.
     */
    public static int calculate(int amount, int factorPercent) {
        return Math.round(amount * factorPercent / 100f);
    }
}
