/*
 * Timeout task for a target load. When the activity's Timer fires, the task cancels that timer and
 * removes the TargetLoadCallback from the query, so a late answer is ignored. It then posts a
 * TargetUpdateRunnable to the main thread with itself, the drink, the timestamp and the cup.
 */
package app.intake.listeners;

import com.google.firebase.database.Query;

import android.os.Handler;
import android.os.Looper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class IntakeRefreshTask extends TimerTask {
    public final IntakeActivity activity;
    public final IntakeEntry cup;
    public final DrinkEntry entry;
    public final Query store;
    public final long timestamp;
    public final TargetLoadCallback state;

    public IntakeRefreshTask(IntakeActivity intakeActivity, Query intakeStore, TargetLoadCallback dailyTargetWeatherEntry, DrinkEntry drinkEntry, long timestamp, IntakeEntry intakeEntry) {
        this.activity = intakeActivity;
        this.store = intakeStore;
        this.state = dailyTargetWeatherEntry;
        this.entry = drinkEntry;
        this.timestamp = timestamp;
        this.cup = intakeEntry;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        Timer timer = this.activity.timer;
        if (timer != null) {
            // Cancelling lets this run finish but stops any further runs of tasks that are still
            // scheduled on the timer.
            timer.cancel();
        }
        this.store.removeEventListener(this.state);
        // A TimerTask runs on the timer's own background thread, so the follow-up work is posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(new TargetUpdateRunnable(this, this.entry, this.timestamp, this.cup));
    }
}
