/*
 * Database listener that fills one field of a StatisticPage from a single query result and then
 * calls that page's matching refresh method, with kind choosing both. Kind 0 sets the date, 1 adds
 * to weightMap, 2 sets lastUpdate and any other value adds to countMap.
 */
package app.dashboard;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import dates.DateKeys;
import kotlin.collections.CollectionsKt;

public final class PageLoadCallback implements ValueEventListener {
    public final int kind;
    public final StatisticPage fragment;

    public PageLoadCallback(StatisticPage page, int i) {
        this.kind = i;
        this.fragment = page;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0: {
                StatisticPage fragment = this.fragment;
                // Children are walked in the snapshot's order; a result with no keyed child leaves
                // date as it was.
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    DatabaseReference childRef = childSnapshot.getRef();
                    // the first child with a key gives the date
                    if (!TextUtils.isEmpty(childRef.getKey())) {
                        fragment.date = DateKeys.parseDay(childRef.getKey());
                        break;
                    }
                }
                // The refresh runs even when no date was found, so the page moves on in every
                // case.
                StatisticPage.refreshDate(fragment);
                return;
            }
            case 1: {
                StatisticPage fragment = this.fragment;
                // Every child is stored under its database key, with the whole child snapshot as
                // the value.
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    DatabaseReference childRef = childSnapshot.getRef();
                    fragment.weightMap.put(childRef.getKey(), childSnapshot);
                }
                StatisticPage.refreshWeights(fragment);
                return;
            }
            case 2: {
                // Only the first child is read; with no children or a null value, lastUpdate keeps
                // its earlier value.
                DataSnapshot first = (DataSnapshot) CollectionsKt.firstOrNull(snapshot.getChildren());
                StatisticPage fragment = this.fragment;
                if (first != null) {
                    Long lastUpdate = (Long) first.getValue(Long.class);
                    if (lastUpdate != null) {
                        fragment.lastUpdate = lastUpdate.longValue();
                    }
                }
                // Like the other kinds, the refresh is called whether or not a value was found.
                StatisticPage.refreshLastUpdate(fragment);
                return;
            }
            default: {
                StatisticPage fragment = this.fragment;
                // Same walk as kind 1, but into countMap, followed by refreshCounts.
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    DatabaseReference childRef = childSnapshot.getRef();
                    fragment.countMap.put(childRef.getKey(), childSnapshot);
                }
                StatisticPage.refreshCounts(fragment);
                return;
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        switch (this.kind) {
            case 0:
                int onVarious = StatisticPage.DEFAULT_VALUE;
                return;
            case 1:
                int onVarious2 = StatisticPage.DEFAULT_VALUE;
                return;
            case 2:
                int onVarious3 = StatisticPage.DEFAULT_VALUE;
                return;
            default:
                int onVarious4 = StatisticPage.DEFAULT_VALUE;
                return;
        }
    }
}
