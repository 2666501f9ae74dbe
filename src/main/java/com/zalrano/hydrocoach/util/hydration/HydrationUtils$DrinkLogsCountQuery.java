package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$DrinkLogsCountQuery {
    int _TOKEN = 81;
    /**
     * count(_id) returns 0, not null, when no rows match.
     */
    String[] PROJECTION = {"count(_id)"};
    int COUNT = 0;
    String SELECTION = "is_deleted=?";
}
