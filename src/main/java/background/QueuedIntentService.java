package background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.joda.time.DateTime;

import java.util.ArrayDeque;
import java.util.HashMap;

import app.reminder.AnalyticsLogger;
import app.reminder.Listener;
import days.DayRepository;
import reminder2.ReminderWindows;

/**
 * The app's queued background service: like an IntentService it handles its start intents one
 * after the other in {@link #onHandleIntent} and stops itself when each is done, but it waits for
 * the session ({@link AnalyticsLogger}) to be ready first, since the handling reads the loaded
 * user data. Subclasses call {@link #startWorker()} from onCreate.
 * <p>
 * A start id with an entry in {@link #pendingDays} is a drink-log database operation on that
 * diary day: unless its intent already carries the day's total (drinklogcrud.drinklog.daytotal),
 * the total is read from the database first (for the "no day" marker: today's day of the
 * reminder window) and added to the intent.
 */
public abstract class QueuedIntentService extends Service implements Listener {
    private static final long NO_DAY = -5364666000000L;

    public final String name;
    /** Partner connections by their unique id, passed to the handling; null: no partner pass. */
    public HashMap pendingCallbacks = null;
    /** The diary day of each queued database operation, by start id. */
    public SparseArray<Long> pendingDays = null;
    /** The start ids not handled yet. */
    public SparseBooleanArray pendingFlags = null;

    private final ArrayDeque<Object[]> queue = new ArrayDeque<>();
    private Handler handler;
    private boolean ready = false;
    private boolean busy = false;

    protected QueuedIntentService(String name) {
        this.name = name;
    }

    public abstract void onHandleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    /** Waits for the session; the queue is worked off once it is ready. */
    public final void startWorker() {
        AnalyticsLogger.register(name, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        queue.add(new Object[]{intent, startId});
        handler.post(new Runnable() {
            @Override
            public void run() {
                next();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AnalyticsLogger.unregister(name);
        super.onDestroy();
    }

    private void next() {
        if (!ready || busy || queue.isEmpty()) {
            return;
        }
        Object[] item = queue.poll();
        final Intent intent = (Intent) item[0];
        final int startId = (Integer) item[1];
        Long day = pendingDays == null ? null : pendingDays.get(startId);
        if (day != null && intent != null && !intent.hasExtra("drinklogcrud.drinklog.daytotal")) {
            busy = true;
            DateTime date = day == NO_DAY
                    ? ReminderWindows.findTodayWindow(AnalyticsLogger.getInstance().getReminderSettings()).startOfToday
                    : new DateTime(day);
            DayRepository.forDay(date).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Long total = snapshot.getValue(Long.class);
                    intent.putExtra("drinklogcrud.drinklog.daytotal", total == null ? 0L : total);
                    handle(intent, startId);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    done(startId);
                }
            });
        } else {
            handle(intent, startId);
        }
    }

    private void handle(Intent intent, int startId) {
        busy = true;
        try {
            onHandleIntent(intent);
        } finally {
            done(startId);
        }
    }

    private void done(int startId) {
        busy = false;
        if (pendingDays != null) {
            pendingDays.remove(startId);
        }
        if (pendingFlags != null) {
            pendingFlags.delete(startId);
        }
        stopSelf(startId);
        next();
    }

    // ---------------------------------------------------------------- session (Listener)

    @Override
    public void onStart2() {
        ready = true;
        next();
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void handleEvent(DataSnapshot snapshot) {
    }

    @Override
    public void onUpdate(FirebaseUser user) {
    }

    @Override
    public void onRemove(FirebaseUser user) {
    }
}
