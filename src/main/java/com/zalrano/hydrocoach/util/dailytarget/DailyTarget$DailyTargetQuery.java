package com.zalrano.hydrocoach.util.dailytarget;

/**
 * Column list, filters and ordering for the daily target query built in DailyTarget.
 */
public interface DailyTarget$DailyTargetQuery {

    String[] PROJECTION = {
            "target_amounts.amount",
            "target_amounts.weight_amount",
            "target_amounts.lifestyle_amount",
            "target_amounts.weather_amount",
            "target_amounts.weight_is_static",
            "target_amounts.lifestyle_is_static",
            "target_amounts.weather_is_static",
            "weights.weight",
            "lifestyles.lifestyle",
            "weather.temperature"
    };

    /**
     * All four time placeholders take the same diary-day end time; soft-deleted rows of every
     * joined table are left out.
     */
    String SELECTION_DAY =
            "target_amounts.client_created_at<=?" + " AND "
                    + "weights.client_created_at<=?" + " AND "
                    + "lifestyles.client_created_at<=?" + " AND "
                    + "weather.client_created_at<=?" + " AND "
                    + "target_amounts.is_deleted=0" + " AND "
                    + "weights.is_deleted=0" + " AND "
                    + "lifestyles.is_deleted=0" + " AND "
                    + "weather.is_deleted=0";
    String SET_SELECTION = "client_created_at>=?"
            + " AND " + "client_created_at<=?";
    String ORDER_BY = "client_created_at DESC";
    /**
     * Newest target first, then newest weight, lifestyle and weather, so the first row holds the
     * latest of each.
     */
    String SORT_ORDER = "target_amounts.client_created_at DESC"
            + ", " + "weights.client_created_at DESC"
            + ", " + "lifestyles.client_created_at DESC"
            + ", " + "weather.client_created_at DESC";
}
