/*
 * Button handler for the two team dialogs opened from TeamFragment's options menu. Kind 0 is the
 * confirm button of the quit dialog. When an activity is present, it logs team_disconnected and
 * starts a single read of the AccountInfo.getConnectedRef reference, handled by a SyncCallback
 * around a TaggedDelegate. Any other kind shares the team link.
 */
package app.team;

import android.content.DialogInterface;
import android.os.Bundle;

import app.account.AccountInfo;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.bridge.TaggedDelegate;
import app.elteren.pages.SyncCallback;
import app.prefs2.AppPreferences;

public final class TeamDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final TeamFragment fragment;

    public TeamDialogClickListener(TeamFragment teamFragment, int i) {
        this.kind = i;
        this.fragment = teamFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TeamFragment teamFragment = this.fragment;
        switch (this.kind) {
            case 0:
                if (teamFragment.getActivity() != null) {
                    AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(teamFragment.getActivity());
                    AnalyticsUser analyticsUser = AppPreferences.getInstance(teamFragment.getActivity()).getLaunchStatistics();
                    Bundle bundle = new Bundle();
                    AnalyticsHelper.putUserParams(analyticsUser, bundle);
                    analyticsHelper.logEvent(bundle, "team_disconnected");
                    AccountInfo.getConnectedRef().addListenerForSingleValueEvent(new SyncCallback(new TaggedDelegate(teamFragment, 16), 9));
                }
                // The dialog is dismissed even when the fragment has no activity and nothing was
                // logged or read.
                dialogInterface.dismiss();
                return;
            default:
                teamFragment.shareTeamLink();
                dialogInterface.dismiss();
                return;
        }
    }
}
