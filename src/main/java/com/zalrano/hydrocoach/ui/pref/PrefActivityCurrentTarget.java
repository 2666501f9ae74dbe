/*
 * Hosts the daily goal screen: a single DiaryDayGoalFragment under the tag
 * "diary-pref-current-goal". It answers the DiaryPage queries from the shared state in
 * AnalyticsLogger.getState(). onCreate removes any goal fragment restored by the framework and
 * calls onSyncReady. onAccessChecked then finds today's reminder window, sets targetReady and adds
 * a new goal fragment. Changes to the database nodes "trgt", "wgt", "lfstl" and "wtr" make
 * handleEvent mark the result as RESULT_OK with "daily.target.changed"; many DiaryPage methods are
 * empty or return constants.
 */
package com.zalrano.hydrocoach.ui.pref;

import app.reminder.AnalyticsLogger;
import com.google.firebase.database.DataSnapshot;
import app.diary.DiaryDayGoalFragment;
import app.diary.DiaryPageController;
import app.diary.DiaryPage;
import app.diary.DiaryFragment;
import base.CoreActivity;
import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.ThemeHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import util.ValueUtils;

public class PrefActivityCurrentTarget extends BaseActivity implements DiaryPage
{
	/**
	 * Today's window from the reminder state; null until onAccessChecked sets it, and returned by
	 * getDay.
	 */
	public ReminderWindow calculator;
	/**
	 * Set in onAccessChecked, and reported by both hasData and canEdit, so both stay false until
	 * then.
	 */
	public boolean targetReady = false;

	public static final String TAG = ValueUtils.makeLogTag("PrefActivityCurrentTarget");
	
	public PrefActivityCurrentTarget()
	{
		super("PrefActivityCurrentTarget");
	}
	
	// -- PUBLIC -----------------------------------------------------------------------------------------------------------------------------------

    @Override
	public final void onAccessChecked()
	{
		calculator = ReminderWindows.findTodayWindow(AnalyticsLogger.getState().getReminder());
		targetReady = true;

		DiaryDayGoalFragment targetGoal = new DiaryDayGoalFragment();

		// add fragment to activity
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fixed tag is how handleEvent finds the fragment. commitAllowingStateLoss does not
		// throw if state has already been saved.
		transaction.replace(R.id.content_frame, targetGoal, "diary-pref-current-goal");
		transaction.commitAllowingStateLoss();
	}

	@Override
	public final void prepare()
	{

	}

	@Override
	public final boolean hasData()
	{
		return targetReady;
	}

	@Override
	public final void handleEvent(DataSnapshot snapshot)
	{
		// Dispatches on the key of the changed database node; any other key returns without
		// setting a result. "trgt" calls reset and "wtr" calls refresh on the fragment, while
		// "wgt" and "lfstl" call no fragment method.
		if (TextUtils.equals(snapshot.getRef().getKey(), "trgt"))
		{
			// The cast requires the fragment under this tag to implement DiaryPageController.
			DiaryPageController f = (DiaryPageController) getSupportFragmentManager().findFragmentByTag("diary-pref-current-goal");
			if (null != f)
			{
				DailySummary target = AnalyticsLogger.getState().intakes;
				f.reset();
			}
		}
		else if (TextUtils.equals(snapshot.getRef().getKey(), "wgt"))
		{
			DiaryPageController f = (DiaryPageController) getSupportFragmentManager().findFragmentByTag("diary-pref-current-goal");
			if (null != f)
			{
				WaterEntry weight = AnalyticsLogger.getState().goal;
			}
		}
		else if (TextUtils.equals(snapshot.getRef().getKey(), "lfstl"))
		{
			DiaryPageController f = (DiaryPageController) getSupportFragmentManager().findFragmentByTag("diary-pref-current-goal");
			if (null != f)
			{
				LifestyleEntity lifestyle = AnalyticsLogger.getState().extra;
			}
		}
		else if (TextUtils.equals(snapshot.getRef().getKey(), "wtr"))
		{
			DiaryPageController f = (DiaryPageController) getSupportFragmentManager().findFragmentByTag("diary-pref-current-goal");
			if (null != f)
			{
				WeatherData weather = AnalyticsLogger.getState().reminderState;
				f.refresh();
			}
		}
		else
		{
			return;
		}
		// Reached for each of the four keys even when no fragment was found; repeated events
		// replace the result with an equal intent.
		Intent intent = new Intent();
		intent.putExtra("daily.target.changed", true);
		setResult(RESULT_OK, intent);
	}

	@Override
	public final void onAccessGranted()
	{

	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_activity_current_target);
		
		CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout_pref_activity);
        CoreActivity.applyInsets(coordinatorLayout, false, appBarLayout, null);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pref_activity);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle(R.string.pref_current_target_fragment_title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			ThemeHelpers.tintToolbarIcons(this, toolbar);
		}
		
		try
		{
			// After recreation the framework restores the old goal fragment; removing it
			// synchronously leaves only the one onAccessChecked adds. Failures are logged and the
			// screen continues.
			Fragment targetGoal = getSupportFragmentManager().findFragmentByTag("diary-pref-current-goal");
			if (targetGoal != null)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(targetGoal);
				transaction.disallowAddToBackStack();
				transaction.commitNow();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "error while removing old goal fragments", e);
		}

		onSyncReady();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
        onIntroReady();
	}

	@Override
	public final void setItems(ArrayList listItems)
	{

	}

	@Override
	public final void refreshView()
	{

	}

	@Override
	public final HashMap getPendingItems()
	{
		// The pending items are the intake map from shared state, not a copy kept here.
		return AnalyticsLogger.getState().intakeMap;
	}

	@Override
	public final int getPageIndex()
	{
		return 0;
	}

	@Override
	public final void setLoading(boolean isLoading)
	{

	}

	@Override
	public final WaterEntry getEntry()
	{
		return AnalyticsLogger.getState().goal;
	}

	@Override
	public final PregnancyEntity getPregnancy()
	{
		return AnalyticsLogger.getState().notificationState;
	}

	@Override
	public final DiaryPageController getController()
	{
		return null;
	}

	@Override
	public final DiaryFragment getPresenter()
	{
		return null;
	}

	@Override
	public final boolean isDirty()
	{
		// Always reports unsaved changes.
		return true;
	}

	@Override
	public final boolean canEdit()
	{
		return targetReady;
	}

	@Override
	public final void removeLast()
	{

	}

	@Override
	public final void updateProfile(boolean bool, WeatherData weatherData)
	{

	}

	@Override
	public final boolean hasTag(String tag)
	{
		return false;
	}

	@Override
	public final long getTime()
	{
		// Returns totalAmount from shared state.
		return AnalyticsLogger.getState().totalAmount;
	}

	@Override
	public final void setUser(WeatherData weatherData)
	{

	}

	@Override
	public final WeatherData getWeather()
	{
		return AnalyticsLogger.getState().reminderState;
	}

	@Override
	public final LifestyleEntity getLifestyle()
	{
		return AnalyticsLogger.getState().extra;
	}

	@Override
	public final DailySummary getDrinkSummary()
	{
		return AnalyticsLogger.getState().intakes;
	}

	@Override
	public final UserProfile getProfile()
	{
		return AnalyticsLogger.getState().getProfile();
	}

	@Override
	public final NursingEntity getNursing()
	{
		return AnalyticsLogger.getState().profileState;
	}

	@Override
	public final int getScrollPosition()
	{
		return 0;
	}

	@Override
	public final void scrollTo(int targetPosition, boolean expand)
	{

	}

	@Override
	public final boolean hasEntries()
	{
		return false;
	}

	@Override
	public final void setNote(String note)
	{

	}

	@Override
	public final void deactivate()
	{

	}

	public final void reload()
	{

	}

	@Override
	public final void togglePage()
	{

	}

	@Override
	public final ReminderWindow getDay()
	{
		return calculator;
	}

	@Override
	public final void onScrollIdle()
	{

	}

	/** The current daily target screen. */
	public static Intent createIntent(Context context)
	{
		// The intent carries no extras, because the screen reads everything from shared state.
		return new Intent(context, PrefActivityCurrentTarget.class);
	}
}
