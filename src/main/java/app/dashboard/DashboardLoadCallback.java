/*
 * Copies one Firebase value snapshot into the fragment's shared state, then triggers a reload once
 * the target in force is known. Kinds 0 and 1 clear their map before refilling it, so children
 * that disappeared from the range drop out. Any other kind stores the first child, or the whole
 * snapshot when there is none. Every answer checks dataRequest, so the reload fires on the kind-2
 * answer and on every later answer of any kind.
 */
package app.dashboard;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import kotlin.collections.CollectionsKt;

/**
 * Live listener of one of the dashboard's three subscriptions. Kind 0: the day totals of the range
 * go to dayMap; kind 1: the targets set within the range go to amountMap; kind 2: the target in
 * force at the range's start becomes dataRequest (its one child, or the empty snapshot). Each
 * answer reloads the statistics; the first two wait for the target in force, which the task
 * needs. (These were kinds of the merged listeners Dispatcher2 8, ComponentAdapter 9 and
 * DelegatingHolder 11.)
 */
public final class DashboardLoadCallback implements ValueEventListener {
    public final int kind;
    public final DashboardFragment fragment;

    public DashboardLoadCallback(DashboardFragment dashboardFragment, int i) {
        this.kind = i;
        this.fragment = dashboardFragment;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0:
                fragment.dayMap.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    fragment.dayMap.put(child.getKey(), child);
                }
                break;
            case 1:
                fragment.amountMap.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    fragment.amountMap.put(child.getKey(), child);
                }
                break;
            default: {
                DataSnapshot first = (DataSnapshot) CollectionsKt.firstOrNull(snapshot.getChildren());
                // An empty result still sets a non-null dataRequest (the snapshot itself), so the
                // statistics are reloaded even without a target child.
                fragment.dataRequest = first != null ? first : snapshot;
                break;
            }
        }
        if (fragment.dataRequest != null) {
            DashboardFragment.reloadData(fragment);
        }
    }

    /**
     * A cancelled subscription changes nothing and triggers no reload.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
