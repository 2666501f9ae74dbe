/*
 * Maps a legacy cup type to one the app draws, using a linear scan over the known ids. 2030 comes
 * back as 2030, while an id absent from the table, such as 5000, falls back to 3050.
 */
package com.zalrano.hydrocoach.share.util.units;

/**
 * The cups of the legacy (v1-v3) database as the app draws them: every cup theme (10, 20, 30, 40)
 * has the same cup types, so a legacy type keeps its id; a type no theme has becomes the glass
 * (3050).
 */
public final class HydrationFactors {
    private static final int[] CUP_TYPES = {1010, 1020, 2010, 2020, 2030, 2040, 2050, 2060, 3010, 3030, 3040, 3050,
            3060, 4010, 4020, 6010, 6020, 6030, 7010, 8010, 8020};

    private HydrationFactors() {
    }

    public static int mapCupType(int cupTypeId, int cupThemeId) {
        for (int type : CUP_TYPES) {
            if (type == cupTypeId) {
                return cupTypeId;
            }
        }
        return 3050;
    }
}
