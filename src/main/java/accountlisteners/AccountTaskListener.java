/*
 * Routes the completion of the account screen's tasks by the kind fixed at construction, acting on
 * the activity it holds. Kind 0 acts without looking at the task. Every other kind branches on
 * isSuccessful: it either returns RESULT_OK with a boolean extra and finishes, or re-enables the
 * inputs.
 */
package accountlisteners;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;

/**
 * The end of the account screen's two requests. kind 0: the sign-out finished; the intro opens
 * in a new task. kind 1: the name update finished; on success the screen closes and tells the
 * main screen to rebuild its drawer header ("profile.updated"), on failure the inputs are usable
 * again.
 */
public final class AccountTaskListener implements OnCompleteListener {
    public final AccountActivity activity;
    public final int kind;

    public AccountTaskListener(AccountActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 0:
                activity.startActivity(IntroActivity.createIntent(activity));
                activity.finish();
                return;
            default:
                if (task.isSuccessful()) {
                    Intent data = new Intent();
                    data.putExtra("profile.updated", true);
                    // The starting screen reads the flag from this result Intent.
                    activity.setResult(AccountActivity.RESULT_OK, data);
                    activity.finish();
                } else {
                    // The screen stays open and no result is set.
                    activity.enableInputs();
                }
                return;
        }
    }
}
