/*
 * Runs the app-invite promotion. It starts the invite flows, stores the ids of sent invitations as
 * one separator-joined string in AccountPreferences, grants a timed unlock, and decides when the
 * unlocked dialog, the expired dialog or a new promo is due. The promo end date stored by
 * activateAppInviteFreeVersion drives both canDoInvitePromo and doShowExpireDialog. Each dialog
 * method updates its own preference flag before showing, and activation resets both flags for the
 * next promo.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.ui.InvitationActivity;
import com.google.android.gms.appinvite.AppInviteInvitation;

public class InvitationUtils {
    /**
     * Ids are stored joined by this separator, with each id followed by it.
     */
    private static String INVITE_ID_SEPARATOR = ";";

    public static int FRIENDS_TO_INVITE = 10;
    public static int UNLOCK_DAY_COUNT = 3;
    public static int DAYS_BETWEEN_PROMOS = 27;

    public static String EXTRA_PROMO_ACQUIRED = "promoSuccessfullExtra";

    public static void startInvitationActivityForResult(Activity activity) {
        Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invitation_title))
                .setMessage(activity.getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(activity.getString(R.string.deep_link_for_invite)))
                .build();
        // The caller's onActivityResult must match request code 32 to receive the invite result;
        // startInviteForProActivity uses 33.
        activity.startActivityForResult(intent, 32);
    }

    public static void startInviteForProActivity(Activity activity) {
        Intent intent = new Intent(activity, InvitationActivity.class);
        activity.startActivityForResult(intent, 33);
    }

    public static String[] getInvitedIds(Context context) {
        String[] invitationIds;
        String ids = AccountPreferences.getInstance(context).getAppInviteIds();
        // A null or empty stored string gives an empty array rather than one blank entry.
        if (ids != null && ids.length() > 0) {
            invitationIds = ids.split(INVITE_ID_SEPARATOR);
        } else {
            invitationIds = new String[0];
        }
        return invitationIds;
    }

    public static String[] addInvitedIds(Context context, String[] ids) {
        String invitedIds = AccountPreferences.getInstance(context).getAppInviteIds();
        if (invitedIds == null)
            invitedIds = "";
        for (String id : ids) {
            // Every id gets a trailing separator: stored "a;" plus {"b", "c"} becomes "a;b;c;",
            // and split drops the trailing empty piece, returning {"a", "b", "c"}.
            invitedIds = invitedIds + id + INVITE_ID_SEPARATOR;
        }
        AccountPreferences.getInstance(context).setAppInviteIds(invitedIds);
        return invitedIds.split(INVITE_ID_SEPARATOR);
    }

    public static void activateAppInviteFreeVersion(Context context) {
        AccountPreferences.getInstance(context).setAppInviteDoShowSuccessfulDialog(true);
        // Three days is 259,200,000 ms, so the promo ends that long after activation.
        AccountPreferences.getInstance(context).setAppInvitePromoEndDate(System.currentTimeMillis() + UNLOCK_DAY_COUNT * 86400000);
        AccountPreferences.getInstance(context).setAppInviteExpiredDialogShown(false);
        // Clearing the stored ids starts the next invite round from zero.
        AccountPreferences.getInstance(context).setAppInviteIds("");
    }

    public static boolean canDoInvitePromo(Context context) {
        boolean result = false;
        // Premium users never get the promo.
        if (!AccountPreferences.getInstance(context).getIsPremium()) {
            long promoEndDate = AccountPreferences.getInstance(context).getAppInvitePromoEndDate();
            // When the stored end date equals this constant, the promo is allowed at once;
            // otherwise a new one waits 27 days (2,332,800,000 ms) after the last end.
            if (promoEndDate != -5364666000000L) {
                if (System.currentTimeMillis() > promoEndDate + DAYS_BETWEEN_PROMOS * 86400000L)
                    result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    public static void showUnlockedDialog(Context context) {
        // The flag is cleared before showing, so the dialog is not offered again until the next
        // activation sets it.
        AccountPreferences.getInstance(context).setAppInviteDoShowSuccessfulDialog(false);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.pref_app_invite_dialog_title)
                .setMessage(context.getString(R.string.msg_thank_you_invitation, UNLOCK_DAY_COUNT)).setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public static void showExpiredDialog(final Context context) {
        AccountPreferences.getInstance(context).setAppInviteExpiredDialogShown(true);
        // The dialog cannot be cancelled, so the only way out is OK, which also opens the store
        // page for the pro version.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.pref_app_invite_dialog_title)
                .setMessage(R.string.msg_invitation_ended).setCancelable(false)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIUtils.navigateToStoreByFlavorProVersion(context);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public static boolean doShowExpireDialog(Context context) {
        // Returns true only when the expired dialog has not been shown yet and a stored end date
        // other than the constant has passed.
        if (!AccountPreferences.getInstance(context).getAppInviteExpiredDialogShown()) {
            long promoEndDate = AccountPreferences.getInstance(context).getAppInvitePromoEndDate();
            if (promoEndDate != -5364666000000L) {
                if (System.currentTimeMillis() > promoEndDate)
                    return true;
            }
        }
        return false;
    }
}
