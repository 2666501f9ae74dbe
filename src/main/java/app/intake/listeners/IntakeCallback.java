/*
 * Receives the result of one single database read and completes the operation that started it,
 * with kind choosing the branch and how context, task and timer are cast. Most kinds first cancel
 * a Timer and detach this listener, so nothing else scheduled on that Timer runs and no further
 * events arrive. The work then continues in an activity, a SyncManager, a DrinkLogCrud or a delete
 * flow. Kinds 4 to 7 are create-if-absent writes of the value in context. onCancelled undoes the
 * same setup per kind and re-enables UI or reports failure where a caller is waiting.
 */
package app.intake.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.account.AccountInfo;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyIntake;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.BaseDrawerActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.google.firebase.auth.FirebaseAuth;
import app.widget.intent.DrinkLogCrud;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import dates.DateKeys;
import app.delegates.MultiDelegate;
import app.drink.DrinkTypes;
import logging.ErrorLogger;
import app.model.ActivityLevel;
import app.bratevel.SyncManager;
import bundles.ReminderBundles;
import app.prefs2.AppPreferences;
import app.diary.RealtimeListener;

import java.util.HashMap;
import java.util.Timer;

import org.joda.time.base.BaseDateTime;

/**
 * Single listener for several unrelated one-shot database reads. The kind decides the branch and
 * what context, task and timer hold. Kind 0 keeps the DrinkEntry in timer. Kind 1 keeps the start
 * and end keys in task and timer. Kinds 3 to 7 keep a Timer and the DatabaseReference being read.
 * Arguments that do not fit the kind fail with a ClassCastException at the first cast.
 */
public final class IntakeCallback implements ValueEventListener {
    // kind selects which lookup this listener serves
    public final int kind;
    public final Object context;
    public final Object timer;
    public final Object task;

    /**
     * General constructor taking context, task, timer in that order, unlike the Timer-first
     * constructor further down.
     */
    public IntakeCallback(Object context, Object task, Object timer, int kind) {
        this.kind = kind;
        this.context = context;
        this.task = task;
        this.timer = timer;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (kind) {
            case 0:
                IntakeActivity intakeActivity = (IntakeActivity) context;
                // The activity's timer may be null; it is cancelled before detaching so its
                // scheduled work does not also run.
                Timer timer2 = intakeActivity.timer;
                if (timer2 != null) {
                    timer2.cancel();
                }
                ((DatabaseReference) task).removeEventListener(this);
                DailyIntake dailyIntake = null;
                if (snapshot.exists()) {
                    DatabaseReference dbReference = snapshot.getRef();
                    // A DailyIntake is built only when the parent key is "drnk-i", the snapshot's
                    // own key parses as a day and the value reads as a Long; in every other case
                    // null is passed on.
                    if (dbReference.getParent() != null && TextUtils.equals(dbReference.getParent().getKey(), "drnk-i")) {
                        BaseDateTime date = DateKeys.parseDay(dbReference.getKey());
                        Long valueOf = (Long) snapshot.getValue(Long.class);
                        if (!(date == null || valueOf == null)) {
                            dailyIntake = new DailyIntake(date.getMillis(), valueOf);
                        }
                    }
                }
                // For this kind the DrinkEntry is held in timer, not in task.
                IntakeActivity.logDrink(intakeActivity, (DrinkEntry) timer, DailyIntake.getTotalIntakeNlSafely(dailyIntake));
                return;
            case 1:
                // Range read over the user's "drnk" children, from the key in task to the key in
                // timer. This listener and the first snapshot are passed on to
                // RealtimeListener case 12, which deletes them.
                ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "drnk").orderByKey().startAt((String) task).endAt((String) timer)
                        .addListenerForSingleValueEvent(new RealtimeListener(12, this, snapshot));
                return;
            case 2:
                SyncManager manager = (SyncManager) context;
                manager.cancelListeners();
                                // The map given as task is filled in place and then stored, so the
                                // caller's map object is the one kept.
                                HashMap hashMap = (HashMap) task;
                for (DataSnapshot childEntry : snapshot.getChildren()) {
                    DatabaseReference reference = childEntry.getRef();
                    String str;
                    String str2 = null;
                    // An exception while reading a child is caught and only that child is skipped;
                    // a null or empty value or key is skipped too.
                    try {
                        str = childEntry.getValue(String.class);
                        str2 = reference.getKey();
                    } catch (Exception unused) {
                        str = null;
                    }
                    if (!(TextUtils.isEmpty(str) || TextUtils.isEmpty(str2))) {
                        // The map is inverted, value to key: children a -> "x" and b -> "y" give
                        // {x=a, y=b}, and a later child with the same value replaces the earlier
                        // key.
                        hashMap.put(str, str2);
                    }
                }
                // authChecked decides whether the map goes into cache or metadata, both keyed by
                // the string in timer; authenticate runs either way.
                if (manager.authChecked) {
                    manager.syncState.cache.put((String) timer, hashMap);
                } else {
                    manager.syncState.metadata.put((String) timer, hashMap);
                }
                manager.authenticate();
                return;
            case 3:
                ((Timer) timer).cancel();
                ((DatabaseReference) task).removeEventListener(this);
                Long l = null;
                if (snapshot.exists()) {
                    l = (Long) snapshot.getValue(Long.class);
                }
                // A missing node counts as a day total of 0, so the extra is always set before the
                // CRUD work goes on.
                if (l == null) {
                    l = 0L;
                }
                long longValue = l.longValue();
                DrinkLogCrud drinkLogCrud = (DrinkLogCrud) context;
                drinkLogCrud.intent.putExtra("drinklogcrud.drinklog.daytotal", longValue);
                // The thread is started only when isNotReady returns false; otherwise only the
                // extra is set.
                if (!drinkLogCrud.isNotReady()) {
                    drinkLogCrud.startThread();
                }
                return;
            case 4:
                ((Timer) timer).cancel();
                ((DatabaseReference) task).removeEventListener(this);
                // Kinds 4 to 7 write only when the node does not exist yet, leaving an existing
                // value untouched; here the map in context is applied as a root update.
                if (!snapshot.exists()) {
                    UserAndUiHelpers.getRootRef().updateChildren((HashMap) context);
                    return;
                }
                return;
            case 5:
                ((Timer) timer).cancel();
                ((DatabaseReference) task).removeEventListener(this);
                if (!snapshot.exists()) {
                    ((DatabaseReference) task).setValue(((ActivityLevel) context).value);
                    return;
                }
                return;
            case 6:
                ((Timer) timer).cancel();
                ((DatabaseReference) task).removeEventListener(this);
                if (!snapshot.exists()) {
                    ((DatabaseReference) task).setValue((WeatherData) context);
                    return;
                }
                return;
            case 7:
                ((Timer) timer).cancel();
                ((DatabaseReference) task).removeEventListener(this);
                if (!snapshot.exists()) {
                    ((DatabaseReference) task).setValue((WaterEntry) context);
                    return;
                }
                return;
            default:
                // In the default kind context is a MultiDelegate wrapping the BaseDrawerActivity
                // and task is the friend key as a String, so the listener is detached from
                // intakeStore, not from task.
                BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) ((MultiDelegate) context).target;
                baseDrawerActivity.intakeStore.removeEventListener(this);
                Timer timer3 = baseDrawerActivity.timer;
                if (timer3 != null) {
                    timer3.cancel();
                }
                DatabaseReference friendRef = snapshot.getRef();
                int i3 = 0;
                // The value counts only when the snapshot sits two levels under a "frnds" node and
                // reads as an Integer; otherwise the status stays 0.
                if (friendRef.getParent() != null && friendRef.getParent().getParent() != null && TextUtils.equals(friendRef.getParent().getParent().getKey(), "frnds")) {
                    Integer num = (Integer) snapshot.getValue(Integer.class);
                    if (num != null) {
                        // The stored number is mapped back to a type by scanning
                        // DrinkTypes.getTypes(4) in order and taking the first type whose
                        // getAmount equals it; with no match the status stays 0.
                        int[] types = DrinkTypes.getTypes(4);
                        int length = types.length;
                        int i4 = 0;
                        while (true) {
                            if (i4 >= length) {
                                break;
                            }
                            int i5 = types[i4];
                            if (DrinkTypes.getAmount(i5) == num.intValue()) {
                                i3 = i5;
                                break;
                            }
                            i4++;
                        }
                    }
                }
                String str3 = (String) task;
                // status 3: the friend has blocked this connection
                if (i3 == 3) {
                    AnalyticsHelper instance = AnalyticsHelper.initInstance(baseDrawerActivity);
                    AnalyticsUser launchStatistics = AppPreferences.getInstance(baseDrawerActivity).getLaunchStatistics();
                    Bundle bundle = new Bundle();
                    AnalyticsHelper.putUserParams(launchStatistics, bundle);
                    instance.logEvent(bundle, "team_tried_blocked_connection");
                    Toast.makeText(baseDrawerActivity, R.string.error_bluetooth_rssi2_token, 1).show();
                    // Besides the analytics event and the long toast, the link at
                    // pub/frnds/<task>/<timer> is reset to 0.
                    AccountInfo.getRootRef().child("pub").child("frnds").child(str3).child((String) timer).setValue(0);
                } else {
                    // Any status but 3, including 0 for a missing or unmatched value, takes this
                    // branch.
                    BaseDrawerActivity.sendTeamFriendConnected(baseDrawerActivity, str3);
                }
                return;
        }
    }

    @Override
    public final void onCancelled(DatabaseError achievementError) {
        // timer and task are read once here for kinds 4 to 7, where they hold the Timer and the
        // DatabaseReference.
        Object obj = this.timer;
        Object dbReference = this.task;
        switch (kind) {
            case 0:
                // The drink is not logged on failure: the timer is cancelled, a long toast is
                // shown, the listener is removed, and the cup grid is enabled and refreshed so it
                // is usable again.
                Log.e(IntakeActivity.TAG, "error requesting total intake of this day when inserting");
                ErrorLogger.log("error requesting total intake of this day when inserting");
                ErrorLogger.logException(achievementError.toException());
                IntakeActivity intakeActivity = (IntakeActivity) this.context;
                Timer timer2 = intakeActivity.timer;
                if (timer2 != null) {
                    timer2.cancel();
                }
                Toast.makeText(intakeActivity, R.string.error_something_went_wrong, 1).show();
                ((DatabaseReference) dbReference).removeEventListener(this);
                intakeActivity.cupGrid.setEnabled(true);
                intakeActivity.cupAdapter.refresh();
                return;
            case 1:
                // Kind 1 reports its error through the DeleteDataActivity in context, which
                // onDataChange for this kind does not use.
                ErrorLogger.logException(achievementError.toException());
                String tag = DeleteDataActivity.TAG;
                ((DeleteDataActivity) this.context).showError(null);
                return;
            case 2:
                ((SyncManager) this.context).stop();
                return;
            case 3:
                ((DrinkLogCrud) this.context).finishWith(false);
                return;
            case 4:
                ((Timer) obj).cancel();
                ((DatabaseReference) dbReference).removeEventListener(this);
                return;
            case 5:
                ((Timer) obj).cancel();
                ((DatabaseReference) dbReference).removeEventListener(this);
                return;
            case 6:
                ((Timer) obj).cancel();
                ((DatabaseReference) dbReference).removeEventListener(this);
                return;
            case 7:
                ((Timer) obj).cancel();
                ((DatabaseReference) dbReference).removeEventListener(this);
                return;
            // The default kind takes no action on cancellation.
            default:
                return;
        }
    }

    /**
     * Timer-first form matching the layout kinds 4 to 7 read: timer holds the Timer, task the
     * DatabaseReference, context the value to write.
     */
    public IntakeCallback(Timer timer, DatabaseReference ref, Object context, int kind) {
        this.kind = kind;
        this.timer = timer;
        this.task = ref;
        this.context = context;
    }

    /**
     * Fixes kind 3, where context is the DrinkLogCrud whose intent receives the day total.
     */
    public IntakeCallback(DrinkLogCrud crud, Timer timer, DatabaseReference ref) {
        this.kind = 3;
        this.context = crud;
        this.timer = timer;
        this.task = ref;
    }
}
