/*
 * Reads the drink log through the content provider and reports progress to the Play Games
 * achievements API. getAchievementsData finds the first intake time and, only when one exists,
 * counts intakes, collects good days from that day up to now and measures the longest run of
 * consecutive good days, returning all three in an AchievementsResult. checkAchievements takes
 * three such counts and pushes them to three tiered achievement families, then runs an
 * asynchronous rank check. The rank check reads back which achievements are unlocked and turns
 * those into steps on a separate set of rank achievements.
 */
package com.zalrano.hydrocoach.util.achievements;

import android.content.Context;
import android.database.Cursor;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.statistic.StatisticData;
import com.zalrano.hydrocoach.util.statistic.StatisticDay;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AchievementUtils {
    // Returned by getFirstIntakeTime when no intake could be read
    private static final long NO_FIRST_INTAKE_TIME = -5364666000000L;

    /**
     * Runs the three tier checks in a fixed order and then checkRank. Each tier check does nothing
     * when the client is disconnected or its count is not positive. checkRank starts its load
     * without first checking the connection and only checks it inside its callback.
     */
    public static void checkAchievements(final Context context, final GoogleApiClient googleApiClient, final int intakeCount,
                                         final int goodDays, final int goodDaysInRow) {
        checkIntakeCount(context, googleApiClient, intakeCount);
        checkGoodDays(context, googleApiClient, goodDays);
        checkGoodDaysInRow(context, googleApiClient, goodDaysInRow);
        checkRank(context, googleApiClient);
    }

    /**
     * Tiers are reached with >= thresholds, and each reached tier gets the full intake count, not
     * an increment. setSteps only raises progress to at least the given value, so repeating a call
     * with the same count adds nothing. Example: intakeCount 120 sets steps on the first two tiers
     * and reveals and sets the 10, 25, 50 and 100 tiers, while the 150 tier and higher stay
     * untouched.
     */
    private static void checkIntakeCount(final Context context, final GoogleApiClient googleApiClient, final int intakeCount) {
        if (googleApiClient.isConnected() && intakeCount > 0) {
            // The two lowest tiers are only given steps; they get no reveal call.
            if (intakeCount > 0) {
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_aquafail), intakeCount);
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_first_flood), intakeCount);
            }
            // From here on each reached tier is revealed first and then given the count.
            if (intakeCount >= 10) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_flooder));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_flooder), intakeCount);
            }
            if (intakeCount >= 25) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drinker));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drinker), intakeCount);
            }
            if (intakeCount >= 50) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_amateur));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_amateur), intakeCount);
            }
            if (intakeCount >= 100) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_first_century));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_first_century), intakeCount);
            }
            if (intakeCount >= 150) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_best_enemy));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_best_enemy), intakeCount);
            }
            if (intakeCount >= 200) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_aquaman));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_aquaman), intakeCount);
            }
            if (intakeCount >= 250) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_hydropublic));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_hydropublic), intakeCount);
            }
            if (intakeCount >= 300) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_one_liter_more));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_one_liter_more), intakeCount);
            }
            if (intakeCount >= 400) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_beer_alternative));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_beer_alternative), intakeCount);
            }
            if (intakeCount >= 500) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_pissgod));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_pissgod), intakeCount);
            }
            if (intakeCount >= 750) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_half_your_weight));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_half_your_weight), intakeCount);
            }
            if (intakeCount >= 1000) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_thousandaire));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_thousandaire), intakeCount);
            }
        }
    }

    /**
     * Uses strict > thresholds, unlike the intake tiers. Any positive count unlocks one
     * achievement outright and drives the first tiered one. Example: goodDays 8 unlocks that one,
     * sets steps on the first tier and on the >3, >5 and >7 tiers, and leaves the >10 tier and
     * above alone.
     */
    private static void checkGoodDays(final Context context, final GoogleApiClient googleApiClient, final int goodDays) {
        if (googleApiClient.isConnected() && goodDays > 0) {
            if (goodDays > 0) {
                Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_a_splendid_beginning));
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_good_start));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_good_start), goodDays);
            }
            if (goodDays > 3) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_four_of_a_kind));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_four_of_a_kind), goodDays);
            }
            if (goodDays > 5) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_want_more));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_want_more), goodDays);
            }
            if (goodDays > 7) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_verdun));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_verdun), goodDays);
            }
            if (goodDays > 10) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_church_bell));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_church_bell), goodDays);
            }
            if (goodDays > 14) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_holy_square));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_holy_square), goodDays);
            }
            if (goodDays > 20) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_toton_dance));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_toton_dance), goodDays);
            }
            if (goodDays > 30) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_shark));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_shark), goodDays);
            }
            if (goodDays > 60) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_zombie_apocalypse));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_zombie_apocalypse), goodDays);
            }
            if (goodDays > 90) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_guardiola));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_guardiola), goodDays);
            }
            if (goodDays > 120) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_kobe_bryant));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_kobe_bryant), goodDays);
            }
            if (goodDays > 365) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_the_large_blue_whale));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_the_large_blue_whale), goodDays);
            }
        }
    }

    /**
     * Same pattern as checkGoodDays with its own strict thresholds, driven by the longest run of
     * good days. Example: goodDaysInRow 11 covers the first two achievements and the >5, >7 and
     * >10 tiers. The >14 tier stays untouched until the run reaches 15.
     */
    private static void checkGoodDaysInRow(final Context context, final GoogleApiClient googleApiClient, final int goodDaysInRow) {
        if (googleApiClient.isConnected() && goodDaysInRow > 0) {
            // The first of these two achievements is only given steps and is never revealed here.
            if (goodDaysInRow > 0) {
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_unbreakable), goodDaysInRow);
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_undefeated));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_undefeated), goodDaysInRow);
            }
            if (goodDaysInRow > 5) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_high_five));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_high_five), goodDaysInRow);
            }
            if (goodDaysInRow > 7) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_deca_cubed));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_deca_cubed), goodDaysInRow);
            }
            if (goodDaysInRow > 10) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_hydro_miracle));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_hydro_miracle), goodDaysInRow);
            }
            if (goodDaysInRow > 14) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_aquafanatic));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_aquafanatic), goodDaysInRow);
            }
            if (goodDaysInRow > 20) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_a_circle_filled_with_drinks));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_a_circle_filled_with_drinks), goodDaysInRow);
            }
            if (goodDaysInRow > 30) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_fifth_element));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_fifth_element), goodDaysInRow);
            }
            if (goodDaysInRow > 60) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_beeeeeeeeeerrrrrrr));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_beeeeeeeeeerrrrrrr), goodDaysInRow);
            }
            if (goodDaysInRow > 90) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_unstoppable));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_unstoppable), goodDaysInRow);
            }
            if (goodDaysInRow > 120) {
                Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_perfect_dozen));
                Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_perfect_dozen), goodDaysInRow);
            }
        }
    }

    /**
     * Loads the player's achievements without forcing a reload, so cached data may be returned,
     * and waits up to 5 seconds for the callback. The result does not depend on the counts sent by
     * the tier checks. It counts unlocked achievements in six groups, where most groups take one
     * achievement from each of the intake, good-day and in-a-row families. Each group's count
     * becomes the steps of one rank achievement.
     */
    private static void checkRank(final Context context, final GoogleApiClient googleApiClient) {
        Games.Achievements.load(googleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(final Achievements.LoadAchievementsResult loadAchievementsResult) {
                AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();

                // Each counter gains one for each unlocked achievement id in its group. With
                // distinct ids the first counter reaches at most 1 and the others at most 3.
                int newProgressiveInitiateAchievements = 0;
                int fourthDay = 0;
                int tenthDay = 0;
                int twentiethDay = 0;
                int thirtiethDay = 0;
                int ninetiethDay = 0;
                int threeSixtyFifthDay = 0;

                for (Achievement achievement : achievementBuffer) {
                    // Only fully unlocked achievements count; revealed or partly stepped ones are
                    // ignored.
                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                        if (achievement.getAchievementId().equals(context.getString(R.string.achievement_a_splendid_beginning)))
                            newProgressiveInitiateAchievements++;

                        if (achievement.getAchievementId().equals(context.getString(R.string.achievement_four_of_a_kind)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_unbreakable)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_aquafail)))
                            fourthDay++;

                        if (achievement.getAchievementId().equals(context.getString(R.string.achievement_church_bell)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_high_five)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_flooder)))
                            tenthDay++;

                        if (achievement.getAchievementId().equals(context.getString(R.string.achievement_toton_dance)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_hydro_miracle)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_drinker)))
                            twentiethDay++;

                        if (achievement.getAchievementId().equals(context.getString(R.string.achievement_shark)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_a_circle_filled_with_drinks)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_amateur)))
                            thirtiethDay++;

                        if (achievement.getAchievementId().equals(context.getString(R.string.achievement_kobe_bryant)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_unstoppable)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_half_your_weight)))
                            ninetiethDay++;

                        if (achievement.getAchievementId().equals(context.getString(R.string.achievement_the_large_blue_whale)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_perfect_dozen)) ||
                                achievement.getAchievementId().equals(context.getString(R.string.achievement_thousandaire)))
                            threeSixtyFifthDay++;
                    }
                }

                // The buffer is released once iteration is done and is not touched afterwards.
                // From here on only the local counters are used.
                achievementBuffer.release();

                // The client is checked again because this runs in a later callback, and the
                // client may have disconnected since the load began.
                if (googleApiClient.isConnected()) {
                    if (newProgressiveInitiateAchievements > 0) {
                        Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_progressive_initiate));
                    }

                    // Example: if the four_of_a_kind and aquafail achievements are unlocked but
                    // unbreakable is not, fourthDay is 2 and the progressive_centurion steps are
                    // set to 2.
                    if (fourthDay > 0) {
                        Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_progressive_centurion), fourthDay);
                    }

                    if (tenthDay > 0) {
                        Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_progressive_legionary), tenthDay);
                    }

                    if (twentiethDay > 0) {
                        Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_progressive_optio), twentiethDay);
                    }

                    if (thirtiethDay > 0) {
                        Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_progressive_aquilifer), thirtiethDay);
                    }

                    if (ninetiethDay > 0) {
                        Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_progressive_aquila), ninetiethDay);
                    }

                    if (threeSixtyFifthDay > 0) {
                        Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_progressive_tribunus), threeSixtyFifthDay);
                    }
                }
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * Returns all zeros when no first intake time can be read. In that case none of the other
     * queries or the statistics pass run.
     */
    public static AchievementsResult getAchievementsData(final Context context) {
        AchievementsResult intakeSummary = new AchievementsResult();

        long firstIntakeTime = getFirstIntakeTime(context);
        if (firstIntakeTime != NO_FIRST_INTAKE_TIME) {
            // The count is taken over the whole drink log with no selection.
            intakeSummary.intakeCount = getIntakeCount(context);

            // The good-day list is kept rather than just counted, because the run length is
            // measured on the same list.
            List<StatisticDay> goodDaysList = getGoodDays(context, firstIntakeTime);
            intakeSummary.goodDaysCount = goodDaysList.size();

            intakeSummary.goodDaysInRowCount = getGoodDaysInRowCount(context, goodDaysList);
        }

        return intakeSummary;
    }

    /**
     * Runs a count(_id) aggregate over the drink log, which yields a single row. When the resolver
     * returns null or no row, the result is DrinkLogCountQuery.COUNT, which is 0.
     */
    static int getIntakeCount(final Context context) {
        int intakeCount;

        final Cursor cursor = context.getContentResolver().query(
                HydrocoachContract.DrinkLogs.CONTENT_URI,
                DrinkLogCountQuery.PROJECTION_COUNT,
                null,
                null,
                null);

        if (cursor == null) {
            intakeCount = DrinkLogCountQuery.COUNT;
        } else if (cursor.getCount() == 0) {
            // The cursor is closed on every non-null path, including this empty one.
            cursor.close();
            intakeCount = DrinkLogCountQuery.COUNT;
        } else {
            // The cursor starts before the first row, so it must be moved before getInt is called.
            cursor.moveToFirst();
            intakeCount = cursor.getInt(DrinkLogCountQuery.COUNT);
            cursor.close();
        }

        return intakeCount;
    }

    /**
     * Asks for min(intake_date_time) over the whole drink log. An SQL aggregate over an empty
     * table still returns one row holding NULL. That is why the isNull check, and not just the row
     * count, maps an empty log to NO_FIRST_INTAKE_TIME.
     */
    static long getFirstIntakeTime(final Context context) {
        long firstIntakeTime;

        final Cursor cursor = context.getContentResolver().query(
                HydrocoachContract.DrinkLogs.CONTENT_URI,
                FirstIntakeTimeQuery.PROJECTION,
                null,
                null,
                FirstIntakeTimeQuery.ORDER_BY);

        if (cursor == null) {
            firstIntakeTime = NO_FIRST_INTAKE_TIME;
        } else if (cursor.getCount() <= 0) {
            cursor.close();
            firstIntakeTime = NO_FIRST_INTAKE_TIME;
        } else {
            cursor.moveToFirst();
            firstIntakeTime = cursor.isNull(FirstIntakeTimeQuery.FIRST_INTAKE)
                    ? NO_FIRST_INTAKE_TIME : cursor.getLong(FirstIntakeTimeQuery.FIRST_INTAKE);
            cursor.close();
        }

        return firstIntakeTime;
    }

    /**
     * Builds the day range from the day of the first intake to the day containing the current time
     * and fetches statistics for it. It keeps only the days whose balance of summed intake against
     * daily target maps to success level 10 or 40. The list keeps the order of getStatisticDays,
     * and getGoodDaysInRowCount relies on that order.
     */
    private static List<StatisticDay> getGoodDays(final Context context, final long firstIntakeTime) {
        DiaryDay startDiaryDay = new DiaryDay(context, firstIntakeTime);
        DiaryDay endDiaryDay = new DiaryDay(context, System.currentTimeMillis());

        StatisticData statisticData = HydrationUtils.getStatisticData(context, startDiaryDay, endDiaryDay);

        List<StatisticDay> goodDaysList = new ArrayList<>();

        for (StatisticDay statisticDay : statisticData.getStatisticDays()) {
            int balance = HydrationUtils.getBalanceOfDay(statisticDay.getSumIntake(), statisticDay.getDailyTarget());
            int daySuccessLevel = HydrationUtils.getDaySuccessLevel(balance);
            // Only these two success levels count as good; every other level returned by
            // getDaySuccessLevel drops the day.
            if (daySuccessLevel == 10 || daySuccessLevel == 40)
                goodDaysList.add(statisticDay);
        }

        return goodDaysList;
    }

    /**
     * Finds the longest run of consecutive diary days. Each day is compared with the start of the
     * day after its predecessor; a match extends the current run, otherwise the run restarts at 1,
     * and the maximum is kept. The list must be in ascending day order, or consecutive days are
     * missed. Example: good days 1, 2, 3, 5, 6 give runs of 3 and then 2, so the result is 3. An
     * empty list gives 0.
     */
    static int getGoodDaysInRowCount(final Context context, final List<StatisticDay> goodDaysList) {
        // a single good day already is a run of one
        int goodDaysInARow = goodDaysList.isEmpty() ? 0 : 1;

        // Counts the first day of the current run, so the first comparison that matches makes it
        // 2.
        int goodDaysInARowTest = 1;
        StatisticDay predecessor = null;
        for (StatisticDay statisticDay : goodDaysList) {
            // The first element has no predecessor and only becomes the base for the next
            // comparison.
            if (predecessor != null) {
                // The days are compared by exact start time, so two entries for the same diary day
                // do not count as consecutive and reset the run.
                if ((predecessor.getDiaryDay().getNextDiaryDay(context)).getDiaryDayStartTime()
                        == statisticDay.getDiaryDay().getDiaryDayStartTime())
                    goodDaysInARowTest++;
                else
                    goodDaysInARowTest = 1;

                if (goodDaysInARowTest > goodDaysInARow)
                    goodDaysInARow = goodDaysInARowTest;
            }

            predecessor = statisticDay;
        }

        return goodDaysInARow;
    }

    /**
     * The projection aliases the aggregate as count. COUNT is its column index 0, and
     * getIntakeCount also returns that same 0 when there is no row.
     */
    public interface DrinkLogCountQuery {
        String[] PROJECTION_COUNT = new String[]{"count(_id) AS count"};

        int COUNT = 0;
    }

    /**
     * PROJECTION is a single min() aggregate read at column index FIRST_INTAKE. ORDER_BY is passed
     * as the sort order of that one-row result.
     */
    public interface FirstIntakeTimeQuery {
        String ORDER_BY = "intake_date_time DESC";
        String LIMIT = "1";
        String[] PROJECTION = new String[]{"min(intake_date_time)"};

        int FIRST_INTAKE = 0;
        int _TOKEN = 120;
    }
}
