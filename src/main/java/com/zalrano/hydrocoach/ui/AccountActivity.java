/*
 * Shows the signed-in user's account screen, where the display name can be edited and a gender
 * code toggled, and offers logout. onCreate binds the views, locks the inputs behind the progress
 * view and calls openStartGate; onFlowComplete then fills the image, name, gender and email from
 * FirebaseRefs and AppConfig and unlocks the inputs. Leaving by back or up saves a changed name to
 * the Firebase user before finishing. A gender tap writes the toggled code under the user's "gndr"
 * node, and onDataChanged redraws the gender row when the "prof" key changes. Logout runs a task
 * on AuthUI, then clears stored connections, state and launch data and restarts at the intro
 * screen in a new task.
 */
package com.zalrano.hydrocoach.ui;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e.h;
import com.bumptech.glide.load.engine.j;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.config.DataInitListener;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.share.utils.ObjectUtils;
import com.zalrano.hydrocoach.ui.components.ProgressView;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;

public class AccountActivity extends BaseSecurityActivity implements View.OnClickListener, DataInitListener{
	private static final String LOG_TAG = LogUtils.getTag(AccountActivity.class);

	private ViewGroup rootView;
	private ProgressView progressView;
	private Toolbar toolbar;
	private ImageView profileImage;
	private EditText nameInput;
	private TextView emailText;
	private View genderLayout;
	private TextView genderText;
	private ImageView genderImage;
	
	/**
	 * Display name read in onFlowComplete and null until then; openBetaPerfOpti compares the field
	 * against it to decide whether an update is needed, and puts it back after a failed update.
	 */
	private String originalName = null;
	/**
	 * Limits the profile-image analytics event to the first tap in this activity instance; the
	 * snackbar itself still appears on every tap.
	 */
	private boolean comingSoonShown = false;

	/**
	 * Once the snackbar's vote action has been tapped, later snackbars are shown without that
	 * action.
	 */
	private boolean voteRequested = false;

	public AccountActivity(){
		super("AccountActivity");
	}

	public static Intent createIntent(Context context){
		Intent intent = new Intent(context, AccountActivity.class);
		return intent;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		
		rootView = (ViewGroup) findViewById(R.id.root);
		progressView = rootView.findViewById(R.id.progress);
		toolbar = rootView.findViewById(R.id.toolbar);
		profileImage = rootView.findViewById(R.id.image);
		nameInput = rootView.findViewById(R.id.name);
		emailText = rootView.findViewById(R.id.email_value);
		genderLayout = rootView.findViewById(R.id.gender_value_layout);
		genderText = genderLayout.findViewById(R.id.gender_value);
		genderImage = genderLayout.findViewById(R.id.gender_value_image);
		
		// Locks the screen from the start; the inputs are released by unlockInputs in
		// onFlowComplete or after a failed name update.
		applyTaskDescription();
		
		// toolbar
		setSupportActionBar(toolbar);
		// The action bar is checked for null before use; the up arrow enabled here is routed in
		// onOptionsItemSelected to the same save path as back.
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		openStartGate();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		openResumeGate();
	}
	
	@Override
	protected int getThemeResource(){
		return R.style.AppThemeDark;
	}
	
	@Override
	protected void onFlowComplete(){
		// Assumes a signed-in user, since getEmail below is called on it with no null check.
		final FirebaseUser user = AppConfig.getInstance().getCurrentUser();
		
		openQuickGoal();
		
		// image
		profileImage.setOnClickListener(this);
		
		// name
		originalName = FirebaseRefs.getDisplayName();
		nameInput.setText(originalName);
		
		// gender
		openInitialSync();
		// Each tap writes the toggled code; the row itself is redrawn only through
		// openInitialSync, which onDataChanged calls for the "prof" key.
		genderLayout.setOnClickListener(this);
		
		// email
		emailText.setText(user.getEmail());
		
		unlockInputs();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view){
		final int viewId = view.getId();
		if(viewId == R.id.gender_value_layout){
			openV4Migration();
		}else if(viewId == R.id.image){
			if(comingSoonShown == false){
				comingSoonShown = true;
				AnalyticsTracker.getInstance(view.getContext()).trackProfileImageTap();
			}
			Snackbar snackbar = ThemeUtils.makeSnackbar(rootView, R.string.feature_coming_soon, Snackbar.LENGTH_LONG);
			if (voteRequested == false){
				snackbar.setAction(R.string.feature_coming_soon_vote_action, new View.OnClickListener(){
					@Override
					public void onClick(View view){
						voteRequested = true;
						AnalyticsTracker.getInstance(view.getContext()).trackVoteTap();
						Toast.makeText(view.getContext(), R.string.dialog_purchase_title, Toast.LENGTH_LONG).show();
					}
				});
			}
			snackbar.show();
		}
	}
	
	private void openQuickGoal(){
		final Uri photoUrl = FirebaseRefs.getPhotoUrl();
		// Without a photo URL the anonymous placeholder drawable is set directly instead of going
		// through the chain below.
		if(photoUrl == null){
			profileImage.setImageResource(R.drawable.nav_anonymous_profile);
		}else{
			c_2.a(this)
					.a(photoUrl)
					.a(((h) new h()
							.a(j.a)
							.g()
							.a(R.drawable.nav_anonymous_profile)
							.c(R.drawable.nav_anonymous_profile))
							.b(R.drawable.nav_anonymous_profile))
					.a(profileImage);
		}
	}
	
	private void openV4Migration(){
		// toggle (2 = male, 1 = female)
		final Integer gender = UserProfile.getGenderSafely(AppConfig.getInstance().getProfile());
		// Toggles the stored code: 2 becomes 1, 1 becomes 2, and null or any other value becomes
		// 1, so a profile with no gender set ends up as 1 (female).
		if(gender != null && gender == 2){
			FirebaseRefs.getUserRef().child("gndr").setValue(1);
		}else if(gender != null && gender == 1){
			FirebaseRefs.getUserRef().child("gndr").setValue(2);
		}else{
			FirebaseRefs.getUserRef().child("gndr").setValue(1);
		}
	}
	
	private void openInitialSync(){
		final Integer gender = UserProfile.getGenderSafely(AppConfig.getInstance().getProfile());
		
		// Maps the same codes to the view: 2 shows the male icon and label, 1 the female ones,
		// anything else hides the icon (INVISIBLE keeps its space) and shows the prompt to select.
		if(gender != null && gender == 2){
			genderImage.setVisibility(View.VISIBLE);
			genderImage.setImageResource(R.drawable.ic_male_24dp);
			genderText.setText(R.string.gender_male);
			
		}else if (gender != null && gender == 1){
			genderImage.setVisibility(View.VISIBLE);
			genderImage.setImageResource(R.drawable.ic_female_24dp);
			genderText.setText(R.string.gender_female);
			
		}else{
			genderImage.setVisibility(View.INVISIBLE);
			genderText.setText(R.string.tab_to_select);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back does not finish directly; it runs the same save-or-finish path as the up button.
		openBetaPerfOpti();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.account, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		final int id = item.getItemId();
		if(id == R.id.logout){
			advanceFlow();
			return true;
		}else if(id == android.R.id.home){
			openBetaPerfOpti();
			return true;
		}
		return false;
	}
	
	private void openBetaPerfOpti(){
		final String inputName = nameInput.getText().toString();
		// TextUtils.equals also treats two nulls as equal; an unchanged name finishes at once
		// without setting a result.
		if(TextUtils.equals(inputName, originalName)){
			finish();
		}else{
			// While the progress view is showing, whether from the initial load, an update or a
			// logout, the request is ignored, so repeated back presses cannot start a second
			// update.
			if(progressView.isShowing() == false){
				applyTaskDescription();
				
				// update profile
				final UserProfileChangeRequest changeRequest = new UserProfileChangeRequest.Builder()
						.setDisplayName(inputName)
						.build();
				final FirebaseUser fbUser =AppConfig.getInstance().getCurrentUser();
				fbUser.updateProfile(changeRequest)
						.addOnCompleteListener(new OnCompleteListener<Void>(){
							@Override
							public void onComplete(@NonNull Task<Void> task){
								if(task.isSuccessful()){
									Logger.log(LOG_TAG, "User profile update successful.");
									
									// close activity
									final Intent intent = new Intent();
									// The caller receives RESULT_OK with the "profile.updated"
									// extra set to true.
									intent.putExtra("profile.updated", true);
									setResult(RESULT_OK, intent);
									finish();
								}else{
									// Network failures only show the offline message, while other
									// failures are also logged and reported; either way the inputs
									// unlock and the field reverts to originalName, so the next
									// back press finishes without retrying.
									if(task.getException() != null && task.getException() instanceof FirebaseNetworkException){
										unlockInputs();
										showToast(getString(R.string.intro_offline));
									}else{
										Logger.logError(LOG_TAG, "User profile update failed.", task.getException());
										ErrorReporter.report(task.getException());
										
										unlockInputs();
										showToast(getString(R.string.error_updating_user));
									}
									nameInput.setText(originalName);
								}
							}
						});
			}
		}
	}
	
	private void advanceFlow(){
		// Ignored while the progress view shows, so logout cannot start during loading or a
		// pending name update.
		if(progressView.isShowing()){
			return;
		}
		applyTaskDescription();
		
		// logout
		AuthUI.b().b(this)
				.addOnCompleteListener(new OnCompleteListener<Void>(){
					// Runs once the task completes, whatever its outcome; the task's result is not
					// checked.
					@Override
					public void onComplete(@NonNull Task<Void> task){

						// clear connections
						com.zalrano.hydrocoach.connections.ConnectionFactory.clearConnections(getApplicationContext());
						
						// clear persisted state
						com.zalrano.hydrocoach.util.ActivityStateHelper.clearTaskState(AccountActivity.this);
						com.zalrano.hydrocoach.util.ActivityStateHelper.clearWindowState(AccountActivity.this);
						com.zalrano.hydrocoach.util.ActivityStateHelper.clearStateCache(AccountActivity.this);
						
						// clear activity helper
						com.zalrano.hydrocoach.util.ActivityLaunchHelper.clearLastScreen(AccountActivity.this);
						com.zalrano.hydrocoach.util.ActivityLaunchHelper.clearPendingLaunch(AccountActivity.this);
						
						// clear app config
						AppConfig.setProfile(null);
						
						// start login
						final Intent intent = IntroActivity.createIntent(AccountActivity.this);
						// CLEAR_TASK together with NEW_TASK drops the whole current task, so back
						// from the intro screen cannot return to this screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
	}
	
	/**
	 * Shows the progress view and disables the toolbar, gender text, name field and image, so
	 * edits cannot be made while a request runs.
	 */
	private void applyTaskDescription(){
		progressView.show(true, false, 20);
		toolbar.setEnabled(false);
		genderText.setEnabled(false);
		nameInput.setEnabled(false);
		profileImage.setEnabled(false);
	}
	
	/**
	 * Reverses applyTaskDescription, hiding the progress view after the inputs are enabled again.
	 */
	private void unlockInputs(){
		toolbar.setEnabled(true);
		genderText.setEnabled(true);
		nameInput.setEnabled(true);
		profileImage.setEnabled(true);
		progressView.hide();
	}
	
	private void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDataChanged(DataSnapshot snapshot){

		// profile updated
		if(ObjectUtils.isEqual(snapshot.getKey(), "prof")){
			openInitialSync();
		}
	}
	
	@Override
	protected void onFlowInterrupted(){}
}
