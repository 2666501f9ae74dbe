/*
 * Mutable holder for one sync run, shared by SyncManager and its listeners, which write fields
 * directly as each step completes. The constructor fixes the context, start time, owner, extras
 * and collections. The user, reminder data, counts and results are filled in later. drinkCount and
 * lastSyncTime stay null until their reads return.
 */
package app.bratevel;

import android.content.Context;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

import com.google.firebase.auth.FirebaseUser;
import reminder2.ReminderWindow;

public final class SyncState {

    public ArrayList<IntakeEntry> results;
    public final ArrayList<IntakeEntry> entries;
    public FirebaseUser user;
    public final ArrayList pendingIds;
    public long totalIntakeNl;
    public final ArrayList<IntakeEntry> drinks;
    public final DateTime startTime;
    public final WeakReference contextRef;
    public final HashMap<String, HashMap<Object, Object>> metadata;
    public final Object owner;
    public final HashMap extras;
    public Integer drinkCount;
    public final HashMap<String, ArrayList<PartnerConnectionResult>> pendingByType;
    public Long lastSyncTime;
    public final HashMap<String, HashMap<Object, Object>> cache;
    public ReminderWindow reminderTime;
    public UserData reminder;
    public SyncResultCallback callback;

    public SyncState(Context context, long startTimeMs, Object owner, HashMap extras, SyncResultCallback callback) {

        // Only the application context is kept, and weakly, so this state does not keep it alive.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        // The instant that SyncStepHandler passes to findCurrentWindow to pick reminderTime.
        this.startTime = new DateTime(startTimeMs);

        this.owner = owner;
        this.extras = extras;
        this.callback = callback;

        this.pendingIds = new ArrayList<>();
        new ArrayList<>();
        this.pendingByType = new HashMap<>();
        this.cache = new HashMap<>();

        this.results = new ArrayList<>();
        this.entries = new ArrayList<>();
        this.drinks = new ArrayList<>();
        this.metadata = new HashMap<>();

        // Starts at 0 so the total has a value before the daily intake read sets it.
        this.totalIntakeNl = 0L;
        this.drinkCount = null;
        this.lastSyncTime = null;
    }
}
