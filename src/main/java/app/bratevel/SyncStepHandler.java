/*
 * One Firebase value listener type serving several sync steps, selected by kind. Each step stores
 * what it read in the manager's SyncState, then calls the manager's next step. Kind 4 reads the
 * profile and may start authentication. Kind 1 stores the last sync time and calls syncAvatar.
 * Kind 2 stores the drink count and calls syncDrinks. Kind 3 stores today's intake total and calls
 * startBrateVel. Kind 0 collects drink records and calls syncTargets. Other kinds collect entries
 * or drinks and request an ID token. A cancelled read of any kind calls release().
 */
package app.bratevel;

import android.text.TextUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyIntake;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.google.firebase.auth.FirebaseAuth;


import org.joda.time.base.BaseDateTime;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import dates.DateKeys;
import com.google.firebase.database.Query;
import app.realtime.parse.RealtimeEntityReader;
import util.ValueUtils;
import reminder2.ReminderWindows;

public final class SyncStepHandler implements ValueEventListener {

    public final int kind;

    public final SyncManager syncManager;

    public SyncStepHandler(SyncManager syncManager, int kind) {
        this.kind = kind;
        this.syncManager = syncManager;
    }

    @Override
    public final void onDataChange(final DataSnapshot dateRecords) {
        switch (kind) {


            case 0: {
                // Children that do not parse as an IntakeEntry, have no amount, or have an empty
                // key are skipped. Kept entries carry their database key as id.
                for (DataSnapshot entry : dateRecords.getChildren()) {
                    DatabaseReference o = entry.getRef();
                    IntakeEntry intake = entry.getValue(IntakeEntry.class);
                    if (intake != null && intake.getAmount() != null && !TextUtils.isEmpty(o.getKey())) {
                        syncManager.syncState.results.add(intake.withId(o.getKey()));
                    }
                }
                SyncManager.syncTargets(syncManager);


                break;
            }
            case 1: {
                // Only the first child is used; an empty result sets lastSyncTime to null rather
                // than keeping an older value.
                final DataSnapshot lastSyncSnapshot = (DataSnapshot) ValueUtils.firstOrNull(dateRecords.getChildren());
                SyncState data;
                Object object2;
                if (lastSyncSnapshot != null) {
                    data = syncManager.syncState;
                    object2 = lastSyncSnapshot.getValue(Long.class);
                } else {
                    data = syncManager.syncState;
                    object2 = null;
                }
                data.lastSyncTime = (Long) object2;
                SyncManager.syncAvatar(syncManager);


                break;
            }


            case 2: {
                // The listener detaches itself from avatarQuery before handling the value, so
                // later changes to that node do not re-enter this step.
                Query drinkCountQuery = syncManager.avatarQuery;
                if (drinkCountQuery != null) {
                    drinkCountQuery.removeEventListener(this);
                }
                // A missing node leaves drinkCount null.
                syncManager.syncState.drinkCount = (Integer) dateRecords.getValue(Integer.class);
                SyncManager.syncDrinks(syncManager);

                break;
            }


            case 3: {
                Query intakeQuery = syncManager.drinksQuery;
                if (intakeQuery != null) {
                    intakeQuery.removeEventListener(this);
                }
                DailyIntake intake1 = null;
                if (dateRecords.exists()) {
                    final DatabaseReference reference = dateRecords.getRef();
                    // only values stored below "drnk-i" carry a day key
                    if (reference.getParent() != null && TextUtils.equals(reference.getParent().getKey(), "drnk-i")) {
                        // The snapshot key is parsed as a day. If parsing fails or the value is
                        // not a Long, intake1 stays null.
                        final BaseDateTime baseDateTime = DateKeys.parseDay(reference.getKey());
                        final Long n = (Long) dateRecords.getValue(Long.class);
                        if (baseDateTime != null && n != null) {
                            intake1 = new DailyIntake(baseDateTime.getMillis(), n);
                        }
                    }
                }
                // getTotalIntakeNlSafely is passed null when the node is missing, lies outside
                // drnk-i or fails to parse.
                syncManager.syncState.totalIntakeNl = DailyIntake.getTotalIntakeNlSafely(intake1);
                SyncManager.startBrateVel(syncManager);


                break;
            }
            case 4: {
                Query connectionTask = syncManager.connectionTask;
                if (connectionTask != null) {
                    connectionTask.removeEventListener(this);
                }
                // readProfile may return null, and then reminderTime is null too. Otherwise
                // reminderTime is the window that findCurrentWindow picks for startTime.
                syncManager.syncState.reminder = RealtimeEntityReader.readProfile(dateRecords);

                syncManager.syncState.reminderTime = syncManager.syncState.reminder == null ? null : ReminderWindows
                        .findCurrentWindow(syncManager.syncState.reminder.getReminder(), syncManager.syncState.startTime);


                // Listeners are cancelled before the stopped check. A missing profile or no
                // current reminder window ends the run through release(). Only a profile with a
                // window goes on to authenticate().
                syncManager.cancelListeners();
                if (!syncManager.stopped) {
                    if (syncManager.syncState.reminder == null) {
                        syncManager.release();
                    } else if (syncManager.syncState.reminderTime == null) {
                        syncManager.release();
                    } else {
                        syncManager.authenticate();
                    }
                }

                break;
            }


            default: {
                // finished picks the target list: entries once it is set, drinks before that, with
                // the same filtering as kind 0.
                if (syncManager.finished) {
                    for (DataSnapshot entry : dateRecords.getChildren()) {
                        DatabaseReference o = entry.getRef();
                        IntakeEntry intake = entry.getValue(IntakeEntry.class);
                        if (intake != null && intake.getAmount() != null && !TextUtils.isEmpty(o.getKey())) {
                            syncManager.syncState.entries.add(intake.withId(o.getKey()));
                        }
                    }
                } else {
                    for (DataSnapshot childEntry : dateRecords.getChildren()) {
                        final DatabaseReference reference2 = childEntry.getRef();
                        final IntakeEntry intakeEntry = childEntry.getValue(IntakeEntry.class);
                        if (intakeEntry != null && intakeEntry.getAmount() != null && !TextUtils.isEmpty(reference2.getKey())) {
                            syncManager.syncState.drinks.add(intakeEntry.withId(reference2.getKey()));
                        }
                    }
                }
                syncManager.cancelListeners();
                if (!syncManager.stopped) {
                    FirebaseUser user = syncManager.syncState.user;
                    // getIdToken(false) asks for the token without forcing a refresh. Completion
                    // goes to SyncCompleteListener kind 4, which takes its default branch.
                    user.getIdToken(false)
                            .addOnCompleteListener(new SyncCompleteListener(syncManager, 4));
                }


                break;
            }
        }


    }

    @Override
    public final void onCancelled(DatabaseError achievementError) {
        syncManager.release();
    }


}
