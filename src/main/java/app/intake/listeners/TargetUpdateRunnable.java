/*
 * Runnable that logs a drink against AnalyticsLogger's default target amount without a database
 * read, calling logDrinkOrCheckGoal on the activity of its IntakeRefreshTask owner.
 */
package app.intake.listeners;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import app.reminder.AnalyticsLogger;

public final class TargetUpdateRunnable implements Runnable {
    public final IntakeRefreshTask owner;
    public final DrinkEntry entry;
    public final long amount;
    public final IntakeEntry day;

    public TargetUpdateRunnable(IntakeRefreshTask owner, DrinkEntry entry, long amount, IntakeEntry day) {
        this.owner = owner;
        this.entry = entry;
        this.amount = amount;
        this.day = day;
    }

    @Override
    public final void run() {
        IntakeRefreshTask owner = this.owner;
        // Always the default target, matching TargetLoadCallback's fallback when no positive value
        // was read.
        long timeMs = AnalyticsLogger.getInstance().getTargetAmount();
        IntakeActivity.logDrinkOrCheckGoal(owner.activity, entry, amount, day, timeMs);
    }
}
