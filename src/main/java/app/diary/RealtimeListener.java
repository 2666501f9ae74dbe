/*
 * Serves as one Firebase ValueEventListener for many unrelated one-shot reads, with caseIndex
 * choosing the behaviour. Most branches chain a further single-value read by building a new
 * RealtimeListener whose outer is the current listener and whose payload carries the value just
 * read. A later step recovers earlier results by walking those outer links back. The longest
 * chain, indexes 8 down to 1, gathers the previous target, reminder settings, profile, weight,
 * lifestyle, weather, pregnancy and nursing data, then saves a new daily target. Other branches
 * rewrite drink logs and day totals, delete intake data, finish quick-goal setup, continue the
 * public-name and friend-detail flows, or wrap another listener so it fires once, and onCancelled
 * mirrors the same indexes with logging and failure handling.
 */
package app.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.account.AccountInfo;
import app.analytics.AnalyticsEvents;
import app.dispatch2.Dispatcher2;
import app.elteren.pages.ElteRenFinishFragment;
import app.elteren.pages.GoalTimeListener;
import app.elteren.pages.QuickGoalAuthHandler;
import app.elteren.pages.QuickGoalFinisher;
import app.elteren.pages.SyncCallback;
import app.handlers.ProfileStore;
import app.intake.listeners.IntakeCallback;
import app.intake.listeners.IntakeUpdateListener;
import app.model.ActivityLevel;
import app.model.Gender;
import app.prefs2.AppPreferences;
import app.realtime.parse.RealtimeEntityReader;
import app.reminder.AnalyticsLogger;
import app.util.ConverterHelper;
import app.widget.intent.DrinkLogCrud;
import com.google.firebase.auth.FirebaseUser;
import app.target.DailyTargetCalculator;
import logging.ErrorLogger;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.DatabaseReference;
import bundles.ReminderBundles;
import helpers.GoalHelper;
import com.bumptech.glide.FirebaseRefs;
import reminder2.ReminderWindow;
import reminder2.ReminderWindows;
import days.DayRepository;
import dates.DateKeys;
import units.UnitType;
import util.ValueUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyIntake;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * Every field is set once in a constructor. The casts inside each branch assume the caller passed
 * the matching types for that index, so a wrong pairing fails with a ClassCastException only when
 * the callback runs.
 */
public final class RealtimeListener implements ValueEventListener {
    /**
     * Selects the branch in both onDataChange and onCancelled. Indexes without their own case,
     * including 17 from the second constructor, land in the default branches.
     */
    public final int caseIndex;
    /**
     * Value carried into this step, such as an entity read by the previous step, a drink entry, a
     * date, a profile, a FirebaseAuth or a wrapped listener; its type depends on caseIndex.
     */
    public final Object payload;
    /**
     * Link back to whoever started this read: the previous RealtimeListener in a chain, a
     * SyncCallback, a finisher or handler, an activity, a Dispatcher2 or a Query, again depending
     * on caseIndex.
     */
    public final Object outer;

    /**
     * Parameters come in the order index, outer, payload, unlike the field order. Chain steps pass
     * this as outer so the next step can walk back to them.
     */
    public RealtimeListener(int caseIndex, Object outer, Object payload) {
        this.caseIndex = caseIndex;
        this.outer = outer;
        this.payload = payload;
    }

    private final void ignoreFirstError(DatabaseError dbError) {
    }

    private final void ignoreSecondError(DatabaseError dbError) {
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        // Source handed to setGoalSource in case 1 when the built target's sum amount is not
        // static; other branches do not read it.
        int goalSource = 3;
        // Filled only by cases 0 and 11, and only when the snapshot is a day total under drnk-i.
        DailyIntake total = null;
        switch (this.caseIndex) {
            case 0: {
                // re-insert of a deleted drink log: write it back together with the new day total
                if (dataSnapshot.exists()) {
                    // The snapshot counts as a day total only when its parent key is drnk-i: its
                    // own key is the day key and its value the amount. Any other location leaves
                    // total null.
                    DatabaseReference dRef = dataSnapshot.getRef();
                    if (dRef.getParent() != null && TextUtils.equals(dRef.getParent().getKey(), "drnk-i")) {
                        BaseDateTime date = DateKeys.parseDay(dRef.getKey());
                        Long value = (Long) dataSnapshot.getValue(Long.class);
                        if (date != null && value != null) {
                            long millis = date.getMillis();
                            long amount = value;
                            total = new DailyIntake(millis, amount);
                        }
                    }
                }
                long totalIntake = DailyIntake.getTotalIntakeNlSafely(total);
                IntakeEntry newEntry = (IntakeEntry) this.payload;
                // The new entry's amount in the current unit type, with 0 as the fallback, is
                // added to the existing total; an old total of 1500 and an entry of 250 write
                // 1750.
                long newTotal = IntakeEntry.getAmountWithFactorOrFallback(newEntry,
                        AnalyticsLogger.getInstance().getUnitType(), 0) + totalIntake;
                // All paths go into one map, so a single multi-path updateChildren call writes the
                // entry, the day total and the optional public mirror together.
                HashMap hashm = new HashMap<>();
                String userId = com.bumptech.glide.UserAndUiHelpers.getUserId();
                DiaryDayDrinkLogsFragment fragment = (DiaryDayDrinkLogsFragment) ((Dispatcher2) this.outer).target;
                // The entry is stored under the day key of startOfToday and its own id, so writing
                // the same entry again overwrites that path instead of adding a second one.
                hashm.put(new StringBuilder("users/").append(userId).append("/drnk/")
                        .append(DateKeys.dayKey(fragment.dataManager.startOfToday)).append("/")
                        .append(newEntry.getId())
                        .toString(), newEntry);
                hashm.put("users/" + userId + "/drnk-i/" + DateKeys.dayKey(fragment.dataManager.startOfToday), newTotal);
                // The public team copy of the total and a timestamp are written only while the
                // next reminder window contains the current time and the team flag is on.
                if (fragment.dataManager.nextWindow.containsNow()
                        && Flags.getUseTeamSafely(AnalyticsLogger.getState().getFlags())) {
                    hashm.put("pub/users/" + userId + "/drnk", newTotal);
                    hashm.put(new StringBuilder("pub/users/").append(userId).append("/at").toString(),
                            System.currentTimeMillis());
                }
                AccountInfo.getRootRef().updateChildren(hashm);
                // In-memory state gets the entry only for the current window, the same condition
                // as the public mirror but without the team flag.
                if (fragment.dataManager.nextWindow.containsNow()) {
                    AnalyticsLogger.getState().addIntake(newEntry);
                }
                // Local storage of the entry is handed to a service built by DrinkLogCrud for the
                // day start and unit type, started from the fragment's context.
                DrinkLogCrud.createLocal(23, fragment.dataManager.startOfToday.getMillis(), AnalyticsLogger.getInstance().getUnitType(),
                        newEntry, null)
                        .startService(fragment.getContext());
                return;
            }
            case 1: {
                // last step of the goal calculation: every step's outer is the step before it,
                // and the first step's outer leads to the shared GoalTimeListener
                NursingEntity nursing = RealtimeEntityReader.readNursing(dataSnapshot);
                RealtimeListener parentStep = (RealtimeListener) this.outer;
                // Eight links from this step reach the SyncCallback whose owner is the
                // GoalTimeListener holding the fragment. If that fragment is detached,
                // goalSubmitted is reset and nothing is written.
                boolean added = ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) parentStep.outer).outer).outer).outer).outer).outer).outer).owner).fragment
                        .isAdded();
                RealtimeListener grandparentStep = (RealtimeListener) parentStep.outer;
                if (!added) {
                    ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                } else {
                    // Three links above the grandparent sits case 6's listener. It carries the
                    // reminder settings read in case 7, which build the reminder window for the
                    // goal start date.
                    RealtimeListener reminderStep = (RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer;
                    DateTime startDate = ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) reminderStep.outer).outer).outer).owner).startDate;
                    ReminderWindow reminderWindow = ReminderWindows.createWindow((ReminderSettings) reminderStep.payload, startDate);
                    // Case 4's listener carries the stored weight entry read in case 5, and
                    // whether it is null decides the date of the new weight entry.
                    RealtimeListener weightStep = (RealtimeListener) grandparentStep.outer;
                    GoalTimeListener goalTime = (GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) weightStep.outer).outer).outer).outer).outer).owner;
                    // Unit, gender, weight and age are taken from the ElteRenActivity hosting the
                    // fragment, not from any of the snapshots.
                    ElteRenActivity calculatorActivity = (ElteRenActivity) goalTime.fragment.host;
                    UnitType unitType = calculatorActivity.unit;
                    Gender gender = calculatorActivity.gender;
                    // without a stored weight entry the new one is dated back to a fixed early date
                    Long weightDay = (weightStep.payload == null
                            ? new DateTime(-5364666000000L).withTimeAtStartOfDay() : goalTime.startDate).getMillis();
                    Integer weight = ((ElteRenActivity) ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).outer).outer).outer).owner).fragment.host)
                            .getWeightGrams();
                    // currentTimeZone holds the milliseconds since local midnight; at 9:30 it is
                    // 34200000.
                    Integer currentTimeZone = new DateTime().getMillisOfDay();
                    WaterEntry newWEntry = new WaterEntry(weightDay, weight, currentTimeZone);
                    // rootStep is case 8's listener, five links above the grandparent. Its outer
                    // is the SyncCallback, and its payload is cast to the previous DailySummary
                    // target.
                    RealtimeListener rootStep = (RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).outer).outer;
                    GoalTimeListener rootGoalTime = (GoalTimeListener) ((SyncCallback) rootStep.outer).owner;
                    int age = ((ElteRenActivity) rootGoalTime.fragment.host).age;
                    DateTime goalStart = rootGoalTime.startDate;
                    Integer ageValue = age;
                    // Payloads map onto the chain in order: case 3 carries lifestyle, case 2
                    // weather, this step pregnancy and case 8 the previous target.
                    LifestyleEntity lifestyle = (LifestyleEntity) grandparentStep.payload;
                    WeatherData weather = (WeatherData) parentStep.payload;
                    PregnancyEntity pregnancy = (PregnancyEntity) this.payload;
                    DailySummary previousTarget = (DailySummary) rootStep.payload;
                    DailyTargetCalculator calculator = new DailyTargetCalculator(goalStart, previousTarget, unitType, ageValue,
                            newWEntry, lifestyle, weather, pregnancy, nursing);
                    GoalTimeListener modeHolder = (GoalTimeListener) ((SyncCallback) rootStep.outer).owner;
                    // Unless dayOffset is 3, the calculator's target is pinned to the owner's
                    // today value as a static weight-and-age amount with a non-static sum. With 3
                    // only the weight-and-age flag is cleared. Both edits happen before build() is
                    // called.
                    if (modeHolder.dayOffset != 3) {
                        Long weightAndAgeAmount = modeHolder.today;
                        DailySummary calculatorTarget = (DailySummary) calculator.target;
                        calculatorTarget.setWeightAndAgeAmount(weightAndAgeAmount);
                        calculatorTarget.setWeightAndAgeIsStatic(Boolean.TRUE);
                        calculatorTarget.setSumAmountIsStatic(Boolean.FALSE);
                    } else {
                        Boolean notStatic = Boolean.FALSE;
                        ((DailySummary) calculator.target).setWeightAndAgeIsStatic(notStatic);
                    }
                    DailySummary newTarget = calculator.build();
                    // The new target is saved for the reminder window together with the previous
                    // target from case 8.
                    ProfileStore.save(reminderWindow, newTarget, (DailySummary) rootStep.payload);
                    // The profile comes from case 5's listener. When it exists its gender is
                    // replaced, and NOT_SET clears it to null.
                    UserProfile profile = (UserProfile) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).payload;
                    if (profile != null) {
                        if (gender == Gender.NOT_SET) {
                            profile.setGender(null);
                        } else {
                            profile.setGender(gender.value);
                        }
                    }
                    // An age of -1 leaves the birth date untouched; any other age sets the day and
                    // year of birth before the profile is written.
                    if (age != -1) {
                        UserProfile.setDayAndYearOfBirthFromAge((UserProfile) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).payload,
                                age);
                    }
                    FirebaseRefs.getProfileRef()
                            .setValue((UserProfile) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).payload);
                    // The new weight entry is saved together with the stored one that case 4
                    // carries.
                    com.google.common.util.concurrent.IntentAndWeightHelpers.saveWeightEntry(reminderWindow, newWEntry,
                            (WaterEntry) ((RealtimeListener) grandparentStep.outer).payload);
                    Context context = ((GoalTimeListener) ((SyncCallback) rootStep.outer).owner).fragment.getContext();
                    // The birth year is estimated as the current year minus age, so an age of 30
                    // gives the year thirty years back.
                    int birthYear = Calendar.getInstance().get(Calendar.YEAR) - age;
                    FirebaseAnalytics.getInstance(context).logEvent(AnalyticsEvents.BIRTH_YEAR, GoalHelper.birthYearParams(birthYear));
                    // The target and its source are applied only when the reminder window starts
                    // no earlier than the day of the target that case 7 carries.
                    if (reminderWindow.windowStart.getMillis()
                            >= ((DailySummary) ((RealtimeListener) reminderStep.outer).payload).getDay()) {
                        Context targetContext = ((GoalTimeListener) ((SyncCallback) rootStep.outer).owner).fragment.getContext();
                        GoalHelper.applyDailyTarget(DailySummary.getSumAmountSafely(newTarget,
                                UserProfile.getUnitTypeSafely((UserProfile) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).payload)),
                                targetContext);
                        // The source is 1 when the built sum amount is static, and goalSource (3)
                        // otherwise.
                        GoalHelper.setGoalSource(((GoalTimeListener) ((SyncCallback) rootStep.outer).owner).fragment.getContext(),
                                newTarget.getSumAmountIsStatic() ? 1 : goalSource);
                    }
                    // Detachment during the calculation resets goalSubmitted. Otherwise the host
                    // activity, if any, returns RESULT_OK and closes.
                    if (!((GoalTimeListener) ((SyncCallback) rootStep.outer).owner).fragment.isAdded()) {
                        ((GoalTimeListener) ((SyncCallback) rootStep.outer).owner).fragment.goalSubmitted = false;
                    } else {
                        Activity activity = ((GoalTimeListener) ((SyncCallback) rootStep.outer).owner).fragment.getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                }
                return;
            }
            case 2: {
                // Pregnancy for the goal day is read. The nursing query then starts with this step
                // as outer and pregnancy as payload, ending in case 1.
                PregnancyEntity pregnancy = RealtimeEntityReader.readPregnancy(dataSnapshot);
                RealtimeListener parentStep = (RealtimeListener) this.outer;
                // Seven links lead to the GoalTimeListener. Every chain step repeats this
                // attachment check, so a closed screen stops the chain before the next read.
                boolean added = ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) parentStep.outer).outer).outer).outer).outer).outer).owner).fragment
                        .isAdded();
                RealtimeListener grandparentStep = (RealtimeListener) parentStep.outer;
                if (!added) {
                    ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                } else {
                    // The nursing key is queried for the goal start date through
                    // ReminderBundles.forDay, the same pattern the earlier steps use for their
                    // keys.
                    Query nursingRef = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "nrsg");
                    ReminderBundles.forDay(((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).outer).outer).owner).startDate, nursingRef)
                            .addListenerForSingleValueEvent(new RealtimeListener(1, this, pregnancy));
                }
                return;
            }
            case 3: {
                // readWater fills the WeatherData for this step. The pregnancy read under prgnc
                // then starts as case 2 with the weather as payload.
                WeatherData weather = RealtimeEntityReader.readWater(dataSnapshot);
                RealtimeListener parentStep = (RealtimeListener) this.outer;
                boolean added = ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) parentStep.outer).outer).outer).outer).outer).owner).fragment.isAdded();
                RealtimeListener grandparentStep = (RealtimeListener) parentStep.outer;
                if (!added) {
                    ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                } else {
                    Query pregnancyRef = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "prgnc");
                    ReminderBundles.forDay(((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).outer).owner).startDate, pregnancyRef)
                            .addListenerForSingleValueEvent(new RealtimeListener(2, this, weather));
                }
                return;
            }
            case 4: {
                // Lifestyle is read here and passed on as case 3's payload while the weather under
                // wtr is requested for the goal start date.
                LifestyleEntity lifestyle = RealtimeEntityReader.readLifestyle(dataSnapshot);
                RealtimeListener parentStep = (RealtimeListener) this.outer;
                boolean added = ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) parentStep.outer).outer).outer).outer).owner).fragment.isAdded();
                RealtimeListener grandparentStep = (RealtimeListener) parentStep.outer;
                if (!added) {
                    ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).owner).fragment.goalSubmitted = false;
                } else {
                    Query weatherRef = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "wtr");
                    ReminderBundles.forDay(((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) grandparentStep.outer).outer).outer).owner).startDate, weatherRef)
                            .addListenerForSingleValueEvent(new RealtimeListener(3, this, lifestyle));
                }
                return;
            }
            case 5: {
                // The stored weight entry is read here and passed on as case 4's payload while
                // lifestyle under lfstl is requested.
                WaterEntry weightEntry = RealtimeEntityReader.readWeight(dataSnapshot);
                RealtimeListener parentStep = (RealtimeListener) this.outer;
                boolean added = ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) parentStep.outer).outer).outer).owner).fragment.isAdded();
                RealtimeListener grandparentStep = (RealtimeListener) parentStep.outer;
                if (!added) {
                    ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) grandparentStep.outer).outer).owner).fragment.goalSubmitted = false;
                } else {
                    Query lifestyleRef = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "lfstl");
                    ReminderBundles.forDay(((GoalTimeListener) ((SyncCallback) ((RealtimeListener) grandparentStep.outer).outer).owner).startDate, lifestyleRef)
                            .addListenerForSingleValueEvent(new RealtimeListener(4, this, weightEntry));
                }
                return;
            }
            case 6: {
                DatabaseReference ref = dataSnapshot.getRef();
                UserProfile profile = null;
                // The profile is accepted only when the snapshot's key is prof. Any other key
                // leaves it null, which case 1 checks before changing gender.
                if (!TextUtils.isEmpty(ref.getKey()) && TextUtils.equals(ref.getKey(), "prof")) {
                    profile = (UserProfile) dataSnapshot.getValue(UserProfile.class);
                }
                RealtimeListener parentStep = (RealtimeListener) this.outer;
                boolean added = ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) parentStep.outer).outer).owner).fragment.isAdded();
                RealtimeListener grandparentStep = (RealtimeListener) parentStep.outer;
                if (!added) {
                    ((GoalTimeListener) ((SyncCallback) grandparentStep.outer).owner).fragment.goalSubmitted = false;
                } else {
                    // The weight read under wgt starts as case 5 with the profile as payload.
                    Query weightRef = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "wgt");
                    ReminderBundles.forDay(((GoalTimeListener) ((SyncCallback) grandparentStep.outer).owner).startDate, weightRef)
                            .addListenerForSingleValueEvent(new RealtimeListener(5, this, profile));
                }
                return;
            }
            case 7: {
                // Reminder settings are read here, then the profile reference is requested as case
                // 6 with the settings as payload.
                ReminderSettings reminderSettings = RealtimeEntityReader.readReminder(dataSnapshot);
                RealtimeListener parentStep = (RealtimeListener) this.outer;
                if (!((GoalTimeListener) ((SyncCallback) parentStep.outer).owner).fragment.isAdded()) {
                    ((GoalTimeListener) ((SyncCallback) parentStep.outer).owner).fragment.goalSubmitted = false;
                } else {
                    FirebaseRefs.getProfileRef().addListenerForSingleValueEvent(new RealtimeListener(6, this, reminderSettings));
                }
                return;
            }
            case 8: {
                // Entry point of the goal chain: the previous target is read, then the reminder
                // settings under prf/rmdr, with the target passed on as case 7's payload.
                DailySummary target = RealtimeEntityReader.readTarget(dataSnapshot);
                // outer here is a SyncCallback whose owner is the GoalTimeListener that every
                // later step reaches by walking back.
                SyncCallback syncCallback = (SyncCallback) this.outer;
                if (!((GoalTimeListener) syncCallback.owner).fragment.isAdded()) {
                    ((GoalTimeListener) syncCallback.owner).fragment.goalSubmitted = false;
                } else {
                    com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr")
                            .addListenerForSingleValueEvent(new RealtimeListener(7, this, target));
                }
                return;
            }
            case 9: {
                DailySummary target;
                try {
                    // Only the first child is used. A missing child, a null value or an exception
                    // while parsing all end with target null.
                    DataSnapshot first = (DataSnapshot) ValueUtils.firstOrNull(dataSnapshot.getChildren());
                    if (first == null) {
                        target = null;
                    } else {
                        target = (DailySummary) first.getValue(DailySummary.class);
                    }
                    // The day comes from the child's key, not from the stored value.
                    if (target != null && !TextUtils.isEmpty(first.getRef().getKey())) {
                        target.withDay(DateKeys.parseDay(first.getRef().getKey()));
                    }
                } catch (Exception e) {
                    String s = "failed to parse target in quick-goal. corrupt data in v4-migration? user-id: "
                            + ((FirebaseAuth) this.payload).getCurrentUser().getUid();
                    ErrorLogger.logException(new RuntimeException(s));
                    target = null;
                }
                // An existing target with a sum amount means the goal is already set. It is
                // cached, the pending listener is removed, first use is marked complete and the
                // subscribe screen replaces this one.
                if (target != null && target.getSumAmount() != null) {
                    AnalyticsLogger.getState().intakes = target;
                    ElteRenFinishFragment fragment = ((QuickGoalFinisher) this.outer).owner;
                    // pendingTask and pendingCallback are detached and cleared together, so the
                    // removed callback is no longer delivered after the screen moves on.
                    Query pendingTask = fragment.pendingTask;
                    if (pendingTask != null) {
                        pendingTask.removeEventListener(fragment.pendingCallback);
                    }
                    ElteRenFinishFragment owner = ((QuickGoalFinisher) this.outer).owner;
                    owner.pendingTask = null;
                    owner.pendingCallback = null;
                    // getActivity returns null once the fragment is detached. Then nothing is
                    // launched, but the caching and listener cleanup above have still happened.
                    FragmentActivity activity = owner.getActivity();
                    if (activity != null) {
                        AppPreferences.getInstance(activity).completeFirstUse();
                        Intent intent = SubscribeActivity.createIntent(activity, 1, 12);
                        intent.setFlags(0x10008000);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                    // Without a usable target, goal setup starts from the host ElteRenActivity's
                    // unit, activity level, weight in grams and age, plus the finisher's goal time
                    // and unit.
                    Context context = ((QuickGoalFinisher) this.outer).owner.getContext();
                    FirebaseUser user = ((FirebaseAuth) this.payload).getCurrentUser();
                    QuickGoalFinisher finisher = (QuickGoalFinisher) this.outer;
                    UnitType unit = ((ElteRenActivity) finisher.owner.host).unit;
                    long goalTimestamp = finisher.goalTimestamp;
                    QuickGoalFinisher unitFinisher = (QuickGoalFinisher) this.outer;
                    int goalUnit = unitFinisher.goalUnit;
                    ElteRenActivity calculatorActivity = (ElteRenActivity) unitFinisher.owner.host;
                    ActivityLevel activityLevel = calculatorActivity.lifestyle;
                    Integer weight = calculatorActivity.getWeightGrams();
                    Integer age = ((ElteRenActivity) ((QuickGoalFinisher) this.outer).owner.host).age;
                    AnalyticsLogger.getInstance().startGoalSetup(context, user, unit, goalTimestamp, goalUnit, activityLevel,
                            weight, age);
                }
                return;
            }
            case 10: {
                DailySummary target;
                try {
                    // Same parsing as case 9, but the result drives QuickGoalActivity directly
                    // through the auth handler in outer.
                    DataSnapshot first = (DataSnapshot) ValueUtils.firstOrNull(dataSnapshot.getChildren());
                    if (first == null) {
                        target = null;
                    } else {
                        target = (DailySummary) first.getValue(DailySummary.class);
                    }
                    if (target != null && !TextUtils.isEmpty(first.getRef().getKey())) {
                        target.withDay(DateKeys.parseDay(first.getRef().getKey()));
                    }
                } catch (Exception e) {
                    String s = "failed to parse target in quick-goal. corrupt data in v4-migration? user-id: "
                            + ((FirebaseAuth) this.payload).getCurrentUser().getUid();
                    ErrorLogger.logException(new RuntimeException(s));
                    target = null;
                }
                if (target != null && target.getSumAmount() != null) {
                    AnalyticsLogger.getState().intakes = target;
                    QuickGoalActivity activity = ((QuickGoalAuthHandler) this.outer).activity;
                    // returnToMain is set and the calc listener removed before the paused check,
                    // so a paused activity still gets the cleanup but does not navigate.
                    activity.returnToMain = true;
                    activity.calcHelper.removeEventListener(activity.pendingCallback);
                    QuickGoalActivity quickGoalActivity = ((QuickGoalAuthHandler) this.outer).activity;
                    quickGoalActivity.calcHelper = null;
                    quickGoalActivity.pendingCallback = null;
                    if (!quickGoalActivity.paused) {
                        AppPreferences.getInstance(quickGoalActivity).completeFirstUse();
                        Intent intent = SubscribeActivity.createIntent(((QuickGoalAuthHandler) this.outer).activity, 1, 13);
                        intent.setFlags(0x10008000);
                        ((QuickGoalAuthHandler) this.outer).activity.startActivity(intent);
                        ((QuickGoalAuthHandler) this.outer).activity.finish();
                    }
                } else {
                    Context appCtx = ((QuickGoalAuthHandler) this.outer).activity.getApplicationContext();
                    FirebaseUser user = ((FirebaseAuth) this.payload).getCurrentUser();
                    QuickGoalAuthHandler handler = (QuickGoalAuthHandler) this.outer;
                    UnitType unit = handler.activity.unit;
                    long goalTimestamp = handler.goalTimestamp;
                    // Setup here passes goal unit 2 and no activity level, weight or age, unlike
                    // case 9, which takes them from the calculator screen.
                    AnalyticsLogger.getInstance().startGoalSetup(appCtx, user, unit, goalTimestamp, 2, null, null, null);
                }
                return;
            }
            case 11: {
                // Same day-total read as case 0, but the resulting number is passed on instead of
                // being written here.
                if (dataSnapshot.exists()) {
                    DatabaseReference dRef = dataSnapshot.getRef();
                    if (dRef.getParent() != null && TextUtils.equals(dRef.getParent().getKey(), "drnk-i")) {
                        BaseDateTime date = DateKeys.parseDay(dRef.getKey());
                        Long value = (Long) dataSnapshot.getValue(Long.class);
                        if (date != null && value != null) {
                            long millis = date.getMillis();
                            long amount = value;
                            total = new DailyIntake(millis, amount);
                        }
                    }
                }
                long totalIntakeNlSafely = DailyIntake.getTotalIntakeNlSafely(total);
                // The drink record for the cup's log id on the date in payload is read next, and
                // IntakeUpdateListener in mode 0 receives the day total with it.
                String cupId = ((CupActivity) this.outer).drinkLogId;
                ConverterHelper.drinkRecordRefFor((DateTime) this.payload, cupId)
                        .addListenerForSingleValueEvent(new IntakeUpdateListener(this, totalIntakeNlSafely, 0));
                return;
            }
            case 12: {
                // Each key under this snapshot becomes drnk/<key> and each key under the payload
                // snapshot becomes drnk-i/<key>. All map to null, so one updateChildren call
                // removes every listed child.
                HashMap hashMap = new HashMap<>();
                for (DataSnapshot childEntry : dataSnapshot.getChildren()) {
                    DatabaseReference ref = childEntry.getRef();
                    hashMap.put("drnk/" + ref.getKey(), null);
                }
                for (DataSnapshot childEntry : ((DataSnapshot) this.payload).getChildren()) {
                    DatabaseReference ref = childEntry.getRef();
                    hashMap.put("drnk-i/" + ref.getKey(), null);
                }
                com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).updateChildren(hashMap);
                // The main activity opens right after the update is issued, without waiting for it
                // to complete.
                DeleteDataActivity deleteDataActivity = (DeleteDataActivity) ((IntakeCallback) this.outer).context;
                deleteDataActivity.openMainActivity();
                return;
            }
            case 13: {
                Long dailyTarget = null;
                // Only the first child of the snapshot is read as a Long. With no child or no
                // value, the default target for the profile's unit type is used.
                DataSnapshot first = (DataSnapshot) ValueUtils.firstOrNull(dataSnapshot.getChildren());
                if (first != null) {
                    dailyTarget = (Long) first.getValue(Long.class);
                }
                if (dailyTarget == null) {
                    dailyTarget = DailySummary.getDefaultDailyTarget(UserProfile.getUnitTypeSafely((UserProfile) this.payload));
                }
                long targetValue = dailyTarget;
                // The chosen value goes to IntakeUpdateListener in mode 4 together with the last
                // day total by key.
                DayRepository.totalsRef().orderByKey().limitToLast(1)
                        .addListenerForSingleValueEvent(new IntakeUpdateListener(this, targetValue, 4));
                return;
            }
            case 14: {
                // A missing profile fails the save on PublicNameActivity, reached through the
                // SyncCallback's owner listener and that listener's outer.
                UserProfile prof = (UserProfile) dataSnapshot.getValue(UserProfile.class);
                if (prof == null) {
                    PublicNameActivity publicNameActivity = (PublicNameActivity) ((RealtimeListener) ((SyncCallback) this.outer).owner).outer;
                    publicNameActivity.onSaveFailed();
                } else {
                    // Otherwise the latest daily target by key is read into case 13, with the
                    // profile as payload for its unit-type default.
                    android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsRef().orderByKey().limitToLast(1)
                            .addListenerForSingleValueEvent(new RealtimeListener(13, this, prof));
                }
                return;
            }
            case 15: {
                // A true value continues the save by reading the flags under prf/flg. False or a
                // missing value puts an error on the name field and shows the input again.
                Boolean bool = (Boolean) dataSnapshot.getValue(Boolean.class);
                if (bool != null && bool) {
                    com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("flg")
                            .addListenerForSingleValueEvent(new SyncCallback(this, 3));
                } else {
                    PublicNameActivity publicNameActivity = (PublicNameActivity) this.outer;
                    publicNameActivity.nameLayout.setError(publicNameActivity.getString(2131952320));
                    publicNameActivity.showInput();
                }
                return;
            }
            // Wraps another listener so it fires once: it detaches itself from the Query in outer
            // before forwarding the snapshot, so later changes are not delivered to it.
            case 16:
                ((Query) this.outer).removeEventListener(this);
                ((ValueEventListener) this.payload).onDataChange(dataSnapshot);
                return;
            // Index 17 from the second constructor and any other unlisted index arrive here.
            // payload is a Dispatcher2 whose target is a FriendDetailActivity.
            default: {
                Boolean bool = (Boolean) dataSnapshot.getValue(Boolean.class);
                Dispatcher2 dispatcher2 = (Dispatcher2) this.payload;
                // A true value shows progress, disables the toolbar and reads the user's entry
                // under pub/frnds; anything else shows a snackbar instead.
                if (bool != null && bool) {
                    FriendDetailActivity friendDetailActivity = (FriendDetailActivity) dispatcher2.target;
                    friendDetailActivity.progressView.showDefault();
                    friendDetailActivity.toolbar.setEnabled(false);
                    String userId = com.bumptech.glide.UserAndUiHelpers.getUserId();
                    AccountInfo.getRootRef().child("pub").child("frnds").child(userId)
                            .addListenerForSingleValueEvent(new SyncCallback(this, 10));
                } else {
                    com.google.common.util.concurrent.ThemeHelpers.makeSnackbar(((FriendDetailActivity) dispatcher2.target).rootView, 2131952320, 0).show();
                }
                return;
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError dbError) {
        // Failure handling follows the same indexes. Goal-chain steps reset goalSubmitted through
        // the same number of outer links that onDataChange uses for that step.
        switch (this.caseIndex) {
            case 0: {
                // Case 0 only logs; the entry and total are not written.
                Log.e(DiaryDayDrinkLogsFragment.TAG, "error requesting total of this day when inserting after deletion");
                ErrorLogger.log("error requesting total of this day when inserting after deletion");
                ErrorLogger.logException(dbError.toException());
                return;
            }
            case 1:
                // Cases 1 to 7 log the error and reset goalSubmitted on the fragment, each walking
                // its own distance back to the SyncCallback.
                ErrorLogger.logException(dbError.toException());
                ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) this.outer).outer).outer).outer).outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                return;
            case 2:
                ErrorLogger.logException(dbError.toException());
                ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) this.outer).outer).outer).outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                return;
            case 3:
                ErrorLogger.logException(dbError.toException());
                ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) this.outer).outer).outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                return;
            case 4:
                ErrorLogger.logException(dbError.toException());
                ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) this.outer).outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                return;
            case 5:
                ErrorLogger.logException(dbError.toException());
                ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) ((RealtimeListener) this.outer).outer).outer).outer).owner).fragment.goalSubmitted = false;
                return;
            case 6:
                ErrorLogger.logException(dbError.toException());
                ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) ((RealtimeListener) this.outer).outer).outer).owner).fragment.goalSubmitted = false;
                return;
            case 7:
                ErrorLogger.logException(dbError.toException());
                ((GoalTimeListener) ((SyncCallback) ((RealtimeListener) this.outer).outer).owner).fragment.goalSubmitted = false;
                return;
            // Case 8 breaks out without logging or resetting goalSubmitted.
            case 8:
                break;
            case 9:
                // Case 9 logs and resets goalSubmitted on the finisher's fragment.
                ErrorLogger.logException(dbError.toException());
                ((QuickGoalFinisher) this.outer).owner.goalSubmitted = false;
                break;
            case 10: {
                ErrorLogger.logException(dbError.toException());
                QuickGoalAuthHandler handler = (QuickGoalAuthHandler) this.outer;
                QuickGoalActivity qGA = handler.activity;
                // Case 10 shows a long toast, re-enables the buttons and clears saving, so the
                // screen accepts input again.
                Toast.makeText(qGA, 2131952321, Toast.LENGTH_LONG).show();
                QuickGoalActivity qGA2 = handler.activity;
                QuickGoalActivity.enableAllButtons(qGA2);
                qGA2.saving = false;
                return;
            }
            // Case 12 logs and shows the delete screen's error, then falls through into case 11's
            // return.
            case 12: {
                ErrorLogger.logException(dbError.toException());
                DeleteDataActivity deleteDataActivity = (DeleteDataActivity) ((IntakeCallback) this.outer).context;
                deleteDataActivity.showError(null);
            }
            // Case 11 does nothing with the error.
            case 11:
                return;
            // Cases 13 to 15 fail the public-name save. Each reaches PublicNameActivity by a
            // different path that matches how that listener was built.
            case 13: {
                PublicNameActivity publicNameActivity = (PublicNameActivity) ((RealtimeListener) ((SyncCallback) ((RealtimeListener) this.outer).outer).owner).outer;
                publicNameActivity.onSaveFailed();
                return;
            }
            case 14: {
                PublicNameActivity publicNameActivity = (PublicNameActivity) ((RealtimeListener) ((SyncCallback) this.outer).owner).outer;
                publicNameActivity.onSaveFailed();
                return;
            }
            case 15: {
                ((PublicNameActivity) this.outer).onSaveFailed();
                return;
            }
            // The error is forwarded to the wrapped listener, but this wrapper stays registered on
            // the query.
            case 16:
                ((ValueEventListener) this.payload).onCancelled(dbError);
                return;
            // The default branch reports the failure through the Dispatcher2 toast.
            default:
                ((Dispatcher2) this.payload).showToast();
                return;
        }
    }

    /**
     * Builds the default-branch listener with index 17. The key string is kept in outer, which the
     * default branches do not read.
     */
    public RealtimeListener(Dispatcher2 dispatcher, String sKey) {
        this.caseIndex = 17;
        this.payload = dispatcher;
        this.outer = sKey;
    }
}
