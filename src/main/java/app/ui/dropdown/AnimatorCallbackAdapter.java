/*
 * Handles the end of an animation in one of two ways, chosen by the mode passed with a target. In
 * mode 2 the target is a HydrationPie: after it is redrawn, its DiaryDayPieFragment listener takes
 * the last added drink key from the AnalyticsLogger singleton and counts a manual drink when the
 * key is present. It then shows at most one follow-up: a notification permission request, an
 * achievement, a goal-reached dialog, a print promo, a team promo, an ad or a sale promotion.
 * AppPreferences fields serve as lazily loaded caches of SharedPreferences values and are written
 * back together with them. In mode 11 the target is an AchievementDialogActivity and confetti is
 * streamed along its top edge, while every other mode and callback defers to
 * AnimatorListenerAdapter.
 */
package app.ui.dropdown;

import achievement.AchievementTable;

import ads.WidgetRequestCodes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;



import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.diary.DiaryDayPieFragment;
import app.diary.DiaryPage;
import app.diary.GoalReachedDialog;
import app.multiplex.ComponentAdapter;
import app.paywall.MainHost;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import app.team.TeamPromoHost;
import app.util2.AppUtils;
import app.util3.AppHelper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementDialogActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;
import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;
import com.google.firebase.auth.FirebaseAuth;



import androidx.core.app.NotificationManagerCompat;


import pie.AnimationEndListener;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.joda.time.DateTime;



/**
 * Animator listener whose behaviour is selected by {@code mode}.
 */
public final class AnimatorCallbackAdapter extends AnimatorListenerAdapter {
    /**
     * Selects the behaviour in every callback; only 2 and 11 have their own onAnimationEnd
     * branches, and any other value falls through to the adapter defaults.
     */
    public final int mode;
    /**
     * Cast according to mode: a HydrationPie for mode 2 and an AchievementDialogActivity for mode
     * 11; a mismatched pair throws ClassCastException when the animation ends.
     */
    public final Object target;

    public AnimatorCallbackAdapter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // No mode has its own cancel handling, so every cancel goes to the base adapter.
        switch (mode) {
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 2: {
                // Anti-aliasing is turned back on and the pie is invalidated so that its final
                // frame is redrawn with it.
                HydrationPie.enableAntiAlias((HydrationPie) target);
                ((HydrationPie) target).invalidate();

                // A null listener ends the branch; any other listener must be a
                // DiaryDayPieFragment or the cast below throws.
                AnimationEndListener listener = ((HydrationPie) target).pieListener;
                if (listener != null) {
                    DiaryDayPieFragment frag = (DiaryDayPieFragment) listener;
                    Context context = frag.getContext();
                    FragmentActivity activity = frag.getActivity();
                    // Both are null once the fragment is detached, so they are checked before any
                    // dialog or preference work.
                    if (context != null && activity != null) {
                        DiaryPage diaryPage = frag.diaryHost;
                        // Every follow-up needs an editable diary page, a ready AnalyticsLogger,
                        // an attached fragment and a live activity; if any of these fails, nothing
                        // is counted or shown.
                        if (diaryPage != null && diaryPage.canEdit() && AnalyticsLogger.isReady() && frag.isAdded() && !activity.isFinishing()) {
                            String key = AnalyticsLogger.getInstance().lastAddedDrinkKey;
                            // Clearing the key right after reading it means each added drink
                            // triggers the counting and the popup choice once, even if another pie
                            // animation ends later.
                            AnalyticsLogger.getInstance().lastAddedDrinkKey = null;
                            if (!TextUtils.isEmpty(key)) {
                                // count the manual drink input, the daily counter restarts on a new day
                                AppPreferences preferences = AppPreferences.getInstance(context);
                                long now = System.currentTimeMillis();
                                SharedPreferences prefs = preferences.prefs;
                                // Compares calendar days, not 24-hour spans: a last day at 23:50
                                // yesterday and a now of 00:10 today differ, so the stored day
                                // moves to now and today's count resets before the increment below
                                // makes it 1. The fixed default that getLong returns when no day
                                // is stored also differs from today.
                                if (!new DateTime(prefs.getLong("localManualDrinkInputLastDay", -5364666000000L)).withTimeAtStartOfDay()
                                        .isEqual(new DateTime(now).withTimeAtStartOfDay())) {
                                    prefs.edit().putLong("localManualDrinkInputLastDay", now).apply();
                                    preferences.manualDrinkInputTodayCount = 0;
                                    preferences.prefs.edit().putInt("localManualDrinkInputTodayCount", 0).apply();
                                }
                                // Null means the cached value is not loaded yet, so it is filled
                                // from SharedPreferences once and afterwards changed together with
                                // the stored value on each write.
                                if (preferences.manualDrinkInputTodayCount == null) {
                                    preferences.manualDrinkInputTodayCount = prefs.getInt("localManualDrinkInputTodayCount", 0);
                                }
                                // Example: a cached today count of 3 becomes 4 in both the cache
                                // and the preferences; the all-time count below is raised in the
                                // same way.
                                int todayCount = preferences.manualDrinkInputTodayCount.intValue() + 1;
                                preferences.manualDrinkInputTodayCount = todayCount;
                                preferences.prefs.edit().putInt("localManualDrinkInputTodayCount", todayCount).apply();
                                if (preferences.manualDrinkInputCount == null) {
                                    preferences.manualDrinkInputCount = preferences.prefs.getInt("localManualDrinkInputCount", 0);
                                }
                                int totalCount = preferences.manualDrinkInputCount.intValue() + 1;
                                preferences.manualDrinkInputCount = totalCount;
                                prefs.edit().putInt("localManualDrinkInputCount", totalCount).apply();
                            }
                            // An empty key means no drink was just added, so only the permission
                            // prompt or the sale promotion can follow.
                            if (TextUtils.isEmpty(key)) {
                                AppPreferences preferences = AppPreferences.getInstance(context);
                                if (preferences.askedNotificationPermission == null) {
                                    preferences.askedNotificationPermission = preferences.prefs.getBoolean("askedNotificationPermission", false);
                                }
                                // The asked flag is stored before launching, so later runs skip
                                // the prompt whatever the user chose.
                                if (!preferences.askedNotificationPermission && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                                    AppPreferences askedPrefs = AppPreferences.getInstance(context);
                                    askedPrefs.askedNotificationPermission = Boolean.TRUE;
                                    askedPrefs.prefs.edit().putBoolean("askedNotificationPermission", true).apply();
                                    frag.reminderPermissionLauncher.launch(ReminderPermissionActivity.createIntent(context, 22));
                                } else if (frag.selectedIndex == 1999) {
                                    frag.showSalePromotion();
                                }
                            } else {
                                // pick one popup: achievement, goal reached, print promo, team promo or an ad
                                boolean achievementsPopupEnabled = Flags.getAchievementsPopupEnabledSafely(AnalyticsLogger.getState().getFlags());
                                int totalGoalsReached = Flags.getTotalGoalsReachedForAchievementSafely(AnalyticsLogger.getState().getFlags());
                                int lastShownGoalsReached = Flags.getLastShownGoalsReachedForAchievementSafely(AnalyticsLogger.getState().getFlags());
                                // Example: a total of 10 against a last shown total of 7 passes,
                                // while 7 against 7 does not, so each total can earn one popup at
                                // most.
                                boolean canLoadAchievement = achievementsPopupEnabled && totalGoalsReached > lastShownGoalsReached;

                                if (canLoadAchievement) {
                                    // only goal counts listed in the achievement table get a popup
                                    int[] array = AchievementTable.achievementGoals;
                                    canLoadAchievement = false;
                                    int i = 0;
                                    // Scans exactly 39 entries, so achievementGoals must hold at
                                    // least that many.
                                    while (i < 39) {
                                        // Only an exact match leaves canLoadAchievement true, so a
                                        // total that falls between two listed goals gets no popup.
                                        if (totalGoalsReached == array[i]) {
                                            canLoadAchievement = true;
                                            break;
                                        }
                                        ++i;
                                    }
                                }

                                boolean canLoadGoalReached;
                                if (!canLoadAchievement) {
                                    long goalProgress = frag.diaryHost.getTime();
                                    long sumAmount = DailySummary.getSumAmountSafely(frag.diaryHost.getDrinkSummary(), frag.unitType);
                                    // True only when the entry for key is the one that crossed the
                                    // summary amount: with getTime() at 2100, a summary amount of
                                    // 2000 and the entry worth 250, 2100 ≥ 2000 and 1850 < 2000,
                                    // so it passes; an entry worth 50 leaves 2050, which is not
                                    // below 2000, so it fails.
                                    canLoadGoalReached = goalProgress >= sumAmount
                                            && goalProgress - IntakeEntry.getAmountWithFactorOrFallback((IntakeEntry) frag.diaryHost
                                                    .getPendingItems().get(key), frag.unitType, 0) < sumAmount;
                                } else {
                                    canLoadGoalReached = false;
                                }

                                // Days in use gate both promos: more than 2 for the print promo
                                // and more than 1 for the team promo.
                                int daysInUse = AppPreferences.getInstance(context).getDaysInUse();
                                boolean canLoadPrintPromo;
                                if (daysInUse > 2 && !canLoadAchievement && !canLoadGoalReached) {
                                    AppPreferences preferences = AppPreferences.getInstance(context);
                                    if (preferences.printableChallengeShopClicked == null) {
                                        preferences.printableChallengeShopClicked = preferences.prefs.getBoolean("printable_challenge_shop_clicked", false);
                                    }
                                    if (!preferences.printableChallengeShopClicked) {
                                        AppPreferences countPrefs = AppPreferences.getInstance(context);
                                        if (countPrefs.printableChallengePromoCount == null) {
                                            countPrefs.printableChallengePromoCount = countPrefs.prefs.getInt("printable_challenge_promo_count", 0);
                                        }
                                        int promoCount = countPrefs.printableChallengePromoCount;
                                        AppPreferences lastShownPrefs = AppPreferences.getInstance(context);
                                        if (lastShownPrefs.printableChallengePromoLastShown == null) {
                                            lastShownPrefs.printableChallengePromoLastShown = lastShownPrefs.prefs.getLong("printable_challenge_promo_last_shown",
                                                    -5364666000000L);
                                        }
                                        long lastShown = lastShownPrefs.printableChallengePromoLastShown;
                                        long sinceLastShown;
                                        // A timestamp still at the default counts as 0 elapsed
                                        // time, so of the rules below only a count of 0 or less
                                        // lets the promo through.
                                        if (lastShown == -5364666000000L) {
                                            sinceLastShown = 0L;
                                        } else {
                                            sinceLastShown = System.currentTimeMillis() - lastShown;
                                        }
                                        // the more often the promo was shown, the longer the pause before the next one
                                        canLoadPrintPromo = promoCount <= 0
                                                || promoCount <= 2 && sinceLastShown >= TimeUnit.DAYS.toMillis(7L)
                                                || promoCount <= 7 && sinceLastShown >= TimeUnit.DAYS.toMillis(30L)
                                                || sinceLastShown >= TimeUnit.DAYS.toMillis(90L);
                                    } else {
                                        canLoadPrintPromo = false;
                                    }
                                } else {
                                    canLoadPrintPromo = false;
                                }

                                boolean canLoadTeams;
                                // Considered only when no achievement, goal-reached or print popup
                                // was chosen and getLaunchedTeam() is false.
                                if (daysInUse > 1 && !canLoadPrintPromo && !canLoadAchievement && !canLoadGoalReached && !AppPreferences.getInstance(context).getLaunchedTeam()) {
                                    AppPreferences preferences = AppPreferences.getInstance(context);
                                    if (preferences.teamPromoDialogShown == null) {
                                        preferences.teamPromoDialogShown = preferences.prefs.getBoolean("teamPromoDialogShown", false);
                                    }

                                    if (!preferences.teamPromoDialogShown) {
                                        AppPreferences countPrefs = AppPreferences.getInstance(context);
                                        if (countPrefs.manualDrinkInputCount == null) {
                                            countPrefs.manualDrinkInputCount = countPrefs.prefs.getInt("localManualDrinkInputCount", 0);
                                        }
                                        // The all-time count was raised above on this same
                                        // non-empty-key path, so it is positive unless it has
                                        // wrapped; the remote flag read by getUseTeamSafely must
                                        // also be false.
                                        if (countPrefs.manualDrinkInputCount.intValue() > 0 && !Flags.getUseTeamSafely(AnalyticsLogger.getState().getFlags())) {
                                            canLoadTeams = true;
                                        } else {
                                            canLoadTeams = false;
                                        }
                                    } else {
                                        canLoadTeams = false;
                                    }
                                } else {
                                    canLoadTeams = false;
                                }

                                boolean canLoadAd;
                                // The ad test does not check canLoadPrintPromo; the if-else chain
                                // below still shows the print promo first when both are true.
                                if (!canLoadAchievement && !canLoadGoalReached && !canLoadTeams
                                        && UserData.getShowAds(AnalyticsLogger.getState().data)
                                        && AppUtils.canShowPrompt(context)) {
                                    if (WidgetRequestCodes.getInstance().isReady()) {
                                        canLoadAd = true;
                                    } else {
                                        // When the ad source is not ready, the skipped placement
                                        // is logged and canLoadAd stays false.
                                        AnalyticsHelper.initInstance(context).logAdPassed(AppHelper.getAdPlacementId(10));
                                        canLoadAd = false;
                                    }
                                } else {
                                    canLoadAd = false;
                                }

                                // The branches below apply the priority achievement, goal reached,
                                // print promo, team promo, ad, sale promotion; exactly one branch
                                // runs, though some of them show nothing when their host is
                                // missing.
                                if (canLoadAchievement) {
                                    Flags achievementFlags;
                                    // A missing Flags object is replaced by a new one so that the
                                    // last shown total can be recorded.
                                    if (AnalyticsLogger.getState().getFlags() == null) {
                                        achievementFlags = new Flags();
                                    } else {
                                        achievementFlags = AnalyticsLogger.getState().getFlags();
                                    }
                                    // The new last-shown total is put on the user data when that
                                    // exists, and then the flags are written to the signed-in
                                    // user's prf/flg path in the realtime database.
                                    achievementFlags.setLastShownGoalsReachedForAchievement(totalGoalsReached);
                                    UserData userData = AnalyticsLogger.getState().data;
                                    if (userData != null) {
                                        userData.setFlags(achievementFlags);
                                    }

                                    com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                                            .child("prf")
                                            .child("flg")
                                            .setValue(AnalyticsLogger.getState().getFlags());

                                    AnalyticsHelper analyticsHelper =
                                            AnalyticsHelper.initInstance(context);
                                    String achievementId =
                                            AchievementTable.getAchievementId(totalGoalsReached);
                                    AnalyticsUser analyticsUser =
                                            AppPreferences.getInstance(context)
                                                    .getLaunchStatistics();
                                    Bundle eventBundle = new Bundle();
                                    eventBundle.putString("achievement_id", achievementId);
                                    AnalyticsHelper.putUserParams(analyticsUser, eventBundle);
                                    // The event carries the achievement id for this total plus the
                                    // user parameters taken from the launch statistics.
                                    analyticsHelper.logEvent(eventBundle, "achievement_popup_shown");
                                    int flags =
                                            AchievementDialogActivity.DEFAULT_FLAG;
                                    Intent intent = new Intent(context, AchievementDialogActivity.class);
                                    intent.putExtra("achievement_goals", totalGoalsReached);
                                    // Request code 1101 lets the fragment tell this result apart;
                                    // the goal total travels as the achievement_goals extra.
                                    frag.startActivityForResult(intent, 1101);
                                } else if (canLoadGoalReached) {
                                    // Without a fragment manager the dialog is skipped and nothing
                                    // else is shown for this drink.
                                    if (frag.getFragmentManager() != null) {
                                        GoalReachedDialog goalReachedDialog = new GoalReachedDialog();
                                        Bundle bundle = new Bundle();
                                        goalReachedDialog.setArguments(bundle);
                                        goalReachedDialog.setTargetFragment(frag, 0);
                                        goalReachedDialog.show(frag.getFragmentManager(), "goal-reached-frag");
                                    }
                                } else if (canLoadPrintPromo) {
                                    MainHost mainHost = frag.activityCallback;
                                    // The host is cast to MainActivity, so any other MainHost
                                    // implementation would throw here.
                                    if (mainHost != null) {
                                        ((MainActivity) mainHost).showPrintChallengePromo();
                                    }
                                } else if (canLoadTeams) {
                                    if (frag.getFragmentManager() != null) {
                                        AppPreferences preferences = AppPreferences.getInstance(context);
                                        // Marked as shown before the dialog appears, so the team
                                        // promo is offered at most once.
                                        preferences.teamPromoDialogShown = Boolean.TRUE;
                                        preferences.prefs.edit().putBoolean("teamPromoDialogShown", true).apply();
                                        TeamPromoHost teamPromoHost = new TeamPromoHost();
                                        teamPromoHost.setTargetFragment(frag, 1);
                                        teamPromoHost.show(frag.getFragmentManager(), "team-promo-frag");
                                    }
                                } else if (canLoadAd) {
                                    // If the ad source reports that it will not show a dialog, the
                                    // sale promotion is shown instead.
                                    if (!WidgetRequestCodes.getInstance().shouldShowDialog(activity, new ComponentAdapter(frag, 5))) {
                                        frag.showSalePromotion();
                                    }
                                } else {
                                    frag.showSalePromotion();
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 11:
                AchievementDialogActivity dialogActivity = (AchievementDialogActivity) target;
                List colors = new ArrayList();
                // The colours are compared as packed ARGB ints, and the one equal to the
                // background is left out: a matching background leaves four colours, any other
                // leaves five.
                int colorId = dialogActivity.achievement.getBackgroundColor(dialogActivity);
                if (colorId != -15734671) {
                    colors.add(Integer.valueOf(-15734671));
                }
                if (colorId != -16746753) {
                    colors.add(Integer.valueOf(-16746753));
                }
                if (colorId != -11494) {
                    colors.add(Integer.valueOf(-11494));
                }
                if (colorId != -6200833) {
                    colors.add(Integer.valueOf(-6200833));
                }
                if (colorId != -65463) {
                    colors.add(Integer.valueOf(-65463));
                }
                KonfettiView konfettiView = (KonfettiView) dialogActivity.findViewById(0x7F0B0221);
                Point point = new Point();
                // The display size in pixels gives the width the emitter spans.
                dialogActivity.getWindowManager().getDefaultDisplay().getSize(point);

                konfettiView.getClass();
                ParticleSystem emitter = konfettiView.build();
                emitter.addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE);
                emitter.addSizes(new Size(10, 10.0f), new Size(12, 6.0f));
                emitter.addColors(colors);
                // Degrees; the particle system turns them into radians itself.
                emitter.setDirection(0.0, 359.0);
                // The speed stays at the particle system's default.
                emitter.setFadeOutEnabled(true);
                emitter.setTimeToLive(2000L);
                // The emitter is a line on the top edge, running from 50 px left of the screen to
                // 50 px past its right edge.
                emitter.setPosition(-50.0f, point.x + 50.0f, 0.0f, null);
                // Streams 40 particles per second for 2 seconds; each particle lives 2 seconds and
                // fades out.
                emitter.streamFor(40, 2000L);
                return;
            default:
                // Modes other than 2 and 11 get the base adapter's end handling.
                super.onAnimationEnd(animation);
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // The base call comes first; no mode adds its own repeat handling.
        super.onAnimationRepeat(animation);
        switch (mode) {
            default:
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The base call comes first; no mode adds its own start handling.
        super.onAnimationStart(animation);
        switch (mode) {
            default:
                return;
        }
    }
}
