/*
 * A receiver whose behaviour is chosen by kind and whose target is cast to the matching type in
 * onReceive. Every kind value reaches the promo code branch, because default shares its case.
 */
package app.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Broadcast receiver of the settings pages. kind 0 is the promo code page's network watcher: each
 * connectivity broadcast makes the page check the connection again.
 */
public final class ProEntitlements extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public ProEntitlements(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored before the target is touched.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        switch (kind) {
            case 0:
            default:
                // A target that is not a PromoCodeFragment throws ClassCastException here.
                PromoCodeFragment fragment = (PromoCodeFragment) target;
                // A broadcast that arrives after the page left its activity is dropped.
                if (fragment.getActivity() != null) {
                    fragment.updateConnectionState();
                }
                break;
        }
    }
}
