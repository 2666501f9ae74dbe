/*
 * Hosts the main screen: a navigation drawer and toolbar around a content frame that holds
 * DiaryFragment, DashboardFragment, AchievementsFragment or TeamFragment, while the other drawer
 * rows open screens, purchases or promo dialogs. A launch is decoded by readLaunchExtras into
 * one-shot fields (caller, pro section, intake, sign-in, shortcut cup size, nav section), and
 * navigateOnStart consumes them once the session is ready, reached from onResume, onAccessChecked
 * or onAccessGranted. Results from started screens come back in onActivityResult, which by request
 * code rebuilds the section through refreshSection, the header, or the whole activity.
 * refreshSection copies the diary's day, scroll and weather state into fields that selectNavItem
 * hands to the next DiaryFragment and then clears. The static builders write the same encoded
 * extras that readLaunchExtras and onSaveInstanceState read back.
 */
package com.zalrano.hydrocoach.ui;

import app.achievements.AchievementsFragment;
import ads.AdInitListener;
import app.ads2.AdManager;
import app.util3.AppHelper;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import bundles.ReminderBundles;
import consent.ConsentCallback;
import app.handlers.MixedTaskHandler;
import app.intake.listeners.DismissDialogListener;
import app.diary.DiaryFragment;
import app.diary.DiaryPage;
import app.diary.DiaryPageController;
import app.diary.DiaryPieClickHandler;
import reminder2.ReminderWindow;
import app.widget.intent.DrinkLogCrud;
import g6.EnumMappers;
import app.drink.DrinkTypes;
import com.google.firebase.database.DataSnapshot;
import header.HeaderClickListener;
import mainui.ActivityListener;
import app.paywall.MainHost;
import mainui.PaywallClickListener;
import mainui.PrintPromoClickListener;
import mainui.ProStateRunnable;
import mainui.PromoSwitchListener;
import app.elteren.pages.ClickHandler;
import app.notification.DrinkNotifications;
import app.team.TeamFragment;
import app.numberinput.ReminderTimePickerDialog;
import app.prefs2.AppPreferences;
import app.model.ProductSku;
import app.dashboard.DashboardFragment;
import app.reminder.AnalyticsLogger;
import util.ValueUtils;
import app.dialogs.WeatherChooserFragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.services.UpdatePeripheryForegroundService;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.bumptech.glide.Glide;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.IntentAndWeightHelpers;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseDrawerActivity implements MainHost {

    public static final String TAG = ValueUtils.makeLogTag("MainActivity");
    /**
     * Set in onCreate only after all three required views are found. setToolbarTitle returns early
     * while it is null, but setTitleDrawable does not check it.
     */
    public Binding binding;
    public MixedTaskHandler consentHandler;
    /**
     * Who launched the screen, decoded from main.callerid by readLaunchExtras. navigateOnStart
     * logs touches for callers 1 and 3 and passes it on to the intake and subscribe screens.
     */
    public int caller = EnumMappers.UNKNOWN_ERROR_CODE;
    /**
     * 15 means no pro section is pending. navigateOnStart opens a pending one once and writes 15
     * back before starting the activity.
     */
    public int proSection = 15;
    /**
     * Section to show when no one-shot action is pending, set from the launch extras.
     * currentNavSection instead follows what selectNavItem last put on screen, and that is what
     * gets saved.
     */
    public int navSection = 2;
    /**
     * One-shot launch actions: navigateOnStart clears each one before acting on it, so a second
     * call shows the nav section instead of repeating the action.
     */
    public boolean startIntake = false;
    public String cupSizeId = null;
    public boolean startSignIn = false;
    /**
     * Diary state kept across refreshSection for the next DiaryFragment. selectNavItem passes it
     * as arguments only when diaryDay is set, then resets the three fields to null, false and 1.
     */
    public ReminderWindow diaryDay = null;
    public boolean openAutoWeather = false;
    public int verticalPagePos = 1;
    public int currentNavSection = 2;
    public DiaryFragment diaryFragment = null;
    /**
     * True once navigateOnStart has run for the current launch. onCreate and onNewIntent reset it
     * so that onResume or the session callbacks navigate again.
     */
    public boolean started = false;
    public boolean stateFlag = false;
    /**
     * Any of these four dialogs that is showing is dismissed by removeOldFragments before the
     * sections are rebuilt.
     */
    public AlertDialog promoDialog = null;
    public AlertDialog infoDialog = null;
    public ReminderTimePickerDialog pickerDialog = null;
    public ReminderTimePickerDialog inputDialog = null;
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. Sign-in results go to an ActivityListener.
     */
    public final ActivityResultLauncher<Intent> introLauncher = registerForActivityResult(new FirebaseAuthUIActivityResultContract(), new ActivityListener(this));

    /**
     * The main screen's views: the content frame the sections go in, and the toolbar with its
     * title.
     */
    public static final class Binding {
        public final FrameLayout root;
        public final FrameLayout content;
        public final Toolbar toolbar;
        public final TextView title;

        public Binding(FrameLayout root, FrameLayout content, Toolbar toolbar, TextView title) {
            this.root = root;
            this.content = content;
            this.toolbar = toolbar;
            this.title = title;
        }
    }

    public MainActivity() {
        super("MainActivity");
    }

    /**
     * The request code 4 is fixed, and extras take no part in PendingIntent matching, so every
     * call refers to the same PendingIntent for this activity; the flags decide how its extras are
     * treated. It asks navigateOnStart to open intake.
     */
    public static PendingIntent createPendingIntent(Context context, int callerId) {
        return PendingIntent.getActivity(context, 4, buildLaunchIntent(context, callerId, System.currentTimeMillis(), true, EnumMappers.PRO_SECTION_NONE, null), 201326592);
    }

    /**
     * Plain launch with no intake, no pro section and the day set to now.
     */
    public static Intent createIntent(Context context, int callerId) {
        return buildLaunchIntent(context, callerId, System.currentTimeMillis(), false, EnumMappers.PRO_SECTION_NONE, null);
    }

    /**
     * Caller and pro section are stored in the encoded form that readLaunchExtras decodes again.
     * The nav section is always the code of section 2, whatever the arguments, and sign-in is
     * always false. The day is read back only for the launch analytics event.
     */
    public static Intent buildLaunchIntent(Context context, int callerId, long day, boolean openIntake, int proSectionId, String cupSize) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("main.callerid", EnumMappers.toErrorCode(callerId));
        intent.putExtra("main.navsection", EnumMappers.toEventCode(2));
        intent.putExtra("main.day", day);
        intent.putExtra("main.startintake", openIntake);
        intent.putExtra("main.prosection", EnumMappers.toOperationIndex(proSectionId));
        intent.putExtra("main.cupsizeid", cupSize);
        intent.putExtra("main.startsignin", false);
        intent.putExtra("main.prefkey", (String) null);
        return intent;
    }

    /**
     * The caller picks the request code, so launches for different pro sections can be kept as
     * separate PendingIntents.
     */
    public static PendingIntent createPendingIntentForRequest(Context context, int callerId, int requestCode, int proSectionId) {
        return PendingIntent.getActivity(context, requestCode, buildLaunchIntent(context, callerId, System.currentTimeMillis(), false, proSectionId, null), 201326592);
    }

    /**
     * Runs only while resumed and not finishing. It records a day in use and asks the periphery
     * service to reschedule reminders, widgets and the persistent notification. It then rebuilds
     * the header and drawer, and either performs the launch navigation or, if that already ran and
     * nothing is selected, selects navSection again.
     */
    @Override
    public final void onAccessGranted() {
        if (isResumedAndNotFinishing()) {
            AppPreferences.getInstance(this).updateDaysInUse();
            // The session holds the user's own profile only (no partner's profile), so this holds
            // whenever it is loaded.
            if (AnalyticsLogger.isLoaded()) {
                Bundle createScheduleBundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
                createScheduleBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
                createScheduleBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                // From API 26 a background start of a plain service can be refused, so the
                // foreground variant is started with the same extras.
                if (Build.VERSION.SDK_INT >= 26) {
                    Context applicationContext = getApplicationContext();
                    Intent serviceIntent = new Intent(this, UpdatePeripheryForegroundService.class);
                    serviceIntent.putExtras(createScheduleBundle);
                    ContextCompat.startForegroundService(applicationContext, serviceIntent);
                } else {
                    getApplicationContext().startService(UpdatePeripheryService.createIntent(this, createScheduleBundle));
                }
            }
            buildProfileHeader();
            setupDrawer();
            if (!started) {
                navigateOnStart();
            } else {
                drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                // setSelection with false does not fire the drawer's click listener, so
                // selectNavItem is called directly to put the section on screen.
                if (drawer.getCurrentSelection() == -1L) {
                    drawer.setSelection(EnumMappers.toEventCode(navSection), false);
                    selectNavItem(navSection);
                }
            }
        }
    }

    @Override
    public final void onPurchaseFinished() {
    }

    @Override
    public final void showMessage(String str, boolean success) {
        // Only a failure shows a toast, and the message text is ignored.
        if (!success) {
            Toast.makeText(this, 2131951998, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onProStateChanged(boolean changed, boolean adsRemoved) {
        // Nothing happens until the session is loaded.
        if (AnalyticsLogger.isLoaded()) {
            // Thank-you dialog for when ads were removed and the loaded user data agrees. It is
            // kept in promoDialog so removeOldFragments can dismiss it, and its dismissal goes to
            // PaywallClickListener.
            if (adsRemoved && !UserData.getShowAds(AnalyticsLogger.getState().data)) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
                alertDialogBuilder.setTitle(2131952006);
                String message = getString(2131952004) + " " + ValueUtils.codePointToString(128166);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DismissDialogListener(17));
                alertDialogBuilder.setOnDismissListener(new PaywallClickListener(this, 1));
                promoDialog = alertDialogBuilder.create();
                promoDialog.show();
            } else if (changed || adsRemoved) {
                new Handler().post(new ProStateRunnable(this, 0));
            }
        }
    }

    @Override
    public final void showError(String str) {
    }

    @Override
    public final void onRestoreFinished() {
    }

    /**
     * Closes the drawer without animation, and only when the drawer and its layout exist and the
     * drawer is open. It can therefore be called before onCreate has built the drawer.
     */
    public final void closeDrawer() {
        Drawer drawerViews = drawer;
        if (drawerViews != null && drawerViews.getDrawerLayout() != null && drawerViews.isDrawerOpen()) {
            drawer.getDrawerLayout().closeDrawer(8388611, false);
        }
    }

    /**
     * Consumes at most one pending launch action, checked in this order: pro section, intake,
     * sign-in, shortcut cup size. With none pending it shows navSection.
     */
    public final void navigateOnStart() {
        started = true;
        if (proSection != 15) {
            int section = proSection;
            proSection = 15;
            // For caller 1 the tap is logged as drink_noti_touch with the notification's day
            // record, and the drink notification is cancelled.
            if (caller == 1) {
                AnalyticsHelper initInstance = AnalyticsHelper.initInstance(this);
                DayRecord entry = AnalyticsLogger.getState().getNotification();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putNotificationParams(bundle, entry);
                initInstance.logEvent(bundle, "drink_noti_touch");
                DrinkNotifications.cancelDrinkNotification(this);
            }
            if (caller == 3) {
                AnalyticsHelper.initInstance(this).logEvent(null, "perma_noti_touch_cup");
            }
            // Pro section 7 opens intake instead of the subscribe screen. Their results return to
            // onActivityResult under 1004 and 1040.
            if (section == 7) {
                startActivityForResult(IntakeActivity.createIntent(this, caller, System.currentTimeMillis(), true, 1), 1004);
            } else {
                startActivityForResult(SubscribeActivity.createIntent(this, section, caller), 1040);
            }
        } else if (startIntake) {
            startIntake = false;
            if (caller == 1) {
                AnalyticsHelper initInstance2 = AnalyticsHelper.initInstance(this);
                DayRecord entry2 = AnalyticsLogger.getState().getNotification();
                Bundle bundle2 = new Bundle();
                AnalyticsHelper.putNotificationParams(bundle2, entry2);
                initInstance2.logEvent(bundle2, "drink_noti_touch");
                DrinkNotifications.cancelDrinkNotification(this);
            }
            // This day value is the one readLaunchExtras logs as an empty diary day.
            startActivityForResult(IntakeActivity.createIntent(this, caller, -5364666000000L, false, 1), 1004);
        } else if (startSignIn) {
            startSignIn = false;
            final Intent createIntent = IntroActivity.createIntent(this);
            introLauncher.launch(createIntent);
        } else if (!TextUtils.isEmpty(cupSizeId)) {
            final String str = cupSizeId;
            cupSizeId = null;
            // ShortcutManager exists from API 25 on. Reporting the use lets the launcher rank the
            // shortcut.
            if (Build.VERSION.SDK_INT >= 25) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    shortcutManager.reportShortcutUsed(str);
                }
            }
            // Logs a drink of the shortcut's cup size, observed under the tag DrinkLogShortcut
            // with an ActivityListener.
            DrinkLogCrud.createWithDb(caller, str).observe(this, "DrinkLogShortcut", new ActivityListener(this));
        } else {
            // Without a drawer nothing is selected and no section is shown.
            Drawer drawerViews = drawer;
            if (drawerViews != null) {
                ActionBarDrawerToggle drawerToggle = drawerViews.getActionBarDrawerToggle();
                if (drawerToggle != null) {
                    drawerToggle.setDrawerIndicatorEnabled(true);
                }
                drawer.setSelection(EnumMappers.toEventCode(navSection), false);
                selectNavItem(navSection);
            }
        }
    }

    /**
     * If the shared AdManager is already initialized, the SDK is set up right away. Otherwise this
     * activity's listener is stored as initCallback and MobileAds.initialize is started with an
     * AdInitListener. The provider must be an AdManager or the casts throw.
     */
    public final void initAds() {
        if (((AdManager) I4.AdsProviderHolder.getProvider()).initialized.get()) {
            I4.AdsProviderHolder.getProvider().initializeSdk(getApplicationContext());
            return;
        }
        AppHelper provider = I4.AdsProviderHolder.getProvider();
        Context applicationContext = getApplicationContext();
        ActivityListener listener = new ActivityListener(this);
        AdManager adManager = (AdManager) provider;
        // Without an application context nothing is stored or started.
        if (applicationContext == null) {
            return;
        }
        adManager.initCallback = listener;
        // Checked again after the callback is stored: if initialization finished in the meantime,
        // the callback is run here at once and cleared instead of going through AdInitListener.
        if (adManager.initialized.get()) {
            ActivityListener callback = adManager.initCallback;
            if (callback != null) {
                Context callbackContext = callback.activity;
                I4.AdsProviderHolder.getProvider().initializeSdk(callbackContext.getApplicationContext());
                adManager.initCallback = null;
            }
            return;
        }
        AdInitListener initListener = new AdInitListener(adManager);
        // The SDK runs the listener once it is started; a second caller while it starts is only
        // queued.
        MobileAds.initialize(applicationContext, initListener);
    }

    @Override
    public final void handleEvent(DataSnapshot event) {
        // Only the snapshot keyed rmdr is acted on. It reschedules the periphery updates and
        // rebuilds the current section, keeping the diary's page state.
        if (TextUtils.equals(event.getKey(), "rmdr")) {
            Bundle createScheduleBundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
            createScheduleBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
            createScheduleBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            getApplicationContext().startService(UpdatePeripheryService.createIntent(this, createScheduleBundle));
            refreshSection(true);
        }
    }

    public final void openSignInOrIntro() {
        // Does nothing until the session is ready. A missing or anonymous user goes to the intro
        // through introLauncher. A signed-in user opens the account screen, whose result (1011)
        // rebuilds the header when the profile changed.
        if (AnalyticsLogger.isReady()) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
                final Intent createIntent = IntroActivity.createIntent(this);
                introLauncher.launch(createIntent);
                return;
            }
            startActivityForResult(new Intent(this, AccountActivity.class), 1011);
        }
    }

    /**
     * A null bundle (a launcher start) only clears launchedFromIntent and counts the launch. Every
     * other launch field keeps its current value.
     */
    public final void readLaunchExtras(Bundle bundle) {
        if (bundle == null) {
            AnalyticsLogger.getInstance().launchedFromIntent = false;
            AppPreferences counted = AppPreferences.getInstance(this);
            counted.prefs.edit().putInt("appLaunchCount", counted.appLaunchCount = counted.getAppLaunchCount() + 1).apply();
            return;
        }
        // An absent caller extra is decoded from -1.
        caller = EnumMappers.toErrorValue(bundle.getInt("main.callerid", -1));
        // The nav extra holds an event code, not a section, so the loop searches
        // DrinkTypes.values(15) for the section whose toEventCode matches. For example, an intent
        // from buildLaunchIntent carries toEventCode(2) and finds the entry with that code. A
        // missing extra is searched as 20, and a code that matches no entry falls back to
        // DEFAULT_NAV_SECTION.
        int navSectionId = bundle.getInt("main.navsection", 20);
        int[] sections = DrinkTypes.values(15);
        int index = 0;
        int section;
        while (true) {
            if (index >= sections.length) {
                section = EnumMappers.DEFAULT_NAV_SECTION;
                break;
            }
            section = sections[index];
            if (EnumMappers.toEventCode(section) == navSectionId) {
                break;
            }
            index++;
        }
        navSection = section;
        // The day is used only for the launch event below; it does not choose the diary day.
        long day = bundle.getLong("main.day", System.currentTimeMillis());
        startIntake = bundle.getBoolean("main.startintake", false);
        proSection = EnumMappers.toOperationValue(bundle.getInt("main.prosection", -1));
        cupSizeId = bundle.getString("main.cupsizeid");
        startSignIn = bundle.getBoolean("main.startsignin", false);
        int reengagementDays = bundle.getInt("reengagement_noti_days", -1);
        String string = bundle.getString("reengagement_noti_source");
        // The one-shot extras are removed from the activity's intent so a later getIntent() cannot
        // replay them. Caller and nav section stay.
        Intent intent = getIntent();
        if (intent != null) {
            intent.removeExtra("main.cupsizeid");
            intent.removeExtra("main.startintake");
            intent.removeExtra("main.prosection");
            intent.removeExtra("main.startsignin");
            setIntent(intent);
        }
        // Every non-null bundle counts as a launch, a restore from saved state included. The count
        // is written before it is read back for the event.
        AppPreferences launchPreferences = AppPreferences.getInstance(this);
        int launchCount = launchPreferences.getAppLaunchCount() + 1;
        launchPreferences.appLaunchCount = launchCount;
        launchPreferences.prefs.edit().putInt("appLaunchCount", launchCount).apply();
        AnalyticsHelper initInstance = AnalyticsHelper.initInstance(this);
        int launchCaller = caller;
        int launchNavSection = navSection;
        boolean openIntake = startIntake;
        boolean openSignIn = startSignIn;
        int launchProSection = proSection;
        int appLaunchCount = AppPreferences.getInstance(this).getAppLaunchCount();
        Bundle bundle2 = new Bundle();
        bundle2.putString("caller", EnumMappers.screenName(launchCaller));
        bundle2.putString("nav_section", EnumMappers.sectionName(launchNavSection, "empty"));
        // A day equal to the value navigateOnStart passes to intake is logged as empty.
        bundle2.putString("diary_day", day == -5364666000000L ? "empty" : String.valueOf(day));
        bundle2.putBoolean("open_intake", openIntake);
        bundle2.putBoolean("open_sign_in", openSignIn);
        bundle2.putString("launch_pro_section", EnumMappers.proFeatureName(launchProSection));
        bundle2.putInt("reengage_days_since_install", reengagementDays);
        bundle2.putString("reengage_source", TextUtils.isEmpty(string) ? "empty" : string);
        bundle2.putInt("app_launch_count", appLaunchCount);
        initInstance.logEvent(bundle2, "launch_app");
        // launchedFromIntent follows only the intake flag; pro and sign-in launches leave it
        // false.
        boolean launchedWithIntake = startIntake;
        AnalyticsLogger.getInstance().launchedFromIntent = launchedWithIntake;
    }

    /**
     * Rebuilds the visible section from scratch. When the diary is current and keepDiaryState is
     * true, its page's day, scroll position and weather state go into the fields selectNavItem
     * reads; otherwise they are reset. Then all section fragments and dialogs are removed, the
     * header and drawer are rebuilt, and the previous selection is set again.
     */
    public final void refreshSection(boolean keepDiaryState) {
        // Cleared first so that a non-diary section does not carry an older diary day into a later
        // diary view.
        diaryDay = null;
        if (currentNavSection == 2) {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(EnumMappers.sectionName(2, "none"));
            if (findFragmentByTag instanceof DiaryFragment) {
                if (keepDiaryState) {
                    DiaryPage currentPage = ((DiaryFragment) findFragmentByTag).getCurrentPage();
                    DiaryPageController controller = currentPage != null ? currentPage.getController() : null;
                    diaryDay = currentPage != null ? currentPage.getDay() : null;
                    verticalPagePos = currentPage != null ? currentPage.getScrollPosition() : 1;
                    // Weather stays open only when both the page and its controller exist and
                    // report it open. A missing page gives scroll position 1.
                    openAutoWeather = currentPage != null && controller != null && controller.isWeatherOpen();
                } else {
                    diaryDay = null;
                    verticalPagePos = 1;
                    openAutoWeather = false;
                }
            }
        }
        removeOldFragments();
        Drawer drawerViews = drawer;
        if (drawerViews != null) {
            long currentDestination = drawerViews.getCurrentSelection();
            buildProfileHeader();
            setupDrawer();
            // The click listener is fired here, unlike the false used elsewhere, because the
            // section's fragments were just removed and must be created again.
            drawer.setSelection(currentDestination, true);
        }
    }

    /**
     * Removes the weather chooser, the export dialog, the diary fragment with its nested children,
     * and section 3's fragment. Nested fragments go first: each grandchild, then its parent child
     * fragment, then the diary fragment itself. commitNow applies each removal before the next
     * lookup, and AllowingStateLoss lets this run after state was saved. A failure is logged, and
     * the dialogs below are still dismissed.
     */
    public final void removeOldFragments() {
        try {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("daily_target_setup_weather");
            // The weather tag is removed only when it holds a WeatherChooserFragment; the export
            // dialog tag is removed whatever its type.
            if (findFragmentByTag instanceof WeatherChooserFragment) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(findFragmentByTag);
                transaction.commitNowAllowingStateLoss();
            }
            Fragment findFragmentByTag2 = getSupportFragmentManager().findFragmentByTag("statistic_export_dialog");
            if (findFragmentByTag2 != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction2 = supportFragmentManager.beginTransaction();
                transaction2.remove(findFragmentByTag2);
                transaction2.commitNowAllowingStateLoss();
            }
            Fragment findFragmentByTag3 = getSupportFragmentManager().findFragmentByTag(EnumMappers.sectionName(2, "none"));
            if (findFragmentByTag3 != null) {
                for (Fragment fragment : (List<Fragment>) findFragmentByTag3.getChildFragmentManager().getFragments()) {
                    if (fragment != null) {
                        for (Fragment fragment2 : (List<Fragment>) fragment.getChildFragmentManager().getFragments()) {
                            if (fragment2 != null) {
                                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                FragmentTransaction transaction3 = childFragmentManager.beginTransaction();
                                transaction3.remove(fragment2);
                                transaction3.commitNowAllowingStateLoss();
                            }
                        }
                        FragmentManager childFragmentManager = findFragmentByTag3.getChildFragmentManager();
                        FragmentTransaction transaction4 = childFragmentManager.beginTransaction();
                        transaction4.remove(fragment);
                        transaction4.commitNowAllowingStateLoss();
                    }
                }
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction5 = supportFragmentManager.beginTransaction();
                transaction5.remove(findFragmentByTag3);
                transaction5.commitNowAllowingStateLoss();
            }
            Fragment findFragmentByTag4 = getSupportFragmentManager().findFragmentByTag(EnumMappers.sectionName(3, "none"));
            if (findFragmentByTag4 != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction6 = supportFragmentManager.beginTransaction();
                transaction6.remove(findFragmentByTag4);
                transaction6.commitNowAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(TAG, "error while removing old fragments", e);
        }
        Dialog dialog = infoDialog;
        if (dialog != null && dialog.isShowing()) {
            infoDialog.dismiss();
        }
        Dialog dialog2 = inputDialog;
        if (dialog2 != null && dialog2.isShowing()) {
            inputDialog.dismiss();
        }
        Dialog dialog3 = pickerDialog;
        if (dialog3 != null && dialog3.isShowing()) {
            pickerDialog.dismiss();
        }
        Dialog dialog4 = promoDialog;
        if (dialog4 != null && dialog4.isShowing()) {
            promoDialog.dismiss();
        }
    }

    /**
     * Before the session is ready nothing happens and false is returned. Action rows (checkout,
     * subscribe, settings, rating or share, share, partner promo, print challenge) start something
     * and leave currentNavSection and the content frame as they were. Content sections replace the
     * fragment in the content frame, tagged with the section name so that refreshSection and
     * removeOldFragments can find it again.
     */
    public final boolean selectNavItem(int section) {
        if (!AnalyticsLogger.isReady()) {
            return false;
        }
        int typeOf = DrinkTypes.ordinal(section);
        // Type 0 does nothing.
        if (typeOf == 0) {
            return true;
        }
        // No-ads row: the checkout counter for this SKU is incremented before it is read, so the
        // logged begin_checkout_total_count includes this tap. The purchase flow starts after the
        // event is logged.
        if (typeOf == 5) {
            AppPreferences appPreferences = AppPreferences.getInstance(this);
            ProductSku sku = ProductSku.NO_ADS;
            appPreferences.incrementCheckoutTotalCount(sku);
            AnalyticsHelper initInstance = AnalyticsHelper.initInstance(this);
            int checkoutTotalCount = AppPreferences.getInstance(this).getCheckoutTotalCount(sku);
            AnalyticsUser launchStatistics = AppPreferences.getInstance(this).getLaunchStatistics();
            Bundle bundle = new Bundle();
            bundle.putString("caller", EnumMappers.screenName(24));
            bundle.putString("item_id", "no_ads");
            bundle.putString("item_name", sku.getDescription());
            bundle.putInt("begin_checkout_total_count", checkoutTotalCount);
            AnalyticsHelper.putLaunchCountParams(launchStatistics, bundle);
            initInstance.logEvent(bundle, "begin_checkout");
            purchaseProduct("no_ads");
            return false;
        }
        if (typeOf == 6) {
            startActivityForResult(SubscribeActivity.createIntent(this, 1, 24), 1040);
            return true;
        }
        if (typeOf == 8) {
            startActivityForResult(PrefActivity.newIntent(this, 24, "PrefFragmentRoot", false, null), 1022);
            return true;
        }
        if (typeOf == 9) {
            // The review flow is tried first, with the intent from IntentAndWeightHelpers.createAppShareIntent as the fallback.
            if (!AppHelper.showRatingPromptIfNeeded(this)) {
                startActivity(IntentAndWeightHelpers.createAppShareIntent(this));
            }
            return false;
        }
        switch (typeOf) {
            case 11:
                startActivity(IntentAndWeightHelpers.createAppShareIntent(this));
                return false;
            case 12: {
                AnalyticsHelper.initInstance(this).logEvent(null, "scelta_nav_item_pressed");
                View promoView = getLayoutInflater().inflate(2131624030, null);
                promoView.findViewById(2131428303).setOnClickListener(new DiaryPieClickHandler(this, 7));
                ((SwitchCompat) promoView.findViewById(2131428341)).setOnCheckedChangeListener(new PromoSwitchListener());
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
                alertDialogBuilder.setView(promoView);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setOnDismissListener(new PaywallClickListener(this, 0));
                alertDialogBuilder.create().show();
                return false;
            }
            case 13:
                AnalyticsHelper.initInstance(this).logEvent(null, "hcprintchallenge_nav_pressed");
                showPrintChallengePromo();
                return false;
            default:
                break;
        }
        // Reached only for section types outside the action rows above. The current section
        // changes even if no fragment is made for it below.
        currentNavSection = section;
        Fragment fragment = null;
        int typeOf2 = DrinkTypes.ordinal(section);
        if (typeOf2 == 1) {
            ReminderWindow day = diaryDay;
            boolean openWeather = openAutoWeather;
            int pagePosition = verticalPagePos;
            DiaryFragment newDiaryFragment = new DiaryFragment();
            // Arguments are set only when a diary day was saved, so a plain open uses
            // DiaryFragment's own default day. The saved state is cleared afterwards so it is used
            // only once.
            if (day != null) {
                Bundle bundle2 = new Bundle();
                bundle2.putLong("diary.diaryday", day.startOfToday.getMillis());
                bundle2.putBoolean("diary.open.auto.weather", openWeather);
                bundle2.putInt("diary.vertical.page.pos", pagePosition);
                newDiaryFragment.setArguments(bundle2);
            }
            diaryDay = null;
            openAutoWeather = false;
            verticalPagePos = 1;
            fragment = newDiaryFragment;
        } else if (typeOf2 == 2) {
            fragment = new DashboardFragment();
        } else if (typeOf2 == 3) {
            fragment = new AchievementsFragment();
        } else if (typeOf2 == 4) {
            fragment = new TeamFragment();
        }
        // An unknown section type puts nothing on screen, but it has already become
        // currentNavSection.
        if (fragment == null) {
            return true;
        }
        String sectionName = EnumMappers.sectionName(section, "none");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(2131427579, fragment, sectionName);
        // The replace is scheduled rather than run at once, and it is allowed after state was
        // saved.
        transaction.commitAllowingStateLoss();
        return false;
    }

    /**
     * Records the show time, then increments the show count. The cached count is loaded from
     * preferences on first use with 0 as the default, so a first show stores 1. The dialog is not
     * kept in a field, so removeOldFragments does not dismiss it.
     */
    public final void showPrintChallengePromo() {
        AppPreferences shownPreferences = AppPreferences.getInstance(this);
        shownPreferences.printableChallengePromoLastShown = System.currentTimeMillis();
        shownPreferences.prefs.edit().putLong("printable_challenge_promo_last_shown", shownPreferences.printableChallengePromoLastShown).apply();
        AppPreferences countPreferences = AppPreferences.getInstance(this);
        Integer promoCount = countPreferences.printableChallengePromoCount;
        SharedPreferences sharedPreferences = countPreferences.prefs;
        if (promoCount == null) {
            countPreferences.printableChallengePromoCount = sharedPreferences.getInt("printable_challenge_promo_count", 0);
        }
        countPreferences.printableChallengePromoCount = countPreferences.printableChallengePromoCount.intValue() + 1;
        sharedPreferences.edit().putInt("printable_challenge_promo_count", countPreferences.printableChallengePromoCount).apply();
        View promoView = getLayoutInflater().inflate(2131624026, null);
        promoView.findViewById(2131428337).setOnClickListener(new PrintPromoClickListener());
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setView(promoView);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.create().show();
    }

    /**
     * Does nothing before binding exists. gravity is unboxed, so it must not be null. The title
     * background uses backgroundRes first, then backgroundColor, then the theme color; the toolbar
     * uses backgroundColor or that same theme color. A null elevationRes gives elevation 0, and
     * the toolbar is made visible, undoing the hide in onResume.
     */
    public final void setToolbarTitle(String str, boolean clickable, Integer gravity, Integer elevationRes, Integer backgroundColor, Integer backgroundRes) {
        Binding views = binding;
        if (views == null) {
            return;
        }
        ((TextView) views.title).setText(str);
        ((Toolbar) binding.toolbar).setVisibility(View.VISIBLE);
        setTitleDrawable(clickable);
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) ((TextView) binding.title).getLayoutParams();
        layoutParams.gravity = gravity;
        ((TextView) binding.title).setLayoutParams(layoutParams);
        if (backgroundRes == null) {
            if (backgroundColor == null) {
                ((TextView) binding.title).setBackgroundColor(ThemeHelpers.resolveThemeColor(this, 2130969206, 2131100422));
            } else {
                ((TextView) binding.title).setBackgroundColor(backgroundColor);
            }
        } else {
            ((TextView) binding.title).setBackgroundResource(backgroundRes);
        }
        float elevation = elevationRes == null ? 0.0F : getResources().getDimension(elevationRes.intValue());
        ((Toolbar) binding.toolbar).setElevation(elevation);
        if (backgroundColor == null) {
            ((Toolbar) binding.toolbar).setBackgroundColor(ThemeHelpers.resolveThemeColor(this, 2130969206, 2131100422));
        } else {
            ((Toolbar) binding.toolbar).setBackgroundColor(backgroundColor);
        }
        ((Toolbar) binding.toolbar).setVisibility(View.VISIBLE);
    }

    /**
     * Clickable adds a tinted end drawable, equal padding on all sides and click handling;
     * otherwise all three are removed. binding.title is used without a null check, so binding must
     * already be set.
     */
    public final void setTitleDrawable(boolean clickable) {
        if (clickable) {
            Drawable drawable = ContextCompat.getDrawable(this, 2131231877);
            if (drawable != null) {
                drawable.setTint(ThemeHelpers.resolveThemeColor(this, 2130969190, 2131100412));
                ((TextView) binding.title).setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, drawable, (Drawable) null);
            }
            int dimensionPixelSize = getResources().getDimensionPixelSize(2131165617);
            ((TextView) binding.title).setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
            ((TextView) binding.title).setClickable(true);
        } else {
            ((TextView) binding.title).setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
            ((TextView) binding.title).setPadding(0, 0, 0, 0);
            ((TextView) binding.title).setClickable(false);
        }
        ((Toolbar) binding.toolbar).setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on request code, and 1080 is accepted and ignored. Subscribe (1040) and settings
     * (1022) close the drawer whatever the result; the other codes act only on a result code of -1
     * with data. Intake (1004), 1009 and 1047 rebuild the section keeping diary state, while the
     * account screen (1011) rebuilds only the header.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1080) {
        } else if (requestCode == 1040) {
            closeDrawer();
            if (resultCode == -1 && intent != null) {
                refreshSection(true);
            }
        } else if (resultCode == -1 && requestCode == 1009 && intent != null) {
            boolean booleanExtra = intent.getBooleanExtra("com.zalrano.hydrocoach.result.recreate", false);
            if (booleanExtra) {
                refreshSection(true);
            }
        } else if (resultCode == -1 && requestCode == 1004 && intent != null) {
            boolean booleanExtra2 = intent.getBooleanExtra("intake.recreate", false);
            if (booleanExtra2) {
                refreshSection(true);
            }
        } else if (resultCode == -1 && requestCode == 1047 && intent != null) {
            refreshSection(true);
        } else if (resultCode == -1 && requestCode == 1011 && intent != null) {
            boolean booleanExtra3 = intent.getBooleanExtra("profile.updated", false);
            if (booleanExtra3) {
                buildProfileHeader();
            }
        } else if (requestCode == 1022) {
            closeDrawer();
            if (resultCode == -1 && intent != null) {
                // Settings results are ranked: recreating the activity comes before refreshing the
                // section, which comes before rebuilding only the header. Only the first extra
                // that is true is acted on.
                boolean booleanExtra4 = intent.getBooleanExtra("pref.recreate.main", false);
                if (booleanExtra4) {
                    recreate();
                } else {
                    boolean booleanExtra5 = intent.getBooleanExtra("pref.refresh.main", false);
                    if (booleanExtra5) {
                        refreshSection(true);
                    } else {
                        boolean booleanExtra6 = intent.getBooleanExtra("pref.update.nav.header", false);
                        if (booleanExtra6) {
                            buildProfileHeader();
                        }
                    }
                }
            }
        }
    }

    /**
     * Back first closes an open drawer with animation, then lets the diary handle it. From
     * sections 3, 4 and 5 it selects drawer item 20, the diary row built in onCreate, with its
     * listener fired, instead of leaving. Otherwise the default back runs.
     */
    @Override
    public final void onBackPressed() {
        Drawer drawerViews = drawer;
        if (drawerViews != null && drawerViews.isDrawerOpen()) {
            DrawerLayout drawerLayout = drawer.getDrawerLayout();
            // With the drawer open but no layout, the press is still consumed.
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(8388611, true);
                return;
            }
            return;
        }
        DiaryFragment currentDiary = diaryFragment;
        if (currentDiary == null || !currentDiary.showPageIfUnlocked(false)) {
            int section = currentNavSection;
            if ((section == 3 || section == 5 || section == 4) && drawer != null && !isFinishing() && AnalyticsLogger.isReady()) {
                drawer.setSelection(20, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Finds the three required views by hand. missingId holds the id being looked up, so the
     * exception at the end names the first view that is absent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131623979, null, false);
        int missingId = 2131427579;
        FrameLayout contentFrame = (FrameLayout) view.findViewById(2131427579);
        if (contentFrame != null) {
            FrameLayout root = (FrameLayout) view;
            missingId = 2131428479;
            Toolbar toolbar = (Toolbar) view.findViewById(2131428479);
            if (toolbar != null) {
                missingId = 2131428480;
                TextView title = (TextView) view.findViewById(2131428480);
                if (title != null) {
                    binding = new Binding(root, contentFrame, toolbar, title);
                    // When any of these holds, onCreate stops with binding set but no content
                    // view, launch extras, drawer or navigation.
                    if (!logging.ErrorLogger.isEnabled(this, TAG) || com.bumptech.glide.HydroCoachUtils.isProVersionInstalled(this) || AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
                        return;
                    }
                    // Fragments restored from saved state are dropped so the sections are built
                    // again.
                    if (savedInstanceState != null) {
                        removeOldFragments();
                    }
                    // Saved state wins over launch extras. The intent is read only on a fresh
                    // start, and the saved bundle carries just the caller and section.
                    if (savedInstanceState == null && getIntent() != null) {
                        readLaunchExtras(getIntent().getExtras());
                    } else {
                        readLaunchExtras(savedInstanceState);
                    }
                    // The toolbar becomes the action bar with its own title hidden; the title
                    // TextView in binding shows titles instead.
                    setSupportActionBar((Toolbar) binding.toolbar);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        getSupportActionBar().setTitle("");
                    }
                    ((Toolbar) binding.toolbar).setBackgroundColor(ThemeHelpers.resolveThemeColor(this, 2130969206, 2131100422));
                    setContentView((FrameLayout) binding.root);
                    Binding views = binding;
                    Toolbar drawerToolbar = views.toolbar;
                    FrameLayout drawerContainer = views.content;
                    // Profile pictures in the drawer header are loaded with Glide.
                    DrawerImageLoader.init(new AbstractDrawerImageLoader() {
                        @Override
                        public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                            Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
                        }

                        @Override
                        public void cancel(ImageView imageView) {
                            Glide.with(imageView.getContext()).clear(imageView);
                        }
                    });
                    // Inflated with the content frame as parent for its layout params, but not
                    // attached to it.
                    DrawerLayout drawerLayout = (DrawerLayout) getLayoutInflater().inflate(2131624133, drawerContainer, false);
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, drawerToolbar, com.mikepenz.materialdrawer.R.string.material_drawer_open, com.mikepenz.materialdrawer.R.string.material_drawer_close);
                    // The drawer indicator stays hidden until navigateOnStart or onAccessGranted
                    // enables it.
                    toggle.setDrawerIndicatorEnabled(false);

                    // account header: the header image follows the dark or light theme; the
                    // profile picture opens the account (HeaderClickListener), the selection view
                    // goes to ActivityListener. With a single profile there is no profile list.
                    int headerImageRes = ThemeHelpers.isDarkTheme(this) ? 2131232050 : 2131232051;
                    accountHeader = new AccountHeaderBuilder()
                            .withActivity(this)
                            .withHeaderBackground(headerImageRes)
                            .withTextColor(ThemeHelpers.resolveThemeColor(this, 2130969157, 2131100379))
                            .withOnAccountHeaderProfileImageListener(new HeaderClickListener(this, 15))
                            .withOnAccountHeaderSelectionViewClickListener(new ActivityListener(this))
                            .withSelectionListEnabledForSingleProfile(false)
                            .withSelectionListEnabled(false)
                            .withSavedInstance(savedInstanceState)
                            .build();

                    // drawer items
                    ArrayList<IDrawerItem> drawerItems = new ArrayList<>();
                    // Items appear in list order. The identifiers are the nav section event codes,
                    // so 41 for pro still sits after 120 for partner.
                    PrimaryDrawerItem diaryItem = createDrawerItem(2131231891);
                    diaryItem.withName(2131952502);
                    diaryItem.withIdentifier(20);
                    drawerItems.add(diaryItem);
                    PrimaryDrawerItem statsItem = createDrawerItem(2131231879);
                    statsItem.withIdentifier(30);
                    statsItem.withName(2131952511);
                    drawerItems.add(statsItem);
                    PrimaryDrawerItem achievementsItem = createDrawerItem(2131231705);
                    achievementsItem.withIdentifier(40);
                    achievementsItem.withName(2131952501);
                    drawerItems.add(achievementsItem);
                    // The partner row appears unless the showSceltaNav preference is false. The
                    // value is cached in showPartnerNav after the first read.
                    AppPreferences navPreferences = AppPreferences.getInstance(this);
                    if (navPreferences.showPartnerNav == null) {
                        navPreferences.showPartnerNav = navPreferences.prefs.getBoolean("showSceltaNav", true);
                    }
                    if (navPreferences.showPartnerNav) {
                        PrimaryDrawerItem partnerNavItem = createDrawerItem(2131231803);
                        partnerNavItem.withIdentifier(120);
                        partnerNavItem.withName(2131953146);
                        // Rows that only start an action are not selectable, so the highlight
                        // stays on the section being shown.
                        partnerNavItem.withSelectable(false);
                        drawerItems.add(partnerNavItem);
                    }
                    PrimaryDrawerItem proItem = createDrawerItem(2131231807);
                    proItem.withIdentifier(41);
                    proItem.withName(2131952512);
                    BadgeStyle badgeStyle = new BadgeStyle()
                            .withTextColor(ThemeHelpers.resolveThemeColor(this, 2130969166, 2131100388))
                            .withColor(ThemeHelpers.resolveThemeColor(this, 2130969165, 2131100387))
                            .withCornersDp(20)
                            .withPaddingLeftRightDp(8)
                            .withPaddingTopBottomDp(2);
                    proItem.withBadgeStyle(badgeStyle);
                    // The badge text is null once the team screen was opened, which hides the badge.
                    String badgeText = AppPreferences.getInstance(this).getLaunchedTeam() ? null : getString(2131953126);
                    proItem.withBadge(badgeText);
                    drawerItems.add(proItem);
                    DividerDrawerItem divider = new DividerDrawerItem();
                    divider.withIdentifier(70);
                    drawerItems.add(divider);
                    PrimaryDrawerItem moreItem = createDrawerItem(2131231914);
                    moreItem.withIdentifier(80);
                    moreItem.withName(2131952510);
                    moreItem.withSelectable(false);
                    drawerItems.add(moreItem);
                    PrimaryDrawerItem challengeItem = createDrawerItem(2131231908);
                    challengeItem.withIdentifier(130);
                    String challengeDescription = getString(2131952905);
                    challengeItem.withName(challengeDescription);
                    challengeItem.withSelectable(false);
                    drawerItems.add(challengeItem);
                    PrimaryDrawerItem shareItem = createDrawerItem(2131231915);
                    shareItem.withIdentifier(110);
                    String shareDescription = getString(2131951757);
                    shareItem.withName(shareDescription);
                    shareItem.withSelectable(false);
                    drawerItems.add(shareItem);

                    // drawer: built into the content root around the screen set above (so
                    // setContentView must have run), with the toggle built above, no item
                    // preselected (the nav section is selected once the session is ready) and the
                    // saved selection restored.
                    drawer = new DrawerBuilder()
                            .withActivity(this)
                            .withTranslucentStatusBar(true)
                            .withToolbar(drawerToolbar)
                            .withAccountHeader(accountHeader)
                            .withStickyFooterShadow(false)
                            .withSliderBackgroundColor(ThemeHelpers.resolveThemeColor(this, 2130969155, 2131100377))
                            .withActionBarDrawerToggleAnimated(true)
                            .withDrawerLayout(drawerLayout)
                            .withActionBarDrawerToggle(true)
                            .withActionBarDrawerToggle(toggle)
                            .withDrawerItems(drawerItems)
                            .withSelectedItem(-1)
                            .withOnDrawerItemClickListener(new ActivityListener(this))
                            .withDelayOnDrawerClose(60)
                            .withSavedInstance(savedInstanceState)
                            .build();
                    // The same handler serves the toolbar's navigation button and the toggle,
                    // which calls its listener while the drawer indicator is disabled, so both
                    // behave alike.
                    ClickHandler navigationClickListener = new ClickHandler(this, 9);
                    drawerToolbar.setNavigationOnClickListener(navigationClickListener);
                    ActionBarDrawerToggle drawerToggle = drawer.getActionBarDrawerToggle();
                    drawerToggle.setToolbarNavigationClickListener(navigationClickListener);
                    // Alpha ranges from 0 to 255, so the arrow icon is drawn partly transparent.
                    drawerToggle.getDrawerArrowDrawable().setAlpha(138);
                    toggle.syncState();
                    W4.SecurityProviderInstallListener taskOption = new W4.SecurityProviderInstallListener(3);
                    // The security provider update must be started from the UI thread. This check
                    // throws otherwise.
                    Preconditions.checkMainThread("Must be called on the UI thread");
                    // The outcome is reported to the listener asynchronously.
                    ProviderInstaller.installIfNeededAsync(this, taskOption);
                    // started is false so the first onResume or session callback runs
                    // navigateOnStart.
                    started = false;
                    onSyncReady();
                    return;
                }
            }
        }
        // Reached only when one of the three required views is absent.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        AdManager adManager = (AdManager) I4.AdsProviderHolder.getProvider();
        // Ad state for slot 10 lives in a shared AdManager. Clearing the full-screen callbacks and
        // entries here keeps destroyed-activity callbacks from firing and lets the ads be
        // collected. (The AdManager caches interstitials only: no rewarded ads.)
        adManager.loadingIds.remove(10);
        SparseArray interstitialAds = adManager.loadedAds;
        InterstitialAd interstitialAd = (InterstitialAd) interstitialAds.get(10);
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAds.remove(10);
            adManager.loadedAt.remove(10);
        }
        // Pending callbacks for slot 10 are dropped even when no ad was loaded.
        adManager.pendingCallbacks.remove(10);
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        // During initial data sync the new intent is passed on without being read. Otherwise old
        // fragments and dialogs are removed, the extras are decoded, and started is reset so that
        // the onResume that follows navigates again with the new launch.
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            super.onNewIntent(intent);
            return;
        }
        started = false;
        removeOldFragments();
        readLaunchExtras(intent == null ? null : intent.getExtras());
        super.onNewIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While initial data sync is pending nothing is set up, and onIntroReady is not called
        // either.
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            return;
        }
        // Before navigation the drawer selection is cleared to -1, which onAccessGranted treats as
        // nothing selected. The indicator and toolbar are hidden until a section sets its title.
        // Navigation runs now if the session is ready; otherwise it waits for onAccessChecked or
        // onAccessGranted.
        if (!started && AnalyticsLogger.isLoaded()) {
            Drawer drawerViews = drawer;
            if (drawerViews != null) {
                drawerViews.setSelection(-1L, false);
                ActionBarDrawerToggle drawerToggle = null;
                if (drawer != null) {
                    drawerToggle = drawer.getActionBarDrawerToggle();
                }
                if (drawerToggle != null) {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                }
            }
            ((Toolbar) binding.toolbar).setVisibility(View.GONE);
            if (!started && AnalyticsLogger.isReady()) {
                navigateOnStart();
            }
        }
        onIntroReady();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the caller and the on-screen section are saved, in the encoded forms
        // readLaunchExtras decodes. Pending intake, pro, sign-in and shortcut actions are not kept
        // across recreation.
        outState.putInt("main.callerid", EnumMappers.toErrorCode(caller));
        outState.putInt("main.navsection", EnumMappers.toEventCode(currentNavSection));
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onAccessChecked() {
        // Runs only while resumed and not finishing. For users who are shown ads, it requests
        // consent information and starts ads at once when ads may already be requested. The rest
        // matches onAccessGranted, except that navigateOnStart is called even when started is
        // already true.
        if (!isResumedAndNotFinishing()) {
            return;
        }
        if (UserData.getShowAds(AnalyticsLogger.getState().data)) {
            consentHandler = new MixedTaskHandler(this);
            consentHandler.requestConsentInfo(this, new ConsentCallback(this, false));
            if (consentHandler.consentInformation.canRequestAds()) {
                initAds();
            }
        }
        AppPreferences.getInstance(this).updateDaysInUse();
        if (AnalyticsLogger.isLoaded()) {
            Bundle createScheduleBundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
            createScheduleBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
            createScheduleBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            if (Build.VERSION.SDK_INT >= 26) {
                Context applicationContext = getApplicationContext();
                Intent serviceIntent = new Intent(this, UpdatePeripheryForegroundService.class);
                serviceIntent.putExtras(createScheduleBundle);
                ContextCompat.startForegroundService(applicationContext, serviceIntent);
            } else {
                getApplicationContext().startService(UpdatePeripheryService.createIntent(this, createScheduleBundle));
            }
        }
        buildProfileHeader();
        setupDrawer();
        navigateOnStart();
    }

    /** The section (drawer row) an older screen reports showing when it resumes: dashboard 2, blog 3, no ads 6. */
    public int attachedSection = -1;

    /**
     * Stores the reported section only; currentNavSection and the drawer selection are not
     * changed.
     */
    public void setCurrentSection(int section) {
        attachedSection = section;
    }

    public void onSectionAttached(int section) {
        setCurrentSection(section);
    }

    /** The value, or the default when it is empty. */
    public static String valueOrDefault(String value, String defaultValue) {
        // Null and a zero-length string both count as empty.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
