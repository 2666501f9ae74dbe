package com.zalrano.hydrocoach.iab.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards each received broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed; the broadcast is then ignored. The intent is not passed on,
        // so the listener only learns that a broadcast arrived.
        if (listener != null) {
            listener.onBroadcast();
        }
    }

    public interface Listener {
        /**
         * Called when a broadcast is received.
         */
        void onBroadcast();
    }
}
