/*
 * Takes the notification permission screen along one full path in a single test. A signed-in user
 * with a goal opens the screen, and its primary button asks for POST_NOTIFICATIONS. The denial is
 * fed back by hand, and the same button then opens the app's notification settings. The title and
 * button text are read after each step to see which state the screen is in. The result from the
 * settings screen is delivered through the shadow activity.
 */
package com.zalrano.hydrocoach.ui.reminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.reminder.AnalyticsLogger;
import dates.DateKeys;

/**
 * The notification permission screen (API 33 and up): it explains and asks for POST_NOTIFICATIONS;
 * refused, it offers the app's notification settings; back from there with notifications on, it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderPermissionActivityTest {

    @Test
    public void requestsPermissionThenOpensNotificationSettings() {
        // the application starts as the system starts it: the startup provider runs the initializers
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        // The database and sign-in are reset so that nothing from an earlier test in the same
        // process is seen.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
        // a user with a goal passes the screens' gate (no redirect to intro or goal)
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2_000_000_000L);
        FirebaseDatabase.getInstance().getReference().child("users").child("u1").child("trgt")
                .child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        ShadowLooper.idleMainLooper();
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();
        // setup() creates, starts and resumes the screen; the check below shows that it stays open
        // for this user.
        ReminderPermissionActivity activity = Robolectric.buildActivity(ReminderPermissionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.title);
        TextView primary = activity.findViewById(R.id.btn_primary);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.reminder__shared_notification_rationale_title), title.getText().toString());

        primary.performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records the permission request instead of showing a system dialog, so the
        // answer has to be given by calling onRequestPermissionsResult with the recorded request
        // code.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull("the system dialog is asked for", request);
        assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"}, request.requestedPermissions);
        // With the denial, the screen switches to the denied title and an open-settings button,
        // and it stays open.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.reminder_permission_denied_title), title.getText().toString());
        assertEquals(activity.getString(R.string.open_settings), primary.getText().toString());
        assertFalse(activity.isFinishing());

        // the system dialog was shown once: the next click opens the app's notification settings
        primary.performClick();
        // The settings screen is started for a result, so its return comes back to this screen,
        // which then looks at notifications again.
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The package extra tells the system settings screen which app's notification settings to
        // show.
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // Notifications are turned on before the result is delivered. The result code is
        // RESULT_CANCELED, so the screen closes because notifications are enabled, not because of
        // any success code.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue("notifications on: the screen closes", activity.isFinishing());
    }
}
