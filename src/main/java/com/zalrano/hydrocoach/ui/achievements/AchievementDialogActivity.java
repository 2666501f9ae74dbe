/*
 * Pops up a newly reached achievement with badge, title and goal count, an entry animation, and
 * share and cancel buttons. onCreate builds a DiaryAchievement from the "achievement_goals" extra,
 * fills the views and starts a scale animation, which onStop cancels. Both buttons log analytics
 * events before acting, and touches outside the window do not close it.
 */
package com.zalrano.hydrocoach.ui.achievements;

import app.ui.dropdown.AnimatorCallbackAdapter;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiaryAchievement;
import com.zalrano.hydrocoach.ui.BaseActivity;

import achievement.AchievementTable;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

import app.achievements.AchievementAnimationListener;

public class AchievementDialogActivity extends BaseActivity implements View.OnClickListener {

	public static final int DEFAULT_FLAG = 0;

	public ViewGroup rootLayout;
	public DiaryAchievement achievement;
	public TextView titleText;
	public TextView goalsText;
	public ImageView badgeImage;
	public Button shareButton;
	public Button cancelButton;

	/**
	 * Held so onStop can cancel the entry animation.
	 */
	public AnimatorSet animatorSet;

	public AchievementDialogActivity() {
		super("AchievementDialogActivity");
	}

	@Override
	public final void onAccessChecked() {
	}

	@Override
	public final void onAccessGranted() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 2131428331:
				AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(this);
				// Follows the same share flow as AchievementActivity but with popup event names:
				// press with id, generic share without id, share event, then the intent or a toast
				// if createShareIntent returns null.
				String achievementId = AchievementTable.getAchievementId(achievement.getGoalsReached());
				AnalyticsUser launchStatistics = AppPreferences.getInstance(this).getLaunchStatistics();

				Bundle bundle = new Bundle();
				bundle.putString("achievement_id", achievementId);
				AnalyticsHelper.putUserParams(launchStatistics, bundle);
				analyticsHelper.logEvent(bundle, "achievement_popup_share_pressed");

				bundle = new Bundle();
				AnalyticsHelper.putUserParams(launchStatistics, bundle);
				analyticsHelper.logEvent(bundle, "achievement_shared");

				analyticsHelper.logShare("achievement", achievementId);

				Intent shareIntent = AchievementTable.createShareIntent(this, achievement);
				if (shareIntent == null)
					Toast.makeText(this, 2131953258, Toast.LENGTH_LONG).show();
				else
					startActivity(shareIntent);
				break;

			case 2131427535:
				// Reuses the locals declared in the share case, which share the switch scope, and
				// logs only the cancel event with the achievement id before finishing.
				analyticsHelper = AnalyticsHelper.initInstance(this);
				achievementId = AchievementTable.getAchievementId(achievement.getGoalsReached());
				launchStatistics = AppPreferences.getInstance(this).getLaunchStatistics();

				bundle = new Bundle();
				bundle.putString("achievement_id", achievementId);
				AnalyticsHelper.putUserParams(launchStatistics, bundle);
				analyticsHelper.logEvent(bundle, "achievement_popup_cancel_pressed");

				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131623967);

		// The layout is set before the extras check; without extras the activity finishes and
		// nothing is bound.
		if (getIntent().getExtras() == null) {
			finish();
			return;
		}
		// The goal count is read from "achievement_goals", a different key than
		// AchievementActivity uses; a missing value gives 0.
		int achievementGoals = getIntent().getExtras().getInt("achievement_goals", 0);
		achievement = new DiaryAchievement(null, achievementGoals);

		rootLayout = (ViewGroup) findViewById(2131428292);

		titleText = (TextView) findViewById(2131428464);
		goalsText = (TextView) findViewById(2131428386);
		badgeImage = (ImageView) findViewById(2131427813);
		shareButton = (Button) findViewById(2131428331);
		cancelButton = (Button) findViewById(2131427535);

		rootLayout.setBackgroundColor(achievement.getBackgroundColor(this));
		titleText.setText(achievement.getTitle());
		goalsText.setText(getString(2131951743, String.valueOf(achievementGoals)));
		badgeImage.setImageResource(achievement.getImageDrawableRes());

		shareButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Taps outside the window do not dismiss the popup, so it closes through its buttons or
		// back.
		setFinishOnTouchOutside(false);

		ValueAnimator rotateAnim = ValueAnimator.ofInt(0, 720);
		rotateAnim.setDuration(750);
		rotateAnim.addUpdateListener(new AchievementAnimationListener(this, 0));

		// Scale goes from 1.0 down to 0.6, up to 1.4 and back to 1.0 within 750 ms.
		// AchievementAnimationListener with code 1 receives each value, and
		// AnimatorCallbackAdapter with code 11 receives the start and end callbacks.
		ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.6f, 1.4f, 1.0f);
		scaleAnim.setDuration(750);
		scaleAnim.addUpdateListener(new AchievementAnimationListener(this, 1));
		scaleAnim.addListener(new AnimatorCallbackAdapter(this, 11));

		animatorSet = new AnimatorSet();
		// The set holds only the scale animator, which gives onStop one handle to cancel.
		animatorSet.playTogether(scaleAnim);
		animatorSet.start();

		onSyncReady();
	}

	@Override
	public final void onResume() {
		super.onResume();
		onIntroReady();
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Stops the animation and its update callbacks once the popup is no longer visible.
		if (animatorSet != null) animatorSet.cancel();
	}
}
