/*
 * Completes the team-name save once a short-link build finishes. It climbs the listener chain to
 * reach the screen and the flags and profile loaded earlier. It then takes the link's last path
 * segment as the challenge suffix and saves all three together. The casts rely on the exact chain
 * built by IntakeUpdateListener kind 3; with any other arrangement they throw ClassCastException.
 */
package app.tasks;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;

import app.diary.RealtimeListener;
import app.elteren.pages.SyncCallback;
import app.intake.listeners.IntakeUpdateListener;

/**
 * The end of the team-name save when the challenge record has no short link yet (IntakeUpdateListener
 * kind 3 builds the team-up link first): the short link's last path segment becomes the record's
 * suffix and the challenge, profile and flags are then saved together. A failed or empty link gives
 * the screen's generic error and the input back.
 */
public final class SaveCompleteListener implements OnCompleteListener {
    public final IntakeUpdateListener listener;
    public final Challenge challenge;
    public final int kind;
    public final boolean retried;

    public SaveCompleteListener(IntakeUpdateListener listener, Challenge challenge, int kind, boolean retried) {
        this.listener = listener;
        this.challenge = challenge;
        this.kind = kind;
        this.retried = retried;
    }

    @Override
    public void onComplete(Task task) {
        // The same chain IntakeUpdateListener kind 3 walks: its parent holds the profile, whose
        // outer holds the flags, whose outer is the SyncCallback of the screen.
        final IntakeUpdateListener parentListener = (IntakeUpdateListener) listener.callback;
        final RealtimeListener profileListener = (RealtimeListener) parentListener.callback;
        final RealtimeListener flagsListener = (RealtimeListener) profileListener.outer;
        final SyncCallback syncCallback = (SyncCallback) flagsListener.outer;
        // The screen itself is the outer object of the listener that owns the SyncCallback.
        final PublicNameActivity activity = (PublicNameActivity) ((RealtimeListener) syncCallback.owner).outer;

        Uri shortLink = null;
        // A failed task, or a result of another type, leaves the link null, which is handled as a
        // failure below.
        if (task.isSuccessful() && task.getResult() instanceof ShortDynamicLink) {
            shortLink = ((ShortDynamicLink) task.getResult()).getShortLink();
        }
        String suffix = shortLink == null ? null : shortLink.getLastPathSegment();
        // Covers a null link, a link with no path segments and an empty segment alike; nothing is
        // saved in any of these cases.
        if (TextUtils.isEmpty(suffix)) {
            activity.onSaveFailed();
            return;
        }
        // The suffix is set before the save so the stored challenge carries it; e.g. a short link
        // whose path is /abc gives the suffix abc.
        challenge.setShortLinkSuffix(suffix);
        // The flags and profile are the payloads the chain's listeners loaded earlier, saved here
        // together with the challenge.
        PublicNameActivity.saveUserData(activity, challenge, (Flags) flagsListener.payload, (UserProfile) profileListener.payload);
    }
}
