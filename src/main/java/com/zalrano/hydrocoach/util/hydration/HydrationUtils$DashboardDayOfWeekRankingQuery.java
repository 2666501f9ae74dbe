package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$DashboardDayOfWeekRankingQuery {
    int _TOKEN = 38;
    /**
     * Dividing milliseconds by 1000 feeds 'unixepoch'; %w yields 0 for Sunday through 6, in local
     * time.
     */
    String[] PROJECTION = {"sum(amount) as TotalIntake", "cast (strftime('%w', date(intake_date_time/1000, 'unixepoch', 'localtime')) as integer) as DayOfWeek"};
    int TOTAL_INTAKE_DAY_OF_WEEK = 0;
    int DAY_OF_WEEK = 1;
    String ORDER_BY = "TotalIntake DESC";
    String SELECTION = "is_deleted=?";
}
