package com.zalrano.hydrocoach.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.ui.HydrationFactorChooserDialog;

/**
 * Opens the hydration factor chooser (its host hears the factor as ui.FactorChooserListener).
 */
public class FactorChooserListener {

    /** The chooser starts at 100 % for a drink of the given amount; nothing opens when show is false. */
    public static void showChooser(Activity activity, int chooserId, int cupThemeId, int cupTypeId, int amount, boolean show) {
        if (show) {
            HydrationFactorChooserDialog.newInstance(100, amount, chooserId)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "hydration_factor_chooser");
        }
    }
}
