/*
 * Merges the signed-in user's stored records into the account being linked, as a manual merge step
 * run by the sign-in flow. onLoadData() starts one single-value read per node and completes its
 * task once every read has delivered a snapshot. onTransferData(IdpResponse) then flattens each
 * snapshot into slash-separated child paths in pendingUpdates and writes them with one
 * updateChildren call on the user ref. Cups take a separate route: they are parsed into entries
 * and compared against the cups read at transfer time, and only entries with no match are added
 * before the write. The snapshot list, the reference list and the pending map are instance state
 * shared between the two calls.
 */
package com.zalrano.hydrocoach.services;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.util.accountlink.ManualMergeService;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import util.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Copies the signed-in user's data into the merge target in two steps. onLoadData() loads one
 * snapshot per listed node. onTransferData(IdpResponse) turns those snapshots into one multi-path
 * update under the user ref.
 */
public class AccountMergeService extends ManualMergeService {
    private static final String TAG = ValueUtils.makeLogTag("AccountMergeService");

    /**
     * Filled by onLoadData() and read by onTransferData(IdpResponse), so onLoadData() must have run
     * first. It is cleared after use, so a second merge call adds nothing.
     */
    private List<DataSnapshot> snapshots;
    /**
     * The nodes read by onLoadData(). Its size is the number of snapshots that must arrive before
     * the load task completes, twelve with the current list.
     */
    private List<DatabaseReference> databaseReferences;
    /**
     * Cup entries parsed from the loaded cups snapshot. It is reset to null at the start of each
     * transfer, so an earlier run's cups are never written again.
     */
    private HashMap<String, DrinkEntry> cpsEntries;
    /**
     * Maps paths relative to the user ref, such as "trgt/t1", to the values to write. Every node
     * adds to this one map, so all of it goes out in a single updateChildren call.
     */
    private HashMap<String, Object> pendingUpdates;

    @Nullable
    @Override
    public Task<Void> onLoadData() {
        // The returned task is completed by hand from the listener callbacks, because the twelve
        // reads finish independently and in any order.
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        snapshots = new ArrayList<>();

        final ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                snapshots.add(dataSnapshot);
                // The reference list is filled before any listener is registered, so this count
                // compares against the full list. With twelve nodes, the twelfth snapshot to
                // arrive completes the task.
                if (snapshots.size() == databaseReferences.size()) {
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.e(TAG, "error while loading data for merging accounts");
                ErrorReporter.logException(databaseError.toException());
                // A cancelled read still completes the task, so the merge is not left waiting. The
                // transfer then works with only the snapshots that did arrive.
                source.trySetResult(null);
            }
        };

        // for account transfer
        databaseReferences = new ArrayList<>();
        // Each node's snapshot key must match one of the branches in onTransferData(IdpResponse). A
        // node added here without a matching branch is loaded but never copied.
        databaseReferences.add(FirebaseRefs.getDrinkLogsRef());
        databaseReferences.add(FirebaseRefs.getDrinkLogsIndexRef());
        databaseReferences.add(FirebaseRefs.getTargetsRef());
        databaseReferences.add(FirebaseRefs.getTargetsIndexRef());
        databaseReferences.add(FirebaseRefs.getWeightsRef());
        databaseReferences.add(FirebaseRefs.getPregnancyRef());
        databaseReferences.add(FirebaseRefs.getNursingRef());
        databaseReferences.add(FirebaseRefs.getWeatherRef());
        databaseReferences.add(FirebaseRefs.getLifestyleRef());
        databaseReferences.add(FirebaseRefs.getFailedDrinkDeletionsRef());
        databaseReferences.add(FirebaseRefs.getCupsRef());
        databaseReferences.add(FirebaseRefs.getProfileRef());

        for (DatabaseReference databaseRef : databaseReferences) {
            databaseRef.addListenerForSingleValueEvent(listener);
        }

        return source.getTask();
    }

    @Nullable
    @Override
    public Task<Void> onTransferData(IdpResponse idpResponse) {
        // Fresh state for each transfer, so values from a previous call cannot leak into this
        // write.
        pendingUpdates = new HashMap<>();
        cpsEntries = null;


        Task<Void> mMergeFinishedTask = null;

        for (DataSnapshot snapshot : snapshots) {
            // Nodes with no data produce no paths and are skipped.
            if (snapshot == null || snapshot.getValue() == null || TextUtils.isEmpty(snapshot.getKey())) {
                continue;
            }

            String key = snapshot.getKey();

            // The depth is the level at which whole values are copied, counting the node itself as
            // level 1. For "drnk" with child "d1" holding entry "e1", depth 3 yields the path
            // "drnk/d1/e1" with e1's full value. A key that matches no branch is dropped.
            if ("drnk".equals(key) || "drnk-i".equals(key)) {
                addRefsAtDepth(snapshot, 3);
            } else if ("trgt".equals(key) || "trgt-i".equals(key) || "wgt".equals(key) || "prgnc".equals(key) || "nrsg".equals(key) || "wtr".equals(key) || "lfstl".equals(key)) {
                addRefsAtDepth(snapshot, 2);
            } else if ("con-drnk-del-fail".equals(key)) {
                addRefsAtDepth(snapshot, 4);
            } else if ("prf".equals(key)) {
                addRefsAtDepth(snapshot, 2);
            } else if ("cps".equals(key)) {
                // Cups are not copied path by path, so entries that duplicate existing cups can be
                // filtered out below.
                cpsEntries = FirebaseRefs.parseCups(snapshot);
            }
        }

        snapshots.clear();

        // With cups to merge, the write waits for a read of the existing cups. Otherwise the write
        // is issued at once and null is returned instead of a task.
        if (cpsEntries != null && cpsEntries.size() > 0) {
            final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

            ValueEventListener cupsEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    HashMap<String, DrinkEntry> toCups = FirebaseRefs.parseCups(dataSnapshot);
                    // A source cup counts as already present when any existing cup matches it in
                    // everything except use count, favorite flag and id. Only unmatched cups are
                    // added, under "cps/" plus their own id.
                    for (DrinkEntry cpsEntry : cpsEntries.values()) {
                        boolean alreadyExists = false;
                        if (toCups.size() > 0) {
                            for (DrinkEntry existingCpsEntry : toCups.values()) {
                                if (existingCpsEntry.isSameExceptUseCountAndIsFavoriteAndId(cpsEntry)) {
                                    alreadyExists = true;
                                    break;
                                }
                            }
                        }
                        if (!alreadyExists) {
                            pendingUpdates.put("cps/" + cpsEntry.getId(), cpsEntry);
                        }
                    }

                    // The write is started but not awaited, so the returned task completes as soon
                    // as the update has been issued.
                    FirebaseRefs.getUserRef().updateChildren(pendingUpdates);
                    source.setResult(null);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Logger.e(TAG, "error while transfer data for merging accounts");
                    ErrorReporter.logException(databaseError.toException());
                    // If the cups read fails, the other collected paths are still written, just
                    // without any cups.
                    FirebaseRefs.getUserRef().updateChildren(pendingUpdates);
                    source.setResult(null);
                }
            };

            // Reads the cups node again at transfer time and treats the result as the cups to
            // compare against.
            FirebaseRefs.getCupsRef().addListenerForSingleValueEvent(cupsEventListener);

            mMergeFinishedTask = source.getTask();
        } else {
            FirebaseRefs.getUserRef().updateChildren(pendingUpdates);
        }

        return mMergeFinishedTask;
    }

    // copies the children of the snapshot into the pending updates, one entry per node at the given depth
    private void addRefsAtDepth(DataSnapshot snapshot, int depth) {
        if (snapshot == null || snapshot.getValue() == null || TextUtils.isEmpty(snapshot.getKey())) {
            return;
        }

        // currentDepth tracks the level of the child being looked at: each loop raises it before
        // the check and lowers it once that child is done. For depth 2 on "trgt" with child "t1",
        // it becomes 2 at once and "trgt/t1" is stored.
        int currentDepth = 1;
        String currentKey = snapshot.getKey();

        // Only child names are taken from these references, so the stored keys are paths relative
        // to the user ref.
        DatabaseReference toRef = FirebaseRefs.getUserRef();

        for (DataSnapshot shot1 : snapshot.getChildren()) {
            if (shot1 == null || shot1.getValue() == null || TextUtils.isEmpty(shot1.getKey())) {
                continue;
            }

            String key1 = shot1.getKey();
            currentDepth++;

            if (currentDepth == depth) {
                Logger.d(TAG, "addRef for depth: " + depth + " ref: " + snapshot.getRef());
                pendingUpdates.put(toRef.child(currentKey).getKey() + "/" + toRef.child(currentKey).child(key1).getKey(), shot1.getValue());
                // Restores the level so the next sibling is tested at the same depth.
                currentDepth--;
            } else {
                for (DataSnapshot shot2 : shot1.getChildren()) {
                    if (shot2 == null || shot2.getValue() == null || TextUtils.isEmpty(shot2.getKey())) {
                        continue;
                    }

                    String key2 = shot2.getKey();
                    currentDepth++;

                    if (currentDepth == depth) {
                        Logger.d(TAG, "addRef for depth: " + depth + " ref: " + snapshot.getRef());
                        pendingUpdates.put(toRef.child(currentKey).getKey() + "/" + toRef.child(currentKey).child(key1).getKey() + "/" + toRef.child(currentKey).child(key1).child(key2).getKey(), shot2.getValue());
                        currentDepth--;
                    } else {
                        for (DataSnapshot shot3 : shot2.getChildren()) {
                            if (shot3 == null || shot3.getValue() == null || TextUtils.isEmpty(shot3.getKey())) {
                                continue;
                            }

                            String key3 = shot3.getKey();
                            currentDepth++;

                            if (currentDepth == depth) {
                                Logger.d(TAG, "addRef for depth: " + depth + " ref: " + snapshot.getRef());
                                pendingUpdates.put(toRef.child(currentKey).getKey() + "/" + toRef.child(currentKey).child(key1).getKey() + "/" + toRef.child(currentKey).child(key1).child(key2).getKey() + "/" + toRef.child(currentKey).child(key1).child(key2).child(key3).getKey(), shot3.getValue());
                                currentDepth--;
                            } else {
                                // The three nested loops reach at most level 4. A requested depth
                                // outside 2 to 4 ends the merge with this exception once any
                                // branch reaches the fourth level.
                                throw new RuntimeException("Too deep: " + currentDepth + " of " + depth + " for ref: " + snapshot.getRef());
                            }
                        }
                        // Leaving a level lowers the counter again, so each sibling subtree starts
                        // from the same depth.
                        currentDepth--;
                    }
                }
                currentDepth--;
            }
        }
    }

}
