/*
 * Column list for cup size queries; readers take the values by position, so reordering the list
 * shifts every index they read.
 */
package com.zalrano.hydrocoach.util.intake;

/**
 * The cup size columns the phone sends to the watch, in the order their indexes are read.
 */
public class CupColumns {

    public static final String[] PROJECTION = {"_id", "amount", "title", "is_favorit", "cup_type_id", "cup_theme_id",
            "max_amount_ml", "max_amount_floz", "color", "hydration_factor", "use_count", "unit_type_id"};
}
