/*
 * Holds the already-inflated views of the reminder permission screen in final fields, each set
 * once in the constructor. Nothing here inflates views or looks them up; the caller supplies every
 * view. getRoot hands back the FrameLayout that contains them all.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of layout activity_reminder_permission (the view binding of ReminderPermissionActivity). */
public final class ReminderPermissionBinding {
    public final FrameLayout root;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final ImageView icon;
    public final TextView summary;
    public final TextView title;

    public ReminderPermissionBinding(FrameLayout root, Button primaryButton, Button secondaryButton, ImageView icon, TextView summary, TextView title) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.icon = icon;
        this.summary = summary;
        this.title = title;
    }

    public View getRoot() {
        return root;
    }
}
