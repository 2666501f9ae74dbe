package com.zalrano.hydrocoach.util.hydration;

public interface HydrationUtils$WeightQuery {
    String[] PROJECTION = {"weight"};
    String ORDER_BY = "client_created_at DESC";
    /**
     * Two arguments: the upper time bound, then the is_deleted value.
     */
    String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
    String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
}
