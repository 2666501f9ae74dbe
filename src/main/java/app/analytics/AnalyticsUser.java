package app.analytics;

/**
 * The launch statistics of this install (AppPreferences.getLaunchStatistics): days in use and the
 * launch counts of the app, the pro screen, the pro discount (in total and today), the why-ads
 * screen and the goal-reached screen. Sent along with analytics events.
 */
public final class AnalyticsUser {
    public final int daysInUse;
    public final int appLaunchCount;
    public final int proLaunchCount;
    public final int proDiscountLaunchCount;
    public final int proDiscountTodayLaunchCount;
    public final int whyAdsLaunchCount;
    public final int goalReachedLaunchCount;

    public AnalyticsUser(int daysInUse, int appLaunchCount, int proLaunchCount, int proDiscountLaunchCount,
                         int proDiscountTodayLaunchCount, int whyAdsLaunchCount, int goalReachedLaunchCount) {
        this.daysInUse = daysInUse;
        this.appLaunchCount = appLaunchCount;
        this.proLaunchCount = proLaunchCount;
        this.proDiscountLaunchCount = proDiscountLaunchCount;
        this.proDiscountTodayLaunchCount = proDiscountTodayLaunchCount;
        this.whyAdsLaunchCount = whyAdsLaunchCount;
        this.goalReachedLaunchCount = goalReachedLaunchCount;
    }
}
