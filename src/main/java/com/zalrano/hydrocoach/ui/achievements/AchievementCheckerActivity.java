/*
 * Runs an achievement check over the user's daily drink totals and shows a spinner, a retry button
 * and error snackbars. onAccessChecked calls startCheck, which replaces any running
 * AchievementChecker and reads from the optional "start_from" day key onward. Depending on
 * AnalyticsLogger.useTimers, it attaches either a child listener with a one-second timeout or a
 * single-value listener. onStop and back both cancel the task, and back also returns
 * RESULT_CANCELED.
 */
package com.zalrano.hydrocoach.ui.achievements;

import app.dialogs.SwitchClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zalrano.hydrocoach.ui.BaseActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseException;

import achievement.AchievementChecker;
import achievement.CheckListener;
import achievement.CheckTimeoutTask;

import logging.ErrorLogger;

import java.util.HashMap;
import java.util.Timer;

import app.multiplex.ComponentAdapter;

import util.ValueUtils;

import app.reminder.AnalyticsLogger;

public class AchievementCheckerActivity extends BaseActivity {

	public static final int DEFAULT_FLAG = 0;

	static {
		ValueUtils.makeLogTag("AchievementCheckerActivity");
	}

	public ViewGroup rootLayout;
	public ProgressBar progressBar;
	public Button retryButton;
	public String checkFrom;
	/**
	 * Only one checker is kept; startCheck cancels a running one before creating the next.
	 */
	public AchievementChecker checkTask = null;
	public Snackbar snackbar;

	public AchievementCheckerActivity() {
		super("AchievementCheckerActivity");
	}

	@Override
	public final void onAccessChecked() {
		startCheck();
	}

	@Override
	public final void onAccessGranted() {
		// Switches from the loading state to the retry state: spinner hidden, retry button shown.
		progressBar.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
	}

	public final void showDatabaseError(DatabaseException exception) {
		ErrorLogger.log(exception);
		showMessage(getString(2131952321));
	}

	public final void showMessage(String message) {
		progressBar.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		// A null or empty message falls back to the generic error string, so the snackbar never
		// shows blank text.
		if (TextUtils.isEmpty(message)) message = getString(2131952321);
		snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	public final void startCheck() {
		if (snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
			snackbar = null;
		}

		progressBar.setVisibility(View.VISIBLE);

		if (snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
			snackbar = null;
		}

		retryButton.setVisibility(View.GONE);

		if (checkTask != null && checkTask.running) {
			checkTask.cancel();
		}
		String from = checkFrom;
		checkTask = new AchievementChecker(AnalyticsLogger.getState().getNotification(), from, this);
		// The new task is cancelled, then cancelled is cleared and running set before prepare; if
		// prepare marks it cancelled, the method returns before any query or listener is attached.
		checkTask.cancel();
		checkTask.cancelled = false;
		checkTask.running = true;
		checkTask.prepare();
		if (checkTask.cancelled) {
			return;
		}
		// Without a start key the whole history is read; startAt(from) on key order includes the
		// key equal to from and every key sorting after it.
		if (TextUtils.isEmpty(from)) {
			checkTask.query = AchievementChecker.drinkTotalsRef(checkTask.user).orderByKey();
		} else {
			checkTask.query = AchievementChecker.drinkTotalsRef(checkTask.user).orderByKey().startAt(from);
		}
		// Each run gets a fresh map, so values from an earlier run are not mixed in.
		checkTask.values = new HashMap<>();
		if (AnalyticsLogger.useTimers()) {
			checkTask.valueListener = new ComponentAdapter(checkTask, 28);
			Timer timer = checkTask.timeoutTimer;
			if (timer != null) {
				timer.cancel();
			}
			(checkTask.timeoutTimer = new Timer()).schedule(new CheckTimeoutTask(checkTask, 0), 1000L);
			checkTask.query.addChildEventListener(checkTask.valueListener);
			return;
		}
		CheckListener listener = new CheckListener(checkTask, 0);
		checkTask.singleListener = listener;
		checkTask.query.addListenerForSingleValueEvent(listener);
	}

	@Override
	public final void onBackPressed() {
		if (checkTask != null) {
			checkTask.cancel();
		}
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131623966);

		rootLayout = (ViewGroup) findViewById(2131428292);
		progressBar = (ProgressBar) findViewById(2131428246);
		retryButton = (Button) findViewById(2131427525);
		retryButton.setOnClickListener(new SwitchClickListener(this, 17));

		if (getIntent() == null)
			checkFrom = null;
		else
			checkFrom = getIntent().getStringExtra("start_from");

		onSyncReady();
	}

	@Override
	public final void onResume() {
		super.onResume();
		onIntroReady();
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Each start resets the screen to loading: spinner shown, snackbar dismissed, retry
		// hidden.
		progressBar.setVisibility(View.VISIBLE);
		if (snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
			snackbar = null;
		}
		retryButton.setVisibility(View.GONE);
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Cancelling here keeps a check from running on while the screen is stopped.
		if (checkTask != null) checkTask.cancel();
	}

	/** The achievement check, from the day key startFrom on (none: the whole history). */
	public static Intent createIntent(Context context, String startFrom) {
		Intent intent = new Intent(context, AchievementCheckerActivity.class);
		// An empty string is treated like null, so the extra is omitted and onCreate reads
		// checkFrom as null.
		if (!TextUtils.isEmpty(startFrom)) {
			intent.putExtra("start_from", startFrom);
		}
		return intent;
	}
}
