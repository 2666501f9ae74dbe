/*
 * Routes listener callbacks to behaviours chosen by the kind passed at construction, and casts
 * delegate to whatever that kind works on. Kind 0 is the lazily created singleton: it keeps a
 * per-day LongSparseArray of reminder windows that windowFor serves. Kind 13 drives an
 * IntakeAdapter from realtime-database child events, subscribing to public user data for entries
 * with the matching type code and dropping other entries from the adapter's sorted list. Kind 22
 * stores a synced Long on a SyncManager and starts an avatar sync. Result-ready callbacks stop the
 * delegate service by its start id.
 */
package reminder2;

import app.adapter.IntakeAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import androidx.recyclerview.widget.SortedList;

import app.elteren.pages.SyncCallback;

import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;


import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;


import app.drink.DrinkTypes;

import java.util.ArrayList;

import org.joda.time.DateTime;

import app.account.AccountInfo;

import com.google.firebase.database.Query;

import app.bratevel.PermissionFlowListener;
import app.bratevel.SyncManager;
import app.bratevel.SyncResultCallback;

import app.team.TeamFragment;

import util.ValueUtils;

public class Dispatcher2 implements PermissionFlowListener, ChildEventListener, SyncResultCallback {

    /**
     * Declared volatile so that other threads see the instance that getInstance publishes fully
     * built.
     */
    public static volatile Dispatcher2 instance;
    /**
     * Picks the branch that each switch below takes; it is final, so the constructors are the only
     * place it is set.
     */
    public final int kind;
    /**
     * Untyped; each branch casts it to the type its kind expects, so a delegate of another type
     * fails with ClassCastException at the first event that reaches that branch.
     */
    public Object delegate;

    public Dispatcher2(Object obj, int kind) {
        this.kind = kind;
        this.delegate = obj;
    }

    /**
     * Builds the singleton on the first call as kind 0 and gives it an empty day cache. The method
     * is synchronized, so only one thread builds it.
     */
    public static synchronized Dispatcher2 getInstance() {
        if (instance == null) {
            synchronized (Dispatcher2.class) {
                Dispatcher2 dispatcher2 = new Dispatcher2(0, false);
                dispatcher2.delegate = new LongSparseArray<ReminderWindow>();
                instance = dispatcher2;
            }
        }
        return instance;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Bundle data) {
        return false;
    }

    /**
     * Returns the cached window for the day of dateTime if its start and end still match what the
     * settings give for that moment; otherwise it builds and caches a new one. The key is the
     * start-of-day millis, so every time on one calendar day shares an entry: 08:00 and 21:00 on
     * the same day both map to that day's midnight millis.
     */
    public ReminderWindow windowFor(ReminderSettings settings, DateTime dateTime) {
        ReminderWindow window;
        DateTime dateTimeZ = dateTime.withTimeAtStartOfDay();

        LongSparseArray<ReminderWindow> windowCache = (LongSparseArray<ReminderWindow>) this.delegate;
        long dayKey = dateTimeZ.getMillis();

        window = windowCache.get(dayKey, null);

        if (window != null) {

            DailyReminderTime dailyReminderTimeTodaySafely = ReminderSettings.getRemindingTimeOfDaySafely(settings, dateTime);

            // A settings change that moves either bound makes this check fail, so the stale entry
            // is replaced instead of returned.
            if (ValueUtils.areEqual(window.windowStart, DailyReminderTime.getStartTimeOfDaySafely(dailyReminderTimeTodaySafely, dateTime))
                    && ValueUtils.areEqual(window.windowEnd, DailyReminderTime.getEndTimeOfDaySafely(dailyReminderTimeTodaySafely, dateTime))) {
                return window;
            }

            // the cached window is stale, so its slot is marked as removed
            LongSparseArray<ReminderWindow> staleCache = (LongSparseArray<ReminderWindow>) this.delegate;
            long staleKey = dateTime.withTimeAtStartOfDay().getMillis();
            // indexOfKey returns a negative number when the key is absent, hence the guard before
            // removeAt.
            int i = staleCache.indexOfKey(staleKey);
            if (i >= 0) {
                staleCache.removeAt(i);
            }
        }
        window = new ReminderWindow(settings, dateTime);
        DateTime dateTimeZ1 = dateTime.withTimeAtStartOfDay();

        LongSparseArray<ReminderWindow> targetCache = (LongSparseArray<ReminderWindow>) this.delegate;

        long newKey = dateTimeZ1.getMillis();
        // put replaces any value under the key, so at most one window per day stays cached.
        targetCache.put(newKey, window);

        return window;
    }

    /**
     * Leaves delegate null; getInstance assigns the day cache right after construction.
     */
    public Dispatcher2(int kind, boolean uninitialized) {
        this.kind = kind;
    }

    /**
     * Kind 8 does nothing, and kind 10 only touches its helper. Kind 13 shows the team error when
     * callbacks are attached, and kind 22 releases the sync manager. (The kinds nothing in the app
     * creates, an AchievementHelper2 delegate among them, stand in Dispatcher2LibraryKinds.java.)
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        switch (this.kind) {
            case 13:
                // When no callbacks holder is attached to the adapter, the error is not shown.
                app.dispatch2.Dispatcher2 holder = ((IntakeAdapter) this.delegate).callbacks;
                if (holder != null) {
                    TeamFragment.showError((TeamFragment) holder.target);
                }
                return;
            case 22:
                ((SyncManager) this.delegate).release();
                return;
            default:
                return;
        }
    }

    private void onStartEvent(DataSnapshot dataSnapshot) {
    }

    private void onErrorEvent(DatabaseError databaseError) {
    }

    private void onStopEvent(DataSnapshot dataSnapshot) {
    }

    private void skipAdded(DataSnapshot dataSnapshot, String str) {
    }

    private void skipChanged(DataSnapshot dataSnapshot, String str) {
    }

    private void skipMoved(DataSnapshot dataSnapshot, String str) {
    }

    private void skipRemoved(DataSnapshot dataSnapshot) {
    }

    private void skipLoaded(DataSnapshot dataSnapshot) {
    }

    private void skipSnapshot(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        switch (this.kind) {
            case 13: {
                DatabaseReference ref = dataSnapshot.getRef();
                DatabaseReference parent = ref.getParent();
                int type = 0;
                // friend entries ("frnds") carry a type code
                if (parent != null && ref.getParent().getParent() != null
                        && TextUtils.equals(ref.getParent().getParent().getKey(), "frnds")) {
                    Integer integer = (Integer) dataSnapshot.getValue(Integer.class);
                    if (integer != null) {
                        // The stored integer is matched against each candidate's getValueOf, and
                        // the first match wins. A null or unmatched value leaves type at 0, so
                        // nothing happens below.
                        for (int candidate : DrinkTypes.values(4)) {
                            if (DrinkTypes.getValueOf(candidate) == integer.intValue()) {
                                type = candidate;
                                break;
                            }
                        }
                    }
                }
                // For type 2, any earlier subscription for this key is cancelled first. A value
                // listener is then added on the user's entry under pub/users and stored in
                // pendingRequests, so that cancelRequest can later detach it.
                if (type == 2) {
                    String completeKey = ref.getKey();
                    IntakeAdapter intakeAdapter = (IntakeAdapter) this.delegate;
                    intakeAdapter.cancelRequest(completeKey);
                    Query self = AccountInfo.getRootRef().child("pub").child("users").child(completeKey);
                    SyncCallback listener = new SyncCallback(intakeAdapter, 7);
                    intakeAdapter.pendingRequests.put(completeKey, new Pair<>(self, listener));
                    self.addValueEventListener(listener);
                }
                return;
            }
            case 22: {
                SyncManager syncManager = (SyncManager) this.delegate;
                // The child's value is read as a Long and stored as lastSyncTime before syncAvatar
                // runs; added and moved children take this same path.
                syncManager.syncState.lastSyncTime = (Long) dataSnapshot.getValue(Long.class);
                SyncManager.syncAvatar(syncManager);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        switch (this.kind) {
            case 13: {
                DatabaseReference ref = dataSnapshot.getRef();
                String completeKey = ref.getKey();
                int i = 0;
                IntakeAdapter intakeAdapter;
                // Linear scan of the sorted list for the challenge whose user id equals the
                // removed key; i ends as -1 when none matches.
                while (true) {
                    intakeAdapter = (IntakeAdapter) this.delegate;
                    SortedList items = intakeAdapter.itemsList;
                    if (i >= items.size()) {
                        i = -1;
                        break;
                    }
                    if (TextUtils.equals(((Challenge) items.get(i)).getUserId(), completeKey)) {
                        break;
                    }
                    i++;
                }

                if (i != -1) {
                    SortedList items = intakeAdapter.itemsList;
                    items.removeItemAt(i);
                }
                // The subscription for the key is cancelled even when no list item matched.
                intakeAdapter.cancelRequest(ref.getKey());
                break;
            }
            default:
                return;
        }
    }

    @Override
    public void onResultsReady(Object obj, ArrayList list, ArrayList list1) {
        // The payload is the service start id; stopSelf(int) stops the service only when this id
        // is its most recent start.
        int intValue = (Integer) obj;
        ((PartnerConnectionActualDataSyncService) this.delegate).stopSelf(intValue);
    }

    @Override
    public void onChildAdded(DataSnapshot s, String previousChildName) {
        switch (this.kind) {
            case 13: {
                DatabaseReference ref = s.getRef();
                DatabaseReference parent = ref.getParent();

                // Clearing parent here makes a child outside "frnds" keep type 0, so it takes the
                // removal branch below.
                if (parent == null || ref.getParent().getParent() == null || !TextUtils.equals(ref.getParent().getParent().getKey(), "frnds")) {
                    parent = null;
                }

                int type = 0;
                if (parent != null) {
                    Integer integer = (Integer) s.getValue(Integer.class);
                    if (integer != null) {
                        for (int candidate : DrinkTypes.values(4)) {

                            if (DrinkTypes.getValueOf(candidate) == integer.intValue()) {
                                type = candidate;
                                break;
                            }
                        }
                    }
                }

                IntakeAdapter intakeAdapter = (IntakeAdapter) this.delegate;
                // entries of any other type are dropped from the list
                if (type != 2) {
                    String pid = ref.getKey();

                    int i = 0;

                    int idx;
                    // Same lookup as in onChildRemoved; idx stays -1 when no challenge has this
                    // user id.
                    while (true) {
                        if (i >= intakeAdapter.itemsList.size()) {
                            idx = -1;
                            break;
                        }

                        if (TextUtils.equals(((Challenge) intakeAdapter.itemsList.get(i)).getUserId(), pid)) {
                            idx = i;
                            break;
                        }
                        i += 1;
                    }
                    if (idx != -1) {
                        SortedList items = intakeAdapter.itemsList;
                        items.removeItemAt(idx);
                    }
                    // The key's subscription is cancelled whether or not a list item was found.
                    intakeAdapter.cancelRequest(ref.getKey());
                    return;
                }

                String key = ref.getKey();
                // Cancelling before subscribing leaves a single listener per key when the same
                // child is added again.
                intakeAdapter.cancelRequest(key);
                Query self = AccountInfo.getRootRef().child("pub").child("users").child(key);
                SyncCallback listener = new SyncCallback(intakeAdapter, 7);
                intakeAdapter.pendingRequests.put(key, new Pair<>(self, listener));
                self.addValueEventListener(listener);
                return;
            }
            case 22: {
                SyncManager syncManager = (SyncManager) this.delegate;
                syncManager.syncState.lastSyncTime = (Long) s.getValue(Long.class);
                SyncManager.syncAvatar(syncManager);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onChildMoved(DataSnapshot s, String s1) {
        switch (this.kind) {
            case 13:
                return;
            case 22: {
                SyncManager syncManager = (SyncManager) this.delegate;
                // Handled the same way as an added or changed child.
                syncManager.syncState.lastSyncTime = (Long) s.getValue(Long.class);
                SyncManager.syncAvatar(syncManager);
                return;
            }
            default:
                return;
        }
    }
}
