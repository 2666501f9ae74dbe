/*
 * Firebase-mapped flags for one user, each value null until written and stored under a short key.
 * The static *Safely readers take a Flags that may be null and give a default for each missing
 * value: team use off, both goal counters 0, popup on.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import androidx.annotation.Nullable;

import com.google.firebase.database.PropertyName;

/**
 * Per-user flags under users/&lt;uid&gt;/prf/flg: team use and the goal counters of the
 * achievements popup.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Flags {
    // These strings are the stored child names; renaming one leaves the data already written under
    // the old name unread.
    public static final String USE_TEAM_KEY = "useTeam";
    public static final String TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT_KEY = "achGls";
    public static final String LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT_KEY = "glsAchShw";
    public static final String ACHIEVEMENTS_POPUP_ENABLED_KEY = "achPop";

    // The annotation on both the field and its accessors keeps Firebase on the short key.
    @PropertyName(USE_TEAM_KEY)
    private Boolean useTeam = null;
    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT_KEY)
    private Integer totalGoalsReachedForAchievement = null;
    @PropertyName(LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT_KEY)
    private Integer lastShownGoalsReachedForAchievement = null;
    @PropertyName(ACHIEVEMENTS_POPUP_ENABLED_KEY)
    private Boolean achievementsPopupEnabled = null;

    // Firebase needs this constructor to build the object from a snapshot.
    public Flags() {
    }

    // Only a stored true turns team use on.
    public static boolean getUseTeamSafely(@Nullable Flags flags) {
        return flags != null && flags.getUseTeam() != null && flags.getUseTeam();
    }

    // A null Flags or an unset counter reads 0.
    public static int getTotalGoalsReachedForAchievementSafely(@Nullable Flags flags) {
        return flags == null || flags.getTotalGoalsReachedForAchievement() == null ? 0 : flags.getTotalGoalsReachedForAchievement();
    }

    // This is also 0 when unset, so a user with nothing stored has equal total and last-shown
    // counts.
    public static int getLastShownGoalsReachedForAchievementSafely(@Nullable Flags flags) {
        return flags == null || flags.getLastShownGoalsReachedForAchievement() == null ? 0 : flags.getLastShownGoalsReachedForAchievement();
    }

    /** The popup is on unless it was switched off. */
    public static boolean getAchievementsPopupEnabledSafely(@Nullable Flags flags) {
        // A null Flags and a null field both give true.
        return flags == null || flags.getAchievementsPopupEnabled() == null || flags.getAchievementsPopupEnabled();
    }

    @PropertyName(USE_TEAM_KEY)
    public Boolean getUseTeam() {
        return useTeam;
    }

    // The setters accept null, which puts the value back to its default when read through the
    // Safely form.
    @PropertyName(USE_TEAM_KEY)
    public void setUseTeam(Boolean useTeam) {
        this.useTeam = useTeam;
    }

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT_KEY)
    public Integer getTotalGoalsReachedForAchievement() {
        return totalGoalsReachedForAchievement;
    }

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT_KEY)
    public void setTotalGoalsReachedForAchievement(Integer totalGoalsReachedForAchievement) {
        this.totalGoalsReachedForAchievement = totalGoalsReachedForAchievement;
    }

    @PropertyName(LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT_KEY)
    public Integer getLastShownGoalsReachedForAchievement() {
        return lastShownGoalsReachedForAchievement;
    }

    @PropertyName(LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT_KEY)
    public void setLastShownGoalsReachedForAchievement(Integer lastShownGoalsReachedForAchievement) {
        this.lastShownGoalsReachedForAchievement = lastShownGoalsReachedForAchievement;
    }

    @PropertyName(ACHIEVEMENTS_POPUP_ENABLED_KEY)
    public Boolean getAchievementsPopupEnabled() {
        return achievementsPopupEnabled;
    }

    @PropertyName(ACHIEVEMENTS_POPUP_ENABLED_KEY)
    public void setAchievementsPopupEnabled(Boolean achievementsPopupEnabled) {
        this.achievementsPopupEnabled = achievementsPopupEnabled;
    }
}
