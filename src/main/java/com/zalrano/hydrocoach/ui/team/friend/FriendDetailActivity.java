/*
 * Shows a friend's public profile from pub/users/<friend id>: the name, the avatar, and today's
 * intake against the target, as text and as a 0..100 progress bar. onCreate reads the friend id
 * from the starting intent. onAccessChecked loads today's reminder window, the unit type and a
 * unit-less formatter, then attaches a value listener and an optional one-second timer; onStop
 * removes both. bindProfile reads all of these fields, so onAccessChecked must run before it.
 */
package com.zalrano.hydrocoach.ui.team.friend;

import app.dialogs.ActionClickListener;
import app.dialogs.SimpleClickListener;

import app.elteren.pages.SyncCallback;




import app.team.DelayedMainThreadTask;

import app.account.AccountInfo;

import com.google.firebase.database.DatabaseReference;

import app.dialog.AlertDialogBuilder;

import app.alert.AlertParams;

import base.CoreActivity;

import app.reminder.AnalyticsLogger;

import units.AmountFormatter;
import units.UnitType;

import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Timer;

public class FriendDetailActivity extends BaseActivity {
	public static final int DEFAULT_RESULT_CODE = 0;

	/**
	 * Read from the intent extra fried_user_id and used as the last path segment of the profile
	 * reference.
	 */
	public String friendUserId = null;
	public Challenge friendProfile = null;
	public DatabaseReference profileRef = null;
	public SyncCallback profileListener = null;
	/**
	 * Today's reminder window; bindProfile counts intake only when the profile's last update falls
	 * inside its nextWindow.
	 */
	public ReminderWindow updateChecker;

	public Timer refreshTimer;

	public ViewGroup rootView;
	public TextView nameView;
	public ImageView avatarView;
	public ProgressView progressView;
	public ProgressBar progressBar;
	public Toolbar toolbar;
	public TextView intakeView;
	public TextView targetView;
	public UnitType goalSettings;
	/**
	 * Built in onAccessChecked from goalSettings, so it formats amounts in the user's own unit
	 * type.
	 */
	public AmountFormatter formatter;

	public FriendDetailActivity() {
		super("FriendActivity");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);
		rootView = findViewById(R.id.root_view);
		nameView = findViewById(R.id.name_view);
		avatarView = findViewById(R.id.avatar_view);
		progressView = findViewById(R.id.progress_view);
		toolbar = findViewById(R.id.toolbar);
		progressBar = findViewById(R.id.amount_progress);
		intakeView = findViewById(R.id.amount_view);
		targetView = findViewById(R.id.target_view);
		AppBarLayout appbarLayout = findViewById(R.id.appbar_layout);

		CoreActivity.applyInsets(rootView,false,appbarLayout,null);

		progressView.showDefault();
		toolbar.setEnabled(false);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// getExtras() is dereferenced directly, so the activity must be started with extras that
		// carry this key.
		friendUserId = getIntent().getExtras().getString("fried_user_id");

		onSyncReady();
	}

	@Override
	public final void onAccessGranted() {
	}

	@Override
	public final void onAccessChecked() {
		// Recomputed on each call, so the window and unit type follow the current stored state.
		updateChecker = ReminderWindows.findTodayWindow(AnalyticsLogger.getState().getReminder());
		goalSettings = AnalyticsLogger.getState().getUnitType();

		AmountFormatter instance = new AmountFormatter(goalSettings);
		// Amounts are formatted as bare numbers, without the unit suffix.
		instance.showUnit = false;
		formatter = instance;

		progressView.showDefault();
		toolbar.setEnabled(false);

		// Cleared so a stale profile is not bound before the listener delivers fresh data.
		friendProfile = null;

		String userId = friendUserId;
		profileRef = AccountInfo.getRootRef().child("pub").child("users").child(userId);
		profileListener = new SyncCallback(this, 6);

		// The timer is optional. Any pending timer is cancelled and a fresh one schedules a single
		// 1000 ms task, because a cancelled Timer cannot be reused.
		if (AnalyticsLogger.useTimers()) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTimer.schedule(new DelayedMainThreadTask(this, 2), 1000);
		}

		profileRef.addValueEventListener(profileListener);
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Detaching stops database updates while the screen is stopped; onAccessChecked attaches a
		// new listener.
		if (profileRef != null && profileListener != null) {
			profileRef.removeEventListener(profileListener);
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		onIntroReady();
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Uses the same menu resource as the own-profile screen, with a friend-specific logout
			// message; home sets DEFAULT_RESULT_CODE and finishes.
			case R.id.menu_logout:
				AlertDialogBuilder builder = new AlertDialogBuilder(this);

				builder.setTitle(R.string.menu_log_out);

				builder.setMessage(R.string.dialog_team_logout_friend_desc);

				((AlertParams) builder.params).cancelable = true;

				builder.setNegativeButton(R.string.button_cancel, new SimpleClickListener(3));
				builder.setPositiveButton(R.string.button_ok, new ActionClickListener(this, 4));

				builder.create().show();
				return true;
			case android.R.id.home:
				setResult(DEFAULT_RESULT_CODE);
				finish();
				return true;
		}
		return false;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_public_profile, menu);
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1091) {
			final String name = Challenge.getNameSafely(friendProfile);
			nameView.setText(name);
		}
	}

	/**
	 * Requires updateChecker, goalSettings and formatter from onAccessChecked. A null
	 * friendProfile shows zero intake and still loads the avatar, with a null link.
	 */
	public static void bindProfile(FriendDetailActivity activity) {
		activity.nameView.setText(Challenge.getNameSafely(activity.friendProfile));

		// Intake stays 0 unless the profile has a last-updated time inside today's window, so an
		// update outside the window shows as zero intake.
		long intake = 0;
		if (activity.friendProfile != null && activity.friendProfile.getLastUpdated() != null
		&& activity.friendProfile != null) {
			long millis = activity.friendProfile.getLastUpdated();
			if (activity.updateChecker.nextWindow.contains(millis)) {
				intake = Challenge.getIntakeSafely(activity.friendProfile, 0L);
			}
		}
		final long target = Challenge.getTargetSafely(activity.friendProfile, activity.goalSettings);

		// Example: intake 1500 and target 2000 give 0.75, so progress is 75; intake 2600 gives
		// 130, which is clamped to 100. A zero target gives NaN for zero intake, which rounds to
		// 0, and infinity otherwise, which clamps to 100.
		double ratio = intake / (double)target;
		// percentage of the target, clamped to 0..100
		final int progress = (int)Math.max(0, Math.min(100, Math.round(ratio * 100)));

		activity.nameView.setText(Challenge.getNameSafely(activity.friendProfile));
		activity.intakeView.setText(activity.formatter.format(intake));
		activity.targetView.setText(activity.formatter.format(target));
		// The max is set on every bind, so progress always sits on the 0..100 scale computed
		// above.
		activity.progressBar.setMax(100);
		activity.progressBar.setProgress(progress);

		RequestManager requestManager = Glide.with(activity);
		String imageLink = activity.friendProfile == null ? null : activity.friendProfile.getImageLink();
		RequestBuilder<Drawable> request = requestManager.load(imageLink);
		RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.user_placeholde);
		// The same Glide setup as the own-profile screen: automatic disk caching, a placeholder,
		// and a centre-cropped image in the avatar view.
		request.apply(options.centerCrop()).into(activity.avatarView);

		// re-enable controls to allow changes
		activity.toolbar.setEnabled(true);

		activity.progressView.hide();
	}
}
