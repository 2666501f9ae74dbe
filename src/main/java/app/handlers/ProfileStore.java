/*
 * Keeps one process-wide list of the partner providers that report themselves supported, built
 * lazily, and answers lookups over it. Each accessor returns a fresh copy, filters that copy by
 * the settings, or scans it by unique id, and the many alias methods only delegate to those three
 * paths. save writes a day's goal and its sum as one multi-path update from the database root.
 * When a previous goal exists, save first starts a single read of the next day's sum entry, and
 * its listener, plus a delayed task when timers are enabled, settles whether that goal is carried
 * forward. Every path needs a signed-in Firebase user, because the uid comes straight from
 * getCurrentUser().
 */
package app.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo;
import com.zalrano.hydrocoach.partnerconnections.samsunghealth.SamsungHealthInfo;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.joda.time.DateTime;

import app.bratevel.BrateVelProvider;
import app.googlefit.GoogleFitProviderInfo;
import app.intake.listeners.DelayedTask;
import app.intake.listeners.IntakeCallback;
import app.reminder.AnalyticsLogger;
import dates.DateKeys;
import reminder2.ReminderWindow;

/**
 * The partner apps (Samsung Health, Google Fit, Fitbit: all of them, the ones connected on this
 * device, one by its unique id) and the goal part of this name group: storing a day's goal (users/&lt;uid&gt;/trgt/&lt;day key&gt; with
 * its sum under trgt-i/&lt;day key&gt;, written together). A goal stays in force from its day on, as
 * the weather and lifestyle records do (HydroCoachUtils.saveDayWeather, the diary goal page's lifestyle): without a
 * previous goal the new one is stored as the default for all days (the fixed early day); with
 * one, the previous goal is kept for the next day unless that day has its own, and the new goal
 * is stored for the window's day.
 * <p>
 * The partner registry: Google Fit ("glf"), Fitbit ("ftb") and Samsung Health ("smg"), in this
 * order. Which transfers of a partner run is kept in the settings (see BrateVelProvider); a
 * partner counts as connected when one of its transfers is enabled, and the sync
 * (SyncManager.start) creates a connector only for such a partner.
 */
public final class ProfileStore {

    /**
     * Filled once, by the first getProviders call, and never changed afterwards; the synchronized
     * getter covers both the fill and the copy.
     */
    private static ArrayList<BrateVelProvider> providers;

    private ProfileStore() {
    }

    /** Every partner the app knows, supported on this device. */
    public static synchronized ArrayList<BrateVelProvider> getProviders() {
        // isSupported is asked only on this first call, so a partner that becomes supported later
        // in the process is not picked up.
        if (providers == null) {
            providers = new ArrayList<>();
            BrateVelProvider[] all = {new GoogleFitProviderInfo(), new FitbitInfo(), new SamsungHealthInfo()};
            for (BrateVelProvider provider : all) {
                if (provider.isSupported()) {
                    providers.add(provider);
                }
            }
        }
        // A copy is returned so callers can add or remove entries without touching the cache,
        // though the provider objects themselves are shared.
        return new ArrayList<>(providers);
    }

    public static ArrayList<BrateVelProvider> getBrateVelProviders() {
        return getProviders();
    }

    /** The partners with at least one transfer switched on in the settings. */
    public static ArrayList<BrateVelProvider> getConnectedProviders(Context context) {
        ArrayList<BrateVelProvider> connected = new ArrayList<>();
        for (BrateVelProvider provider : getProviders()) {
            // Evaluated again from the current settings on every call, so switching a partner's
            // last transfer off drops it from the next result.
            if (provider.isAnyTransactionTypeSupportedAndEnabledInSettings(context)) {
                connected.add(provider);
            }
        }
        return connected;
    }

    public static ArrayList<BrateVelProvider> getProviders(Context context) {
        return getConnectedProviders(context);
    }

    /** The partners handed to a sync; the sync itself skips those with no enabled transfer. */
    public static ArrayList<BrateVelProvider> getPartners(Context context) {
        // The context is not used, so every supported partner comes back, whether connected or
        // not.
        return getProviders();
    }

    public static ArrayList<BrateVelProvider> loadSyncTargets(Context context) {
        return getPartners(context);
    }

    /** The partner with the unique id, or null. */
    public static BrateVelProvider findProvider(String uniqueId) {
        // A null or empty id returns null before the list is built or scanned.
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        for (BrateVelProvider provider : getProviders()) {
            // The argument is the receiver of equals, so a provider whose getUniqueId returns null
            // is skipped rather than throwing.
            if (uniqueId.equals(provider.getUniqueId())) {
                return provider;
            }
        }
        return null;
    }

    public static BrateVelProvider providerFor(String uniqueId) {
        return findProvider(uniqueId);
    }

    public static BrateVelProvider getProvider(String uniqueId) {
        return findProvider(uniqueId);
    }

    public static BrateVelProvider findPartner(String uniqueId) {
        return findProvider(uniqueId);
    }

    public static void save(ReminderWindow window, DailySummary newTarget, DailySummary previousTarget) {
        // This branch writes the new goal under the fixed early day only and never reads window.
        if (previousTarget == null) {
            // withTimeAtStartOfDay uses the default time zone, so the day key is that zone's
            // midnight for this instant.
            DateTime placeholderDay = new DateTime(-5364666000000L).withTimeAtStartOfDay();
            // The stored record gets the same day that forms its keys, so the record and its paths
            // agree.
            com.bumptech.glide.UserAndUiHelpers.getRootRef().updateChildren(targetPaths(placeholderDay, newTarget.withDay(placeholderDay)));
            return;
        }

        // The previous goal is written for the next day only when nothing is stored there yet
        // (IntakeCallback kind 4; its DelayedTask kind 2 when the reads run on timers).
        DateTime nextDay = window.startOfToday.plusDays(1);
        // The next day comes from the window's start of today, so with today at 00:00 the carried
        // goal targets tomorrow's key.
        HashMap nextDayPaths = targetPaths(nextDay, previousTarget.withDay(nextDay));
        Timer timer = new Timer();
        // Only the next day's trgt-i sum entry is read, not its trgt record.
        DatabaseReference nextDayIndex = com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                .child("trgt-i").child(DateKeys.dayKey(nextDay));
        IntakeCallback callback = new IntakeCallback(timer, nextDayIndex, nextDayPaths, 4);
        if (AnalyticsLogger.useTimers()) {
            // Scheduled before the listener is attached; it fires 500 ms after this call, on the
            // timer's own thread.
            timer.schedule(new DelayedTask(timer, nextDayIndex, callback, nextDayPaths, 2), 500L);
        }
        // A single-value listener fires once and is then removed.
        nextDayIndex.addListenerForSingleValueEvent(callback);

        // The new goal is written at once, without waiting for the next-day read; only the carried
        // previous goal depends on that read.
        com.bumptech.glide.UserAndUiHelpers.getRootRef().updateChildren(targetPaths(window.startOfToday, newTarget.withDay(window.startOfToday)));
    }

    private static HashMap targetPaths(DateTime day, DailySummary target) {
        // Throws NullPointerException when no user is signed in, before any path is built.
        String user = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        String key = DateKeys.dayKey(day);
        // Both entries share one map so updateChildren applies them together: for key k it holds
        // users/<uid>/trgt/k with the goal and users/<uid>/trgt-i/k with its sum.
        HashMap paths = new HashMap();
        paths.put(user + "/trgt/" + key, target);
        paths.put(user + "/trgt-i/" + key, target.getSumAmount());
        return paths;
    }
}
