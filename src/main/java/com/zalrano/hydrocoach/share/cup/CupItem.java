/*
 * Final fields holding one logged drink with its cup's look and its capacity in both units;
 * getAmount gives the amount after the hydration factor.
 */
package com.zalrano.hydrocoach.share.cup;

import com.zalrano.hydrocoach.share.sync.FactorCalculator;

/**
 * A logged drink: the cup it was taken from and when.
 */
public class CupItem {

    /** The phone's drink log columns in the order the data layer code reads them by index. */
    public static final String[] PROJECTION = {"_id", "amount", "color", "cup_theme_id", "cup_type_id", "title",
            "max_amount_ml", "max_amount_floz", "hydration_factor", "intake_date_time", "server_updated_at",
            "client_updated_at", "is_deleted", "wear_id"};

    public final long id;
    public final int amount;
    public final String title;
    public final int cupTypeId;
    public final int cupThemeId;
    public final int maxAmountMl;
    public final int maxAmountFloz;
    public final int color;
    public final int hydrationFactor;
    public final long intakeDateTime;

    /**
     * The parameter order differs from PROJECTION's column order (color is eighth here, third
     * there), so cursor mapping must pair each index with its column by name.
     */
    public CupItem(long id, int amount, String title, int cupTypeId, int cupThemeId, int maxAmountMl,
                   int maxAmountFloz, int color, int hydrationFactor, long intakeDateTime) {
        this.id = id;
        this.amount = amount;
        this.title = title;
        this.cupTypeId = cupTypeId;
        this.cupThemeId = cupThemeId;
        this.maxAmountMl = maxAmountMl;
        this.maxAmountFloz = maxAmountFloz;
        this.color = color;
        this.hydrationFactor = hydrationFactor;
        this.intakeDateTime = intakeDateTime;
    }

    /**
     * The amount that counts towards the day: weighed by the hydration factor when one is set.
     */
    public int getAmount() {
        // A factor of zero or less counts the raw amount and skips FactorCalculator; only a
        // positive factor goes through it.
        return hydrationFactor > 0 ? FactorCalculator.calculate(amount, hydrationFactor) : amount;
    }
}
