/*
 * Runs start commands for a background service on its own handler thread, holding them back until
 * the app's data holder reports that initialization has finished or failed. Each command can carry
 * two options keyed by its startId and set beforehand: setting up partner connections, and loading
 * a day's drink total into the intent. startCommand consumes those options and initializes pending
 * partner connections one at a time. It then loads the total if asked and finally posts the intent
 * to ServiceHandler, which calls the subclass's onHandleIntent and stops that start. Initialized
 * connections persist across commands and are destroyed in onDestroy.
 */
package com.zalrano.hydrocoach.services;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zalrano.hydrocoach.analytics.BasePerfTrackerService;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.holder.DataInitListener;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.ActivityChecker;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.day.DayCalculator;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import app.bratevel.BrateVelProvider;
import app.bratevel.PartnerConnector;
import app.bratevel.SyncInitListener;
import app.handlers.ProfileStore;

/**
 * Befehle werden erst verarbeitet, wenn die Daten initialisiert sind.
 */
public abstract class BaseDataService extends BasePerfTrackerService {
    public static final String TAG = LogUtils.makeLogTag(BaseDataService.class);

    /**
     * Commands that arrived before initialization finished, keyed by startId. They are replayed in
     * ascending startId order and then cleared.
     */
    SparseArray<Intent> mIntentsDuringInitialize;

    private final String mName;
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    /**
     * Arrival time of each command still in flight. Its entry is removed once the handler has
     * processed that command.
     */
    SparseArray<Long> mMillisAtStartOfCommand;
    boolean mIsDataInitialized = false;
    /**
     * Set while the init listener is registered, so later commands only queue up instead of
     * registering another listener.
     */
    boolean mIsInitializing = false;
    DataInitListener mInitListener = null;
    /**
     * Requested day for each startId. getDay removes the entry when it reads it, so each request
     * applies to one command only.
     */
    SparseArray<Long> mLoadDrinkLogDayTotal = null;
    SparseArray<Long> mDrinkLogDayTotal = null;
    SparseBooleanArray mInitPartnerConnections = null;
    /**
     * Connectors that finished initializing successfully, keyed by unique id. They are kept for
     * the service's lifetime, so each is set up at most once, and destroyed in onDestroy.
     */
    HashMap<String, PartnerConnector> mInitializedPartnerConnections = null;
    /**
     * Provider ids still to initialize for the command in progress. The stack is replaced for each
     * command.
     */
    Stack<String> mPartnerConnectionsToInit = null;

    public BaseDataService(String name) {
        super(name);
        this.mName = name;
    }

    /**
     * The stored day is read when the command with this startId is started. The special value
     * checked in getDay is replaced by today's day.
     */
    public void setLoadDrinkLogDayTotal(int startId, long dayInMillis) {
        if (mLoadDrinkLogDayTotal == null) mLoadDrinkLogDayTotal = new SparseArray<>();
        mLoadDrinkLogDayTotal.put(startId, dayInMillis);
    }

    public void setInitPartnerConnection(int startId) {
        if (mInitPartnerConnections == null) mInitPartnerConnections = new SparseBooleanArray();
        mInitPartnerConnections.put(startId, true);
    }

    @Nullable
    public Long getDrinkLogDayTotal(int startId) {
        if (mDrinkLogDayTotal == null) return null;
        // Returns null when nothing is stored for this startId.
        return mDrinkLogDayTotal.get(startId, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, mName + " - onCreate()");
    }

    @Override
    protected void setup() {
        // sendMessage posts to the mServiceHandler created here, so this must run before any
        // command reaches it.
        mIntentsDuringInitialize = new SparseArray<>();
        mMillisAtStartOfCommand = new SparseArray<>();

        HandlerThread thread = new HandlerThread("BaseDataService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        super.setup();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Forwards to onStartCommand with flags set to 1.
        onStartCommand(intent, 1, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, mName + " - onStartCommand()");

        // A start that may not run is stopped right away, and its intent is never handled.
        if (!ActivityChecker.canRun(getApplicationContext(), mName)) {
            stopSelf(startId);
            return START_REDELIVER_INTENT;
        }

        if (AppInfo.shouldStop(this)) {
            stopSelf(startId);
            return START_REDELIVER_INTENT;
        } else {
            mMillisAtStartOfCommand.put(startId, System.currentTimeMillis());

            if (!isInitialized()) {
                // Until data is ready, each intent is parked under its startId. Only the first
                // such command registers the init listener.
                mIntentsDuringInitialize.put(startId, intent);

                if (!mIsInitializing) {
                    mIsInitializing = true;
                    initialize();
                }
            } else {
                startCommand(intent, startId);
            }

            return START_REDELIVER_INTENT;
        }
    }

    private boolean isInitialized() {
        return mIsDataInitialized;
    }

    /**
     * Registers the init listener with AppConfig under this service's name. onDestroy removes it
     * by the same name.
     */
    private void initialize() {
        mInitListener = new DataInitListener() {
            @Override
            public void onDataHolderInitFinished() {
                Logger.d(TAG, mName + " - onDataHolderInitFinished()");
                mIsDataInitialized = true;
                mIsInitializing = false;

                handlePendingIntents();
            }

            @Override
            public void onDataHolderInitFailed() {
                // Failure takes the finish path, so parked commands are still handled rather than
                // left waiting.
                onDataHolderInitFinished();
            }

            @Override
            public void onUserChanged(FirebaseUser firebaseUser) {

            }

            @Override
            public void onSnapshotChanged(DataSnapshot dataSnapshot) {

            }
        };

        AppConfig.addInitListener(mName, mInitListener);
    }

    private void handlePendingIntents() {
        if (isInitialized()) {
            // SparseArray keeps its keys sorted, so parked commands run in ascending startId
            // order.
            for (int i = 0; i < mIntentsDuringInitialize.size(); i++) {
                int startId = mIntentsDuringInitialize.keyAt(i);
                startCommand(mIntentsDuringInitialize.get(startId), startId);
            }
            mIntentsDuringInitialize.clear();
        }
    }

    private void startCommand(final Intent intent, final int startId) {
        // Example: a start with a day set and no partner flag skips the connector step and goes
        // straight to loading the total before the intent is sent.
        final Long day = getDay(startId);
        final boolean initPartnerConnection = getInitPartnerConnection(startId);

        if (day == null && !initPartnerConnection) {
            sendMessage(intent, startId);
        } else {
            // Only providers that are not yet initialized and are enabled for some transaction
            // type in settings are queued.
            mPartnerConnectionsToInit = new Stack<>();
            if (initPartnerConnection) {
                if (mInitializedPartnerConnections == null) {
                    mInitializedPartnerConnections = new HashMap<>();
                }

                for (BrateVelProvider con : ProfileStore.getProviders()) {
                    if (!mInitializedPartnerConnections.containsKey(con.getUniqueId()) && con.isAnyTransactionTypeSupportedAndEnabledInSettings(getApplicationContext())) {
                        mPartnerConnectionsToInit.push(con.getUniqueId());
                    }
                }
            }

            if (!mPartnerConnectionsToInit.empty()) {
                initPartnerConnectionRecursive(day, intent, startId);
            } else if (day != null) {
                loadTotalDrinkLogs(day, intent, startId);
            } else {
                sendMessage(intent, startId);
            }
        }
    }

    /**
     * Pops one id per step. Skipped ids continue synchronously, while a connector being
     * initialized continues from its callback. Once the stack is empty, the day total is loaded or
     * the intent is sent.
     */
    private void initPartnerConnectionRecursive(final Long day, final Intent intent, final int startId) {
        if (mPartnerConnectionsToInit.empty()) {
            if (day != null) {
                loadTotalDrinkLogs(day, intent, startId);
            } else {
                sendMessage(intent, startId);
            }
        } else {
            String connectionId = mPartnerConnectionsToInit.pop();

            if (mInitializedPartnerConnections == null) {
                mInitializedPartnerConnections = new HashMap<>();
            }

            if (mInitializedPartnerConnections.containsKey(connectionId)) {
                initPartnerConnectionRecursive(day, intent, startId);
            } else {
                final PartnerConnector partnerConnection = PartnerConnector.createPartnerConnection(getApplicationContext(), connectionId);
                // Keeps this command's stack, so the callback continues with it even if another
                // command has replaced mPartnerConnectionsToInit in the meantime.
                final Stack<String> connectionsToInit = mPartnerConnectionsToInit;
                if (!partnerConnection.getInfo().isAnyTransactionTypeSupportedAndEnabledInSettings(getApplicationContext())) {
                    initPartnerConnectionRecursive(day, intent, startId);
                } else {
                    partnerConnection.initialize(new SyncInitListener() {
                        @Override
                        public void onInitFinished(PartnerConnector partnerConnection, boolean success) {
                            if (success && partnerConnection != null && partnerConnection.getInfo() != null && !TextUtils.isEmpty(partnerConnection.getInfo().getUniqueId())) {
                                // Only successful connectors with a non-empty unique id are kept.
                                // A failed one stays out of the map, so the next command that asks
                                // for partner connections queues it again.
                                mInitializedPartnerConnections.put(partnerConnection.getInfo().getUniqueId(), partnerConnection);
                            }
                            mPartnerConnectionsToInit = connectionsToInit;
                            initPartnerConnectionRecursive(day, intent, startId);
                        }
                    });
                }
            }
        }
    }

    /**
     * The total is delivered once, either by the first data event or by a 1000 ms timeout when the
     * load timeout is enabled. The delivered flag decides which path wins, and the winner cancels
     * the timer and removes the listener.
     */
    private void loadTotalDrinkLogs(long day, final Intent intent, final int startId) {
        final Timer timer = new Timer();
        final boolean[] delivered = {false};
        final DatabaseReference ref = FirebaseRefs.getDrinkLogDayTotalRef(new org.joda.time.DateTime(day));

        final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                if (delivered[0]) return;
                delivered[0] = true;
                timer.cancel();
                // The listener is removed after the first value, so later changes to the total do
                // not resend the intent.
                ref.removeEventListener(this);

                final Long value;
                if (dataSnapshot.exists()) {
                    value = dataSnapshot.getValue(Long.class);
                } else {
                    value = null;
                }

                // A missing total is passed on as 0.
                long valueTmp = value == null ? 0L : value;
                intent.putExtra("drinklogcrud.drinklog.daytotal", valueTmp);

                sendMessage(intent, startId);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read stops this start without handling its intent.
                stopSelf(startId);
            }
        };

        if (AppConfig.isLoadTimeoutEnabled()) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer fires on its own thread. Posting to the main looper runs the
                    // delivered check on the main thread, where the database client delivers its
                    // callbacks by default.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (delivered[0]) return;
                            delivered[0] = true;
                            timer.cancel();
                            ref.removeEventListener(listener);

                            intent.putExtra("drinklogcrud.drinklog.daytotal", 0);

                            sendMessage(intent, startId);
                        }
                    });
                }
            }, 1000);
        }

        ref.addValueEventListener(listener);
    }

    private Long getDay(int startId) {
        Long day;
        if (mLoadDrinkLogDayTotal != null) {
            day = mLoadDrinkLogDayTotal.get(startId);
            mLoadDrinkLogDayTotal.remove(startId);
            // A stored day equal to this sentinel is replaced by today's millis, as computed by
            // DayCalculator from the user's profile.
            if (day != null && day == -5364666000000l) {
                day = DayCalculator.from(AppConfig.getInstance().getProfile()).getToday().getMillis();
            }
        } else {
            day = null;
        }
        return day;
    }

    /**
     * Reading also deletes the flag, so it applies to one start only.
     */
    private boolean getInitPartnerConnection(int startId) {
        boolean init = false;
        if (mInitPartnerConnections != null) {
            init = mInitPartnerConnections.get(startId, false);
            mInitPartnerConnections.delete(startId);
        }
        return init;
    }

    private void sendMessage(Intent intent, int startId) {
        // arg1 carries the startId and obj carries the intent, and ServiceHandler reads both back.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;

        mServiceHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards messages not yet handled, so commands that were posted but
        // not yet run are dropped.
        mServiceLooper.quit();

        if (mIntentsDuringInitialize != null) {
            mIntentsDuringInitialize.clear();
        }

        AppConfig.removeInitListener(mName);

        if (mLoadDrinkLogDayTotal != null) {
            mLoadDrinkLogDayTotal.clear();
        }

        if (mInitializedPartnerConnections != null) {
            // Releases every connector initialized during the service's life.
            for (PartnerConnector partnerConnection : mInitializedPartnerConnections.values()) {
                partnerConnection.destroy();
            }
            mInitializedPartnerConnections = null;

        }

        Logger.d(TAG, mName + " - destroy()");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only, and binding is not supported.
        return null;
    }

    /**
     * Runs on the handler thread, one command at a time in posting order.
     */
    @WorkerThread
    protected abstract void onHandleIntent(@Nullable Intent intent, int startId);

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.d(TAG, mName + " - onHandleIntent()");

            onHandleIntent((Intent) msg.obj, msg.arg1);

            mMillisAtStartOfCommand.remove(msg.arg1);

            // stopSelf(startId) stops the service only if this is the most recent start, so a
            // newer pending command keeps it alive.
            stopSelf(msg.arg1);
        }
    }
}
