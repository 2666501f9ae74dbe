/*
 * Presents notification access to the user with two buttons, whose clicks and results are handled
 * by listener and callback objects that receive this activity. onCreate binds the layout by hand
 * and throws if any required view is missing, then picks one of two texts. On API 33 and newer it
 * shows the rationale until the stored flag says the system permission dialog was shown; it shows
 * the disclaimer otherwise. Both result launchers are registered while the activity is
 * constructed, so they exist before it starts.
 */
package com.zalrano.hydrocoach.ui.reminder;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import binding.ReminderPermissionBinding;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.ui.BaseActivity;

import logging.ErrorLogger;

import g6.EnumMappers;

import reminder.NotificationSettingsClickListener;
import reminder.ReminderPermissionCallback;

import util.ValueUtils;

public class ReminderPermissionActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; the RequestPermission contract hands the callback with index 0
     * a Boolean for whether the permission was granted.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
            this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ReminderPermissionCallback(this, 0));

    /**
     * Registered early for the same reason; the callback with index 1 receives the result code and
     * data of an activity launched through this launcher.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher =
            this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ReminderPermissionCallback(this, 1));



    public ReminderPermissionBinding binding;

    public ReminderPermissionActivity() {
        super(ReminderPermissionActivity.class.getSimpleName());
    }

    /**
     * The caller is converted with EnumMappers.toErrorCode before it is stored under the key that
     * onCreate reads back with a default of -1.
     */
    public static Intent createIntent(Context context, int caller) {
        Intent intent = new Intent(context, ReminderPermissionActivity.class);
        intent.putExtra("reminderpermission.caller", EnumMappers.toErrorCode(caller));
        return intent;
    }

    @Override
    public final void onAccessChecked() {
        ReminderSettings.getReminderTypeSafely(AnalyticsLogger.getInstance().getReminderSettings());
    }

    @Override
    public final void onAccessGranted() {
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = this.getLayoutInflater().inflate(R.layout.activity_reminder_permission, null, false);
        // missingId always holds the ID being checked, so when a lookup returns null the exception
        // names that view; a layout without R.id.icon, for example, fails with the icon's resource
        // name.
        int missingId = R.id.btn_primary;
        Button primaryButton = (Button) ErrorLogger.findChildViewById(view, R.id.btn_primary);
        if (primaryButton != null) {
            missingId = R.id.btn_secondary;
            Button secondaryButton = (Button) ErrorLogger.findChildViewById(view, R.id.btn_secondary);
            if (secondaryButton != null) {
                missingId = R.id.icon;
                ImageView icon = (ImageView) ErrorLogger.findChildViewById(view, R.id.icon);
                if (icon != null) {
                    missingId = R.id.summary;
                    TextView summary = (TextView) ErrorLogger.findChildViewById(view, R.id.summary);
                    if (summary != null) {
                        missingId = R.id.title;
                        TextView title = (TextView) ErrorLogger.findChildViewById(view, R.id.title);
                        if (title != null) {
                            // The root is cast to FrameLayout, so a layout whose root has another
                            // type fails here with a ClassCastException.
                            FrameLayout root = (FrameLayout) view;
                            binding = new ReminderPermissionBinding(root, primaryButton, secondaryButton, icon, summary, title);
                            setContentView(root);

                            // Saved state takes precedence over the launching intent's extras, and
                            // with neither the caller lookup is skipped.
                            Bundle caller = savedInstanceState;
                            if (caller == null) {
                                caller = (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getExtras() : null;
                            }
                            if (caller != null) {
                                EnumMappers.toErrorValue(caller.getInt("reminderpermission.caller", -1));
                            }

                            ((Button) this.binding.primaryButton).setOnClickListener(new NotificationSettingsClickListener(this, 0));
                            ((Button) this.binding.secondaryButton).setOnClickListener(new NotificationSettingsClickListener(this, 1));

                            // Notifications need a runtime permission from API 33 on; below that
                            // the disclaimer is always shown.
                            if (Build.VERSION.SDK_INT >= 33) {
                                AppPreferences prefs = AppPreferences.getInstance(this);
                                // The flag is read from shared preferences on first use, cached on
                                // the preferences object and defaults to false when never stored.
                                if (prefs.notificationPermissionSystemDialogShown == null) {
                                    prefs.notificationPermissionSystemDialogShown = prefs.prefs.getBoolean("notificationPermissionSystemDialogShown", false);
                                }
                                if (!prefs.notificationPermissionSystemDialogShown) {
                                    this.updateContent(false);
                                } else {
                                    this.updateContent(true);
                                }
                            } else {
                                this.updateContent(true);
                            }

                            onSyncReady();
                            return;
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        super.onResume();

        onIntroReady();
    }

    /**
     * true shows the warning icon with the disclaimer texts and false the notification icon with
     * the rationale texts; only the primary button's label changes, and the secondary button is
     * left as it is.
     */
    public final void updateContent(boolean granted) {
        if (granted) {
            ((ImageView) this.binding.icon).setImageResource(R.drawable.ic_warning);
            ((TextView) this.binding.title).setText(R.string.reminder__shared_notification_disclaimer_title);
            ((TextView) this.binding.summary).setText(R.string.reminder__shared_notification_disclaimer_desc);
            ((Button) this.binding.primaryButton).setText(R.string.reminder__shared_notification_disclaimer_neg);
        } else {
            ((ImageView) this.binding.icon).setImageResource(R.drawable.ic_notification);
            ((TextView) this.binding.title).setText(R.string.reminder__shared_notification_rationale_title);
            ((TextView) this.binding.summary).setText(R.string.reminder__shared_notification_rationale_desc);
            ((Button) this.binding.primaryButton).setText(R.string.reminder__shared_notification_rationale_pos);
        }
    }

    /**
     * Reports to the base class that back navigation is not allowed on this screen.
     */
    @Override
    public final boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public final void handleEvent(DataSnapshot compareObj) {
        final DatabaseReference reference = compareObj.getRef();
        if (!ValueUtils.areEqual(reference.getKey(), "rmdr"))
        {
            if (!ValueUtils.areEqual(reference.getKey(), "noti")) {
                return;
            }
        }
    }

}
