/*
 * Click listener of the daily target on the overview. It opens a volume chooser that starts at the
 * fragment's current dailyTarget.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.dailytarget.VolumeChooserDialog;

/**
 * Lets the user type a fixed daily target; the dialog answers the overview under request code 37.
 */
class OnDailyTargetClickListener implements View.OnClickListener {

    final RegistrationOverviewFragment fragment;

    OnDailyTargetClickListener(RegistrationOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        VolumeChooserDialog dialog = VolumeChooserDialog.newInstance(fragment.dailyTarget,
                fragment.getString(R.string.register_overview_static_target_title),
                fragment.getString(R.string.register_overview_static_target_description), false);
        // The target fragment and code 37 route the chosen value back to the overview's
        // onActivityResult.
        dialog.setTargetFragment(fragment, 37);
        // The dialog is shown with the fragment's manager, using the dialog's class name as its
        // tag.
        dialog.show(fragment.getFragmentManager(), "VolumeChooserDialog");
    }
}
