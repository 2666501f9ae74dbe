/*
 * Builder collects flags, all false by default, and build hands that same Builder object to the
 * helper, which reads the flags when run or show is called. run turns the update flags into extras
 * for UpdatePeripheryService and rebuilds the shortcuts directly; show builds a Dialog from the
 * window flags. execute and apply are other names for run, as several Builder setters are for one
 * flag.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;

import app.reminder.AnalyticsLogger;
import app.widget.intent.DrinkLogCrud;

/**
 * What the first Firebase version's settings pages bring up to date after a change, on the app's periphery update
 * (services.UpdatePeripheryService): the widgets, the permanent notification and the reminder schedule, and the
 * launcher's cup shortcuts; and the plain dialog the profile page shows. The Builder says which parts run and how the
 * dialog shows.
 */
public class DialogHelper {

    /**
     * Fields start false, so an unset part doesn't run and the dialog is neither cancelable nor
     * dimmed unless asked.
     */
    public static class Builder {
        private boolean widgets;
        private boolean notification;
        private boolean reminders;
        private boolean shortcuts;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private boolean dimBackground;
        private boolean fullscreen;

        public Builder refreshWidgets(boolean refresh) {
            widgets = refresh;
            return this;
        }

        public Builder updateWidgets(boolean update) {
            return refreshWidgets(update);
        }

        public Builder refreshNotification(boolean refresh) {
            notification = refresh;
            return this;
        }

        public Builder withNotificationUpdate(boolean update) {
            return refreshNotification(update);
        }

        public Builder updateNotifications(boolean update) {
            return refreshNotification(update);
        }

        public Builder withReminderUpdate(boolean update) {
            reminders = update;
            return this;
        }

        public Builder updateReminders(boolean update) {
            return withReminderUpdate(update);
        }

        /** The launcher's cup shortcuts, rebuilt from the loaded drinks as app.widget.intent.DrinkLogCrud does. */
        public Builder updateShortcuts(boolean update) {
            shortcuts = update;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setDimBackground(boolean dimBackground) {
            this.dimBackground = dimBackground;
            return this;
        }

        public Builder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public DialogHelper build() {
            return new DialogHelper(this);
        }
    }

    /**
     * The Builder itself, not a copy: setters called after build still change what run and show
     * do.
     */
    private final Builder options;

    private DialogHelper(Builder options) {
        this.options = options;
    }

    /** The update with the session's data (the periphery update reads it from the session). */
    public void execute(Context context, AppConfig config) {
        run(context);
    }

    public void apply(Context context) {
        run(context);
    }

    /** Starts the periphery update with the parts asked for, as the app's settings pages do after a change. */
    public void run(Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("UPDATE_ALL_WIDGETS", options.widgets);
        extras.putBoolean("UPDATE_PERMA_NOTIFICATION", options.notification);
        extras.putBoolean("SCHEDULE_DRINK_REMINDER", options.reminders);
        // One flag sets both schedule keys, so the reminders and the perma data update are always
        // asked for together.
        extras.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", options.reminders);
        // Started from the application context, so activities and services can both call run.
        context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, extras));
        if (options.shortcuts) {
            // Runs on the calling thread right after the service start is requested, with the
            // state AnalyticsLogger holds.
            DrinkLogCrud.updateShortcuts(context, AnalyticsLogger.getState());
        }
    }

    /** Shows the dialog on the activity. */
    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(options.cancelable);
        dialog.setCanceledOnTouchOutside(options.canceledOnTouchOutside);
        if (!options.dimBackground) {
            // Dialog windows dim what is behind them by default; clearing FLAG_DIM_BEHIND removes
            // that.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (options.fullscreen) {
            // Stretches the window to the whole screen; this is set before show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }
}
