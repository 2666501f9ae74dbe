/*
 * One-shot database listener in a race with IntakeTimerPostTask on the activity's timer. Whichever
 * side runs first cancels the timer and detaches this listener, so the other side does nothing. On
 * data, the listener saves the drink through saveDrinkLog, with a flag that depends on the stored
 * Integer and on the timestamp. On a cancelled read, it logs the error, shows a toast, and unlocks
 * the cup grid instead of saving.
 */
package app.intake.listeners;

import android.util.Log;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import java.util.Timer;

import logging.ErrorLogger;

public final class IntakeInsertCallback implements com.google.firebase.database.ValueEventListener {
    public final IntakeActivity activity;
    public final IntakeEntry cup;
    public final DrinkEntry entry;
    public final com.google.firebase.database.DatabaseReference store;
    /**
     * Compared against timestamp in onDataChange, and a timestamp equal to threshold counts as
     * reaching it.
     */
    public final long threshold;
    public final long timestamp;

    public IntakeInsertCallback(IntakeActivity intakeActivity, com.google.firebase.database.DatabaseReference dbReference, DrinkEntry drinkEntry, long timestamp, IntakeEntry intakeEntry, long threshold) {
        this.activity = intakeActivity;
        this.store = dbReference;
        this.entry = drinkEntry;
        this.timestamp = timestamp;
        this.cup = intakeEntry;
        this.threshold = threshold;
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
        Log.e(IntakeActivity.TAG, "error requesting achievement of this day when inserting");
        ErrorLogger.log("error requesting achievement of this day when inserting");
        ErrorLogger.logException(databaseError.toException());
        IntakeActivity intakeActivity = this.activity;
        // The timer is cancelled first so that the timeout task cannot also run after this error
        // and save the drink.
        Timer timer = intakeActivity.timer;
        if (timer != null) {
            timer.cancel();
        }
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(intakeActivity, R.string.errorMessageIntake, 1).show();
        this.store.removeEventListener(this);
        // With nothing saved, the grid is enabled again and the adapter refreshed so that another
        // cup can be chosen.
        intakeActivity.cupGrid.setEnabled(true);
        intakeActivity.cupAdapter.refresh();
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
        IntakeActivity intakeActivity = this.activity;
        Timer timer = intakeActivity.timer;
        if (timer != null) {
            timer.cancel();
        }
        // Removing the listener here keeps later changes at this reference from saving the drink a
        // second time.
        this.store.removeEventListener(this);
        // getValue yields null when nothing is stored at the reference.
        Integer value = (Integer) dataSnapshot.getValue(Integer.class);
        DrinkEntry drinkEntry = this.entry;
        long timestamp = this.timestamp;
        // The flag is true only when no value is stored and the timestamp has reached threshold.
        // For example, no value with timestamp 1000 and threshold 900 gives true, while any stored
        // value, or a timestamp of 800, gives false.
        intakeActivity.saveDrinkLog(drinkEntry, timestamp, this.cup, value == null && timestamp >= this.threshold);
    }
}
