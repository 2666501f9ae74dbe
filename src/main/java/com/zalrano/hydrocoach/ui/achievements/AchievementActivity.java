/*
 * Shows one achievement, identified only by its goal count, with badge, title, goal text, achieved
 * date and a share button. onCreate builds a DiaryAchievement from the intent's count and logs
 * that the screen was shown. onStart subscribes to the user's "avmt-gls" entries whose value
 * equals that count, and onStop removes that listener, so the subscription lives only between
 * start and stop. The date line starts empty through showAchievedDate(null).
 */
package com.zalrano.hydrocoach.ui.achievements;

import app.elteren.pages.SyncCallback;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import base.CoreActivity;
import app.prefs2.AppPreferences;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiaryAchievement;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;

import achievement.AchievementTable;

import org.joda.time.base.BaseDateTime;

import dates.DateKeys;

public class AchievementActivity extends BaseActivity implements View.OnClickListener {

	public static final int DEFAULT_FLAG = 0;

	public ViewGroup rootLayout;
	public TextView titleText;
	public TextView goalsText;
	public TextView dateText;
	public ImageView badgeImage;
	public Button shareButton;

	public DiaryAchievement achievement;
	public Query goalsSubscription = null;
	public SyncCallback resultListener;

	public AchievementActivity() {
		super("AchievementActivity");
	}

	@Override
	public final void onAccessChecked() {
		// do nothing
	}

	@Override
	public final void onAccessGranted() {
		// do nothing
	}

	// query the reached goals matching the current achievement
	@Override
	public final void onStart() {
		super.onStart();

		int goalToSearch = achievement.getGoalsReached();
		// Entries are matched by numeric value, so goal count 5 matches values stored as 5; the
		// query is rebuilt on every onStart.
		goalsSubscription = UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("avmt-gls")
				.orderByValue().equalTo((double) goalToSearch);

		// The listener is kept in a field so onStop detaches exactly this one; SyncCallback with
		// code 11 receives the results.
		goalsSubscription.addValueEventListener(resultListener = new SyncCallback(this, 11));
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (goalsSubscription != null && resultListener != null)
			goalsSubscription.removeEventListener(resultListener);
	}

	public final void showAchievedDate(String isoDate) {
		// The long constant is a sentinel for no date. It stays when the input is null, empty or
		// not parsed by DateKeys.parseDay, and then the date text is cleared instead of formatted.
		long dateInMills = -5364666000000L;
		if (!TextUtils.isEmpty(isoDate)) {
			BaseDateTime localDate = DateKeys.parseDay(isoDate);
			if (localDate != null) dateInMills = localDate.getMillis();
		}
		if (dateInMills == -5364666000000L) {
			dateText.setText(null);
		}
		else {
			// Uses the device's locale date format and inserts the result into a string resource,
			// so the date follows the user's settings.
			java.text.DateFormat formatter = DateFormat.getDateFormat(this);
			dateText.setText(getString(2131951737, formatter.format(dateInMills)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 2131428331:
				AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(this);
				// Share logs three events: the screen-specific press with the achievement id, a
				// generic "achievement_shared" without it, and a share event. It then starts the
				// share intent, or shows a toast when createShareIntent returns null.
				String achievementId = AchievementTable.getAchievementId(achievement.getGoalsReached());
				AnalyticsUser launchStatistics = AppPreferences.getInstance(this).getLaunchStatistics();

				Bundle bundle = new Bundle();
				bundle.putString("achievement_id", achievementId);
				AnalyticsHelper.putUserParams(launchStatistics, bundle);
				analyticsHelper.logEvent(bundle, "achievement_activity_share_pressed");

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

			case 2131427462:
				// finishAfterTransition lets any return transition run before the activity closes.
				finishAfterTransition();
				break;
			default:
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131623965);

		rootLayout = (ViewGroup) findViewById(2131428292);

		titleText = (TextView) findViewById(2131428464);
		goalsText = (TextView) findViewById(2131428386);
		dateText = (TextView) findViewById(2131428548);
		badgeImage = (ImageView) findViewById(2131427813);
		shareButton = (Button) findViewById(2131428331);

		CoreActivity.applyInsets(rootLayout);

		// Calling finish() inside onCreate makes Android skip onStart and onStop, so onStart never
		// reads the unset achievement.
		if (getIntent().getExtras() == null) {
			finish();
			return;
		} else {
			// The "achievement_id" extra holds the goal count as an int, not an id string; a
			// missing value gives 0.
			int achievementGoals = getIntent().getExtras().getInt("achievement_id", 0);
			achievement = new DiaryAchievement(null, achievementGoals);
			rootLayout.setBackgroundColor(achievement.getBackgroundColor(this));

			titleText.setText(achievement.getTitle());
			goalsText.setText(getString(2131951743, String.valueOf(achievementGoals)));
			badgeImage.setImageResource(achievement.getImageDrawableRes());

			shareButton.setOnClickListener(this);
			findViewById(2131427462).setOnClickListener(this);

			showAchievedDate(null);

			AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(this);
			String achievementId = AchievementTable.getAchievementId(achievementGoals);
			AnalyticsUser launchStatistics = AppPreferences.getInstance(this).getLaunchStatistics();

			Bundle bundle = new Bundle();
			bundle.putString("achievement_id", achievementId);
			AnalyticsHelper.putUserParams(launchStatistics, bundle);
			analyticsHelper.logEvent(bundle, "achievement_activity_shown");
		}

		onSyncReady();
	}

	@Override
	public final void onResume() {
		super.onResume();
		onIntroReady();
	}
}
