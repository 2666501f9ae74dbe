/*
 * Holds the fixed goal-day tables and the constants derived from them. It turns a goal-day count
 * or a DiaryAchievement into an analytics id or a share chooser, and keeps no state. All 17 level
 * thresholds are among the 39 goals: the 14th level, at 365 goal-days, matches achievement index
 * 32.
 */
package achievement;

import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiaryAchievement;

/**
 * The achievement table: the 39 achievements, each reached at a number of days on which the
 * daily goal was met (users/&lt;uid&gt;/prf/flg totalGoalsReachedForAchievement), and the 17 level
 * thresholds. Every level threshold is also an achievement goal, so the achievements list can put
 * a level row next to the goal row that opens it. Achievement index i has the title
 * achievement_&lt;i+1&gt;_title and the badge achievement_badge_&lt;i+1&gt;.
 */
public final class AchievementTable {

    /** Goal-days at which the achievements are reached, ascending (index = achievement index). */
    public static final int[] achievementGoals = {
            1, 2, 3, 4, 5, 6, 7,
            10, 14, 15, 20, 21, 25, 28, 30,
            35, 40, 45, 50, 60, 70, 75, 80, 90, 100,
            120, 125, 150, 175, 200, 250, 300, 365,
            400, 450, 500, 600, 730, 1000};

    /** Goal-days at which each of the 17 levels is reached, ascending. */
    public static final int[] levelThresholds = {
            1, 3, 7, 14, 21, 30, 50, 75, 100, 150, 200, 250, 300, 365, 500, 730, 1000};

    /** Level of a user who has passed every level threshold. */
    public static final int maxLevel = levelThresholds.length;

    /** Goal-days of the last achievement; from here on the level row shows the transcendent texts. */
    public static final int maxAchievements = achievementGoals[achievementGoals.length - 1];

    private AchievementTable() {
    }

    /** Analytics id of the achievement reached at the given goal-days ("achievement_&lt;goals&gt;"). */
    public static String getAchievementId(int goalsReached) {
        // Any int gives an id, e.g. 365 gives achievement_365. The value is not looked up in
        // achievementGoals.
        return "achievement_" + goalsReached;
    }

    /** Plain-text share of a reached achievement, or null when it is not in the table. */
    public static Intent createShareIntent(Context context, DiaryAchievement achievement) {
        // A negative index marks an achievement outside the table. Such an achievement gets no
        // share, and neither does null.
        if (achievement == null || achievement.getIndexOfAchievement() < 0) {
            return null;
        }
        // The format arguments are the achievement's title string and its goal-day count. For
        // index 32 these are the text of achievement_33_title and 365.
        String text = context.getString(R.string.achievement_share_text,
                context.getString(achievement.getTitle()), achievement.getGoalsReached());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser titled achievement_share_title, so the target app is picked on each
        // share.
        return Intent.createChooser(send, context.getString(R.string.achievement_share_title));
    }
}
