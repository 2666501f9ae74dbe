/*
 * A dismiss listener whose kind picks the follow-up on MainActivity: either recreate it or rebuild
 * its section.
 */
package mainui;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.ui.MainActivity;

import app.prefs2.AppPreferences;

/**
 * The end of a main-screen dialog. kind 0, the partner promo: when the partner entry was switched
 * off, the screen is built again without it. kind 1, the ads-removed message: the section is
 * rebuilt without ads.
 */
public final class PaywallClickListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int kind;

    public PaywallClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal while the screen is closing does nothing.
        if (activity.isFinishing()) {
            return;
        }
        if (kind == 0) {
            Boolean showPartnerNav = AppPreferences.getInstance(activity).showPartnerNav;
            // Only an explicit false rebuilds the screen. An unset (null) preference keeps the
            // current screen.
            if (showPartnerNav != null && !showPartnerNav) {
                activity.recreate();
            }
        } else {
            // Every kind other than 0 takes this path.
            activity.refreshSection(true);
        }
    }
}
