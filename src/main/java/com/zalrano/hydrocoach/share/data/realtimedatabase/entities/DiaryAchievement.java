/*
 * Turns a diary day's count of reached goals into an achievement. The constructor finds the
 * position of that exact count in AchievementTable.achievementGoals and the first level threshold
 * above the count. It then resolves the title, background color and image resource ids from that
 * position through the three static switch tables. All values are computed once in the constructor
 * and only read afterwards; getBackgroundColor needs a Context to turn the stored color resource
 * id into a color.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import achievement.AchievementTable;

/**
 * Immutable value for one diary day. A count that matches no goal still yields an object, with
 * index -1 and the default branch of each resource table.
 */
public class DiaryAchievement {

    private final String diaryDay;
    private final int goalsReached;
    private final int indexOfAchievement;
    private final int level;
    /**
     * These three resource ids are derived from indexOfAchievement in the constructor and never
     * change afterwards.
     */
    final int titleStringRes;
    final int backgroundColorRes;
    final int imageDrawableRes;


    public DiaryAchievement(@NonNull final String diaryDay, final int goalsReached) {
        this.diaryDay = diaryDay;
        this.goalsReached = goalsReached;
        // n is the count being matched; achievementIndex stays -1 when the count equals none of
        // the goals.
        int achievementIndex = -1, n = goalsReached;
        // get the index of the achievement
        for(int i = 0; i < 39; i++){
            // Only an exact match counts and the first matching position wins, so a count that
            // falls between two goals gets index -1. The loop reads 39 entries, so
            // achievementGoals must hold at least that many or an ArrayIndexOutOfBoundsException
            // is thrown.
            if(n == AchievementTable.achievementGoals[i]){
                achievementIndex = i;
                break;
            }
        }
        indexOfAchievement = achievementIndex;
        // get the index of the level
        int levelIndex = AchievementTable.maxLevel;
        // levelThresholds must hold at least 17 entries. The level is the position of the first
        // threshold strictly greater than the count. For example, if levelThresholds[0] exceeds n
        // the level is 0; if no threshold exceeds n it stays AchievementTable.maxLevel.
        for(int i = 0; i < 17; i++){
            int level = AchievementTable.levelThresholds[i];
            if(level > n){
                levelIndex = i;
                break;
            }
        }
        level = levelIndex;
        // All three lookups take the same index, so -1 (no matching goal) falls to the default
        // branch of every table.
        this.titleStringRes = getTitleStringRes(indexOfAchievement);
        this.backgroundColorRes = getBackgroundColorRes(indexOfAchievement);
        this.imageDrawableRes = getImageRes(indexOfAchievement);
    }


    /**
     * ContextCompat.getColor resolves the stored resource id against the given context, so the
     * result follows that context's resources.
     */
    public int getBackgroundColor(Context ctx) {
        return ContextCompat.getColor(ctx, backgroundColorRes);
    }
    public String getDiaryDay() {
        return diaryDay;
    }
    public int getGoalsReached() {
        return goalsReached;
    }
    public int getImageDrawableRes() {
        return imageDrawableRes;
    }
    public int getIndexOfAchievement() {
        return indexOfAchievement;
    }
    public int getLevel() {
        return level;
    }
    /**
     * Returns a string resource id, not text; resolving it to text requires a Context.
     */
    public int getTitle() {
        return titleStringRes;
    }

    // color resource ids
    public static int getBackgroundColorRes(int index) {
        // Positions without a case here, such as 0, 6 and 10, share the default color with -1.
        switch (index) {
            case 1: return 2131100131;
            case 2: return 2131100125;
            case 3: return 2131100119;
            case 4: return 2131100091;
            case 5:return 2131100125;
            case 7: return 2131100119;
            case 8: return 2131100131;
            case 9:return 2131100091;
            case 11:return 2131100119;
            case 12:return 2131100131;
            case 13:return 2131100125;
            case 14:return 2131100091;
            case 16:return 2131100119;
            case 17:return 2131100125;
            case 18:return 2131100131;
            case 19:return 2131100125;
            case 21:return 2131100091;
            case 22:return 2131100119;
            case 23:return 2131100125;
            case 24:return 2131100131;
            case 25:return 2131100091;
            case 27:return 2131100125;
            case 28:return 2131100131;
            case 29:return 2131100119;
            case 30:return 2131100091;
            case 32:return 2131100131;
            case 33:return 2131100125;
            case 34:return 2131100119;
            case 35:return 2131100131;
            case 36:return 2131100091;
            case 38:return 2131100131;
            default: return 2131100111;
        }
    }

    // drawable resource ids
    public static int getImageRes(int index) {
        // Every position from 1 to 38 has its own case; 0 and -1 both take the default branch.
        switch (index) {
            case 1:return 2131231663;
            case 2:return 2131231674;
            case 3:return 2131231685;
            case 4:return 2131231686;
            case 5:return 2131231687;
            case 6:return 2131231688;
            case 7:return 2131231689;
            case 8:return 2131231690;
            case 9:return 2131231653;
            case 10:return 2131231654;
            case 11:return 2131231655;
            case 12:return 2131231656;
            case 13:return 2131231657;
            case 14:return 2131231658;
            case 15:return 2131231659;
            case 16:return 2131231660;
            case 17:return 2131231661;
            case 18:return 2131231662;
            case 19:return 2131231664;
            case 20:return 2131231665;
            case 21:return 2131231666;
            case 22:return 2131231667;
            case 23:return 2131231668;
            case 24:return 2131231669;
            case 25:return 2131231670;
            case 26:return 2131231671;
            case 27:return 2131231672;
            case 28:return 2131231673;
            case 29:return 2131231675;
            case 30:return 2131231676;
            case 31:return 2131231677;
            case 32:return 2131231678;
            case 33:return 2131231679;
            case 34:return 2131231680;
            case 35:return 2131231681;
            case 36:return 2131231682;
            case 37:return 2131231683;
            case 38:return 2131231684;
            default: return 2131231652;
        }
    }

    // string resource ids
    public static int getTitleStringRes(int index) {
        // Every position from 0 to 38 has its own case; only -1 and out-of-range values take the
        // default branch.
        switch (index) {
            case 0: return 2131951680;
            case 1: return 2131951691;
            case 2: return 2131951702;
            case 3: return 2131951703;
            case 4: return 2131951704;
            case 5: return 2131951705;
            case 6: return 2131951706;
            case 7: return 2131951707;
            case 8: return 2131951708;
            case 9: return 2131951670;
            case 10: return 2131951671;
            case 11: return 2131951672;
            case 12: return 2131951673;
            case 13: return 2131951674;
            case 14: return 2131951675;
            case 15: return 2131951676;
            case 16: return 2131951677;
            case 17: return 2131951678;
            case 18: return 2131951679;
            case 19: return 2131951681;
            case 20: return 2131951682;
            case 21: return 2131951683;
            case 22: return 2131951684;
            case 23: return 2131951685;
            case 24: return 2131951686;
            case 25: return 2131951687;
            case 26: return 2131951688;
            case 27: return 2131951689;
            case 28: return 2131951690;
            case 29: return 2131951692;
            case 30: return 2131951693;
            case 31: return 2131951694;
            case 32: return 2131951695;
            case 33: return 2131951696;
            case 34: return 2131951697;
            case 35: return 2131951698;
            case 36: return 2131951699;
            case 37: return 2131951700;
            case 38: return 2131951701;
            default: return 2131952006;
        }
    }
}
