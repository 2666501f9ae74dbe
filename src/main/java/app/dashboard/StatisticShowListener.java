/*
 * Wires the positive button once the dialog is shown, since AlertDialog's buttons exist only after
 * that.
 */
package app.dashboard;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.elteren.pages.ClickHandler;
import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

// Show listener that sets the click handler of the dialog's positive button
public final class StatisticShowListener implements DialogInterface.OnShowListener {
    public final StatisticActivity activity;

    public StatisticShowListener(StatisticActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface d) {
        // Setting the listener directly on button -1 (BUTTON_POSITIVE) replaces the dialog's
        // default dismiss-on-click, so closing is left to ClickHandler.
        int i = StatisticActivity.DEFAULT_ZERO;
        StatisticActivity activity = this.activity;
        activity.getClass();

        ((AlertDialog) d).getButton(-1).setOnClickListener(new ClickHandler(activity, 5));
    }
}
