/*
 * Decides whether an interstitial may be shown at four places (drink screen, diary, statistics
 * dashboard, week statistics) and keeps a persisted skip counter for each in AccountPreferences.
 * Each handle method asks its doShow check, then resets that place's counter to 0 on a show or
 * adds one on a skip. The diary, dashboard and week checks also require other places' counters to
 * be above zero, so they do not fire right after those places showed. handleDiary sets a one-time
 * flag and a timestamp that gate the drink check. Users with the no-ads flag never get a show.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

public class InterstitialUtils {

    //external check of is need to show interstitial for each case
    public static boolean handleDrinkActivity(Context context) {
        // The counter update below runs on every call, so calling this twice for one screen visit
        // counts two skips.
        boolean doShow = doShowForDrinkActivity(context);
        if (doShow) {
            AccountPreferences.getInstance(context).setDrinkActivityInteritialSkippedCount(0);
        } else {
            AccountPreferences.getInstance(context).setDrinkActivityInteritialSkippedCount(
                    AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount() + 1);
        }
        return doShow;
    }


    private static boolean doShowForDrinkActivity(Context context) {
        // With a delay count of 3, the counter goes 0, 1, 2 over three skips and the fourth call
        // shows, provided the other conditions hold.
        final int drinkActivitySkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();
        int drinkActivityDelayCount = ConstUtils.getDrinkActivityInterstitialDelayCount();
        // Also waits until 300000 ms (five minutes) have passed since the diary interstitial was
        // last shown, using the time stored by handleDiary.
        final boolean show = !AccountPreferences.getInstance(context).getNoAds()
                && (drinkActivitySkippedCount >= drinkActivityDelayCount) && AccountPreferences.getInstance(context).getDiaryInteritialShownAt() + 300000L < System.currentTimeMillis();
        return show;
    }

    public static boolean handleDiary(Context context) {
        boolean doShow = doShowForDiary(context);
        if (doShow) {
            AccountPreferences.getInstance(context).setDiaryInteritialSkippedCount(0);
            // Once this flag is set, doShowForDiary returns false, so the diary interstitial shows
            // at most once.
            AccountPreferences.getInstance(context).setDiaryInteritialShown(true);
            AccountPreferences.getInstance(context).setDiaryInteritialShownAt(System.currentTimeMillis());
        } else {
            AccountPreferences.getInstance(context).setDiaryInteritialSkippedCount(
                    AccountPreferences.getInstance(context).getDiaryInteritialSkippedCount() + 1);
        }
        return doShow;
    }


    public static boolean doShowForDiary(Context context) {
        final int diaryActivitySkippedCount = AccountPreferences.getInstance(context).getDiaryInteritialSkippedCount();
        final int diaryActivityDelayCount = ConstUtils.getDiaryInterstitialDelayCount();
        final boolean diaryActivityInteritialShown = AccountPreferences.getInstance(context).getDiaryInteritialShown();

        // The diary check waits until delayTime has passed after the stored reminder start time.
        final long reminderStartTime = AccountPreferences.getInstance(context).getReminderStartTime();
        final long delayTime = ConstUtils.getDiaryInterstitialDelayTime();
        long currentTime = System.currentTimeMillis();

        int drinkActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();
        // The drink counter must be above zero; it is reset to 0 each time the drink interstitial
        // shows, so a diary show cannot follow a drink show directly.
        final boolean show = !AccountPreferences.getInstance(context).getNoAds()
                && !diaryActivityInteritialShown
                && reminderStartTime + delayTime < currentTime
                && (diaryActivitySkippedCount >= diaryActivityDelayCount)
                && drinkActivityInteritialSkippedCount > 0;
        return show;
    }

    public static boolean handleDashboard(Context context) {
        boolean dashboardDoShow = doShowForDashboard(context);
        if (dashboardDoShow) {
            AccountPreferences.getInstance(context).setStatisticDashboardInteritialSkippedCount(0);
        } else {
            AccountPreferences.getInstance(context).setStatisticDashboardInteritialSkippedCount(
                    AccountPreferences.getInstance(context).getStatisticDashboardInteritialSkippedCount() + 1);
        }
        return dashboardDoShow;
    }

    public static boolean doShowForDashboard(Context context) {
        final int dashboardSkippedCount = AccountPreferences.getInstance(context).getStatisticDashboardInteritialSkippedCount();
        final int dashboardDelayCount = ConstUtils.getStatisticDashboardInterstitialDelayCount();
        int drinkActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();
        int statisticWeekSkippedCount = AccountPreferences.getInstance(context).getStatisticWeekInteritialSkippedCount();
        // Needs both the week counter and the drink counter above zero, so the dashboard cannot
        // show right after either of those was shown.
        final boolean show = !AccountPreferences.getInstance(context).getNoAds()
                && (dashboardSkippedCount >= dashboardDelayCount)
                && statisticWeekSkippedCount > 0
                && drinkActivityInteritialSkippedCount > 0;
        return show;
    }

    public static boolean handleWeekStatistic(Context context, boolean dashboardShown) {
        // With dashboardShown false, doShowForWeekStatistic is not evaluated and the week counter
        // just goes up by one.
        boolean weekDoShow = dashboardShown && doShowForWeekStatistic(context);
        if (weekDoShow) {
            AccountPreferences.getInstance(context).setStatisticWeekInteritialSkippedCount(0);
        } else {
            AccountPreferences.getInstance(context).setStatisticWeekInteritialSkippedCount(
                    AccountPreferences.getInstance(context).getStatisticWeekInteritialSkippedCount() + 1);
        }
        return weekDoShow;
    }

    public static boolean doShowForWeekStatistic(Context context) {
        final int dashboardSkippedCount = AccountPreferences.getInstance(context).getStatisticDashboardInteritialSkippedCount();
        int drinkActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();
        int statisticWeekSkippedCount = AccountPreferences.getInstance(context).getStatisticWeekInteritialSkippedCount();
        int statisticWeekDelayCount = ConstUtils.getStatisticWeekInterstitialDelayCount();
        // Mirrors the dashboard check with the roles swapped: the week counter is compared with
        // its own delay, and the dashboard and drink counters must be above zero.
        final boolean show = !AccountPreferences.getInstance(context).getNoAds()
                && (statisticWeekSkippedCount >= statisticWeekDelayCount)
                && dashboardSkippedCount > 0
                && drinkActivityInteritialSkippedCount > 0;
        return show;
    }
}
