/*
 * Shows one diary day: a hydration pie with remaining amount and balance, a drink log list filled
 * from a cursor loader, and a daily-target setup panel above the day content whose weight,
 * lifestyle and weather amounts add up to the day's target. onCreateView builds the view on one of
 * two paths. The active path wires the list, pie and setup panel. The latest-day or locked path
 * dims the content and disables the pie. Chooser dialogs and activities are started with request
 * codes 23 to 31, and onActivityResult handles each result: it updates the shared targetData,
 * recomputes the sum with updateSumTarget and persists it with TargetAmountCalculator.saveTarget.
 * Scroll callbacks drive toolbar elevation, the setup panel's shadow and offset, and a lazy start
 * of the loader. onCreateView must run before any other method, since it assigns the views and
 * flags the others read.
 */
package com.zalrano.hydrocoach.ui;

import a.a.a.c_2;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.DrinkLogProjection;
import com.zalrano.hydrocoach.adapter.MainPagerAdapter;
import com.zalrano.hydrocoach.provider.DrinkLogContract;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.cup.CupIcons;
import com.zalrano.hydrocoach.share.cup.CupRegistry;
import com.zalrano.hydrocoach.share.cup.CupSizeInfo;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.HydrationPie;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.PieSegment;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.ui.dailytarget.LifestyleChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.ProfileActivity;
import com.zalrano.hydrocoach.ui.dailytarget.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.dailytarget.VolumeChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.WeatherChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.WeightChooserDialog;
import com.zalrano.hydrocoach.util.AmountUtil;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.DiaryScrollListener;
import com.zalrano.hydrocoach.util.DiaryScrollView;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.ReminderIntentFactory;
import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.SettingsLauncher;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.intake.DrinkReminderUtils;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.zalrano.hydrocoach.util.target.TargetState;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;

/**
 * Implements the loader callbacks for the day's drink log cursor and the scroll callbacks
 * onScrolled, onDragStart and onDragEnd; refreshFromTop also overrides an interface method and
 * re-runs the full refresh with no delay.
 */
public class DiaryDayFragment extends Fragment implements LoaderManager.LoaderCallbacks, DiaryHostCallbacks, DiaryScrollListener {

    /**
     * Tag used for the warning and analytics event when the adapter is missing, and for the crash
     * log entries written when the reminder service fails to start.
     */
    private static final String logTag = LogTags.tagFor(DiaryDayFragment.class.getSimpleName());

    //view
    int units;
    /**
     * Rebuilt in onCreateView from the "day" argument; every query, interval, reminder and target
     * lookup in this fragment is scoped to it.
     */
    DaySchedule       diaryDay;
    /**
     * Set once in onCreateView; on a tablet it enables the extra-feature check and the minimum
     * content height, and onScrolled never lazily starts the loader on a tablet.
     */
    boolean           isTablet;
    /**
     * True when this day has no reminder and isTodayEnabled is set; it selects the reminder-off
     * branch in refreshPie and is recomputed in refreshTargetSetup.
     */
    private boolean        isReminderOff = false;
    /**
     * Loaded only on the active path; on the latest or locked path it stays null, so the setup
     * setters and result handlers that dereference it are only reached after an active
     * onCreateView.
     */
    TargetState       targetData;
    /**
     * Scroll container that holds the setup panel followed by the day content; its height becomes
     * contentHeight in layoutTargetSetup.
     */
    DiaryScrollView   scroller;

    /**
     * refreshPie writes intake, target, color and drawInterval straight into this view's fields
     * rather than calling setData again.
     */
    private HydrationPie    hydrationPie;
    private TextView        remainingAmountView;
    private TextView        dailyTargetAmountView;
    private TextView        balanceView;
    TextView intakeTitleView;
    /**
     * Looked up lazily, on the first pass through refreshPie's outside-schedule branch, so every
     * other use checks it for null.
     */
    private ImageView        smileImage        = null;

    /**
     * Its height is set explicitly from the row count (in onCreateView and onLoadFinished) so that
     * all rows are laid out at once.
     */
    private EnhancedListView drinkLogList;        // DrinkLog list of entries in Diary activity
    /**
     * Stays null until the empty-list stub is inflated; onLoadFinished uses that null to decide
     * between inflating the stub and showing it again.
     */
    private View             emptyDrinkLogView = null;
    /**
     * Once inflated, a ViewStub forwards setVisibility to the layout it inflated, which is how
     * onLoadFinished hides and shows the empty view after the first inflation.
     */
    private ViewStub         emptyListViewStub;

    private View             pieDetailView;
    /**
     * At most one timer is kept: startCountdown cancels the previous one before replacing it, and
     * onDestroyView cancels it because its TextView belongs to the view being destroyed.
     */
    private CountDownTimer   countdownTimer    = null;

    boolean                  isPieLearnerShown = false;
    /**
     * The logic runs the other way from the name: when true, onResume refreshes the countdown and
     * pie; when false, onResume skips that once and then sets it back to true.
     */
    private boolean          skipNextResume    = true;
    /**
     * Stays false on phones; it is queried only on tablets and, with isTablet, decides whether the
     * social footer links are wired or hidden.
     */
    private boolean          hasExtraFeature;

    /**
     * Setup panel views, assigned only on the active path; the setters check dailyTargetSetup for
     * null before touching any of them.
     */
    View             dailyTargetSetup;
    View             dailyTargetBackground;
    View             dailyTargetToolbarExtension;
    private View     dailyTargetDropshadow;
    ViewGroup        diaryDayContent;

    /**
     * Assigned only on Lollipop and later, so onScrolled checks it for null before setting the
     * elevation.
     */
    private ActionBar actionBar    = null;
    /**
     * Cup icon button in the setup panel; updateHydrationIcon looks it up again if it is still
     * null.
     */
    private ImageView action1Icon = null;

    /**
     * Set by onDragStart, then read and cleared by onDragEnd, which passes the value on to
     * DragEndTask.
     */
    boolean      isScrollPending    = false;
    /**
     * Consumed in onScrolled: once the scroll offset reaches contentHeight it is cleared, and a
     * layout task is posted if something changed.
     */
    boolean      needsLayoutOnScroll = false;
    /**
     * Scroller height captured by layoutTargetSetup; it stays 0 until the first layout and is the
     * distance over which onScrolled maps offsets onto the 0 to 1 fractions.
     */
    int          contentHeight      = 0;

    /**
     * Added to the scroller's ViewTreeObserver in onCreateView on the active path only.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new TargetSetupLayoutListener(this);

    //data
    int loaderId;
    /**
     * Created only on the active path; onLoadFinished logs a warning and an analytics event
     * instead of swapping the cursor when it is null.
     */
    MainPagerAdapter drinkLogAdapter;
    /**
     * Found by the tag "diary"; findFragmentByTag returns null when no fragment carries that tag,
     * which is why the scroll callbacks check it.
     */
    DiaryCallbacks   diaryParentFragment;

    /**
     * Result of diaryDay.computeActiveEnd(); when true the next-day button is hidden and the
     * fragment takes the dimmed path.
     */
    private boolean isLatestDay;
    /**
     * True only when the user is not premium, diaryDay.getMin() is false and the day is not the
     * latest one; a locked day gets the lock screen and no loader.
     */
    private boolean isPremiumLocked;
    /**
     * Result of diaryDay.computeActiveStart(); it gates the interval drawing, the countdown, and
     * whether chooser results are also written to the app settings.
     */
    private boolean isTodayEnabled;
    /**
     * Makes startLoader act only once; refreshDiary clears it and starts again only when its own
     * loader call throws a NullPointerException.
     */
    private boolean isLoaderStarted = false;
    /**
     * Seeded in onCreateView from DrinkReminderUtils before any cursor arrives, then replaced by
     * the cursor's row count in onLoadFinished.
     */
    private int     drinkLogCount;
    /**
     * Current target total; updateSumTarget and setDailyTarget rewrite it whenever a setup amount
     * changes.
     */
    private int     dailyTarget;

    /**
     * Stays 0 before Lollipop, so onScrolled then always sets an elevation of 0.
     */
    private int toolbarElevation       = 0;
    private int toolbarExtensionHeight = 0;
    /**
     * Set when the reminding-times activity returns OK; it forces the layout task in onScrolled
     * even when neither the target nor the settings changed.
     */
    boolean  scrollToTopPending   = false;

    /**
     * Profile values fed to TargetAmountCalculator.calcWeight; case 26 of onActivityResult reloads
     * them from the settings.
     */
    private boolean profileFlagOne;
    private boolean profileFlagTwo;
    private int     profileAge;
    /**
     * Target value at the last layout or drag start; onScrolled compares it with dailyTarget to
     * see whether the target changed since then.
     */
    private int     lastDailyTarget;
    /**
     * Settings stamp, refreshed by updateHydrationIcon; onActivityResult compares it with the
     * stored stamp to detect changed settings.
     */
    private long    lastUpdateStamp;
    /**
     * Copy of lastUpdateStamp taken at the last layout or drag start; onScrolled reads a
     * difference between the two as a settings change.
     */
    private long    lastUpdateSnapshot;

    /**
     * Opens the weight chooser for this day under request code 25; the dialog's result comes back
     * through onActivityResult because the fragment is set as its target.
     */
    static void showWeightChooser(DiaryDayFragment fragment, int weight) {
        DialogFragment dialog = WeightChooserDialog.newInstance(fragment.diaryDay.getMax().a_3, weight);
        dialog.setTargetFragment(fragment, 25);
        dialog.show(fragment.getActivity().getSupportFragmentManager().beginTransaction(), "daily_target_setup_weight");
    }

    /**
     * Opens the weather chooser with the current temperature, humidity and auto flag under request
     * code 23, which onActivityResult handles by recalculating the weather amount.
     */
    static void showWeatherChooser(DiaryDayFragment fragment, int temperature, int humidity, boolean isAuto) {
        DialogFragment dialog = WeatherChooserDialog.newInstance(fragment.diaryDay.getMax().a_3, temperature, humidity, isAuto);
        dialog.setTargetFragment(fragment, 23);
        dialog.show(fragment.getActivity().getSupportFragmentManager().beginTransaction(), "daily_target_setup_weather");
    }

    /**
     * Opens the lifestyle chooser under request code 24; the result recalculates the lifestyle
     * amount from the current weight amount.
     */
    static void showLifestyleChooser(DiaryDayFragment fragment, int lifestyle, int amount, boolean edited) {
        DialogFragment dialog = LifestyleChooserDialog.newInstance(fragment.diaryDay.getMax().a_3, lifestyle, amount, edited);
        dialog.setTargetFragment(fragment, 24);
        dialog.show(fragment.getActivity().getSupportFragmentManager().beginTransaction(), "daily_target_setup_activity");
    }

    // true once the scroller has moved past the bottom edge of the intake title
    static boolean isScrolledPastIntakeTitle(DiaryDayFragment fragment) {
        // Compares against the title's bottom edge minus one scroller height: with title top 1500,
        // title height 60 and scroller height 800 the limit is 760, so scrollY 761 returns true
        // and 760 returns false.
        return fragment.scroller.getScrollY() > fragment.intakeTitleView.getTop() - fragment.scroller.getHeight()
                + fragment.intakeTitleView.getHeight();
    }

    /**
     * The profile result (code 26) reloads age and flags and recomputes the amounts unless the
     * weight amount was edited by hand.
     */
    static void startProfileActivity(DiaryDayFragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ProfileActivity.class), 26);
    }

    /**
     * Manual weather volume entry under code 29; the result replaces the weather amount directly
     * instead of deriving it from a temperature.
     */
    static void showStaticWeatherDialog(DiaryDayFragment fragment) {
        DialogFragment dialog = VolumeChooserDialog.newInstance(fragment.targetData.weatherAmount,
                fragment.getString(R.string.daily_target_setup_manual_volume_title),
                fragment.getString(R.string.daily_target_setup_manual_volume_summary), true);
        dialog.setTargetFragment(fragment, 29);
        dialog.show(fragment.getActivity().getSupportFragmentManager().beginTransaction(), "daily_target_setup_static_weather");
    }

    /**
     * Manual lifestyle volume entry under code 30; the result is stored with the edited flag set,
     * so the custom lifestyle icon is shown.
     */
    static void showStaticLifestyleDialog(DiaryDayFragment fragment) {
        DialogFragment dialog = VolumeChooserDialog.newInstance(fragment.targetData.lifestyleAmount,
                fragment.getString(R.string.daily_target_setup_manual_volume_title),
                fragment.getString(R.string.daily_target_setup_manual_volume_summary), true);
        dialog.setTargetFragment(fragment, 30);
        dialog.show(fragment.getActivity().getSupportFragmentManager().beginTransaction(), "daily_target_setup_static_activity");
    }

    /**
     * Manual weight volume entry under code 31; unlike the other two it passes false as the last
     * argument of newInstance.
     */
    static void showStaticWeightDialog(DiaryDayFragment fragment) {
        DialogFragment dialog = VolumeChooserDialog.newInstance(fragment.targetData.weightAmount,
                fragment.getString(R.string.daily_target_setup_manual_volume_title),
                fragment.getString(R.string.daily_target_setup_manual_volume_summary), false);
        dialog.setTargetFragment(fragment, 31);
        dialog.show(fragment.getActivity().getSupportFragmentManager().beginTransaction(), "daily_target_setup_static_weight");
    }

    /**
     * Hands both the activity and this fragment to the settings launcher.
     */
    static void openSettings(DiaryDayFragment fragment) {
        SettingsLauncher.open(fragment.getActivity(), fragment);
    }

    /**
     * Code 28: an OK result restarts the reminder service and marks a scroll-to-top layout as
     * pending.
     */
    static void startRemindingTimesActivity(DiaryDayFragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), RemindingTimesActivity.class), 28);
    }

    // size the target setup area to the scroller height and push the day content below it
    static void layoutTargetSetup(DiaryDayFragment fragment) {
        // The setup panel is made exactly one scroller height tall, and the day content gets a top
        // margin of the same size, so the content begins one screen below the panel.
        fragment.contentHeight = fragment.scroller.getHeight();
        ViewGroup.LayoutParams backgroundParams = fragment.dailyTargetBackground.getLayoutParams();
        // setLayoutParams triggers a new layout pass, so the height is only written when it
        // differs; the same holds for the margin below.
        if (backgroundParams.height != fragment.contentHeight) {
            backgroundParams.height = fragment.contentHeight;
            fragment.dailyTargetBackground.setLayoutParams(backgroundParams);
        }
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) fragment.diaryDayContent.getLayoutParams();
        if (contentParams.topMargin != fragment.contentHeight) {
            contentParams.topMargin = fragment.contentHeight;
            fragment.diaryDayContent.setLayoutParams(contentParams);
        }
        // Only tablets get a minimum content height, and only once a real height has been
        // measured.
        if (fragment.isTablet && fragment.contentHeight > 0) {
            fragment.diaryDayContent.setMinimumHeight(fragment.contentHeight);
        }
        // Both the show and hide thresholds are half the control height: with a 1000 px scroller
        // each threshold is 500 px.
        fragment.scroller.setShowThreshold((int) (fragment.contentHeight * 0.5f));
        fragment.scroller.setHideThreshold((int) (fragment.contentHeight * 0.5f));
        fragment.scroller.setControlHeight(fragment.contentHeight);
        fragment.scroller.setSmoothScrollingEnabled(true);
        // Posted so that InitialScrollTask runs from the scroller's message queue after the
        // current layout pass, when the new sizes are in place.
        fragment.scroller.post(new InitialScrollTask(fragment));
    }

    /**
     * Only a single long taken from day.getMax() is stored under "day"; onCreateView rebuilds the
     * full schedule from it, so the day survives a fragment re-creation.
     */
    public static DiaryDayFragment newInstance(DaySchedule day) {
        DiaryDayFragment fragment = new DiaryDayFragment();
        Bundle args = new Bundle();
        args.putLong("day", day.getMax().a_3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds a cursor only for this fragment's own loader id and only for an unlocked day; the
        // query keeps rows whose is_deleted is "0" and orders them by intake_date_time ascending,
        // and any other id gets null.
        if (id == loaderId && !isPremiumLocked) {
            return new CursorLoader(getActivity(), DrinkLogContract.getDayUri(diaryDay),
                    DrinkLogProjection.PROJECTION, "is_deleted=?", new String[]{"0"},
                    "intake_date_time ASC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared with raw types, so the result arrives as Object and is cast
        // back to a Cursor.
        Cursor cursor = (Cursor) data;

        // A result that arrives after the fragment is detached is dropped, since getResources and
        // the analytics call need an activity.
        if (getActivity() != null) {
            drinkLogCount = cursor.getCount();
            // Empty day: the first time, the stub is inflated and its click listener set; on later
            // empty results the stub's setVisibility reaches the already inflated layout.
            if (drinkLogCount == 0) {
                // create and set empty view
                if (emptyDrinkLogView == null) {
                    // inflate may only run once per stub, which is why this runs only while
                    // emptyDrinkLogView is still null.
                    emptyDrinkLogView = emptyListViewStub.inflate()
                            .findViewById(R.id.layoutEmptyDrinkLogList);
                    if (emptyDrinkLogView != null) {
                        emptyDrinkLogView.setOnClickListener(new EmptyListClickListener(this));
                    }
                } else {
                    emptyListViewStub.setVisibility(View.VISIBLE);
                }
                // The list is hidden so that only the empty view takes up space.
                drinkLogList.setVisibility(View.GONE);
            } else {
                emptyListViewStub.setVisibility(View.GONE);
                drinkLogList.setVisibility(View.VISIBLE);
                // Height is rows times the item height plus the footer and top spacing, each
                // dimension truncated to int separately: with 100 px rows, 3 entries, an 80 px
                // footer and 20 px top spacing the list is 400 px.
                drinkLogList.setLayoutParams(
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (getResources().getDimension(R.dimen.drink_log_item_height) * drinkLogCount)
                                        + (int) getResources()
                                        .getDimension(R.dimen.drink_log_footer_height)
                                        + (int) getResources()
                                        .getDimension(R.dimen.drink_log_space_top)));

                // The adapter exists only on the active path; reaching here without it is reported
                // rather than thrown.
                if (drinkLogAdapter == null) {

                    LogTags.warn(logTag, "onLoadFinished() -> mDrinkLogAdapter == null");

                    // send crashlog event
                    AnalyticsTracker.getInstance(getActivity())
                            .logEvent(logTag, "crash", "onLoadFinished() -> mDrinkLogAdapter == null");
                } else {
                    // The adapter takes the new cursor; the loader keeps ownership of it and
                    // onLoaderReset later clears it.
                    drinkLogAdapter.swapCursor(cursor);
                }

            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The return value of super is ignored, and the layout is inflated below.
        super.onCreateView(inflater, container, savedInstanceState);

        // Turns the stored long back into the day's schedule through UserAccounts.
        diaryDay = UserAccounts.getSchedule(getActivity(), new c_2(getArguments().getLong("day")));

        View rootView = inflater.inflate(R.layout.fragment_diary_day, container, false);

        // The extra-feature check runs only on tablets, so hasExtraFeature is false on every
        // phone.
        isTablet = DeviceUtils.isTablet(getActivity());
        hasExtraFeature = false;
        if (isTablet) {
            hasExtraFeature = DeviceUtils.hasExtra(getActivity());
        }

        units = AppSettings.getInstance(getActivity()).getUnits();
        // The parent is expected to implement DiaryCallbacks; it receives the scroll fraction,
        // drag events and the pie learner notice.
        diaryParentFragment = (DiaryCallbacks) getFragmentManager().findFragmentByTag("diary");

        scroller = (DiaryScrollView) rootView.findViewById(R.id.scroller);
        hydrationPie = (HydrationPie) rootView.findViewById(R.id.hydrationPie);
        remainingAmountView = (TextView) rootView.findViewById(R.id.txtRemainingAmount);
        dailyTargetAmountView = (TextView) rootView.findViewById(R.id.txtDailyTargetAmount);
        balanceView = (TextView) rootView.findViewById(R.id.txtBalance);
        intakeTitleView = (TextView) rootView.findViewById(R.id.txtSumIntakeTitle);
        drinkLogList = (EnhancedListView) rootView.findViewById(R.id.drinkLogList);
        emptyListViewStub = (ViewStub) rootView.findViewById(R.id.emptyListView);
        pieDetailView = rootView.findViewById(R.id.targetTodayPieDetail);
        // These three flags decide the whole layout: the latest day, today, and whether premium
        // locks this day.
        isLatestDay = diaryDay.computeActiveEnd();
        isTodayEnabled = diaryDay.computeActiveStart();
        // Example: a non-premium user on a day whose getMin() is false and which is not the latest
        // day gets the lock screen; the day is open as soon as any of the three conditions fails.
        isPremiumLocked = !AppSettings.getInstance(getActivity()).isPremium()
                && !diaryDay.getMin()
                && !isLatestDay;

        isReminderOff = !UserAccounts.hasReminder(getActivity(), diaryDay) && isTodayEnabled;
        // Both the prev-day button and the cursor loader are keyed by this id.
        loaderId = UserAccounts.getLoaderId(diaryDay);
        // Counting ahead of the cursor lets onCreateView size the list and onActivityCreated
        // decide on its post before the loader delivers anything.
        drinkLogCount = DrinkReminderUtils.getDrinkCount(getActivity(), diaryDay);

        if (isLatestDay || isPremiumLocked) {
            // The latest and locked days only need the total, so targetData and the profile
            // snapshot are not loaded.
            dailyTarget = IntakeStateCache.getInstance().load(getActivity(), diaryDay).total;
        } else {
            // The snapshot values start equal to the live ones (lastUpdateSnapshot to
            // lastUpdateStamp, lastDailyTarget to dailyTarget), so onScrolled sees no change until
            // one of them moves.
            targetData = IntakeStateCache.getInstance().load(getActivity(), diaryDay);
            dailyTarget = targetData.total;
            profileAge = AppSettings.getInstance(getActivity()).getProfileAge();
            profileFlagOne = AppSettings.getInstance(getActivity()).isProfileFlagOne();
            profileFlagTwo = AppSettings.getInstance(getActivity()).isProfileFlagTwo();
            lastUpdateStamp = AppSettings.getInstance(getActivity()).getLastUpdateStamp();
            lastUpdateSnapshot = lastUpdateStamp;
            lastDailyTarget = dailyTarget;
        }

        // init day label
        ((TextView) rootView.findViewById(R.id.txtDay)).setText(DateFormatter.formatDay(diaryDay, getActivity()));

        // set navigation buttons
        if (loaderId == 0) {
            (rootView.findViewById(R.id.btnPrevDay)).setVisibility(View.GONE);
        } else {
            // A loader id of 0 hides the previous-day button; any other id gets a listener that
            // moves back one day.
            rootView.findViewById(R.id.btnPrevDay).setOnClickListener(new PrevDayClickListener(this));
        }

        if (diaryDay.computeActiveEnd()) {
            (rootView.findViewById(R.id.btnNextDay)).setVisibility(View.GONE);
        } else {
            // The next-day button is hidden for the latest day, the same computeActiveEnd result
            // that set isLatestDay.
            rootView.findViewById(R.id.btnNextDay).setOnClickListener(new NextDayClickListener(this));
        }

        // Active path: the day is neither the latest one nor locked, so the pie, list and setup
        // panel are fully wired.
        if (!isPremiumLocked && !isLatestDay) {

            // prepare data sources for pie and smile functionality
            ArrayList<Interval> intervals = DrinkReminderUtils.getIntervals(getActivity(), diaryDay);
            int totalIntake = DrinkReminderUtils.getTotalIntake(getActivity(), diaryDay);
            // The pie draws intervals only for today and only while the current time falls inside
            // the day's schedule.
            boolean drawInterval = isTodayEnabled && diaryDay.isCurrent(System.currentTimeMillis());
            // While intervals are drawn and the target is not yet reached, the pie measures
            // against getTargetAfter's value; otherwise, for example on a past day, amount is
            // simply dailyTarget.
            int amount = drawInterval && totalIntake < dailyTarget
                    ? DrinkReminderUtils.getTargetAfter(getActivity(), dailyTarget)
                    : dailyTarget;

            // create the Hydration Pie
            int progress = DrinkReminderUtils.getProgressPercent(totalIntake, amount);
            // The fill value comes from the intervals in that same in-progress case, and otherwise
            // from the percentage progress; it then picks the interval colour.
            int fillAmount = (drawInterval && totalIntake < dailyTarget)
                    ? DrinkReminderUtils.getRemainingForIntervals(intervals, totalIntake, amount)
                    : DrinkReminderUtils.getFillAmount(progress);
            int intervalColor = DrinkReminderUtils.getAmountColor(getActivity(), fillAmount);

            // The footer and header are added before setAdapter, which older ListView versions
            // require for header and footer views.
            View dayFooterLayout = inflater.inflate(R.layout.fragment_drink_log_footer, null, false);
            dayFooterLayout.findViewById(R.id.layoutDrinkLogFooter).setOnClickListener(new FooterClickListener(this));
            drinkLogList.addFooterView(dayFooterLayout);

            // create and set header view
            drinkLogList.addHeaderView(
                    inflater.inflate(R.layout.fragment_drink_log_header, null, false)
            );

            // init List view items
            drinkLogAdapter = new MainPagerAdapter(getActivity());
            drinkLogList.setAdapter(drinkLogAdapter);
            // The change listener and item click listener route list edits and taps back to this
            // fragment.
            drinkLogAdapter.changeListener = new DrinkLogChangeListener(this);
            drinkLogList.setOnItemClickListener(new DrinkLogItemClickListener(this));

            // add interaction listeners
            (rootView.findViewById(R.id.layout_detail_daily_target)).setOnClickListener(new DailyTargetClickListener(this));
            (rootView.findViewById(R.id.layout_detail_balance)).setOnClickListener(new BalanceClickListener(this));
            // The pie gets the full daily target; the interval overlay is drawn only when
            // intervals apply and the reminder is on.
            hydrationPie.setData(intervals, totalIntake, dailyTarget, intervalColor,
                    drawInterval && !isReminderOff);
            hydrationPie.setOnClickListener(new PieClickListener(this));

            dailyTargetAmountView.setText(Logger.formatAmount(dailyTarget, units));

            // size the list to its items
            if (drinkLogCount > 0) {

                // Sized from the precomputed count, so the list has its height before the cursor
                // arrives: 100 px rows times 4 plus an 80 px footer gives 480 px; this sizing has
                // no top-spacing term.
                drinkLogList.setLayoutParams(
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (getResources().getDimension(R.dimen.drink_log_item_height) * drinkLogCount)
                                        + (int) getResources().getDimension(R.dimen.drink_log_footer_height)));
            } else {
                // create and set empty view
                emptyDrinkLogView = emptyListViewStub.inflate().findViewById(R.id.layoutEmptyDrinkLogList);
                // findViewById may return null if the inflated layout lacks that id, so the
                // listener is only set when it is found.
                if (emptyDrinkLogView != null) {
                    emptyDrinkLogView.setOnClickListener(new EmptyViewClickListener(this));
                }
                drinkLogList.setVisibility(View.GONE);
            }

            // init social media links
            if (!isTablet || !hasExtraFeature) {
                // Social links are wired on phones and on tablets without the extra feature; the
                // dimmed path hides the same buttons instead.
                rootView.findViewById(R.id.btnFooterFacebook).setOnClickListener(new FacebookClickListener(this));
                rootView.findViewById(R.id.btnFooterGooglePlus).setOnClickListener(new GooglePlusClickListener(this));
                rootView.findViewById(R.id.btnFooterInstagram).setOnClickListener(new InstagramClickListener(this));
            }

            // ------------
            // target setup
            // ------------
            dailyTargetSetup = rootView.findViewById(R.id.daily_target_setup);
            dailyTargetBackground = rootView.findViewById(R.id.daily_target_background);
            dailyTargetToolbarExtension = rootView.findViewById(R.id.daily_target_toolbar_extension);
            dailyTargetDropshadow = rootView.findViewById(R.id.daily_target_dropshadow);
            diaryDayContent = (ViewGroup) rootView.findViewById(R.id.diary_day_content);

            // Toolbar extension height sets the ranges onScrolled uses for the shadow fade and the
            // start of the elevation change.
            toolbarExtensionHeight = getResources().getDimensionPixelSize(R.dimen.daily_target_toolbar_extension_height);
            // The shadow starts invisible; onScrolled sets it to one minus the scroll alpha from
            // then on.
            dailyTargetDropshadow.setAlpha(0.0f);

            Logger.formatUnit(units).toUpperCase();

            dailyTargetSetup.findViewById(R.id.daily_target_basics).setOnClickListener(new DailyBasicsClickListener(this));

            // weather section click and menu listeners
            View weatherLayout = dailyTargetSetup.findViewById(R.id.daily_target_weather);
            weatherLayout.findViewById(R.id.weather_overflow_menu).setOnClickListener(new WeatherMenuClickListener(this));
            weatherLayout.setOnClickListener(new WeatherClickListener(this));
            // Shows the stored weather, lifestyle and weight values without recomputing them; the
            // edited and import flags choose the icons.
            setWeatherTarget(targetData.temperature, targetData.weatherAmount, targetData.weatherEdited);

            // lifestyle section click and menu listeners
            View lifestyleLayout = dailyTargetSetup.findViewById(R.id.daily_target_lifestyle);
            lifestyleLayout.findViewById(R.id.lifestyle_overflow_menu).setOnClickListener(new LifestyleMenuClickListener(this));
            lifestyleLayout.setOnClickListener(new LifestyleClickListener(this));
            setLifestyleView(targetData.lifestyle, targetData.lifestyleAmount, targetData.lifestyleEdited);

            // weight section click and menu listeners
            View weightLayout = dailyTargetSetup.findViewById(R.id.daily_target_weight);
            weightLayout.findViewById(R.id.weight_overflow_menu).setOnClickListener(new WeightMenuClickListener(this));
            weightLayout.setOnClickListener(new WeightClickListener(this));
            setWeightView(targetData.weight, targetData.weightAmount, targetData.weightEdited,
                    targetData.weightFromGoogleFit, targetData.weightFromSHealth, targetData.weightFromFitbit);
            // Writes the loaded total into the sum text and dailyTarget.
            setDailyTarget(dailyTarget);

            //noinspection ConstantConditions
            action1Icon = (ImageView) dailyTargetSetup.findViewById(R.id.action1);
            // updateHydrationIcon also copies the current settings stamp into lastUpdateStamp.
            updateHydrationIcon();
            action1Icon.setOnClickListener(new Action1ClickListener(this));
            ImageView mutedView = (ImageView) dailyTargetSetup.findViewById(R.id.action2);
            // The second action icon shows whether sound is muted.
            mutedView.setImageResource((AppSettings.getInstance(getActivity()).isSoundMuted())
                    ? R.drawable.ic_menu_sound_off_blue : R.drawable.ic_menu_sound_blue);
            mutedView.setOnClickListener(new Action2ClickListener(this));
            dailyTargetSetup.findViewById(R.id.action3).setOnClickListener(new Action3ClickListener(this));
            dailyTargetSetup.findViewById(R.id.action4).setOnClickListener(new Action4ClickListener(this));

            if (DeviceUtils.isLollipop()) {
                actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                // Elevation is only applied from Lollipop on, where the activity's support action
                // bar is used.
                toolbarElevation = getResources().getDimensionPixelSize(R.dimen.toolbar_elevation);
            }

            // set scroll and layout listeners
            scroller.setOnScrollChangedListener(this);

            ViewTreeObserver vto = scroller.getViewTreeObserver();
            // Adding a listener to a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, so the observer is checked first.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(globalLayoutListener);
            }
        } else {
            // ------------------------
            //  FUTURE OR LOCKED DAY
            // ------------------------
            if (smileImage != null) {
                smileImage.setVisibility(View.GONE);
            }
            // Dimmed path: the pie detail area is hidden and the content is disabled below.
            pieDetailView.setVisibility(View.GONE);

            // dim the day content with a translucent overlay
            ViewGroup diaryDayContainer = (ViewGroup) rootView.findViewById(R.id.diaryDayContainer);

            // The overlay is added last to the container, so it is drawn above the existing day
            // content.
            View blurLayout = new View(getActivity());
            blurLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            blurLayout.setBackgroundColor(getResources().getColor(R.color.basic_black_trans_40));
            diaryDayContainer.addView(blurLayout);

            // Scrolling is turned off, the values show the no-value symbol, and the pie is drawn
            // with zero intake, colour -1 and no intervals, then disabled.
            scroller.setScrollingEnabled(false);
            remainingAmountView.setText(getString(R.string.no_value_symbol));
            balanceView.setText(getString(R.string.no_value_symbol));
            intakeTitleView.setVisibility(View.GONE);
            drinkLogList.setVisibility(View.GONE);
            hydrationPie.setData(DrinkReminderUtils.getIntervals(getActivity(), diaryDay), 0.0f,
                    dailyTarget, -1, false);
            hydrationPie.setEnabled(false);
            (rootView.findViewById(R.id.txtCountdownInDesc)).setVisibility(View.GONE);

            if (isPremiumLocked) {
                //noinspection ConstantConditions
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The lock screen is inflated and attached straight into the day container, over
                // the dimmed content.
                layoutInflater.inflate(R.layout.fragment_pro_lock_screen, diaryDayContainer);

                dailyTargetAmountView.setText(getString(R.string.no_value_symbol));

                //noinspection ConstantConditions
                ((Button) rootView.findViewById(R.id.btnPremiumDetails))
                        .setOnClickListener(new PremiumDetailsClickListener(this));
            } else {
                //noinspection ConstantConditions
                ((ViewStub) rootView.findViewById(R.id.vsTomorrowPieDetail)).inflate();

                // For the latest day the target is still shown, since its total was loaded.
                dailyTargetAmountView.setText(Logger.formatAmount(dailyTarget, units));
            }

            // Taken together with the next check, the social links and hashtag stay visible on
            // this path only on a tablet with the extra feature.
            if (!isTablet || !hasExtraFeature) {
                rootView.findViewById(R.id.btnFooterFacebook).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnFooterGooglePlus).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnFooterInstagram).setVisibility(View.GONE);
                rootView.findViewById(R.id.hashtagHydroCoach).setVisibility(View.GONE);
            }

            if (!isTablet) {
                rootView.findViewById(R.id.btnFooterFacebook).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnFooterGooglePlus).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnFooterInstagram).setVisibility(View.GONE);
                rootView.findViewById(R.id.hashtagHydroCoach).setVisibility(View.GONE);
            }
        }
        // Views are ready here, but the loader is not started; startLoader runs later, from a
        // scroll, a refresh or another caller.
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only an active day with entries needs the post; the Handler is created on the main
        // thread, so the task runs on the main looper after the current work.
        if (drinkLogCount > 0 && !isPremiumLocked && !isLatestDay) {
            Handler handler = new Handler();
            handler.post(new ActivityCreatedPoster(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1004 with the "extra_new_drink_log" extra means a drink was logged.
        if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("extra_new_drink_log")) {
                // For today, skipNextResume becomes false so the coming onResume does not repeat
                // the refresh that refreshDiary has just started; for other days onResume still
                // refreshes.
                skipNextResume = !isTodayEnabled;
                // Animated refresh of the pie after a 300 ms delay, plus countdown, loader and
                // reminder service.
                refreshDiary(300);

                //noinspection ConstantConditions
                if (!AppSettings.getInstance(getActivity()).isPieClickKnown()
                        && DrinkReminderUtils.isEnabled(getActivity())
                        && !AppSettings.getInstance(getActivity()).wasPieLearnerShown()
                        && !DeviceUtils.isTablet(getActivity())) {
                    // The pie learner is shown once, on phones, when the pie click is not yet
                    // known and the learner was never shown: the scroller is moved to the content
                    // and locked, and the setting records it.
                    isPieLearnerShown = true;
                    diaryParentFragment.onPieLearnerShown();
                    scroller.scrollTo(0, contentHeight);
                    scroller.setScrollingEnabled(false);

                    AppSettings.getInstance(getActivity()).markPieLearnerShown(true, true);

                    ViewStub vsClickLearner = (ViewStub) getActivity()
                            .findViewById(R.id.vsPieClickLearnerLayout);

                    // findViewById finds the stub only until it is inflated; afterwards it returns
                    // null and the already inflated layout is hidden instead.
                    if (vsClickLearner != null) {
                        vsClickLearner.setOnInflateListener(new PieLearnerInflateListener(this));
                        vsClickLearner.inflate();

                    } else {

                        // hide an already inflated learner layout
                        View v = getActivity().findViewById(R.id.diaryPieClickLearnerLayout);
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // on app settings changed
            if (lastUpdateStamp != AppSettings.getInstance(getActivity()).getLastUpdateStamp()) {
                // set value on view element
                updateHydrationIcon();

                // The stamp was compared before updateHydrationIcon copied the new one;
                // ResultPoster is posted so it runs after the pending layout.
                scroller.post(new ResultPoster(this));
            }
        } else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            // Code 1009 with OK only refreshes with the same 300 ms delay.
            refreshDiary(300);
        } else switch (requestCode) {

            // Code 23 weather: the amount is recomputed from the new temperature, the lifestyle
            // values are reapplied unchanged to recompute the total, the weather details are
            // saved, and then the sum is updated and saved.
            case 23: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("extra_key_daily_target_setup_weather_temp")) {
                        // A missing temperature reads as -1, humidity as 0 and the auto flag as
                        // false; the coordinates extra is cast to LatLng.
                        setWeatherTemp(data.getIntExtra("extra_key_daily_target_setup_weather_temp", -1));
                        setLifestyleView(targetData.lifestyle, targetData.lifestyleAmount, targetData.lifestyleEdited);
                        TargetAmountCalculator.saveWeather(getActivity(), diaryDay,
                                data.getIntExtra("extra_key_daily_target_setup_weather_temp", -1),
                                data.getIntExtra("extra_key_daily_target_setup_weather_humidity", 0),
                                data.getBooleanExtra("extra_key_daily_target_setup_weather_is_auto", false),
                                data.getStringExtra("extra_key_daily_target_setup_weather_place_name"),
                                (LatLng) data.getParcelableExtra("extra_key_daily_target_setup_weather_coords"),
                                data.getStringExtra("extra_key_daily_target_setup_weather_icon_name"),
                                true
                        );
                        updateSumTarget();
                        TargetAmountCalculator.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;
            }

            // Code 24 lifestyle: the amount is derived from the current weight amount; only for
            // today is the setting also written to the app settings, while the per-day value
            // always goes to the cache.
            case 24: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("extra_key_daily_target_setup_lifestyle")) {
                        setLifestyleTarget(data.getIntExtra("extra_key_daily_target_setup_lifestyle", -1));
                        //noinspection ConstantConditions
                        if (isTodayEnabled) {
                            // also persist settings if diaryDay is today
                            AppSettings.getInstance(getActivity()).setLifestyle(
                                    data.getIntExtra("extra_key_daily_target_setup_lifestyle", -1), true);
                        }
                        // store data in cache
                        TargetAmountCalculator.saveLifestyle(getActivity(), diaryDay,
                                data.getIntExtra("extra_key_daily_target_setup_lifestyle", -1));
                        updateSumTarget();
                        TargetAmountCalculator.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;
            }

            // Code 25 weight: the weight amount is recomputed first, then the current lifestyle
            // and weather values are reapplied unchanged to refresh the total and icons before the
            // sum is saved.
            case 25: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("extra_key_daily_target_setup_weight")) {
                        setWeightTarget(data.getIntExtra("extra_key_daily_target_setup_weight", -1));
                        //noinspection ConstantConditions
                        if (isTodayEnabled) {
                            // also persist settings if diaryDay is today
                            AppSettings.getInstance(getActivity()).setWeight(
                                    data.getIntExtra("extra_key_daily_target_setup_weight", -1), true);
                        }
                        // store data in cache
                        TargetAmountCalculator.saveWeight(getActivity(), diaryDay,
                                data.getIntExtra("extra_key_daily_target_setup_weight", -1));
                        setLifestyleView(targetData.lifestyle, targetData.lifestyleAmount, targetData.lifestyleEdited);
                        setWeatherTarget(targetData.temperature, targetData.weatherAmount, targetData.weatherEdited);
                        updateSumTarget();
                        TargetAmountCalculator.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;
            }
            // Code 26 profile: the new age and flags take effect only when the weight amount was
            // not edited by hand; weight is recalculated first because lifestyle and weather are
            // both derived from targetData.weightAmount.
            case 26: {
                if (resultCode == Activity.RESULT_OK) {
                    final int age = AppSettings.getInstance(getActivity()).getProfileAge();
                    final boolean male = AppSettings.getInstance(getActivity()).isProfileFlagOne();
                    final boolean pregnant = AppSettings.getInstance(getActivity()).isProfileFlagTwo();
                    profileAge = age;
                    profileFlagOne = male;
                    profileFlagTwo = pregnant;
                    // a manually edited weight amount is kept as it is
                    if (!targetData.weightEdited) {
                        setWeightTarget(targetData.weight);
                        setLifestyleTarget(targetData.lifestyle);
                        setWeatherTemp(targetData.temperature);
                        updateSumTarget();
                        TargetAmountCalculator.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;
            }
            // Code 27 ignores the result code; a changed settings stamp refreshes the cup icon and
            // restarts the reminder service.
            case 27: {
                if (lastUpdateStamp != AppSettings.getInstance(getActivity()).getLastUpdateStamp()) {
                    updateHydrationIcon();
                    getActivity().startService(
                            ReminderIntentFactory.createIntent(getActivity(), true, false, false, false, true));
                }
                break;
            }
            // An OK result restarts the reminder service and sets scrollToTopPending for
            // onScrolled's layout task.
            case 28: {
                if (resultCode == Activity.RESULT_OK) {
                    scrollToTopPending = true;
                    getActivity().startService(
                            ReminderIntentFactory.createIntent(getActivity(), true, false, false, false, true));
                }
                break;
            }
            // Code 29 manual weather volume: for today the static-target setting is cleared and
            // reminders rescheduled; the amount is stored with edited false, so the icon still
            // comes from the temperature bucket.
            case 29: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("extra_key_daily_target_setup_static_ml")) {
                        if (diaryDay.computeActiveStart()) {
                            // only if diaryDay is today
                            AppSettings.getInstance(getActivity()).setStaticTarget(false);
                            ReminderScheduler.reschedule(getActivity());
                        }
                        setWeatherTarget(targetData.temperature, data.getIntExtra("extra_key_daily_target_setup_static_ml", -1), false);
                        setLifestyleView(targetData.lifestyle, targetData.lifestyleAmount, targetData.lifestyleEdited);
                        updateSumTarget();
                        TargetAmountCalculator.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;
            }
            // Code 30 manual lifestyle volume is stored with edited true, and setLifestyleView
            // recomputes the total.
            case 30: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("extra_key_daily_target_setup_static_ml")) {
                        setLifestyleView(targetData.lifestyle, data.getIntExtra(
                                "extra_key_daily_target_setup_static_ml", -1), true);
                        updateSumTarget();
                        TargetAmountCalculator.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;
            }
            // Code 31 manual weight volume goes through setWeightAmount, which clears the three
            // import flags and sets edited, so the custom weight icon is shown.
            case 31: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("extra_key_daily_target_setup_static_ml")) {
                        setWeightAmount(targetData.weight, data.getIntExtra(
                                "extra_key_daily_target_setup_static_ml", -1), true);
                        setLifestyleView(targetData.lifestyle, targetData.lifestyleAmount, targetData.lifestyleEdited);
                        setWeatherTarget(targetData.temperature, targetData.weatherAmount, targetData.weatherEdited);
                        updateSumTarget();
                        TargetAmountCalculator.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;
            }
            // Unknown request codes are ignored.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh dynamic data
        if (skipNextResume) {
            startCountdown();
            refreshPie(false, 0);

        } else {
            skipNextResume = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer writes into a TextView of the destroyed view, so it is stopped here.
        cancelCountdown();
    }

    public final void cancelCountdown() {

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public final void startLoader() {

        // The flag is set even when the fragment is not added, so later calls return at once and
        // the loader call is then left out.
        if (!isLoaderStarted) {
            isLoaderStarted = true;

            if (isAdded()) {
                getLoaderManager().a(loaderId, this);
            }
        }
    }

    /**
     * Repeats onCreateView's pie computation so the pie and texts follow the current intake;
     * animate and delay only affect the pie's transition.
     */
    final void refreshPie(boolean animate, long delay) {

        if (!isPremiumLocked && !isLatestDay) {

            // prepare data sources for pie and smile functionality
            ArrayList<Interval> intervals = DrinkReminderUtils.getIntervals(getActivity(), diaryDay);
            int totalIntake = DrinkReminderUtils.getTotalIntake(getActivity(), diaryDay);
            boolean drawInterval = isTodayEnabled && diaryDay.isCurrent(System.currentTimeMillis());
            int amount = drawInterval && totalIntake < dailyTarget
                    ? DrinkReminderUtils.getTargetAfter(getActivity(), dailyTarget)
                    : dailyTarget;

            // create the Hydration Pie
            int progress = DrinkReminderUtils.getProgressPercent(totalIntake, amount);
            int fillAmount = (drawInterval && totalIntake < dailyTarget)
                    ? DrinkReminderUtils.getRemainingForIntervals(intervals, totalIntake, amount)
                    : DrinkReminderUtils.getFillAmount(progress);
            int intervalColor = DrinkReminderUtils.getAmountColor(getActivity(), fillAmount);

            View rootView = getView();

            if (!isPremiumLocked && !isLatestDay) {
                // setting view texts and values
                int remainingAmount = DrinkReminderUtils.getRemainingAmount(totalIntake, dailyTarget);

                remainingAmountView.setText(Logger.formatAmount(remainingAmount, units));
                if (isReminderOff && totalIntake < dailyTarget) {
                    balanceView.setText(getString(R.string.no_value_symbol));
                    // The reminder-off text is toggled only while the reminder-off stub is still
                    // uninflated, that is while findViewById still finds it.
                    if (rootView.findViewById(R.id.vsReminderOffPieDetail) == null) {
                        rootView.findViewById(R.id.txtReminderOff).setVisibility(View.VISIBLE);
                    }
                } else {
                    // The balance is the integer progress followed by a percent sign, for example
                    // 45 becomes "45 %".
                    balanceView.setText(String.format("%d %%", progress));
                    if (rootView.findViewById(R.id.vsReminderOffPieDetail) == null) {
                        rootView.findViewById(R.id.txtReminderOff).setVisibility(View.GONE);
                    }
                }

                intakeTitleView.setText(getString(R.string.diary_total_intake)
                        + ": " + Logger.formatAmount(totalIntake, units));

                // update text color
                if (((drawInterval && totalIntake < dailyTarget)
                        || (isTodayEnabled && diaryDay.isStarted(System.currentTimeMillis())))) {
                    balanceView.setTextColor(getResources().getColor(R.color.text_light_primary));
                    remainingAmountView.setTextColor(getResources().getColor(R.color.text_light_primary));
                } else {
                    balanceView.setTextColor(intervalColor);
                    remainingAmountView.setTextColor(intervalColor);
                }

                // update hydration pie
                HydrationPie pie = this.hydrationPie;
                float intake = totalIntake;
                float target = amount;
                boolean showInterval = isTodayEnabled && drawInterval && totalIntake < dailyTarget && !isReminderOff;
                // The previous intake is read before it is overwritten so the animation can start
                // from it.
                float previousIntake = pie.intake;
                pie.intake = intake;
                pie.target = target;
                pie.color = intervalColor;
                pie.drawInterval = showInterval;
                // The animation is posted only when the intake changed and the pie has a handler,
                // which View returns only while attached; otherwise the pie is redrawn and laid
                // out at once.
                if (animate && previousIntake != pie.intake) {
                    Handler handler = pie.getHandler();
                    if (handler != null) {
                        handler.post(new PieSegment(pie, previousIntake, delay));
                    }
                } else {
                    pie.invalidate();
                    pie.requestLayout();
                }

                // handling hydration pie details
                View countdownLayout = rootView.findViewById(R.id.countdown);
                TextView txtHydrationPieDetailDesc = (TextView) rootView.findViewById(R.id.txtHydrationPieDetailDesc);
                TextView txtCountdownInDesc = (TextView) rootView.findViewById(R.id.txtCountdownInDesc);
                TextView txtNextTargetAmount = (TextView) rootView.findViewById(R.id.txtNextTargetAmount);
                // All four detail views start hidden, and each branch below shows only its own
                // set.
                countdownLayout.setVisibility(View.GONE);
                txtHydrationPieDetailDesc.setVisibility(View.GONE);
                txtCountdownInDesc.setVisibility(View.GONE);
                txtNextTargetAmount.setVisibility(View.GONE);

                // Inside the schedule: the next interval target from the upcoming intervals is
                // shown with the countdown, in the interval colour.
                if (isTodayEnabled && drawInterval && totalIntake < dailyTarget && !isReminderOff) {

                    // --------------
                    // inside schedule
                    // --------------
                    pieDetailView.setVisibility(View.VISIBLE);
                    if (smileImage != null) {
                        smileImage.setVisibility(View.GONE);
                    }
                    txtNextTargetAmount.setVisibility(View.VISIBLE);
                    countdownLayout.setVisibility(View.VISIBLE);
                    txtCountdownInDesc.setVisibility(View.VISIBLE);

                    //noinspection ConstantConditions
                    ArrayList<Interval> upcomingIntervals = DrinkReminderUtils.getUpcomingIntervals(getActivity(), diaryDay);
                    txtNextTargetAmount.setText(Logger.formatAmount(DrinkReminderUtils.getNextTarget(getActivity(),
                            diaryDay, upcomingIntervals), units));
                    txtNextTargetAmount.setTextColor(intervalColor);
                } else if (isReminderOff && totalIntake < dailyTarget) {
                    // --------------
                    // reminder off
                    // --------------
                    pieDetailView.setVisibility(View.GONE);
                    if (smileImage != null) {
                        smileImage.setVisibility(View.GONE);
                    }

                    ViewStub vsRemindingDisabled = (ViewStub) rootView.findViewById(R.id.vsReminderOffPieDetail);
                    if (vsRemindingDisabled != null) {
                        vsRemindingDisabled.inflate();
                    }
                } else if (isTodayEnabled && diaryDay.isStarted(System.currentTimeMillis())
                        && totalIntake < amount) {
                    // display countdown
                    pieDetailView.setVisibility(View.VISIBLE);
                    if (smileImage != null) {
                        smileImage.setVisibility(View.GONE);
                    }
                    txtHydrationPieDetailDesc.setVisibility(View.VISIBLE);
                    txtHydrationPieDetailDesc.setGravity(Gravity.CENTER);
                    countdownLayout.setVisibility(View.VISIBLE);
                    txtHydrationPieDetailDesc.setText(getString(R.string.diary_pie_countdown_day_start));
                } else {
                    // --------------
                    // outside schedule
                    // --------------
                    pieDetailView.setVisibility(View.GONE);
                    // Outside the schedule: the smile image is looked up once and SmileImageTask
                    // picks its state from fillAmount.
                    if (smileImage == null) {
                        smileImage = (ImageView) getView().findViewById(R.id.imgHydrationSmile);
                    }

                    new SmileImageTask(this).execute(fillAmount, smileImage, getActivity());
                }
            }
        }
    }

    /**
     * Full refresh: an animated pie after the given delay, a restarted countdown, the loader, and
     * a restart of the reminder service.
     */
    private void refreshDiary(long delay) {

        if (getActivity() != null) {
            refreshPie(true, delay);
            startCountdown();

            // When its own loader call throws a NullPointerException, the flag is cleared so
            // startLoader can run again.
            if (isLoaderStarted) {
                try {
                    if (isAdded()) {
                        getLoaderManager().b(loaderId, this);
                    }
                } catch (NullPointerException e) {
                    isLoaderStarted = false;
                    startLoader();
                }
            } else {
                startLoader();
            }

            // Failures to start the reminder service are logged and reported to FirebaseCrash
            // instead of propagating.
            try {
                if (getActivity() != null) {
                    getActivity().startService(ReminderIntentFactory
                            .createIntent(getActivity(), true, false, false, false, true));
                } else {
                    getActivity().getApplicationContext()
                            .startService(ReminderIntentFactory
                                    .createIntent(getActivity(), true, false, false, false, true));
                }
            } catch (final Exception ex) {

                FirebaseCrash.logcat(Log.ERROR, logTag, "error starting timers");
                FirebaseCrash.logcat(Log.ERROR, logTag, ex.getMessage());
                FirebaseCrash.report(ex);
            }
        }
    }

    /**
     * Counts down only for today and only when the countdown end time lies within this day's
     * schedule.
     */
    final void startCountdown() {

        if (diaryDay.computeActiveStart()) {

            long timeMillis = DrinkReminderUtils.getCountdownEnd(getActivity());

            if (diaryDay.contains(timeMillis)) {

                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                //noinspection ConstantConditions
                final TextView txtCountdown = (TextView) getView().findViewById(R.id.txtCountdown);
                // Duration is end minus now: an end at 10:30 seen at 10:00 gives a 1,800,000 ms
                // timer.
                countdownTimer = new CountdownTask(this, timeMillis - System.currentTimeMillis(), txtCountdown).start();
            }
        }
    }

    @Override
    public final void refreshFromTop() {
        if (getActivity() != null) {
            // refresh diary day
            refreshDiary(0);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (getActivity() != null) {
            // clear adapter when reset
            if (drinkLogAdapter != null) {
                drinkLogAdapter.swapCursor(null);
            }
        }
    }


    @Override
    public final void onScrolled(int diff) {
        // scroll minimum from 0.0 to 1.0
        float sf = DeviceUtils.interpolate(diff, 0, contentHeight);
        float scroll = Math.min(Math.max(sf, 0.0f), 1.0f);

        // elevation scroll minimum from 0.0 to 1.0
        float esf = DeviceUtils.interpolate(diff, (int) (toolbarExtensionHeight * 0.3f), contentHeight);
        float elevationScroll = Math.min(Math.max(esf, 0.0f), 1.0f);

        // alpha minimum from 0.0 to 1.0
        float af = DeviceUtils.interpolate(diff, 0, (int) (toolbarExtensionHeight * 0.2f));
        float alpha = Math.min(Math.max(af, 0.0f), 1.0f);

        // pass up event data
        if (diaryParentFragment != null) {
            // The parent receives the remaining part, 1 - scroll, so it reads 1 at the top and 0
            // after one content height.
            diaryParentFragment.onScrollFraction(1.0f - scroll);
        }

        // update toolbar
        if (actionBar != null) {
            // Elevation grows with the fraction, for example 0.5 of an 8 px toolbar elevation
            // gives 4 px.
            actionBar.setElevation(elevationScroll * toolbarElevation);
        }

        // daily target alpha animation
        dailyTargetDropshadow.setAlpha(1.0f - alpha);
        // Extension and shadow move up at 0.8 times the scroll speed: a 100 px scroll shifts them
        // by -80 px.
        dailyTargetToolbarExtension.setTranslationY(diff * -0.8f);
        dailyTargetDropshadow.setTranslationY(diff * -0.8f);

        // show list
        if (!isTablet && !isPremiumLocked && !isLatestDay && !isLoaderStarted && drinkLogCount > 0) {
            boolean listVisible;
            if (scroller != null && drinkLogList != null) {
                Rect scrollBounds = new Rect();
                scroller.getHitRect(scrollBounds);
                listVisible = drinkLogList.getLocalVisibleRect(scrollBounds);
            } else {
                listVisible = false;
            }

            if (listVisible) {
                startLoader();
            }
        }

        // Reaching one content height consumes the pending flag; a layout task is posted only if
        // the target, the settings stamp or a scroll-to-top changed since the last snapshot.
        if (needsLayoutOnScroll && diff >= contentHeight) {
            needsLayoutOnScroll = false;

            boolean targetChanged = lastDailyTarget != dailyTarget;
            boolean settingsChanged = lastUpdateSnapshot != lastUpdateStamp;

            if (targetChanged || settingsChanged || scrollToTopPending) {
                scroller.post(new LayoutScrollTask(this, targetChanged, settingsChanged));

                // update date to reduce layout triggering
                lastDailyTarget = dailyTarget;
                lastUpdateSnapshot = lastUpdateStamp;
            }
        }
    }

    @Override
    public final void onDragStart() {
        isScrollPending = true;

        // update date for indicating needed layout refresh
        lastDailyTarget = dailyTarget;
        lastUpdateSnapshot = lastUpdateStamp;

        if (diaryParentFragment != null) {
            diaryParentFragment.onDragStart();
        }
        scroller.post(new DragStartTask(this));
    }

    @Override
    public final void onDragEnd() {
        // The pending flag is read and cleared in one step, so DragEndTask gets the value from
        // this drag only.
        boolean unfreezeScroller = isScrollPending;
        isScrollPending = false;

        if (diaryParentFragment != null) {
            diaryParentFragment.onDragEnd();
        }
        scroller.post(new DragEndTask(this, unfreezeScroller));
    }

    private void updateSumTarget() {
        // Example: weight 2000 plus lifestyle 300 plus weather 200 sets a target of 2500 in the
        // current units.
        setDailyTarget(targetData.weightAmount + targetData.lifestyleAmount + targetData.weatherAmount);
    }

    //------------
    // DailySetup
    //------------

    private void setDailyTarget(int amount) {
        // Needs dailyTargetSetup, so it is called only on the active path.
        dailyTarget = amount;
        ((TextView) dailyTargetSetup.findViewById(R.id.sum))
                .setText(Logger.formatAmountCompact(amount, units, true));
    }

    private void updateHydrationIcon() {
        // The stamp is updated first, so the comparisons in onActivityResult see the new settings
        // as handled.
        lastUpdateStamp = AppSettings.getInstance(getActivity()).getLastUpdateStamp();
        // The cup size is looked up by theme, units and cup count; its min and max amounts set the
        // icon's fill level below.
        CupSizeInfo cupSizeInfo = CupRegistry.getInstance().findCupSize(
                AppSettings.getInstance(getActivity()).getCupTheme(),
                units,
                AppSettings.getInstance(getActivity()).getCupCount(units));
        // and update picture
        if (dailyTargetSetup != null) {
            if (action1Icon == null) {
                action1Icon = (ImageView) dailyTargetSetup.findViewById(R.id.action1);
            }
            action1Icon.setImageDrawable(CupIcons.createCupDrawable(
                    getActivity(),
                    units,
                    AppSettings.getInstance(getActivity()).getIconStyle(),
                    cupSizeInfo.cupType,
                    AppSettings.getInstance(getActivity()).getDrinkVolume(units),
                    AppSettings.getInstance(getActivity()).getCupCount(units),
                    false,
                    AppSettings.getInstance(getActivity()).getFillStyle()));
            action1Icon.setImageLevel(CupIcons.interpolateLevel(
                    cupSizeInfo.minAmount,
                    cupSizeInfo.maxAmount,
                    AppSettings.getInstance(getActivity()).getDrinkVolume(units),
                    AppSettings.getInstance(getActivity()).getCupCount(units)));
        }
    }

    /**
     * Uses the current weight amount, so the weight must be up to date before this runs.
     */
    private int setWeatherTemp(int temp) {
        int amount = TargetAmountCalculator.calcWeather(targetData.weightAmount, temp, units);
        setWeatherTarget(temp, amount, false);
        return amount;
    }

    /**
     * Stores the values in targetData before any view work, so the data is updated even when the
     * setup panel is absent.
     */
    private void setWeatherTarget(int weatherSetting, int amount, boolean edited) {
        targetData.temperature = weatherSetting;
        targetData.setWeatherAmount(amount);
        targetData.weatherEdited = edited;
        if (dailyTargetSetup != null) {
            ((TextView) dailyTargetSetup.findViewById(R.id.weather_amount))
                    .setText(Logger.formatAmountCompact(amount, units, true));
            if (edited) {
                ((ImageView) dailyTargetSetup.findViewById(R.id.weather_icon))
                        .setImageResource(R.drawable.ic_target_weather_custom);
            } else {
                // The temperature's bucket from AmountUtil picks the icon; a bucket outside the
                // four cases leaves the current icon unchanged.
                switch (AmountUtil.getWeatherBucket(weatherSetting)) {
                    case 0: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.weather_icon))
                                .setImageResource(R.drawable.ic_target_weather_cold);
                        break;
                    }
                    case 20: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.weather_icon))
                                .setImageResource(R.drawable.ic_target_weather_not_set);
                        break;
                    }
                    case 30: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.weather_icon))
                                .setImageResource(R.drawable.ic_target_weather_warm);
                        break;
                    }
                    case 40: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.weather_icon))
                                .setImageResource(R.drawable.ic_target_weather_hot);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The weight amount comes from the weight and the current profile age and flags, and is stored
     * as not edited.
     */
    private int setWeightTarget(int weightSetting) {
        int amount = TargetAmountCalculator.calcWeight(weightSetting,
                profileAge, profileFlagOne, profileFlagTwo, units);
        setWeightAmount(weightSetting, amount, false);
        return amount;
    }

    /**
     * Passing false for all three import flags means a manual or recalculated weight never keeps
     * an import icon.
     */
    private void setWeightAmount(int weightSetting, int amount, boolean edited) {
        setWeightView(weightSetting, amount, edited,
                false, false, false);
    }

    private void setWeightView(int weightSetting, int amount, boolean edited,
                               boolean importedGooglefit, boolean importedSamsung, boolean importedFitbit) {
        targetData.weight = weightSetting;
        targetData.setWeightAmount(amount);
        targetData.weightEdited = edited;
        if (dailyTargetSetup != null) {
            ((TextView) dailyTargetSetup.findViewById(R.id.weight_amount))
                    .setText(Logger.formatAmountCompact(amount, units, true));
            // Icon priority: a manual edit first, then the three import flags in parameter order,
            // then the default weight icon.
            if (edited) {
                ((ImageView) dailyTargetSetup.findViewById(R.id.weight_icon))
                        .setImageResource(R.drawable.ic_target_weight_custom);
            } else if (importedGooglefit) {
                ((ImageView) dailyTargetSetup.findViewById(R.id.weight_icon))
                        .setImageResource(R.drawable.ic_target_weight_google_fit);
            } else if (importedSamsung) {
                ((ImageView) dailyTargetSetup.findViewById(R.id.weight_icon))
                        .setImageResource(R.drawable.ic_target_weight_shealth);
            } else if (importedFitbit) {
                ((ImageView) dailyTargetSetup.findViewById(R.id.weight_icon))
                        .setImageResource(R.drawable.ic_target_weight_fitbit);
            } else {
                ((ImageView) dailyTargetSetup.findViewById(R.id.weight_icon))
                        .setImageResource(R.drawable.ic_target_weight_1);
            }
        }
    }

    /**
     * The lifestyle amount is derived from the current weight amount, so a weight change needs
     * this to run afterwards to follow it.
     */
    private int setLifestyleTarget(int lifestyleSetting) {
        int amountSetting = TargetAmountCalculator.calcLifestyle(targetData.weightAmount,
                lifestyleSetting, units);
        setLifestyleView(lifestyleSetting, amountSetting, false);
        return amountSetting;
    }

    private void setLifestyleView(int lifestyleSetting, int amountSetting, boolean edited) {
        targetData.lifestyle = lifestyleSetting;
        targetData.lifestyleAmount = amountSetting;
        // The total is recomputed from the three amounts here, which is why the result handlers
        // reapply the lifestyle values after changing weight or weather.
        targetData.total = targetData.weightAmount + targetData.lifestyleAmount + targetData.weatherAmount;
        targetData.lifestyleEdited = edited;
        if (dailyTargetSetup != null) {
            ((TextView) dailyTargetSetup.findViewById(R.id.activity_amount))
                    .setText(Logger.formatAmountCompact(amountSetting, units, true));
            if (edited) {
                ((ImageView) dailyTargetSetup.findViewById(R.id.lifestyle_icon))
                        .setImageResource(R.drawable.ic_target_lifestyle_custom);
            } else {
                // Lifestyle levels 10, 20, 30 and 40 map to their icons; other values leave the
                // icon unchanged.
                switch (lifestyleSetting) {
                    case 10: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.lifestyle_icon))
                                .setImageResource(R.drawable.ic_target_lifestyle_inactive);
                        break;
                    }
                    case 20: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.lifestyle_icon))
                                .setImageResource(R.drawable.ic_target_lifestyle_normal);
                        break;
                    }
                    case 30: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.lifestyle_icon))
                                .setImageResource(R.drawable.ic_target_lifestyle_active);
                        break;
                    }
                    case 40: {
                        ((ImageView) dailyTargetSetup.findViewById(R.id.lifestyle_icon))
                                .setImageResource(R.drawable.ic_target_lifestyle_very_active);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public final void refreshTargetSetup(boolean refresh, boolean createCup,
                                            boolean dataSynced, boolean allowedRescheduleStatic) {
        // The range check applies only when a static reschedule is allowed and neither a cup was
        // created nor data synced: for example true, false, false checks the range, and if the day
        // does not contain the clamped range the method returns at once.
        boolean delayedRescheduleStatic = allowedRescheduleStatic && !createCup && !dataSynced;
        if (delayedRescheduleStatic) {
            // skip the refresh when the adjusted range is not covered by this day
            final FragmentActivity activity = getActivity();
            final DaySchedule schedule = diaryDay;
            c_2 dayValue = schedule.getMax();
            c_2 clampedValue = AppSettings.getInstance(activity).clampTo(dayValue);
            if (!schedule.containsRange(clampedValue, AppSettings.getInstance(activity).clampToRange(
                    dayValue, clampedValue))) {
                return;
            }
        }
        // The reminder flag is recomputed because reminders may have changed since onCreateView.
        isReminderOff = !UserAccounts.hasReminder(getActivity(), diaryDay) && isTodayEnabled;

        // empty day pie chart (clear charts)
        hydrationPie.setData(DrinkReminderUtils.getIntervals(getActivity(), diaryDay),
                0.0f, dailyTarget, -1, false);
        // The pie is first reset to zero intake and then refreshed with the real values, animated
        // when refresh is true.
        dailyTargetAmountView.setText(Logger.formatAmount(dailyTarget, units));
        refreshPie(refresh, 0);
        startCountdown();

        if (createCup) {
            getActivity().startService(
                    ReminderIntentFactory.createIntent(getActivity(), true, false, false, false, true));
        }

        // Unless NotificationGate reports a block, a sync is requested for this app's content
        // authority on a "com.google" account named from the preferences.
        if (!NotificationGate.isBlocked(getActivity().getApplicationContext())) {
            ContentResolver.requestSync(new Account(PrefsFileNames.getAccountName(
                            getActivity().getApplicationContext()), "com.google"),
                    "com.zalrano.hydrocoach", NetworkUtil.createSyncBundle());
        }
    }
}
