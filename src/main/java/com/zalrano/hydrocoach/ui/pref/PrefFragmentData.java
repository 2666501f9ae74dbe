/*
 * Offers three destructive actions: deleting all data, deleting all drink logs, and deleting drink
 * logs within a picked date range. When a row is bound, updatePreference logs an analytics "shown"
 * event for it. When a row is tapped, onPreferenceSelected opens a confirmation dialog, or for the
 * date case a picker followed by a confirmation dialog. Each OK button logs a "confirmed" event
 * and starts DeleteDataActivity for a result with request code 1031, choosing the mode through
 * three boolean flags plus start and end millis. onActivityResult turns a successful result for
 * that code into prefNavigator.onDataDeleted.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;

import java.util.List;

import org.joda.time.DateTime;

public class PrefFragmentData extends BasePrefPreferenceFragment
{
    public static Fragment newInstance()
    {
        return newInstanceWithArgs((String) null, (Boolean) null);
    }

    public static Fragment newInstanceWithArgs(
            @Nullable String subFragmentName, @Nullable Boolean withAnimation)
    {
        PrefFragmentData fragment = new PrefFragmentData();
        fragment.putSubArguments(subFragmentName, withAnimation);
        return fragment;
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference pref)
    {
        // Keys are compared against string resources, so getString needs the fragment to be
        // attached; a key matching none of the three branches is ignored.
        if (key.equals(getString(R.string.preference_data_delete_all_key)))
        {
            AnalyticsTracker.getInstance(getActivity()).trackDeleteAllDataShown(getActivity());
            registerListeners(pref);
        }
        else if (key.equals(getString(R.string.preference_data_delete_drinks_key)))
        {
            AnalyticsTracker.getInstance(getActivity()).trackDeleteDrinksShown(getActivity());
            clearDeleteDrinksSummary(pref);
        }
        else if (key.equals(getString(R.string.preference_delete_drink_logs_by_date_key)))
        {
            AnalyticsTracker.getInstance(getActivity()).trackDeleteByDateShown(getActivity());
            clearDeleteDrinkLogsSummary(pref);
        }
    }

    @Override
    public int getXmlRes()
    {
        return R.xml.pref_data;
    }

    @Override
    public List<Preference> getExtraPreferences()
    {
        // No rows are added beyond the XML; null is returned rather than an empty list.
        return null;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.preference_profile_delete_data_title);
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference pref)
    {
        // Each recognised key opens its dialog and returns true; any other key returns false.
        if (key.equals(getString(R.string.preference_data_delete_all_key)))
        {
            showDeleteAllDataDialog();
            return true;
        }
        else if (key.equals(getString(R.string.preference_data_delete_drinks_key)))
        {
            showDeleteDrinksDialog();
            return true;
        }
        else if (key.equals(getString(R.string.preference_delete_drink_logs_by_date_key)))
        {
            showDeleteDrinkLogsByDateDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestType, int resultCode, Intent data)
    {
        // deleted data successfully
        if (requestType == 1031 && resultCode == Activity.RESULT_OK)
        {
            prefNavigator.onDataDeleted();
        }
        else
        {
            // Cancelled or failed deletions, and any other request code, are passed to the
            // superclass instead of notifying the navigator.
            super.onActivityResult(requestType, resultCode, data);
        }
    }

    @Override
    public String getFragmentName()
    {
        return "PrefFragmentData";
    }

    @Override
    public String getParentFragmentName()
    {
        // The parent is the help screen, which matches PrefFragmentHelp.getFragmentName and is
        // where the data row opens this fragment.
        return "PrefFragmentHelp";
    }

    public void showDeleteAllDataDialog()
    {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only OK or Cancel closes it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.preference_profile_delete_data_title)
                .setMessage(R.string.dialog_delete_all_data_message)
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // dismiss the dialog
                                dialog.dismiss();

                                // Only the first of the three flags is set, with the interval
                                // given as 0L, 0L. The drink-log dialog sets the second flag
                                // instead, and the date dialog sets the third with real bounds.
                                // The host activity is cast to FragmentActivity, so it must be
                                // one.
                                AnalyticsTracker.getInstance(getActivity())
                                        .trackDeleteAllDataConfirmed(getActivity());

                                // start deleting all data
                                startActivityForResult(DeleteDataActivity.createIntent((FragmentActivity) getActivity(), true, false, false, 0L, 0L),
                                        1031);
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                .create();

        dialog.show();
    }

    public void showDeleteDrinksDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.preference_profile_delete_all_drink_logs_title)
                .setMessage(R.string.dialog_delete_all_drink_logs_message)
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // dismiss the dialog
                                dialog.dismiss();

                                // Same launch as the delete-all path, except the second flag is
                                // set, so only drink logs are targeted; the interval is again 0L,
                                // 0L.
                                AnalyticsTracker.getInstance(getActivity())
                                        .trackDeleteDrinksConfirmed(getActivity());

                                // start deleting all drink logs
                                startActivityForResult(DeleteDataActivity.createIntent((FragmentActivity) getActivity(), false, true, false, 0L, 0L),
                                        1031);
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                .create();

        dialog.show();
    }

    public void showDeleteDrinkLogsByDateDialog()
    {
        // Nothing is deleted at this step: the picked interval only leads to a second confirmation
        // dialog.
        DeleteDataIntervalPicker picker = DeleteDataIntervalPicker.createDefault();
        picker.setListener(new DeleteDataIntervalPicker.IntervalListener()
        {
            // Both ends arrive as DateTime and are reduced to epoch millis with getMillis before
            // being forwarded.
            @Override
            public void onIntervalPicked(DateTime start, DateTime end)
            {
                // prompt the user to confirm their deletion
                showDeleteDrinkLogsDialog(start.getMillis(), end.getMillis());
            }
        });

        // The picker is shown through the activity's platform fragment manager under the tag
        // "delete-interval-picker".
        picker.show(getActivity().getFragmentManager(), "delete-interval-picker");
    }

    /**
     * Start and end are final because the anonymous OK listener captures them and passes them
     * unchanged to DeleteDataActivity.createIntent.
     */
    public void showDeleteDrinkLogsDialog(final long start, final long end)
    {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.deleteDiaryItemTitle)
                .setMessage(R.string.delete_all_data_message)
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // dismiss the dialog
                                dialog.dismiss();

                                // With the third flag set, the picked bounds go through unchanged.
                                // For example, an interval picked as start=S and end=E produces
                                // createIntent(activity, false, false, true, S, E) under request
                                // code 1031.
                                AnalyticsTracker.getInstance(getActivity())
                                        .trackDeleteByDateConfirmed(getActivity());

                                // start deleting the drink logs within the picked interval
                                startActivityForResult(DeleteDataActivity.createIntent((FragmentActivity) getActivity(),
                                        false, false, true, start, end), 1031);
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                .create();

        dialog.show();
    }

    private void registerListeners(Preference pref)
    {

    }

    private void clearDeleteDrinksSummary(Preference pref)
    {

    }

    private void clearDeleteDrinkLogsSummary(Preference pref)
    {

    }
}
