/*
 * Closes the statistic activity when its dialog sees a back-key release. Every other key event is
 * returned unconsumed, so the dialog handles it as usual.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

// Key listener that finishes the activity when the back key is released
public final class StatisticKeyListener implements DialogInterface.OnKeyListener {
    public final StatisticActivity activity;

    public StatisticKeyListener(StatisticActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        int i = StatisticActivity.DEFAULT_ZERO;
        StatisticActivity activity = this.activity;
        activity.getClass();

        boolean eventConsumed = true;
        // Only keyCode 4 (KEYCODE_BACK) with action 1 (ACTION_UP) passes, so the key-down of the
        // same press returns false and finish runs once per press.
        if ((keyCode != 4 || event.getAction() != 1)) {
            eventConsumed = false;
        }
        if (eventConsumed) {
            activity.finish();
        }
        return eventConsumed;
    }
}
