/*
 * Static helpers that turn AccountInfo's reference to the signed-in user into child references by
 * short path keys, and that build day keys through DateKeys. Most getters go through getReference,
 * so they return null whenever AccountInfo has no user reference, and callers must check for that
 * before attaching listeners or writing. The public nodes (friend links and the share profile)
 * hang instead off AccountInfo's public reference and take the user id from UserAndUiHelpers.
 * Range and target queries are delegated to other helpers, and the parse methods fall back to a
 * caller-given default when the reader finds no record.
 */
package com.zalrano.hydrocoach.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;

import org.joda.time.DateTime;

import java.util.HashMap;

import android.net.Uri;

import app.account.AccountInfo;
import app.realtime.parse.RealtimeEntityReader;
import dates.DateKeys;

/**
 * References into the realtime database of the first Firebase version: the signed-in user's node
 * users/&lt;uid&gt; and the nodes below it, and parsers of their snapshots.
 */
public final class FirebaseRefs {

    /**
     * No instances; every member is static.
     */
    private FirebaseRefs() {
    }

    /** The node at path below the signed-in user's node, or null when nobody is signed in. */
    public static DatabaseReference getReference(String path) {
        DatabaseReference userRef = AccountInfo.getUserRef();
        // Firebase's child accepts slash-separated paths, so a value such as prf/rmdr/tms reaches
        // three levels down in one call.
        return userRef == null ? null : userRef.child(path);
    }

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    /** .info/connected: true while the client is connected to the database. */
    public static DatabaseReference getConnectedRef() {
        return AccountInfo.getConnectedRef();
    }

    /** The promo codes the user may redeem, promo-code. */
    public static DatabaseReference getPromoCodeRef() {
        return getReference("promo-code");
    }

    /** users/&lt;uid&gt; of the signed-in user, or null when nobody is signed in. */
    public static DatabaseReference getUserRef() {
        return AccountInfo.getUserRef();
    }

    /** The user's profile and settings, prf. */
    public static DatabaseReference getProfileRef() {
        return getReference("prf");
    }

    /** The user's cups, cps/&lt;id&gt;. */
    public static DatabaseReference getCupsRef() {
        return getReference("cps");
    }

    /** The drinks per day, drnk/&lt;day&gt;/&lt;id&gt;. */
    public static DatabaseReference getDrinkLogsRef() {
        return getReference("drnk");
    }

    /** The index of the drinks per day, drnk-i. */
    public static DatabaseReference getDrinkLogsIndexRef() {
        return getReference("drnk-i");
    }

    /** The daily targets per day, trgt/&lt;day&gt;. */
    public static DatabaseReference getTargetsRef() {
        return getReference("trgt");
    }

    /** The index of the daily targets, trgt-i. */
    public static DatabaseReference getTargetsIndexRef() {
        return getReference("trgt-i");
    }

    /** The weights per day, wgt/&lt;day&gt;. */
    public static DatabaseReference getWeightsRef() {
        return getReference("wgt");
    }

    /** The pregnancy per day, prgnc/&lt;day&gt;. */
    public static DatabaseReference getPregnancyRef() {
        return getReference("prgnc");
    }

    /** The nursing per day, nrsg/&lt;day&gt;. */
    public static DatabaseReference getNursingRef() {
        return getReference("nrsg");
    }

    /** The weather per day, wtr/&lt;day&gt;. */
    public static DatabaseReference getWeatherRef() {
        return getReference("wtr");
    }

    /** The lifestyle per day, lfstl/&lt;day&gt;. */
    public static DatabaseReference getLifestyleRef() {
        return getReference("lfstl");
    }

    /** Drinks whose deletion at a partner failed, con-drnk-del-fail/&lt;day&gt;/&lt;partner&gt;/&lt;id&gt;. */
    public static DatabaseReference getFailedDrinkDeletionsRef() {
        return getReference("con-drnk-del-fail");
    }

    /** The cups of a cps snapshot by id, each with its id. */
    public static HashMap<String, DrinkEntry> parseCups(DataSnapshot snapshot) {
        // A fresh map on every call; a null snapshot gives an empty map rather than null.
        HashMap<String, DrinkEntry> cups = new HashMap<>();
        if (snapshot == null) {
            return cups;
        }
        for (DataSnapshot child : snapshot.getChildren()) {
            // getValue maps the child's fields onto DrinkEntry; a child with no value yields null
            // and is skipped.
            DrinkEntry cup = child.getValue(DrinkEntry.class);
            if (cup != null) {
                // The child key is both the map key and the id given through withId; for example,
                // child cps/abc becomes map entry abc carrying id abc.
                cups.put(child.getKey(), cup.withId(child.getKey()));
            }
        }
        return cups;
    }

    /** The id of the signed-in user, or null. */
    public static String getUserId() {
        // The user id, name and photo come from UserAndUiHelpers, not from AccountInfo, which the
        // references here use.
        return com.bumptech.glide.UserAndUiHelpers.getUserId();
    }

    public static String getDisplayName() {
        return com.bumptech.glide.UserAndUiHelpers.getDisplayName();
    }

    public static Uri getPhotoUri() {
        return com.bumptech.glide.UserAndUiHelpers.getPhotoUri();
    }

    /** The root of the shared nodes, pub: the team's friend links frnds/&lt;uid&gt;/&lt;uid&gt; hang below it. */
    public static DatabaseReference getRootRef() {
        // Not below the user's node; the friend and share-profile getters build on it directly.
        return AccountInfo.getPublicRef();
    }

    /** The signed-in user's links to other users (their status by user id), pub/frnds/&lt;uid&gt;. */
    public static DatabaseReference getUsersRef() {
        return getFriendsRef(getUserId());
    }

    /** The links of a user to other users, pub/frnds/&lt;uid&gt;. */
    public static DatabaseReference getFriendsRef(String userId) {
        // Unlike getReference, this does not pass through the user's node, and userId must be
        // non-null for child to build the path.
        return AccountInfo.getPublicRef().child("frnds").child(userId);
    }

    /** The signed-in user's public team profile with its share link, pub/users/&lt;uid&gt;. */
    public static DatabaseReference getShareProfileRef() {
        // The uid segment comes from getUserId, so this needs a signed-in user just as getUsersRef
        // does.
        return AccountInfo.getPublicRef().child("users").child(getUserId());
    }

    /** The node the migration's paths are relative to: the signed-in user's node. */
    public static DatabaseReference getBaseRef() {
        // Both this and getUserDataRef alias getUserRef, so both are null when nobody is signed
        // in.
        return getUserRef();
    }

    /** The signed-in user's node, which the migration's batches update. */
    public static DatabaseReference getUserDataRef() {
        return getUserRef();
    }

    /** The user's flags, prf/flg. */
    public static DatabaseReference getUserFlagsRef() {
        return getReference("prf/flg");
    }

    /** The purchase record of a product, prf/purchs/&lt;sku&gt;. */
    public static DatabaseReference getPurchaseRef(String sku) {
        // The sku becomes a path segment, so it must hold none of the characters Firebase keys
        // forbid (. # $ [ ]), and a slash would add a level.
        return getReference("prf/purchs/" + sku);
    }

    /** The promo-unlocked record of a product, prf/promos/&lt;sku&gt;. */
    public static DatabaseReference getPromoPurchaseRef(String sku) {
        return getReference("prf/promos/" + sku);
    }

    /** The notification settings, prf/noti. */
    public static DatabaseReference getNotificationSettingsRef() {
        return getReference("prf/noti");
    }

    /** The reminder settings (type, interval, default cup, times), prf/rmdr. */
    public static DatabaseReference getReminderRef() {
        return getReference("prf/rmdr");
    }

    /** The reminding times by weekday key, prf/rmdr/tms. */
    public static DatabaseReference getReminderTimesRef() {
        return getReference("prf/rmdr/tms");
    }

    /** The id of the cup a reminder offers, prf/rmdr/cup. */
    public static DatabaseReference getDefaultCupRef() {
        return getReference("prf/rmdr/cup");
    }

    /** The user's cups, cps. */
    public static DatabaseReference getCupSizesRef() {
        // An alias of getCupsRef; both name the cps node.
        return getCupsRef();
    }

    /** The drinks of a day, drnk/&lt;day key&gt;. */
    public static DatabaseReference getDrinkLogsRef(String dateKey) {
        // Unlike the DateTime overloads below, which build their key with getDateKey, this
        // overload uses the key as given.
        return getReference("drnk/" + dateKey);
    }

    /** The total of a day's drinks, drnk-i/&lt;day key&gt;. */
    public static DatabaseReference getDrinkLogDayTotalRef(DateTime day) {
        // The key comes from getDateKey, the same one every day-keyed getter here uses, so writers
        // and readers of a day reach one node.
        return getReference("drnk-i/" + getDateKey(day));
    }

    /** Pregnant on a day, prgnc/&lt;day key&gt;. */
    public static DatabaseReference getPregnantRef(DateTime day) {
        return getReference("prgnc/" + getDateKey(day));
    }

    /** Nursing on a day, nrsg/&lt;day key&gt;. */
    public static DatabaseReference getNursingRef(DateTime day) {
        return getReference("nrsg/" + getDateKey(day));
    }

    /** The day totals from the start's day to the end's day, drnk-i. */
    public static Query getEntriesQuery(DateTime start, DateTime end) {
        return days.DayRepository.observeRange(start, end);
    }

    /** The first day with a total, whose key is the start of the user's history. */
    public static Query getReferenceDateQuery() {
        return days.DayRepository.observeAll();
    }

    /** The daily targets set from the start's day to the end's day, trgt-i. */
    public static Query getIntakesQuery(DateTime start, DateTime end) {
        // TargetAndColorHelpers builds the query over trgt-i; this method only forwards the
        // bounds.
        return android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsBetween(start, end);
    }

    /** The daily target in force on the day (the last one set on or before it), trgt-i. */
    public static Query getTimestampQuery(DateTime day) {
        // The daily targets reference is handed to ReminderBundles.forDay, which builds the query
        // for the day.
        return bundles.ReminderBundles.forDay(day, android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsRef());
    }

    /** The day a day key names, or null. */
    public static DateTime parseDate(String dateKey) {
        return DateKeys.parseDay(dateKey);
    }

    public static String getDateKey(DateTime day) {
        return DateKeys.dayKey(day);
    }

    public static String getDayKey(Long millis) {
        // A Long argument picks Joda's DateTime(Object) constructor, which reads it as
        // milliseconds in the default zone; null there means the current time.
        return DateKeys.dayKey(new DateTime(millis));
    }

    /** The key of the first day of every history: values stored under it hold from the start. */
    public static String getInitialDateKey() {
        // The fixed instant is taken in the device's default zone and cut to the start of that day
        // before getDateKey keys it.
        return getDateKey(new DateTime(-5364666000000L).withTimeAtStartOfDay());
    }

    /** The key of a weekday (1 Monday ... 7 Sunday) under the reminding times. */
    public static String getDayOfWeekKey(int dayOfWeek) {
        return DateKeys.dayOfWeekKey(dayOfWeek);
    }

    /** The key under the user's nodes of a yyyy-MM-dd date (the day key the achievement check starts from). */
    public static String getUserRefPath(String date) {
        // DateTime.parse reads ISO text as the start of that day in the default zone; text it
        // cannot parse throws IllegalArgumentException.
        return getDateKey(DateTime.parse(date));
    }

    /**
     * Gives the same key as getDateKey.
     */
    public static String getDayKey(DateTime day) {
        return getDateKey(day);
    }

    /** The daily target of a day, trgt/&lt;day key&gt;. */
    public static DatabaseReference getDailyTargetRef(DateTime day) {
        return getReference("trgt/" + getDateKey(day));
    }

    // ---- the records of a day-keyed node's snapshot (the last one on or before a day), or the default without one

    public static DailySummary parseTarget(DataSnapshot snapshot, DailySummary defaultValue) {
        // The reader returns null when the snapshot holds no record; the caller's default is then
        // returned unchanged, and it may itself be null. The parsers below follow the same
        // pattern.
        DailySummary value = RealtimeEntityReader.readTarget(snapshot);
        return value == null ? defaultValue : value;
    }

    public static WaterEntry parseWeight(DataSnapshot snapshot, WaterEntry defaultValue) {
        WaterEntry value = RealtimeEntityReader.readWeight(snapshot);
        return value == null ? defaultValue : value;
    }

    public static LifestyleEntity parseLifestyle(DataSnapshot snapshot, LifestyleEntity defaultValue) {
        LifestyleEntity value = RealtimeEntityReader.readLifestyle(snapshot);
        return value == null ? defaultValue : value;
    }

    /** The weather (wtr). */
    public static WeatherData parseWater(DataSnapshot snapshot, WeatherData defaultValue) {
        WeatherData value = RealtimeEntityReader.readWater(snapshot);
        return value == null ? defaultValue : value;
    }

    public static PregnancyEntity parsePregnancy(DataSnapshot snapshot, PregnancyEntity defaultValue) {
        PregnancyEntity value = RealtimeEntityReader.readPregnancy(snapshot);
        return value == null ? defaultValue : value;
    }

    public static NursingEntity parseNursing(DataSnapshot snapshot, NursingEntity defaultValue) {
        NursingEntity value = RealtimeEntityReader.readNursing(snapshot);
        return value == null ? defaultValue : value;
    }
}
