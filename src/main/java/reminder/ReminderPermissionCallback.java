/*
 * Handles activity results for the reminder permission screen, with kind choosing the handler.
 * Kind 0 takes the result of the notification permission request, and any other kind handles the
 * return from the settings screen. Either way, the activity finishes once notifications are
 * allowed; otherwise it stays open and its content changes to the denied state.
 */
package reminder;

import androidx.core.app.NotificationManagerCompat;

import androidx.activity.result.ActivityResultCallback;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;

public final class ReminderPermissionCallback implements ActivityResultCallback {
    public final ReminderPermissionActivity activity;
    public final int kind;

    public ReminderPermissionCallback(ReminderPermissionActivity reminderPermissionActivity, int i) {
        this.kind = i;
        this.activity = reminderPermissionActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0:
                // The result is unboxed directly, so kind 0 requires a non-null Boolean.
                Boolean granted = (Boolean) obj;
                int defaultValue = ReminderPermissionActivity.DEFAULT_VALUE;
                // A grant closes the screen. A denial swaps the icon, title, summary and both
                // button labels to other resources.
                if (granted.booleanValue()) {
                    this.activity.finish();
                    return;
                }
                ((ImageView) this.activity.binding.icon).setImageResource(2131231792);
                ((TextView) this.activity.binding.title).setText(2131951776);
                ((TextView) this.activity.binding.summary).setText(2131952543);
                ((Button) this.activity.binding.primaryButton).setText(2131952566);
                ((Button) this.activity.binding.secondaryButton).setText(2131951972);
                return;
            default:
                int defaultValue2 = ReminderPermissionActivity.DEFAULT_VALUE;
                // The returned object is ignored; whether notifications are allowed is read from
                // NotificationManagerCompat after the user comes back.
                NotificationManagerCompat checker = NotificationManagerCompat.from(this.activity.getApplicationContext());
                if (checker.areNotificationsEnabled()) {
                    this.activity.finish();
                    return;
                } else {
                    this.activity.updateContent(true);
                    return;
                }
        }
    }
}
