package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$LifestyleQuery {
    String[] PROJECTION = {"lifestyle"};
    String ORDER_BY = "client_created_at DESC";
    /**
     * Sorted by ORDER_BY, the first row is the latest entry at or before the bound.
     */
    String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
    String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
}
