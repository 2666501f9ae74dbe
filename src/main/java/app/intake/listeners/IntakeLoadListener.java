/*
 * Turns the first database read into a day total and passes it, together with the activity and
 * both dates, to the next listener in the chain.
 */
package app.intake.listeners;

import android.text.TextUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyIntake;
import com.zalrano.hydrocoach.ui.intake.CupActivity;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import days.DayRepository;
import dates.DateKeys;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * Starts the save chain for CupActivity. It reads a day total, then reads logDate's day once and
 * hands on as type 2. logDate is the day the entry is stored under, and targetDate is where an
 * edit moves it.
 */
public final class IntakeLoadListener implements ValueEventListener {
    public final boolean isEdit;
    public final CupActivity activity;
    public final DateTime logDate;
    public final DateTime targetDate;

    public IntakeLoadListener(CupActivity activity, DateTime time, boolean edit, DateTime targetDate) {
        this.activity = activity;
        this.logDate = time;
        this.isEdit = edit;
        this.targetDate = targetDate;
    }

    /**
     * A failed read runs nothing further, so nothing is saved and the activity stays open.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }

    @Override
    public final void onDataChange(final DataSnapshot snapshot) {
        final DailyIntake intakeNl;

        // A total is built only when the snapshot exists, sits directly under a "drnk-i" node, has
        // a key DateKeys.parseDay accepts and holds a Long. Every other case leaves intakeNl null.
        if (snapshot.exists()) {
            DatabaseReference ref = snapshot.getRef();
            if (ref.getParent() != null && TextUtils.equals(ref.getParent().getKey(), "drnk-i")) {
                final BaseDateTime key = DateKeys.parseDay(ref.getKey());
                final Long amountNl = (Long) snapshot.getValue(Long.class);
                intakeNl = (key != null && amountNl != null) ? new DailyIntake(key.getMillis(), amountNl) : null;
            } else {
                intakeNl = null;
            }
        } else {
            intakeNl = null;
        }

        // This total becomes the type-2 listener's totalIntakeNl. In an edit, the type-1 step adds
        // the new amount to it and writes the result to targetDate's day.
        final long totalIntakeNlSafely = DailyIntake.getTotalIntakeNlSafely(intakeNl);
        final DatabaseReference dateRef = DayRepository.forDay(logDate);
        // Passing this lets the later steps reach the activity, logDate, targetDate and isEdit.
        dateRef.addListenerForSingleValueEvent(new IntakeUpdateListener(this, totalIntakeNlSafely, 2));
    }
}
