/*
 * Looks up a unit type's default cup size and daily goal in Defaults, keyed by the unit type id;
 * the base amount is that same daily goal.
 */
package com.zalrano.hydrocoach.util;

import com.zalrano.hydrocoach.share.sync.Defaults;

/**
 * Default amounts of a unit type (1 ml, 2 fl oz): the cup and the daily target.
 */
public class AmountUtil {

    public static int defaultAmountFor(int unitTypeId) {
        return Defaults.defaultCupSize(unitTypeId);
    }

    public static int defaultStaticAmount(int unitTypeId) {
        return Defaults.defaultDailyGoal(unitTypeId);
    }

    /** The target the weather part is added to while none is known. */
    public static int getDefaultBaseAmount(int unitTypeId) {
        return defaultStaticAmount(unitTypeId);
    }
}
