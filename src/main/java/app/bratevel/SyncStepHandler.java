package app.bratevel;

import android.text.TextUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyIntake;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Iterator;

import org.joda.time.base.BaseDateTime;

import com.google.firebase.auth.FirebaseUser;
import app.auth.impl.GoogleAccount;
import app.database.AchievementCallback;
import app.database.AchievementError;
import app.database.DataSnapshot;
import app.database.DbReference;
import app.dates.DateKeys;
import app.mapping.ValueConverter;
import app.nodes.ChildEntry;
import app.nodes.ValueWrapper;
import app.query.ChildIterable;
import app.query.DbQuery;
import app.realtime.parse.RealtimeEntityReader;
import app.util2.FirebaseAppHelper;
import app.values.ValueUtils;
import reminder2.ReminderWindows;

/**
 * Value callback for the sync steps; kind selects how the snapshot is read and which step runs
 * next.
 */
public final class SyncStepHandler implements AchievementCallback {

    public final int kind;

    public final SyncManager syncManager;

    public SyncStepHandler(SyncManager syncManager, int kind) {
        this.kind = kind;
        this.syncManager = syncManager;
    }

    @Override
    public final void onDataSnapshot(final DataSnapshot dateRecords) {
        switch (kind) {


            // Collects today's entries into results, then moves on to syncing targets.
            case 0: {
                ChildIterable children = dateRecords.getChildren();
                while (true) {
                    Iterator iterator = (Iterator) children.nodeIterator;
                    if (!iterator.hasNext()) {
                        break;
                    }
                    ChildEntry entry = (ChildEntry) iterator.next();
                    DbReference o = ((DataSnapshot) children.parent).ref.child(entry.key.name);
                    IntakeEntry intake = (IntakeEntry) ValueConverter.convert(IntakeEntry.class, ValueWrapper.wrap(entry.node).node.getValue());
                    // An entry is skipped when it fails to convert, has no amount or has an empty
                    // key. Otherwise its key becomes the entry id.
                    if (intake != null && intake.getAmount() != null && !TextUtils.isEmpty(o.getKey())) {
                        syncManager.syncState.results.add(intake.withId(o.getKey()));
                    }
                }
                SyncManager.syncTargets(syncManager);


                break;
            }
            case 1: {
                // Only the first child is read; with no children, lastSyncTime becomes null.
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
                DbQuery drinkCountQuery = syncManager.drinkCountQuery;
                if (drinkCountQuery != null) {
                    // One-shot read: the listener detaches itself first, so a later change does
                    // not rerun this step.
                    drinkCountQuery.removeListener(this);
                }
                syncManager.syncState.drinkCount = (Integer) dateRecords.getValue(Integer.class);
                SyncManager.syncDrinks(syncManager);

                break;
            }


            case 3: {
                DbQuery intakeQuery = syncManager.intakeQuery;
                if (intakeQuery != null) {
                    intakeQuery.removeListener(this);
                }
                // Stays null unless the snapshot exists, sits directly under "drnk-i", has a
                // parsable day key and holds a Long. It is passed to getTotalIntakeNlSafely as is.
                DailyIntake intake1 = null;
                if (dateRecords.exists()) {
                    final DbReference reference = dateRecords.ref;
                    // only values stored below "drnk-i" carry a day key
                    if (reference.getParent() != null && TextUtils.equals(reference.getParent().getKey(), "drnk-i")) {
                        final BaseDateTime baseDateTime = DateKeys.parseDayKey(reference.getKey());
                        final Long n = (Long) dateRecords.getValue(Long.class);
                        if (baseDateTime != null && n != null) {
                            intake1 = new DailyIntake(baseDateTime.e(), n);
                        }
                    }
                }
                syncManager.syncState.totalIntakeNl = DailyIntake.getTotalIntakeNlSafely(intake1);
                SyncManager.startBrateVel(syncManager);


                break;
            }
            case 4: {
                DbQuery connectionTask = syncManager.connectionTask;
                if (connectionTask != null) {
                    connectionTask.removeListener(this);
                }
                // A missing profile, or no reminder window containing startTime, ends the sync
                // through release(); otherwise the sync goes on to authenticate.
                syncManager.syncState.reminder = RealtimeEntityReader.readProfile(dateRecords);

                syncManager.syncState.reminderTime = syncManager.syncState.reminder == null ? null : ReminderWindows
                        .findCurrentWindow(syncManager.syncState.reminder.getReminder(), syncManager.syncState.startTime);


                // Cancel first, then check stopped, so a stopped sync starts no further step.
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
                // The same snapshot shape fills entries once finished is set, and drinks before
                // that.
                if (syncManager.finished) {
                    ChildIterable children = dateRecords.getChildren();
                    while (true) {
                        Iterator iterator = (Iterator) children.nodeIterator;
                        if (!iterator.hasNext()) {
                            break;
                        }
                        ChildEntry entry = (ChildEntry) iterator.next();
                        DbReference o = ((DataSnapshot) children.parent).ref.child(entry.key.name);
                        IntakeEntry intake = (IntakeEntry) ValueConverter.convert(IntakeEntry.class, ValueWrapper.wrap(entry.node).node.getValue());
                        if (intake != null && intake.getAmount() != null && !TextUtils.isEmpty(o.getKey())) {
                            syncManager.syncState.entries.add(intake.withId(o.getKey()));
                        }
                    }
                } else {
                    ChildIterable children = dateRecords.getChildren();
                    while (true) {
                        final Iterator iterator3 = (Iterator) children.nodeIterator;
                        if (!iterator3.hasNext()) {
                            break;
                        }
                        final ChildEntry childEntry = (ChildEntry) iterator3.next();
                        final DbReference reference2 = ((DataSnapshot) children.parent).ref.child(childEntry.key.name);
                        final IntakeEntry intakeEntry = (IntakeEntry) ValueConverter.convert(IntakeEntry.class, ValueWrapper.wrap(childEntry.node).node.getValue());
                        if (intakeEntry != null && intakeEntry.getAmount() != null && !TextUtils.isEmpty(reference2.getKey())) {
                            syncManager.syncState.drinks.add(intakeEntry.withId(reference2.getKey()));
                        }
                    }
                }
                syncManager.cancelListeners();
                if (!syncManager.stopped) {
                    FirebaseUser user = syncManager.syncState.user;
                    // The user must be a GoogleAccount. Completion goes to SyncCompleteListener
                    // kind 4, which takes the default branch of onComplete.
                    FirebaseAuth.getInstance(FirebaseAppHelper.getApp(((GoogleAccount) user).appName)).k(user, false)
                            .addOnCompleteListener(new SyncCompleteListener(syncManager, 4));
                }


                break;
            }
        }


    }

    @Override
    public final void onError(AchievementError achievementError) {
        // Any read error releases the whole sync.
        syncManager.release();
    }


}
