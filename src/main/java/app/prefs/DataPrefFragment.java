/*
 * Runs the data settings screen with three destructive entries: delete all data, delete all drinks
 * and delete drinks in a date range. The two delete-all entries ask for confirmation in a
 * non-cancelable dialog whose OK button uses a DeleteAllConfirmListener. The range entry shows a
 * ConfirmDialogFragment. The confirm listeners start DeleteDataActivity with request code 1031,
 * and a RESULT_OK result for that code finishes the host.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.alert.AlertParams;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.diary.ItemActionListener;
import app.dialog.AlertDialogBuilder;
import app.intake.listeners.DismissDialogListener;
import app.prefs2.AppPreferences;

import java.util.List;

public class DataPrefFragment extends BasePreferenceFragment {
    @Override // app.prefs.BasePreferenceFragment
    public final void updatePreferenceSummary(Preference pref, String key) {
        // For each of the three delete keys, a touch event with launch-count params is logged
        // under its own name; any other key logs nothing.
        if (key.equals(getString(2131952699))) {
            AnalyticsHelper initInstance = AnalyticsHelper.initInstance(getActivity());
            AnalyticsUser launchStatistics = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
            initInstance.getClass();
            Bundle bundle = new Bundle();
            AnalyticsHelper.putLaunchCountParams(launchStatistics, bundle);
            initInstance.logEvent(bundle, "touch_delete_all_data");
        } else if (key.equals(getString(2131952700))) {
            AnalyticsHelper initInstance2 = AnalyticsHelper.initInstance(getActivity());
            AnalyticsUser launchStatistics2 = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
            initInstance2.getClass();
            Bundle bundle2 = new Bundle();
            AnalyticsHelper.putLaunchCountParams(launchStatistics2, bundle2);
            initInstance2.logEvent(bundle2, "touch_delete_all_drinks");
        } else if (key.equals(getString(2131952705))) {
            AnalyticsHelper initInstance3 = AnalyticsHelper.initInstance(getActivity());
            AnalyticsUser launchStatistics3 = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
            initInstance3.getClass();
            Bundle bundle3 = new Bundle();
            AnalyticsHelper.putLaunchCountParams(launchStatistics3, bundle3);
            initInstance3.logEvent(bundle3, "touch_delete_drinks_date");
        }
    }

    @Override // app.prefs.BasePreferenceFragment
    public final List getExtraPreferences() {
        return null;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final int getPreferenceXml() {
        return 2132148234;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final boolean onPreferenceClick(Preference pref, String key) {
        // Each branch needs an activity to build its dialog; without one, control reaches the
        // final return true, so the click still counts as handled.
        if (key.equals(getString(2131952699))) {
            if (getActivity() != null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(2131952774);
                builder.setMessage(2131951979);
                ((AlertParams) builder.params).cancelable = false;
                // Listener kind 1 confirms deleting all data, and kind 0 below confirms deleting
                // all drinks.
                builder.setPositiveButton(getString(android.R.string.ok), new DeleteAllConfirmListener(this, 1));
                builder.setNegativeButton(getString(android.R.string.cancel), new DismissDialogListener(5));
                builder.create().show();
                return true;
            }
        } else if (key.equals(getString(2131952700))) {
            if (getActivity() != null) {
                AlertDialogBuilder builder2 = new AlertDialogBuilder(getActivity());
                builder2.setTitle(2131952771);
                builder2.setMessage(2131951980);
                ((AlertParams) builder2.params).cancelable = false;
                builder2.setPositiveButton(getString(android.R.string.ok), new DeleteAllConfirmListener(this, 0));
                builder2.setNegativeButton(getString(android.R.string.cancel), new DismissDialogListener(4));
                builder2.create().show();
                return true;
            }
        } else if (key.equals(getString(2131952705))) {
            if (getActivity() != null) {
                ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                // The range dialog reports back through ItemActionListener kind 7, and the tag
                // identifies it in the activity's platform fragment manager.
                fragment.listener = new ItemActionListener(this, 7);
                fragment.show(getActivity().getFragmentManager(), "delete-interval-picker");
                return true;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getParentKey() {
        return "PrefFragmentHelp";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getKey() {
        return "PrefFragmentData";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getTitle() {
        return getString(2131952774);
    }

    @Override // app.prefs.BasePreferenceFragment
    public final void onNewIntent(Intent intent) {
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful delete closes the host; any other result, including cancel, goes to
        // the superclass.
        if (requestCode == 1031 && resultCode == -1) {
            this.host.finishHost();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
