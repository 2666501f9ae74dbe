/*
 * Firebase value listener for TeamFragment, with kind selecting its role. bindTeam keeps kind 0 on
 * the reference from AccountInfo.getConnectedRef, where it toggles the fragment's status text.
 * Kind 1 is the members listener that startListening attaches to pub/users/<uid>; it feeds each
 * snapshot to bindTeam. Kind 2 serves the single read in fetchCurrentUser. When that value is
 * true, it logs the team start and reads pub/users/<uid> once to continue team creation.
 */
package app.team;

import android.os.Bundle;

import app.account.AccountInfo;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import app.elteren.pages.SyncCallback;
import app.prefs2.AppPreferences;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;

import java.util.Timer;

public final class TeamDataListener implements ValueEventListener {
    public final int kind;
    public final TeamFragment fragment;

    public TeamDataListener(TeamFragment teamFragment, int i) {
        this.kind = i;
        this.fragment = teamFragment;
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onDataChange(DataSnapshot data) {
        TeamFragment teamFragment = this.fragment;
        switch (this.kind) {
            case 0:
                Boolean value = (Boolean) data.getValue(Boolean.class);
                // The status text is hidden (GONE) only for a true value. False or a missing value
                // makes it visible.
                if (value != null && value.booleanValue()) {
                    teamFragment.statusText.setVisibility(8);
                    return;
                } else {
                    teamFragment.statusText.setVisibility(0);
                    return;
                }
            case 1:
                // Because the refresh timer is cancelled here, the 500 ms task from startListening
                // runs only if no snapshot arrived before it.
                Timer timer = teamFragment.refreshTimer;
                if (timer != null) {
                    timer.cancel();
                }
                teamFragment.team = (Challenge) data.getValue(Challenge.class);
                TeamFragment.bindTeam(teamFragment);
                return;
            default:
                Boolean value2 = (Boolean) data.getValue(Boolean.class);
                if (value2 != null && value2.booleanValue()) {
                    // If the fragment is detached, the flow ends here without any message.
                    if (teamFragment.isAdded() && teamFragment.getContext() != null && teamFragment.getActivity() != null) {
                        teamFragment.showLoading();
                        AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(teamFragment.getContext());
                        AnalyticsUser analyticsUser = AppPreferences.getInstance(teamFragment.requireContext()).getLaunchStatistics();
                        Bundle bundle = new Bundle();
                        AnalyticsHelper.putUserParams(analyticsUser, bundle);
                        analyticsHelper.logEvent(bundle, "team_started");
                        String uid = com.bumptech.glide.UserAndUiHelpers.getUserId();
                        AccountInfo.getRootRef().child("pub").child("users").child(uid).addListenerForSingleValueEvent(new SyncCallback(this, 5));
                        return;
                    }
                    return;
                }
                // Any value other than true shows the join error instead of starting the team.
                TeamFragment.showJoinError(teamFragment);
                return;
        }
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onCancelled(DatabaseError error) {
        TeamFragment teamFragment = this.fragment;
        switch (this.kind) {
            case 0:
                TeamFragment.showError(teamFragment);
                return;
            case 1:
                // bindTeam is still called with the team the fragment already holds, which may be
                // null, so the screen is redrawn from that earlier value.
                TeamFragment.showError(teamFragment);
                TeamFragment.bindTeam(teamFragment);
                return;
            default:
                TeamFragment.showJoinError(teamFragment);
                return;
        }
    }
}
