/*
 * Reacts to a single dated target read. When the snapshot lies directly under a "trgt-i" node, its
 * key parses as a day and its value reads as a Long, a DailySummary is built from that day and
 * amount. That summary's day, cut to start of day, or else a fixed fallback instant selects the
 * day key under the user's "trgt" node. That key is read once and handed to a kind 0 SyncCallback
 * that owns this listener. A detached fragment or a cancelled read only clears the fragment's
 * goalSubmitted flag.
 */
package app.elteren.pages;

import android.text.TextUtils;

import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import dates.DateKeys;
import logging.ErrorLogger;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public final class GoalTimeListener implements ValueEventListener {
    public final ElteRenFinishFragment fragment;
    public final DateTime startDate;
    public final int dayOffset;
    public final Long today;

    public GoalTimeListener(ElteRenFinishFragment downloadTimeSummary, DateTime now, int offset, Long goalTimeStamp) {
        this.fragment = downloadTimeSummary;
        this.startDate = now;
        dayOffset = offset;
        today = goalTimeStamp;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Stays null unless the parent key check, the day parse and the Long read all succeed;
        // null selects the fallback date below.
        DailySummary deleteAll = null;

        if (dataSnapshot.exists()) {
            DatabaseReference reference = dataSnapshot.getRef();
            if (reference.getParent() != null) {
                // only entries below "trgt-i" carry a dated target
                if (TextUtils.equals(reference.getParent().getKey(),
                        "trgt-i")) {
                    BaseDateTime deleteOlder = DateKeys.parseDay(reference.getKey());
                    Long amount = (Long) dataSnapshot.getValue(Long.class);
                    if (deleteOlder != null && amount != null) {
                        deleteAll = new DailySummary(new DateTime(deleteOlder.getMillis()), null, null, null, null, null, null, amount, null);
                    }
                }
            }
        }
        // without a dated target fall back to a fixed early date
        DateTime actionNow = deleteAll != null ? new DateTime(deleteAll.getDay()).withTimeAtStartOfDay() : new DateTime(-5364666000000L);

        final ElteRenFinishFragment outer0 = fragment;
        // A detached fragment gets no further read; only its in-progress flag is cleared.
        if (!outer0.isAdded()) {
            outer0.goalSubmitted = false;
        } else {
            UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                    .child("trgt")
                    .child(DateKeys.dayKey(actionNow))
                    .addListenerForSingleValueEvent(new SyncCallback(this, 0));
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        ErrorLogger.logException(error.toException());
        // Clearing the flag after logging ends the submission the same way a detached fragment
        // does.
        fragment.goalSubmitted = false;
    }
}
