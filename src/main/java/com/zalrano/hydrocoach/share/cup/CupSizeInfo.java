package com.zalrano.hydrocoach.share.cup;

/**
 * The cup type of a drink that comes without one (Samsung Health sends only the amount): the default glass,
 * type 3050, that the watch uses too.
 */
public class CupSizeInfo {

    public static int getCupTypeId(int amount, int unitTypeId) {
        return 3050;
    }
}
