/*
 * Holds the three totals from getAchievementsData; all start at zero and are set directly.
 */
package com.zalrano.hydrocoach.util.achievements;

public class AchievementsResult {
    public int intakeCount;
    public int goodDaysCount;
    public int goodDaysInRowCount;

    AchievementsResult() {
        this.intakeCount = 0;
        this.goodDaysCount = 0;
        this.goodDaysInRowCount = 0;
    }
}
