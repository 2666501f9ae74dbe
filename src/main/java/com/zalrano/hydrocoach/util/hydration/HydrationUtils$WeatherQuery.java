package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$WeatherQuery {
    String[] PROJECTION = {"temperature", "humidity"};
    String ORDER_BY = "client_created_at DESC";
    String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
    /**
     * Both bounds are inclusive; pass the start, then the end.
     */
    String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
}
