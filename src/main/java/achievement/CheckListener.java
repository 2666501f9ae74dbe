/*
 * Reads the day totals once and passes them to AchievementChecker: each child of the snapshot
 * whose value is a number is stored in checker.values under the child's key, and then
 * onValuesLoaded starts the recount. A cancelled read goes to checker.fail instead.
 */
package achievement;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Single read of the day totals for an offline check (kind 0): every day's total goes into the
 * checker's values, then the recount starts.
 */
public final class CheckListener implements ValueEventListener {
    public final AchievementChecker checker;
    public final int kind;

    public CheckListener(AchievementChecker checker, int kind) {
        this.checker = checker;
        this.kind = kind;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        AchievementChecker checker = this.checker;
        for (DataSnapshot day : snapshot.getChildren()) {
            Object value = day.getValue();
            // Non-numeric values are skipped, and longValue truncates, so a stored 250.7 becomes
            // 250.
            if (value instanceof Number) {
                checker.values.put(day.getKey(), ((Number) value).longValue());
            }
        }
        checker.onValuesLoaded();
    }

    @Override
    public void onCancelled(DatabaseError error) {
        checker.fail(error);
    }
}
