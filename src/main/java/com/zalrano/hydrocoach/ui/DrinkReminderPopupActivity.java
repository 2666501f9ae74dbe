/*
 * Shows a drink-reminder dialog on a transparent theme once the base class's gated flow reaches
 * applyTheme. The start gate opens in onCreate and the resume gate in onResume. applyTheme reads
 * the user's totals and reminder settings and finishes at once when nothing remains; otherwise it
 * shows a dialog that cannot be cancelled and posts a 30-second timeout that acts as a snooze.
 * Each button handler stops the timeout, logs analytics, updates the shared snooze count, cancels
 * the reminder, refreshes through DialogHelper and finishes; drink also opens the main screen.
 */
package com.zalrano.hydrocoach.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.core.data.AppConfig;
import com.zalrano.hydrocoach.core.data.AppPreferences;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.util.ActivityLaunchHelper;
import com.zalrano.hydrocoach.util.ActivityStateHelper;
import com.zalrano.hydrocoach.util.DialogHelper;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.ReminderTimes.HydrationTimeUtils;

public class DrinkReminderPopupActivity extends BaseSecurityActivity {

    /**
     * Reminder settings read in applyTheme. The handlers skip analytics when this is null and pass
     * it as-is to the DayRecord helpers.
     */
    private DayRecord reminder;
    private AlertDialog dialog;
    /**
     * Created in applyTheme and set back to null by stopTimeout, so a null handler means no
     * timeout is pending.
     */
    private Handler handler;
    private Runnable timeoutRunnable;

    public DrinkReminderPopupActivity() {
        super("DrinkReminderPopupActivity");
        this.reminder = null;
        this.dialog = null;
        this.handler = null;
        // Runs once the dialog has been shown for 30 seconds; it snoozes only if the activity is
        // not finishing and user data exists.
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (AppConfig.hasUserData()) {
                        onSnoozeClicked();
                    }
                }
            }
        };
    }

    @Override
    protected int getThemeResource() {
        return R.style.TransparentAppThemeDark;
    }

    @Override
    protected boolean shouldLockPortrait() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resume gate opens in onResume, so the dialog appears only after both gates are open
        // and the config is ready.
        openStartGate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openResumeGate();
    }

    @Override
    protected void applyTheme() {
        // A remaining value of zero or less finishes the activity without showing the dialog.
        final long _timeBefore = HydrationTimeUtils.getRemaining(AppConfig.getUserData().getGoal(),
                                                      AppConfig.getUserData().getConsumed());
        reminder = AppConfig.getUserData().getReminderSettings();
        if ((_timeBefore <= 0)) {

            finish();

            return;
        }

        dialog = createDialog();
        dialog.show();

        try
        {
            // Removing any earlier callback first keeps applyTheme from leaving two timeouts
            // pending.
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            handler = new Handler();

            // 1000*30 milliseconds is 30 seconds.
            handler.postDelayed(timeoutRunnable, 1000*30);

        } catch (Exception ex) {
            ErrorReporter.log("Trying to show AlertActivity dialog - show Popup failed");
            ErrorReporter.logException(ex);
        }
    }

    @Override
    protected void onPause() {
        // Pausing cancels the timeout. Because applyTheme runs only once per launch, the timer is
        // not restarted on the next resume.
        stopTimeout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        stopTimeout();
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onFlowComplete() {
        // nothing to do
    }

    private AlertDialog createDialog() {

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        builder.setTitle(R.string.notification_drink_popup_title);
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setMessage(
                this.getString(R.string.notification_drink_popup_description_refill));

        // The back key cannot dismiss the dialog; the user must press a button or wait for the
        // timeout.
        builder.setCancelable(false);

        builder.setPositiveButton(
                getString(R.string.notification_drink_popup_title),
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(
                          DialogInterface dialog,
                          int whichButton) {
                      onDrinkClicked();
                  }

              });
        builder.setNegativeButton(getString(android.R.string.cancel),
                         new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                onCancelClicked();
            }
        });
        // The snooze button appears only when the repeat count is positive; with 0 repeats only
        // the drink and cancel buttons remain.
        if (DayRecord.getReminderRepeatCountSafely(reminder) > 0)
        {
            builder.setNeutralButton(getString(R.string.notification_drink_popup_button_snooze),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                onSnoozeClicked();
                            }
                        });
        }

        // Create the AlertDialog
        return builder.create();
    }

    private void onDrinkClicked() {

        stopTimeout();

        if (reminder != null) {
            AnalyticsTracker.getInstance(this).logReminderDrink(reminder);
        }

        final AppPreferences _preferences =
                AppPreferences.getInstance(this);
        // Resetting to 0 gives the next reminder cycle its full snooze allowance again.
        _preferences.setSnoozeCount(0);

        ActivityLaunchHelper.cancelReminder(this);
        final DialogHelper _helper = (new DialogHelper.Builder()).setForceUpdate(true).build();
        if (AppConfig.isInitialized()) {
            _helper.refreshWithData(this, AppConfig.getUserData());
        } else {
            _helper.refresh(this);
        }

        startActivity(MainActivity.getLaunchIntent(this, 30));

        finish();
    }

    private void onCancelClicked() {

        stopTimeout();

        if (reminder != null) {
            AnalyticsTracker.getInstance(this).logReminderCancel(reminder);
        }

        final AppPreferences _preferences =
                AppPreferences.getInstance(this);
        _preferences.setSnoozeCount(0);

        ActivityLaunchHelper.cancelReminder(this);
        final DialogHelper _helper = (new DialogHelper.Builder()).setForceUpdate(true).build();
        if (AppConfig.isInitialized()) {
            _helper.refreshWithData(this, AppConfig.getUserData());
        } else {
            _helper.refresh(this);
        }

        finish();
    }

    private void onSnoozeClicked() {

        stopTimeout();

        if (reminder != null) {
            AnalyticsTracker.getInstance(this).logReminderSnooze(reminder);
        }

        // With a repeat count of 3 and a snooze count of 2, the count rises to 3 and a new
        // reminder is scheduled. On the next snooze, 3 < 3 is false, so the count resets to 0 and
        // nothing is scheduled.
        if (AppPreferences.getInstance(this).getSnoozeCount() <
            DayRecord.getReminderRepeatCountSafely(reminder)) {

            AppPreferences.getInstance(this).incrementSnoozeCount();

            ActivityStateHelper.scheduleReminder(this, DayRecord.getRemindDelaySafely(reminder));
        } else {
            AppPreferences.getInstance(this).setSnoozeCount(0);
        }

        ActivityLaunchHelper.cancelReminder(this);
        final DialogHelper _helper = (new DialogHelper.Builder()).setForceUpdate(true).build();
        if (AppConfig.isInitialized()) {
            _helper.refreshWithData(this, AppConfig.getUserData());
        } else {
            _helper.refresh(this);
        }

        finish();
    }

    /**
     * Calling this more than once is harmless, because handler is null after the first call.
     */
    private void stopTimeout() {

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }
    }
}
