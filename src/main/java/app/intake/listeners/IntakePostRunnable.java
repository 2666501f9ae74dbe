/*
 * Runs on the main thread after IntakeTimerPostTask times out, and saves the drink through the
 * activity that the task holds. No snapshot arrived, so the final flag depends only on timestamp
 * reaching threshold, unlike in IntakeInsertCallback.
 */
package app.intake.listeners;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class IntakePostRunnable implements Runnable {
    public final IntakeTimerPostTask task;
    public final IntakeEntry cup;
    public final DrinkEntry entry;
    public final long threshold;
    public final long timestamp;

    public IntakePostRunnable(IntakeTimerPostTask intakeTimerPostTask, DrinkEntry drinkEntry, long timestamp, IntakeEntry intakeEntry, long threshold) {
        this.task = intakeTimerPostTask;
        this.entry = drinkEntry;
        this.timestamp = timestamp;
        this.cup = intakeEntry;
        this.threshold = threshold;
    }

    @Override // java.lang.Runnable
    public final void run() {
        IntakeActivity intakeActivity = this.task.activity;
        DrinkEntry drinkEntry = this.entry;
        String tag = IntakeActivity.TAG;
        long timestamp = this.timestamp;
        // A timestamp equal to threshold already makes the flag true. For example, 900 and 900
        // gives true, and 899 gives false.
        intakeActivity.saveDrinkLog(drinkEntry, timestamp, this.cup, timestamp >= this.threshold);
    }
}
