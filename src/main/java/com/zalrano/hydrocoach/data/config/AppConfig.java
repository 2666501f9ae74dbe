/*
 * Static facade over AnalyticsLogger, the session holder. Screens and services register under a
 * name and get adapter Listeners that turn the holder's callbacks into their own interfaces, while
 * two maps keep those listeners by name. Getters read the current HydrationState or the
 * AnalyticsLogger instance at call time, so they reflect whatever the session has loaded so far.
 * The nested Purchases singleton follows the database's connected flag and answers product
 * questions from the loaded user data. isLoading also lazily watches the signed-in user's setting
 * node and pushes onDataUpdated to every registered screen when that node answers.
 */
package com.zalrano.hydrocoach.data.config;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.util.settings.ExportSettings;

import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.account.AccountInfo;
import app.model.ProductSku;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.reminder.Listener;
import app.util3.AppHelper;
import bundles.ReminderBundles;

/**
 * The first Firebase version's holder of the signed-in user's session, on the app's session
 * holder (app.reminder.AnalyticsLogger).
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The user's purchases and promo unlocks, read from the loaded user data; a promo code unlocks
     * a product as the app's promo code page does (AppHelper.savePromoPurchase).
     */
    public static final class Purchases implements ValueEventListener {
        /**
         * Created on the first getInstance and never replaced, so the connected listener is
         * attached only once.
         */
        private static Purchases instance;
        /**
         * Starts true, so isOffline is false before the first connected value arrives.
         */
        private boolean connected = true;

        private Purchases() {
        }

        /** The user's data is loaded. */
        public static boolean isInitialized() {
            return AnalyticsLogger.isLoaded();
        }

        public static synchronized Purchases getInstance() {
            if (instance == null) {
                instance = new Purchases();
                // The listener stays attached for the rest of the process, and onDataChange keeps
                // connected current.
                AccountInfo.getConnectedRef().addValueEventListener(instance);
            }
            return instance;
        }

        /** The database connection is lost, so the purchases read may be out of date. */
        public boolean isOffline() {
            return !connected;
        }

        /** The product was bought or unlocked by a promo code. */
        public boolean hasProduct(String sku) {
            // The data is read at call time, not cached here, so a later load or change is seen on
            // the next call.
            UserData data = AnalyticsLogger.getState().data;
            // fromSku can give null for an unknown sku, and that null is passed to the UserData
            // helpers as it is.
            ProductSku productSku = ProductSku.fromSku(sku);
            // Either a store purchase or a promo unlock counts; for example, vip unlocked by a
            // promo code makes isVip true with no purchase.
            return UserData.hasPurchasedSku(data, productSku) || UserData.hasUnlockedPurchaseFromPromo(data, productSku);
        }

        public boolean hasProUpgrade() {
            return UserData.getHasProFeatures(AnalyticsLogger.getState().data);
        }

        public boolean hasAllCupThemes() {
            return UserData.getHasAllThemes(AnalyticsLogger.getState().data);
        }

        /** VIP was bought or unlocked by a promo code. */
        public boolean isVip() {
            return hasProduct("vip");
        }

        /**
         * Stores the product as unlocked by the promo code (campaign, e.g. "redeem_code"); with
         * updatePeriphery the widgets and the permanent notification show it.
         */
        public void unlockProduct(Context context, String sku, boolean updatePeriphery, String campaign, String promoCode) {
            ProductSku productSku = ProductSku.fromSku(sku);
            // An unknown sku stores nothing and starts no update.
            if (productSku == null) {
                return;
            }
            // The state is read once, so the data and config passed on come from the same state
            // object.
            HydrationState state = AnalyticsLogger.getState();
            AppHelper.savePromoPurchase(context, state.data, state.config, productSku, promoCode);
            if (updatePeriphery) {
                // The service is started from the application context, so the start does not hang
                // on the caller's lifetime.
                Bundle extras = ReminderBundles.create("UPDATE_ALL_WIDGETS", "UPDATE_PERMA_NOTIFICATION", true, true);
                context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, extras));
            }
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Only an explicit true counts as connected; a missing value reads as offline.
            Boolean value = snapshot.getValue(Boolean.class);
            connected = value != null && value;
        }

        /**
         * On cancel, connected keeps its last value.
         */
        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    }

    // ---------------------------------------------------------------- the V4 screens' and services' session

    private static final AppConfig INSTANCE = new AppConfig();
    /** The V4 screens waiting on the session, by name (register). */
    private static final LinkedHashMap<String, DataInitListener> screens = new LinkedHashMap<>();
    /** The V4 services waiting on the session, by name (addInitListener). */
    private static final LinkedHashMap<String, com.zalrano.hydrocoach.data.holder.DataInitListener> services = new LinkedHashMap<>();
    /** The user whose node is watched for the beta layout (its "setting" node), and whether it holds it. */
    private static DatabaseReference betaLayoutRef = null;
    /**
     * Kept so watchBetaLayout can detach it from betaLayoutRef when the signed-in user's node
     * changes.
     */
    private static ValueEventListener betaLayoutListener = null;
    /**
     * Null while the watched node has not answered yet; isLoading reports loading exactly while
     * this is null.
     */
    private static Boolean betaLayoutFound = null;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The screen waits on the session under its name: onDataReady each time the user's data is
     * loaded, onDataChanged and then onDataUpdated for each change, onUserChanged for a new user.
     * A screen registered again under its name replaces the earlier one.
     */
    public static void register(String name, final DataInitListener listener) {
        // The screen is kept here as well, so the beta-layout watch can call onDataUpdated on it
        // directly.
        screens.put(name, listener);
        // onStart2 maps to onDataReady, onStop2 to onDataUpdated, handleEvent to onDataChanged and
        // onUpdate to onUserChanged, while onRemove is ignored.
        AnalyticsLogger.register(name, new Listener() {
            @Override
            public void onStart2() {
                listener.onDataReady();
            }

            @Override
            public void onStop2() {
                listener.onDataUpdated();
            }

            @Override
            public void handleEvent(DataSnapshot snapshot) {
                listener.onDataChanged(snapshot);
            }

            @Override
            public void onUpdate(FirebaseUser user) {
                listener.onUserChanged(user);
            }

            @Override
            public void onRemove(FirebaseUser user) {
            }
        });
    }

    public static void unregister(String name) {
        // Both the map and the holder drop the name; an unknown name leaves the map unchanged.
        screens.remove(name);
        AnalyticsLogger.unregister(name);
    }

    /** The screen starts the next one and finishes: it stops listening and the others wait for the next screen. */
    public static void release(String name) {
        screens.remove(name);
        // The screen leaves the map, so beta-layout answers no longer reach it, and the holder
        // hears beginRedirect rather than unregister.
        AnalyticsLogger.beginRedirect(name);
    }

    /** The service waits on the session under its name until the user's data is loaded (or no user is signed in). */
    public static void addInitListener(String name, final com.zalrano.hydrocoach.data.holder.DataInitListener listener) {
        // Services are kept in a map apart from the screens, so beta-layout answers are never
        // pushed to them.
        services.put(name, listener);
        AnalyticsLogger.register(name, new Listener() {
            @Override
            public void onStart2() {
                listener.onDataHolderInitFinished();
            }

            @Override
            public void onStop2() {
            }

            @Override
            public void handleEvent(DataSnapshot snapshot) {
                listener.onSnapshotChanged(snapshot);
            }

            @Override
            public void onUpdate(FirebaseUser user) {
                listener.onUserChanged(user);
            }

            @Override
            public void onRemove(FirebaseUser user) {
            }
        });
    }

    public static void removeInitListener(String name) {
        services.remove(name);
        AnalyticsLogger.unregister(name);
    }

    /** The sign-in state is known and, with a user, the user's data is loaded. */
    public static boolean isInitialized() {
        return AnalyticsLogger.isReady();
    }

    /**
     * A screen is handing over to the next one, or the signed-in user's node is still being looked
     * at for the beta layout (isBetaPerfOptiDone): the screens wait.
     */
    public static boolean isLoading() {
        // The holder's block is checked first, so a handover reports loading even when nobody is
        // signed in.
        if (AnalyticsLogger.isBlocked()) {
            return true;
        }
        DatabaseReference userRef = FirebaseRefs.getUserRef();
        // With nobody signed in there is nothing to watch, so this is not loading.
        if (userRef == null) {
            return false;
        }
        DatabaseReference settingRef = userRef.child("setting");
        // References are compared by their URL text, so a new watch starts only when the user's
        // setting node differs from the watched one; for example, after signing in as another user
        // the old listener is replaced.
        if (betaLayoutRef == null || !betaLayoutRef.toString().equals(settingRef.toString())) {
            watchBetaLayout(settingRef);
        }
        // True from the moment a new watch starts until its first answer or its cancel.
        return betaLayoutFound == null;
    }

    /** The user's data no longer holds the beta layout (the "setting" node V4BetaPerfOptiActivity converts). */
    public static boolean isBetaPerfOptiDone() {
        // Null counts as done, so before any answer the beta layout is taken as converted; only a
        // node that exists makes this false.
        return !Boolean.TRUE.equals(betaLayoutFound);
    }

    private static void watchBetaLayout(DatabaseReference settingRef) {
        if (betaLayoutRef != null) {
            // The old listener is detached first so the previous user's node can no longer change
            // betaLayoutFound.
            betaLayoutRef.removeEventListener(betaLayoutListener);
        }
        betaLayoutRef = settingRef;
        // Reset so isLoading reports loading until the new node answers.
        betaLayoutFound = null;
        betaLayoutListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Only whether the node exists counts; its content is not read.
                betaLayoutFound = snapshot.exists();
                // Iterating a copy lets a screen register or unregister from its onDataUpdated
                // without a ConcurrentModificationException on the map.
                for (DataInitListener screen : new ArrayList<>(screens.values())) {
                    screen.onDataUpdated();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read ends loading with the beta layout taken as absent, and no
                // screen is told.
                betaLayoutFound = false;
            }
        };
        betaLayoutRef.addValueEventListener(betaLayoutListener);
    }

    /** The intro ends with a sign-in (anonymous or with an account). */
    public static boolean isIntroDone() {
        return AnalyticsLogger.isIntroDone();
    }

    /** A daily goal is stored (the quick goal or the goal calculator). */
    public static boolean isQuickGoalDone() {
        return AnalyticsLogger.isGoalSet();
    }

    /** A user is signed in (anonymously or with an account). */
    public static boolean isSignedIn() {
        return AnalyticsLogger.hasUser();
    }

    /** The client is connected to the database. */
    public static boolean isOnline() {
        // The first call creates Purchases and attaches its connected listener.
        return !Purchases.getInstance().isOffline();
    }

    /**
     * Loads run on timers (AnalyticsLogger.useTimers()): a load collects children as they come and
     * a fixed delay ends it, as the database gives no single answer while offline.
     */
    public static boolean isOfflineMode() {
        return AnalyticsLogger.useTimers();
    }

    /** A load that gets no answer is ended by a timer (see isOfflineMode). */
    public static boolean needsLoadTimeout() {
        return AnalyticsLogger.useTimers();
    }

    public static boolean isLoadTimeoutEnabled() {
        // Gives the same answer as isOfflineMode, needsLoadTimeout and isTeamSyncEnabled.
        return AnalyticsLogger.useTimers();
    }

    /** A team-up link connects the two users after a short delay even when the lookup gets no answer (see isOfflineMode). */
    public static boolean isTeamSyncEnabled() {
        return AnalyticsLogger.useTimers();
    }

    /** A pro discount is stored and still valid (the last active discount the app keeps in its preferences). */
    public static boolean isDiscountActive() {
        // The static preferences instance may not exist yet; in that case there is no discount
        // rather than an error.
        app.prefs2.AppPreferences prefs = app.prefs2.AppPreferences.instance;
        return prefs != null && getActiveDiscount(prefs) != null;
    }

    /** The stored pro discount while it is valid, else null. */
    public ProDiscount getActiveDiscount(Context context) {
        return getActiveDiscount(app.prefs2.AppPreferences.getInstance(context));
    }

    private static ProDiscount getActiveDiscount(app.prefs2.AppPreferences prefs) {
        // The stored discount is read once and cached on the preferences object, so later calls
        // return the cache while it is set.
        if (prefs.lastActiveDiscount == null) {
            // Missing keys give -1 for percent and hours and false for both flags, and
            // ProDiscount's validity check then judges the result.
            ProDiscount discount = new ProDiscount(prefs.prefs.getString("lastActiveDiscountCampaign", null),
                    prefs.prefs.getInt("lastActiveDiscountPercent", -1),
                    prefs.prefs.getInt("lastActiveDiscountTotalHoursValid", -1),
                    prefs.prefs.getLong("lastActiveDiscountActivatedAt", -5364666000000L),
                    prefs.prefs.getBoolean("lastActiveDiscountIsRemote", false),
                    prefs.prefs.getBoolean("lastActiveDiscountIsSeasonal", false));
            // Only a valid discount is cached; an invalid one leaves the cache null, so the next
            // call reads the preferences again.
            prefs.lastActiveDiscount = discount.isValid() ? discount : null;
        }
        return prefs.lastActiveDiscount;
    }

    public FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** The user's profile (unit, birth, gender), or null before the data is loaded. */
    public UserProfile getProfile() {
        return AnalyticsLogger.getInstance().getUserProfile();
    }

    /** How the statistics export reckons its days: today's goal state of the session and its unit. */
    public ExportSettings getExportSettings() {
        return new ExportSettings(AnalyticsLogger.getState().getGoalResult());
    }

    /** The product was bought (the store's purchase stored with the user's data). */
    public boolean hasPurchase(String sku) {
        // Only store purchases count here, not promo unlocks; Purchases.hasProduct counts both.
        return UserData.hasPurchasedSku(AnalyticsLogger.getState().data, ProductSku.fromSku(sku));
    }

    public boolean hasNoAds() {
        // So hasNoAds is false for a promo-unlocked no-ads, while hasNoAdsPurchase is true.
        return hasPurchase(ProductSku.NO_ADS.skuId);
    }

    /** No ads was bought or unlocked by a promo code. */
    public boolean hasNoAdsPurchase() {
        return Purchases.getInstance().hasProduct(ProductSku.NO_ADS.skuId);
    }

    /** The upgrade from no-ads to pro was bought. */
    public boolean isProOnly() {
        return hasPurchase(ProductSku.UPGRADE_NO_ADS_TO_PRO.skuId);
    }

    public boolean isPro() {
        // Same check as Purchases.hasProUpgrade.
        return UserData.getHasProFeatures(AnalyticsLogger.getState().data);
    }

    /**
     * Stores what the store reports for the product: owned, it is saved with the user's data as the
     * app saves a purchase (AppHelper.savePurchase, at the given time); no longer owned, its record
     * is removed.
     */
    public void setPurchase(Context context, String sku, boolean owned, long timestamp) {
        ProductSku productSku = ProductSku.fromSku(sku);
        HydrationState state = AnalyticsLogger.getState();
        // An unknown sku or a session with no loaded data or config writes nothing.
        if (productSku == null || state.data == null || state.config == null) {
            return;
        }
        if (owned) {
            AppHelper.savePurchase(context, state.data, state.config, productSku, timestamp);
        } else {
            // The entry is dropped both from the loaded data and from the database, so readers of
            // either see it gone.
            UserData.getPurchasesSafely(state.data).remove(sku);
            FirebaseRefs.getPurchaseRef(sku).removeValue();
        }
    }

    /** The signed-in user's id, name and e-mail (null when nobody is signed in or the user has none). */
    public String getUserId() {
        // These three read Firebase Auth's current user, not the session holder's.
        return getCurrentUser() == null ? null : getCurrentUser().getUid();
    }

    public String getUserName() {
        return getCurrentUser() == null ? null : getCurrentUser().getDisplayName();
    }

    public String getUserEmail() {
        return getCurrentUser() == null ? null : getCurrentUser().getEmail();
    }

    // ---- the first Firebase version's settings pages: the session's loaded data (AnalyticsLogger's state)

    public static Purchases getPurchases() {
        return Purchases.getInstance();
    }

    public UserProfile getProfileSettings() {
        return getProfile();
    }

    /** The days are reckoned in the device's time zone. */
    public DateTimeZone getTimeZone() {
        return DateTimeZone.getDefault();
    }

    /** The profile's unit system: 1 metric, 2 US. */
    public int getUnit() {
        return AnalyticsLogger.getInstance().getUnitType().value;
    }

    public int getUnits() {
        return getUnit();
    }

    /** Today's target with its parts (trgt). */
    public DailySummary getDailyTarget() {
        // These getters return the state's fields themselves, not copies, so changes a caller
        // makes show in the session.
        return AnalyticsLogger.getState().intakes;
    }

    public long getDailyTargetAmount() {
        return AnalyticsLogger.getInstance().getTargetAmount();
    }

    /** The weight in force today (wgt). */
    public WaterEntry getWeight() {
        return AnalyticsLogger.getState().goal;
    }

    public LifestyleEntity getLifestyle() {
        return AnalyticsLogger.getState().extra;
    }

    /** The weather in force today (wtr). */
    public WeatherData getWeather() {
        return AnalyticsLogger.getState().reminderState;
    }

    public PregnancyEntity getPregnancy() {
        return AnalyticsLogger.getState().notificationState;
    }

    public NursingEntity getNursing() {
        return AnalyticsLogger.getState().profileState;
    }

    public ReminderSettings getReminderSettings() {
        return AnalyticsLogger.getInstance().getReminderSettings();
    }

    /** The amount a smart reminder asks for: the reminders' default cup. */
    public long getReminderAmount() {
        // The reminder settings, the state's entry map and the unit go to ReminderSettings, which
        // picks the default cup's amount.
        return ReminderSettings.getDefaultCupSizeAmountSafely(getReminderSettings(), AnalyticsLogger.getState().entryMap,
                AnalyticsLogger.getInstance().getUnitType());
    }

    /** The notification settings (prf/noti). */
    public DayRecord getNotificationSettings() {
        return AnalyticsLogger.getState().getNotification();
    }
}
