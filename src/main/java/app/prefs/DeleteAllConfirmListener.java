/*
 * Handles the positive button of the two delete-all confirmations in DataPrefFragment. It
 * dismisses the dialog and logs a confirm event with launch-count params. It then starts
 * DeleteDataActivity for result 1031 through the owning fragment, so
 * DataPrefFragment.onActivityResult receives the outcome.
 */
package app.prefs;

import android.content.DialogInterface;
import android.os.Bundle;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;

public final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects deleting all drinks, and any other value selects deleting all data.
     */
    public final int kind;
    public final DataPrefFragment owner;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                DataPrefFragment owner = this.owner;
                dialog.dismiss();
                AnalyticsHelper initInstance = AnalyticsHelper.initInstance(owner.getActivity());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(owner.requireContext()).getLaunchStatistics();
                initInstance.getClass();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putLaunchCountParams(launchStatistics, bundle);
                initInstance.logEvent(bundle, "touch_confirm_delete_all_drinks");
                // Only the second flag is set for drinks, and both range arguments get the same
                // fixed value used by the all-data branch.
                owner.startActivityForResult(DeleteDataActivity.createIntent(owner.getActivity(), false, true, false, -5364666000000L, -5364666000000L), 1031);
                return;
            }
            default: {
                DataPrefFragment owner = this.owner;
                dialog.dismiss();
                AnalyticsHelper initInstance = AnalyticsHelper.initInstance(owner.getActivity());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(owner.requireContext()).getLaunchStatistics();
                initInstance.getClass();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putLaunchCountParams(launchStatistics, bundle);
                initInstance.logEvent(bundle, "touch_confirm_delete_all_data");
                // Only the first flag is set here, the all-data counterpart of the drinks branch
                // above.
                owner.startActivityForResult(DeleteDataActivity.createIntent(owner.getActivity(), true, false, false, -5364666000000L, -5364666000000L), 1031);
                return;
            }
        }
    }

    public DeleteAllConfirmListener(DataPrefFragment dataPrefFragment, int i) {
        this.kind = i;
        this.owner = dataPrefFragment;
    }
}
