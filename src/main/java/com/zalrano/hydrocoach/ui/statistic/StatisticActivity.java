/*
 * Shows the user's statistics in a pager with one page per day, week, month, year or five-year
 * span, counted backwards so that the last page is the current period. createIntent stamps the
 * current time, and onCreate reads that date and the interval, group and graph codes from saved
 * state or the intent extras before calling onSyncReady. Once onAccessChecked runs, it reads the
 * unit system and pro flag, turns the stored date into a page index and builds the adapter. After
 * that, onPageSelected keeps statDate, the title and the neighbouring pages in step with the
 * pager. Free users get only a few pages and a paywall dialog on the first one, and a pro purchase
 * returning with request 1045 rebuilds the pager at the full page count.
 */
package com.zalrano.hydrocoach.ui.statistic;

import app.dashboard.StatisticCancelListener;
import app.dashboard.StatisticFragment;
import app.dashboard.StatisticKeyListener;
import app.dashboard.StatisticPage;
import app.dashboard.StatisticPagerAdapter;
import app.dashboard.StatisticRefresher;
import app.dashboard.StatisticShowListener;
import app.reminder.AnalyticsLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.ThemeHelpers;

import app.dialog.AlertDialogBuilder;

import app.alert.AlertParams;
import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.base.BaseDateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import days.DayRepository;

import units.UnitType;

import util.ValueUtils;


public class StatisticActivity extends BaseActivity
		implements
		ViewPager.OnPageChangeListener,
		ValueEventListener {

	private static final String EXTRA_DATE = "stat.date";
	private static final String EXTRA_PAGE_INTERVAL = "stat.page.interval";
	private static final String EXTRA_ENTRY_GROUP = "stat.entry.group";
	private static final String EXTRA_GRAPH_TYPE = "stat.graph.type";

	public static final int DEFAULT_ZERO = 0;

	/**
	 * Time in milliseconds of the shown page, and the value written to saved state, so a restart
	 * reopens on the same period.
	 */
	public long statDate;
	/**
	 * Interval code: 10 day, 20 week, 30 month, 40 year, 50 five years, as the switches below
	 * handle them.
	 */
	public int pageInterval;
	public int entryGroup;
	public int graphType;
	public UnitType unitSystem = UnitType.METRIC;
	public AlertDialog dialog;
	/**
	 * Last state reported by the pager, kept so that a settling-to-idle transition can be
	 * detected.
	 */
	public int scrollState;
	/**
	 * Page index the pager was last moved to; it may be zero or negative when the stored date lies
	 * before the free range.
	 */
	public int selectedPage;
	public boolean hasPro = false;

	public StatisticPagerAdapter pagerAdapter;
	public ExtendedViewPager pager;

	// toolbar components
	public TextView titleText;
	public TextView topValue;
	public TextView bottomValue;
	public TextView unitText;
	public Toolbar toolbar;

	static {
		ValueUtils.makeLogTag("StatisticActivity");
	}

	public StatisticActivity() {
		super("PrefActivity");
	}

	/**
	 * Pages run oldest to newest, so the step count back from now is pageCount - page - 1; for
	 * example, free daily paging has 7 pages, so page 4 is 2 days ago and page 6 is now. Interval
	 * codes not handled below fall back to the current time.
	 */
	public static long getPageTime(final int page, final int pageInterval, final boolean hasPro) {
		long pageTime;
		switch (pageInterval) {
			case 10:
				pageTime = new DateTime().minusDays(getPageCount(pageInterval, hasPro) - page - 1).getMillis();
				break;
			case 20:
				DateTime tmpTime = new DateTime();
				int offset = StatisticActivity.getPageCount(pageInterval, hasPro) - page - 1;

				// An offset of 0 is the last page and keeps the current time unchanged.
				if (offset != 0) {
					tmpTime = tmpTime.minusWeeks(offset);
				}
				pageTime = tmpTime.getMillis();
				break;
			case 30:
				pageTime = new DateTime().minusMonths(getPageCount(pageInterval, hasPro) - page - 1).getMillis();
				break;
			case 40:
				pageTime = new DateTime().minusYears(getPageCount(pageInterval, hasPro) - page - 1).getMillis();
				break;
			case 50:
				// Each step on this interval spans five years.
				pageTime = new DateTime().minusYears((getPageCount(pageInterval, hasPro) - page - 1)*5).getMillis();
				break;
			default:
				pageTime = System.currentTimeMillis();
		}
		return pageTime;
	}

	/**
	 * A free user gets 7 daily, 2 weekly or 1 monthly, yearly or five-year page, and any other
	 * interval code stays at 2000 even for free users.
	 */
	public static int getPageCount(int pageInterval, boolean hasPro) {
		// pro users get a practically unlimited number of pages
		int pageCount = 2000;

		if (!hasPro) switch (pageInterval) {
			case 10:
				pageCount = 7;
				break;
			case 20:
				pageCount = 2;
				break;
			case 30:
			case 40:
			case 50:
				pageCount = 1;
				break;
		}

		return pageCount;
	}

	/**
	 * The date is always now, so the activity opens on the latest period.
	 */
	public static Intent createIntent(Context context, int pageInterval, int entryGroup,
									  int graphType) {

		long date = System.currentTimeMillis();
		Intent resultIntent = new Intent(context, StatisticActivity.class);
		resultIntent.putExtra(EXTRA_DATE, date);
		resultIntent.putExtra(EXTRA_PAGE_INTERVAL, pageInterval);
		resultIntent.putExtra(EXTRA_ENTRY_GROUP, entryGroup);
		resultIntent.putExtra(EXTRA_GRAPH_TYPE, graphType);
		return resultIntent;
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		// Only the move from settling to idle, meaning the end of a fling, touches the current
		// page's fragment.
		if (this.scrollState == ViewPager.SCROLL_STATE_SETTLING) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (pager == null)
					return;
				getFragmentAt(pager.getCurrentItem());
			}
		}
		this.scrollState = state;
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(final int position) {
		// Placeholder for the toolbar values until the newly selected page fills them in.
		String starts = "-";

		this.selectedPage = position;
		this.statDate = getPageTime(position, this.pageInterval, this.hasPro);

		// Page 0 is the only page a free user can reach that gets locked; a negative position
		// counts the same way.
		boolean showLockedContent = !this.hasPro && position <= 0;

		updateTitle(this.statDate);
		this.topValue.setText(starts);
		this.bottomValue.setText(starts);

		StatisticPage activityHelper = this.getFragmentAt(position);
		activityHelper.setLocked(showLockedContent);

		// Neighbours are reset and marked unloaded so that they load their data again when
		// scrolled to. Index -1 does not exist, hence the guard.
		if (position > 0) {
			activityHelper = this.getFragmentAt(position-1);
			activityHelper.selected = false;
			activityHelper.resetView();
			activityHelper.entriesLoaded = false;
			activityHelper.goalsLoaded = false;
			activityHelper.profileLoaded = false;
			activityHelper.chartLoaded = false;
		}

		// The page after the last one does not exist.
		if (position + 1 < getPageCount(pageInterval,hasPro)) {
			activityHelper = this.getFragmentAt(position + 1);
			activityHelper.selected = false;
			activityHelper.resetView();
			activityHelper.entriesLoaded = false;
			activityHelper.goalsLoaded = false;
			activityHelper.profileLoaded = false;
			activityHelper.chartLoaded = false;


		}

		// Landing on the locked first page brings up the paywall; moving off it closes a visible
		// dialog.
		if (!this.hasPro && position <= 0) {
			showProPrompt();
		} else if (dialog != null && dialog.isShowing()) {
			dismissDialog();
		}
	}

	@Override
	public final void onAccessChecked() {
		this.unitSystem = AnalyticsLogger.getInstance().getUnitType();
		this.hasPro = UserData.getHasProFeatures(AnalyticsLogger.getState().data);

		final int pageCount = getPageCount(this.pageInterval, this.hasPro);
		// Whole days, weeks, months or years from the page's date to now.
		DateTime now = new DateTime();
		int pagesSinceDate;
		switch (this.pageInterval) {
			case 10:
				pagesSinceDate = Days.daysBetween(new DateTime(this.statDate), now).getDays();
				break;
			case 20:
				pagesSinceDate = Weeks.weeksBetween(new DateTime(this.statDate), now).getWeeks();
				break;
			case 30:
				pagesSinceDate = Months.monthsBetween(new DateTime(this.statDate), now).getMonths();
				break;
			case 40:
				pagesSinceDate = Years.yearsBetween(new DateTime(this.statDate), now).getYears();
				break;
			case 50:
				// Truncated toward zero, so 7 years gives 1 page.
				pagesSinceDate = (int) (Years.yearsBetween(new DateTime(this.statDate), now).getYears() / 5.0F);
				break;
			default:
				// getPageTime falls back to now for unknown codes, but this method throws for
				// them.
				throw new RuntimeException("wrong pageInterval");
		}
		// pages count backwards from today, which is the last page
		this.selectedPage = pageCount - pagesSinceDate - 1;
		// Access is checked now and hasPro is known, so onPrepareOptionsMenu can build the menu.
		this.invalidateOptionsMenu();

		if (this.unitSystem == UnitType.US) {
			this.unitText.setText("Fl oz");
		} else {
			this.unitText.setText(R.string.unit_metric);
		}

		this.pagerAdapter = new StatisticPagerAdapter(this, this.getSupportFragmentManager());
		// One page kept on each side matches the neighbours that onPageSelected resets.
		this.pager.setOffscreenPageLimit(1);
		this.pager.setAdapter(this.pagerAdapter);
		// Jumps without animation; the listener is added after this, so this first move does not
		// run onPageSelected.
		this.pager.setCurrentItem(this.selectedPage, false);
		this.pager.addOnPageChangeListener(this);

		// Because onPageSelected did not run for the opening page, the paywall check is repeated
		// here.
		if (!this.hasPro && this.selectedPage <= 0) {
			showProPrompt();
		}

		new Handler().postDelayed(new StatisticRefresher(this, DEFAULT_ZERO), 500L);
	}

	@Override
	public final void onAccessGranted() {

	}

	@Override
	public final void onDataChange(final DataSnapshot snapshot) {
	}

	@Override
	public final void onCancelled(final DatabaseError error) {
	}

	/** A change of the session's data needs nothing here: each page reads its own range. */
	@Override
	public final void handleEvent(final DataSnapshot snapshot) {
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		switch (requestCode) {
			case 1045: {
				// pro purchase
				if (resultCode == Activity.RESULT_OK) {
					// Acts only on a real change from free to pro, so a repeated OK result does
					// nothing.
					if (!this.hasPro && UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
						// tell the caller to refresh all data
						Intent changeIntent = new Intent();
						// The result extra lets the calling screen know that all of its data
						// should be reloaded.
						changeIntent.putExtra("result.refresh.all", true);
						this.setResult(Activity.RESULT_OK, changeIntent);
						// close dialog
						dismissDialog();
						// update titlebar icons
						this.invalidateOptionsMenu();

						final int freePageCount = getPageCount(pageInterval, false);
						// Read before the adapter is removed, while the pager still holds the free
						// layout; for example, a free weekly view on item 1 gives 2000 - 2 - 1 =
						// 1997.
						int newPosition = 2000 - freePageCount - pager.getCurrentItem();
						// update fragment pager
						pager.setAdapter(null);
						// Set after the old adapter is detached and before the new one is built,
						// so getPageCount gives 2000 from here on.
						hasPro = true;
						this.pagerAdapter =
								new StatisticPagerAdapter(StatisticActivity.this,
														  this.getSupportFragmentManager());
						pager.setAdapter(this.pagerAdapter);
						pager.setCurrentItem(newPosition, false);
						new Handler().postDelayed(new StatisticRefresher(this, 1), 500L);
					}
				} else {
					// A cancelled or failed purchase puts the paywall back.
					showProPrompt();
				}
				break;
			}
			default: {
				// Any request code other than the purchase code goes to the base class.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_statistic);
		CoordinatorLayout layout = (CoordinatorLayout) findViewById(
				R.id.content_container);
		AppBarLayout appBar = findViewById(R.id.appbar);
		this.toolbar = findViewById(R.id.section_main_toolbar);
		this.titleText = toolbar.findViewById(R.id.section_main_title);
		this.topValue = toolbar.findViewById(R.id.toolbar_goal_max_val);
		this.bottomValue = toolbar.findViewById(R.id.toolbar_goal_min_val);
		this.unitText = toolbar.findViewById(R.id.toolbar_unit_text);
		this.pager = findViewById(R.id.pager_statistic);

		Bundle args;
		// Saved state takes priority over the launch intent; both use the same keys, and
		// onSaveInstanceState writes them.
		if (savedInstanceState != null) {
			args = savedInstanceState;
		} else {
			args = this.getIntent().getExtras();
		}
		final long date = args.getLong(EXTRA_DATE, System.currentTimeMillis());
		this.statDate = date;
		// Without a value, the interval, entry group and graph type all default to 20.
		this.pageInterval = args.getInt(EXTRA_PAGE_INTERVAL, 20);
		this.entryGroup = args.getInt(EXTRA_ENTRY_GROUP, 20);
		this.graphType = args.getInt(EXTRA_GRAPH_TYPE, 20);

		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle("");

		this.updateTitle(this.statDate);

		// These two listeners are removed again in onDestroy.
		android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsRef().addValueEventListener(this);
		DayRepository.getInstance().addListener(this);
		this.topValue.setText("-");
		this.bottomValue.setText("-");
		// The pager is not built here; it waits for onAccessChecked.
		this.onSyncReady();
	}

	@Override
	public final void onDestroy() {
		this.dismissDialog();
		android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsRef().removeEventListener(this);
		DayRepository.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.statistic_menu_export_data:
				// Both ends of the current page's range are read; the export dialog gets arguments
				// only when both are set.
				final BaseDateTime dateFrom =
						this.getFragmentAt(this.pager.getCurrentItem()).dateFrom;
				final BaseDateTime dateFragment =
						this.getFragmentAt(this.pager.getCurrentItem()).dateTo;
				StatisticFragment exportDialog = new StatisticFragment();
				if (dateFrom != null && dateFragment != null) {
					Bundle args = new Bundle();
					args.putLong("interval.from", dateFrom.getMillis());
					args.putLong("interval.top", dateFragment.getMillis());
					exportDialog.setArguments(args);
				}
				// Uses the framework fragment manager, not the support one used for the pager.
				exportDialog.show(this.getFragmentManager(), "statistic_export_dialog");
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// No menu is shown until the logger is loaded and access has been checked.
		if (!AnalyticsLogger.isLoaded() || !accessChecked) {
			return false;
		}

		// clear menu each time the menu gets opened
		menu.clear();

		// Only pro users get the statistic menu, which holds the export action; free users get an
		// empty menu.
		if (this.hasPro) {
			this.getMenuInflater().inflate(R.menu.statistic, menu);
			ThemeHelpers
					.tintMenuIcons(menu, -1, 179);
			return true;
		}

		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		this.onIntroReady();
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(StatisticActivity.EXTRA_DATE, this.statDate);
		outState.putInt(StatisticActivity.EXTRA_PAGE_INTERVAL, this.pageInterval);
		outState.putInt(StatisticActivity.EXTRA_ENTRY_GROUP, this.entryGroup);
		outState.putInt(StatisticActivity.EXTRA_GRAPH_TYPE, this.graphType);
	}

	public final StatisticPage getFragmentAt(final int page) {
		// instantiateItem hands back the page object the adapter keeps or creates for that index,
		// so the pager must already have an adapter.
		return (StatisticPage) pager.getAdapter().instantiateItem(pager, page);
	}

	public final void dismissDialog() {
		// The dialog object is kept after dismissal so showProPrompt can show it again.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	public final void showProPrompt() {
		if (this.dialog != null) {
			this.dialog.show();
		} else {
			// When the free tier has only one page (monthly, yearly and five-year intervals),
			// there is nothing to fall back to: the dialog cannot be cancelled and gets its own
			// key listener.
			boolean singlePage = getPageCount(pageInterval, hasPro) <= 1;

			View promptView =
					this.getLayoutInflater().inflate(R.layout.dialog_paywall_weekly, null);
			TextView textView = promptView.findViewById(R.id.paywall_dialog_text);
			// Weekly and monthly intervals use the month-limit text; every other interval uses the
			// general text.
			textView.setText(
					this.pageInterval == 20 || this.pageInterval == 30 ? R.string.paywall_text_free_limit_month :
							R.string.paywall_text_free_limit);

			AlertDialogBuilder
					builder = new AlertDialogBuilder(this);
			builder.setView(promptView);

			AlertParams options = (AlertParams) builder.params;
			options.cancelable = !singlePage;
			options.onCancelListener = new StatisticCancelListener(this, singlePage);

			builder.setPositiveButton(R.string.button_dismiss, null);

			if (singlePage) {
				options.onKeyListener =
						new StatisticKeyListener(this);
			}

			this.dialog = builder.create();
			this.dialog.setOnShowListener(new StatisticShowListener(this));
			this.dialog.show();
		}
	}

	public final void updateTitle(final long date) {
		// Daily and five-year intervals clear the title, and an unknown code leaves it unchanged.
		switch (this.pageInterval) {
			case 10:
				this.titleText.setText("");
				break;
			case 20:
				// Week string, then week-of-year number, short month and two-digit year, in the
				// device's locale.
				this.titleText.setText(
						this.getString(R.string.title_text_week)
								+ new SimpleDateFormat("ww MMM yy", Locale.getDefault()).format(date));
				break;
			case 30:
				this.titleText.setText(new SimpleDateFormat("MMMM", Locale.getDefault()).format(date));
				break;
			case 40:
				this.titleText.setText(new SimpleDateFormat("yyyy", Locale.getDefault()).format(date));
				break;
			case 50:
				this.titleText.setText("");
				break;
		}
	}

}
