package reminder;

import permissions.PermissionChecker;

import lifecycle.a_2;
import lifecycle.b_2;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;

/**
 * Kind 0 handles the notification permission result. Any other kind handles a return from a
 * launched screen and re-checks the permission itself.
 */
public final class ReminderPermissionCallback implements b_2 {
    public final ReminderPermissionActivity activity;
    public final int kind;

    public ReminderPermissionCallback(ReminderPermissionActivity reminderPermissionActivity, int i) {
        this.kind = i;
        this.activity = reminderPermissionActivity;
    }

    @Override
    public final void d(Object obj) {
        switch (this.kind) {
            case 0:
                Boolean granted = (Boolean) obj;
                int defaultValue = ReminderPermissionActivity.DEFAULT_VALUE;
                // Granted closes the screen. Refused swaps the icon, title, message and both
                // button labels in place.
                if (granted.booleanValue()) {
                    this.activity.finish();
                    return;
                }
                ((ImageView) this.activity.binding.iconView).setImageResource(2131231792);
                ((TextView) this.activity.binding.titleView).setText(2131951776);
                ((TextView) this.activity.binding.messageView).setText(2131952543);
                ((Button) this.activity.binding.positiveButton).setText(2131952566);
                ((Button) this.activity.binding.negativeButton).setText(2131951972);
                return;
            default:
                a_2 result = (a_2) obj;
                int defaultValue2 = ReminderPermissionActivity.DEFAULT_VALUE;
                // The result object is ignored; the current permission state decides between
                // finishing and updateContent(true).
                PermissionChecker checker = new PermissionChecker(this.activity.getApplicationContext());
                if (checker.isGranted()) {
                    this.activity.finish();
                    return;
                } else {
                    this.activity.updateContent(true);
                    return;
                }
        }
    }
}
