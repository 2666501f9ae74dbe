package app.diary;

import app.realtime.parse.RealtimeEntityReader;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;

import java.util.Timer;

/**
 * One listener serves two kinds of update, chosen by kind in every callback. Kind 0 handles
 * lifestyle values; any other kind reads the user id.
 */
public final class DiaryDayPieValueListener implements r6.a_2 {

    public final int kind;

    public final DiaryDayFragment fragment;

    public DiaryDayPieValueListener(DiaryDayFragment diaryDayFragment, int kind) {
        this.kind = kind;
        this.fragment = diaryDayFragment;
    }

    @Override // r6.a_2
    public final void u(r6.b_2 snapshot) {
        switch (this.kind) {
        }
    }

    @Override // r6.a_2
    public final void s(r6.b_2 snapshot) {
        switch (this.kind) {
            case 0:
                LifestyleEntity lifestyle = RealtimeEntityReader.readLifestyle(snapshot);
                DiaryDayFragment diaryDayFragment = this.fragment;
                diaryDayFragment.lifestyle = lifestyle;
                // Only the first lifestyle value cancels the shared timeout timer and moves the
                // load chain on to weather. Later values just look up the current page.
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
                // Any non-zero kind stores the key of the snapshot's reference as the user id,
                // then observes the target again.
                String userId = snapshot.b.D();
                this.fragment.userId = userId;
                DiaryDayFragment.observeTarget(this.fragment);
                return;
        }
    }

    @Override // r6.a_2
    public final void f(r6.b_2 snapshot) {
        switch (this.kind) {
            case 0:
                LifestyleEntity lifestyle = RealtimeEntityReader.readLifestyle(snapshot);
                this.fragment.lifestyle = lifestyle;
                this.fragment.getCurrentPageFragment();
                return;
            default:
                String userId = snapshot.b.D();
                this.fragment.userId = userId;
                DiaryDayFragment.observeTarget(this.fragment);
                return;
        }
    }

    @Override // r6.a_2
    public final void d(r6.c_2 error) {
        switch (this.kind) {
        }
    }

    @Override // r6.a_2
    public final void o(r6.b_2 snapshot, String childKey) {
        switch (this.kind) {
            case 0:
                break;
            default:
                String userId = snapshot.b.D();
                this.fragment.userId = userId;
                DiaryDayFragment.observeTarget(this.fragment);
                break;
        }
    }
}
