/*
 * Shows the diary as a horizontal pager of 2000 day pages whose last index, 1999, is the page
 * shown when no day is requested. onCreateView reads a requested day and inner page position from
 * saved state or arguments and parks the day in pendingDay. onStart2 then calls refreshDay, which
 * turns that day into a page index, sets the toolbar title, jumps there, and only then starts
 * listening for page changes. Page selection, settling, data events and loaded results are passed
 * to the DiaryPage at the pager's current index. scheduleRefresh keeps at most one refresh
 * runnable posted on a handler, which onPause cancels and drops.
 */
package app.diary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.invalidation.InvalidationRunnable;
import app.bratevel.SyncManager;
import app.bratevel.SyncResultCallback;
import app.base.BaseFragment;
import app.paywall.MainHost;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.reminder.Listener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;
import com.google.common.util.concurrent.ThemeHelpers;
import goal.GoalCalculator;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import reminder2.ReminderWindow;
import reminder2.ReminderWindows;
import util.ValueUtils;
import weather.WeatherSync;
import app.format.DayLabelFormatter;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class DiaryFragment extends BaseFragment implements Listener, ViewPager.OnPageChangeListener, SyncResultCallback {
	public static final String TAG = ValueUtils.makeLogTag(DiaryFragment.class.getSimpleName());

	// marks "no day given"
	private static final long NO_DAY = -5364666000000L;

	public ExtendedViewPager viewPager;
	public MainHost activity;
	public DiaryPagerAdapter pagerAdapter;
	/**
	 * Holds the previous scroll state so onPageScrollStateChanged can detect a settling-to-idle
	 * transition.
	 */
	public int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * Null means the requested day has already been applied; refreshDay consumes it once.
	 */
	public Long pendingDay = null;
	public boolean openAutoWeather = false;
	public int initialPage = 1;
	public MenuItem menuItem;
	public ReminderWindow currentDay;
	public ReminderWindow displayedDay = null;
	public boolean pendingScroll = false;
	/**
	 * The runnable that scheduleRefresh posts and that onPause removes.
	 */
	public final InvalidationRunnable refreshRunnable = new InvalidationRunnable(this, 9);

	public Handler handler = null;

	public SyncManager pendingLoad = null;
	public WeatherSync pendingTicker = null;

	/**
	 * Returns early while the fragment is detached or the session is not ready or is blocked, so
	 * every branch below can read AnalyticsLogger state.
	 */
	public final void refreshDay() {
		if (!isAdded() || !AnalyticsLogger.isReady() || AnalyticsLogger.isBlocked()) {
			return;
		}
		// The window stored on the previous pass no longer contains the current time, so the
		// activity is asked to rebuild the section instead of moving the pager.
		boolean dayChanged = currentDay != null && !currentDay.nextWindow.containsNow();
		if (dayChanged) {
			((MainActivity) activity).refreshSection(false);
		} else {
			ReminderWindow targetDay;
			currentDay = ReminderWindows.findTodayWindowAlt(AnalyticsLogger.getState().getReminder());
            // pendingDay is non-null after every onCreateView, because the long from saved state
            // or arguments is boxed into it. The first refresh for each view therefore takes this
            // branch, and nulling it sends later refreshes to the else branch.
            Long todayMillis = pendingDay;
            if (todayMillis != null) {
                pendingDay = null;
				targetDay = currentDay;
				if (todayMillis != NO_DAY) {
					long millis = todayMillis;
					DateTime target = new DateTime(millis);
					targetDay = ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), target);
				}
				displayedDay = targetDay;
				// With no requested day the pager stays on the last page. Otherwise getPriority
				// turns the requested day's window into its page index.
				int page = 1999;
				if (todayMillis != NO_DAY) {
					page = ReminderWindows.getPriority(targetDay);
				}
				String title = DayLabelFormatter.formatDayLabel(getContext(), targetDay, AnalyticsLogger.getState().getReminder());
				Integer gravity = Gravity.CENTER;
				Integer icon = ThemeHelpers.isDarkTheme(getContext()) ? R.drawable.ic_chevron_right_black_24dp : R.drawable.ic_chevron_left_black_24dp;
				((MainActivity) activity).setToolbarTitle(title, true, gravity, null, null, icon);
                viewPager.setCurrentItem(page, false);
				// The listener is added only after the jump, so this jump does not reach
				// onPageSelected on this fragment.
				viewPager.addOnPageChangeListener(DiaryFragment.this);
				((MainActivity) activity).diaryFragment = DiaryFragment.this;
            } else {
				displayedDay = ReminderWindows.findTodayWindowAlt(AnalyticsLogger.getState().getReminder());
				if (viewPager != null) {
					int index = viewPager.getCurrentItem();
					// Index 0 and the last index keep today's window. Any page strictly between
					// them, for example 1500, is mapped back to its own window with findWindow.
					if (index > 0 && index < 1999) {
						displayedDay = ReminderWindows.findWindow(AnalyticsLogger.getState().getReminder(), index);
                    }
                }
            }
			if (viewPager != null) {
				// Undoes the swipe lock that onResume sets while the session is loaded but not yet
				// refreshed.
				viewPager.swipeLocked = false;
			}
			applyPendingDay();
        }
    }

	/**
	 * A day is only ever locked while ads are shown and the day has not been unlocked by an ad.
	 * The page index then decides which days stay open.
	 */
	public static boolean isDayLocked(final Context context, final HydrationState state, final int currentPage, final DateTime day) {
		if (!UserData.getShowAds(state.data)) {
			return false;
		}
		if (UserData.isDayUnlockedByAd(state.data, day)) {
			return false;
		}
		AppPreferences prefs = AppPreferences.getInstance(context);
		// The preference is read once and cached on the shared AppPreferences instance, so a later
		// change to the stored value is not seen here.
		if (prefs.lockAlsoYesterday == null) {
			prefs.lockAlsoYesterday = prefs.prefs.getBoolean("lockAlsoYesterday", false);
		}
		// When the flag is set, only page 1999 stays unlocked. Otherwise pages 1998 and 1999 do:
		// page 1998 gives true in the first case and false in the second.
		if (prefs.lockAlsoYesterday) {
			return currentPage <= 1998;
        } else {
			return currentPage <= 1997;
        }
    }

	public final DiaryPage getCurrentPage() {
		if (viewPager == null) {
			return null;
        }
		return getPage(viewPager.getCurrentItem());
    }

    /**
     * instantiateItem returns the adapter's fragment for that index and creates one through
     * getItem when none is held. The cast relies on every page fragment implementing DiaryPage.
     */
    public final DiaryPage getPage(final int index) {
		if (viewPager == null) {
			return null;
        }
		DiaryPage page = (DiaryPage) viewPager.getAdapter().instantiateItem(viewPager, index);
		return page;
    }

	/**
	 * Returns true when the current page has entries, or when it was scrolled away to today.
	 * Returns false when the session is not ready, there is no page, or force is set and the page
	 * is empty.
	 */
	public final boolean showPageIfUnlocked(final boolean force) {
		if (AnalyticsLogger.isReady()) {
			DiaryPage page = getCurrentPage();
			if (page != null) {
				if (page.hasEntries()) {
					return true;
				} else {
					ReminderWindow day = page.getDay();
					if (!force && day != null && !day.nextWindow.containsNow()) {
						DateTime now = new DateTime();
                        DateTime future = new DateTime().minusDays(3);
						// The jump is animated only when the page's day starts less than three
						// days back. A day further back jumps straight to today.
						scrollToDate(now, day.startOfToday.isAfter(future));
						return true;
                    }
                }
            }
        }
		return false;
    }

	// runs the refresh at the goal's next event time, at the latest after a minute
	public final void scheduleRefresh() {
		// Removing the earlier callback first keeps at most one refresh pending. The handler is
		// recreated after onPause has dropped it.
		if (handler == null) {
			handler = new Handler();
        } else {
			handler.removeCallbacks(refreshRunnable);
        }
		if (!AnalyticsLogger.isReady()) {
			return;
        }
		HydrationState state = AnalyticsLogger.getState();
		GoalCalculator goalCalc = null;
		// The first call creates the calculator and stores it on the state before calculate runs.
		// If calculate returns false, this call falls back to the one-minute delay.
		if (state.goalResult != null || (state.goalResult = new GoalCalculator()).calculate(state.data, state.entryMap, state.getSumAmount(), state.totalAmount)) {
			goalCalc = state.goalResult;
		}
		long delay = DateUtils.MINUTE_IN_MILLIS;
		if (goalCalc != null && goalCalc.active) {
			goalCalc.refresh();
			if (goalCalc.nextReminderTime != NO_DAY) {
				goalCalc.refresh();
				long remaining = goalCalc.nextReminderTime - System.currentTimeMillis();
				long remaining2 = remaining + 1000;
				// The reminder gets a one-second margin, and only a delay under a minute replaces
				// the default. Example: a reminder due in 20000 ms posts after 21000 ms, while one
				// due in 90000 ms, or one already past, keeps 60000 ms.
				if (remaining2 > 0 && remaining2 < DateUtils.MINUTE_IN_MILLIS) {
					delay = remaining2;
                }
            }
        }
		handler.postDelayed(refreshRunnable, delay);
    }

	/**
	 * Builds the reminder window that holds the given time and shows its page. This needs loaded
	 * session state, since it reads AnalyticsLogger directly.
	 */
	public final void scrollToDate(final DateTime date, final boolean smoothScroll) {
		if (!isAdded() || viewPager == null) {
			return;
        }
		DateTime time = new DateTime(date);
		ReminderWindow day = ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), time);
		int page = ReminderWindows.getPriority(day);
		viewPager.setCurrentItem(page, smoothScroll);
    }

	public final void applyPendingDay() {
		if (!pendingScroll) {
			return;
        }
		if (displayedDay == null) {
			return;
        }
		// Clearing the field before the remaining checks means each assigned displayedDay triggers
		// at most one page refresh, even when a later check returns early.
		displayedDay = null;
		if (!isAdded() || !AnalyticsLogger.isReady()) {
			return;
        }
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
        }
		DiaryPage page = getCurrentPage();
		if (page != null) {
			page.refreshView();
        }
    }

	/**
	 * The session is ready (AnalyticsLogger, after register and after each sign-in).
	 */
	@Override
	public final void onStart2() {
		refreshDay();
    }

	@Override
	public final void onStop2() {
	}

	@Override
	public final void onUpdate(final FirebaseUser user) {
	}

	@Override
	public final void onRemove(final FirebaseUser user) {
	}

	@Override
	public final void handleEvent(final DataSnapshot dataSnapshot) {
		if (isAdded() && viewPager != null && AnalyticsLogger.isReady()) {
			DiaryPage page = getCurrentPage();
			if (page != null) {
				page.handleEvent(dataSnapshot);
            }
        }
    }

	@Override
	public final void onPageScrollStateChanged(final int scrollState) {
		// onScrollIdle fires only when a settling scroll comes to rest. The field is updated
		// afterwards so the next call compares against this state.
		if (this.scrollState == ViewPager.SCROLL_STATE_SETTLING && scrollState == ViewPager.SCROLL_STATE_IDLE) {
			if (viewPager == null || !isAdded()) {
				return;
			}
			DiaryPage page = getPage(viewPager.getCurrentItem());
			page.onScrollIdle();
		}
		this.scrollState = scrollState;
    }

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

	@Override
	public final void onPageSelected(final int position) {
		DiaryPage page = getPage(position);
		page.refreshView();
		// The index checks keep both neighbours inside the 2000 pages. With offscreen limit 1,
		// these neighbours are the other pages kept alive.
		if (position > 0) {
			DiaryPage prev = getPage(position - 1);
			prev.deactivate();
        }
		if (position < 1999) {
			DiaryPage next = getPage(position + 1);
			next.deactivate();
        }
    }

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		Activity host = getActivity();
		if (host == null) {
			return;
        }
		inflater.inflate(R.menu.main, menu);
    }

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_diary, container, false);
		long diaryDay = NO_DAY;
		int vPage = -1;
		// Saved state sets both values, and a missing position there defaults to 1. Arguments
		// supply the day only on a fresh creation, and the position only when saved state gave
		// none. Example: a fresh fragment with empty arguments ends with NO_DAY and page 1.
		if (savedInstanceState != null) {
			diaryDay = savedInstanceState.getLong("diary.diaryday", NO_DAY);
			vPage = savedInstanceState.getInt("diary.vertical.page.pos", 1);
        }
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (savedInstanceState == null) {
				diaryDay = bundle.getLong("diary.diaryday", diaryDay);
            }
			if (vPage == -1) {
				vPage = bundle.getInt("diary.vertical.page.pos", 1);
            }
        }
		int page = vPage != -1 ? vPage : 1;
		boolean weather = bundle != null && bundle.getBoolean("diary.open.auto.weather", false);
		openAutoWeather = weather;
		initialPage = page;
		pendingDay = diaryDay;
		activity = (MainHost) getActivity();
		viewPager = (ExtendedViewPager) v.findViewById(R.id.pager);
		pagerAdapter = new DiaryPagerAdapter(getChildFragmentManager());
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		// Until refreshDay runs, the pager shows the last page with an empty title.
		viewPager.setCurrentItem(1999, false);
		String title = "";
		MainHost host = activity;
		Integer gravity = Gravity.CENTER;
		Integer icon = ThemeHelpers.isDarkTheme(getContext()) ? R.drawable.ic_chevron_right_black_24dp : R.drawable.ic_chevron_left_black_24dp;
		((MainActivity) host).setToolbarTitle(title, true, gravity, null, null, icon);

		setHasOptionsMenu(true);
		return v;
    }

	@Override
	public final void onDestroyView() {
		if (activity != null) {
			((MainActivity) activity).diaryFragment = null;
        }
		super.onDestroyView();
    }

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.undo) {
			DiaryPage page = getCurrentPage();
			if (page != null && page.canEdit()) {
				// The toolbar action whose icon DiaryDayFragment.updateToolbarIcon sets per inner page.
				page.togglePage();
				return true;
            }
		} else if (itemId == R.id.saved) {
			DiaryPage page = getCurrentPage();
			if (page != null && page.canEdit()) {
				page.hasEntries();
            }
        } else {
			return super.onOptionsItemSelected(item);
		}
		return true;
    }

	@Override
	public final void onPause() {
		if (handler != null) {
			handler.removeCallbacks(refreshRunnable);
			handler = null;
        }
		if (pendingLoad != null) {
			pendingLoad.stop();
			pendingLoad = null;
        }
		if (pendingTicker != null) {
			pendingTicker.reset();
			pendingTicker = null;
        }
		if (activity != null) {
			MainActivity.Binding toolbarViews = ((MainActivity) activity).binding;
			if (toolbarViews != null) {
				((TextView) toolbarViews.title).setOnClickListener(null);
            }
        }
		super.onPause();
    }

	@Override
	public final void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		ThemeHelpers.tintMenuIcons(getContext(), menu);
		menuItem = menu.findItem(R.id.undo);
    }

	@Override
	public final void onResume() {
		super.onResume();

		// Swiping stays locked from resume until refreshDay runs with a ready session.
		if (isAdded() && viewPager != null && AnalyticsLogger.isLoaded()) {
			if (AnalyticsLogger.isLoaded() && isAdded()) {
				if (viewPager != null) {
					viewPager.swipeLocked = true;
                }
            }
        }
		MainHost mainActivity = this.activity;
		// The fragment subscribes to session events only after the activity has started.
		if (((MainActivity) mainActivity).started) {
			AnalyticsLogger.register("DiaryFragment", DiaryFragment.this);
        }
    }

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// A day is written only when the pager is off the last page. A state saved on page 1999
		// therefore restores as NO_DAY and lands on the last page again.
		if (viewPager != null && viewPager.getCurrentItem() != 1999) {
			if (AnalyticsLogger.isLoaded()) {
				int currentItem = viewPager.getCurrentItem();
				ReminderWindow win = ReminderWindows.findWindow(AnalyticsLogger.getState().getReminder(), currentItem);
				outState.putLong("diary.diaryday", win.startOfToday.getMillis());
            }
        }
		if (viewPager != null) {
			if (AnalyticsLogger.isLoaded()) {
				DiaryPage page = getCurrentPage();
				if (page != null) {
					outState.putInt("diary.vertical.page.pos", page.getScrollPosition());
                }
            }
        }
		super.onSaveInstanceState(outState);
    }

	@Override
	public final String getScreenName() {
		return "DiaryFragment";
	}

	@Override
	public final void onResultsReady(final Object source, final ArrayList oldItems, final ArrayList items) {
		// Cleared first so onPause does not stop a load that has already delivered its results.
		pendingLoad = null;
		if (!isAdded() || viewPager == null) {
			return;
        }
		DiaryPage page = getCurrentPage();
		page.setItems(items);
    }
}
