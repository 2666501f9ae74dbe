/*
 * Opens one of two fixed web pages on click through the shared URL helper, using the clicked
 * view's context: kind 0 opens the legal page, and any other kind opens the privacy policy.
 */
package app.prefs;

import android.view.View;

import com.google.common.util.concurrent.IntentAndWeightHelpers;

public final class LinkClickListener implements View.OnClickListener {
    public final int kind;

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                IntentAndWeightHelpers.openUrl(v.getContext(), "https://drinkapp.example/legal");
                return;
            default:
                IntentAndWeightHelpers.openUrl(v.getContext(), "https://drinkapp.example/privacy-policy");
                return;
        }
    }

    public LinkClickListener(int i) {
        this.kind = i;
    }
}
