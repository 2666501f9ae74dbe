package app.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.c_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo;
import com.zalrano.hydrocoach.partnerconnections.samsunghealth.SamsungHealthInfo;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import app.bratevel.BrateVelProvider;
import app.googlefit.GoogleFitProviderInfo;
import app.intake.listeners.DelayedTask;
import app.intake.listeners.IntakeCallback;
import app.reminder.AnalyticsLogger;
import dates.DateKeys;
import reminder2.ReminderWindow;

/**
 * The partner registry and the daily target store.
 * <p>
 * Partners: Google Fit ("glf"), Fitbit ("ftb") and Samsung Health ("smg"), in this order. Which
 * transfers of a partner run is kept in the settings (see BrateVelProvider); the sync
 * (SyncManager.start) creates a connector only for a partner with an enabled transfer.
 * <p>
 * Daily target: a day's target is kept under users/&lt;uid&gt;/trgt/&lt;day&gt; and its sum under
 * users/&lt;uid&gt;/trgt-i/&lt;day&gt; (the sum holds until the next key). A changed target is written
 * for the window's day; while the next window is running the day before keeps the target from
 * before the change, unless it already has one (IntakeCallback kind 4, DelayedTask kind 2).
 */
public final class ProfileStore {

    private static ArrayList<BrateVelProvider> providers;

    private ProfileStore() {
    }

    /** Every partner the app knows, supported on this device. */
    public static synchronized ArrayList<BrateVelProvider> getProviders() {
        if (providers == null) {
            providers = new ArrayList<>();
            BrateVelProvider[] all = {new GoogleFitProviderInfo(), new FitbitInfo(), new SamsungHealthInfo()};
            for (BrateVelProvider provider : all) {
                if (provider.isSupported()) {
                    providers.add(provider);
                }
            }
        }
        return new ArrayList<>(providers);
    }

    public static ArrayList<BrateVelProvider> getBrateVelProviders() {
        return getProviders();
    }

    /** The partners with at least one transfer switched on in the settings. */
    public static ArrayList<BrateVelProvider> getConnectedProviders(Context context) {
        ArrayList<BrateVelProvider> connected = new ArrayList<>();
        for (BrateVelProvider provider : getProviders()) {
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
        return getProviders();
    }

    public static ArrayList<BrateVelProvider> loadSyncTargets(Context context) {
        return getPartners(context);
    }

    /** The partner with the unique id, or null. */
    public static BrateVelProvider findProvider(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        for (BrateVelProvider provider : getProviders()) {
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

    /**
     * Stores newTarget as the target of the window's day. While the next window runs, the day
     * before gets oldTarget (with its day) if nothing is stored for it yet.
     */
    public static void saveDailyTarget(ReminderWindow window, DailySummary newTarget, DailySummary oldTarget) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String uid = c_2.U(user);
        DateTime day = window.startOfToday;
        if (oldTarget != null && window.nextWindow != null && window.nextWindow.containsNow()) {
            DateTime dayBefore = day.minusDays(1);
            String key = DateKeys.dayKey(dayBefore);
            DailySummary before = new DailySummary(oldTarget, dayBefore);
            HashMap<String, Object> beforeUpdates = new HashMap<>();
            beforeUpdates.put("users/" + uid + "/trgt/" + key, before);
            beforeUpdates.put("users/" + uid + "/trgt-i/" + key, before.getSumAmount());
            Timer timer = new Timer();
            DatabaseReference ref = c_2.G(user).child("trgt").child(key);
            IntakeCallback listener = new IntakeCallback(timer, ref, beforeUpdates, 4);
            if (AnalyticsLogger.useTimers()) {
                timer.schedule(new DelayedTask(timer, ref, listener, beforeUpdates, 2), 500L);
            }
            ref.addValueEventListener(listener);
        }
        String key = DateKeys.dayKey(day);
        DailySummary target = new DailySummary(newTarget, day);
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("users/" + uid + "/trgt/" + key, target);
        updates.put("users/" + uid + "/trgt-i/" + key, target.getSumAmount());
        c_2.J().updateChildren(updates);
    }

    public static void saveTarget(ReminderWindow window, DailySummary newTarget, DailySummary oldTarget) {
        saveDailyTarget(window, newTarget, oldTarget);
    }

    public static void save(ReminderWindow window, DailySummary newTarget, DailySummary oldTarget) {
        saveDailyTarget(window, newTarget, oldTarget);
    }

    public static void update(ReminderWindow window, DailySummary newTarget, DailySummary oldTarget) {
        saveDailyTarget(window, newTarget, oldTarget);
    }

    public static void updateDailyTarget(ReminderWindow window, DailySummary newTarget, DailySummary oldTarget) {
        saveDailyTarget(window, newTarget, oldTarget);
    }
}
