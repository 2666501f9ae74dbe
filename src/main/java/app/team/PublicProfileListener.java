/*
 * Firebase value listener for PublicProfileActivity, in one of two roles chosen by kind. Kind 0
 * receives the profile snapshot: it stops the activity's refresh timer, detaches itself, stores
 * the snapshot as a Challenge and binds it. Any other kind reads a Boolean. When that is true it
 * disables the controls and starts a single read of pub/frnds/<uid>; otherwise it shows a
 * snackbar. Cancellation in either role shows the activity's copy error.
 */
package app.team;

import app.account.AccountInfo;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import app.elteren.pages.SyncCallback;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.google.common.util.concurrent.ThemeHelpers;

import java.util.Timer;

public final class PublicProfileListener implements ValueEventListener {
    public final int kind;
    public final PublicProfileActivity activity;

    public PublicProfileListener(PublicProfileActivity publicProfileActivity, int i) {
        this.kind = i;
        this.activity = publicProfileActivity;
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onDataChange(DataSnapshot data) {
        PublicProfileActivity publicProfileActivity = this.activity;
        switch (this.kind) {
            case 0:
                Timer timer = publicProfileActivity.refreshTimer;
                if (timer != null) {
                    timer.cancel();
                }
                // Removing this listener from profileRef stops later profile changes from reaching
                // it, so only the snapshot in hand is bound.
                publicProfileActivity.profileRef.removeEventListener(this);
                publicProfileActivity.profile = (Challenge) data.getValue(Challenge.class);
                PublicProfileActivity.bindProfile(publicProfileActivity);
                return;
            default:
                Boolean value = (Boolean) data.getValue(Boolean.class);
                // A null Boolean, meaning a missing value, is treated like false and leads to the
                // snackbar.
                if (value != null && value.booleanValue()) {
                    int i = PublicProfileActivity.DEFAULT_RESULT_CODE;
                    publicProfileActivity.disableControls();
                    String uid = com.bumptech.glide.UserAndUiHelpers.getUserId();
                    AccountInfo.getRootRef().child("pub").child("frnds").child(uid).addListenerForSingleValueEvent(new SyncCallback(this, 4));
                    return;
                }
                ThemeHelpers.makeSnackbar(publicProfileActivity.rootView, 2131952320, 0).show();
                return;
        }
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onCancelled(DatabaseError databaseError) {
        PublicProfileActivity publicProfileActivity = this.activity;
        switch (this.kind) {
            case 0:
                PublicProfileActivity.showCopyError(publicProfileActivity);
                return;
            default:
                PublicProfileActivity.showCopyError(publicProfileActivity);
                return;
        }
    }
}
