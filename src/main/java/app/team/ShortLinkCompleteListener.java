/*
 * Completion handler for the team-creation chain in TeamFragment, reached through a SyncCallback
 * whose owner must be a TeamDataListener. Kind 0 takes the finished short dynamic link task and
 * keeps the link's last path segment as the team's short-link suffix. It then fills the team
 * record from the current AnalyticsLogger state and writes it, together with the user's flags, in
 * one updateChildren call. Kind 1 handles the result of that write. Each error path shows the
 * fragment's error snackbar and restarts listening, which returns the fragment to its
 * loading-then-bind cycle.
 */
package app.team;

import android.net.Uri;
import android.text.TextUtils;

import app.account.AccountInfo;
import com.google.firebase.database.DatabaseReference;
import app.elteren.pages.SyncCallback;
import app.reminder.AnalyticsLogger;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public final class ShortLinkCompleteListener implements OnCompleteListener {
    public final int kind;
    public final SyncCallback owner;

    public ShortLinkCompleteListener(SyncCallback syncCallback, int i) {
        this.kind = i;
        this.owner = syncCallback;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        SyncCallback syncCallback = this.owner;
        switch (this.kind) {
            case 0:
                // When the fragment is no longer attached, nothing is done: no error is shown and
                // listening is not restarted.
                if (((TeamDataListener) syncCallback.owner).fragment.isAdded() && ((TeamDataListener) syncCallback.owner).fragment.getContext() != null && ((TeamDataListener) syncCallback.owner).fragment.getActivity() != null) {
                    if (!task.isSuccessful()) {
                        TeamFragment.showError(((TeamDataListener) syncCallback.owner).fragment);
                        ((TeamDataListener) syncCallback.owner).fragment.startListening();
                        return;
                    }
                    // A successful task can still lack a result or a short link. Both cases go to
                    // the same error path as a failed task.
                    ShortDynamicLink result = (ShortDynamicLink) task.getResult();
                    Uri _uri = null;
                    if (result != null) {
                        _uri = result.getShortLink();
                    }
                    if (_uri == null) {
                        TeamFragment.showError(((TeamDataListener) syncCallback.owner).fragment);
                        ((TeamDataListener) syncCallback.owner).fragment.startListening();
                        return;
                    }
                    // Only the last path segment is kept. For a short link ending in /abcd, the
                    // suffix stored on the team is abcd.
                    String path = _uri.getLastPathSegment();
                    if (path == null || TextUtils.isEmpty(path)) {
                        TeamFragment.showError(((TeamDataListener) syncCallback.owner).fragment);
                        ((TeamDataListener) syncCallback.owner).fragment.startListening();
                        return;
                    }
                    ((TeamDataListener) syncCallback.owner).fragment.team.setShortLinkSuffix(path);
                    Challenge team = ((TeamDataListener) syncCallback.owner).fragment.team;
                    DatabaseReference rootRef = AccountInfo.getRootRef();
                    String uid = com.bumptech.glide.UserAndUiHelpers.getUserId();
                    Flags flags = AnalyticsLogger.getState().getFlags();
                    // When the state has no flags yet, a new Flags object is created, so useTeam
                    // can always be set and written.
                    if (flags == null) {
                        flags = new Flags();
                    }
                    flags.setUseTeam(Boolean.TRUE);
                    UserData userData = AnalyticsLogger.getState().data;
                    if (userData != null) {
                        userData.setFlags(flags);
                    }
                    team.setIntake(AnalyticsLogger.getState().totalAmount);
                    team.setTarget(AnalyticsLogger.getState().getSumAmount());
                    team.setLastUpdated(System.currentTimeMillis());
                    team.setDidQuit(Boolean.FALSE);
                    team.setImageLink(com.bumptech.glide.UserAndUiHelpers.getPhotoUri() == null ? null : com.bumptech.glide.UserAndUiHelpers.getPhotoUri().toString());
                    team.setTotalGoalsReachedForAchievement(Flags.getTotalGoalsReachedForAchievementSafely(flags));
                    // Both paths go into one updateChildren call. Firebase therefore applies the
                    // public team record under pub/users/<uid>/ and the flags under
                    // users/<uid>/prf/flg together or not at all.
                    HashMap map = new HashMap();
                    map.put("pub/users/" + uid + "/", team);
                    map.put("users/" + uid + "/prf/flg", flags);
                    rootRef.updateChildren(map).addOnCompleteListener(new ShortLinkCompleteListener(syncCallback, 1));
                    return;
                }
                return;
            default:
                if (!task.isSuccessful()) {
                    TeamFragment.showError(((TeamDataListener) syncCallback.owner).fragment);
                    ((TeamDataListener) syncCallback.owner).fragment.startListening();
                    return;
                }
                ((TeamDataListener) syncCallback.owner).fragment.startListening();
                return;
        }
    }
}
