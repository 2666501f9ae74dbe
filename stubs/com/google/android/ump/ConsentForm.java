// Stand-in for Google User Messaging Platform SDK (UMP consent service, not to be had here): no consent is needed.
package com.google.android.ump;

import android.app.Activity;

/** Stand-in for ConsentForm. */
public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener onDismissed);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
