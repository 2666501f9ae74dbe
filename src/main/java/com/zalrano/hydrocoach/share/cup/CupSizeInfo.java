/*
 * Turns an amount into micro-millilitres, through UnitConverter.fromUsValue for US units and by
 * MICRO_PER_ML otherwise, then asks AmountCalculator for the matching cup type id.
 */
package com.zalrano.hydrocoach.share.cup;

import app.sync.AmountCalculator;
import units.UnitConverter;
import units.UnitType;

/**
 * The cup type of a drink that comes without one (Samsung Health sends only the amount, in whole units of the
 * user's unit type): the catalogue's type that holds the amount, else the default glass, type 3050, that the watch
 * uses too.
 */
public class CupSizeInfo {

    public static int getCupTypeId(int amount, int unitTypeId) {
        UnitType unitType = UnitType.fromValue(unitTypeId);
        // The long cast makes the multiply run in long, so a large amount does not overflow int.
        long microMl = unitType == UnitType.US ? UnitConverter.fromUsValue(amount) : amount * (long) UnitConverter.MICRO_PER_ML;
        return AmountCalculator.findCupTypeIdByAmount(microMl, unitType, 10, 3050);
    }
}
