/*
 * Click handler that opens the weather provider's attribution page through a view intent, started
 * from the dialog, in whichever app handles web addresses.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The "powered by" line opens the weather service's page.
 */
class PoweredByClickListener implements View.OnClickListener {

    final WeatherChooserDialog dialog;

    PoweredByClickListener(WeatherChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://darksky.net/poweredby/")));
    }
}
