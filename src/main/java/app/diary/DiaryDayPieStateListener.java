/*
 * Handles Realtime Database child events for the weather node (kind 0) and the weight node (any
 * other kind), writing the parsed child into the owning fragment. A changed child takes the same
 * step in the staged first load as the value listener does. The first weather change cancels the
 * shared timeout timer, marks weather loaded and starts the pregnancy load; the first weight
 * change does the same and starts the lifestyle load. A removed child is parsed and stored without
 * touching the loaded flags or the chain. Added, moved and cancelled events do nothing for any
 * kind.
 */
package app.diary;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ChildEventListener;
import app.realtime.parse.RealtimeEntityReader;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;

import java.util.Timer;

public final class DiaryDayPieStateListener implements ChildEventListener {

    public final int kind;

    public final DiaryDayFragment fragment;

    public DiaryDayPieStateListener(DiaryDayFragment diaryDayFragment, int kind) {
        this.kind = kind;
        this.fragment = diaryDayFragment;
    }

    @Override // ChildEventListener
    public final void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
        switch (this.kind) {
            case 0:
                break;
            default:
                return;
        }
    }

    @Override // ChildEventListener
    public final void onChildRemoved(DataSnapshot dataSnapshot) {
        switch (this.kind) {
            case 0:
                // The removed child's snapshot is parsed and stored, and the current page's drinks
                // are cleared if a page is showing.
                WeatherData weather = RealtimeEntityReader.readWater(dataSnapshot);
                DiaryDayFragment diaryDayFragment = this.fragment;
                diaryDayFragment.weather = weather;
                DiaryPageController pieFragment = diaryDayFragment.getCurrentPageFragment();
                if (pieFragment != null) {
                    pieFragment.clearDrinks();
                    return;
                }
                return;
            default:
                // Weight removal stores the parsed snapshot but starts no load, whatever the
                // loaded flag says.
                WaterEntry weight = RealtimeEntityReader.readWeight(dataSnapshot);
                this.fragment.actualWeight = weight;
                this.fragment.getCurrentPageFragment();
                return;
        }
    }

    @Override // ChildEventListener
    public final void onCancelled(DatabaseError dataError) {
        switch (this.kind) {
            case 0:
                break;
            default:
                return;
        }
    }

    @Override // ChildEventListener
    public final void onChildMoved(DataSnapshot dataSnapshot, String childKey) {
        switch (this.kind) {
        }
    }

    @Override // ChildEventListener
    public final void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        switch (this.kind) {
            case 0:
                WeatherData weather = RealtimeEntityReader.readWater(dataSnapshot);
                DiaryDayFragment diaryDayFragment = this.fragment;
                diaryDayFragment.weather = weather;
                // Only the first weather update cancels the timer and advances to the pregnancy
                // load; later ones clear the current page's drinks instead.
                if (!diaryDayFragment.weatherLoaded) {
                    Timer timer = diaryDayFragment.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    this.fragment.weatherLoaded = true;
                    DiaryDayFragment diaryDayFragment2 = this.fragment;
                    diaryDayFragment2.loadPregnancy();
                    return;
                }
                DiaryPageController pieFragment = diaryDayFragment.getCurrentPageFragment();
                if (pieFragment != null) {
                    pieFragment.clearDrinks();
                    return;
                }
                return;
            default:
                WaterEntry weight = RealtimeEntityReader.readWeight(dataSnapshot);
                DiaryDayFragment diaryDayFragment3 = this.fragment;
                diaryDayFragment3.actualWeight = weight;
                // The first weight update advances to the lifestyle load; later ones only store
                // the value.
                if (!diaryDayFragment3.weightLoaded) {
                    Timer timer2 = diaryDayFragment3.timeoutTimer;
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    this.fragment.weightLoaded = true;
                    DiaryDayFragment diaryDayFragment4 = this.fragment;
                    diaryDayFragment4.loadLifestyle();
                    return;
                }
                diaryDayFragment3.getCurrentPageFragment();
                return;
        }
    }
}
