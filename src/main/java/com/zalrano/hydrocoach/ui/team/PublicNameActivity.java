/*
 * Lets the user choose a public name and saves it together with their challenge, profile and
 * flags. onCreate builds the validator, puts the screen into its progress state and calls
 * onSyncReady. When onAccessChecked runs, it fills the field from the profile name or the display
 * name and switches to input. Save sets the progress state, validates the text and then starts a
 * single read of the database's connection state through a RealtimeListener. saveUserData writes
 * the three records in one multi-path update and leaves the outcome to SaveUserDataListener.
 * showInput and showProgress switch between the two states by attaching or removing every
 * listener, so nothing can be clicked during a save.
 */
package com.zalrano.hydrocoach.ui.team;

import app.dialogs.SwitchEditorActionListener;

import validation.IntakeStore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.diary.RealtimeListener;
import app.invalidation.InvalidationRunnable;
import app.reminder.AnalyticsLogger;
import app.prefs2.AppPreferences;
import scheduling.SaveUserDataListener;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.util.concurrent.ThemeHelpers;

import java.util.HashMap;
import java.util.Map;

import app.account.AccountInfo;

import com.google.firebase.database.DatabaseReference;

import viewutils.LayoutUtils;

public class PublicNameActivity extends BaseActivity implements
		View.OnClickListener,
		View.OnFocusChangeListener {

	public static final int NONE = 0;

	public Button saveButton;
	public Button cancelButton;
	public EditText nameInput;
	public final SwitchEditorActionListener editorActionListener =
			new SwitchEditorActionListener(this, 2);

	public IntakeStore nameValidator;
	public TextInputLayout nameLayout;
	public View progressView;

	public PublicNameActivity() {
		super("PublicUserNameActivity");
	}

	/**
	 * Static, with the screen passed in, so the result can be shown on it. A missing user id is
	 * reported through showNameError, the same message used for a name that is already taken.
	 */
	public static void saveUserData(final PublicNameActivity publicNameActivity,
									final Challenge challenge,
									final Flags flags,
									final UserProfile profile) {
		final DatabaseReference reference = AccountInfo.getRootRef();
		final String KEY_USER_ID = UserAndUiHelpers.getUserId();
		if (KEY_USER_ID == null)
			publicNameActivity.showNameError();
		else {
			AnalyticsHelper analytics =
					AnalyticsHelper.initInstance(publicNameActivity);
			final AnalyticsUser currentUser =
					AppPreferences.getInstance(publicNameActivity).getLaunchStatistics();
			final Bundle bundle = new Bundle();
			AnalyticsHelper.putUserParams(currentUser, bundle);
			// The analytics event is logged before the write and does not depend on whether the
			// write succeeds.
			analytics.logEvent(bundle, "team_name_entered");
			Map<String, Object> dbupdate = new HashMap<>();
			// The challenge goes under the public users tree, while the profile and flags go under
			// the user's private prf node.
			dbupdate.put("pub/users/" + KEY_USER_ID + "/"
						, challenge);
			dbupdate.put("users/" + KEY_USER_ID + "/prf/prof"
						, profile);
			dbupdate.put("users/" + KEY_USER_ID + "/prf/flg",
						 flags);

			// updateChildren applies all three paths in one call, so they succeed or fail
			// together.
			reference.updateChildren(dbupdate).addOnCompleteListener(
					new SaveUserDataListener(publicNameActivity,
											 flags,
											 profile,
											 4));

		}


	}

	public final void showInput() {
		this.nameInput.setOnFocusChangeListener(this);
		this.cancelButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);

		this.saveButton.setOnEditorActionListener(this.editorActionListener);

		// Mirrors showProgress step for step, so any view added to one must be added to the other.
		this.nameInput.setEnabled(true);
		this.saveButton.setEnabled(true);
		this.cancelButton.setEnabled(true);

		this.cancelButton.setVisibility(View.VISIBLE);
		this.saveButton.setVisibility(View.VISIBLE);
		// The progress view is GONE here, while in the progress state the buttons are made
		// INVISIBLE and so keep their space.
		this.progressView.setVisibility(View.GONE);

		this.nameInput.post(new InvalidationRunnable(nameInput, 25));

		// Puts the cursor after any prefilled name.
		if (!TextUtils.isEmpty(this.nameInput.getText()))
			this.nameInput.setSelection(this.nameInput.getText().length());
	}

	public final void showProgress() {
		// Removing the listeners and disabling the views stops a second save or cancel while one
		// is running.
		this.nameInput.setOnFocusChangeListener(null);
		this.cancelButton.setOnClickListener(null);
		this.saveButton.setOnClickListener(null);

		this.saveButton.setOnEditorActionListener(null);

		this.nameInput.setEnabled(false);
		this.saveButton.setEnabled(false);
		this.cancelButton.setEnabled(false);

		this.cancelButton.setVisibility(View.INVISIBLE);
		this.saveButton.setVisibility(View.INVISIBLE);
		this.progressView.setVisibility(View.VISIBLE);
	}

	public final void showNameError() {
		this.nameLayout.setError(this.getString(R.string.error_name_exists));
		this.showInput();
	}

	/**
	 * A save that could not finish (the database refused it or the profile could not be read):
	 * the field shows the generic error and the input comes back for another try.
	 */
	public final void onSaveFailed() {
		this.nameLayout.setError(this.getString(R.string.error_generic));
		this.showInput();
	}

	public final void submitName() {
		// The progress state is set first, so a second tap cannot reach here before the validation
		// result is known.
		this.showProgress();
		String input = this.nameInput.getText().toString();
		// A rejected name returns straight to input, with no database access.
		if (!this.nameValidator.validate(input))
			this.showInput();
		else {
			// .info/connected is the realtime database's own connection-state path; the entered
			// name goes along to the listener.
			FirebaseDatabase.getInstance().getReference(".info/connected").addListenerForSingleValueEvent(new RealtimeListener(15, this, input));
		}
	}

	@Override
	public final void onAccessChecked() {
		String name = AnalyticsLogger.getInstance().getUserProfile().getName();

		// When the profile has no name, UserAndUiHelpers.getDisplayName() is tried. If both are empty, the field is left as
		// it is.
		if (TextUtils.isEmpty(name))
			name = UserAndUiHelpers.getDisplayName();

		if (!TextUtils.isEmpty(name))
			this.nameInput.setText(name);

		// Only now are the field and buttons enabled; until this point the screen stays in the
		// progress state set in onCreate.
		this.showInput();
	}

	@Override
	public final void onAccessGranted() {

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.button_save:
				this.submitName();
				break;
			case R.id.button_cancel:
				this.showProgress();
				// NONE is 0, the same value as Activity.RESULT_CANCELED.
				this.setResult(NONE);
				this.finish();
				break;
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_public_name);
		ViewGroup layout = findViewById(R.id.content_container);
		LayoutUtils.setupContentLayout(layout);
		boolean dark = ThemeHelpers.isDarkTheme(this);
		this.nameInput = findViewById(R.id.publicname_name_field);
		this.nameLayout = findViewById(R.id.publicname_name_field_container);
		this.nameValidator = new IntakeStore();
		this.nameValidator.inputLayout = this.nameLayout;
		// An empty field gets the required-field text followed by the invalid-name text, while a
		// bad name gets the invalid-name text alone.
		this.nameValidator.emptyMessage =
				this.nameLayout.getContext().getString(R.string.error_field_required) + " " +
						this.nameLayout.getContext().getString(R.string.error_invalid_game_name);
		this.nameValidator.invalidMessage = this.nameLayout.getContext()
				.getString(R.string.error_invalid_game_name);
		this.nameValidator.darkTheme = dark;
		this.saveButton = findViewById(R.id.button_save);
		this.cancelButton = findViewById(R.id.button_cancel);
		this.progressView = findViewById(R.id.button_layout_progress_container);
		if (dark)
			this.nameLayout.setErrorTextAppearance(R.style.TextInputLayout_ErrorText_Dark);
		else
			this.nameLayout.setErrorTextAppearance(R.style.TextInputLayout_ErrorText_Light);

		// The invalid-name hint is shown from the start, before anything is typed.
		this.nameLayout.setError(this.getString(R.string.error_invalid_game_name));
		this.showProgress();
		// Input stays disabled from here until onAccessChecked calls showInput.
		this.onSyncReady();
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		// Validation runs only when focus leaves the name field, not while typing.
		if (!hasFocus) {
			switch (v.getId()) {
				case R.id.publicname_name_field:
					this.nameValidator.validate(this.nameInput.getText());
					break;
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		this.onIntroReady();
	}

}
