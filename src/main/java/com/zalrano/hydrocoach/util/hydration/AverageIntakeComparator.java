/*
 * Orders DayRank values by averageIntake from highest to lowest by subtracting the first rank's
 * value from the second's.
 */
package com.zalrano.hydrocoach.util.hydration;

import com.zalrano.hydrocoach.util.statistic.DayRank;

import java.util.Comparator;

final class AverageIntakeComparator implements Comparator<DayRank> {

	@Override
	public final int compare(final DayRank rank1, final DayRank rank2) {
		return rank2.averageIntake - rank1.averageIntake;
	}
}
