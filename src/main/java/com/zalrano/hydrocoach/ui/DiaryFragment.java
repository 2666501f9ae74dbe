/*
 * Hosts the diary as a horizontally paged set of DiaryDayFragment pages from DiaryPagerAdapter. It
 * also manages what surrounds them: the options menu, the action bar title, the navigation drawer,
 * a one-time update notice, a pulsing hint arrow and a sync warning bar. Day pages call back
 * through the DiaryCallbacks and DiaryHostCallbacks methods to lock or unlock paging, jump to a
 * page, refresh neighbours and enter or leave daily target setup. dailyTargetMode is the shared
 * flag that switches the menu resource, the title, the drawer lock and what the home and done
 * items do. onCreate sets drawerFragment and diaryDay, and onCreateView creates tracker and
 * lifecycleHelper, which onResume and onPause then use.
 */
package com.zalrano.hydrocoach.ui;

import a.a.a.c_2;
import a.a.a.w;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalrano.hydrocoach.DrinkLogFragment;
import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.util.ActivityTracker;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.DismissListener;
import com.zalrano.hydrocoach.util.ExtendedViewPager;
import com.zalrano.hydrocoach.util.InviteHelper;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.OpenRemindersListener;
import com.zalrano.hydrocoach.util.ShareIntentFactory;
import com.zalrano.hydrocoach.util.TrackingHelper;
import com.zalrano.hydrocoach.util.diary.UserAccounts;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class DiaryFragment extends Fragment implements DatePickerDialog.OnDateSetListener, DiaryCallbacks, DiaryHostCallbacks {
	static final String TAG = LogTags.makeLogTag("DiaryFragment");

	private ActivityTracker lifecycleHelper;
	private Tracker tracker;

	ExtendedViewPager viewPager;
	DiaryPagerAdapter pagerAdapter;

	private NavigationDrawerFragment drawerFragment;
	/**
	 * Loaded in onCreate; reloadDiaryDayIfChanged replaces it when computeActiveStart returns
	 * false.
	 */
	private DaySchedule diaryDay = null;
	Menu optionsMenu;

	/**
	 * Hint arrow view, either found in the layout or inflated from its stub; it is cleared and
	 * hidden when daily target setup is entered.
	 */
	View learnerArrow = null;
	boolean dailyTargetMode = false;

	/**
	 * Non-null only while an idle timeout is pending; cancelIdleTimeout removes the callback and
	 * resets it to null.
	 */
	Handler handler = null;
	/**
	 * The same instance is posted and removed, so removeCallbacks in cancelIdleTimeout matches the
	 * posted callback.
	 */
	private Runnable idleRunnable = new IdleTimeoutRunnable(this);

	public static DiaryFragment newInstance() {
		return new DiaryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialise drawer
		drawerFragment = (NavigationDrawerFragment) this.getFragmentManager().findFragmentById(R.id.navigation_drawer);
		ToolbarNavigationListener toolbarListener = new ToolbarNavigationListener(this);
		// The toggle may be absent, so the listener is attached only when it exists.
		if(drawerFragment.drawerToggle != null)
			drawerFragment.drawerToggle.setToolbarNavigationClickListener(toolbarListener);
		diaryDay = UserAccounts.getDiaryDay(getActivity(), c_2.a());
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreateView so a recreated fragment reopens on the same day page.
		outState.putInt("pager_position", viewPager.getCurrentItem());
		new StringBuilder("LIFECYCLE: onSaveInstanceState() - savedPage = ").append(viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tracker = ((MainApplication) this.getActivity().getApplication()).getTracker(DrinkLogFragment.APP_TRACKER);

		View rootView = inflater.inflate(R.layout.fragment_diary, container, false);
		// Without saved state the pager opens at position 1998; the neighbour code elsewhere
		// treats 0 and 1999 as the outermost positions.
		int pagerPosition = savedInstanceState!=null ? savedInstanceState.getInt("pager_position", 1998) : 1998;

		pagerAdapter = new DiaryPagerAdapter(this, this.getActivity(), this.getFragmentManager());

		viewPager = (ExtendedViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		// Keeps one page on each side of the current one alive, and onPause, refreshNeighbours and
		// refreshPages fetch exactly those neighbours.
		viewPager.setOffscreenPageLimit(1);

		viewPager.setCurrentItem(pagerPosition);

		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		// Set the navigation drawer position
		if(drawerFragment.currentSelectedPosition != 1)
			drawerFragment.setSelectedPosition(1);

		// Check if the reminding times update notice should be shown
		if(!AppSettings.getInstance(this.getActivity()).isUpdateNoticeShown()) {
			boolean show = false;
			Activity act = this.getActivity();

			AppSettings cfg = AppSettings.getInstance(act);

			// Find out if user had a previous installation
			boolean hadPrevious = cfg.getLastUpdateTime() != -5364666000000L;
			// When the stored update time equals the fixed constant, no earlier installation is
			// assumed and the notice is never shown.
			if(hadPrevious) {
				long lastUpgradeTime = cfg.getLastUpdateTime();

				// Updates made before this date get the notice
				Calendar yesterdayDateCal = Calendar.getInstance();
				yesterdayDateCal.set(2014, 6, 23);
				yesterdayDateCal.set(Calendar.HOUR_OF_DAY, 14);
				yesterdayDateCal.set(Calendar.MINUTE, 0);
				yesterdayDateCal.set(Calendar.SECOND, 0);
				yesterdayDateCal.set(Calendar.MILLISECOND, 0);

				if(lastUpgradeTime < yesterdayDateCal.getTimeInMillis())
					show = true;
			}

			if(show) {
				// Mark change info shown
				AppSettings.getInstance(this.getActivity()).markUpdateNoticeShown(true, true);
				// Show change info dialog
				Activity dialogActivity = this.getActivity();
				new AlertDialog.Builder(dialogActivity)
						.setTitle(dialogActivity.getString(R.string.update_version_info_dialog_title))
						.setMessage(dialogActivity.getString(R.string.update_version_day_of_week_reminding_times_dialog_message))
						.setCancelable(true)
						.setNeutralButton(dialogActivity.getString(R.string.update_version_day_of_week_reminding_times_button_configure),
								new OpenRemindersListener(dialogActivity))
						.setPositiveButton(dialogActivity.getString(R.string.dialog_button_ok),
								new DismissListener()).create().show();
			}
		}

		if(!AppSettings.getInstance(this.getActivity()).isDailyTargetLearned() && rootView != null) {
			// A ViewStub can be inflated only once, so if the arrow is already in the view
			// hierarchy that view is reused instead of inflating the stub again.
			if(learnerArrow == null) {
				if(rootView.findViewById(R.id.imgDailyTargetSetupArrow) == null) {
					ViewStub stub = (ViewStub) rootView.findViewById(R.id.vsDailyTargetSetupLearner);
					learnerArrow = stub.inflate();
				}
				else
					learnerArrow = rootView.findViewById(R.id.imgDailyTargetSetupArrow);
			}

			// The arrow slides from start_y above its place to end_y below it while fading from
			// opaque to transparent, both over 700 ms, linear and restarting forever;
			// AnimationSet(false) lets each child keep its own interpolator.
			TranslateAnimation arrowAnimation = new TranslateAnimation(0, 0, this.getResources().getDimensionPixelSize(R.dimen.daily_target_learner_anim_start_y) * -1, this.getResources().getDimensionPixelSize(R.dimen.daily_target_learner_anim_end_y));
			arrowAnimation.setDuration(700);
			arrowAnimation.setInterpolator(new LinearInterpolator());
			arrowAnimation.setRepeatCount(Animation.INFINITE);
			arrowAnimation.setRepeatMode(Animation.RESTART);

			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(700);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.RESTART);

			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(arrowAnimation);
			learnerArrow.startAnimation(animationSet);
		}

		this.updateSyncWarning(rootView);
		// Created here and later driven by onResume, onPause and onDestroyView, so those callbacks
		// depend on onCreateView having run.
		lifecycleHelper = ActivityTracker.create(this.getActivity(), rootView, TrackingHelper.getTrackingConfig(this.getActivity()), "DiaryFragment");
		lifecycleHelper.onViewCreated();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.home:
				// In daily target mode, home ends the setup through the current page's onDragEnd;
				// the event is consumed whether or not the mode is active.
				if(dailyTargetMode)
					((DiaryDayFragment)pagerAdapter.getFragment(viewPager, viewPager.getCurrentItem())).onDragEnd();
				return true;

			case R.id.action_daily_target_setup_done:
				if(dailyTargetMode)
					((DiaryDayFragment)pagerAdapter.getFragment(viewPager, viewPager.getCurrentItem())).onDragEnd();
				// Unlike home, this case breaks and so still reaches super.onOptionsItemSelected
				// after ending setup.
				break;

			case R.id.action_pick_date:
				w ds = w.a();

				// The month argument is lowered by one for DatePickerDialog's zero-based months,
				// and onDateSet adds the one back.
				DatePickerDialog datePickerDialog = DeviceUtils.createDatePickerDialog(this.getActivity(),
						ds.d(),
						ds.b.C().a(ds.a_3) - 1,
						ds.b.u().a(ds.a_3),
						DiaryFragment.this);

				datePickerDialog.setCancelable(true);
				datePickerDialog.show();
				return true;

			case R.id.action_share:
				Intent shareIntent = ShareIntentFactory.createShareIntent(
										this.getActivity(),
										UserAccounts.getDayForPosition(this.getActivity(), viewPager.getCurrentItem()));
				this.startActivityForResult(shareIntent, 39);
				// Records a share action in analytics after the share activity is started.
				AnalyticsTracker.getInstance(this.getActivity()).sendEvent(
						this.getString(R.string.share_event_category),
						"ui_action",
						this.getString(R.string.share_event_label));
				return true;

			case R.id.action_invite_promo:
				InviteHelper.showInvitePromo(this.getActivity());
				return true;

			case R.id.action_invite_friends:
				InviteHelper.inviteFriends(this.getActivity());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		// Converts the zero-based picker month back to one-based, maps the date to its pager
		// position and jumps there without a smooth scroll.
		c_2 selectedDay = c_2.a().a(year, month + 1, day);
		int itemIndex = UserAccounts.getPosition(UserAccounts.getDayForDate(this.getActivity(),selectedDay));
		viewPager.setCurrentItem(itemIndex,false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Guards against the callback arriving while the fragment is detached from its activity.
		if(this.getActivity() != null) {
			// While the drawer is open no items are inflated, but optionsMenu is still set to the
			// empty menu.
			if(!drawerFragment.isDrawerOpen()) {
				// Set the correct menu resource and title according to current app modal state
				if(AppSettings.getInstance(this.getActivity()).isPro()) {
					if(dailyTargetMode) {
						inflater.inflate(R.menu.daily_target_pro, menu);
						setActionBarTitle(this.getString(R.string.daily_target_setup_title));
					}
					else {
						inflater.inflate(R.menu.diary_pro, menu);
						setActionBarTitle(this.getString(R.string.nav_title_diary));
					}
				}
				else {
					if(dailyTargetMode) {
						inflater.inflate(R.menu.daily_target, menu);
						setActionBarTitle(this.getString(R.string.daily_target_setup_title));
					}
					else {
						// The invite promo variant exists only for the non-pro diary menu, never
						// in daily target mode.
						if(InviteHelper.shouldShowInvitePromo(this.getActivity()))
							inflater.inflate(R.menu.diary_invite_promo, menu);
						else
							inflater.inflate(R.menu.diary, menu);
						setActionBarTitle(this.getString(R.string.nav_title_diary));
					}
				}
			}
			optionsMenu = menu;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.onResume();

		tracker.setScreenName("DiaryFragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// Daily target mode marks a different navigation item than the plain diary does.
		if(dailyTargetMode)
			((MainActivity)getActivity()).selectNavigationItem(11);
		else
			((MainActivity)getActivity()).selectNavigationItem(1);

		// A reload replaces the day, so the idle timeout is scheduled only when the day did not
		// change.
		if(!this.reloadDiaryDayIfChanged())
			this.scheduleIdleTimeout();

		// Check if sync warning bar should be visible
		View root = this.getView();
		if(root != null)
			this.updateSyncWarning(root);
	}

	@Override
	public void onPause() {
		lifecycleHelper.onPause();
		super.onPause();

		// Stops a pending idle callback so it cannot fire while the fragment is paused.
		this.cancelIdleTimeout();

		int currItem = this.viewPager.getCurrentItem();

		// Cancel unfinished countdowns in the current page and its neighbours
		((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem)).cancelCountdown();

		// Bounds guards: at position 0 only the page and its right neighbour are touched, and at
		// 1999 only the page and its left neighbour.
		if(currItem != 1999)
			((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem + 1)).cancelCountdown();

		if(currItem != 0)
			((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem - 1)).cancelCountdown();
	}

	@Override
	public void onDestroyView() {
		lifecycleHelper.onDestroyView();
		super.onDestroyView();
	}

	final boolean reloadDiaryDayIfChanged() {
		// A reload happens only when a day exists and computeActiveStart returns false; a null day
		// never triggers one here.
		boolean shouldLoadFirst = diaryDay != null && !diaryDay.computeActiveStart();

		if(shouldLoadFirst) {
			diaryDay = UserAccounts.getDiaryDay(this.getActivity(), c_2.a());
			((MainActivity) this.getActivity()).setDrawerPosition(drawerFragment.currentSelectedPosition);
			return true;
		}
		return false;
	}

	private void updateSyncWarning(View rootView) {
		// When warnings are disabled, an already inflated bar is hidden and the stub is never
		// inflated.
		if(NotificationGate.isSyncWarningDisabled(this.getActivity())) {
			View syncContainer = rootView.findViewById(R.id.syncWarningLayout);
			if(syncContainer != null) syncContainer.setVisibility(View.GONE);
		}
		else {
			AppSettings cfg = AppSettings.getInstance(this.getActivity());
			// Read from preferences once and cached on the settings object for later calls.
			if(cfg.syncWarningCanceled == null)
				cfg.syncWarningCanceled = cfg.preferences.getBoolean("SyncWarningCanceled", false);

			if(	!cfg.syncWarningCanceled &&
				!NetworkUtil.isSyncActive(this.getActivity()) ) {

				// Show sync warning bar
				TextView syncWarningView = null;
				View syncContainer = null;

				// The stub is inflated on first show; afterwards the existing bar is made visible
				// again.
				if(rootView.findViewById(R.id.syncWarningLayout) == null) {
					ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.vsSyncWarning);
					syncContainer = viewStub.inflate();
				}
				else {
					syncContainer = rootView.findViewById(R.id.syncWarningLayout);
					syncContainer.setVisibility(View.VISIBLE);
				}

				syncWarningView = (TextView) syncContainer.findViewById(R.id.txtSyncWarning);

				// + Assign sync warning messages and click listeners
				if(!NetworkUtil.isMasterSyncEnabled()) {
					syncWarningView.setText(R.string.diary_sync_warning_master_sync_disabled_message);
					syncContainer.setOnClickListener(new MasterSyncWarningListener(this, syncContainer));
				}
				else if(!NetworkUtil.isAccountSyncEnabled(this.getActivity())) {
					syncWarningView.setText(R.string.diary_sync_warning_account_sync_disabled_message);
					syncContainer.setOnClickListener(new AccountSyncWarningListener(this, syncContainer));
				}

				ImageButton cancelButton = (ImageButton) syncContainer.findViewById(R.id.btnCancelSyncWarning);
				// The cancel button is wired on every show, including when the bar already
				// existed.
				cancelButton.setOnClickListener(new CancelSyncWarningListener(this, syncContainer));
			}
			else {
				// Hide sync warning bar
				View syncContainer = rootView.findViewById(R.id.syncWarningLayout);
				if(syncContainer != null) syncContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void unlockPaging() {
		// The null check lets page callbacks arrive before onCreateView or after the view is gone
		// without failing.
		if(viewPager != null) viewPager.pagingLocked = false;
	}

	@Override
	public final void lockPaging() {
		if(viewPager != null) viewPager.pagingLocked = true;
	}

	@Override
	public final void goToPage(int page) {
		if(viewPager != null) this.viewPager.setCurrentItem(page, false);
	}

	private void setActionBarTitle(String title) {
		// Requires the host to be MainActivity; the title is set only if it has a support action
		// bar.
		ActionBar ab = ((MainActivity) this.getActivity()).getSupportActionBar();
		if(ab != null)
			ab.setTitle(title);
	}


	@Override
	public final void setDrawerOffset(float offset) {
		if(drawerFragment != null)
			drawerFragment.updateDrawerSlide(offset);
	}

	@Override
	public final void enterDailyTargetSetup() {
		// The flag is set before the menu is invalidated so onCreateOptionsMenu inflates the daily
		// target resources.
		dailyTargetMode = true;
		this.lockPaging();

		if(drawerFragment!=null) {
			// Lock the drawer closed and hide its indicator
			if(drawerFragment.drawerLayout != null)
				drawerFragment.drawerLayout.setDrawerLockMode(1);
			if(drawerFragment.drawerToggle != null)
				drawerFragment.drawerToggle.setDrawerIndicatorEnabled(false);
		}
		getActivity().supportInvalidateOptionsMenu();

		// If pulsating arrow was visible, remove it
		if(!AppSettings.getInstance(this.getActivity()).isDailyTargetLearned()) {

			AppSettings cfg = AppSettings.getInstance(this.getActivity());
			cfg.userLearnedDailyTargetSetup = true;
			// Both the cached field and the stored preference are updated, so later onCreateView
			// calls skip the arrow; apply writes asynchronously.
			cfg.preferences.edit().putBoolean("UserLearnedDailyTargetSetup", true).apply();

			if(learnerArrow != null) {
				learnerArrow.clearAnimation();
				learnerArrow.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void exitDailyTargetSetup() {
		dailyTargetMode = false;
		this.unlockPaging();

		if(drawerFragment!=null) drawerFragment.unlockDrawer();
		getActivity().supportInvalidateOptionsMenu();
		// The title is reset here as well as by the menu rebuild that invalidation triggers.
		setActionBarTitle(this.getString(R.string.nav_title_diary));
	}

	@Override
	public final void refreshNeighbours(boolean fillPage, boolean drawXAxisLabels, boolean shakePie) {
		int currItem = this.viewPager.getCurrentItem();

		// Only neighbours are refreshed, with false as the first argument; the same bounds guards
		// as in onPause keep indices in range.
		if(currItem != 1999)
			((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem + 1)).refreshTargetSetup(false, fillPage, drawXAxisLabels, shakePie);

		if(currItem != 0)
			((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem - 1)).refreshTargetSetup(false, fillPage, drawXAxisLabels, shakePie);
	}

	final void scheduleIdleTimeout() {
		// Cancelling first ensures at most one idleRunnable is pending.
		this.cancelIdleTimeout();
		DaySchedule day = UserAccounts.getDayForPosition(this.getActivity(), this.viewPager.getCurrentItem());

		// Posts idleRunnable on a new Handler after 180000 ms (three minutes), only when the
		// checks on the current page's day pass.
		if(day.computeActiveStart() && (!day.computeActiveStart() || UserAccounts.shouldRefresh(this.getActivity(), day))) {
			handler = new Handler();
			handler.postDelayed(idleRunnable, 180000L);
		}
	}

	final void cancelIdleTimeout() {
		if(handler != null) {
			handler.removeCallbacks(idleRunnable);
			handler = null;
		}
	}

	@Override
	public final void refreshPages() {
		// Skipped before onCreateView has built the pager and adapter.
		if(viewPager != null && pagerAdapter != null) {
			int currItem = viewPager.getCurrentItem();

			((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem)).refreshFromTop();

			if(currItem != 1999)
				((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem + 1)).refreshFromTop();

			if(currItem != 0)
				((DiaryDayFragment) pagerAdapter.getFragment(viewPager, currItem - 1)).refreshFromTop();
		}
	}
}
