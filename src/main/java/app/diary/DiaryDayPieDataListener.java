/*
 * Handles Realtime Database value events for the diary day screen, storing each snapshot's parsed
 * result in a field of the owning fragment. Kinds chain a staged first load: weight (any kind
 * other than 0 to 6), then lifestyle (0), weather (1), pregnancy (2) and nursing (3). Each stage's
 * first arrival cancels the fragment's shared timeout timer, sets its loaded flag and calls the
 * next load method, with nursing ending in refreshCurrentPage. Kind 4 rebuilds the drink log map
 * and total, kind 5 resolves the user id and kind 6 the daily target.
 */
package app.diary;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import android.text.TextUtils;
import android.util.Log;

import app.realtime.parse.RealtimeEntityReader;
import app.reminder.AnalyticsLogger;
import units.UnitType;
import util.ValueUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;

import java.util.HashMap;
import java.util.Timer;

public final class DiaryDayPieDataListener implements ValueEventListener {
    /**
     * Chooses which node this listener parses and which fragment field it writes.
     */
    public final int kind;

    public final DiaryDayFragment fragment;

    public DiaryDayPieDataListener(DiaryDayFragment diaryDayFragment, int kind) {
        this.kind = kind;
        this.fragment = diaryDayFragment;
    }

    @Override // ValueEventListener
    public final void onDataChange(final DataSnapshot dataSnapshot) {
        switch (this.kind) {
            case 0:
                LifestyleEntity lifestyle = RealtimeEntityReader.readLifestyle(dataSnapshot);
                DiaryDayFragment diaryDayFragment = this.fragment;
                diaryDayFragment.lifestyle = lifestyle;
                // First arrival only; later lifestyle updates store the value and skip both the
                // timer and the next load.
                if (!diaryDayFragment.lifestyleLoaded) {
                    Timer timer = diaryDayFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    this.fragment.lifestyleLoaded = true;
                    DiaryDayFragment diaryDayFragment2 = this.fragment;
                    diaryDayFragment2.loadWeather();
                    return;
                }
                diaryDayFragment.getCurrentPageFragment();
                return;
            case 1:
                WeatherData weather = RealtimeEntityReader.readWater(dataSnapshot);
                DiaryDayFragment diaryDayFragment3 = this.fragment;
                diaryDayFragment3.weather = weather;
                if (!diaryDayFragment3.weatherLoaded) {
                    Timer timer2 = diaryDayFragment3.timeoutTimer;
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    this.fragment.weatherLoaded = true;
                    DiaryDayFragment diaryDayFragment4 = this.fragment;
                    diaryDayFragment4.loadPregnancy();
                    return;
                }
                // After the first load, a weather change clears the drinks on the current page if
                // one is showing; a null page means there is nothing to update.
                DiaryPageController pieFragment = diaryDayFragment3.getCurrentPageFragment();
                if (pieFragment != null) {
                    pieFragment.clearDrinks();
                    return;
                }
                return;
            case 2:
                PregnancyEntity pregnancy = RealtimeEntityReader.readPregnancy(dataSnapshot);
                DiaryDayFragment diaryDayFragment5 = this.fragment;
                diaryDayFragment5.pregnancy = pregnancy;
                if (!diaryDayFragment5.pregnancyLoaded) {
                    Timer timer3 = diaryDayFragment5.timeoutTimer;
                    if (timer3 != null) {
                        timer3.cancel();
                    }
                    this.fragment.pregnancyLoaded = true;
                    DiaryDayFragment diaryDayFragment6 = this.fragment;
                    diaryDayFragment6.loadNursing();
                    return;
                }
                diaryDayFragment5.getCurrentPageFragment();
                return;
            case 3:
                NursingEntity nursing = RealtimeEntityReader.readNursing(dataSnapshot);
                DiaryDayFragment diaryDayFragment7 = this.fragment;
                diaryDayFragment7.nursing = nursing;
                if (!diaryDayFragment7.nursingLoaded) {
                    Timer timer4 = diaryDayFragment7.timeoutTimer;
                    if (timer4 != null) {
                        timer4.cancel();
                    }
                    this.fragment.nursingLoaded = true;
                    DiaryDayFragment diaryDayFragment8 = this.fragment;
                    // Nursing is the last stage, so instead of another load it refreshes the
                    // current page with everything gathered.
                    diaryDayFragment8.refreshCurrentPage();
                    return;
                }
                diaryDayFragment7.getCurrentPageFragment();
                return;
            case 4:
                // Collect the valid drink logs by key and sum their amounts
                final HashMap map = new HashMap();
                // With no children the map stays empty and the total 0, and both still replace the
                // fragment's previous values.
                long childCount = dataSnapshot.getChildrenCount();
                long total = 0L;
                if (childCount > 0) {
                    // The unit type is read once from the shared state and used for every entry's
                    // amount.
                    UnitType unitKind = AnalyticsLogger.getState().getUnitType();
                    for (DataSnapshot childEntry : dataSnapshot.getChildren()) {
                        DatabaseReference childRef = childEntry.getRef();
                        IntakeEntry intakeEntry = childEntry.getValue(IntakeEntry.class);
                        String key = childRef.getKey();
                        // Entries that fail to parse, have no amount or have an empty key are
                        // skipped and count toward neither the map nor the total. For example,
                        // children of 250 and 300 after the unit factor plus one without an amount
                        // give a map of two entries and a total of 550.
                        if (intakeEntry != null && intakeEntry.getAmount() != null && !TextUtils.isEmpty(key)) {
                            map.put(key, intakeEntry.withId(key));
                            total = IntakeEntry.getAmountWithFactorOrFallback(intakeEntry, unitKind, 0) + total;
                            IntakeEntry.getAmountOrFallback(intakeEntry, unitKind, 0);
                        }
                    }
                }
                DiaryDayFragment diaryDayFragment9 = this.fragment;
                diaryDayFragment9.drinkLogs = map;
                diaryDayFragment9.drinkTotal = total;
                // Called after both fields are replaced, so anything it reads from them is already
                // the new data.
                DiaryDayFragment.observeTargetIndex(diaryDayFragment9);
                return;
            case 5:
                DataSnapshot firstChild = (DataSnapshot) ValueUtils.firstOrNull(dataSnapshot.getChildren());
                // No children leaves the user id null; observeTarget is still called with it.
                String key = firstChild != null ? firstChild.getRef().getKey() : null;
                this.fragment.userId = key;
                DiaryDayFragment.observeTarget(this.fragment);
                return;
            case 6:
                DailySummary target = RealtimeEntityReader.readTarget(dataSnapshot);
                // A snapshot that parses to null is ignored and the previous target kept.
                if (target != null) {
                    DiaryDayFragment diaryDayFragment10 = this.fragment;
                    diaryDayFragment10.dailyTarget = target;
                    // The first target triggers refreshData; later targets only reset the current
                    // page.
                    if (!diaryDayFragment10.dailyTargetLoaded) {
                        diaryDayFragment10.dailyTargetLoaded = true;
                        diaryDayFragment10.refreshData();
                        return;
                    }
                    diaryDayFragment10.getCurrentPageFragment().reset();
                    return;
                }
                return;
            default:
                WaterEntry weight = RealtimeEntityReader.readWeight(dataSnapshot);
                DiaryDayFragment diaryDayFragment11 = this.fragment;
                diaryDayFragment11.actualWeight = weight;
                // Weight is the first stage: its first arrival cancels the timer and starts the
                // lifestyle load.
                if (!diaryDayFragment11.weightLoaded) {
                    Timer timer5 = diaryDayFragment11.timeoutTimer;
                    if (timer5 != null) {
                        timer5.cancel();
                    }
                    this.fragment.weightLoaded = true;
                    DiaryDayFragment diaryDayFragment12 = this.fragment;
                    diaryDayFragment12.loadLifestyle();
                    return;
                }
                diaryDayFragment11.getCurrentPageFragment();
                return;
        }
    }

    @Override // ValueEventListener
    public final void onCancelled(DatabaseError error) {
        // Only a failed drink log query is logged; every other kind ignores cancellation.
        switch (this.kind) {
            case 4:
                Log.e(DiaryDayFragment.TAG, "query drink logs failed in diary day pie", error.toException());
            case 0:
            case 1:
            case 2:
            case 3:
            default:
        }
    }
}
