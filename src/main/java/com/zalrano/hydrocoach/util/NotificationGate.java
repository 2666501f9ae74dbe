/*
 * Derives account states from the current account name kept by PreferenceHepler and from the flags
 * of AccountPreferences. Nearly every check comes down to isAuthenticated, which rejects a missing
 * name and the literal "guest"; the other names are aliases of it or of its negation, isGuest. The
 * setup and drink-log checks read AccountPreferences alone, so they can hold for the guest too.
 * isSetupDone is the exception and also demands a signed-in account. launch sends the user to the
 * sign-in screen.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.ui.account.AccountActivity;

/**
 * The account checks of the v1-v3 screens and services: "guest" is the local account without sign-in or cloud sync.
 */
public class NotificationGate {

    public static boolean isAuthenticated(String accountName) {
        // A null name counts as signed out, so a device with no stored account behaves like the
        // guest. The comparison is case-sensitive.
        return accountName != null && !accountName.equals("guest");
    }

    public static boolean isAuthenticated(Context context) {
        return isAuthenticated(PreferenceHepler.getCurrentAccount(context));
    }

    public static boolean isSignedIn(String accountName) {
        return isAuthenticated(accountName);
    }

    public static boolean isSignedIn(Context context) {
        return isAuthenticated(context);
    }

    public static boolean isGuest(Context context) {
        return !isAuthenticated(context);
    }

    public static boolean isAnonymous(Context context) {
        return isGuest(context);
    }

    /** The account keeps its data on this device only. */
    public static boolean isLocalOnly(Context context) {
        return isGuest(context);
    }

    /** No cloud sync for the local account. */
    public static boolean isSyncBlocked(Context context) {
        return isGuest(context);
    }

    public static boolean isSetupDone(Context context) {
        // Both conditions must hold, so a guest that finished setup reads false here while
        // isAllowed and isEngaged read true.
        return isAuthenticated(context) && AccountPreferences.getInstance(context).isSetupDone();
    }

    /** The provider needs a context to open the account's database. */
    public static boolean isAvailable(Context context) {
        return context != null;
    }

    /** Weather for the daily target once the profile is set up. */
    public static boolean isAllowed(Context context) {
        return AccountPreferences.getInstance(context).isSetupDone();
    }

    /** The user has set up the app ... */
    public static boolean isEngaged(Context context) {
        return AccountPreferences.getInstance(context).isSetupDone();
    }

    /** ... and logged a drink. */
    public static boolean isActive(Context context) {
        return AccountPreferences.getInstance(context).has1DrinkLog();
    }

    /**
     * Opens the sign-in screen, which goes on to the given intent.
     */
    public static void launch(Activity activity, Intent finishIntent) {
        Intent intent = new Intent(activity, AccountActivity.class);
        // CLEAR_TOP reuses a sign-in screen already in the task by removing the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (finishIntent != null) {
            // A null finish intent leaves the extra out entirely.
            intent.putExtra("com.zalrano.hydrocoach.extra.FINISH_INTENT", finishIntent);
        }
        activity.startActivity(intent);
    }
}
