/*
 * Shows and edits the signed-in user's account: avatar, display name, gender and email, plus
 * sign-out. onCreate binds the views and calls disableInputs, and onAccessChecked later fills them
 * from the current user and profile and calls enableInputs, so the screen stays locked until that
 * callback. The progress view's visible flag is the busy state that guards sign-out and name
 * saving. Each of those disables inputs and hands completion to an AccountTaskListener. Gender is
 * changed by writing the next "gndr" value to the profile preferences, and the row redraws only
 * when handleEvent sees the "prof" key.
 */
package com.zalrano.hydrocoach.ui.account;

import com.google.firebase.database.DataSnapshot;
import app.elteren.pages.ClickHandler;

import accountlisteners.AccountTaskListener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.common.util.concurrent.ThemeHelpers;

import app.reminder.AnalyticsLogger;

import util.ValueUtils;

import app.analytics.AnalyticsHelper;

import base.CoreActivity;

import app.util3.AppHelper;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = ValueUtils.makeLogTag("AccountActivity");

	public ViewGroup rootLayout;
	public ProgressView progressView;
	public Toolbar toolbar;
	public ImageView avatarImage;
	public EditText nameEditText;
	public TextView summaryText;
	public View genderRow;
	public TextView genderText;
	public ImageView genderIcon;

	/**
	 * Display name as loaded in onAccessChecked; saveNameAndExit compares the edited text with it
	 * to decide whether an update is needed.
	 */
	public String savedName = null;
	/**
	 * Both flags live only for this activity instance, so "tried_change_profile_img" is logged at
	 * most once per instance.
	 */
	public boolean triedChangeProfileImg = false, snackbarActionShown = false;

	public AccountActivity() {
		super("AccountActivity");
	}

	@Override
	public final void onAccessChecked() {
		// init UI
		FirebaseUser account = AnalyticsLogger.getInstance().user;

		// A null photo URI falls back to a static drawable; otherwise Glide loads it
		// circle-cropped, with that same drawable as placeholder and all disk caching enabled.
		Uri keypadImg = UserAndUiHelpers.getPhotoUri();
		if (keypadImg == null) {
			avatarImage.setImageResource(2131231935);
		} else {
			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(this).load(keypadImg).apply(options.circleCrop().placeholder(2131231935)).into(avatarImage);
		}
		avatarImage.setOnClickListener(this);
		String imgChangeHint = UserAndUiHelpers.getDisplayName();
		// Stored before the text is set, so an untouched field compares equal in saveNameAndExit
		// and the screen exits without a profile request.
		savedName = imgChangeHint;
		nameEditText.setText(imgChangeHint);
		updateGenderView();
		genderRow.setOnClickListener(this);
		summaryText.setText(account.getEmail());

		// Undoes the disableInputs call from onCreate and hides the progress view, which ends the
		// busy state.
		enableInputs();
	}

	@Override
	public final void onAccessGranted() {

	}

	/**
	 * Paired with disableInputs: the progress view shows exactly while inputs are off. Other
	 * methods treat progressView.visible as the busy flag.
	 */
	public final void enableInputs() {
		toolbar.setEnabled(true);
		genderText.setEnabled(true);
		nameEditText.setEnabled(true);

		avatarImage.setEnabled(true);

		progressView.hide();
	}

	/**
	 * Called from onCreate and before each asynchronous request; while the progress view shows,
	 * saveNameAndExit and the sign-out item do nothing.
	 */
	public final void disableInputs() {
		progressView.showDefault();
		toolbar.setEnabled(false);
		genderText.setEnabled(false);
		nameEditText.setEnabled(false);

		avatarImage.setEnabled(false);
	}

	public final void updateGenderView() {
		// getGenderSafely gives an enum whose ordinal picks the label. Only ordinals 0 and 1 show
		// an icon. 2 and 3 hide it with INVISIBLE, so the row keeps its size. Any other ordinal
		// leaves the row as it was.
		int ordinal = UserProfile.getGenderSafely(AnalyticsLogger.getInstance().getUserProfile()).ordinal();
		switch (ordinal) {
			case 0:
				genderText.setText(2131952234);
				genderIcon.setVisibility(View.VISIBLE);
				genderIcon.setImageResource(2131231731);
				break;
			case 1:
				genderText.setText(2131952235);
				genderIcon.setVisibility(View.VISIBLE);
				genderIcon.setImageResource(2131231746);
				break;
			case 2:
				genderText.setText(2131952236);
				genderIcon.setVisibility(View.INVISIBLE);
				break;
			case 3:
				genderText.setText(2131953283);
				genderIcon.setVisibility(View.INVISIBLE);
				break;
		}
	}

	public final void saveNameAndExit() {
		final String nameHint = nameEditText.getText().toString();
		// TextUtils.equals also treats two nulls as equal. An unchanged name finishes at once, and
		// a changed one is sent as a profile update instead of finishing here.
		if (TextUtils.equals(nameHint, savedName)) {
			finish();
		} else if (!progressView.visible) {
			disableInputs();
			boolean isClearName = nameHint == null;
			UserProfileChangeRequest updateRequest = new UserProfileChangeRequest.Builder().setDisplayName(isClearName ? null : nameHint).build();
			AnalyticsLogger.getInstance().user.updateProfile(updateRequest).addOnCompleteListener(new AccountTaskListener(this, 1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 2131427813:
				if (!triedChangeProfileImg) {
					triedChangeProfileImg = true;
					AnalyticsHelper.initInstance(v.getContext()).logEvent(null, "tried_change_profile_img");
				}
				// The snackbar appears on every avatar tap; the action button is attached only
				// while snackbarActionShown is false, and ClickHandler with code 10 handles its
				// press.
				Snackbar sb = ThemeHelpers.makeSnackbar(rootLayout, 2131952096, Snackbar.LENGTH_LONG);
				if (!snackbarActionShown) {
					ClickHandler listener = new ClickHandler(this, 10);
					sb.setAction(sb.getContext().getText(2131952097), listener);
				}
				sb.show();
				break;
			case 2131427761:
				// Writes the next "gndr" value instead of touching the views: 0 writes 2, 1 writes
				// 3, 2 writes -1, 3 writes 1. The row refreshes through handleEvent when "prof"
				// changes.
				int ordinal = UserProfile.getGenderSafely(AnalyticsLogger.getInstance().getUserProfile()).ordinal();
				switch (ordinal) {
					case 0:
						AppHelper.profilePrefsRef().child("gndr").setValue(2);
						break;
					case 1:
						AppHelper.profilePrefsRef().child("gndr").setValue(3);
						break;
					case 2:
						AppHelper.profilePrefsRef().child("gndr").setValue(-1);
						break;
					case 3:
						AppHelper.profilePrefsRef().child("gndr").setValue(1);
						break;
				}
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131623964);
		rootLayout = (ViewGroup) findViewById(2131428292);
		// Most views are looked up under rootLayout, and the gender label and icon under
		// genderRow, so those ids only need to be unique within their subtrees.
		progressView = (ProgressView) rootLayout.findViewById(2131428245);
		toolbar = (Toolbar) rootLayout.findViewById(2131428479);
		avatarImage = (ImageView) rootLayout.findViewById(2131427813);
		nameEditText = (EditText) rootLayout.findViewById(2131428055);
		summaryText = (TextView) rootLayout.findViewById(2131427697);
		genderRow = (View) rootLayout.findViewById(2131427761);
		genderText = (TextView) genderRow.findViewById(2131427759);
		genderIcon = (ImageView) genderRow.findViewById(2131427760);

		AppBarLayout appbarLayout = (AppBarLayout) findViewById(2131427433);

		CoreActivity.applyInsets(rootLayout, false, appbarLayout, null);

		// Locks the screen until onAccessChecked fills the fields and calls enableInputs.
		disableInputs();

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setTitle("");
			// The up arrow arrives in onOptionsItemSelected as android.R.id.home and is routed to
			// saveNameAndExit, so it acts like back.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		onSyncReady();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131689472, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 2131427926:
				// The item is consumed even when ignored because a request is already running.
				// Sign-out completion goes to AccountTaskListener with code 0, and the name update
				// uses code 1.
				if (!progressView.visible) {
					disableInputs();
					AuthUI.getInstance().signOut(this).addOnCompleteListener(new AccountTaskListener(this, 0));
				}
				return true;
			case android.R.id.home:
				saveNameAndExit();
				return true;
		}
		return false;
	}

	@Override
	public final void handleEvent(DataSnapshot data) {
		// Only snapshots keyed "prof" refresh the gender row; all others are ignored.
		if (ValueUtils.areEqual(data.getRef().getKey(), "prof")) {
			updateGenderView();
		}
	}

	@Override
	public final void onBackPressed() {
		// super is not called, so back never finishes directly; saveNameAndExit decides between
		// finishing and saving first.
		saveNameAndExit();
	}

	@Override
	public final void onResume() {
		super.onResume();
		onIntroReady();
	}

	/** The account screen (the first Firebase version's settings open it). */
	public static Intent createIntent(Context context) {
		return new Intent(context, AccountActivity.class);
	}
}
