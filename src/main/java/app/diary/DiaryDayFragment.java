/*
 * Shows one diary day inside the parent DiaryFragment's pager, with its own inner three-page
 * ExtendedViewPager that opens on the middle page. refreshView cancels all database subscriptions,
 * rebuilds the day window and then either shows the empty view for a locked day or starts loading.
 * loadProfileAndDrinks runs first. loadNextData then subscribes to weight, lifestyle, weather,
 * pregnancy and nursing one at a time, each only while its loaded flag is false, and refreshes the
 * current page once all flags are set. For the current day, every value except drinks is copied
 * from AnalyticsLogger state instead of queried. The getters throw until their flag is set, and
 * cancelSubscriptions, called from refreshView and onPause, clears every flag and listener and
 * stops the per-partner SyncManager runs that report back through snackbars.
 */
package app.diary;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.mikepenz.materialdrawer.Drawer;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.base.BaseInterval;

import app.multiplex.ComponentAdapter;
import animation.AnimatorUpdateAdapter;
import app.paywall.MainHost;
import app.paywall.PaywallDetailFragment;
import androidx.core.content.ContextCompat;
import app.util.ConverterHelper;
import app.reminder.AnalyticsLogger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import app.dispatch2.Dispatcher2;
import app.format.DayLabelFormatter;
import logging.ErrorLogger;
import bundles.ReminderBundles;
import app.handlers.DelegatingHolder;
import app.handlers.ProfileStore;
import com.google.firebase.database.Query;
import reminder2.ReminderWindow;
import reminder2.ReminderWindows;
import com.google.android.material.snackbar.Snackbar;
import app.bratevel.SyncManager;
import app.bratevel.BrateVelProvider;
import app.bratevel.SyncResultCallback;
import transform.VerticalTransformListener;
import units.UnitConverter;
import util.ValueUtils;
import weather.WeatherSync;

public class DiaryDayFragment extends PaywallDetailFragment implements DiaryPage, ViewPager.OnPageChangeListener, VerticalTransformListener, SyncResultCallback {

    /**
     * Log tag used for the warning setNote writes when a sync for a partner is already running.
     */
    public static final String TAG = ValueUtils.makeLogTag(DiaryDayFragment.class.getSimpleName());

    /**
     * Index of this day in the parent pager, read from the arguments in onCreateView.
     * requestScroll compares it with the parent pager's current item, and onCreateView compares it
     * against 1999.
     */
    public int position;
    public DiaryFragment parentFragment;
    public MainHost hostActivity;
    /**
     * True from a successful refreshView until deactivate or onPause. Almost every loader,
     * listener entry point and snackbar method returns early while it is false, so database events
     * that arrive after a pause change nothing. isDirty reports this value.
     */
    public boolean active;
    /**
     * Passed to the page controller's setState on the first onPageSelected call, then cleared for
     * good.
     */
    public boolean firstVisit = true;
    /**
     * Last state reported to onPageScrollStateChanged, kept to detect the step from settling to
     * idle.
     */
    public int scrollState = ViewPager.SCROLL_STATE_IDLE;
    public View fabView, bottomView;

    /**
     * The reminder window for this day. startOfToday keys every per-day query, and
     * nextWindow.containsNow() is the test for the current day used throughout. refreshView
     * rebuilds it from the current reminder settings with the same start.
     */
    public ReminderWindow diaryDay;
    public String userId = null;

    /**
     * Inner page index from 0 to 2. It starts at 1 to match setCurrentItem(1) in onCreateView and
     * is updated only when a scroll settles, or directly by refreshData when it jumps to a page.
     */
    public int selectedPage = 1;

    public ExtendedViewPager pager;
    /**
     * While true, hasEntries reports the request as handled without moving, and togglePage does
     * nothing.
     */
    public boolean scrollLocked = false;
    /**
     * Pixel sizes read in onCreateView. The fab is moved down by (fabOffset + fabMargin) * 2 on
     * the middle page; for example, an offset of 16 and a margin of 24 give 80 px.
     */
    public int fabMargin, fabOffset, headerHeight = 0;

    public DatePickerDialog datePicker = null;
    public boolean isTablet = false;

    public ValueAnimator iconAnimator;

    /**
     * Set by requestScroll together with the inner swipe lock and cleared in refreshData, so a
     * request is not repeated while one is outstanding.
     */
    public boolean pendingScroll = false;
    /**
     * Each flag guards its getter. cancelSubscriptions resets all seven to false. hasData needs
     * all seven, while canEdit needs only dailyTargetLoaded and drinksLoaded.
     */
    public boolean drinksLoaded = false;
    public boolean dailyTargetLoaded = false;
    public boolean weightLoaded = false;
    public boolean lifestyleLoaded = false;
    public boolean weatherLoaded = false;
    public boolean pregnancyLoaded = false;
    public boolean nursingLoaded = false;
    public DailySummary dailyTarget = null;
    public WaterEntry actualWeight = null;
    public LifestyleEntity lifestyle = null;
    public WeatherData weather = null;
    public PregnancyEntity pregnancy = null;
    public NursingEntity nursing = null;
    /**
     * Reset to empty in loadProfileAndDrinks before the drink listeners attach. getTime and
     * getPendingItems return them only once drinksLoaded is set.
     */
    public long drinkTotal = 0;
    public HashMap drinkLogs = null;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Each query is paired with a value-listener field (…Callback) and a child-listener field
     * (…Listener). Usually only one of the pair is attached, chosen by
     * AnalyticsLogger.useChildListeners(), so both are removed before a query is replaced.
     */
    public DatabaseReference targetQuery = null;
    public Query targetIndexQuery = null;
    public Query weightQuery = null;
    public Query lifestyleQuery = null;
    public Query weatherQuery = null;
    public Query pregnancyQuery = null;
    public Query nursingQuery = null;
    public DatabaseReference profileQuery = null;

    public DiaryDayPieDataListener targetIndexCallback = null;
    public DiaryDayPieValueListener targetIndexListener = null;
    public DiaryDayPieDataListener targetCallback = null;
    public DiaryDayPieDataListener weightCallback = null;
    public DiaryDayPieStateListener weightListener = null;
    public DiaryDayPieDataListener lifestyleCallback = null;
    public DiaryDayPieValueListener lifestyleListener = null;
    public DiaryDayPieDataListener weatherCallback = null;
    public DiaryDayPieStateListener weatherListener = null;
    public DiaryDayPieDataListener pregnancyCallback = null;
    public ComponentAdapter pregnancyListener = null;
    public DiaryDayPieDataListener nursingCallback = null;
    public Dispatcher2 nursingListener = null;
    public DiaryDayPieDataListener profileCallback = null;
    public DelegatingHolder profileListener = null;
    /**
     * One timer shared by whichever load is in flight. Every loader cancels it before scheduling
     * its own 500 ms HandlerTask in child-listener mode, so starting a load drops the pending
     * timeout of the one before.
     */
    public Timer timeoutTimer = null;
    /**
     * emptyView stays null until the first showEmptyView inflates the stub. onCreateView resets it
     * because each new view brings a fresh stub.
     */
    public ViewStub emptyStub = null;
    public View emptyView = null;

    /**
     * Maps a partner id to its SyncManager. setNote creates it lazily, onResultsReady removes
     * finished entries, and cancelSubscriptions stops every entry and drops the map.
     */
    public HashMap syncs = null;
    /**
     * Kept so that a new snackbar of the same kind dismisses the one still on screen.
     */
    public Snackbar partnerSnackbar = null;
    public Snackbar weatherSnackbar = null;

    public DiaryDayFragment() {
    }

    /**
     * Returns unless the fragment is active, attached, has a context and activity, and userId is
     * set. Any earlier target callback is removed before the reference is replaced, so only one
     * value listener stays on the node.
     */
    public static void observeTarget(DiaryDayFragment fragment) {
        if (!fragment.active || !fragment.isAdded() || fragment.getContext() == null || fragment.getActivity() == null || fragment.userId == null) {
            return;
        }

        if (fragment.targetQuery != null) {
            if (fragment.targetCallback != null) {
                fragment.targetQuery.removeEventListener(fragment.targetCallback);
            }
        }

        // Reference under the current user's "trgt" child, keyed by userId. A new
        // DiaryDayPieDataListener is attached as a value listener.
        fragment.targetQuery = com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt").child(fragment.userId);
        fragment.targetCallback = new DiaryDayPieDataListener(fragment, 6);
        fragment.targetQuery.addValueEventListener(fragment.targetCallback);
    }

    /**
     * Called once the day's drinks are in. The pending timeout is cancelled first so it cannot
     * fire after the drinks arrived. When diaryDay.nextWindow.containsNow() holds, refreshView has already
     * copied the other values from AnalyticsLogger, so the page refreshes directly and the target
     * index is not loaded.
     */
    public static void observeTargetIndex(DiaryDayFragment fragment) {
        // This first cancel runs even when the method returns at the current-day check below.
        if (fragment.timeoutTimer != null) {
            fragment.timeoutTimer.cancel();
        }

        // Set before any guard, so canEdit can become true even if the target index is never
        // queried.
        fragment.drinksLoaded = true;

        if (fragment.diaryDay.nextWindow.containsNow()) {
            fragment.refreshData();
            return;
        }

        if (!fragment.active || !fragment.isAdded() || fragment.getContext() == null || fragment.getActivity() == null || fragment.diaryDay == null) {
            return;
        }

        // Either listener kind may be left from an earlier subscription, so both are removed from
        // the old query.
        if (fragment.targetIndexQuery != null) {
            if (fragment.targetIndexCallback != null) {
                fragment.targetIndexQuery.removeEventListener(fragment.targetIndexCallback);
            }

            if (fragment.targetIndexListener != null) {
                fragment.targetIndexQuery.removeEventListener(fragment.targetIndexListener);
            }
        }

        if (fragment.timeoutTimer != null) {
            fragment.timeoutTimer.cancel();
        }

        // Index query for this day's start under the user's "trgt-i" node.
        fragment.targetIndexQuery = ReminderBundles.forDay(fragment.diaryDay.startOfToday, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));

        // Child-listener mode attaches a DiaryDayPieValueListener; otherwise a value listener is
        // attached. Unlike the other loaders, no timeout task is scheduled here.
        if (AnalyticsLogger.useChildListeners()) {
            fragment.targetIndexListener = new DiaryDayPieValueListener(fragment, 1);
            fragment.targetIndexQuery.addChildEventListener(fragment.targetIndexListener);

        } else {
            fragment.targetIndexCallback = new DiaryDayPieDataListener(fragment, 5);
            fragment.targetIndexQuery.addValueEventListener(fragment.targetIndexCallback);
        }
    }

    /**
     * Stores the position and, when a day is given, its start in milliseconds. onCreateView
     * rebuilds the window from those milliseconds if present and otherwise derives it from the
     * position through ReminderWindows.findWindow.
     */
    public static DiaryDayFragment newInstance(int position, ReminderWindow diaryDay) {
        DiaryDayFragment diaryDayFragment = new DiaryDayFragment();
        Bundle args = new Bundle();
        args.putInt("diaryday.pos", position);
        if (diaryDay != null) {
            args.putLong("diaryday.diaryday", diaryDay.startOfToday.getMillis());
        }

        diaryDayFragment.setArguments(args);

        return diaryDayFragment;
    }

    /**
     * This getter and the ones below that check a loaded flag throw a RuntimeException until the
     * flag is set. Callers must check hasData or canEdit first, and every flag goes back to false
     * after cancelSubscriptions.
     */
    @Override
    public PregnancyEntity getPregnancy() {
        if (!pregnancyLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.getPregnancy() called but was not yet loaded");
        }

        return pregnancy;
    }

    @Override
    public NursingEntity getNursing() {
        if (!nursingLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.getNursing() called but was not yet loaded");
        }

        return nursing;
    }

    @Override
    public DailySummary getDrinkSummary() {
        if (!dailyTargetLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.calculateWeatherAmount() called but dailyTarget was not yet loaded");
        }

        return dailyTarget;
    }

    @Override
    public WaterEntry getEntry() {
        if (!weightLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.getActualWeight() called but was not yet loaded");
        }

        return actualWeight;
    }

    @Override
    public HashMap getPendingItems() {
        if (!drinksLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet loaded");
        }

        return drinkLogs;
    }

    @Override
    public long getTime() {
        if (!drinksLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet loaded");
        }

        return drinkTotal;
    }

    /**
     * Not gated by a flag; it always reads the profile from the shared AnalyticsLogger state.
     */
    @Override
    public UserProfile getProfile() {
        return AnalyticsLogger.getState().getProfile();
    }

    @Override
    public WeatherData getWeather() {
        if (!weatherLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.getWeather() called but was not yet loaded");
        }

        return weather;
    }

    @Override
    public LifestyleEntity getLifestyle() {
        if (!lifestyleLoaded) {
            throw new RuntimeException("Developer-Error: DiaryDayFragment.getLifestyle() called but was not yet loaded");
        }

        return lifestyle;
    }

    @Override
    public ReminderWindow getDay() {
        return diaryDay;
    }

    @Override
    public DiaryFragment getPresenter() {
        return parentFragment;
    }

    /**
     * True only when all seven flags are set. It goes back to false after each cancelSubscriptions
     * until every item has been reloaded.
     */
    @Override
    public boolean hasData() {
        return dailyTargetLoaded && weightLoaded && lifestyleLoaded && weatherLoaded && pregnancyLoaded && nursingLoaded && drinksLoaded;
    }

    @Override
    public DiaryPageController getController() {
        return getCurrentPageFragment();
    }

    /**
     * Null only when there is no pager. Otherwise the page comes from the adapter's
     * instantiateItem for the current item and is cast to DiaryPageController.
     */
    public DiaryPageController getCurrentPageFragment() {
        if (pager == null) return null;

        return getPageAt(pager.getCurrentItem());
    }

    /**
     * Returns -1 when no pager exists, which is the case for views onCreateView returns before
     * setting up the pager.
     */
    @Override
    public int getScrollPosition() {
        if (pager == null) {
            return -1;
        }
        return pager.getCurrentItem();
    }

    /**
     * Same lookup as getCurrentPageFragment, but for any position. It asks the adapter directly,
     * so the page must be one the adapter can produce.
     */
    public DiaryPageController getPageAt(int position) {
        if (pager == null) {
            return null;
        }
        return (DiaryPageController) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Returns true when the request was handled here. A scroll lock counts as handled. On side
     * page 0 or 2 the pager moves to page 1; for example, selectedPage 2 jumps to 1 and returns
     * true. On the middle page, or with no pager, it returns false.
     */
    @Override
    public boolean hasEntries() {
        if (pager == null || !isAdded()) return false;
        if (scrollLocked) return true;

        if (selectedPage == 0 || selectedPage == 2) {
            // As in scrollTo and togglePage, the swipe lock is cleared before every programmatic
            // page change.
            pager.swipeLocked = false;
            pager.setCurrentItem(1);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Needs only the target and the drinks, so the page becomes editable before weight, lifestyle,
     * weather, pregnancy and nursing arrive. refreshData and togglePage both check it.
     */
    @Override
    public boolean canEdit() {
        return dailyTargetLoaded && drinksLoaded;
    }

    @Override
    public int getPageIndex() {
        return this.position;
    }

    /**
     * The animator is built once and reused. Its end value depends on ThemeHelpers.isDarkTheme(getContext()).
     */
    public void updateToolbarIcon(int iconId) {
        // The animator is built lazily on the first call, so the theme check runs only once.
        if (iconAnimator == null) {
            iconAnimator = ValueAnimator.ofInt(0, ThemeHelpers.isDarkTheme(getContext()) ? 179 : 138);
            iconAnimator.setDuration(500);
            iconAnimator.setInterpolator(new DecelerateInterpolator(2));
            iconAnimator.addUpdateListener(new AnimatorUpdateAdapter(this, 3));
        }

        Drawable drawable = ContextCompat.getDrawable(getContext(), iconId);
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint and alpha set here don't
            // change other users of the same resource.
            drawable = drawable.mutate();
            drawable.setTint(ThemeHelpers.resolveThemeColor(getContext(), R.attr.colorTint1, R.color.font_grey_light));

            // The icon is set fully transparent before it goes on the parent's menu item, then the
            // animator is started.
            drawable.setAlpha(0);
            ((DiaryFragment) parentFragment).menuItem.setIcon(drawable);
        }

        // Each call restarts the same animator from 0.
        iconAnimator.start();
    }

    /**
     * Reports only whether the page is active. refreshData uses it to decide whether the current
     * page gets the pending weather.
     */
    @Override
    public boolean isDirty() {
        return active;
    }

    @Override
    public void refreshView() {
        // Marks the page inactive when the host, day, pager, context or activity is missing or
        // finishing, so later async callbacks stop.
        if (hostActivity == null || diaryDay == null || pager == null || getContext() == null || getActivity() == null || getActivity().isFinishing()) {
            active = false;
            return;
        }

        active = true;
        // Checked with the existing window's start before the window is rebuilt; the rebuild keeps
        // the same start.
        boolean locked = DiaryFragment.isDayLocked(getContext(), AnalyticsLogger.getState(), position, diaryDay.startOfToday);

        // Runs before any new load, so no listener from an earlier refresh writes into the flags
        // reset here.
        cancelSubscriptions();

        // Rebuilt from the current reminder settings, so changes to those settings reach this
        // day's boundaries.
        diaryDay = ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), diaryDay.startOfToday);

        // An unlocked day hides any empty view and asks for the inner swipe lock through
        // requestScroll. A locked day hides the fab, locks swiping and shows the empty view
        // instead of loading.
        if (!locked) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            requestScroll();
        } else {
            fabView.setVisibility(View.GONE);
            setLoading(true);
            showEmptyView();
        }

        String title = DayLabelFormatter.formatDayLabel(getContext(), diaryDay, AnalyticsLogger.getState().getReminder());

        MainActivity mainActivity = (MainActivity) hostActivity;
        ((TextView) mainActivity.binding.title).setText(title);
        ((Toolbar) mainActivity.binding.toolbar).setVisibility(View.VISIBLE);

        // A locked day gets a null listener, which removes any earlier title click handler.
        ActionClickListener titleClickListener = locked ? null : new ActionClickListener(this, 1);
        MainActivity.Binding toolbarViews = ((MainActivity) hostActivity).binding;
        if (toolbarViews != null) {
            ((TextView) toolbarViews.title).setOnClickListener(titleClickListener);
        }

        ((MainActivity) hostActivity).setTitleDrawable(selectedPage == 1 && !locked);

        DiaryPageController controller = getCurrentPageFragment();
        // Assumes the current page exists; the pager is known to be non-null here.
        controller.setLocked(locked);

        if (!locked) {
            controller.clearSelection();

            // Swiping stays locked through setLoading(true) while the data loads.
            setLoading(true);

            // For the current day, six values are copied from shared state instead of queried. For
            // example, when today is refreshed, only the drinks are loaded, and observeTargetIndex
            // then goes straight to refreshData without querying the target index.
            if (diaryDay.nextWindow.containsNow()) {
                dailyTarget = AnalyticsLogger.getState().intakes;
                dailyTargetLoaded = true;
                actualWeight = AnalyticsLogger.getState().goal;
                weightLoaded = true;
                lifestyle = AnalyticsLogger.getState().extra;
                lifestyleLoaded = true;
                weather = AnalyticsLogger.getState().reminderState;
                weatherLoaded = true;
                pregnancy = AnalyticsLogger.getState().notificationState;
                pregnancyLoaded = true;
                nursing = AnalyticsLogger.getState().profileState;
                nursingLoaded = true;
            }

            // Drinks are loaded for every unlocked day, past or current.
            loadProfileAndDrinks();
        }
    }

    /**
     * Returns if a request is already pending, the fragment is detached, or there is no pager. It
     * also returns when this day is not the parent's current page, so only the visible day locks
     * its inner pager. refreshData clears both the flag and the lock.
     */
    public void requestScroll() {
        if (pendingScroll || !isAdded() || pager == null) {
            return;
        }

        if (parentFragment != null && ((DiaryFragment) parentFragment).viewPager != null && position != ((DiaryFragment) parentFragment).viewPager.getCurrentItem()) {
            return;
        }

        this.pendingScroll = true;
        this.pager.swipeLocked = true;
    }

    /**
     * Subscribes to this day's drink record reference from ConverterHelper.drinkRecordRef. Both
     * modes attach the child listener. Child-listener mode adds a 500 ms timeout task; the other
     * mode adds a single-value callback instead.
     */
    private void loadProfileAndDrinks() {
        if (!active || !isAdded() || getContext() == null || getActivity() == null || diaryDay == null) {
            return;
        }
        if (profileQuery != null) {
            if (profileCallback != null) {
                profileQuery.removeEventListener(profileCallback);
            }

            if (profileListener != null) {
                profileQuery.removeEventListener(profileListener);
            }
        }

        // Cancels whatever timeout is pending from another load before this load's subscription
        // starts.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        profileQuery = ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), diaryDay.startOfToday);

        // load drinks to calculate
        drinkLogs = new HashMap();
        // Reset before any listener attaches, so incoming child events add up from an empty log
        // and a zero total.
        drinkTotal = 0;

        // A fresh listener is built on every call; the earlier one was removed from the old query
        // above.
        profileListener = new DelegatingHolder(this, 4);

        if (AnalyticsLogger.useChildListeners()) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new HandlerTask(this, 4), 500);

            profileQuery.addChildEventListener(profileListener);

        } else {
            profileCallback = new DiaryDayPieDataListener(this, 4);

            profileQuery.addChildEventListener(profileListener);
            profileQuery.addListenerForSingleValueEvent(profileCallback);
        }
    }

    /**
     * Same steps as the other per-day loaders: guard, remove both old listener kinds, cancel the
     * shared timer, build the day query under "lfstl", then attach either a child listener with a
     * 500 ms timeout or a value listener.
     */
    public void loadLifestyle() {
        if (!active || !isAdded() || getContext() == null || getActivity() == null || diaryDay == null) {
            return;
        }

        if (lifestyleQuery != null) {
            if (lifestyleCallback != null) {
                lifestyleQuery.removeEventListener(lifestyleCallback);
            }

            if (lifestyleListener != null) {
                lifestyleQuery.removeEventListener(lifestyleListener);
            }
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // ReminderBundles.forDay narrows the user's node to this day's start, as for the target
        // index, weight, weather, pregnancy and nursing queries.
        lifestyleQuery = ReminderBundles.forDay(diaryDay.startOfToday, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "lfstl"));

        if (AnalyticsLogger.useChildListeners()) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new HandlerTask(this, 0), 500);

            lifestyleListener = new DiaryDayPieValueListener(this, 0);
            lifestyleQuery.addChildEventListener(lifestyleListener);

        } else {
            lifestyleCallback = new DiaryDayPieDataListener(this, 0);
            lifestyleQuery.addValueEventListener(lifestyleCallback);
        }
    }

    /**
     * Weather counterpart of loadLifestyle, under the "wtr" node, with a DiaryDayPieStateListener
     * in child-listener mode.
     */
    public void loadWeather() {
        if (!active || !isAdded() || getContext() == null || getActivity() == null || diaryDay == null) {
            return;
        }

        if (weatherQuery != null) {
            if (weatherCallback != null) {
                weatherQuery.removeEventListener(weatherCallback);
            }

            if (weatherListener != null) {
                weatherQuery.removeEventListener(weatherListener);
            }
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        weatherQuery = ReminderBundles.forDay(diaryDay.startOfToday, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "wtr"));

        if (AnalyticsLogger.useChildListeners()) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new HandlerTask(this, 1), 500);

            weatherListener = new DiaryDayPieStateListener(this, 0);
            weatherQuery.addChildEventListener(weatherListener);

        } else {
            weatherCallback = new DiaryDayPieDataListener(this, 1);
            weatherQuery.addValueEventListener(weatherCallback);
        }
    }

    /**
     * Pregnancy counterpart, under "prgnc". Its child listener is a ComponentAdapter, which is why
     * pregnancyListener has that type.
     */
    public void loadPregnancy() {
        if (!active || !isAdded() || getContext() == null || getActivity() == null || diaryDay == null) {
            return;
        }

        if (pregnancyQuery != null) {
            if (pregnancyCallback != null) {
                pregnancyQuery.removeEventListener(pregnancyCallback);
            }

            if (pregnancyListener != null) {
                pregnancyQuery.removeEventListener(pregnancyListener);
            }
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        pregnancyQuery = ReminderBundles.forDay(diaryDay.startOfToday, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "prgnc"));

        if (AnalyticsLogger.useChildListeners()) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new HandlerTask(this, 2), 500);

            pregnancyListener = new ComponentAdapter(this, 4);
            pregnancyQuery.addChildEventListener(pregnancyListener);

        } else {
            pregnancyCallback = new DiaryDayPieDataListener(this, 2);
            pregnancyQuery.addValueEventListener(pregnancyCallback);
        }
    }

    /**
     * Nursing counterpart, under "nrsg". Its child listener is a Dispatcher2.
     */
    public void loadNursing() {
        if (!active || !isAdded() || getContext() == null || getActivity() == null || diaryDay == null) {
            return;
        }

        if (nursingQuery != null) {
            if (nursingCallback != null) {
                nursingQuery.removeEventListener(nursingCallback);
            }

            if (nursingListener != null) {
                nursingQuery.removeEventListener(nursingListener);
            }
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        nursingQuery = ReminderBundles.forDay(diaryDay.startOfToday, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "nrsg"));

        if (AnalyticsLogger.useChildListeners()) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new HandlerTask(this, 3), 500);

            nursingListener = new Dispatcher2(this, 6);
            nursingQuery.addChildEventListener(nursingListener);

        } else {
            nursingCallback = new DiaryDayPieDataListener(this, 3);
            nursingQuery.addValueEventListener(nursingCallback);
        }
    }

    /**
     * Starts at most one subscription per call, in a fixed order: weight, lifestyle, weather,
     * pregnancy, nursing. Once all five are loaded it refreshes the current page. For example,
     * with weight and lifestyle loaded but weather not, it calls loadWeather and stops; it must be
     * called again before pregnancy is requested.
     */
    public void loadNextData() {
        if (!active || !isAdded() || getContext() == null || getActivity() == null || diaryDay == null) {
            return;
        }

        if (!weightLoaded) {
            if (!active || !isAdded() || getContext() == null || getActivity() == null || diaryDay == null) {
                return;
            }

            if (weightQuery != null) {
                if (weightCallback != null) {
                    weightQuery.removeEventListener(weightCallback);
                }

                if (weightListener != null) {
                    weightQuery.removeEventListener(weightListener);
                }
            }

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            // Weight is handled inline, with a query for this day under the "wgt" node.
            weightQuery = ReminderBundles.forDay(diaryDay.startOfToday, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "wgt"));

            if (AnalyticsLogger.useChildListeners()) {
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new HandlerTask(this, 5), 500);

                weightListener = new DiaryDayPieStateListener(this, 1);
                weightQuery.addChildEventListener(weightListener);

            } else {
                weightCallback = new DiaryDayPieDataListener(this, 7);
                weightQuery.addValueEventListener(weightCallback);
            }
        } else {
            if (!lifestyleLoaded) {
                loadLifestyle();

            } else if (!weatherLoaded) {
                loadWeather();

            } else if (!pregnancyLoaded) {
                loadPregnancy();

            } else if (!nursingLoaded) {
                loadNursing();

            } else {
                // Every item is loaded at this point; refreshCurrentPage still checks hasData,
                // which includes the drinks and target flags.
                refreshCurrentPage();
            }
        }
    }

    /**
     * Needs an active, attached page that canEdit, so it does nothing until the target and the
     * drinks have arrived.
     */
    public void refreshData() {
        if (!this.active || !isAdded() || !canEdit()) {
            return;
        }

        // The parent's day pager can be swiped only while the inner pager is on its middle page,
        // so days can't change while a side page is shown.
        if (selectedPage != 1) {
            ((DiaryFragment) parentFragment).viewPager.swipeLocked = true;
        } else {
            ((DiaryFragment) parentFragment).viewPager.swipeLocked = false;
        }

        pager.swipeLocked = false;

        if (isAdded()) {
            // Clears the request made by requestScroll; the inner swipe lock was released just
            // above.
            pendingScroll = false;

            // On every page except 0, the fab is made visible and slides back to translation 0
            // over 300 ms.
            if (pager != null && pager.getCurrentItem() != 0) {
                fabView.setVisibility(View.VISIBLE);
                fabView.clearAnimation();
                fabView.animate().translationY(0).setDuration(300).start();
            }
        }

        getCurrentPageFragment().notifyChanged();

        DiaryFragment parentFragment = this.parentFragment;

        // An auto-weather request jumps straight to page 0 without animation and resets
        // initialPage to 1. Syncs are skipped this time. openAutoWeather itself is not cleared
        // here.
        if (parentFragment.openAutoWeather) {
            selectedPage = 0;
            parentFragment.initialPage = 1;

            scrollTo(0, false);
            return;
        }

        // initialPage is consumed once: any value other than 1 is reset to 1 and scrolled to. For
        // example, initialPage 2 sets selectedPage to 2 and moves to page 2 without starting
        // syncs.
        int scrollTo = parentFragment.initialPage;
        if (scrollTo != 1) {
            parentFragment.initialPage = 1;
            this.selectedPage = scrollTo;

            scrollTo(scrollTo, false);
            return;
        }

        // Page 0 continues the sequential loading of the remaining items.
        if (selectedPage == 0) {
            loadNextData();
        }

        // Syncs start only when diaryDay.nextWindow.containsNow() holds. An existing SyncManager is reused.
        // None is started while one is running or while AnalyticsLogger is not initialized.
        if (parentFragment != null && diaryDay.nextWindow.containsNow()) {
            SyncManager actualSync = parentFragment.pendingLoad;
            if (actualSync != null && actualSync.running) {
                Log.w(DiaryFragment.TAG, "tried to restart actual sync");
            } else if (!AnalyticsLogger.isLoaded()) {
                Log.w("TAG", "start sync - dataholder not initialized");
            } else {
                // Reused across refreshes; a new SyncManager is created only when none exists.
                if (parentFragment.pendingLoad == null) {
                    parentFragment.pendingLoad = new SyncManager();
                }

                if (parentFragment.isAdded() && parentFragment.viewPager != null) {
                    // The current page is prepared before the sync starts.
                    parentFragment.getCurrentPage().prepare();
                }

                // Starts with every provider from ProfileStore, the current time, a null partner
                // and the parent as the result callback.
                parentFragment.pendingLoad.start(parentFragment.getActivity(), ProfileStore.getProviders(parentFragment.getActivity()), System.currentTimeMillis(), null, parentFragment);
            }

            // Weather syncing applies only when the user data has pro features.
            if (UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
                WeatherSync weatherSync = parentFragment.pendingTicker;
                if (weatherSync == null || !weatherSync.running) {
                    WeatherData todayWeather = AnalyticsLogger.getState().reminderState;
                    // Requires today's weather record to have a day, a temperature and a location,
                    // and to be automatic.
                    if (todayWeather != null && todayWeather.getDay() != null && todayWeather.getCelsius() != null && todayWeather.hasLocation()
                            && WeatherData.getIsAutoSafely(todayWeather)) {
                        DateTime weatherDay = new DateTime(todayWeather.getDay());
                        // If the stored weather belongs to a day whose window is not current, a
                        // weather sync is scheduled and started. Otherwise an automatic reading
                        // that hasn't been shown yet goes to the current page, but only when that
                        // page is active.
                        if (!ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), weatherDay).nextWindow.containsNow()) {
                            com.bumptech.glide.HydroCoachUtils.scheduleWeatherSync(parentFragment.getActivity(), AnalyticsLogger.getState().getReminder());

                            WeatherSync runningSync = parentFragment.pendingTicker;
                            if (runningSync != null && runningSync.running) {
                                Log.w("WeatherSync2233", "start weather sync - canceled - already running");
                            } else if (!AnalyticsLogger.isLoaded()) {
                                Log.w("WeatherSync2233", "start weather sync - canceled - dataholder not initialized");
                            } else {
                                if (parentFragment.pendingTicker == null) {
                                    parentFragment.pendingTicker = new WeatherSync();
                                }

                                // The new WeatherSync reports to a DelegatingHolder built on the
                                // parent, not on this fragment.
                                parentFragment.pendingTicker.start(parentFragment.getActivity(), null, new DelegatingHolder(parentFragment, 5));
                            }
                        } else if (!WeatherData.getNewAutoWeatherShownToUserSafely(todayWeather)
                                && parentFragment.isAdded() && parentFragment.viewPager != null && AnalyticsLogger.isLoaded()) {
                            DiaryPage page = parentFragment.getCurrentPage();
                            if (page.isDirty()) {
                                page.setUser(todayWeather);
                            }
                        }
                    }
                }
            }

            // Runs for the current day whether or not a sync was started. deactivate removes the
            // parent's refresh runnable again.
            parentFragment.scheduleRefresh();
        }
    }

    @Override
    public void scrollTo(int page, boolean smooth) {
        // Clears the swipe lock before moving; does nothing without a pager or when detached.
        if (pager != null && isAdded()) {
            pager.swipeLocked = false;
            pager.setCurrentItem(page, smooth);
        }
    }

    /**
     * Controls only the inner swipe lock: loading locks swiping and finishing unlocks it. No
     * indicator is shown from here.
     */
    @Override
    public void setLoading(boolean loading) {
        if (pager == null) {
            return;
        }

        if (loading) {
            pager.swipeLocked = true;
        } else {
            pager.swipeLocked = false;
        }
    }

    @Override
    public void prepare() {
        // Only an active page forwards the request to its current inner page.
        if (active) {
            getCurrentPageFragment().prepareDrinks();
        }
    }

    /**
     * Switches between pages 0 and 1. On page 2 nothing moves, but onPageToggled is still called.
     * Locked days, pages that can't be edited yet and scroll-locked pages return first.
     */
    @Override
    public void togglePage() {
        if (pager == null || !isAdded() || scrollLocked || !canEdit()
                || DiaryFragment.isDayLocked(getContext(), AnalyticsLogger.getState(), position, diaryDay.startOfToday)) {
            return;
        }

        if (selectedPage == 0) {
            pager.swipeLocked = false;
            pager.setCurrentItem(1);
        } else if (selectedPage == 1) {
            pager.swipeLocked = false;
            pager.setCurrentItem(0);
        }

        getCurrentPageFragment().onPageToggled();
    }

    @Override
    public void deactivate() {
        // Cleared before the guard, so callbacks stop even when the early return is taken.
        active = false;

        if (!isAdded() || hostActivity == null || diaryDay == null || getContext() == null || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }

        // Listeners are removed and the inner page is deactivated only when the fragment is still
        // fully attached.
        cancelSubscriptions();
        getCurrentPageFragment().deactivate();

        // For the current day, the parent's pending refresh runnable is removed and its handler
        // dropped, undoing scheduleRefresh from refreshData.
        if (parentFragment != null && diaryDay.nextWindow.containsNow()) {
            DiaryFragment diaryFragment = (DiaryFragment) parentFragment;
            Handler handler = diaryFragment.handler;
            if (handler != null) {
                handler.removeCallbacks(diaryFragment.refreshRunnable);
                diaryFragment.handler = null;
            }
        }
    }

    public void refreshCurrentPage() {
        // The shared timeout is cancelled even when the refresh itself is skipped.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }

        // Refreshes only when all seven loaded flags are set.
        if (!active || !isAdded() || !hasData()) {
            return;
        }

        DiaryPageController controller = getCurrentPageFragment();
        if (controller != null) {
            controller.refresh();
        }
    }

    /**
     * Passes the pending weather straight on to the weather snackbar.
     */
    @Override
    public void setUser(WeatherData pendingWeather) {
        showWeatherSnackbar(pendingWeather);
    }

    /**
     * Changed weather shows the weather snackbar with the new data. Otherwise, on an active
     * attached page, any weather snackbar is replaced by a fixed message.
     */
    @Override
    public void updateProfile(final boolean hasChanged, final WeatherData pendingWeatherState) {
        if (hasChanged) {
            showWeatherSnackbar(pendingWeatherState);
            return;
        }

        if (!isAdded() || !active) {
            return;
        }

        if (weatherSnackbar != null) {
            weatherSnackbar.dismiss();
        }

        weatherSnackbar = ThemeHelpers.makeSnackbar(this.coordinatorLayout, R.string.SyncCheckFurtherWeatherdataResult, 0);
        weatherSnackbar.show();
    }

    /**
     * Events are dispatched by the snapshot's ref key. "prof" is handled for any day; the other
     * keys only when diaryDay.nextWindow.containsNow() holds. Values are re-read from AnalyticsLogger, not
     * taken from the snapshot.
     */
    @Override
    public void handleEvent(DataSnapshot snapshot) {
        if (active && isAdded()) {
            DatabaseReference ref = snapshot.getRef();
            // A "prof" change only notifies the current page and needs no day check.
            if (TextUtils.equals(ref.getKey(), "prof")) {
                DiaryPageController diaryPageController = getCurrentPageFragment();
                diaryPageController.notifyChanged();

            } else if (diaryDay.nextWindow.containsNow()) {
                if (TextUtils.equals(ref.getKey(), "trgt")) {
                    this.dailyTarget = AnalyticsLogger.getState().intakes;
                    // Each of the "trgt", "wgt" and "lfstl" keys takes its value from shared state
                    // and then resets the current page.
                    getCurrentPageFragment().reset();

                } else if (TextUtils.equals(ref.getKey(), "wgt")) {
                    this.actualWeight = AnalyticsLogger.getState().goal;
                    getCurrentPageFragment().reset();

                } else if (TextUtils.equals(ref.getKey(), "lfstl")) {
                    this.lifestyle = AnalyticsLogger.getState().extra;
                    getCurrentPageFragment().reset();

                } else if (TextUtils.equals(ref.getKey(), "wtr")) {
                    // Weather also comes from shared state. The snackbar shows only for an
                    // automatic reading that hasn't been shown yet, and the page clears its drinks
                    // instead of resetting.
                    this.weather = AnalyticsLogger.getState().reminderState;
                    if (diaryDay != null && diaryDay.nextWindow.containsNow()) {
                        if (WeatherData.getIsAutoSafely(this.weather)) {
                            if (!WeatherData.getNewAutoWeatherShownToUserSafely(this.weather)) {
                                showWeatherSnackbar(this.weather);
                            }
                        }
                    }

                    getCurrentPageFragment().clearDrinks();
                }
            }
        }
    }

    /**
     * Works only on an active attached page. Any earlier weather snackbar is dismissed even when
     * the new data has no temperature and nothing replaces it.
     */
    public void showWeatherSnackbar(WeatherData snapWeather) {
        if (isAdded() && active) {
            if (weatherSnackbar != null) {
                weatherSnackbar.dismiss();
            }

            if (snapWeather == null || snapWeather.getCelsius() == null) {
                return;
            }

            // The shown flag is set and the record is written back to today's weather reference,
            // found through findTodayWindowAlt whatever day this page shows, so the same reading
            // won't be announced twice.
            snapWeather.setNewAutoWeatherShownToUser(Boolean.TRUE);
            com.bumptech.glide.HydroCoachUtils.weatherRefFor(ReminderWindows.findTodayWindowAlt(AnalyticsLogger.getState().getReminder()).startOfToday)
                    .setValue(snapWeather);

            // The message holds the temperature converted to the user's unit type and the place
            // name, or "..." when the place name is empty.
            this.weatherSnackbar = ThemeHelpers.makeSnackbar(this.coordinatorLayout,
                    getString(R.string.SyncCheckWeatherdataResult, UnitConverter.formatTemperature(WeatherData.getCelsiusSafely(snapWeather), AnalyticsLogger.getState().getUnitType()), TextUtils.isEmpty(snapWeather.getPlaceName()) ? "..." : snapWeather.getPlaceName()),
                    0);

            this.weatherSnackbar.show();
        }
    }

    /**
     * Called from refreshView and onPause. It cancels and purges the timer, removes every listener
     * pair and nulls each query except profileQuery, which loadProfileAndDrinks detaches again
     * before replacing it.
     */
    public void cancelSubscriptions() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer.purge();
        }

        if (this.targetIndexQuery != null) {
            if (this.targetIndexCallback != null) {
                this.targetIndexQuery.removeEventListener(this.targetIndexCallback);
            }

            if (this.targetIndexListener != null) {
                this.targetIndexQuery.removeEventListener(this.targetIndexListener);
            }

            this.targetIndexQuery = null;
        }

        if (this.targetQuery != null) {
            if (this.targetCallback != null) {
                this.targetQuery.removeEventListener(this.targetCallback);
            }

            this.targetQuery = null;
        }

        if (this.weightQuery != null) {
            if (this.weightCallback != null) {
                this.weightQuery.removeEventListener(this.weightCallback);
            }

            if (this.weightListener != null) {
                this.weightQuery.removeEventListener(this.weightListener);
            }

            this.weightQuery = null;
        }

        if (this.lifestyleQuery != null) {
            if (this.lifestyleCallback != null) {
                this.lifestyleQuery.removeEventListener(this.lifestyleCallback);
            }

            if (this.lifestyleListener != null) {
                this.lifestyleQuery.removeEventListener(this.lifestyleListener);
            }

            this.lifestyleQuery = null;
        }

        if (this.weatherQuery != null) {
            if (this.weatherCallback != null) {
                this.weatherQuery.removeEventListener(this.weatherCallback);
            }

            if (this.weatherListener != null) {
                this.weatherQuery.removeEventListener(this.weatherListener);
            }

            this.weatherQuery = null;
        }

        if (this.pregnancyQuery != null) {
            if (this.pregnancyCallback != null) {
                this.pregnancyQuery.removeEventListener(this.pregnancyCallback);
            }

            if (this.pregnancyListener != null) {
                this.pregnancyQuery.removeEventListener(this.pregnancyListener);
            }

            this.pregnancyQuery = null;
        }

        if (this.nursingQuery != null) {
            if (this.nursingCallback != null) {
                this.nursingQuery.removeEventListener(this.nursingCallback);
            }

            if (this.nursingListener != null) {
                this.nursingQuery.removeEventListener(this.nursingListener);
            }

            this.nursingQuery = null;
        }

        if (this.profileQuery != null) {
            if (this.profileCallback != null) {
                this.profileQuery.removeEventListener(this.profileCallback);
            }

            if (this.profileListener != null) {
                this.profileQuery.removeEventListener(this.profileListener);
            }
        }

        // Resetting the flags makes the getters throw and hasData return false until each item has
        // been reloaded.
        this.dailyTargetLoaded = false;
        this.weightLoaded = false;
        this.lifestyleLoaded = false;
        this.weatherLoaded = false;
        this.pregnancyLoaded = false;
        this.nursingLoaded = false;
        this.drinksLoaded = false;

        // Partner syncs are stopped and the map dropped, so hasTag reports no per-partner sync as
        // running afterwards.
        if (this.syncs != null) {
            for (Object sync : this.syncs.values()) {
                ((SyncManager) sync).stop();
            }

            this.syncs.clear();
            this.syncs = null;
        }
    }

    /**
     * The stub is inflated only once per view; later calls just show the inflated view.
     */
    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
            TextView emptyTextView = emptyView.findViewById(R.id.emptyText);
            View emptyButton = emptyView.findViewById(R.id.button);
            // Shows the day of the month, for example "14" for the 14th.
            emptyTextView.setText(String.valueOf(diaryDay.startOfToday.getDayOfMonth()));
            // The empty view's button gets a DiaryPieClickHandler built on this fragment.
            emptyButton.setOnClickListener(new DiaryPieClickHandler(this, 0));

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing for a null or empty list. Each id is looked up with ProfileStore.findPartner,
     * and ids it can't find add nothing. With two known partners A and B the text is "A, B".
     */
    public void showPartnerNames(ArrayList names) {
        if (names != null && names.size() > 0) {
            if (partnerSnackbar != null) {
                partnerSnackbar.dismiss();
            }

            StringBuilder nameAppendix = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                BrateVelProvider sync = ProfileStore.findPartner((String) names.get(i));
                if (sync != null) {
                    nameAppendix.append(sync.getDisplayName());

                    if (i < names.size() - 1) {
                        nameAppendix.append(", ");
                    }
                }
            }

            partnerSnackbar = ThemeHelpers.makeSnackbar(coordinatorLayout,
                    getString(R.string.SyncAckValueMessage, nameAppendix.toString()),
                    0);

            // The undo action gets a DelegatingClickListener that holds the same names list.
            partnerSnackbar.setAction(partnerSnackbar.getContext().getText(R.string.Szenarien_UndoButtonText), new DelegatingClickListener(0, this, names));
            partnerSnackbar.show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Reacts only when settling ends in idle, the step that follows a fling or a programmatic
        // page change.
        if (this.scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
            if (this.pager == null || this.parentFragment == null || !isAdded()) {
                return;
            }
            // selectedPage follows the page actually reached, and that page is asked for its
            // active weather.
            this.selectedPage = this.pager.getCurrentItem();

            DiaryPageController fragment = getPageAt(this.selectedPage);
            fragment.requestActiveWeather();
        }

        this.scrollState = state;
    }

    @Override
    public void onPageScrolled(int i, float v, int pixels) {
    }

    /**
     * Ignored until the host, the parent, the drawer layout, the host binding and the parent pager
     * all exist. With data loaded the page is refreshed; without it, page 0 continues loading.
     */
    @Override
    public void onPageSelected(final int position) {
        if (this.hostActivity == null || this.parentFragment == null) {
            return;
        }

        Drawer drawerViews = ((MainActivity) this.hostActivity).drawer;
        if ((drawerViews == null ? null : drawerViews.getDrawerLayout()) == null || ((MainActivity) this.hostActivity).binding == null || this.parentFragment.viewPager == null || !isAdded()) {
            return;
        }

        boolean dataLoaded = hasData();
        DiaryPageController adapter = getPageAt(position);
        if (adapter == null) {
            return;
        }

        // The page learns whether this is the first visit, whether editing is allowed and whether
        // all data is in.
        adapter.setState(firstVisit, canEdit(), dataLoaded);

        if (dataLoaded) {
            adapter.refresh();
        } else if (position == 0) {
            loadNextData();
        }

        if (position == 0 && !dataLoaded) {
            loadNextData();

        } else if (dataLoaded && dataLoaded) {
            adapter.refresh();
        }

        if (this.firstVisit) {
            this.firstVisit = false;
        }

        // Drawer lock mode 0 unlocks the drawer and 1 locks it closed. Only the middle page allows
        // the drawer and swiping between days.
        if (position == 1) {
            ((MainActivity) this.hostActivity).drawer.getDrawerLayout().setDrawerLockMode(0);
            ((DiaryFragment) this.parentFragment).viewPager.swipeLocked = false;
        } else {
            ((MainActivity) this.hostActivity).drawer.getDrawerLayout().setDrawerLockMode(1);
            ((DiaryFragment) this.parentFragment).viewPager.swipeLocked = true;
        }

        // Each page sets its own toolbar icon. The fab moves down on page 1 and back to 0 on pages
        // 0 and 2, while the bottom view stays fully opaque.
        if (position == 1) {
            updateToolbarIcon(R.drawable.ic_action_watermonster_edit);

            this.fabView.setTranslationY((fabOffset + fabMargin) * 2);
            this.bottomView.setAlpha(1.0f);

        } else if (position == 0) {
            updateToolbarIcon(R.drawable.ic_action_cup_edit);

            fabView.setTranslationY(0);
            bottomView.setAlpha(1.0f);

        } else if (position == 2) {
            fabView.setTranslationY(0);
            bottomView.setAlpha(1.0f);

            updateToolbarIcon(R.drawable.ic_action_watermonster_wheel);
        }

        ((MainActivity) this.hostActivity).setTitleDrawable(position == 1);
    }

    /**
     * Finds the day window first, from the stored start milliseconds when present and otherwise
     * from the position.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131624046, container, false);

        position = getArguments().getInt("diaryday.pos");

        if (getArguments().containsKey("diaryday.diaryday")) {
            if (AnalyticsLogger.isLoaded()) {
                DateTime day = new DateTime(getArguments().getLong("diaryday.diaryday"));
                diaryDay = ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), day);
            } else {
                if (AnalyticsLogger.getState().getReminder() != null) {
                    DateTime day = new DateTime(getArguments().getLong("diaryday.diaryday"));
                    diaryDay = ReminderWindows.createWindow(AnalyticsLogger.getState().getReminder(), day);
                }

                // When state isn't loaded, the window is still built if a reminder exists, and an
                // exception is logged either way.
                ErrorLogger.logException(new Exception(new StringBuilder("DiaryDayFragment-1 has no loaded DataHolder for position (1999 = today): ")
                        .append(position).append(" reminder is ").append(AnalyticsLogger.getState().getReminder() == null ? "null" : "not null")
                        .append(" DataHolder-state: ").append(AnalyticsLogger.getState()).toString()));
            }
        } else if (AnalyticsLogger.isLoaded()) {
            diaryDay = ReminderWindows.findWindow(AnalyticsLogger.getState().getReminder(), position);
        } else {
            if (AnalyticsLogger.getState().getReminder() != null) {
                diaryDay = ReminderWindows.findWindow(AnalyticsLogger.getState().getReminder(), position);
            }

            ErrorLogger.logException(new Exception(new StringBuilder("DiaryDayFragment has no loaded DataHolder for position (1999 = today): ")
                    .append(position).append(" reminder is ").append(AnalyticsLogger.getState().getReminder() == null ? "null" : "not null")
                    .append(" DataHolder-state: ").append(AnalyticsLogger.getState()).toString()));
        }

        if (diaryDay != null) {
            BaseInterval dayInterval = diaryDay.nextWindow;
            // Future days, whose window starts after now, get the bare layout with no pager. pager
            // stays null, so the pager-guarded methods do nothing for them.
            if (dayInterval.getStartMillis() > System.currentTimeMillis()) {
                return view;
            }

            // position 1999 is today
            if (position > 1999) {
                return view;
            }
        }

        headerHeight = getResources().getDimensionPixelSize(2131165972);
        fabMargin = getResources().getDimensionPixelSize(2131165362);
        fabOffset = getResources().getDimensionPixelSize(2131165363);
        isTablet = getContext().getResources().getBoolean(2131034120);

        hostActivity = (MainHost) getActivity();
        parentFragment = (DiaryFragment) getParentFragment();

        pager = view.findViewById(2131428118);
        bottomView = view.findViewById(2131427463);
        fabView = view.findViewById(2131427716);
        fabView.setTranslationY((fabOffset + fabMargin) * 2);
        coordinatorLayout = view.findViewById(2131427586);
        emptyStub = view.findViewById(2131428232);
        // A new view means the old inflated empty view is gone; showEmptyView inflates the new
        // stub.
        emptyView = null;

        DiaryDayPagerAdapter pagerAdapter = new DiaryDayPagerAdapter(getChildFragmentManager(), isTablet, ValueUtils.isTabletMode(getContext()));
        pager.setAdapter(pagerAdapter);
        // Opens on the middle page to match the initial selectedPage of 1.
        pager.setCurrentItem(1, false);
        pager.addOnPageChangeListener(this);
        pager.setVerticalTransformListener(this);
        pager.setLockScrollDownForLastItem(true);

        fabView.setOnClickListener(new ActionClickListener(this, 0));

        // Here the lock check runs only when state is loaded, unlike in refreshView.
        if (AnalyticsLogger.isLoaded() && DiaryFragment.isDayLocked(getContext(), AnalyticsLogger.getState(), position, diaryDay.startOfToday)) {
            fabView.setVisibility(View.GONE);
            setLoading(true);
            showEmptyView();
        }

        return view;
    }

    @Override
    public void onPause() {
        // Marked inactive before subscriptions are cancelled, so late events find the page
        // inactive.
        this.active = false;

        cancelSubscriptions();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for the scroll lock only once the shared state is loaded and ready.
        if (isAdded() && (pager != null) && AnalyticsLogger.isLoaded() && AnalyticsLogger.isReady()) {
            requestScroll();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a date picker that is still showing, so it isn't left open after the fragment is
        // destroyed.
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onResultsReady(Object source, ArrayList partnerIds, ArrayList diffItems) {
        // The first id must be non-empty; otherwise this throws.
        if (partnerIds.size() > 0 && !TextUtils.isEmpty((CharSequence) partnerIds.get(0))) {
            String partnerId = (String) partnerIds.get(0);

            if (syncs != null) {
                // Dropping the entry lets hasTag report the partner as idle, so setNote can start
                // a new sync.
                syncs.remove(partnerId);
            }

            if (active) {
                DiaryPageController controller = getCurrentPageFragment();
                // The page is told whether the result carried any changed items.
                controller.showMessage(partnerId, diffItems.size() > 0);

                showPartnerNames(diffItems);
            }
            return;
        }

        throw new RuntimeException("can proceed sync get empty partner-id");
    }

    /**
     * An empty id throws. When diaryDay.nextWindow.containsNow() holds, a running parent sync counts as
     * running for every partner.
     */
    @Override
    public boolean hasTag(String partnerId) {
        if (TextUtils.isEmpty(partnerId)) {
            throw new RuntimeException("can not sync get empty partner-id");
        }
        if (diaryDay.nextWindow.containsNow()) {
            SyncManager sync = ((DiaryFragment) this.parentFragment).pendingLoad;
            if (sync != null && sync.running) {
                return true;
            }
        }

        // With no map, no per-partner sync can be running.
        if (this.syncs == null) {
            return false;
        }

        SyncManager sync = (SyncManager) this.syncs.get(partnerId);
        return sync != null && sync.running;
    }

    @Override
    public final void setNote(String addPartner) {
        // Refuses empty ids, then refuses a partner that hasTag reports as running.
        if (TextUtils.isEmpty(addPartner)) {
            throw new RuntimeException("can not sync get empty partner-id");
        }

        if (hasTag(addPartner)) {
            Log.w(TAG, "tried to restart sync");
            return;
        }

        if (this.syncs == null) {
            this.syncs = new HashMap();
        }

        // One SyncManager per partner id is kept and reused for later runs.
        SyncManager sync = (SyncManager) this.syncs.get(addPartner);
        if (sync == null) {
            sync = new SyncManager();

            this.syncs.put(addPartner, sync);
        }

        // Holds the partner's provider when ProfileStore knows it, and is empty otherwise.
        ArrayList<BrateVelProvider> list = new ArrayList<>();

        if (!TextUtils.isEmpty(addPartner)) {
            BrateVelProvider pProfileId = ProfileStore.findPartner(addPartner);
            if (pProfileId != null) {
                list.add(pProfileId);
            }
        }

        // Synced for this day's start, with this fragment receiving the results in onResultsReady.
        sync.start(getActivity(), list, this.diaryDay.startOfToday.getMillis(), addPartner, this);
    }

    @Override
    public void removeLast() {
        // Acts only for the current day, and always on page 1 whatever page is showing.
        if (diaryDay.nextWindow.containsNow() && isAdded()) {
            getPageAt(1).removeLastDrink();
        }
    }

    @Override
    public void setItems(ArrayList diffItems) {
        // An active page passes the changed items to its current page and names the partners in a
        // snackbar.
        if (active) {
            getCurrentPageFragment().setDrinks(diffItems);
            showPartnerNames(diffItems);
        }
    }

    @Override
    public void onScrollIdle() {
        // Asks the current inner page for its active weather, as a settled page change does.
        getCurrentPageFragment().requestActiveWeather();
    }
}
