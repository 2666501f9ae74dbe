package com.zalrano.hydrocoach.provider;

/**
 * IS_STANDARD is "is_standard", the same column name as in cup sizes.
 */
interface HydrocoachContract$SportHydrationsColumns {
    String NAME = "name";
    String HYDRATION_PER_MINUTE = "hydration_per_minute";
    String IS_STANDARD = "is_standard";
    String ICON_PATH = "icon_path";
}
