/*
 * Runs a data export in the background and reports its progress and outcome through a single
 * notification (id 2) and a local broadcast. onHandleIntent reads the range and format extras into
 * static fields and rejects unsupported or empty requests. It then sizes a progress bar from the
 * number of days or intakes and hands the work to ExportUtils.Export with an
 * ExportProgressReporter. finishExport posts any error notification, broadcasts the result and
 * sets mFinished. onDestroy checks that flag and turns a notification left unfinished into an
 * "aborted" one.
 */
package com.zalrano.hydrocoach.util.statistic;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.sync.AgeConverter;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.ExportUtils;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;

import java.util.Calendar;
import java.util.Date;

public class DataExportService extends IntentService {

    private static final String TAG = LogTags.makeLogTag(DataExportService.class);

    /**
     * These request parameters are static, so they are shared by every instance and overwritten by
     * each new intent; they only hold meaning during the current onHandleIntent.
     */
    private static int dataType;
    private static int contentType;
    private static int compressionType;
    private static DiaryDay fromRecord;
    private static DiaryDay toRecord;
    private static String fileName;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Cleared at the start of each request and set only by finishExport; onDestroy reads it to
     * tell a completed run from one that was cut off.
     */
    private boolean mFinished = false;

    public DataExportService() {
        super("ExportService");
        // With redelivery on, an intent whose handling had not finished is delivered again if the
        // process is killed, so an interrupted export starts over.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mFinished = false;
        // The builder is created before any validation, so finishExport and onDestroy always have
        // a notification to update, even for rejected requests.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getApplicationContext().getString(R.string.statistic_export_notification_title))
                .setColor(getResources().getColor(R.color.app_primary))
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentInfo("0%")
                .setSmallIcon(R.drawable.export_notification_progress)
                .setTicker(getString(R.string.statistic_export_notification_ticker))
                .setOngoing(true)
                .setAutoCancel(false);


        final long from;
        if (intent.hasExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_FROM")) {
            // If the extra holds no long, the same sentinel is returned, so such a request falls
            // back to the 30-day window below.
            from = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_FROM", -5364666000000L);
        } else {
            // Without the extra, the start is the first recorded intake; if that helper returns
            // the sentinel, the 30-day fallback below also applies.
            from = DrinkReminderUtils.getFirstIntakeTime(this);
        }

        // Without a start date the export covers the last 30 days
        long backup;
        if (from == -5364666000000L) {
            final Calendar smallCal = Calendar.getInstance();
            smallCal.setTimeInMillis(System.currentTimeMillis());
            smallCal.add(Calendar.DAY_OF_YEAR, -30);

            backup = smallCal.getTimeInMillis();
        } else {
            backup = from;
        }

        // The defaults are exactly the accepted values (data 1, content 2, compression 3), so a
        // request without format extras passes the checks below.
        dataType = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_DATA_TYPE", 1);
        contentType = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_CONTENT_TYPE", 2);
        compressionType = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_COMPRESSION_TYPE", 3);


        toRecord = new DiaryDay(this, (
                intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_TO", System.currentTimeMillis())));

        fromRecord = new DiaryDay(this, backup);

        fileName = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_FILE_NAME");

        // The end day must be strictly after the start day, so a range inside a single diary day
        // is rejected as wrong data. Only content types 1 and 2, data type 1 and compression type
        // 3 are supported.
        boolean canStart = (toRecord.getDay() > fromRecord.getDay()) &&
                (contentType == 2 ||
                        contentType == 1) &&
                dataType == 1 &&
                compressionType == 3;

        if (!canStart) {
            finishExport(
                    getString(R.string.statistic_export_notification_content_wrong_data),
                    getString(R.string.statistic_export_notification_title_wrong_data));
            return;
        }

        int totalProgressCount = 0;

        // Content type 2 counts the days between the two diary days; type 1 counts the intakes
        // from the start of the first diary day to the end of the last.
        if (contentType == 2) {
            totalProgressCount = AgeConverter.daysBetween(
                    fromRecord.getDay(), toRecord.getDay());
        } else if (contentType == 1) {
            totalProgressCount = DrinkReminderUtils.countIntakes(
                    this, fromRecord.getDiaryDayStartTime(),
                    toRecord.getDiaryDayEndTime());
        }


        if (totalProgressCount > 0) {
            // The total is doubled before it goes to the reporter together with 2, and every later
            // display divides by 2 to recover the element count. Example: 15 days become 30
            // progress units, and the text still shows 15.
            totalProgressCount *= 2;
        }

        // A zero or negative count means nothing is in range; the no-data notification is shown
        // and Export is never called.
        if (totalProgressCount <= 0) {
            finishExport(
                    getString(R.string.statistic_export_notification_content_no_data),
                    getString(R.string.statistic_export_notification_title_no_data));
            return;
        }


        ExportProgressReporter progressNotifier = new ExportProgressReporter(
                mNotificationManager, mNotificationBuilder, totalProgressCount, 2);


        String contentText = null;

        if (contentType == 2) {
            contentText = String.format(
                    getString(R.string.statistic_export_notification_content_days),
                    totalProgressCount / 2);
        } else if (contentType == 1) {
            contentText = String.format(
                    getString(R.string.statistic_export_notification_content_intakes),
                    totalProgressCount / 2);
        }

        mNotificationBuilder
                .setContentTitle(getString(R.string.statistic_export_notification_title))
                .setContentText(contentText)
                .setProgress(totalProgressCount, 0, false);

        // Reusing id 2 makes every later notify replace this progress notification instead of
        // adding another.
        mNotificationManager.notify(2, mNotificationBuilder.build());

        Intent openIntent = null;
        Exception exception = null;

        try {
            // Export returns the intent that opens the result; a thrown exception and a null
            // intent both end in the same undefined-error notification.
            openIntent = ExportUtils.Export(getApplicationContext(), progressNotifier,
                    fileName, 0, 0, 0, fromRecord, toRecord, 0);
        } catch (Exception e) {
            LogTags.logError(TAG, "DataExportService - Exception", e);
            exception = e;
        }

        String errorMessage = null;

        if (exception != null) {
            errorMessage = getString(R.string.statistic_export_undefined_error);
        }

        if (openIntent == null) {
            errorMessage = getString(R.string.statistic_export_undefined_error);
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            finishExport( errorMessage,
                    getString(R.string.statistic_export_notification_title_finished_error));
            return;
        }


        String elementsText = "";

        if (contentType == 2) {
            // Because the count is doubled, a value above 2 means more than one element and picks
            // the plural. Example: one day gives 2 and the singular form.
            if (totalProgressCount > 2) {
                elementsText = getString(R.string.day_plural);
            } else {
                elementsText = getString(R.string.day_singular);
            }
        } else if (contentType == 1) {
            if (totalProgressCount > 2) {
                elementsText = getString(R.string.drink_plural);
            } else {
                elementsText = getString(R.string.drink_singular);
            }
        }

        // Start and end dates are formatted with the device's locale date format.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);

        BigTextStyle style =
                new BigTextStyle()
                        .setBigContentTitle(getString(R.string.statistic_export_notification_title_finished_expanded))
                        .bigText(getString(R.string.statistic_export_notification_content_finished_expanded,
                                totalProgressCount / 2, elementsText,
                                dateFormat.format(new Date(fromRecord.getDay())),
                                dateFormat.format(new Date(toRecord.getDay()))))
                        .setSummaryText(getString(R.string.statistic_export_notification_content_finished));


        // The success notification is no longer ongoing, and tapping it fires the intent returned
        // by Export. Request code 17 differs from the 18 used by createMainIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite one PendingIntent with the other.
        mNotificationBuilder
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.ic_menu_export_csv_white)
                .setContentTitle(getString(R.string.statistic_export_notification_title_finished,
                        totalProgressCount / 2, elementsText))
                .setContentText(getString(R.string.statistic_export_notification_content_finished))
                .setContentIntent(PendingIntent.getActivity(this, 17, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(style)
                .setOngoing(false)
                .setAutoCancel(false)
                .setContentInfo(null)
                .setColor(getResources().getColor(R.color.basic_green_dark));

        mNotificationManager.notify(2, mNotificationBuilder.build());

        // Null arguments skip the error notification; only the plain broadcast is sent and
        // mFinished is set.
        finishExport(null, null);
    }

    @Override
    public void onDestroy() {

        // The aborted state is shown only when a notification was built and finishExport never
        // ran, such as when the service is destroyed mid-export; tapping it opens MainActivity.
        if (mNotificationManager != null && mNotificationBuilder != null && !mFinished) {
            mNotificationBuilder
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setColor(getResources().getColor(R.color.basic_orange))
                    .setContentTitle(getString(R.string.statistic_export_notification_title_aborted))
                    .setContentText(getString(R.string.statistic_export_notification_content_aborted))
                    .setContentIntent(createMainIntent(DataExportService.this));
            mNotificationManager.notify(2, mNotificationBuilder.build());
        }

        super.onDestroy();
    }


    private static PendingIntent createMainIntent(Context context) {

        // Opens MainActivity with "no_sync" set to true and "nav_section" set to 2.
        return PendingIntent.getActivity(context, 18,
                new Intent(context, MainActivity.class).putExtra("no_sync", true).
                        putExtra("nav_section", 2),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private void finishExport(
            String errorMessage, String errorTitle) {

        Intent resultIntent = new Intent();
        resultIntent.setAction("com.zalrano.hydrocoach.BROADCAST_ACTION_EXPORT");

        // The error path needs both texts to be non-empty; with either missing, the current
        // notification is left as it is and the broadcast carries no error extras.
        if (!TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(errorTitle)) {
            mNotificationManager.notify(2,
                    mNotificationBuilder
                            .setContentTitle(errorTitle)
                            .setContentText(errorMessage)
                            .setSmallIcon(R.drawable.ic_menu_export_csv_white)
                            .setContentIntent(createMainIntent(this))
                            .setColor(getResources().getColor(R.color.basic_orange))
                            .setStyle(new BigTextStyle().setBigContentTitle(errorTitle).bigText(errorMessage))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setContentInfo(null)
                            .setProgress(0, 0, false)
                            .build());

            resultIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_ERROR_MESSAGE", errorMessage);
            resultIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_ERROR_TITLE", errorTitle);
        }

        // The broadcast is sent on every outcome, including wrong data and no data, so a listener
        // always learns that the request ended.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

        // This is set before the service stops so that onDestroy does not overwrite the final
        // notification with "aborted". The service stops itself once every queued request is handled.
        mFinished = true;
    }
}
