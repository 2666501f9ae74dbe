/*
 * Exports history data for a date range as a CSV file in the background and reports back to a
 * StatisticFragment. doInBackground builds a WeekStats through HistoryReports, writes its CSV to
 * app storage and returns a FileProvider Uri, or null on any failure. Progress published through
 * postProgress reaches onProgressUpdate on the main thread and advances the fragment's bar.
 * onPostExecute then opens or shares the file, may post a notification and dismisses the dialog.
 */
package app.dashboard;

import app.notification.DrinkNotifications;
import app.reminder.AnalyticsLogger;
import app.stats.HistoryReports;
import app.stats.WeekStats;

import goal.GoalCalculator;
import logging.ErrorLogger;
import units.UnitType;
import util.ValueUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.joda.time.DateTime;

public final class StatisticExportTask extends AsyncTask {
    /**
     * A weak reference does not keep the context alive; once the context has been collected,
     * doInBackground returns null without writing.
     */
    public final WeakReference contextRef;
    public final StatisticFragment callback;

    public StatisticExportTask(Context context, StatisticFragment onVarious) {
        this.contextRef = new WeakReference<>(context);
        this.callback = onVarious;
    }

    /**
     * publishProgress is protected, so this static lets other classes that hold the task post
     * progress.
     */
    public static void postProgress(StatisticExportTask task, Object[] values) {
        task.publishProgress(values);
    }

    @Override
    public final Object doInBackground(Object[] input) {
        // Input is positional: 0 start, 1 end, 2 goal calculator, 3 first date, 4 and 5 the two
        // maps, 6 last update as Long, 7 file name, in the order startExport passes them.
        DateTime startTime = (DateTime) input[0];
        DateTime endTime = (DateTime) input[1];
        StatisticExportTask listener = this;
        WeekStats weekStats = HistoryReports.buildHistory(startTime, endTime, (GoalCalculator) input[2], (DateTime) input[3], (HashMap) input[4], (HashMap) input[5], (Long) input[6], false, listener);
        Context context = (Context) this.contextRef.get();
        UnitType unitType = AnalyticsLogger.getInstance().getUnitType();
        String obj = String.valueOf(input[7]);
        if (context == null) {
            return null;
        }
        // An empty name falls back to the name HistoryReports derives from the range.
        String fileNameToSave = TextUtils.isEmpty(obj) ? HistoryReports.exportFileName(startTime, endTime) : obj;
        try {
            // Mode 0 opens the file privately in getFilesDir(), replacing any earlier content;
            // that is the same path the Uri below is built from.
            FileOutputStream f = context.openFileOutput(fileNameToSave, 0);
            f.write(HistoryReports.toCsv(context, unitType, weekStats, listener).getBytes());
            f.close();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            Log.e("StatisticUtils2233", "error creating file", e);
            return null;
        }
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; that case also returns null.
            return FileProvider.getUriForFile(context, "com.zalrano.hydrocoach.export", new File(context.getFilesDir(), fileNameToSave));
        } catch (IllegalArgumentException e2) {
            ErrorLogger.logException(e2);
            Log.e("StatisticUtils2233", "Error creating uri for file: ".concat(fileNameToSave), e2);
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        Uri exportFileUri = (Uri) result;
        StatisticFragment payload = this.callback;
        // Nothing happens once onStop has cancelled the task or the fragment is no longer added.
        if (payload != null && !isCancelled()) {
            StatisticFragment fragment = payload;
            if (fragment.isAdded()) {
                int i = StatisticFragment.DEFAULT_MODE;
                fragment.busy = false;
                // The view intent is preferred; the share intent for the fragment's range is the
                // fallback.
                Intent openIntent = DrinkNotifications.createCsvViewIntent(fragment.getActivity(), exportFileUri);
                if (openIntent == null) {
                    openIntent = DrinkNotifications.createShareIntent(fragment.getActivity(), exportFileUri, fragment.startTime, fragment.endTime);
                }
                // A null Uri or no usable intent leads to the error message at the end instead.
                if (exportFileUri != null && openIntent != null) {
                    Activity activity = fragment.getActivity();
                    DateTime startTime = fragment.startTime;
                    DateTime endTime = fragment.endTime;
                    if (activity != null) {
                        Intent fileIntent = DrinkNotifications.createCsvViewIntent(activity, exportFileUri);
                        Intent rangeIntent = DrinkNotifications.createShareIntent(activity, exportFileUri, startTime, endTime);
                        if (fileIntent != null || rangeIntent != null) {
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
                            // The notification is posted only when notifications are enabled. The file still opens
                            // either way.
                            if (notificationManager.areNotificationsEnabled()) {
                                DrinkNotifications.createMiscChannel(activity);
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "miscellaneous-notification");
                                builder.setSmallIcon(2131231724);
                                builder.setOngoing(false);
                                builder.setAutoCancel(false);
                                builder.setLargeIcon(null);
                                builder.setShowWhen(false);
                                builder.setLocalOnly(true);
                                builder.setColor(ContextCompat.getColor(activity, 2131100111));
                                builder.setContentTitle(activity.getString(2131953244, String.valueOf(ValueUtils.daysBetween(startTime.getMillis(), endTime.getMillis())),
                                        activity.getString(2131951938)));
                                builder.setContentText(activity.getString(2131953236));
                                // Tapping opens the view intent if there is one, else the share
                                // intent; request codes 57 and 56 keep the two PendingIntents from
                                // matching each other.
                                builder.setContentIntent(PendingIntent.getActivity(activity, 57, fileIntent != null ? fileIntent : rangeIntent,
                                        201326592));
                                // second action opens the range view when both intents exist
                                if (rangeIntent != null && fileIntent != null) {
                                    NotificationCompat.Action action = new NotificationCompat.Action(2131231915, activity.getString(2131952022),
                                            PendingIntent.getActivity(activity, 56, rangeIntent, 201326592));
                                    builder.addAction(action);
                                }
                                // The fixed id 2 makes a new export replace the previous export
                                // notification.
                                notificationManager.notify(2, builder.build());
                            }
                        }
                    }
                    fragment.getActivity().startActivity(openIntent);
                    fragment.dismiss();
                    return;
                }
                fragment.showMessage(fragment.getString(2131953258));
            }
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        // The values are not read; each call advances the fragment's progress by one.
        Integer[] args = (Integer[]) values;
        StatisticFragment payload = this.callback;
        if (payload != null && !isCancelled()) {
            StatisticFragment fragment = payload;
            if (fragment.isAdded()) {
                int i = StatisticFragment.DEFAULT_MODE;
                fragment.incrementProgress();
            }
        }
    }
}
