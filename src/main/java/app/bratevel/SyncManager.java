/*
 * Drives a sync with partner connectors through a chain of steps whose progress lives in the
 * public fields. start builds one PartnerConnector per enabled provider into the SyncState.
 * resolveHandlers, initializeHandlers and requestDrinks each pop one connector key per call and
 * hand that connector a SyncCompleteListener. When a stack runs empty it is reset to null and the
 * next step begins: resolution leads to initialization, which adds a FirebaseAuth state listener,
 * and the drinks step leads to authenticate. The static sync methods attach day-specific database
 * listeners after cancelListeners has detached the previous ones, and the step methods return
 * early once stop has set stopped.
 */
package app.bratevel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.auth.FirebaseUser;
import app.dispatch.SwitchRunnable;
import app.handlers.DelegatingHolder;
import app.intake.listeners.IntakeCallback;
import app.multiplex.ComponentAdapter;
import app.util.ConverterHelper;
import bundles.ReminderBundles;
import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import dates.DateKeys;
import app.listeners.EventAdapter;
import app.messaging.ModalMessageHandler;
import reminder2.Dispatcher2;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Runs a synchronization with the connected partners.
 * Every {@link PartnerConnector} is asked for a resolution, initialized and asked for the drinks of the day,
 * while the needed user data is read from Firebase.
 */
public final class SyncManager {

    /**
     * Per-run data built by start. Its extras map, read as provider id to PartnerConnector,
     * supplies every step's key stack, and the static sync methods read its user and reminderTime.
     */
    public SyncState    syncState;
    public boolean      finished;
    /**
     * True between start and release; calling start again while it is set throws.
     */
    public boolean      running;
    /**
     * Set by stop and cleared by start; once true, the step and load methods return without doing
     * work.
     */
    public boolean      stopped;
    public boolean      authChecked;
    /**
     * At most one pending DelayedSyncTask timer: each timed load step cancels the old timer before
     * scheduling a new one, and cancelListeners cancels and purges it.
     */
    public Timer        timer;
    /**
     * Key stacks, one per step; null means the step has not begun or has ended, so the next call
     * refills the stack from the extras key set.
     */
    public Stack        resolveQueue;
    public Stack        initQueue;
    public Stack        drinksQueue;
    /**
     * Looper of the HandlerThread started by startBrateVel; release quits it.
     */
    public Looper       looper;
    public FirebaseAuth firebaseAuth;
    public AuthStateListener authStateListener;

    /**
     * Key stack for authenticate, with the same null-means-refill rule as the other stacks.
     */
    public Stack connectQueue;
    /**
     * cancelListeners removes each reference-and-listener pair below only when both are non-null,
     * and it does not clear these fields afterwards.
     */
    public DatabaseReference connectionTask;
    public SyncStepHandler connectionListener;
    public DatabaseReference profileTask;
    public IntakeCallback profileListener;

    public EventAdapter     watcher;
    public DatabaseReference      container;
    public SyncStepHandler listener;
    public ComponentAdapter watcher2;

    public DatabaseReference          container2;
    public SyncStepHandler      listener2;
    public DelegatingHolder watcher3;

    public DatabaseReference drinksQuery;

    public SyncStepHandler drinksListener;

    public DatabaseReference avatarQuery;

    public SyncStepHandler avatarListener;

    /**
     * Day query for target intake; depending on useTimer it gets either targetWatcher as a child
     * listener or targetListener as a value listener.
     */
    public Query        targetQuery;
    public SyncStepHandler    targetListener;
    public Dispatcher2 targetWatcher;

    public boolean useTimer;

    public SyncManager() {
        super();

        this.timer      = null;
        this.initQueue  = null;
        this.looper     = null;
        this.stopped    = false;
        this.authChecked = false;
        this.finished   = false;

        this.syncState  = null;

        this.watcher    = null;
        this.container      = null;
        this.listener   = null;
        this.container2     = null;
        this.listener2  = null;
        this.watcher3    = null;

        this.drinksListener = null;

        this.avatarListener = null;

        this.targetWatcher = null;

        this.useTimer	= true;	// when set, the load steps use their timed variant

        this.firebaseAuth           = null;
        this.authStateListener      = null;

        this.connectionTask         = null;
        this.connectionListener     = null;
        this.profileTask = null;
        this.profileListener        = null;

        this.watcher2 = null;

        this.drinksQuery = null;

        this.avatarQuery = null;

        this.targetQuery = null;
        this.targetListener = null;
        this.running	= false;
    }

    /**
     * Starts loading the target intake of the reminder day.
     */
    public static void syncTargets(SyncManager manager) {
        // Detaches the previous step's listeners and timer, so only this step's listener stays
        // attached.
        manager.cancelListeners();
        if (manager.stopped) {
            return;
        }
        manager.cancelListeners();
        if (manager.stopped) {
            return;
        }

        SyncState state = manager.syncState;
        state.lastSyncTime = null;
        FirebaseUser user = state.user;
        // The query is built from the start of the reminder day and the user's trgt-i node.
        Query query = ReminderBundles.forDay(state.reminderTime.startOfToday, ReminderBundles.userRef(user, "trgt-i"));
        // Stored before a listener is attached, so cancelListeners can later remove whichever
        // listener was added.
        manager.targetQuery = query;
        // In timed mode the query gets a Dispatcher2 child-event listener (code 22) and the method
        // returns. Otherwise a SyncStepHandler with code 1 receives value events.
        if (manager.useTimer) {
            manager.targetWatcher = new Dispatcher2(manager, 22);
            query.addChildEventListener(manager.targetWatcher);
            return;
        }
        manager.targetListener = new SyncStepHandler(manager, 1);
        query.addValueEventListener(manager.targetListener);
    }

    /**
     * Starts loading the drink intake of the reminder day.
     */
    public static void syncDrinks(SyncManager manager) {
        manager.cancelListeners();
        if (manager.stopped) {
            return;
        }
        manager.cancelListeners();
        if (manager.stopped) {
            return;
        }

        SyncState state = manager.syncState;
        // The intake total is zeroed before the listener is attached, so no value from an earlier
        // run remains.
        state.totalIntakeNl = 0L;
        FirebaseUser user = state.user;
        DateTime day = state.reminderTime.startOfToday;
        // Path is the user's drnk-i node, then the day key from DateKeys.dayKey of the start of
        // today.
        manager.drinksQuery = UserAndUiHelpers.userRef(user).child("drnk-i").child(DateKeys.dayKey(day));
        manager.drinksListener = new SyncStepHandler(manager, 3);
        // In timed mode a DelayedSyncTask with code 1 fires once after 1000 ms. Any older timer is
        // cancelled first, so at most one delayed task is pending. The value listener is attached
        // in both modes.
        if (manager.useTimer) {
            Timer timer = manager.timer;
            if (timer != null) {
                timer.cancel();
            }
            manager.timer = new Timer();
            manager.timer.schedule(new DelayedSyncTask(manager, 1), 1000L);
        }
        manager.drinksQuery.addValueEventListener(manager.drinksListener);
    }

    /**
     * Starts loading the goals of the reminder day.
     */
    public static void syncAvatar(SyncManager manager) {
        manager.cancelListeners();
        if (manager.stopped) {
            return;
        }
        manager.cancelListeners();
        if (manager.stopped) {
            return;
        }

        SyncState state = manager.syncState;
        // drinkCount is cleared before the listener is attached.
        state.drinkCount = null;
        FirebaseUser user = state.user;
        String dayKey = DateKeys.dayKey(state.reminderTime.startOfToday);
        // Path is the user's avmt-gls node, then the same day key used by syncDrinks.
        manager.avatarQuery = UserAndUiHelpers.userRef(user).child("avmt-gls").child(dayKey);
        manager.avatarListener = new SyncStepHandler(manager, 2);
        // Same timed pattern as syncDrinks, but the delayed task uses code 0.
        if (manager.useTimer) {
            Timer timer = manager.timer;
            if (timer != null) {
                timer.cancel();
            }
            manager.timer = new Timer();
            manager.timer.schedule(new DelayedSyncTask(manager, 0), 1000L);
        }
        manager.avatarQuery.addValueEventListener(manager.avatarListener);
    }

    /**
     * Hands the sync state to a handler running on its own background thread.
     */
    public static void startBrateVel(SyncManager manager) {
        manager.cancelListeners();
        if (manager.stopped) {
            return;
        }

        // Each call starts a new HandlerThread, and its looper is kept so release can quit it.
        HandlerThread thread = new HandlerThread("PartnerConnectionSync");
        thread.start();
        manager.looper = thread.getLooper();
        // The handler (code 2) runs on that background looper and receives the SyncState as the
        // message object.
        Handler handler = new ModalMessageHandler(manager, manager.looper, 2);
        Message message = handler.obtainMessage();
        message.obj = manager.syncState;
        handler.sendMessage(message);
    }

    /**
     * Precondition: not running. Resets the flags and all four stacks, builds a connector for each
     * provider with any transaction type enabled in settings, then starts resolution. Connectors
     * are keyed by unique id, so a repeated id replaces the earlier connector.
     */
    public final void start(final Context context, final ArrayList<BrateVelProvider> availableCampaigns, long startTime, Object extra, final SyncResultCallback user_entity) {
        if (this.running) {
            throw new RuntimeException("startSync - not possible to start the same sync twice!");
        }
        this.running    = true;
        this.stopped    = false;
        this.authChecked = false;
        this.finished   = false;
        this.resolveQueue = null;
        this.initQueue    = null;
        this.drinksQueue  = null;
        this.connectQueue = null;

        DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(startTime);

        final HashMap<String, PartnerConnector> connectors	= new HashMap<>();

        for (BrateVelProvider campaign : availableCampaigns) {
            if (!campaign.isAnyTransactionTypeSupportedAndEnabledInSettings(context)) {
                continue;
            }
            PartnerConnector connector	= PartnerConnector.createPartnerConnection(context, campaign.getUniqueId());
            connectors.put(campaign.getUniqueId(), connector);
        }

        // The callback and context stored here are what release uses to report the end of the
        // sync.
        this.syncState	= new SyncState(context, startTime, extra, connectors, user_entity);

        // With no enabled provider the sync ends at once; release still posts the end report if a
        // callback and a live context exist.
        if (connectors.size() <= 0) {
            this.release();

            return;
        }

        this.resolveHandlers();
    }

    public final void stop() {
        // Clearing the callback before release keeps release from posting an end report for a
        // stopped sync.
        this.stopped	= true;
        if (this.syncState != null) {
            this.syncState.callback = null;
        }
        this.release();
    }

    /**
     * Check if any partner has a resolution to be done.
     */
    public final void resolveHandlers() {
        if (this.stopped) {
            return;
        }

        // Built once per step and kept across calls, so each call moves on to the next connector.
        if (this.resolveQueue == null) {
            this.resolveQueue	= new Stack();
            this.resolveQueue.addAll(this.syncState.extras.keySet());
        }

        if (this.resolveQueue.isEmpty()) {
            this.resolveQueue    = null;

            //region INITIALIZE CONNECTORS
            this.initializeHandlers();
            //endregion

            return;
        }

        // Pop order follows the HashMap key set, which has no defined order.
        String uuid = (String) this.resolveQueue.pop();
        PartnerConnector connector	= (PartnerConnector) this.syncState.extras.get(uuid);
        connector.needsResolution(new SyncCompleteListener(this, 0));
    }

    /**
     * Stops all listeners, destroys the partner connectors and reports the end of the sync on the main thread.
     */
    public final void release() {
        // Runs first, so no database or auth listener can fire while connectors are being
        // destroyed.
        this.cancelListeners();

        // A later startBrateVel creates a fresh thread and looper.
        if (this.looper != null) {
            this.looper.quit();
        }
        if (this.syncState != null) {
            for (PartnerConnector connector : (Collection<PartnerConnector>) this.syncState.extras.values()) {
                connector.destroy();
            }

            // The end report (SwitchRunnable code 11) is posted to the main looper only when a
            // callback is still set and the weakly held context has not been collected.
            if (this.syncState.callback != null) {
                if (this.syncState.contextRef.get() != null) {
                    final Context context	= (Context) this.syncState.contextRef.get();
                    if (context != null) {
                        Handler handler	= new Handler(context.getMainLooper());
                        handler.post(new SwitchRunnable(this, 11));
                    }
                }
            }
        }

        // Cleared last, which allows start to be called again.
        this.running	= false;
    }

    /**
     * Initialize all the connectors found in the current sync state,
     * then start listening to the Firebase authentication.
     */
    public final void initializeHandlers() {
        if (this.stopped) {
            return;
        }

        if (this.initQueue == null) {
            this.initQueue	= new Stack();
            this.initQueue.addAll(this.syncState.extras.keySet());
        }

        // After the last connector, the stack is reset, earlier listeners are detached and the
        // sync waits for FirebaseAuth state changes through AuthStateListener.
        if (this.initQueue.isEmpty()) {
            this.initQueue    = null;

            //region AUTHORIZATION WITH FIREBASE
            this.cancelListeners();
            if (this.stopped) {
                return;
            }
            this.firebaseAuth	= FirebaseAuth.getInstance();
            this.authStateListener	= new AuthStateListener(this);
            this.firebaseAuth.addAuthStateListener(this.authStateListener);
            //endregion

            return;
        }

        String uuid = (String) this.initQueue.pop();

        DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(this.syncState.startTime);
        PartnerConnector connector	= (PartnerConnector) this.syncState.extras.get(uuid);
        connector.initialize(new SyncCompleteListener(this, 1));
    }

    /**
     * Requests a Firebase ID token for the signed-in user.
     */
    public final void authenticate() {
        // Detaches earlier listeners, including the auth state listener added by
        // initializeHandlers.
        this.cancelListeners();
        if (this.stopped) {
            return;
        }

        if (this.connectQueue == null) {
            this.connectQueue    = new Stack();
            this.connectQueue.addAll(this.syncState.extras.keySet());
        }

        // Once the stack is empty it is reset, authChecked is set and the ID token request goes to
        // a listener with code 3. While keys remain, the request goes to code 2. Passing false to
        // getIdToken does not force a token refresh.
        if (this.connectQueue.isEmpty()) {
            this.connectQueue    = null;
            this.cancelListeners();
            if (this.stopped) {
                return;
            }

            if (!this.authChecked) {
                this.authChecked = true;
            }

            FirebaseUser firebaseUser = this.syncState.user;
            firebaseUser.getIdToken(false).addOnCompleteListener(new SyncCompleteListener(this, 3));

            return;
        }

        FirebaseUser firebaseUser = this.syncState.user;
        firebaseUser.getIdToken(false).addOnCompleteListener(new SyncCompleteListener(this, 2));
    }

    /**
     * Stop listening to the firebase server for changes.
     */
    public final void cancelListeners() {
        // purge drops the cancelled tasks, but the Timer object stays in the field.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
        }
        // Every removal is guarded by null checks, so this can run before any step has attached
        // anything.
        if (this.firebaseAuth != null && this.authStateListener != null) {
            this.firebaseAuth.removeAuthStateListener(this.authStateListener);
        }
        if (this.connectionTask != null && this.connectionListener != null) {
            this.connectionTask.removeEventListener(this.connectionListener);
        }
        // Each of these shared references can hold two kinds of listener, and both are removed.
        if (this.profileTask != null ) {
            if (this.profileListener != null) {
                this.profileTask.removeEventListener(this.profileListener);
            }
            if (this.watcher != null) {
                this.profileTask.removeEventListener(this.watcher);
            }
        }
        if (this.container != null ) {
            if (this.listener != null) {
                this.container.removeEventListener(this.listener);
            }
            if (this.watcher2 != null) {
                this.container.removeEventListener(this.watcher2);
            }
        }
        if (this.container2 != null ) {
            if (this.listener2 != null) {
                this.container2.removeEventListener(this.listener2);
            }
            if (this.watcher3 != null) {
                this.container2.removeEventListener(this.watcher3);
            }
        }
        if (this.drinksQuery != null && this.drinksListener != null) {
            this.drinksQuery.removeEventListener(this.drinksListener);
        }
        if (this.avatarQuery != null && this.avatarListener != null) {
            this.avatarQuery.removeEventListener(this.avatarListener);
        }
        if (this.targetQuery != null ) {
            if (this.targetListener != null) {
                this.targetQuery.removeEventListener(this.targetListener);
            }
            if (this.targetWatcher != null) {
                this.targetQuery.removeEventListener(this.targetWatcher);
            }
        }
    }

    /**
     * Asks every partner connector for the drinks of the day and continues with the authentication afterwards.
     */
    public final void requestDrinks() {

        DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(this.syncState.startTime);
        // found only mirrors stopped, so a stopped sync does nothing here.
        boolean found	= this.stopped;

        // The connectors are processed one after another through a queue.
        if (!found) {
            if (this.drinksQueue == null) {
                this.drinksQueue	= new Stack();
                this.drinksQueue.addAll(this.syncState.extras.keySet());
            }

            // One connector per call is asked for the reminder day's drinks with a
            // SyncCompleteListener of code 5. When the stack is empty it is reset and authenticate
            // starts.
            if (!this.drinksQueue.isEmpty()) {
                String uuid = (String) this.drinksQueue.pop();
                PartnerConnector connector	= (PartnerConnector) this.syncState.extras.get(uuid);

                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(this.syncState.startTime);
                connector.requestDrinksOfDay(this.syncState.reminderTime, new SyncCompleteListener(this, 5));
            }
            else {
                this.drinksQueue 	= null;

                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(this.syncState.startTime);
                this.authenticate();
            }
        }
    }

}
