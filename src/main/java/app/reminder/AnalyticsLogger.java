/*
 * One process-wide instance adds itself as a FirebaseAuth listener on first use. For each
 * signed-in user it opens one value listener per data part, and each part's name stays in the
 * pending set until that part's first snapshot or failure arrives. apply and setLatest write every
 * snapshot into a fresh HydrationState; first snapshots are absorbed silently until checkReady
 * finds nothing pending. The queries for the day's drinks and for the latest per-day values are
 * re-pointed when the day changes, lazily, from getState on the main thread. Firebase delivers its
 * callbacks on the main thread, where the holder's own fields are read and written without locks.
 */
package app.reminder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.model.ActivityLevel;
import dates.DateKeys;
import reminder2.ReminderWindows;
import units.UnitType;

/**
 * The session and state holder (despite its name). It follows the Firebase sign-in state, loads
 * the signed-in user's data from users/&lt;uid&gt;/... into one {@link HydrationState} and tells the
 * registered {@link Listener}s, in the order they registered:
 * <ul>
 * <li>onUpdate(user) when the signed-in user changed (the old state is already cleared),</li>
 * <li>onStart2() each time the session becomes ready (auth known and, with a user, every part
 * loaded) and to a listener that registers while the session is ready,</li>
 * <li>handleEvent(snapshot) for each later change of a loaded node, followed by onStop2(),</li>
 * <li>onRemove(user) when the user's settings node disappears while signed in.</li>
 * </ul>
 * Screens redirect through {@link #beginRedirect(String)}, which blocks the access checks of the
 * other registered screens until the next one registers.
 */
public final class AnalyticsLogger implements FirebaseAuth.AuthStateListener {
    /**
     * Created eagerly; start() runs lazily through getInstance, so the auth listener is added only
     * once something asks for the holder.
     */
    public static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    /** users/&lt;uid&gt; children loaded by the session. */
    public static final String USER_DATA_KEY = "prf";
    public static final String CUP_SIZES_KEY = "cps";
    public static final String TARGET_KEY = "trgt";
    public static final String WEIGHT_KEY = "wgt";
    public static final String LIFESTYLE_KEY = "lfstl";
    public static final String WEATHER_KEY = "wtr";
    public static final String PREGNANCY_KEY = "prgnc";
    public static final String NURSING_KEY = "nrsg";
    /**
     * Used only as a part name: attach reads the day's drinks from drnk/<day>, not from this
     * child.
     */
    public static final String DRINK_LOGS_KEY = "drnk-i";

    /**
     * The watchdog timers some screens start around their reads guard against a database that does
     * not answer. The local database always answers, so they are off.
     */
    public static boolean timersEnabled = false;

    /** Registered listeners by tag, in registration order. */
    public final LinkedHashMap<String, Listener> listeners = new LinkedHashMap<>();
    /** The loaded data of the signed-in user. */
    public HydrationState state = new HydrationState();
    /** The signed-in user, or null. */
    public FirebaseUser user = null;
    /** Key of the drink log added last from the intake screen, consumed by the diary. */
    public String lastAddedDrinkKey = null;
    /** The main screen was opened by an intent with a launch action (intake, pro section, ...). */
    public boolean launchedFromIntent = false;

    /** The auth instance the holder listens to (set on start; CallbackAdapter kind 16 re-attaches it). */
    public FirebaseAuth firebaseAuth = null;

    /**
     * Set once by start(), so a second getInstance never adds a second auth listener.
     */
    private boolean started = false;
    /**
     * False until the first auth callback; log and setInstance clear it, so the next callback
     * reloads even for the same uid.
     */
    private boolean authKnown = false;
    /**
     * Set by beginRedirect and cleared by any register call.
     */
    private boolean blocked = false;
    /**
     * Tells whether onStart2 has gone out for the current load. It limits onStart2 to once per
     * load and holds back change events until then.
     */
    private boolean wasReady = false;
    /**
     * Parts whose first snapshot or failure has not arrived; the session is ready when this set is
     * empty.
     */
    private final Set<String> pending = new HashSet<>();
    /**
     * Parallel lists: the listener at index i is registered on the query at index i. detach and
     * both follow methods rely on this pairing to remove the right listener.
     */
    private final List<Query> attachedQueries = new ArrayList<>();
    private final List<ValueEventListener> attachedListeners = new ArrayList<>();
    /** The children of the last prf snapshot, to tell which of them a change touched. */
    private java.util.Map<String, Object> lastUserData = new HashMap<>();
    /**
     * The day whose drinks are loaded: the app's today, the day of the reminder window in force (a
     * window that ends after midnight keeps its day until its end), and the query on its drinks.
     */
    private String drinksDay = null;
    /**
     * Kept so the drinks listener can be found and replaced when the day moves.
     */
    private Query drinksQuery = null;
    /** The day the per-day queries end at, and those queries by part. */
    private String latestDay = null;
    /**
     * One query per per-day part, keyed by part name, so followLatestDay can swap each of them.
     */
    private final HashMap<String, Query> latestQueries = new HashMap<>();
    /**
     * Main-looper handler created in start(); register posts through it.
     */
    private Handler handler;

    private AnalyticsLogger() {
    }

    // ---------------------------------------------------------------- session API

    public static AnalyticsLogger getInstance() {
        // Every static entry point goes through here, so the first access of any kind attaches the
        // auth listener.
        INSTANCE.start();
        return INSTANCE;
    }

    /**
     * Drops the loaded session (DeleteDataActivity, after all data was deleted): listeners on the
     * old user's data are detached and the state is emptied; the next auth change loads anew. The
     * holder is the one INSTANCE, so only null is passed.
     */
    public static void setInstance(AnalyticsLogger instance) {
        AnalyticsLogger logger = INSTANCE;
        // Registered screen listeners stay; only the database listeners are removed and the state
        // is reset.
        logger.detach();
        logger.user = null;
        logger.state = new HydrationState();
        // authKnown is cleared, so isReady returns false until the next auth callback, and that
        // callback reloads even for the same uid.
        logger.authKnown = false;
        logger.wasReady = false;
    }

    /** The loaded data; empty (all null) until the session is loaded. */
    public static HydrationState getState() {
        AnalyticsLogger logger = getInstance();
        // the loaded drinks and per-day values follow the app's day when it changes (read on the main thread)
        if (logger.wasReady && Looper.myLooper() == Looper.getMainLooper()) {
            logger.followDrinksDay();
            logger.followLatestDay();
        }
        return logger.state;
    }

    /**
     * Adds the listener under the tag (a listener registered again under the same tag moves to
     * the end). While the session is ready the listener gets onStart2() right after.
     */
    public static void register(final String tag, final Listener listener) {
        final AnalyticsLogger logger = getInstance();
        // A screen that registers ends the redirect that led to it.
        logger.blocked = false;
        // Removing before putting moves a re-registered tag to the end of the LinkedHashMap; put
        // alone would keep an existing key's position.
        logger.listeners.remove(tag);
        logger.listeners.put(tag, listener);
        if (isReady()) {
            // onStart2 is posted rather than called, so the caller finishes registering first. The
            // posted task checks again that the tag still maps to this listener and that the
            // session is still ready, which drops the call after an unregister, a replacement or a
            // reload in between.
            logger.post(new Runnable() {
                @Override
                public void run() {
                    if (logger.listeners.get(tag) == listener && isReady()) {
                        listener.onStart2();
                    }
                }
            });
        }
    }

    public static void unregister(String tag) {
        // Uses INSTANCE directly, so unregistering never starts the session.
        INSTANCE.listeners.remove(tag);
    }

    /** True once the sign-in state is known and, with a signed-in user, all of the user's data is loaded. */
    public static boolean isReady() {
        AnalyticsLogger logger = getInstance();
        // With nobody signed in, attach is skipped and pending stays empty, so readiness then
        // needs only authKnown.
        return logger.authKnown && logger.pending.isEmpty();
    }

    /** Ready with a signed-in user, so the loaded data can be read. */
    public static boolean isLoaded() {
        return isReady() && INSTANCE.user != null;
    }

    public static boolean hasUser() {
        return getInstance().user != null;
    }

    public static boolean isBlocked() {
        // Reads INSTANCE without getInstance, so asking never starts the session.
        return INSTANCE.blocked;
    }

    /**
     * The screen with the tag is about to start another one and finish: it stops listening, and
     * the access checks of the other screens wait until the next screen registers.
     */
    public static void beginRedirect(String tag) {
        INSTANCE.blocked = true;
        // blocked stays set until the next register call, from any tag, clears it.
        unregister(tag);
    }

    /**
     * Starts the session over: the loaded data is dropped and the signed-in user's data is loaded
     * again (the initial sync calls it, as it replaces or switches the account's data). The
     * listeners get onUpdate and, once loaded, onStart2 as after a sign-in. reason, when given,
     * goes to the debug log.
     */
    public static void log(String reason) {
        AnalyticsLogger logger = getInstance();
        if (reason != null) {
            Log.d("AnalyticsLogger", "session reloaded: " + reason);
        }
        // Without this reset, onAuthStateChanged would return early for the same uid and keep the
        // old data.
        logger.authKnown = false;
        // Runs synchronously, so listeners get onUpdate before this returns. onStart2 follows once
        // nothing is pending, which is at once when nobody is signed in.
        logger.onAuthStateChanged(FirebaseAuth.getInstance());
    }

    /** The intro ends with a sign-in (anonymous or with an account). */
    public static boolean isIntroDone() {
        return getInstance().user != null;
    }

    /** A daily goal has been stored (users/&lt;uid&gt;/trgt up to today). */
    public static boolean isGoalSet() {
        // intakes comes from the latest trgt day at or before today, so a goal stored on an
        // earlier day also counts.
        return isLoaded() && getState().intakes != null;
    }

    public static boolean useTimers() {
        return timersEnabled;
    }

    /** Day pages follow their drink logs with child listeners (the local database serves both kinds). */
    public static boolean useChildListeners() {
        return true;
    }

    /** The time drink logs and targets are stamped with. */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The first goal of a new user, from the quick goal (own amount) or the goal calculator: the
     * profile takes the unit, the calculator's entries are stored for today (activity level,
     * weight in grams, birth year from the age), and the goal becomes today's fixed target
     * (users/&lt;uid&gt;/trgt/&lt;today&gt;: sm, smS). goal is an amount (micro-millilitres); source is
     * where it came from (1 own amount, 2 predefined, 3 calculated). The screens that call this
     * listen on the user's targets and go on once the target is stored.
     */
    public void startGoalSetup(Context context, FirebaseUser user, UnitType unit, long goal, int source,
                               ActivityLevel activityLevel, Integer weight, Integer age) {
        if (user == null) {
            return;
        }
        // Today is the calendar day from the device clock, cut to midnight in the default time
        // zone; its key is used for every per-day entry below.
        DateTime today = new DateTime(currentTimeMillis()).withTimeAtStartOfDay();
        String dayKey = DateKeys.dayKey(today);
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users").child(user.getUid());
        HashMap<String, Object> update = new HashMap<>();
        if (unit != null) {
            // Keys containing slashes are paths relative to userRef, so updateChildren writes the
            // deep prf children and the per-day nodes in one call without replacing their
            // siblings.
            update.put("prf/prof/unit", unit.value);
        }
        if (age != null && age > 0) {
            // Only a year is derived: an age of 30 stores the current year minus 30.
            update.put("prf/prof/brthY", today.getYear() - age);
        }
        if (activityLevel != null) {
            // The level is stored as its numeric value, widened to long, under today's key.
            update.put(LIFESTYLE_KEY + "/" + dayKey, (long) activityLevel.value);
        }
        if (weight != null && weight > 0) {
            HashMap<String, Object> weightEntry = new HashMap<>();
            // The weight goes under g in grams, so 70000 stands for 70 kg.
            weightEntry.put("g", weight.longValue());
            update.put(WEIGHT_KEY + "/" + dayKey, weightEntry);
        }
        HashMap<String, Object> target = new HashMap<>();
        // The goal is written exactly as passed, with no unit conversion, and the static flag is
        // set to true.
        target.put(DailySummary.SUM_AMOUNT_KEY, goal);
        target.put(DailySummary.SUM_AMOUNT_IS_STATIC_KEY, Boolean.TRUE);
        update.put(TARGET_KEY + "/" + dayKey, target);
        Log.d("AnalyticsLogger", "first goal stored (source " + source + ")");
        // No completion listener is attached; callers learn of the write through their own
        // listeners on trgt.
        userRef.updateChildren(update);
    }

    // ---------------------------------------------------------------- loaded data

    public UnitType getUnitType() {
        // These getters read the state field directly: no readiness check and none of the
        // day-following that getState does, so before loading they read an empty state.
        return state.getUnitType();
    }

    public UserProfile getUserProfile() {
        return state.getProfile();
    }

    public ReminderSettings getReminderSettings() {
        return state.getReminder();
    }

    /** Today's goal in the user's unit. */
    public long getTargetAmount() {
        return state.getSumAmount();
    }

    // ---------------------------------------------------------------- loading

    private void start() {
        // Later calls return at once.
        if (started) {
            return;
        }
        started = true;
        handler = new Handler(Looper.getMainLooper());
        firebaseAuth = FirebaseAuth.getInstance();
        // FirebaseAuth calls a newly added listener once with the current state, which starts the
        // first load.
        firebaseAuth.addAuthStateListener(this);
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        FirebaseUser current = auth.getCurrentUser();
        // A callback for the uid already loaded keeps the data. A different uid, a sign-out or a
        // sign-in drops the data and reloads.
        if (authKnown && sameUser(user, current)) {
            return;
        }
        // The old database listeners go and a fresh HydrationState replaces the old one before
        // anyone hears onUpdate, so listeners never read the previous user's data.
        detach();
        user = current;
        state = new HydrationState();
        state.config = current;
        authKnown = true;
        // Reset so checkReady can send onStart2 again for this load.
        wasReady = false;
        if (current != null) {
            attach(current);
        }
        // Iterating a copy lets a listener register or unregister inside its callback without a
        // ConcurrentModificationException.
        for (Listener listener : snapshotOfListeners()) {
            listener.onUpdate(current);
        }
        // With no user nothing is pending, so this sends onStart2 at once; otherwise it waits for
        // the first snapshots.
        checkReady();
    }

    private static boolean sameUser(FirebaseUser a, FirebaseUser b) {
        // Two nulls count as the same (still signed out); null and a user differ.
        if (a == null || b == null) {
            return a == b;
        }
        return a.getUid().equals(b.getUid());
    }

    private List<Listener> snapshotOfListeners() {
        return new ArrayList<>(listeners.values());
    }

    private void checkReady() {
        // wasReady makes this fire once per load; later snapshots go out as handleEvent plus
        // onStop2 instead.
        if (!wasReady && authKnown && pending.isEmpty()) {
            wasReady = true;
            for (Listener listener : snapshotOfListeners()) {
                listener.onStart2();
            }
        }
    }

    private void detach() {
        for (int i = 0; i < attachedQueries.size(); i++) {
            attachedQueries.get(i).removeEventListener(attachedListeners.get(i));
        }
        attachedQueries.clear();
        attachedListeners.clear();
        // With pending cleared, a callback still in flight for the old user cannot mark readiness;
        // listen also ignores it through its captured owner.
        pending.clear();
        // Forgetting the old prf children makes every child in the next user's first prf snapshot
        // count as changed.
        lastUserData = new HashMap<>();
        drinksDay = null;
        drinksQuery = null;
        latestDay = null;
        latestQueries.clear();
    }

    private void attach(FirebaseUser current) {
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(current.getUid());
        String todayKey = DateKeys.dayKey(new DateTime());
        // Each listen call adds its part to pending, so the session cannot be ready until all nine
        // parts have answered.
        listen(userRef.child(USER_DATA_KEY), USER_DATA_KEY);
        listen(userRef.child(CUP_SIZES_KEY), CUP_SIZES_KEY);
        // today's drinks themselves sit under drnk/<day>/<id>; drnk-i/<day> only holds the day's total.
        // Until prf tells the reminder window, the calendar day is taken (see followDrinksDay).
        drinksDay = todayKey;
        drinksQuery = userRef.child("drnk").child(todayKey);
        listen(drinksQuery, DRINK_LOGS_KEY);
        // The values of a day stay in force until a later day has its own, so the latest day up
        // to today counts.
        latestDay = todayKey;
        for (String key : new String[]{TARGET_KEY, WEIGHT_KEY, LIFESTYLE_KEY, WEATHER_KEY, PREGNANCY_KEY, NURSING_KEY}) {
            // orderByKey with endAt(today) and limitToLast(1) returns at most one child: the
            // greatest day key not after today. A weight from last week therefore still applies
            // today. This holds as long as day keys sort in day order.
            Query query = userRef.child(key).orderByKey().endAt(todayKey).limitToLast(1);
            latestQueries.put(key, query);
            listen(query, key);
        }
    }

    private void listen(Query query, final String part) {
        // The user at attach time is captured, so snapshots that arrive after a change of user are
        // ignored.
        final FirebaseUser owner = user;
        // pending is a set, so listening again for a part still pending keeps one entry.
        pending.add(part);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (owner != user) {
                    return;
                }
                // apply updates the state even before the session is ready. The events list that
                // follows is built before the pending check so that the first prf snapshot seeds
                // lastUserData; otherwise the second snapshot would report every prf child as
                // changed.
                boolean removed = apply(part, snapshot);
                // The screens tell a settings change by the key of prf's child (rmdr, noti, prof, ...):
                // each changed child of prf is an event of its own.
                List<DataSnapshot> events = USER_DATA_KEY.equals(part) ? changedUserDataChildren(snapshot)
                        : java.util.Collections.singletonList(snapshot);
                // A part's first answer only counts towards readiness; it is not passed on as a
                // change.
                if (pending.remove(part)) {
                    checkReady();
                    return;
                }
                // A part that answers again while others are still loading updates the state
                // without telling anyone; the coming onStart2 covers it.
                if (!wasReady) {
                    return;
                }
                // Every listener gets every event first, then a second pass closes the batch, so
                // onStop2 or onRemove comes after all handleEvent calls for this snapshot.
                for (Listener l : snapshotOfListeners()) {
                    for (DataSnapshot event : events) {
                        l.handleEvent(event);
                    }
                }
                for (Listener l : snapshotOfListeners()) {
                    // removed is true only when prf held data before and now reads as null: the
                    // sign-in remains but its settings are gone.
                    if (removed) {
                        l.onRemove(owner);
                    } else {
                        l.onStop2();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read leaves that part empty rather than keeping the session unready.
                if (owner == user && pending.remove(part)) {
                    checkReady();
                }
            }
        };
        attachedQueries.add(query);
        attachedListeners.add(listener);
        query.addValueEventListener(listener);
    }

    /**
     * Moves the drinks listener to the app's today when that is another day than the loaded one:
     * drinks are stored under the day of their reminder window (DrinkLogCrud), which after midnight
     * is still the previous day while a window that runs past midnight lasts.
     */
    private void followDrinksDay() {
        if (user == null || drinksQuery == null) {
            return;
        }
        String day = DateKeys.dayKey(ReminderWindows.findTodayWindow(state.getReminder()).startOfToday);
        // Comparing day keys means the listener moves only when the window's day differs, not on
        // every read.
        if (day.equals(drinksDay)) {
            return;
        }
        // The old listener is removed by its index so the parallel lists stay aligned.
        int index = attachedQueries.indexOf(drinksQuery);
        if (index >= 0) {
            drinksQuery.removeEventListener(attachedListeners.get(index));
            attachedQueries.remove(index);
            attachedListeners.remove(index);
        }
        drinksDay = day;
        drinksQuery = FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid())
                .child("drnk").child(day);
        // Whether the drinks had loaded is read before listen adds the part to pending again.
        boolean loaded = !pending.contains(DRINK_LOGS_KEY);
        listen(drinksQuery, DRINK_LOGS_KEY);
        // Taking the re-added part off pending keeps isReady true across the move; without it the
        // session would turn unready until the new query answers.
        if (loaded) {
            // once loaded, the other day's drinks come in as a change of the loaded drinks
            pending.remove(DRINK_LOGS_KEY);
        }
    }

    /** Moves the per-day queries to end at the calendar today when that is another day than the loaded one. */
    private void followLatestDay() {
        // Uses the calendar day, unlike followDrinksDay, so the per-day values switch at midnight
        // whatever the reminder window.
        String todayKey = DateKeys.dayKey(new DateTime());
        if (user == null || latestDay == null || todayKey.equals(latestDay)) {
            return;
        }
        latestDay = todayKey;
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid());
        // Iterates a copy of the keys while the loop puts the new queries into the map.
        for (String key : new ArrayList<>(latestQueries.keySet())) {
            Query old = latestQueries.get(key);
            int index = attachedQueries.indexOf(old);
            if (index >= 0) {
                old.removeEventListener(attachedListeners.get(index));
                attachedQueries.remove(index);
                attachedListeners.remove(index);
            }
            Query query = userRef.child(key).orderByKey().endAt(todayKey).limitToLast(1);
            latestQueries.put(key, query);
            // As with the drinks: a part already loaded stays off pending, so readiness survives
            // the switch.
            boolean loaded = !pending.contains(key);
            listen(query, key);
            if (loaded) {
                pending.remove(key);
            }
        }
    }

    /** The children of prf whose value differs from the last prf snapshot (removed ones as empty snapshots). */
    private List<DataSnapshot> changedUserDataChildren(DataSnapshot snapshot) {
        List<DataSnapshot> changed = new ArrayList<>();
        java.util.Map<String, Object> values = new HashMap<>();
        // Values are compared with Objects.equals on what getValue returns, so a change deep
        // inside a child marks that whole child as changed.
        for (DataSnapshot child : snapshot.getChildren()) {
            values.put(child.getKey(), child.getValue());
            if (!lastUserData.containsKey(child.getKey())
                    || !java.util.Objects.equals(lastUserData.get(child.getKey()), child.getValue())) {
                changed.add(child);
            }
        }
        for (String key : lastUserData.keySet()) {
            // snapshot.child on a missing key yields a snapshot whose value is null, and that is
            // how a removed child reaches the listeners.
            if (!values.containsKey(key)) changed.add(snapshot.child(key));
        }
        // Replaced every time, so the next comparison is against this snapshot.
        lastUserData = values;
        return changed;
    }

    /** Stores the snapshot of one part; true when the user's settings node was removed. */
    private boolean apply(String part, DataSnapshot snapshot) {
        HydrationState s = state;
        switch (part) {
            case USER_DATA_KEY: {
                // had records whether prf existed before, so only a change from data to none
                // counts as removal; a user whose prf never existed does not trigger it.
                boolean had = s.data != null;
                s.data = snapshot.getValue(UserData.class);
                // A new prf can change the reminder window and with it the drinks day, so the
                // drinks query is checked here as well as from getState.
                followDrinksDay();
                return had && s.data == null;
            }
            case CUP_SIZES_KEY: {
                synchronized (s.entryLock) {
                    // A new map replaces the old, so cups removed from the database disappear; the
                    // new map is filled afterwards through putEntry.
                    s.entryMap = new HashMap();
                }
                for (DataSnapshot child : snapshot.getChildren()) {
                    DrinkEntry cup = child.getValue(DrinkEntry.class);
                    if (cup != null) {
                        s.putEntry(cup.withId(child.getKey()));
                    }
                }
                return false;
            }
            case DRINK_LOGS_KEY: {
                // Swapping the map, filling it and recalculating the totals happen in one hold of
                // intakeLock, so code that takes the same lock sees either the old map or the full
                // new one with its totals.
                synchronized (s.intakeLock) {
                    s.intakeMap = new HashMap();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        IntakeEntry intake = child.getValue(IntakeEntry.class);
                        if (intake != null) {
                            // Each entry takes the child's key as its id, the same key it is
                            // stored under in the map.
                            s.intakeMap.put(child.getKey(), intake.withId(child.getKey()));
                        }
                    }
                    s.recalculateTotals();
                }
                return false;
            }
            default:
                break;
        }
        DataSnapshot day = null;
        // The per-day queries return at most one child, so the loop leaves day on it; with an
        // empty result day stays null.
        for (DataSnapshot child : snapshot.getChildren()) {
            day = child;
        }
        // A key that DateKeys cannot parse is handled like no data, so the part is cleared rather
        // than given a wrong day.
        DateTime dayStart = day == null ? null : DateKeys.parseDay(day.getKey());
        if (day == null || dayStart == null) {
            setLatest(part, null, 0L);
            return false;
        }
        setLatest(part, day, dayStart.getMillis());
        return false;
    }

    /**
     * Each part writes one HydrationState field: trgt to intakes, wgt to goal, lfstl to extra, wtr
     * to reminderState, prgnc to notificationState and nrsg to profileState. A missing day, or a
     * value that reads as null, clears that field.
     */
    private void setLatest(String part, DataSnapshot day, long millis) {
        HydrationState s = state;
        switch (part) {
            case TARGET_KEY: {
                DailySummary target = day == null ? null : day.getValue(DailySummary.class);
                s.intakes = target == null ? null : target.withDay(millis);
                break;
            }
            case WEIGHT_KEY: {
                WaterEntry weight = day == null ? null : day.getValue(WaterEntry.class);
                s.goal = weight == null ? null : weight.withDay(millis);
                break;
            }
            case LIFESTYLE_KEY: {
                Long level = day == null ? null : day.getValue(Long.class);
                s.extra = level == null ? null : new LifestyleEntity(millis, ActivityLevel.fromValue(level.intValue()));
                break;
            }
            case WEATHER_KEY: {
                WeatherData weather = day == null ? null : day.getValue(WeatherData.class);
                s.reminderState = weather == null ? null : weather.withDay(new DateTime(millis));
                break;
            }
            case PREGNANCY_KEY: {
                Boolean pregnant = day == null ? null : day.getValue(Boolean.class);
                s.notificationState = pregnant == null ? null : new PregnancyEntity(millis, pregnant);
                break;
            }
            case NURSING_KEY: {
                Boolean nursing = day == null ? null : day.getValue(Boolean.class);
                s.profileState = nursing == null ? null : new NursingEntity(millis, nursing);
                break;
            }
            default:
                break;
        }
    }
}
