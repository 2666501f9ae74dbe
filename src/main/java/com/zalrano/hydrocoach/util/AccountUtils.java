/*
 * Account helpers built on the current account name kept by PreferenceHepler, where the value
 * "guest" means nobody is signed in. Authentication and setup checks come from that name and from
 * AccountPreferences. The start methods launch the account or registration activity in a new task
 * and can carry a finish intent. logout pushes local changes, switches the account to guest, and
 * stops reminders and notifications.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.sync.SyncHelper;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.registration.RegistrationActivity;

public class AccountUtils {

    private static final String TAG = LogUtils.makeLogTag(AccountUtils.class);

    private static final String PREF_CHOSEN_ACCOUNT = "chosen_account";

    private static final String PREF_PLUS_PROFILE_ID = "plus_profile_id";

    private static final String PREF_FACEBOOK_PROFILE_ID = "facebook_profile_id";

    private static final String PREF_AUTH_TOKEN = "auth_token";

    // "oauth2:" followed by all AUTH_SCOPES, each followed by a space
    static final String AUTH_TOKEN_TYPE;

    public static final String[] AUTH_SCOPES =
            {"https://www.googleapis.com/auth/plus.login",
                    "https://www.googleapis.com/auth/userinfo.email",
                    "https://www.googleapis.com/auth/developerssite"};

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("oauth2:");
        for (String scope : AUTH_SCOPES) {
            sb.append(scope).append(" ");
        }
        AUTH_TOKEN_TYPE = sb.toString();
    }

    public static boolean isAuthenticated(Context ctx) {
        // Any account name other than "guest" counts as authenticated, so this is always the
        // opposite of isGuestAccount.
        return !PreferenceHepler.getCurrentAccount(ctx).equals("guest");
    }

    public static boolean isSetupDone(Context ctx) {
        // The short-circuit means the setup flag is read only for a signed-in account; a guest
        // always gets false.
        return isAuthenticated(ctx)
                && AccountPreferences.getInstance(ctx).isSetupDone();
    }

    public static void startAuthFlow(Context ctx, Intent finishIntent) {
        Intent intent = new Intent(ctx, AccountActivity.class);
        // CLEAR_TOP brings an existing AccountActivity forward and drops the activities above it;
        // NEW_TASK lets ctx be a non-Activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The finish intent is added only when it is non-null, whereas startRegistrationFlow puts
        // the extra even when it is null.
        if (finishIntent != null) {
            intent.putExtra("com.zalrano.hydrocoach.extra.FINISH_INTENT", finishIntent);
        }
        ctx.startActivity(intent);
    }

    public static void startRegistrationFlow(Context ctx, Intent finishIntent) {

        Intent intent = new Intent(ctx, RegistrationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.zalrano.hydrocoach.extra.FINISH_INTENT", finishIntent);

        ctx.startActivity(intent);
    }

    public static boolean isGuestAccount(Context ctx) {
        return PreferenceHepler.getCurrentAccount(ctx)
                .equals("guest");
    }

    public static boolean isGuestDataAvailable(Context ctx) {
        // Reads the setup flag from the preferences named "guest_account", whichever account is
        // current.
        return AccountPreferences.getInstance(ctx, "guest_account").isSetupDone();
    }

    public static void logout(Context context) {


        // Sync all changes
        Bundle b = new Bundle();
        // The four flags choose which data sets SyncHelper sends; the send is requested before the
        // account switches to guest, while the signed-in account is still current.
        b.putBoolean("drink_logs", true);
        b.putBoolean("cup_sizes", true);
        b.putBoolean("target_amounts", true);
        b.putBoolean("preferences", true);
        SyncHelper.sendLocalChanges(context, b);

        PreferenceHepler.setCurrentAccount(context, "guest");


        TimerUtils.startSinglePermaDataUpdate(context);

        // stop next timer
        TimerUtils.stopDrinkReminder(context);

        // Both the drink notification and the permanent notification are cancelled, so no
        // signed-in state stays visible.
        NotificationUtils.cancelDrinkNotification(context);
        NotificationUtils.cancelPermaNotification(context);
    }


}
