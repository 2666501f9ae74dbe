/*
 * Runs one step of a chain of single Firebase reads, chosen by the int type fixed at construction;
 * each step reaches earlier steps through callback. The intake chain starts in IntakeLoadListener.
 * Type 2 reads logDate's day total. Type 1 then reads the drink record, writes the edited or moved
 * entry plus the day totals in one multi-path update, starts drink log services and closes
 * CupActivity. Type 0 deletes a record for CupActivity the same way. Any other type reads the
 * latest day total and hands on to type 3, which reads the public user record and fills a
 * Challenge for PublicNameActivity.
 */
package app.intake.listeners;

import android.content.Intent;
import android.text.TextUtils;

import app.account.AccountInfo;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import days.DayRepository;
import app.diary.RealtimeListener;
import g6.EnumMappers;
import app.elteren.pages.SyncCallback;
import app.intent.IntentHolder;
import logging.ErrorLogger;
import app.reminder.AnalyticsLogger;
import app.tasks.SaveCompleteListener;
import dates.DateKeys;
import units.UnitConverter;
import units.UnitType;
import app.util.ConverterHelper;
import app.util4.CommonUtils;
import util.ValueUtils;
import app.widget.intent.DrinkLogCrud;
import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyIntake;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;
import com.google.firebase.auth.FirebaseAuth;

import reminder2.ReminderWindows;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public final class IntakeUpdateListener implements ValueEventListener {
    /**
     * Previous step in the chain. Each type casts it to the class its creator step uses, so a
     * mismatched pairing fails with ClassCastException.
     */
    public final ValueEventListener callback;
    /**
     * Amount carried from the previous read. Types 2 and 1 receive day totals and type 3 receives
     * today's intake. Type 0 uses it as the day total it subtracts from; other types get whatever
     * their creator passes.
     */
    public final long totalIntakeNl;

    /**
     * Selects the branch in onDataChange and onCancelled. Values 0 to 3 have their own cases; any
     * other value takes the default branch.
     */
    public final int type;

    public IntakeUpdateListener(final ValueEventListener callback, long totalIntakeNl, int type) {
        this.type = type;
        this.callback = callback;
        this.totalIntakeNl = totalIntakeNl;
    }

    /**
     * Types 0 to 2 ignore a failed read. Type 3 starts one level higher than the default branch
     * because its callback is the default-type listener. Both then walk the profile, flags and
     * sync listeners to the owner whose outer is PublicNameActivity, and report the failure there.
     */
    @Override
    public final void onCancelled(final DatabaseError databaseError) {
        final ValueEventListener parentCallback = callback;
        switch (type) {
            case 0:
            case 1:
            case 2:
                break;
            case 3: {
                final PublicNameActivity activity = (PublicNameActivity) ((RealtimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((IntakeUpdateListener) parentCallback).callback).outer).outer).owner).outer;
                int requestCode = PublicNameActivity.NONE;
                activity.onSaveFailed();
                break;
            }
            default: {
                final PublicNameActivity activity = (PublicNameActivity) ((RealtimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) parentCallback).outer).outer).owner).outer;
                int requestCode = PublicNameActivity.NONE;
                activity.onSaveFailed();
                return;
            }
        }

    }

    private final void onChildAdded(final DatabaseError databaseError) {
        // Ignore
    }

    private final void onChildRemoved(final DatabaseError databaseError) {
    }

    private final void onChildMoved(final DatabaseError achievementError) {
        // Ignore
    }

    @Override
    public final void onDataChange(final DataSnapshot achievementSnapshot) {
        switch (type) {

            // Uses the stored public Challenge, or a new one when none exists. Its intake is
            // today's amount held by this listener; its target is the amount held by the
            // default-type parent.
            case 3: {
                Challenge challenge = (Challenge) achievementSnapshot.getValue(Challenge.class);
                if (challenge == null) {
                    challenge = new Challenge();
                }

                // Walks back through the chain: the parent's callback carries the UserProfile
                // payload, its outer carries Flags, and that one's outer is the SyncCallback. That
                // callback's owner carries the chosen name and has PublicNameActivity as its
                // outer.
                final IntakeUpdateListener parentListener = (IntakeUpdateListener) callback;
                final RealtimeListener profileListener = (RealtimeListener) parentListener.callback;
                final RealtimeListener flagsListener = (RealtimeListener) profileListener.outer;
                final SyncCallback syncCallback = (SyncCallback) flagsListener.outer;
                final RealtimeListener owner = (RealtimeListener) syncCallback.owner;
                final PublicNameActivity activity = (PublicNameActivity) owner.outer;
                challenge.setName((String) owner.payload);
                challenge.setIntake(totalIntakeNl);
                challenge.setTarget(parentListener.totalIntakeNl);
                challenge.setLastUpdated(System.currentTimeMillis());
                challenge.setDidQuit(false);
                challenge.setImageLink((UserAndUiHelpers.getPhotoUri() == null) ? null : UserAndUiHelpers.getPhotoUri().toString());
                challenge.setTotalGoalsReachedForAchievement(Flags.getTotalGoalsReachedForAchievementSafely((Flags) flagsListener.payload));
                ((UserProfile) profileListener.payload).setName((String) owner.payload);
                ((Flags) flagsListener.payload).setUseTeam(true);

                // A challenge that already has a short link suffix is saved at once. Otherwise a
                // team-up link is built first, and SaveCompleteListener type 5 continues when it
                // completes, holding this listener to reach back into the chain.
                if (!TextUtils.isEmpty(challenge.getShortLinkSuffix())) {
                    PublicNameActivity.saveUserData(activity, challenge, (Flags) flagsListener.payload, (UserProfile) profileListener.payload);
                    break;
                }

                CommonUtils.buildTeamUpLink(activity).addOnCompleteListener(activity, new SaveCompleteListener(IntakeUpdateListener.this, challenge, 5, false));
                break;
            }

            // Parses logDate's day total with the same checks IntakeLoadListener uses; a missing
            // node or an unparsable key counts as no intake.
            case 2: {
                DailyIntake dailyIntake = null;
                if (achievementSnapshot.exists()) {
                    final DatabaseReference drnkDateRef = achievementSnapshot.getRef();
                    if (drnkDateRef.getParent() != null && TextUtils.equals(drnkDateRef.getParent().getKey(), "drnk-i")) {
                        final BaseDateTime dateTime = DateKeys.parseDay(drnkDateRef.getKey());
                        final Long value = (Long) achievementSnapshot.getValue(Long.class);
                        if (dateTime != null && value != null) {
                            dailyIntake = new DailyIntake(dateTime.getMillis(), value);
                        }
                    }
                }

                final long totalIntakeNlSafely = DailyIntake.getTotalIntakeNlSafely(dailyIntake);
                final IntakeLoadListener intakeLoadListener = (IntakeLoadListener) callback;
                // Reads the activity's drink record under logDate once and passes this day total
                // on as type 1.
                ConverterHelper.drinkRecordRefFor(intakeLoadListener.logDate, intakeLoadListener.activity.drinkLogId).addListenerForSingleValueEvent(new IntakeUpdateListener(this, totalIntakeNlSafely, 1));
                break;
            }

            case 1: {
                IntakeEntry intakeEntry = null;
                final DatabaseReference drnkSingleRef = achievementSnapshot.getRef();

                // The entry takes its id from the record's sanitized key. If mapping to
                // IntakeEntry throws, the exception is logged and the record is treated as
                // missing.
                if (achievementSnapshot.exists()) {
                    final String parseKey = ValueUtils.sanitizeString(drnkSingleRef.getKey());
                    if (parseKey != null) {
                        IntakeEntry intakeEntry2 = null;
                        try {
                            intakeEntry2 = (IntakeEntry) achievementSnapshot.getValue(IntakeEntry.class);
                        } catch (Exception e) {
                            drnkSingleRef.toString();
                            ErrorLogger.log(e);
                        }
                        if (intakeEntry2 != null) {
                            intakeEntry = intakeEntry2.withId(parseKey);
                        }
                    }
                }

                // Without an entry that has a non-empty id, nothing is written and the activity
                // stays open.
                if (intakeEntry != null && !TextUtils.isEmpty(intakeEntry.getId())) {
                    final IntakeUpdateListener dayListener = (IntakeUpdateListener) callback;
                    final IntakeLoadListener intakeLoadListener = (IntakeLoadListener) dayListener.callback;
                    // The stored amount, with 0 as fallback, is taken out of logDate's total
                    // before the entry is overwritten with the activity's current inputs; those
                    // inputs are read now, when this read returns.
                    final long amountWithFactorOrFallback = IntakeEntry.getAmountWithFactorOrFallback(intakeEntry, intakeLoadListener.activity.unitType, 0);
                    long update = this.totalIntakeNl - amountWithFactorOrFallback;
                    intakeEntry.setTitle(intakeLoadListener.activity.titleInput.getText().toString());
                    intakeEntry.setAmount(intakeLoadListener.activity.amount);
                    intakeEntry.setColor(intakeLoadListener.activity.color);
                    intakeEntry.setCupThemeId(intakeLoadListener.activity.cupTheme.id);
                    intakeEntry.setCupTypeId(intakeLoadListener.activity.cupType.id);
                    // The US field gets maxAmount divided by 2.9573529E07 and rounded; the metric
                    // field gets maxAmount unchanged.
                    intakeEntry.setMaxAmountUs(UnitConverter.fromUsValue(Math.round(intakeLoadListener.activity.maxAmount / 2.9573529E07)));
                    intakeEntry.setMaxAmountMetro(intakeLoadListener.activity.maxAmount);
                    intakeEntry.setHydrationFactor(intakeLoadListener.activity.hydrationFactor);
                    intakeEntry.setIntakeDateTime(intakeLoadListener.activity.intakeTime);
                    // Example: a logDate total of 2000, a stored amount of 300 and a new amount of
                    // 500 give update 2000 - 300 + 500 = 2200. In an edit, the same numbers leave
                    // 1700 on logDate, and a target total of 1000 read by IntakeLoadListener
                    // becomes 1500.
                    long targetTotal = dayListener.totalIntakeNl;
                    if (intakeLoadListener.isEdit) {
                        // the entry moves to the target day, which gains its new amount
                        targetTotal = IntakeEntry.getAmountWithFactorOrFallback(intakeEntry, intakeLoadListener.activity.unitType, 0) + targetTotal;
                    } else {
                        update = IntakeEntry.getAmountWithFactorOrFallback(intakeEntry, intakeLoadListener.activity.unitType, 0) + update;
                    }
                    final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    final DatabaseReference rootRef = UserAndUiHelpers.getRootRef();
                    // Paths are made relative to root by cutting off its URL string and the
                    // following slash; for example, a root string of length 40 gives
                    // substring(41). Every ref put in the map must lie under root.
                    final int n = rootRef.toString().length() + 1;
                    // The copy is taken after the new values are set, so the moved entry carries
                    // the edited fields.
                    final IntakeEntry copyWithoutPartnerAndId = intakeEntry.copyWithoutPartnerAndId();
                    // In an edit, the old entry is parked under con-drnk-del-pen for logDate and
                    // its record is removed with a null value. A copy is then stored under a fresh
                    // push key on targetDate, and both day totals are written.
                    if (intakeLoadListener.isEdit) {
                        final DateTime logDate = intakeLoadListener.logDate;
                        final String id = intakeEntry.getId();
                        hashMap.put(UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("con-drnk-del-pen").child(DateKeys.dayKey(logDate)).child(id).toString().substring(n), intakeEntry);
                        hashMap.put(drnkSingleRef.toString().substring(n), null);
                        final DatabaseReference drinkRecordRef = ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), intakeLoadListener.targetDate);
                        final DatabaseReference push = drinkRecordRef.push();
                        copyWithoutPartnerAndId.setId(push.getKey());
                        hashMap.put(push.toString().substring(n), copyWithoutPartnerAndId);
                        hashMap.put(DayRepository.forDay(intakeLoadListener.targetDate).toString().substring(n), targetTotal);
                        hashMap.put(DayRepository.forDay(intakeLoadListener.logDate).toString().substring(n), update);
                    } else {
                        hashMap.put(drnkSingleRef.toString().substring(n), intakeEntry);
                        hashMap.put(DayRepository.forDay(intakeLoadListener.logDate).toString().substring(n), update);
                    }
                    // updateChildren applies every path in the map as one atomic multi-path write,
                    // so the record and the totals change together.
                    rootRef.updateChildren(hashMap);
                    // Reminder state changes only for a day whose reminder window contains the
                    // current time. The old id is unregistered for logDate, and the copy is added
                    // for targetDate.
                    if (intakeLoadListener.isEdit) {
                        if (ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), intakeLoadListener.logDate).nextWindow.containsNow()) {
                            AnalyticsLogger.unregister(intakeEntry.getId());
                        }
                        if (ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), intakeLoadListener.targetDate).nextWindow.containsNow()) {
                            AnalyticsLogger.getState().addIntake(copyWithoutPartnerAndId);
                        }
                    } else if (ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), intakeLoadListener.logDate).nextWindow.containsNow()) {
                        AnalyticsLogger.getState().addIntake(intakeEntry);
                    }
                    if (intakeLoadListener.isEdit) {
                        // Both service calls pass caller code 17: a delete on logDate followed by
                        // a local create of the copy on targetDate.
                        DrinkLogCrud.deleteIntent(17, intakeLoadListener.logDate.getMillis(), intakeLoadListener.activity.unitType, intakeEntry, false).startService(intakeLoadListener.activity.getApplicationContext());
                        DrinkLogCrud.createLocal(17, intakeLoadListener.targetDate.getMillis(), intakeLoadListener.activity.unitType, copyWithoutPartnerAndId, null).startService(intakeLoadListener.activity.getApplicationContext());
                    } else {
                        // The non-edit update intent is built by hand: action UPDATE_DRINK_LOG,
                        // caller 17 mapped through EnumMappers, no database operation and the
                        // diary day in millis. The entry is then attached for the activity's unit.
                        final long diaryDay = intakeLoadListener.logDate.getMillis();
                        final UnitType unitType = intakeLoadListener.activity.unitType;
                        final String tag = DrinkLogCrud.TAG;
                        final IntentHolder intentHolder = new IntentHolder(22);
                        final Intent updateIntent = (Intent) intentHolder.payload;
                        updateIntent.setAction("hydrocoach.action.UPDATE_DRINK_LOG");
                        updateIntent.putExtra("drinklogcrud.caller", EnumMappers.toErrorCode(17));
                        updateIntent.putExtra("drinklogcrud.dodboperation", false);
                        updateIntent.putExtra("drinklogcrud.drinklog.diarydayday", diaryDay);
                        intentHolder.putDrinkLog(intakeEntry, unitType);
                        new DrinkLogCrud(updateIntent).startService(intakeLoadListener.activity);
                    }
                    final Intent intent = new Intent();
                    intent.putExtra("com.zalrano.hydrocoach.result.drinklogid", intakeLoadListener.activity.drinkLogId);
                    intent.putExtra("com.zalrano.hydrocoach.result.recreate", intakeLoadListener.activity.recreate);
                    // -1 is Activity.RESULT_OK, returned with the drink log id and the recreate
                    // flag. An edit finishes directly; a plain update finishes after the
                    // shared-element transition.
                    intakeLoadListener.activity.setResult(-1, intent);
                    if (intakeLoadListener.isEdit) {
                        intakeLoadListener.activity.finish();
                        break;
                    }
                    intakeLoadListener.activity.supportFinishAfterTransition();
                    break;
                }
                break;
            }

            // Deletes a drink record. Here callback is a RealtimeListener whose outer is
            // CupActivity and whose payload is the day.
            case 0: {
                IntakeEntry intakeEntry3 = null;

                if (achievementSnapshot.exists()) {
                    final DatabaseReference drnkSingleRef = achievementSnapshot.getRef();
                    final String parseKey = ValueUtils.sanitizeString(drnkSingleRef.getKey());
                    if (parseKey != null) {
                        IntakeEntry intakeEntry2 = null;
                        try {
                            intakeEntry2 = (IntakeEntry) achievementSnapshot.getValue(IntakeEntry.class);
                        } catch (Exception e) {
                            drnkSingleRef.toString();
                            ErrorLogger.log(e);
                        }
                        if (intakeEntry2 != null) {
                            intakeEntry3 = intakeEntry2.withId(parseKey);
                        }
                    }
                }

                if (intakeEntry3 != null && !TextUtils.isEmpty(intakeEntry3.getId())) {
                    // Example: a day total of 2000 and an entry amount of 300 leave 1700. The
                    // entry is parked under con-drnk-del-pen, its record set to null and the total
                    // written, all in one update.
                    final long update2 = this.totalIntakeNl - IntakeEntry.getAmountWithFactorOrFallback(intakeEntry3, ((CupActivity) ((RealtimeListener) callback).outer).unitType, 0);
                    final HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
                    final DatabaseReference rootRef2 = UserAndUiHelpers.getRootRef();
                    final int n2 = rootRef2.toString().length() + 1;
                    final DateTime dateTime2 = (DateTime) ((RealtimeListener) callback).payload;
                    final String id2 = intakeEntry3.getId();
                    hashMap2.put(UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("con-drnk-del-pen").child(DateKeys.dayKey(dateTime2)).child(id2).toString().substring(n2), intakeEntry3);
                    hashMap2.put(ConverterHelper.drinkRecordRefFor((DateTime) ((RealtimeListener) callback).payload, intakeEntry3.getId()).toString().substring(n2), null);
                    hashMap2.put(DayRepository.forDay((DateTime) ((RealtimeListener) callback).payload).toString().substring(n2), update2);
                    rootRef2.updateChildren(hashMap2);
                    // Local state drops the id whatever the reminder window, unlike the edit path.
                    // The delete service then runs with caller code 23, and the activity returns
                    // RESULT_OK with cupSizeId.
                    AnalyticsLogger.getState().removeIntake(intakeEntry3.getId());
                    DrinkLogCrud.deleteIntent(23, ((DateTime) ((RealtimeListener) callback).payload).getMillis(), ((CupActivity) ((RealtimeListener) callback).outer).unitType, intakeEntry3, false).startService(((CupActivity) ((RealtimeListener) callback).outer).getApplicationContext());
                    final Intent intent2 = new Intent();
                    intent2.putExtra("com.zalrano.hydrocoach.result.cupsizeid", ((CupActivity) ((RealtimeListener) callback).outer).cupSizeId);
                    intent2.putExtra("com.zalrano.hydrocoach.result.recreate", ((CupActivity) ((RealtimeListener) callback).outer).recreate);
                    ((CupActivity) ((RealtimeListener) callback).outer).setResult(-1, intent2);
                    ((CupActivity) ((RealtimeListener) callback).outer).supportFinishAfterTransition();
                    break;
                }
                break;
            }

            default: {
                // Only the first child is used. Its value counts as today's intake only when its
                // key equals DateKeys.dayKey of the current time, so a first child keyed to
                // another day, an empty snapshot or a missing value all give 0.
                final DataSnapshot latestDay = (DataSnapshot) ValueUtils.firstOrNull(achievementSnapshot.getChildren());
                Long intakeToday;
                if (latestDay == null) {
                    intakeToday = null;
                } else {
                    intakeToday = (Long) latestDay.getValue(Long.class);
                }
                if (intakeToday != null && !TextUtils.isEmpty(latestDay.getRef().getKey())) {
                    final String dayKey = latestDay.getRef().getKey();
                    final long currentTimeMillis = System.currentTimeMillis();
                    final Pattern keyPattern = DateKeys.pattern;
                    // only an intake stored under today's key counts
                    if (!TextUtils.equals(dayKey, DateKeys.dayKey(new DateTime(currentTimeMillis)))) {
                        intakeToday = 0L;
                    }
                } else {
                    intakeToday = 0L;
                }
                final long intakeTodayValue = intakeToday;
                final String uid = UserAndUiHelpers.getUserId();
                // Reads pub/users/<uid> once and passes today's intake on as type 3, with this
                // listener as its callback.
                AccountInfo.getRootRef().child("pub").child("users").child(uid).addListenerForSingleValueEvent(new IntakeUpdateListener(this, intakeTodayValue, 3));
                break;
            }
        }

    }
}
