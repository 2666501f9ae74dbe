/*
 * Hosts an AccountAuthenticator for the account framework: onCreate builds it with this service as
 * its context and onBind returns its binder, so binding depends on onCreate having run first.
 */
package com.zalrano.hydrocoach.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class GenericAccountService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        Log.i("GenericAccountService", "Service created");
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        Log.i("GenericAccountService", "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
