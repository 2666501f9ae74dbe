/*
 * Runs one task body chosen by kind. Only kind 1 has a body, so any other kind makes run() do
 * nothing. The four Object fields hold that body's inputs and are cast inside run().
 */
package scheduling;

import app.intake.listeners.DelayedTask;
import app.intake.listeners.IntakeCallback;
import app.widget.intent.DrinkLogCrud;

import com.google.firebase.database.DatabaseReference;

import java.util.Timer;

public final class SchedulingTask implements Runnable {
    // Selects which of the merged task bodies run() executes.
    public final int kind;
    /**
     * For kind 1 these must be, in order, a DelayedTask, a Timer, a DatabaseReference and an
     * IntakeCallback; anything else makes run() throw ClassCastException.
     */
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    public SchedulingTask(Object obj, Object obj2, Object obj3, Object obj4, int id) {
        this.kind = id;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                DelayedTask delayedTask = (DelayedTask) this.target;
                ((Timer) this.first).cancel();
                DatabaseReference reference = (DatabaseReference) this.second;
                IntakeCallback callback = (IntakeCallback) this.third;
                // The timer is cancelled and the listener detached before the day total is
                // written, so neither stays active after this runs.
                reference.removeEventListener(callback);
                DrinkLogCrud crud = (DrinkLogCrud) delayedTask.context;
                // The DrinkLogCrud comes from the DelayedTask's context. Its intent gets a day
                // total of 0, and its thread starts only when isNotReady() returns false.
                crud.intent.putExtra("drinklogcrud.drinklog.daytotal", 0);
                if (!crud.isNotReady()) {
                    crud.startThread();
                    return;
                }
                return;
            }
        }
    }
}
