/*
 * Passes a lifestyle level to ConstUtils.Hydration and returns its factor; unknown levels give
 * 1.0.
 */
package com.zalrano.hydrocoach.util;

/**
 * How much a lifestyle raises the weight-based target (ConstUtils' lifestyle factor): a fixed target divided by it
 * gives the weight part.
 */
public class BottleSizeHelper {

    public static float bottleFactor(int lifestyle) {
        return ConstUtils.Hydration.getLifeStyleFactor(lifestyle);
    }
}
