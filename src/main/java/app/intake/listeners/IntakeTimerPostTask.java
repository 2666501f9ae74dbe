/*
 * Timeout side of the insert race with IntakeInsertCallback, scheduled on the activity's Timer.
 * When it fires, it cancels the timer and detaches that callback from the reference so that a late
 * snapshot cannot save a second time. It then posts an IntakePostRunnable carrying the drink,
 * timestamp, cup and threshold to the main thread. Both sides cancel the timer and remove the
 * listener, so the first one to run wins.
 */
package app.intake.listeners;

import android.os.Handler;
import android.os.Looper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class IntakeTimerPostTask extends TimerTask {
    public final IntakeActivity activity;
    /**
     * The same listener instance that was registered on store must be held here, otherwise
     * removeEventListener would not detach it.
     */
    public final IntakeInsertCallback callback;
    public final IntakeEntry cup;
    public final DrinkEntry entry;
    public final com.google.firebase.database.DatabaseReference store;
    public final long threshold;
    public final long timestamp;

    public IntakeTimerPostTask(IntakeActivity intakeActivity, com.google.firebase.database.DatabaseReference dbReference, IntakeInsertCallback intakeInsertCallback, DrinkEntry drinkEntry, long timestamp, IntakeEntry intakeEntry, long threshold) {
        this.activity = intakeActivity;
        this.store = dbReference;
        this.callback = intakeInsertCallback;
        this.entry = drinkEntry;
        this.timestamp = timestamp;
        this.cup = intakeEntry;
        this.threshold = threshold;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        Timer timer = this.activity.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.store.removeEventListener(this.callback);
        // The save is posted to the main looper because this method runs on the timer's background
        // thread and the save goes through the activity.
        new Handler(Looper.getMainLooper()).post(new IntakePostRunnable(this, this.entry, this.timestamp, this.cup, this.threshold));
    }
}
