/*
 * Final-field description of one cup size kept for the watch, with its capacity in millilitres and
 * in fluid ounces; maxAmountFor picks one by unit type.
 */
package com.zalrano.hydrocoach.share.cup;

/**
 * A cup size the phone shares with the watch: the amount in the account's unit, its look and hydration factor.
 */
public class CupRecord {

    public final int id;
    public final int amount;
    public final String title;
    public final boolean isFavorit;
    public final int cupTypeId;
    public final int cupThemeId;
    public final int maxAmountMl;
    public final int maxAmountFloz;
    public final int color;
    public final int hydrationFactor;
    public final int useCount;

    public CupRecord(int id, int amount, String title, boolean isFavorit, int cupTypeId, int cupThemeId,
                     int maxAmountMl, int maxAmountFloz, int color, int hydrationFactor, int useCount) {
        this.id = id;
        this.amount = amount;
        this.title = title;
        this.isFavorit = isFavorit;
        this.cupTypeId = cupTypeId;
        this.cupThemeId = cupThemeId;
        this.maxAmountMl = maxAmountMl;
        this.maxAmountFloz = maxAmountFloz;
        this.color = color;
        this.hydrationFactor = hydrationFactor;
        this.useCount = useCount;
    }

    /**
     * The cup's capacity in the given unit type (1 millilitres, else fluid ounces).
     */
    public int maxAmountFor(int unitTypeId) {
        // Only unit type 1 gives millilitres; every other id, including an unknown one, falls to
        // the fluid-ounce capacity, so a new unit type would get ounces.
        return unitTypeId == 1 ? maxAmountMl : maxAmountFloz;
    }
}
