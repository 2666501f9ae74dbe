/*
 * Handles the single read of a day's drinking target while a drink is being logged in
 * IntakeActivity. On an answer it stops the activity's timer, detaches itself and takes a Long
 * from the first child, falling back to AnalyticsLogger's target amount. The value goes to
 * logDrinkOrCheckGoal with the stored drink, amount and day record. On failure it reports the
 * error and re-enables the cup grid.
 */
package app.intake.listeners;

import android.util.Log;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import logging.ErrorLogger;
import com.google.firebase.database.Query;
import app.reminder.AnalyticsLogger;

import java.util.Timer;

public final class TargetLoadCallback implements ValueEventListener {
    public final IntakeActivity activity;
    public final DrinkEntry drinkEntry;
    public final IntakeEntry dayRecord;
    public final Query taskRef;
    public final long targetMl;

    public TargetLoadCallback(IntakeActivity activity, Query taskRef, DrinkEntry drinkEntry,
                       long targetMl, IntakeEntry dayRecord) {
        this.activity = activity;
        this.taskRef = taskRef;
        this.drinkEntry = drinkEntry;
        this.targetMl = targetMl;
        this.dayRecord = dayRecord;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        IntakeActivity intakeActivity = this.activity;
        Timer timer2 = intakeActivity.timer;
        if (timer2 != null) {
            timer2.cancel();
        }
        this.taskRef.removeEventListener(this);
        DataSnapshot firstChild = null;
        // Only the first child is used; an empty result leaves firstChild null.
        for (DataSnapshot child : snapshot.getChildren()) {
            firstChild = child;
            break;
        }
        Long serverTime = (firstChild != null ? (Long) firstChild.getValue(Long.class) : null);
        // missing or non-positive values fall back to the default
        if (serverTime == null || serverTime <= 0L) {
            // For example a first child of 2500 is passed on as is, while 0, -5 or an empty result
            // use the default target amount.
            serverTime = AnalyticsLogger.getInstance().getTargetAmount();
        }
        long timeMs = serverTime;
        // The same call TargetUpdateRunnable makes, here with the value chosen above rather than
        // always the default.
        IntakeActivity.logDrinkOrCheckGoal(intakeActivity, this.drinkEntry, this.targetMl, this.dayRecord, timeMs);
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        Log.e(IntakeActivity.TAG, "error requesting total target of this day when inserting");
        ErrorLogger.log("error requesting total target of this day when inserting");
        ErrorLogger.logException(error.toException());
        IntakeActivity intakeActivity = this.activity;
        Timer timer2 = intakeActivity.timer;
        if (timer2 != null) {
            timer2.cancel();
        }
        // Same recovery as IntakeCallback kind 0: cancel the timer, show a long toast, remove the
        // listener, then enable and refresh the cup grid.
        Toast.makeText(intakeActivity, R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
        this.taskRef.removeEventListener(this);
        intakeActivity.cupGrid.setEnabled(true);
        intakeActivity.cupAdapter.refresh();
    }
}
