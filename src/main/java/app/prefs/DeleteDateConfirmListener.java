/*
 * Confirms deleting drinks in a time range. On click it dismisses the dialog and logs
 * "touch_confirm_delete_drinks_date" with launch-count params. It then has the owning
 * DataPrefFragment start DeleteDataActivity for result 1031, with only the third mode flag set and
 * the stored start and end times.
 */
package app.prefs;

import android.content.DialogInterface;
import android.os.Bundle;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;

public final class DeleteDateConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The range bounds are fixed at construction and passed on unchanged; nothing here checks that
     * start comes before end.
     */
    public final long endTime;
    public final DataPrefFragment owner;
    public final long startTime;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        DataPrefFragment owner = this.owner;
        dialog.dismiss();
        AnalyticsHelper initInstance = AnalyticsHelper.initInstance(owner.getActivity());
        AnalyticsUser launchStatistics = AppPreferences.getInstance(owner.requireContext()).getLaunchStatistics();
        initInstance.getClass();
        Bundle bundle = new Bundle();
        AnalyticsHelper.putLaunchCountParams(launchStatistics, bundle);
        initInstance.logEvent(bundle, "touch_confirm_delete_drinks_date");
        owner.startActivityForResult(DeleteDataActivity.createIntent(owner.getActivity(), false, false, true, this.startTime, this.endTime), 1031);
    }

    public DeleteDateConfirmListener(DataPrefFragment owner, long startTime, long endTime) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
