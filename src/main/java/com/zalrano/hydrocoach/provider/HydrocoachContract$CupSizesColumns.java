package com.zalrano.hydrocoach.provider;

/**
 * AMOUNT uses the same column name, "amount", as drink logs and target amounts.
 */
interface HydrocoachContract$CupSizesColumns {
    String AMOUNT = "amount";
    String UNIT_TYPE_ID = "unit_type_id";
    String IS_STANDARD = "is_standard";
}
