package com.zalrano.hydrocoach.util.hydration;

public interface HydrationUtils$TargetAmountsDayQuery {
    int _TOKEN = 4;
    String[] PROJECTION = {"amount",
			"weight_amount",
			"weight_is_static",
			"lifestyle_amount",
			"lifestyle_is_static",
			"weather_amount",
			"weather_is_static"
	};
    int AMOUNT = 0;
    String ORDER_BY = "client_created_at DESC";
    String LIMIT = "1";
    /**
     * With ORDER_BY and LIMIT, this yields the single newest row created at or before the bound.
     */
    String SELECTION = "client_created_at<=? AND is_deleted=?";
    String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
}
