/*
 * Bound service doing no work: each bind returns one shared static Binder, keeping the service
 * alive while clients stay bound.
 */
package com.zalrano.hydrocoach.util.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {

    private final static Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
