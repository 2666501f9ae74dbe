package com.zalrano.hydrocoach.util.achievements;

import a.a.a.c_2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.accounts.UserAccounts;
import com.zalrano.hydrocoach.util.drinkreminder.DrinkReminderUtils;
import com.zalrano.hydrocoach.util.statistic.StatisticEntry;
import com.zalrano.hydrocoach.util.statistic.StatisticsData;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes intake, goal-day and goal-days-in-a-row counts on the IntentService worker thread and
 * broadcasts them with the action and extras below.
 */
public class AchievementsService extends IntentService {

    private static final String TAG = LogTags.makeLogTag(AchievementsService.class);

    public AchievementsService() {
        super("AchievmentsService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // Taken before the try so the timing also covers runs that throw.
        final long functionStartTime = System.currentTimeMillis();
        AchievementsData achievementsData = null;

        try {
            Context context = getApplicationContext();
            long profileCreationTimeInMillis;
            achievementsData = new AchievementsData();

            profileCreationTimeInMillis = AchievementUtils.getProfileCreationTime(context);
            // If the profile creation time equals this sentinel, nothing is counted, yet the
            // broadcast is still sent with whatever values AchievementsData starts with.
            if (profileCreationTimeInMillis != -5364666000000L) {

                /********* Intakes Count *********/
                achievementsData.intakeCount = AchievementUtils.getIntakeCount(context);

                /********* Goaldays Count *********/
                StatisticsData statisticsData = DrinkReminderUtils.getStatistics(context,
                        UserAccounts.getRangeStart(context, new c_2(profileCreationTimeInMillis)),
                        UserAccounts.getRangeEnd(context, c_2.a()));

                List<StatisticEntry> goaldays = new ArrayList<>();

                for (StatisticEntry goalState : statisticsData.entries) {
                    int percent = DrinkReminderUtils.getProgressState(
                            DrinkReminderUtils.computeProgress(goalState.amount, goalState.goal));
                    // Only entries whose progress state is 10 or 40 count as goal days; this same
                    // list also feeds the in-a-row count below.
                    if (percent == 10 || percent == 40) {
                        goaldays.add(goalState);
                    }
                }

                achievementsData.goodDaysCount = goaldays.size();

                /********* Goaldays In A Row Count *********/
                achievementsData.goodDaysInRowCount = AchievementUtils.countGoodDaysInRow(context, goaldays);
            }
        } catch (Exception ex) {
            LogTags.logError(TAG, "getAchievementsData", ex);
            FirebaseCrash.report(ex);
            // Clearing the data suppresses the broadcast, so a failure sends nothing rather than
            // partial counts; the timing below is still recorded.
            achievementsData = null;
        }

        // log
        AnalyticsTracker.getInstance(getApplicationContext()).sendTiming(
                "Achiements",
                "AchievementUtils.getAchievementsData",
                System.currentTimeMillis() - functionStartTime
        );

        // send broadcast
        if (achievementsData != null) {
            Intent result = new Intent();
            result.setAction("com.zalrano.hydrocoach.BROADCAST_ACTION_ACHIEVEMENTS");
            result.putExtra("com.zalrano.hydrocoach.EXTRA_ACHIEVEMENT_INTAKE_COUNT", achievementsData.intakeCount);
            result.putExtra("com.zalrano.hydrocoach.EXTRA_ACHIEVEMENT_GOOD_DAYS_COUNT", achievementsData.goodDaysCount);
            result.putExtra("com.zalrano.hydrocoach.EXTRA_ACHIEVEMENT_GOOD_DAYS_IN_ROW_COUNT", achievementsData.goodDaysInRowCount);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
        }
    }
}
