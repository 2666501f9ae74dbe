/*
 * Shows a grid of drink cups and, by the integer mode from the launch intent, logs an intake for a
 * reminder day (mode 1), sets the default cup (mode 2), or picks cups for a home-screen widget
 * (three in mode 3, one in mode 4). onCreate reads the extras and widget preferences, and
 * onAccessChecked builds the day window, unit formatter, adapter and snackbar. In mode 1 a tap
 * reads the day once through IntakeCallback. The static steps logDrink and logDrinkOrCheckGoal
 * each attach a single-value listener, cancelling any earlier one-shot Timer task first. They pass
 * along the drink, running total and new entry, and the chain ends in saveDrinkLog, which writes
 * everything in one multi-path update. The timer, the custom time and the finish flags are
 * instance fields that these static steps read and write through the activity they are given.
 */
package com.zalrano.hydrocoach.ui.intake;

import bundles.ReminderBundles;

import app.intake.listeners.AnimationUpdateHandler;
import app.intake.listeners.BannerLoadListener;
import app.intake.listeners.CupMenuItemListener;
import app.intake.listeners.ExitAnimationListener;
import app.intake.listeners.FactorChooserCallback;
import app.intake.listeners.FactorChooserDialog;
import app.intake.listeners.IntakeCallback;
import app.intake.listeners.IntakeInsertCallback;
import app.intake.listeners.IntakeItemAdapter;
import app.intake.listeners.IntakeRefreshTask;
import app.intake.listeners.IntakeTimerPostTask;
import app.intake.listeners.DelayedTask;
import app.intake.listeners.TargetLoadCallback;

import com.google.firebase.database.Query;

import compat.ForegroundServices;

import app.dispatch.PromoItem;

import app.elteren.pages.ClickHandler;

import com.google.android.material.snackbar.Snackbar;

import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;

import app.util2.AppUtils;

import app.util4.CommonUtils;

import app.widget.intent.DrinkLogCrud;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;

import app.prefs2.AppPreferences;

import achievement.AchievementTable;

import days.DayRepository;

import app.util.ConverterHelper;

import base.CoreActivity;

import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

import g6.EnumMappers;

import util.ValueUtils;

import dates.DateKeys;

import app.format.DayLabelFormatter;

import periphery.WidgetUpdater;

import logging.ErrorLogger;

import layouts.AdLayoutParams;

import ads.WidgetRequestCodes;

import units.AmountFormatter;
import units.UnitType;

import app.account.AccountInfo;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.UserAndUiHelpers;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.DrinkLogCrudForegroundService;
import com.zalrano.hydrocoach.services.DrinkLogCrudService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.IntentAndWeightHelpers;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.joda.time.DateTime;

public class IntakeActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, AdapterView.OnItemClickListener, FactorChooserCallback, View.OnClickListener {
    public static final String TAG = ValueUtils.makeLogTag("IntakeActivity");
    public CoordinatorLayout rootLayout;
    public GridView cupGrid;
    /**
     * Widget id from the appWidgetId extra, 0 when it is absent. In modes 3 and 4 a value of 0
     * makes onAccessChecked log an error and finish.
     */
    public int appWidgetId;
    /**
     * Screen mode from intake.mode, default 1. It chooses the click behaviour, the toolbar title,
     * the options menu, the popup menu and the item layout. Value 1 logs drinks, 2 sets the
     * default cup, 3 fills selectedCupIds and 4 fills selectedCupId.
     */
    public int mode;
    /**
     * Day to log for, from intake.day. The value -5364666000000L is both the default and the case
     * in which onAccessChecked uses today's reminder window instead of building one for a date.
     */
    public long dayMillis;
    /**
     * Reminder window of the day being logged, set in onAccessChecked. startOfToday keys every
     * database path. nextStart and nextWindow.containsNow() decide how the log time is built and
     * whether team and cached state are updated.
     */
    public ReminderWindow dayInfo;
    /**
     * Caller code decoded from the intake.caller extra; it is forwarded to SubscribeActivity.
     */
    public int callerSource = EnumMappers.UNKNOWN_ERROR_CODE;
    /**
     * True only on a first creation, with no saved state, whose intent asked for it. While it is
     * true, onStart skips the adapter refresh and onClick ignores taps. onAccessChecked clears it
     * when it launches SubscribeActivity.
     */
    public boolean openProOnStart = false;
    /**
     * Single widget cup in mode 4; "-1" means none is selected, and Save then refuses with a
     * toast.
     */
    public String selectedCupId;
    /**
     * Widget cups in mode 3, with empty and "-1" ids skipped on load. A tap never adds a fourth
     * id, and Save needs exactly three.
     */
    public ArrayList selectedCupIds;
    /**
     * Default cup id from the reminder settings; in mode 2, tapping the cup that already has this
     * id does nothing.
     */
    public String defaultCupSizeId;
    public UnitType unitType = UnitType.DEFAULT;
    public AmountFormatter unitConverter;
    /**
     * Time chosen in the time dialog, stored by onTimeSet. logDrink reads it only while
     * useCustomTime is true.
     */
    public long intakeTimeMillis = -5364666000000L;
    public boolean useCustomTime = false;
    /**
     * Set by onNewIntent or by returned results. It is handed back to the caller as
     * intake.recreate on back, on up or after a log.
     */
    public boolean recreateRequested = false;
    /**
     * Holds the one pending 500 ms fallback task. Each save step cancels the previous timer before
     * it schedules a new one.
     */
    public Timer timer = null;
    public TimePickerDialog timePicker = null;
    public IntakeItemAdapter cupAdapter = null;
    public Snackbar snackbar = null;
    /**
     * finishWhenDone allows finish as soon as the result is set. resultSet records that
     * saveDrinkLog has set it. The click handler and saveDrinkLog each check the other flag, so
     * finish runs once both hold, whichever comes second.
     */
    public boolean finishWhenDone = false;
    public boolean resultSet = false;
    /**
     * Clock time when the custom-amount dialog was opened; onTimeSet compares it with the chosen
     * time to tell whether the user moved it.
     */
    public Calendar pickedTime;

    public IntakeActivity() {
        super("IntakeActivity");
    }

    /**
     * Packs the extras that onCreate reads back. The caller goes through EnumMappers.toErrorCode
     * here and comes back through toErrorValue, so the two mappings must stay paired.
     */
    public static Intent createIntent(FragmentActivity sourceActivity, int caller, long day, boolean openPro, int mode) {
        Intent intakeIntent = new Intent(sourceActivity, IntakeActivity.class);
        intakeIntent.putExtra("intake.day", day);
        intakeIntent.putExtra("intake.mode", mode);
        intakeIntent.putExtra("intake.openPro", openPro);
        intakeIntent.putExtra("intake.caller", EnumMappers.toErrorCode(caller));
        return intakeIntent;
    }

    /**
     * Builds the IntakeEntry with a fresh push key under the user's drink records for the day and
     * the drink's cup size, and sets its time. It then reads the day's target once and hands the
     * drink, total and entry to TargetLoadCallback. The total adds the drink's factored amount (0
     * as fallback) to currentTotal, for example 250 + 1000 = 1250.
     */
    public static void logDrink(final IntakeActivity activity, final DrinkEntry drink, long currentTotal) {
        long newTotal = DrinkEntry.getAmountWithFactorOrFallback(drink, 0) + currentTotal;
        IntakeEntry entry = new IntakeEntry();
        DateTime day = activity.dayInfo.startOfToday;
        IntakeEntry intake = entry.withId(ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), day).push().getKey())
                .withCupSize(drink);
        // Inside the current window the log takes the picked time or the current time. Outside it,
        // the time is built from nextStart, optionally given the picked fields, and a time before
        // nextStart is moved to the next day.
        if (activity.dayInfo.nextWindow.containsNow()) {
            if (activity.useCustomTime) {
                intake.setIntakeDateTime(activity.intakeTimeMillis);
            } else {
                intake.setIntakeDateTime(System.currentTimeMillis());
            }
        } else {
            // Starts from the current clock time placed on nextStart's calendar date.
            DateTime tmp = new DateTime().withDate(activity.dayInfo.nextStart.getYear(),
                    activity.dayInfo.nextStart.getMonthOfYear(), activity.dayInfo.nextStart.getDayOfMonth());
            if (activity.useCustomTime) {
                DateTime customTime = new DateTime(activity.intakeTimeMillis);
                // take both fields from the picked time
                tmp = tmp.withMillis(tmp.getChronology().hourOfDay()
                        .set(tmp.getMillis(), customTime.getChronology().hourOfDay().get(customTime.getMillis())));
                tmp = tmp.withMillis(tmp.getChronology().minuteOfHour()
                        .set(tmp.getMillis(), customTime.getChronology().minuteOfHour().get(customTime.getMillis())));
            }
            // Example: nextStart is 06:00 and the picked time is 01:30. The result is 01:30 on
            // nextStart's date, which is before nextStart, so it becomes 01:30 on the next day. A
            // logged time built this way never falls before nextStart.
            if (tmp.isBefore(activity.dayInfo.nextStart)) {
                tmp = tmp.plusDays(1);
            }
            intake.setIntakeDateTime(tmp.getMillis());
        }

        // Query for this day's entry under the user's trgt-i node; TargetLoadCallback and the
        // timer task both receive it.
        Query target = ReminderBundles.forDay(
                activity.dayInfo.startOfToday,
                ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));

        // Final copies so that both the listener and the timer task capture the same values.
        final long finalTotal = newTotal;
        final IntakeEntry finalIntake = intake;
        TargetLoadCallback listener = new TargetLoadCallback(activity, target, drink, finalTotal, finalIntake);

        // Any earlier pending task is cancelled so at most one delayed task per activity is
        // outstanding. The 500 ms task is only scheduled when AnalyticsLogger.useTimers(). The
        // single-value listener is registered either way.
        if (activity.timer != null) {
            activity.timer.cancel();
        }
        if (AnalyticsLogger.useTimers()) {
            activity.timer = new Timer();
            activity.timer.schedule(new IntakeRefreshTask(activity, target, listener, drink, finalTotal, finalIntake), 500L);
        }
        target.addListenerForSingleValueEvent(listener);
    }

    /**
     * When newTotal reaches target, it reads the day's avmt-gls entry once through
     * IntakeInsertCallback, with the same cancel-and-reschedule 500 ms fallback as logDrink.
     * Otherwise it saves at once with reachedGoal false. Example: with target 2000, a total of
     * 2000 takes the goal branch and 1999 saves directly.
     */
    public static void logDrinkOrCheckGoal(final IntakeActivity activity, final DrinkEntry drink, long newTotal, IntakeEntry intake, long target) {
        if (newTotal >= target) {
            // drinking goal reached
            final String day = DateKeys.dayKey(activity.dayInfo.startOfToday);
            DatabaseReference avgGlsRef = UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                    .child("avmt-gls").child(day);

            final IntakeInsertCallback listener = new IntakeInsertCallback(activity, avgGlsRef, drink, newTotal, intake, target);

            if (activity.timer != null) {
                activity.timer.cancel();
            }
            if (AnalyticsLogger.useTimers()) {
                activity.timer = new Timer();
                activity.timer.schedule(
                        new IntakeTimerPostTask(activity, avgGlsRef, listener, drink, newTotal, intake, target), 500L);
            }
            avgGlsRef.addListenerForSingleValueEvent(listener);
        } else {
            activity.saveDrinkLog(drink, newTotal, intake, false);
        }
    }

    /**
     * Flips the favourite flag on the object, then writes it. The reminder's default cup goes
     * through a path map from the root built by CommonUtils.buildPathMap. Any other cup is written
     * whole at its own cps reference.
     */
    public static void toggleFavorite(DrinkEntry drink) {
        drink.setIsFavorite(!DrinkEntry.getIsFavoriteSafely(drink));

        String mainDrinkRecord = ReminderSettings.getDefaultCupSizeIdOrNull(
                AnalyticsLogger.getInstance().getReminderSettings());
        if (ValueUtils.areEqual(drink.getId(), mainDrinkRecord)) {
            DatabaseReference favRef = UserAndUiHelpers.getRootRef();
            favRef.updateChildren(CommonUtils.buildPathMap(favRef, drink));
        } else {
            DatabaseReference favRef = CommonUtils.getCpsReferenceById(drink.getId());
            favRef.setValue(drink);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        onIntroReady();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reloads the cups when the screen returns to the foreground. This is skipped while the
        // subscription screen is still to be opened, before the shared state has loaded, or before
        // onAccessChecked has created the adapter.
        if (!openProOnStart && AnalyticsLogger.isLoaded()) {
            if (cupAdapter != null) {
                cupAdapter.refresh();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Drops the cached items and the CupSizeAdapter registration while the screen is hidden;
        // onStart calls refresh again on return.
        if (cupAdapter != null) {
            cupAdapter.items.clear();
            if (AnalyticsLogger.getInstance().listeners.containsKey("CupSizeAdapter")) {
                AnalyticsLogger.unregister("CupSizeAdapter");
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_intake);
        AppBarLayout app_bar = findViewById(R.id.app_bar);
        Toolbar toolbar = findViewById(R.id.toolbar);

        rootLayout = findViewById(R.id.rootLayout);
        cupGrid = rootLayout.findViewById(R.id.cupsGrid);

        CoreActivity.applyInsets(rootLayout, false, app_bar, null);

        // The launch intent is kept across recreation, so a recreated activity keeps its mode,
        // day and widget id.
        Bundle arguments = getIntent().getExtras();

        // Without extras the screen falls back to mode 1 for today, with no widget and no
        // subscription launch.
        if (arguments == null) {
            openProOnStart = false;
            mode = 1;
            dayMillis = -5364666000000L;
            appWidgetId = 0;
        } else {
            dayMillis = arguments.getLong("intake.day", -5364666000000L);
            mode = arguments.getInt("intake.mode", 1);
            appWidgetId = arguments.getInt("appWidgetId", 0);
            callerSource = EnumMappers.toErrorValue(arguments.getInt("intake.caller", -1));
            // bundle is the saved instance state, so a recreated activity does not open the
            // subscription screen again.
            openProOnStart = bundle == null && arguments.getBoolean("intake.openPro", false);

            arguments.remove("intake.openPro");
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Widget modes get a title and no up arrow; the other modes get the up arrow with
            // tinted icons.
            if (mode == 3) {
                getSupportActionBar().setTitle(R.string.title_widget_quad);
            } else if (mode == 4) {
                getSupportActionBar().setTitle(R.string.title_widget_single);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ThemeHelpers.tintToolbarIcons(this, toolbar);
            }
        }

        if (mode == 2) {
            findViewById(R.id.hintCupText).setVisibility(View.VISIBLE);
        }

        if (mode == 3) {
            AppPreferences preferences = AppPreferences.getInstance(this);
            ArrayList ids2 = new ArrayList();
            // Stored widget slots may hold empty or "-1" ids; only real ids are kept.
            for (String id : (ArrayList<String>) preferences.getProPieCupSizeIds(appWidgetId)) {
                if (!TextUtils.isEmpty(id)) {
                    if (!id.equals("-1")) {
                        ids2.add(id);
                    }
                }
            }
            this.selectedCupIds = ids2;
        } else if (mode == 4) {
            selectedCupId = AppPreferences.getInstance(this).getWidget1x1CupSizeId(appWidgetId);
        }

        onSyncReady();
    }

    @Override
    public final void onAccessGranted() {
    }

    @Override
    public final void handleEvent(DataSnapshot snapshot) {
        // The grid's adapter listens for the cups itself; the screen has nothing to redo.
    }

    @Override
    public final void onAccessChecked() {
        // Setup continues unless a widget mode arrived with appWidgetId 0. That case falls to the
        // end, logs an error and finishes.
        if ((mode != 3 && mode != 4) || appWidgetId != 0) {
            if (UserData.getShowAds(AnalyticsLogger.getState().data)) {
                AdLayoutParams adLayoutParams = new AdLayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT);
                adLayoutParams.gravity = Gravity.BOTTOM;
                // Appends a banner at the bottom of rootLayout, after its existing children, when
                // the user's data has ads enabled.
                WidgetRequestCodes.getInstance().layoutChild(this, ValueUtils.isTablet(this), 33, rootLayout, rootLayout.getChildCount(), adLayoutParams, new BannerLoadListener(this, 0));
            }

            // cleanup invalid widget selections
            if (mode == 3 && selectedCupIds != null) {
                // Keeps only the ids that the shared state still has an entry for and stores the
                // filtered list, so a deleted cup does not stay in the widget.
                ArrayList newCupIds = new ArrayList();
                for (String id : (ArrayList<String>) selectedCupIds) {
                    if (AnalyticsLogger.getState().getEntry(id) != null) {
                        newCupIds.add(id);
                    }
                }
                AppPreferences.getInstance(this).setWidgetProPieCupSizeIds(newCupIds, appWidgetId);
                selectedCupIds = newCupIds;
            }
            if (mode == 4) {
                // A cup that no longer exists resets the selection to "-1", and the result is
                // stored straight away.
                if (AnalyticsLogger.getState().getEntry(selectedCupId) == null) {
                    selectedCupId = "-1";
                }
                AppPreferences.getInstance(this).setWidget1x1CupSizeId(appWidgetId, selectedCupId);
            }

            // Only in mode 1 with ads. If the ad SDK is ready, a dialog may be shown when AppUtils
            // allows a prompt. Otherwise the SDK is initialised and no dialog is shown this time.
            if (mode == 1 && UserData.getShowAds(AnalyticsLogger.getState().data)) {
                if (WidgetRequestCodes.getInstance().isReady()) {
                    if (AppUtils.canShowPrompt(getApplicationContext())) {
                        WidgetRequestCodes.getInstance().shouldShowDialog(this, null);
                    }
                } else {
                    WidgetRequestCodes.getInstance().initializeSdk(getApplicationContext());
                }
            }

            if (dayMillis == -5364666000000L) {
                dayInfo = ReminderWindows.findTodayWindow(AnalyticsLogger.getInstance().getReminderSettings());
            } else {
                DateTime selectedDate = new DateTime(dayMillis);
                dayInfo = ReminderWindows.createWindow(AnalyticsLogger.getInstance().getReminderSettings(), selectedDate);
            }

            unitType = UserProfile.getUnitTypeSafely(AnalyticsLogger.getInstance().getUserProfile());
            unitConverter = new AmountFormatter(unitType);

            defaultCupSizeId = ReminderSettings.getDefaultCupSizeIdOrNull(AnalyticsLogger.getInstance().getReminderSettings());

            cupGrid.setOnItemClickListener(this);
            // Mode 1 uses the full cup layout with true as the last argument; the other modes use
            // the option layout with false.
            cupAdapter = new IntakeItemAdapter(this, this,
                    ((mode == 1) ? R.layout.list_item_cup_size : R.layout.list_item_cup_size_option),
                    ((mode == 1) ? true : false));
            cupGrid.setAdapter(cupAdapter);
            // When the window does not contain now, an indefinite snackbar names the day being
            // logged (-2 is the value of Snackbar.LENGTH_INDEFINITE).
            if (!dayInfo.nextWindow.containsNow()) {
                snackbar = ThemeHelpers.makeSnackbar(rootLayout, getString(R.string.intake_day_missed_head)
                                + DayLabelFormatter.formatDayLabel(this, dayInfo, AnalyticsLogger.getInstance().getReminderSettings()),
                        -2);
                snackbar.show();
            }
            cupAdapter.refresh();

            AppPreferences.getInstance(this).updateDaysInUse();

            // Opens the subscription screen once. Clearing the flag first lets onClick and the
            // onStart refresh work again.
            if (openProOnStart) {
                openProOnStart = false;
                startActivityForResult(SubscribeActivity.createIntent(this, 7, callerSource), 1048);
            }
            return;
        }
        ErrorLogger.log(new RuntimeException("finishing IntakeActivity after init because appwidget-id is invalid"));
        finish();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Either recreate extra marks that the caller should rebuild once this screen returns.
            if (intent.getBooleanExtra("com.zalrano.hydrocoach.result.recreate", false)
                    || intent.getBooleanExtra("hydrocoach.cups.recreate", false)) {
                recreateRequested = true;
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Disabled item views are ignored.
        if (!view.isEnabled()) {
            return;
        }
        if (mode == 1) {
            // Id -1 is the add-cup item; it opens CupsActivity, whose result comes back as request
            // 1008.
            if (id == -1L) {
                startActivityForResult(new Intent(this, CupsActivity.class), 1008);
                return;
            }
            // Promo items are matched by adapter id. They log an analytics event and open their
            // url instead of logging a drink.
            PromoItem promo = null;
            if (cupAdapter != null) {
                Iterator iterator = cupAdapter.promos.iterator();
                while (iterator.hasNext()) {
                    PromoItem currentRec = (PromoItem) iterator.next();
                    if (currentRec.id == id) {
                        promo = currentRec;
                        break;
                    }
                }
            }
            if (promo != null) {
                AnalyticsHelper.initInstance(this).logEvent(null, promo.name.concat("_intake_pressed"));
                IntentAndWeightHelpers.openUrl(this, promo.url);
                return;
            }
            DrinkEntry drink = cupAdapter.getItem(position);
            if (drink != null) {
                // Pro-only cups send users without pro features to the subscription screen instead
                // of logging.
                if (!UserData.getHasProFeatures(AnalyticsLogger.getState().data)
                        && DrinkEntry.isProCup(drink, unitType)) {
                    startActivityForResult(SubscribeActivity.createIntent(this, 14, callerSource), 1048);
                    return;
                }

                final IntakeActivity intakeActivity = this;
                // Disabling the grid blocks a second log while this one is running; saveDrinkLog
                // enables it again only on its failure path.
                cupGrid.setEnabled(false);

                if (AnalyticsLogger.getInstance().listeners.containsKey("CupSizeAdapter")) {
                    AnalyticsLogger.unregister("CupSizeAdapter");
                }

                // finish once the result is set and the animation has ended
                resultSet = false;
                finishWhenDone = false;

                ImageView glider = view.findViewById(R.id.cupGlider);
                // Without a glider view there is no animation, so finishing is allowed at once. If
                // saveDrinkLog has already set the result, the activity finishes here.
                if (glider == null) {
                    finishWhenDone = true;
                    if (resultSet) {
                        finish();
                    }
                } else {
                    // Runs the glider drawable's level from its current value down to 0 over 500
                    // ms on an accelerating curve; ExitAnimationListener receives the animation
                    // events.
                    ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(),
                            glider.getDrawable().getLevel(), 0);
                    animator.setDuration(500L);
                    animator.setInterpolator(new PathInterpolator(.4f, 0f, 1f, 1f));
                    animator.addUpdateListener(new AnimationUpdateHandler(glider, 0));
                    animator.addListener(new ExitAnimationListener(intakeActivity));
                    animator.start();
                }

                // save drink log
                DatabaseReference mainGoalRef = DayRepository.forDay(dayInfo.startOfToday);
                final IntakeCallback listener = new IntakeCallback(intakeActivity, mainGoalRef, drink, 0);

                if (timer != null) {
                    timer.cancel();
                }
                if (AnalyticsLogger.useTimers()) {
                    timer = new Timer();
                    timer.schedule(new DelayedTask(intakeActivity, mainGoalRef, listener, drink), 500L);
                }
                mainGoalRef.addListenerForSingleValueEvent(listener);
                return;
            }
        } else if (mode == 2) {
            // Mode 2 sets the default cup. It updates the cached reminder settings under entryLock
            // and writes prf/rmdr/cup. It then returns RESULT_OK and closes, unless the tapped cup
            // is already the default.
            DrinkEntry newDrink = cupAdapter.getItem(position);
            if (ValueUtils.areEqual(newDrink.getId(), defaultCupSizeId)) {
                return;
            }
            defaultCupSizeId = newDrink.getId();
            HydrationState cache = AnalyticsLogger.getState();
            synchronized (cache.entryLock) {
                if (!TextUtils.isEmpty(newDrink.getId())) {
                    ReminderSettings settings = cache.getReminder();
                    if (settings != null) {
                        settings.setDefaultCupSize(newDrink.getId());
                    }
                }
            }
            UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf")
                    .child("rmdr").child("cup").setValue(defaultCupSizeId);
            setResult(RESULT_OK);
            finish();
        } else if (mode == 3) {
            DrinkEntry newDrink = cupAdapter.getItem(position);
            // Toggles the cup. A selected id is removed, and an unselected one is added only while
            // fewer than three are chosen. Example: with A, B and C picked, tapping D changes
            // nothing, and tapping B leaves A and C.
            if (selectedCupIds.contains(newDrink.getId())) {
                selectedCupIds.remove(selectedCupIds.indexOf(newDrink.getId()));
            } else {
                if (selectedCupIds.size() < 3) {
                    selectedCupIds.add(newDrink.getId());
                }
            }
            cupAdapter.notifyDataSetChanged();
        } else if (mode == 4) {
            DrinkEntry newDrink = cupAdapter.getItem(position);
            // Tapping the selected cup again clears the selection to "-1"; any other cup replaces
            // it.
            if (ValueUtils.areEqual(selectedCupId, newDrink.getId())) {
                selectedCupId = "-1";
            } else {
                selectedCupId = newDrink.getId();
            }
            cupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Request 1048, the subscription screen, always asks for a recreate when it returns OK
        // with data. Requests 1009 and 1008 copy their own recreate extra. Every other result goes
        // to the base class.
        if (resultCode == RESULT_OK && requestCode == 1048 && data != null) {
            recreateRequested = true;
        } else if (resultCode == RESULT_OK && requestCode == 1009 && data != null) {
            recreateRequested = data.getBooleanExtra("com.zalrano.hydrocoach.result.recreate", false);
        } else if (resultCode == RESULT_OK && requestCode == 1008 && data != null) {
            recreateRequested = data.getBooleanExtra("hydrocoach.cups.recreate", false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Mode 1 gets the intake menu and the widget modes get the save menu; mode 2 has none.
        if (mode == 1) {
            getMenuInflater().inflate(R.menu.menu_intake, menu);
        } else if (mode == 4 || mode == 3) {
            getMenuInflater().inflate(R.menu.menu_qrs_add_cup, menu);
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ThemeHelpers.tintMenuIcons(this, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_customize_cups) {
            startActivityForResult(new Intent(this, CupsActivity.class), 1008);
            return true;
        } else if (id == R.id.action_add_custom_amount) {
            // Captures the current time so that onTimeSet can tell whether the user moved it. The
            // dialog is built once and later reset to the new time.
            pickedTime = Calendar.getInstance();
            if (timePicker == null) {
                timePicker = UserAndUiHelpers.createTimePicker(this,
                        pickedTime.get(Calendar.HOUR_OF_DAY), pickedTime.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getApplicationContext()), this);
                timePicker.setCancelable(true);
            } else {
                timePicker.updateTime(pickedTime.get(Calendar.HOUR_OF_DAY),
                        pickedTime.get(Calendar.MINUTE));
            }
            timePicker.show();
            return true;
        } else if (id == android.R.id.home) {
            // In mode 1, up falls through to the base class. The other modes finish here and pass
            // intake.recreate back when a recreate was requested.
            if (mode != 1) {
                if (recreateRequested) {
                    Intent commandIntent = new Intent();
                    commandIntent.putExtra("intake.recreate", true);
                    setResult(RESULT_OK, commandIntent);
                }

                finish();
                return true;
            }
        } else if (id == R.id.action_save) {
            if (mode == 3) {
                // Needs exactly three cups. It saves them, redraws only this widget id, returns
                // the id with RESULT_OK and closes. With fewer cups it shows a toast and stays
                // open.
                if (selectedCupIds.size() == 3) {
                    AppPreferences.getInstance(this).setWidgetProPieCupSizeIds(selectedCupIds, appWidgetId);

                    Bundle extras = new Bundle();
                    extras.putIntArray("propie.appwidgetids", new int[]{appWidgetId});
                    WidgetUpdater.update(this, extras, AnalyticsLogger.getState());

                    Intent commandIntent = new Intent();
                    commandIntent.putExtra("appWidgetId", appWidgetId);
                    setResult(RESULT_OK, commandIntent);
                    finish();
                    return true;
                } else {
                    Toast.makeText(this, getString(R.string.title_widget_quad),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (mode == 4) {
                // Needs a chosen cup. It saves it, redraws only this widget id, returns the id and
                // closes; with "-1" it shows a toast and stays open.
                if (!ValueUtils.areEqual(selectedCupId, "-1")) {
                    AppPreferences.getInstance(this).setWidget1x1CupSizeId(appWidgetId, selectedCupId);

                    Bundle extras = new Bundle();
                    extras.putIntArray("onecup.appwidgetids", new int[]{appWidgetId});
                    WidgetUpdater.update(this, extras, AnalyticsLogger.getState());

                    Intent commandIntent = new Intent();
                    commandIntent.putExtra("appWidgetId", appWidgetId);
                    setResult(RESULT_OK, commandIntent);
                    finish();
                    return true;
                } else {
                    Toast.makeText(this, getString(R.string.title_widget_single),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            // Save in modes 1 and 2 is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // Detaches the adapter from the grid and from the listener registry. Nulling cupAdapter
        // makes onStart and onStop skip it.
        if (cupAdapter != null) {
            cupAdapter.items.clear();
            if (AnalyticsLogger.getInstance().listeners.containsKey("CupSizeAdapter")) {
                AnalyticsLogger.unregister("CupSizeAdapter");
            }
            if (cupGrid != null) {
                cupGrid.setAdapter(null);
            }
            cupAdapter = null;
        }
        super.onDestroy();
    }

    // START TimePickerDialog.OnTimeSetListener
    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        // Puts the chosen hour and minute on the window's start date with seconds cleared. As in
        // logDrink, a result before nextStart moves one day ahead, so the stored time never falls
        // before nextStart.
        Calendar selectedTime = Calendar.getInstance();
        selectedTime.setTimeInMillis(dayInfo.startOfToday.getMillis());
        selectedTime.set(Calendar.HOUR_OF_DAY, hour);
        selectedTime.set(Calendar.MINUTE, minute);
        selectedTime.set(Calendar.SECOND, 0);
        selectedTime.set(Calendar.MILLISECOND, 0);

        if (selectedTime.getTimeInMillis() < dayInfo.nextStart.getMillis()) {
            selectedTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        intakeTimeMillis = selectedTime.getTimeInMillis();
        // Any earlier snackbar is dismissed and dropped before a new one may be shown.
        if (snackbar != null) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
            }
            snackbar = null;
        }
        // Only a time that differs from the one captured when the dialog opened turns on
        // useCustomTime and shows the date and time with a change action. Keeping the same time
        // leaves useCustomTime unchanged and shows the snackbar only when the window does not
        // contain now.
        if (pickedTime.get(Calendar.HOUR_OF_DAY) != selectedTime.get(Calendar.HOUR_OF_DAY)
                || pickedTime.get(Calendar.MINUTE) != selectedTime.get(Calendar.MINUTE)) {
            snackbar = ThemeHelpers.makeSnackbar(rootLayout, getString(R.string.intake_day_missed_head)
                            + (DayLabelFormatter.formatDate(getApplicationContext(), selectedTime.getTimeInMillis(), true)) + " "
                            + (DayLabelFormatter.formatTime(selectedTime.getTimeInMillis(), getApplicationContext())),
                    -2);
            snackbar.setAction(getResources().getString(R.string.label_change),
                    new ClickHandler(this, 4));
            snackbar.show();
            useCustomTime = true;
        } else {
            if (!dayInfo.nextWindow.containsNow()) {
                snackbar = ThemeHelpers.makeSnackbar(rootLayout, getString(R.string.intake_day_missed_head)
                                + (DayLabelFormatter.formatDate(getApplicationContext(), selectedTime.getTimeInMillis(), true)) + " "
                                + (DayLabelFormatter.formatTime(selectedTime.getTimeInMillis(), getApplicationContext())),
                        -2);
                snackbar.show();
            }
        }
    }
    // END TimePickerDialog.OnTimeSetListener

    @Override
    public final void onFactorChosen(int newFactor, int oldFactor, String cupId) {
        // Writes the hydration factor to the cup's fct child only when it has changed.
        if (newFactor != oldFactor) {
            CommonUtils.getCpsReferenceById(cupId)
                    .child("fct").setValue(newFactor);
        }
    }

    @Override
    public final void onFactorDismissed() {
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until the subscription screen requested by the intent has been
        // launched.
        if (openProOnStart) {
            return;
        }

        int id = view.getId();
        if (id == R.id.drink_coefficient) {
            // Each tappable view carries its DrinkEntry as its tag.
            final DrinkEntry hydrationDrink = (DrinkEntry) view.getTag();
            FactorChooserDialog.newInstance(
                    DrinkEntry.getHydrationFactorSafely(hydrationDrink),
                    DrinkEntry.getAmountSafely(hydrationDrink, unitType),
                    hydrationDrink.getId()
            ).show(getSupportFragmentManager(), "intake.dialog.factor");
        } else if (id == R.id.cup_default) {
            DrinkEntry drink = (DrinkEntry) view.getTag();
            toggleFavorite(drink);
        } else if (id == R.id.cup_entry) {
            final DrinkEntry drink = (DrinkEntry) view.getTag();

            PopupMenu menu = new PopupMenu(this, view, Gravity.END);
            menu.setOnMenuItemClickListener(new CupMenuItemListener(this, drink));
            MenuInflater inflater = menu.getMenuInflater();
            if (mode == 1) {
                boolean pinShortcutSupported = false;
                // The menu with shortcut items is used only from API 26 on, and only when the
                // launcher supports pinned shortcuts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager manager = getSystemService(ShortcutManager.class);
                    pinShortcutSupported = (manager != null && manager.isRequestPinShortcutSupported());
                }

                if (pinShortcutSupported) {
                    inflater.inflate(R.menu.menu_intake_item_with_shortcuts, menu.getMenu());
                } else {
                    inflater.inflate(R.menu.menu_intake_item, menu.getMenu());
                }
            } else if (mode == 2) {
                inflater.inflate(R.menu.menu_intake_item_select_default, menu.getMenu());
            } else {
                inflater.inflate(R.menu.menu_intake_item_widget, menu.getMenu());
            }
            menu.show();
        }
    }

    @Override
    public final void onBackPressed() {
        // Only mode 1 sets a result on back; the other modes do the same on up in
        // onOptionsItemSelected.
        if (mode == 1) {
            if (recreateRequested) {
                Intent commandIntent = new Intent();
                commandIntent.putExtra("intake.recreate", true);

                setResult(RESULT_OK, commandIntent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Writes the cup with its use count raised, the entry under drnk/<day>/<entry id> and the new
     * day total under drnk-i/<day>. All of these go in a single updateChildren call on the root,
     * so the paths change together.
     */
    public final void saveDrinkLog(DrinkEntry drink, long totalValue, IntakeEntry drinkLog, boolean reachedGoal) {
        final String id = UserAndUiHelpers.getUserId();
        final String day = DateKeys.dayKey(dayInfo.startOfToday);
        // Without a user id or a day key nothing is written. The grid is enabled and reloaded so
        // the user can try again.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(day)) {
            Toast.makeText(this, R.string.intake_failed, Toast.LENGTH_LONG).show();
            cupGrid.setEnabled(true);
            cupAdapter.refresh();
        } else {
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("users/" + id + "/cps/" + drink.getId(), drink.withIncreasedUseCount());
            updates.put("users/" + id + "/drnk/" + DateKeys.dayKey(dayInfo.startOfToday) + "/" + drinkLog.getId(), drinkLog);
            updates.put("users/" + id + "/drnk-i/" + DateKeys.dayKey(dayInfo.startOfToday), totalValue);

            // Public team values are written only when the window contains now and the flags
            // enable team use.
            if (dayInfo.nextWindow.containsNow()
                    && Flags.getUseTeamSafely(AnalyticsLogger.getState().getFlags())) {
                // publish to the team
                updates.put("pub/users/" + id + "/drnk", totalValue);
                updates.put("pub/users/" + id + "/at", System.currentTimeMillis());
            }

            if (reachedGoal) {
                // The goal count is the cached count plus one. It goes to the flags, to the day's
                // avmt-gls node and, for team users, to the public profile. For example, 4 earlier
                // goals store 5, and the achievement id is looked up for 5.
                int totalGoalsReachedForAchievement = Flags.getTotalGoalsReachedForAchievementSafely(AnalyticsLogger.getState().getFlags()) + 1;

                updates.put("users/" + id + "/prf/flg/achGls", totalGoalsReachedForAchievement);
                updates.put("users/" + id + "/avmt-gls/" + day, totalGoalsReachedForAchievement);

                if (Flags.getUseTeamSafely(AnalyticsLogger.getState().getFlags())) {
                    updates.put("pub/users/" + id + "/achGls", totalGoalsReachedForAchievement);
                }

                // The cached flags are updated in place, or created, so that the next goal counts
                // on from the new value.
                HydrationState cache = AnalyticsLogger.getState();
                Flags flags = cache.getFlags();
                if (flags == null) {
                    flags = new Flags();
                }
                flags.setTotalGoalsReachedForAchievement(totalGoalsReachedForAchievement);
                UserData user = cache.data;
                if (user != null) {
                    user.setFlags(flags);
                }

                AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
                String achievementId = AchievementTable.getAchievementId(totalGoalsReachedForAchievement);
                AnalyticsUser analyticsUser = AppPreferences.getInstance(this).getLaunchStatistics();
                Bundle bundle = new Bundle();
                bundle.putString("achievement_id", achievementId);
                AnalyticsHelper.logUserParams(analyticsUser, bundle);
                analytics.logEvent(bundle, "unlock_achievement");
            }

            AccountInfo.getRootRef().updateChildren(updates);

            String dailyLogId = drinkLog.getId();
            // The new entry id is kept in the shared logger instance as the last added drink.
            AnalyticsLogger.getInstance().lastAddedDrinkKey = dailyLogId;

            // Only a log inside the current window is added to the cached intakes.
            if (dayInfo.nextWindow.containsNow()) {
                AnalyticsLogger.getState().addIntake(drinkLog);
            }

            DrinkLogCrud drinkSaver = DrinkLogCrud.createLocal(16, dayInfo.startOfToday.getMillis(), unitType, drinkLog, drink.getId());
            // When the activity is not resumed, the service is started from the application
            // context, as a foreground service from API 26 on, where background service starts are
            // restricted. Otherwise DrinkLogCrud starts it itself.
            if (!isResumedAndNotFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Context applicationContext = getApplicationContext();
                    Intent serviceIntent = drinkSaver.intent;
                    serviceIntent.setClass(this, DrinkLogCrudForegroundService.class);
                    ForegroundServices.start(applicationContext, serviceIntent);
                } else {
                    Context applicationContext = getApplicationContext();
                    Intent serviceIntent = drinkSaver.intent;
                    serviceIntent.setClass(this, DrinkLogCrudService.class);
                    applicationContext.startService(serviceIntent);
                }
            } else {
                drinkSaver.startService(this);
            }

            // The result carries the new entry id and the recreate flag. The activity then
            // finishes here only if the animation has already allowed it.
            Intent commandIntent = new Intent();
            commandIntent.putExtra("intake.newdrinklogid", drinkLog.getId());
            commandIntent.putExtra("intake.recreate", recreateRequested);
            setResult(RESULT_OK, commandIntent);
            resultSet = true;
            if (finishWhenDone) {
                finish();
            }
        }
    }
}
