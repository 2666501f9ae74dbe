/*
 * Posts a re-engagement notification when a broadcast with the matching action arrives, unless
 * both NotificationGate checks hold. The text, day count and source come from intent extras, with
 * fallbacks for missing values. They go both into the tap intent that opens MainActivity and into
 * an analytics event. ReminderScheduler is called after each posted notification.
 */
package com.zalrano.hydrocoach.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.ReminderScheduler;

public class ReengagementNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing or different action returns before anything is posted or tracked.
        if (intent == null || TextUtils.isEmpty(intent.getAction()) || !intent.getAction().equals("com.zalrano.hydrocoach.REENGAGEMENT_NOTI")) {
            return;
        }

        if (NotificationGate.isEngaged(context) && NotificationGate.isActive(context)) {
            return;
        }

        String str = intent.getStringExtra("reengagement_noti_text");
        if (TextUtils.isEmpty(str))
            str = context.getString(R.string.reminder_short_text_second_glas_delay_1x_7);

        // A missing day count stays -1 and is passed on as such to the tap intent and both event
        // labels.
        int days = intent.getIntExtra("reengagement_noti_days", -1);

        String source = intent.getStringExtra("reengagement_noti_source");
        if (TextUtils.isEmpty(source))
            source = "empty";

        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setAction("com.zalrano.hydrocoach.OPEM_FROM_REENGAGEMENT_NOTI");
        openIntent.putExtra("reengagement_noti_days", days);
        openIntent.putExtra("reengagement_noti_source", source);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent, so each new
        // notification replaces its extras.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle("Hydro Coach")
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setColor(context.getResources().getColor(R.color.basic_blue))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentText(str).setSmallIcon(R.drawable.ic_drink_notification)
                .setContentIntent(PendingIntent.getActivity(context, 1018, openIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        // The fixed id 4 makes a new notification replace one still shown from here.
        NotificationManagerCompat.from(context).notify(4, mBuilder.build());

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        tracker.trackEvent("Reengagement", String.format("notify to reengage (%s days)", days), String.format("notify to reengage - %s days after install - source: %s", days, source));

        ReminderScheduler.schedule(context, ReengagementNotificationReceiver.class.getSimpleName());
    }
}
