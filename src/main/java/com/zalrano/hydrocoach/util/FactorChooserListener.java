/*
 * Two static dialog helpers. One opens HydrationFactorChooserDialog on the activity's support
 * fragment manager. The other converts the default cup after a unit change and shows an
 * AlertDialog with its size in both units.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.HydrationFactorChooserDialog;

/**
 * Opens the hydration factor chooser (its host hears the factor as ui.FactorChooserListener).
 */
public class FactorChooserListener {

    /** The chooser starts at 100 % for a drink of the given amount; nothing opens when show is false. */
    public static void showChooser(Activity activity, int chooserId, int cupThemeId, int cupTypeId, int amount, boolean show) {
        if (show) {
            // The activity must be a FragmentActivity, or the cast throws ClassCastException; the
            // tag identifies the dialog in the fragment manager.
            HydrationFactorChooserDialog.newInstance(100, amount, chooserId)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "hydration_factor_chooser");
        }
    }

    /**
     * After a change of unit the default cup becomes the new unit's cup nearest its amount; a
     * dialog tells its size in the new unit first and the other unit second.
     */
    public static void notifyUnitChanged(Activity activity, int unit) {
        int newCupSize = UnitUtils.convertDefaultCupSizeByUnit(activity.getApplicationContext(), unit);
        // A result of -1 from convertDefaultCupSizeByUnit means there is no new size, so no dialog
        // shows.
        if (newCupSize != -1) {
            String metric = UnitUtils.MetricUnits.getVolumeString(newCupSize);
            String us = UnitUtils.UsUnits.getVolumeString(newCupSize);
            // Both strings describe the same size. When unit is 1 the metric text goes first,
            // otherwise the US one does.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.settings_drink_size_migrated_title)
                    .setMessage(activity.getString(R.string.settings_drink_size_migrated_description, unit == 1 ? metric : us, unit == 1 ? us : metric))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
