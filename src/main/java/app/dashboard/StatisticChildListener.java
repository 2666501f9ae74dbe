/*
 * Mirrors child events of one query into the fragment's fields, choosing the field by kind. Adds
 * and changes share one path, so a changed child simply overwrites its entry. Removals drop
 * entries only from the two maps, since the last-update value and the first date are single
 * values. Moves are ignored, and a cancelled query shows the fragment's error.
 */
package app.dashboard;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import dates.DateKeys;

/**
 * Child listener of the export chain when it runs on timers (AnalyticsLogger.useTimers()): it only
 * collects what arrives for its step, and the step's LoadTimeoutTask moves the chain on. The kinds
 * are those of StatisticLoadCallback: 2 range counts, 3 first date, 0 weights, 1 last update.
 * (These were kinds of the merged listeners ComponentAdapter 10, DelegatingHolder 12,
 * ListenerRelay 15 and TaggedDelegate 13.)
 */
public final class StatisticChildListener implements ChildEventListener {
    public final int kind;
    public final StatisticFragment fragment;

    public StatisticChildListener(StatisticFragment statisticFragment, int i) {
        this.kind = i;
        this.fragment = statisticFragment;
    }

    @Override
    public final void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        // An added child is handled exactly like a changed one: both store the snapshot under its
        // key, or update the single value.
        onChildChanged(snapshot, previousChildName);
    }

    @Override
    public final void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        switch (this.kind) {
            case 0:
                fragment.weightMap.put(snapshot.getKey(), snapshot);
                return;
            case 1: {
                // A null value leaves lastUpdate as it was.
                Long value = snapshot.getValue(Long.class);
                if (value != null) {
                    fragment.lastUpdate = value.longValue();
                }
                return;
            }
            case 2:
                fragment.countMap.put(snapshot.getKey(), snapshot);
                return;
            // The default covers kind 3 and any unknown kind: the child's key itself is the day,
            // parsed by DateKeys.parseDay.
            default:
                // An empty key leaves firstDate unchanged.
                if (!TextUtils.isEmpty(snapshot.getKey())) {
                    fragment.firstDate = DateKeys.parseDay(snapshot.getKey());
                }
                return;
        }
    }

    @Override
    public final void onChildRemoved(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0:
                fragment.weightMap.remove(snapshot.getKey());
                return;
            case 2:
                fragment.countMap.remove(snapshot.getKey());
                return;
            // Kinds 1 and 3 hold single values, so a removed child leaves lastUpdate and firstDate
            // as they were.
            default:
                return;
        }
    }

    @Override
    public final void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        StatisticFragment.showError(this.fragment);
    }
}
