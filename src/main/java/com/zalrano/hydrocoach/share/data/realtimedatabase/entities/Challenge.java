/*
 * Holds one challenge record whose fields map to short Realtime Database keys through matching
 * @PropertyName annotations on each field, getter and setter. The static helpers read a possibly
 * null challenge and fall back to a default for each missing value, so callers need no null
 * checks. userId is marked @Exclude, so it stays in memory only; it is attached with withUserId
 * after the object is built. areContentsTheSame compares a fixed subset of fields between two
 * instances.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import units.UnitType;
import util.ValueUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Challenge {
    // region constants

    public static final String NAME_KEY = "nam";

    // Each key string is the stored node name, so renaming one stops values saved under the old
    // name from loading into the field.
    public static final String DID_QUIT_KEY = "quit";

    public static final String TARGET_KEY = "trgt";
    public static final String INTAKE_KEY = "drnk";
    public static final String LAST_UPDATED_AT_KEY = "at";

    public static final String SHORT_LINK_SUFFIX_KEY = "link";
    public static final String IMAGE_LINK = "img";

    // Key for the achievement counter held in totalGoalsReachedForAchievement.
    public static final String TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT = "achGls";

    // endregion constants

    // region helpers

    public static long getIntakeSafely(Challenge challenge, long defaultIntake) {
        // Unboxes the stored intake only when both the challenge and its intake are present; a
        // null challenge with default 500 returns 500.
        return (challenge != null && challenge.getIntake() != null ? challenge.getIntake() : defaultIntake);
    }
    public static long getTargetSafely(Challenge challenge, UnitType unitType) {
        // The fallback target comes from DailySummary for the given unit type and is computed only
        // when the stored target is absent, because the ternary evaluates just the chosen branch.
        return (challenge != null && challenge.getTarget() != null ? challenge.getTarget() : DailySummary.getDefaultDailyTarget(unitType));
    }
    public static boolean getDidQuitSafely(Challenge challenge) {
        // A missing challenge or an unset quit flag both count as not quit.
        return (challenge != null && challenge.getDidQuit() != null ? challenge.getDidQuit() : false);
    }

    @Nullable
    public static String getNameSafely(Challenge challenge) {
        // An empty name is treated like a missing one, so both "" and null give null.
        return challenge != null && !TextUtils.isEmpty(challenge.getName()) ? challenge.getName() : null;
    }

    // Takes a Flags object, not a Challenge, and clamps non-positive or missing counts to zero, so
    // -3 and null both give 0.
    public static int getTotalGoalsReachedForAchievementSafely(Flags flags) {
        return (flags != null && flags.getTotalGoalsReachedForAchievement() != null && flags.getTotalGoalsReachedForAchievement() > 0 ? flags.getTotalGoalsReachedForAchievement() : 0);
    }

    // Appends the stored suffix to a fixed base address; a null challenge or an empty suffix
    // yields null instead of a Uri.
    public static Uri getDynamicLinkOrNull(Challenge challenge) {
        return (challenge != null && !TextUtils.isEmpty(challenge.getShortLinkSuffix()) ? Uri.parse("https://links.drinkapp.example/" + challenge.getShortLinkSuffix()) : null);
    }

    /**
     * Returns true if name, target, intake, last update time and image link are the same
     */
    @Exclude
    public boolean areContentsTheSame(Challenge they) {
        // A null argument is compared as if every field were null, so a challenge whose five
        // compared fields are all null matches null; userId, didQuit, shortLinkSuffix and the goal
        // counter are not compared.
        return TextUtils.equals(name, (they == null ? null : they.name)) &&
                ValueUtils.areEqual(target, (they == null ? null : they.target)) &&
                ValueUtils.areEqual(intake, (they == null ? null : they.intake)) &&
                ValueUtils.areEqual(lastUpdated, (they == null ? null : they.lastUpdated)) &&
                TextUtils.equals(imageLink, (they == null ? null : they.imageLink));
    }

    // endregion helpers

    // region members & their accessors

    @Exclude
    private String userId = null;
    // userId is kept out of database mapping by @Exclude, so it must be set by the caller after
    // the object is read.
    @Exclude
    public String getUserId() {
        return userId;
    }
    @Exclude
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @PropertyName(DID_QUIT_KEY)
    private Boolean didQuit = null;
    @PropertyName(DID_QUIT_KEY)
    public Boolean getDidQuit() {
        return didQuit;
    }
    @PropertyName(DID_QUIT_KEY)
    public void setDidQuit(Boolean didQuit) {
        this.didQuit = didQuit;
    }

    @PropertyName(NAME_KEY)
    private String name = null;
    @PropertyName(NAME_KEY)
    public String getName() {
        return name;
    }
    @PropertyName(NAME_KEY)
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName(TARGET_KEY)
    private Long target = null;
    @PropertyName(TARGET_KEY)
    public Long getTarget() {
        return target;
    }
    @PropertyName(TARGET_KEY)
    public void setTarget(Long target) {
        this.target = target;
    }

    @PropertyName(INTAKE_KEY)
    private Long intake = null;
    @PropertyName(INTAKE_KEY)
    public Long getIntake() {
        return intake;
    }
    @PropertyName(INTAKE_KEY)
    public void setIntake(Long intake) {
        this.intake = intake;
    }

    @PropertyName(LAST_UPDATED_AT_KEY)
    private Long lastUpdated = null;
    @PropertyName(LAST_UPDATED_AT_KEY)
    public Long getLastUpdated() {
        return lastUpdated;
    }
    @PropertyName(LAST_UPDATED_AT_KEY)
    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @PropertyName(SHORT_LINK_SUFFIX_KEY)
    private String shortLinkSuffix = null;
    @PropertyName(SHORT_LINK_SUFFIX_KEY)
    public String getShortLinkSuffix() {
        return shortLinkSuffix;
    }
    @PropertyName(SHORT_LINK_SUFFIX_KEY)
    public void setShortLinkSuffix(String shortLinkSuffix) {
        this.shortLinkSuffix = shortLinkSuffix;
    }

    @PropertyName(IMAGE_LINK)
    private String imageLink = null;
    @PropertyName(IMAGE_LINK)
    public String getImageLink() {
        return imageLink;
    }
    @PropertyName(IMAGE_LINK)
    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    private Integer totalGoalsReachedForAchievement = null;
    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    public Integer getTotalGoalsReachedForAchievement() {
        return totalGoalsReachedForAchievement;
    }
    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    public void setTotalGoalsReachedForAchievement(Integer totalGoalsReachedForAchievement) {
        this.totalGoalsReachedForAchievement = totalGoalsReachedForAchievement;
    }

    // endregion members & their accessors

    // region public functions

    @Exclude
    public Challenge withUserId(String userId) {
        // Mutates this instance and returns it, so the call can be chained onto a freshly read
        // object.
        setUserId(userId);

        return this;
    }

    // endregion public functions
}
