package com.zalrano.hydrocoach.provider;

/**
 * The column is the singular "weight", while the table path is the plural "weights".
 */
interface HydrocoachContract$WeightsColumns {
    String WEIGHT = "weight";
}
