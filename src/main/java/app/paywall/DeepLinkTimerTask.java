/*
 * When the timer fires, the task moves to the main thread, detaches the activity's pending intake
 * listener from its query and reports the friend as connected. If the query or the listener is
 * already null, it does nothing, so it connects only while the lookup is still pending.
 */
package app.paywall;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.Query;
import com.zalrano.hydrocoach.ui.BaseDrawerActivity;

import app.delegates.MultiDelegate;
import app.intake.listeners.IntakeCallback;

import java.util.TimerTask;

/**
 * The time limit of a team-up link's friend lookup (MultiDelegate kind 15): when the friend entry under
 * pub/frnds has not answered within the delay, the lookup is dropped and the two users are connected, as
 * when the entry shows no block.
 */
public final class DeepLinkTimerTask extends TimerTask {
    public final MultiDelegate delegate;
    public final String friendId;

    public DeepLinkTimerTask(MultiDelegate delegate, String friendId) {
        this.delegate = delegate;
        this.friendId = friendId;
    }

    @Override
    public void run() {
        // Timer threads are not the UI thread: the listener and the toast are handled on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            // delegate.target must be a BaseDrawerActivity; any other target throws
            // ClassCastException on the main thread.
            BaseDrawerActivity activity = (BaseDrawerActivity) delegate.target;
            Query store = activity.intakeStore;
            IntakeCallback callback = activity.intakeCallback;
            if (store == null || callback == null) {
                return;
            }
            store.removeEventListener(callback);
            // Clearing the field makes a second run of this task find null and return early.
            activity.intakeCallback = null;
            BaseDrawerActivity.sendTeamFriendConnected(activity, friendId);
        });
    }
}
