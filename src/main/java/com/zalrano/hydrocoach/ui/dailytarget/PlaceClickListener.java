/*
 * Click handler for the place field. It delegates to the dialog's openPlaceAutocomplete.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.view.View;

/**
 * The place field opens the place search.
 */
class PlaceClickListener implements View.OnClickListener {

    final WeatherChooserDialog dialog;

    PlaceClickListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.openPlaceAutocomplete();
    }
}
