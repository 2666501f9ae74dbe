/*
 * When the timer fires, the checker's onValuesLoaded is posted to the main looper, so the recount
 * runs on the main thread and not on the timer's own thread.
 */
package achievement;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Ends the online check's listening window (kind 0): the totals received until then are recounted,
 * on the main thread.
 */
public final class CheckTimeoutTask extends TimerTask {
    public final AchievementChecker checker;
    public final int kind;

    public CheckTimeoutTask(AchievementChecker checker, int kind) {
        this.checker = checker;
        this.kind = kind;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(checker::onValuesLoaded);
    }
}
