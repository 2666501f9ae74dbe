/*
 * Holds one snapshot of the user's usage counters as seven public final ints, so a built instance
 * never changes and readers use the fields directly.
 */
package app.analytics;

/**
 * The user's usage counters at one moment (from AppPreferences.getLaunchStatistics), sent along
 * with analytics events.
 */
public final class AnalyticsUser {
	public final int daysInUse;
	public final int appLaunchCount;
	public final int proLaunchCount;
	public final int proDiscountLaunchCount;
	public final int proDiscountTodayLaunchCount;
	public final int whyAdsLaunchCount;
	public final int goalReachedLaunchCount;

	/**
	 * Arguments go to the fields in the same order, with no range check, so a negative count is
	 * kept as given.
	 */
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
