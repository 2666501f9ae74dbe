/*
 * Logs an analytics event, marks the promo as clicked in AppPreferences and opens CHALLENGE_URL.
 * The flag is set in both memory and storage before the page opens.
 */
package mainui;

import android.content.Context;
import android.view.View;

import com.google.common.util.concurrent.IntentAndWeightHelpers;

import app.analytics.AnalyticsHelper;
import app.clicks.BaseClickListener;
import app.prefs2.AppPreferences;

/**
 * The printable challenge promo's button (MainActivity.showPrintChallengePromo): opens the challenge's
 * page; once it was opened, the diary offers the promo no more ("printable_challenge_shop_clicked").
 */
public final class PrintPromoClickListener extends BaseClickListener {
    /** The printable challenge's page (the app's own site; a placeholder address here). */
    public static final String CHALLENGE_URL = "https://drinkly.example/printable-challenge";

    @Override
    public void onViewClick(View view) {
        Context context = view.getContext();
        AnalyticsHelper.initInstance(context).logEvent(null, "hcprintchallenge_shop_pressed");
        AppPreferences preferences = AppPreferences.getInstance(context);
        preferences.printableChallengeShopClicked = true;
        // The in-memory field takes effect in this process at once; apply() writes the stored
        // value asynchronously for later launches.
        preferences.prefs.edit().putBoolean("printable_challenge_shop_clicked", true).apply();
        // The clicked flag is already set before this call, so the promo counts as clicked
        // whatever happens when the page opens.
        IntentAndWeightHelpers.openUrl(context, CHALLENGE_URL);
    }
}
