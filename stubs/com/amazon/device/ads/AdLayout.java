// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): the banner view; it loads no ad.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private AdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean loadAd(AdTargetingOptions options) {
        if (listener != null) {
            // The listener hears the failure before loadAd returns, not later as with the SDK's
            // asynchronous load.
            listener.onAdFailedToLoad(this, new AdError("NO_FILL", "no fill"));
        }
        return false;
    }

    public void destroy() {
    }
}
