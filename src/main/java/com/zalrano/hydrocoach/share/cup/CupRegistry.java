/*
 * Eagerly built singleton whose lookup ignores its arguments and hands back one shared CupSize
 * spanning levels 0 to 10000.
 */
package com.zalrano.hydrocoach.share.cup;

/**
 * The cup pictures of the watch. There is one plain cup picture, filled over the whole drawable level range, for
 * every cup type, unit and amount.
 */
public class CupRegistry {

    private static final CupRegistry INSTANCE = new CupRegistry();
    /**
     * Every lookup returns this same object, and its final fields keep callers from altering it.
     */
    private final CupSize plainCup = new CupSize(0, 10000);

    public static CupRegistry getInstance() {
        return INSTANCE;
    }

    public CupSize findCupSize(int cupTypeId, int unitTypeId, int amount) {
        return plainCup;
    }
}
