/*
 * Handles Realtime Database child events either for the lifestyle node (kind 0) or for a list
 * whose child keys identify the user (any other kind). For lifestyle, the first added child
 * cancels the fragment's shared timeout timer, marks lifestyle loaded and starts the weather load,
 * while a removed child just replaces the stored lifestyle. For other kinds, each added, removed
 * or moved child's key becomes the fragment's user id and observeTarget runs again. Changed and
 * cancelled events are ignored.
 */
package app.diary;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ChildEventListener;
import app.realtime.parse.RealtimeEntityReader;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;

import java.util.Timer;

public final class DiaryDayPieValueListener implements ChildEventListener {

    public final int kind;

    public final DiaryDayFragment fragment;

    public DiaryDayPieValueListener(DiaryDayFragment diaryDayFragment, int kind) {
        this.kind = kind;
        this.fragment = diaryDayFragment;
    }

    @Override // ChildEventListener
    public final void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        switch (this.kind) {
        }
    }

    @Override // ChildEventListener
    public final void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        switch (this.kind) {
            case 0:
                LifestyleEntity lifestyle = RealtimeEntityReader.readLifestyle(snapshot);
                DiaryDayFragment diaryDayFragment = this.fragment;
                diaryDayFragment.lifestyle = lifestyle;
                // Only the first added lifestyle child advances the load chain; later additions
                // just store the parsed value.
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
            default:
                String userId = snapshot.getRef().getKey();
                this.fragment.userId = userId;
                DiaryDayFragment.observeTarget(this.fragment);
                return;
        }
    }

    @Override // ChildEventListener
    public final void onChildRemoved(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0:
                LifestyleEntity lifestyle = RealtimeEntityReader.readLifestyle(snapshot);
                this.fragment.lifestyle = lifestyle;
                this.fragment.getCurrentPageFragment();
                return;
            default:
                // The removed child's key is stored as the user id, exactly as for an added child.
                String userId = snapshot.getRef().getKey();
                this.fragment.userId = userId;
                DiaryDayFragment.observeTarget(this.fragment);
                return;
        }
    }

    @Override // ChildEventListener
    public final void onCancelled(DatabaseError error) {
        switch (this.kind) {
        }
    }

    @Override // ChildEventListener
    public final void onChildMoved(DataSnapshot snapshot, String childKey) {
        // Moves matter only for the user list; kind 0 ignores them.
        switch (this.kind) {
            case 0:
                break;
            default:
                String userId = snapshot.getRef().getKey();
                this.fragment.userId = userId;
                DiaryDayFragment.observeTarget(this.fragment);
                break;
        }
    }
}
