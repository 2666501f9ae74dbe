/*
 * Activity with no layout of its own. It starts the invitation flow, counts the friends invited so
 * far, unlocks the free days once enough friends have been invited, and then finishes with a
 * result.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrano.hydrocoach.util.InvitationUtils;
import com.google.android.gms.appinvite.AppInviteInvitation;

/**
 * Invite friends for pro (InvitationUtils.startInviteForProActivity, request 33): opens the invitation (request
 * 32) and keeps the ids of the friends invited. Once FRIENDS_TO_INVITE are invited the free days start; the result
 * tells whether they did (EXTRA_PROMO_ACQUIRED).
 */
public class InvitationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the invitation only on the first creation, so that recreating the activity, for
        // example after a rotation, does not open the invitation a second time.
        if (savedInstanceState == null) {
            InvitationUtils.startInvitationActivityForResult(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here, so the activity stays open for them.
        if (requestCode == 32) {
            boolean acquired = false;
            if (resultCode == RESULT_OK) {
                // The ids just invited are added to those already kept, and the array that comes
                // back is measured. For example, two stored ids against a threshold of three do
                // not unlock the free days.
                String[] invited = InvitationUtils.addInvitedIds(this, AppInviteInvitation.getInvitationIds(resultCode, data));
                if (invited.length >= InvitationUtils.FRIENDS_TO_INVITE) {
                    InvitationUtils.activateAppInviteFreeVersion(this);
                    acquired = true;
                }
            }
            // A cancelled invitation or too few friends ends with RESULT_CANCELED and an extra set
            // to false, so the caller always gets the extra.
            setResult(acquired ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(InvitationUtils.EXTRA_PROMO_ACQUIRED, acquired));
            finish();
        }
    }
}
