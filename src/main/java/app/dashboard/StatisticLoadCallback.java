/*
 * Database listener for StatisticFragment's load chain: each kind stores one query result on the
 * fragment and calls the next step. Kind 2 fills countMap then calls loadTypes; kinds other than 0
 * to 2 set firstDate then call loadGoal; 0 fills weightMap then calls loadChart; 1 sets lastUpdate
 * then calls startExport. A cancelled read of any kind shows the error message and ends the chain.
 */
package app.dashboard;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import dates.DateKeys;
import kotlin.collections.CollectionsKt;

public final class StatisticLoadCallback implements ValueEventListener {
    public final int kind;
    public final StatisticFragment fragment;

    public StatisticLoadCallback(StatisticFragment statisticFragment, int i) {
        this.kind = i;
        this.fragment = statisticFragment;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0: {
                StatisticFragment fragment = this.fragment;
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    DatabaseReference childRef = childSnapshot.getRef();
                    // weightMap must already exist; loadGoal creates it before attaching this
                    // listener.
                    fragment.weightMap.put(childRef.getKey(), childSnapshot);
                }
                StatisticFragment.loadChart(fragment);
                return;
            }
            case 1: {
                // Only the first child is read; with no children or a null value, lastUpdate stays
                // at the 0 that loadChart set.
                DataSnapshot first = (DataSnapshot) CollectionsKt.firstOrNull(snapshot.getChildren());
                StatisticFragment fragment = this.fragment;
                if (first != null) {
                    Long lastUpdate = (Long) first.getValue(Long.class);
                    if (lastUpdate != null) {
                        fragment.lastUpdate = lastUpdate.longValue();
                    }
                }
                StatisticFragment.startExport(fragment);
                return;
            }
            case 2: {
                StatisticFragment fragment = this.fragment;
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    DatabaseReference childRef = childSnapshot.getRef();
                    // countMap is created in showLoading before the range query starts.
                    fragment.countMap.put(childRef.getKey(), childSnapshot);
                }
                StatisticFragment.loadTypes(fragment);
                return;
            }
            default: {
                StatisticFragment fragment = this.fragment;
                // A result with no keyed child leaves firstDate null, as loadTypes reset it.
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    DatabaseReference childRef = childSnapshot.getRef();
                    // the first child with a key gives the first date
                    if (!TextUtils.isEmpty(childRef.getKey())) {
                        fragment.firstDate = DateKeys.parseDay(childRef.getKey());
                        break;
                    }
                }
                StatisticFragment.loadGoal(fragment);
                return;
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // No kind calls a next step here, so progress stops where it was and the message takes
        // over.
        switch (this.kind) {
            case 0:
                StatisticFragment.showError(this.fragment);
                return;
            case 1:
                StatisticFragment.showError(this.fragment);
                return;
            case 2:
                StatisticFragment.showError(this.fragment);
                return;
            default:
                StatisticFragment.showError(this.fragment);
                return;
        }
    }
}
