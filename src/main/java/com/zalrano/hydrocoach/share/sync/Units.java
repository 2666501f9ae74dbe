package com.zalrano.hydrocoach.share.sync;

import java.util.Locale;

/**
 * Amounts are kept in the unit of the account's unit type: 1 is millilitres, any other id US fluid ounces.
 */
public class Units {

    public static final int METRIC = 1;

    public static String format3(int amount, int unitTypeId) {
        return String.format(Locale.getDefault(), unitTypeId == METRIC ? "%d ml" : "%d fl. oz", amount);
    }
}
