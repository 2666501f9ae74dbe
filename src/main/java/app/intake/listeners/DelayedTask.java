/*
 * A TimerTask that finishes the work of a single database read whose IntakeCallback is still
 * pending, with kind choosing both the action and how the fields are cast. Kinds 0 and 1 post a
 * Runnable to the main looper. The other kinds cancel their Timer, detach the listener and write
 * their value straight from the timer thread. For kind 2 and up the write mirrors IntakeCallback
 * kinds 4 to 7, except that here it is made without checking whether the node already exists.
 */
package app.intake.listeners;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import app.widget.intent.DrinkLogCrud;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import app.model.ActivityLevel;
import scheduling.SchedulingTask;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    public final int kind;
    public final Object context;
    public final Object listener;
    public final DatabaseReference task;
    public final Object timer;

    /**
     * Kind 0 stores the IntakeCallback in timer and the DrinkEntry in listener, which is how run
     * casts them.
     */
    public DelayedTask(IntakeActivity activity, DatabaseReference ref, IntakeCallback listener2, DrinkEntry drinkEntry) {
        this.kind = 0;
        this.context = activity;
        this.task = ref;
        this.timer = listener2;
        this.listener = drinkEntry;
    }

    /**
     * Kind 1 keeps the DrinkLogCrud in context, but run does not read it and passes this task
     * itself to SchedulingTask instead.
     */
    public DelayedTask(DrinkLogCrud crud, Timer timer2, DatabaseReference ref, IntakeCallback listener2) {
        this.kind = 1;
        this.context = crud;
        this.timer = timer2;
        this.task = ref;
        this.listener = listener2;
    }

    /**
     * Used for kind 2 and up: listener must be an IntakeCallback because run casts it before
     * detaching, and context must fit the kind, a HashMap for 2, an ActivityLevel for 3,
     * WeatherData for 4 and a WaterEntry for any other value.
     */
    public DelayedTask(Timer timer2, DatabaseReference ref, ValueEventListener listener2, Object context2, int kind2) {
        this.kind = kind2;
        this.timer = timer2;
        this.task = ref;
        this.listener = listener2;
        this.context = context2;
    }

    @Override
    public final void run() {
        DatabaseReference dbReference = this.task;
        switch (kind) {
            case 0:
                // The activity's timer may be unset, so it is null-checked; the listener detached
                // is the one kept in timer.
                Timer timer2 = ((IntakeActivity) this.context).timer;
                if (timer2 != null) {
                    timer2.cancel();
                }
                dbReference.removeEventListener((IntakeCallback) this.timer);
                // The follow-up is posted to the main looper because TimerTask.run executes on the
                // Timer's own thread.
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(0, this, (DrinkEntry) this.listener));
                return;
            case 1:
                new Handler(Looper.getMainLooper()).post(new SchedulingTask(this, (Timer) this.timer, dbReference, (IntakeCallback) this.listener, 1));
                return;
            case 2:
                ((Timer) this.timer).cancel();
                dbReference.removeEventListener((IntakeCallback) this.listener);
                // Applies the whole prepared path map under the root in one update, whatever the
                // read would have shown.
                UserAndUiHelpers.getRootRef().updateChildren((HashMap) this.context);
                return;
            case 3:
                ((Timer) this.timer).cancel();
                dbReference.removeEventListener((IntakeCallback) this.listener);
                dbReference.setValue(((ActivityLevel) this.context).value);
                return;
            case 4:
                ((Timer) this.timer).cancel();
                dbReference.removeEventListener((IntakeCallback) this.listener);
                dbReference.setValue((WeatherData) this.context);
                return;
            // Any kind other than 0 to 4 lands here and writes a WaterEntry.
            default:
                ((Timer) this.timer).cancel();
                dbReference.removeEventListener((IntakeCallback) this.listener);
                dbReference.setValue((WaterEntry) this.context);
                return;
        }
    }
}
