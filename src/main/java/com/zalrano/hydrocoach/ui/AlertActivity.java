/*
 * Shows a drink-reminder popup when the next amount for the account active right now is above
 * zero; otherwise the activity finishes without showing anything. The message states that amount,
 * converted using the stored unit setting. The dialog offers drink and cancel buttons, plus snooze
 * when a snooze duration is set. A handler closes the popup after 30 seconds, and onDestroy
 * cancels that pending close.
 */
package com.zalrano.hydrocoach.ui;

import lib.time.core.Clock;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

/**
 * Activity to display a popup with a button for drinking directly
 * when drink reminders are turned on and it's time to drink.
 */
public class AlertActivity extends Activity {
    AlertDialog dialog;
    Handler handler = new Handler();
    /**
     * Posted only after the dialog shows, and removed in onDestroy so it cannot fire after the
     * activity is gone.
     */
    public Runnable timeoutRunnable = new AlertTimeoutRunnable(this);

    /**
     * Static, so it keeps the last stored unit across instances and stays 1 until a unit other
     * than -1 is read.
     */
    private static int refillAmount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intervals and the next amount are both computed for the account active at the current
        // time.
        ArrayList<Interval> intervals = DrinkReminderUtils.getIntervals(this,UserAccounts.getAccountAt(this, Clock.now()));
        int nextInterval = DrinkReminderUtils.getNextAmount(this, UserAccounts.getAccountAt(this, Clock.now()),intervals);
        // Zero or negative means nothing is due, so the activity ends and no dialog is built.
        if (nextInterval <= 0) {
            finish();
            return;
        }

        // A unit of -1 leaves refillAmount at its previous value.
        if (AppSettings.getInstance(this).getUnit() != -1) {
            refillAmount  = AppSettings.getInstance(this).getUnit();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification_drink_popup_title);
        builder.setIcon(R.drawable.ic_launcher);

        builder.setMessage(String.format(getString(R.string.notification_drink_popup_description_refill), UnitUtils.getRoundedLocalizedVolumeString(nextInterval, refillAmount)));


        // Back and outside touches do not close it, so it ends only through a button or the
        // timeout.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.notification_drink_popup_title), new AlertPositiveListener(this));

        if(AppSettings.getInstance(this).getSnoozeDuration() > 0) {
            builder.setNeutralButton(getString(R.string.notification_drink_popup_button_snooze), new AlertSnoozeListener(this));
        }
        builder.setNegativeButton(getString(android.R.string.cancel), new AlertCancelListener(this));

        dialog = builder.create();
        // If show throws, the error is reported and the timeout is never posted.
        try {
            dialog.show();
            // close the popup automatically after 30 seconds
            handler.postDelayed(timeoutRunnable, 30000);
        } catch (Exception e) {
            FirebaseCrash.log("Trying to show AlertActivity dialog - show Popup failed");
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }
}
