/*
 * Redraws the pie fragment when the permission screen returns, but only while the fragment is
 * added and still has a view; the result itself is never read.
 */
package app.diary;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Receives the return from the notification permission screen that the diary pie opens from its
 * reminder line (kind 0): the pie redraws, so the reminder line shows the new permission state.
 */
public final class ReminderPermissionResultCallback implements ActivityResultCallback<ActivityResult> {
    public final DiaryDayPieFragment fragment;
    public final int kind;

    public ReminderPermissionResultCallback(DiaryDayPieFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A result can arrive after the fragment's view has been destroyed, so both checks guard
        // the notifyChanged call.
        if (fragment.isAdded() && fragment.getView() != null) {
            fragment.notifyChanged();
        }
    }
}
