package com.zalrano.hydrocoach.util.hydration;

public interface HydrationUtils$IsCupSizeStandardQuery {
    int _TOKEN = 80;
    String[] PROJECTION = {"is_standard"};
    int IS_STANDARD = 0;
    /**
     * Binds unit type id, then amount; only standard rows can match.
     */
    String SELECTION = "unit_type_id=? AND amount=? AND is_standard= 1";
}
