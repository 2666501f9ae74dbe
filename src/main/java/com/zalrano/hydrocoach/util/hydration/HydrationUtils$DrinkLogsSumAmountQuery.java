package com.zalrano.hydrocoach.util.hydration;

public interface HydrationUtils$DrinkLogsSumAmountQuery {
    int _TOKEN = 2;
    /**
     * sum(amount) returns null, not 0, when no rows match.
     */
    String[] PROJECTION = {"sum(amount)"};
    int SUM_AMOUNT = 0;
    String SELECTION = "is_deleted=?";
}
