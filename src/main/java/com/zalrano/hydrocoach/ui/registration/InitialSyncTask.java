/*
 * AsyncTask that asks for a sync off the main thread. Back on the main thread, it raises the
 * activity's sync counter and routes to the current step again.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.accounts.Account;
import android.os.AsyncTask;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.sync.NetworkUtil;

/**
 * Requests the first sync of an account that has never been synced, then routes the registration
 * again. The raised counter keeps the route from starting a second initial sync.
 */
class InitialSyncTask extends AsyncTask<Void, Void, Void> {

    final RegistrationActivity activity;

    InitialSyncTask(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The account is rebuilt from the stored account name with the Google account type, which
        // is the same type on every call.
        Account account = new Account(AccountPreferences.getAccountName(activity.getApplicationContext()), "com.google");
        NetworkUtil.requestSync(account, NetworkUtil.defaultSyncExtras());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Raised before routing so that routeToCurrentStep already sees the new count.
        activity.syncCounter++;
        activity.routeToCurrentStep();
    }
}
