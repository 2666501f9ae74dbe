/*
 * Handles the outcome of one write of a public name together with its profile and flags. On
 * failure it only shows the name error and leaves the screen open for another attempt. On success
 * it copies the written flags and profile into the in-memory user data, when that is loaded, then
 * closes the activity with RESULT_OK.
 */
package scheduling;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;

import app.reminder.AnalyticsLogger;

/**
 * Completion of PublicNameActivity's one write of the public name, profile and flags (kind 4).
 * When it went through, the written flags and profile become the session's, and the screen closes
 * with RESULT_OK; when it was refused (the name is taken), the name error is shown and the input
 * comes back.
 */
public final class SaveUserDataListener implements OnCompleteListener<Void> {
    public final PublicNameActivity activity;
    public final Flags flags;
    public final UserProfile profile;
    public final int kind;

    public SaveUserDataListener(PublicNameActivity activity, Flags flags, UserProfile profile, int kind) {
        this.activity = activity;
        this.flags = flags;
        this.profile = profile;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<Void> task) {
        PublicNameActivity activity = this.activity;
        // Every unsuccessful task, whatever its exception, leads to the same name error.
        if (!task.isSuccessful()) {
            activity.showNameError();
            return;
        }
        UserData data = AnalyticsLogger.getState().data;
        // With no user data loaded, the local copy isn't updated, but the screen still finishes
        // with RESULT_OK.
        if (data != null) {
            data.setFlags(flags);
            data.setProfile(profile);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
