/*
 * Shows the signed-in user's public profile, stored under pub/users/<user id> in the realtime
 * database, and lets the user open a name editor, copy or share the profile's dynamic link, and
 * see a notice when tapping the avatar. onCreate binds the views, disables the controls and calls
 * onSyncReady. onAccessChecked resets the profile and replaces the value listener and the optional
 * one-second timer; onStop detaches both. bindProfile fills the views from the profile field,
 * mirrors the account photo into it, attaches the click listeners and re-enables the controls.
 */
package com.zalrano.hydrocoach.ui.team;

import app.dialogs.ActionClickListener;
import app.dialogs.SimpleClickListener;
import app.dialogs.SwitchClickListener;




import app.team.DelayedMainThreadTask;
import app.team.PublicProfileListener;

import app.account.AccountInfo;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;

import com.google.firebase.database.DatabaseReference;

import app.dialog.AlertDialogBuilder;

import app.alert.AlertParams;

import base.CoreActivity;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;


import app.util4.CommonUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.UserAndUiHelpers;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ThemeHelpers;

import java.util.Timer;

public class PublicProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result set when the user leaves through the home button; it is the only result value set in
	 * this class.
	 */
	public static final int DEFAULT_RESULT_CODE = 0;

	public ViewGroup rootView;
	public TextView nameView;
	public ViewGroup nameContainer;
	public ImageView avatarView;
	public android.view.View copyLinkButton;
	public android.view.View shareLinkButton;
	public android.widget.TextView linkView;
	public ProgressView progressView;
	public Toolbar toolbar;

	/**
	 * Latest public profile: null until loaded and reset to null on each onAccessChecked.
	 * bindProfile, the click handlers and onActivityResult all read it.
	 */
	public Challenge profile = null;
	public DatabaseReference profileRef = null;
	public PublicProfileListener profileListener = null;
	/**
	 * Replaced on each onAccessChecked when timers are enabled; a cancelled java.util.Timer cannot
	 * schedule again, so a new one is created each time.
	 */
	public Timer refreshTimer;

	/**
	 * Lets the tried_change_profile_img event fire at most once per activity instance, however
	 * often the avatar is tapped.
	 */
	public boolean photoHintShown = false;
	/**
	 * While false, the avatar snackbar is given a dismiss action.
	 */
	public boolean photoDialogShown = false;

	public PublicProfileActivity() {
		super("PublicProfileActivity");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_public);
		rootView = findViewById(R.id.root_view);
		nameView = findViewById(R.id.name_view);
		nameContainer = findViewById(R.id.name_container);
		avatarView = findViewById(R.id.avatar_view);
		progressView = findViewById(R.id.progress_view);
		toolbar = findViewById(R.id.toolbar);
		linkView = findViewById(R.id.link_view);
		copyLinkButton = findViewById(R.id.copy_link_button);
		shareLinkButton = findViewById(R.id.share_button);
		AppBarLayout appbarLayout = findViewById(R.id.appbar_layout);

		CoreActivity.applyInsets(rootView,false,appbarLayout,null);

		// The progress view shows and the controls stay disabled until bindProfile enables them
		// again.
		disableControls();

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		onSyncReady();
	}

	@Override
	public final void onAccessGranted() {
	}

	@Override
	public final void onAccessChecked() {
		// Reset before reattaching so that old data and enabled controls are not left showing
		// while the reference is rebuilt.
		disableControls();
		profile = null;

		// Detach from the previous reference first; without this, repeated calls would leave
		// several listeners feeding the same screen.
		if (profileRef != null && profileListener != null) {
			profileRef.removeEventListener(profileListener);
		}
		// The reference path matches the one bindProfile writes to when it syncs the photo link.
		String userId = UserAndUiHelpers.getUserId();
		profileRef = AccountInfo.getRootRef().child("pub").child("users").child(userId);
		profileListener = new PublicProfileListener(this, 0);

		// The timer is optional. Any pending timer is cancelled before a new 1000 ms task is
		// scheduled, so only one delayed task is outstanding.
		if (AnalyticsLogger.useTimers()) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTimer.schedule(new DelayedMainThreadTask(this, 0), 1000);
		}

		// Attached last, once the reference, listener and timer are ready; a Firebase value
		// listener delivers the current value and then each change.
		profileRef.addValueEventListener(profileListener);
	}

	@Override
	public final void onStop() {
		// Pairs with the reattach in onAccessChecked; the timer is cancelled so its delayed task
		// does not fire while the screen is stopped.
		super.onStop();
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
	public void onClick(View v) {
		// Dispatches on the view id; bindProfile sets this activity as the click listener for each
		// of these views.
		switch (v.getId()) {
			case R.id.name_container:
				Intent intent = new Intent(PublicProfileActivity.this, PublicNameActivity.class);
				// Request code 1091 is matched in onActivityResult to refresh the shown name.
				startActivityForResult(intent, 1091);
				break;
			case R.id.avatar_view:
				if (!photoHintShown) {
					photoHintShown = true;
					AnalyticsHelper.initInstance(v.getContext()).logEvent(null, "tried_change_profile_img");
				}
				Snackbar snackbar = ThemeHelpers.makeSnackbar(rootView, R.string.profile_picture_not_supported, Snackbar.LENGTH_LONG);
				// The dismiss action is added only while photoDialogShown is false; otherwise the
				// snackbar shows without one.
				if (!photoDialogShown) {
					SwitchClickListener clickListener = new SwitchClickListener(this, 9);
					snackbar.setAction(snackbar.getContext().getText(R.string.snack_dismiss), clickListener);
				}
				snackbar.show();
				break;
			// The share button and the link text take the same path: log the press with the user's
			// launch statistics, log a share, then start a share intent built from profile.
			case R.id.share_button: {
				AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
				AnalyticsUser user = AppPreferences.getInstance(this).getLaunchStatistics();
				Bundle bundle = new Bundle();
				AnalyticsHelper.putUserParams(user, bundle);
				analytics.logEvent(bundle, "team_share_link_pressed");
				analytics.logShare("team","share_my_team_link");
				startActivity(CommonUtils.createShareIntent(this, profile));
				break;
			}
			case R.id.copy_link_button: {
				AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
				AnalyticsUser user = AppPreferences.getInstance(this).getLaunchStatistics();
				Bundle bundle = new Bundle();
				AnalyticsHelper.putUserParams(user, bundle);
				analytics.logEvent(bundle, "team_copy_link_pressed");
				analytics.logShare("team","copy_my_team_link");

				// The toast reports the boolean returned by the clipboard copy of the profile's
				// dynamic link.
				if (!CommonUtils.copyUriToClipboard(this, Challenge.getDynamicLinkOrNull(profile))) {
					Toast.makeText(this, getString(R.string.copy_link_error), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.link_view: {
				AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
				AnalyticsUser user = AppPreferences.getInstance(this).getLaunchStatistics();
				Bundle bundle = new Bundle();
				AnalyticsHelper.putUserParams(user, bundle);
				analytics.logEvent(bundle, "team_share_link_pressed");
				analytics.logShare("team","share_my_team_link");
				startActivity(CommonUtils.createShareIntent(this, profile));
				break;
			}
		}
	}

	/**
	 * Static helpers that take the activity instance; both show a long snackbar anchored on
	 * rootView.
	 */
	public static void showCopyError(PublicProfileActivity activity) {
		final Snackbar snackbar = ThemeHelpers.makeSnackbar(activity.rootView, R.string.copy_link_error, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	/** The profile could not be saved: the screen stays open and says so. */
	public static void showError(PublicProfileActivity activity) {
		final Snackbar snackbar = ThemeHelpers.makeSnackbar(activity.rootView, R.string.error_generic, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	/**
	 * The avatar is not disabled here; it has no click listener until bindProfile attaches one.
	 */
	public final void disableControls() {
		progressView.showDefault();
		toolbar.setEnabled(false);
		nameContainer.setEnabled(false);
		linkView.setEnabled(false);
		copyLinkButton.setEnabled(false);
		shareLinkButton.setEnabled(false);
	}

	/**
	 * Works from the activity's profile field, so the caller must set profile first. A null
	 * profile still fills the name and link text and re-enables the controls, but skips the photo
	 * sync and avatar loading.
	 */
	public static void bindProfile(PublicProfileActivity activity) {
		activity.nameView.setText(Challenge.getNameSafely(activity.profile));
		Uri link = Challenge.getDynamicLinkOrNull(activity.profile);
		// A missing dynamic link shows the literal text error instead of leaving the view empty.
		if (link == null) {
			activity.linkView.setText("error");
		} else {
			activity.linkView.setText(link.toString());
		}

		// Listeners are set on every bind; setOnClickListener replaces the previous listener, so
		// repeated binds do not stack handlers.
		activity.nameContainer.setOnClickListener(activity);
		activity.avatarView.setOnClickListener(activity);
		activity.linkView.setOnClickListener(activity);
		activity.copyLinkButton.setOnClickListener(activity);
		activity.shareLinkButton.setOnClickListener(activity);


		if (activity.profile != null) {
			Uri account = UserAndUiHelpers.getPhotoUri();
			// && binds tighter than ||, so this reads: no account photo while the profile still
			// has a link, or an account photo whose string differs from the profile's link.
			// Example: account null and profile link set gives true, and the link is cleared; both
			// links equal gives false, and nothing is written.
			if (account == null && (activity.profile.getImageLink() != null) ||
				(account != null && !TextUtils.equals(account.toString(), activity.profile.getImageLink()))
			) {
				// keep the public profile image in sync with the account image
				activity.profile.setImageLink(account == null ? null : account.toString());
				String userId = UserAndUiHelpers.getUserId();
				// Writes the whole profile back to the node the listener watches. Once the links
				// match the condition is false, so a later bind does not write again.
				AccountInfo.getRootRef().child("pub").child("users").child(userId).setValue(activity.profile);
			}

			RequestManager requestManager = Glide.with(activity);
			String imageLink = activity.profile.getImageLink();
			RequestBuilder<Drawable> request = requestManager.load(imageLink);
			// The placeholder shows while the image loads or when there is none; centerCrop fills
			// the avatar view.
			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.user_placeholde);
			request.apply(options.centerCrop()).into(activity.avatarView);
		}

		// re-enable controls to allow changes
		activity.toolbar.setEnabled(true);
		activity.nameContainer.setEnabled(true);
		activity.linkView.setEnabled(true);
		activity.copyLinkButton.setEnabled(true);
		activity.shareLinkButton.setEnabled(true);

		activity.progressView.hide();
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Logout asks for confirmation in a cancelable dialog. Home sets DEFAULT_RESULT_CODE and
		// finishes. Any other item returns false, leaving it unhandled here.
		switch (item.getItemId()) {
			case R.id.menu_logout:
				AlertDialogBuilder builder = new AlertDialogBuilder(this);

				builder.setTitle(R.string.menu_log_out);

				builder.setMessage(R.string.dialog_team_logout_desc);

				((AlertParams) builder.params).cancelable = true;

				builder.setNegativeButton(R.string.button_cancel, new SimpleClickListener(2));
				builder.setPositiveButton(R.string.button_ok, new ActionClickListener(this, 3));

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
		// Only the name-editor request is handled; the name is re-read from the current profile,
		// and resultCode and data are ignored.
		if (requestCode == 1091) {
			final String name = Challenge.getNameSafely(profile);
			nameView.setText(name);
		}
	}
}
