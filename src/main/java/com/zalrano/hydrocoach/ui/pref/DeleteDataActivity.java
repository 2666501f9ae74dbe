/*
 * Runs one account or drink deletion as soon as the screen is created, with the work chosen by
 * intent extras. The flags are checked in order: deleting all data wins over deleting all drinks,
 * which wins over deleting by date range. startDeletion shows the progress views, and showError
 * swaps them for the action button and a snackbar. Successful paths leave through openMainActivity
 * or through the completion callbacks, and back presses do nothing.
 */
package com.zalrano.hydrocoach.ui.pref;

import app.dialogs.SwitchClickListener;

import app.intake.listeners.IntakeCallback;

import androidx.core.app.NotificationManagerCompat;

import com.firebase.ui.auth.AuthUI;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import com.bumptech.glide.UserAndUiHelpers;
import com.bumptech.glide.HydroCoachUtils;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

import util.ValueUtils;

import base.CoreActivity;


import dates.DateKeys;

import days.DayRepository;

import app.reminder.AnalyticsLogger;


import app.dispatch2.Dispatcher2;

import app.notification.DrinkNotifications;

import app.util.ConverterHelper;

public class DeleteDataActivity extends CoreActivity {

  public static final String TAG = ValueUtils.makeLogTag("DeleteDataActivity");
  public Button actionButton;
  public ProgressBar progressBar;
  public TextView statusText;
  public Snackbar snackbar;
  public ViewGroup panelState;
  public boolean deleteAllData;
  public boolean deleteAllDrinks;
  public boolean deleteDrinksByDate;

  public long deleteFrom;
  public long deleteTo;

  public static Intent createIntent(FragmentActivity context, boolean key_delete_all_data,
                                    boolean key_delete_all_drinks, boolean key_delete_drinks_by_date, long key_delete_from, long key_delete_to) {
    Intent i = new Intent(context, DeleteDataActivity.class);
    i.putExtra("delete_all_data", key_delete_all_data);
    i.putExtra("delete_all_drinks", key_delete_all_drinks);
    i.putExtra("delete_drinks_by_date", key_delete_drinks_by_date);
    i.putExtra("delete_from", key_delete_from);
    i.putExtra("delete_to", key_delete_to);

    // Together these flags start this screen in a new task, which replaces any activities already
    // in the current one.
    i.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK
    );
    return i;
  }

  @Override
  public final void onBackPressed() {
  }

  public final void openMainActivity() {
    Intent i = MainActivity.createIntent(this, 35);
    // CLEAR_TOP removes any activities above an existing main screen in the task.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    startActivity(i);
    finish();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(2131624004);

    Intent i = getIntent();
    // Without an intent nothing is deleted, and the user goes straight to the main screen.
    if (i != null) {
      this.panelState = (ViewGroup) findViewById(R.id.root);
      this.statusText = (TextView) findViewById(R.id.error);
      this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);

      this.deleteAllData = i.getBooleanExtra("delete_all_data", false);
      this.deleteAllDrinks = i.getBooleanExtra("delete_all_drinks", false);
      this.deleteDrinksByDate = i.getBooleanExtra("delete_drinks_by_date", false);
      // When the extras are absent, both ends of the range fall back to the same default.
      this.deleteFrom = i.getLongExtra("delete_from", -5364666000000L);
      this.deleteTo = i.getLongExtra("delete_to", -5364666000000L);

      this.actionButton = (Button) findViewById(R.id.action_button);

      this.actionButton.setOnClickListener(new SwitchClickListener(this, 6));

      CoreActivity.applyInsets(this.panelState);

      startDeletion();
    } else {
      openMainActivity();
    }
  }


  public final void showError(String msg) {
    this.progressBar.setVisibility(View.GONE);
    this.statusText.setVisibility(View.GONE);
    this.actionButton.setVisibility(View.VISIBLE);

    // A null or empty message falls back to a generic string resource.
    msg = TextUtils.isEmpty(msg)
        ? getString(2131952321)
        : msg;

    this.snackbar = ThemeHelpers.makeSnackbar(
        this.panelState,
        msg,
        0);

    this.snackbar.show();
  }

  public final void startDeletion() {
    this.progressBar.setVisibility(View.VISIBLE);
    this.statusText.setVisibility(View.VISIBLE);
    this.actionButton.setVisibility(View.GONE);

    // A snackbar left over from an earlier failure is dismissed when a new attempt starts.
    if (this.snackbar != null && this.snackbar.isShown()) {
      this.snackbar.dismiss();
      this.snackbar = null;
    }


    if (deleteAllData) {
      // Being offline stops everything before any local state is touched.
      if (!ValueUtils.isOnline(this)) {
        showError(getString(2131952320));
        return;
      }

      // Reminders, the scheduled job, the drink notification and notification id 1 are cancelled,
      // and the logger state is cleared. All of this happens before the signed-in check, so it
      // still takes effect when no user is found.
      ConverterHelper.disableUnsupportedTransactions(this);

      HydroCoachUtils.cancelDrinkReminder(this);

      JobScheduler scheduler =
          (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
      if (scheduler != null) {
        scheduler.cancel(12466);
      }

      DrinkNotifications.cancelDrinkNotification(this);

      NotificationManagerCompat.from(this).cancel(null, 1);

      AnalyticsLogger.setInstance(null);

      if (FirebaseAuth.getInstance().getCurrentUser() == null) {
        showError(null);
        return;
      }

      // Writing null to the user's database node removes all of its data. The account itself is
      // then deleted, and Dispatcher2 handles the result when that completes.
      UserAndUiHelpers
          .userRef(FirebaseAuth.getInstance().getCurrentUser())
          .setValue(null);

      AuthUI
          .getInstance()
          .delete(getApplicationContext())
          .addOnCompleteListener(new Dispatcher2(this, 10));
    } else if (deleteAllDrinks) {
      // The null values make updateChildren remove both children in one update.
      HashMap<String, Object> drnk = new HashMap<>();
      drnk.put("drnk", null);
      drnk.put("drnk-i", null);

      UserAndUiHelpers
          .userRef(FirebaseAuth.getInstance().getCurrentUser())
          .updateChildren(drnk);

      // The main screen opens right away without waiting for the update to finish.
      openMainActivity();
    } else if (deleteDrinksByDate) {
      Pattern pattern = DateKeys.pattern;
      // Both instants are turned into day keys, so the range covers whole days.
      String startDate = DateKeys.dayKey(new DateTime(deleteFrom));
      String endDate = DateKeys.dayKey(new DateTime(deleteTo));

      // startAt and endAt include both end keys. IntakeCallback receives the matching totals along
      // with the two keys.
      DayRepository.totalsRef().orderByKey()
          .startAt(startDate)
          .endAt(endDate)
          .addListenerForSingleValueEvent(new IntakeCallback(this, startDate, endDate, 1));

    }
  }
}
