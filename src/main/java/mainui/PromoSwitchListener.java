/*
 * Writes the partner promo switch's state into AppPreferences, inverted.
 */
package mainui;

import android.widget.CompoundButton;

import app.prefs2.AppPreferences;

/**
 * The partner promo's switch: checked hides the partner entry of the drawer ("showSceltaNav").
 */
public final class PromoSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences preferences = AppPreferences.getInstance(buttonView.getContext());
        // Inverted: checked stores false. The field and the stored value are both set, so this
        // process and later launches agree.
        preferences.showPartnerNav = !isChecked;
        preferences.prefs.edit().putBoolean("showSceltaNav", !isChecked).apply();
    }
}
