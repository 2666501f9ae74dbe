package com.zalrano.hydrocoach.ui;

import app.achievements.AchievementsFragment;
import ads.AdInitListener;
import app.ads2.AdManager;
import adsapi.AdsProvider;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import bundles.ReminderBundles;
import consent.ConsentCallback;
import app.handlers.MixedTaskHandler;
import app.intake.listeners.DismissDialogListener;
import app.diary.DiaryFragment;
import diary.DiaryHost;
import app.diary.DiaryPage;
import app.diary.DiaryPageController;
import app.diary.DiaryPieClickHandler;
import diaryday.DiaryDay;
import app.widget.intent.DrinkLogCrud;
import g6.EnumMappers;
import enumsupport.EnumOrdinals;
import com.google.firebase.database.DataSnapshot;
import header.HeaderClickListener;
import mainui.ActivityListener;
import app.paywall.MainHost;
import mainui.PaywallClickListener;
import mainui.PrintPromoClickListener;
import mainui.ProStateRunnable;
import mainui.PromoSwitchListener;
import navigation.NavigationClickListener;
import app.notification.DrinkNotifications;
import partner.PartnerFragment;
import app.numberinput.ReminderTimePickerDialog;
import app.prefs2.AppPreferences;
import app.model.ProductSku;
import sections.StartupCheckTask;
import sections.StatisticsFragment;
import servicestart.ServiceStarter;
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
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.services.UpdatePeripheryForegroundService;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.zzbct;
import com.google.android.gms.internal.ads.zzbdc;
import com.google.android.gms.internal.ads.zzbfa;
import com.google.android.gms.internal.ads.zzbpk;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.common.util.concurrent.v_2;
import com.google.common.util.concurrent.w_2;
import com.google.firebase.auth.FirebaseAuth;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseDrawerActivity implements MainHost {

    public static final String TAG = ValueUtils.makeLogTag("MainActivity");
    public A7.f_2 binding;
    public MixedTaskHandler consentHandler;
    public int caller = EnumMappers.UNKNOWN_ERROR_CODE;
    public int proSection = 15;
    public int navSection = 2;
    public boolean startIntake = false;
    public String cupSizeId = null;
    public boolean startSignIn = false;
    public DiaryDay diaryDay = null;
    public boolean openAutoWeather = false;
    public int verticalPagePos = 1;
    public int currentNavSection = 2;
    public DiaryFragment diaryFragment = null;
    public boolean started = false;
    public boolean stateFlag = false;
    public j.j_2 promoDialog = null;
    public j.j_2 infoDialog = null;
    public ReminderTimePickerDialog pickerDialog = null;
    public ReminderTimePickerDialog inputDialog = null;
    /**
     * Activity result launchers must be registered before the activity is started, which is why
     * this one is created in a field initializer and not on demand.
     */
    public final g.c_2 introLauncher = registerForActivityResult(new Z2.e_2(0), new ActivityListener(this));

    public MainActivity() {
        super("MainActivity");
        dataListener = null;
        profileListener = null;
        settingsListener = null;
    }

    public static PendingIntent createPendingIntent(Context context, int callerId) {
        // Intents that differ only in extras resolve to the same PendingIntent for a given request
        // code. Request code 4 is shared by every intent from this factory.
        return PendingIntent.getActivity(context, 4, buildLaunchIntent(context, callerId, System.currentTimeMillis(), true, EnumMappers.PRO_SECTION_NONE, null), 201326592);
    }

    public static Intent createIntent(Context context, int callerId) {
        return buildLaunchIntent(context, callerId, System.currentTimeMillis(), false, EnumMappers.PRO_SECTION_NONE, null);
    }

    public static Intent buildLaunchIntent(Context context, int callerId, long day, boolean openIntake, int proSectionId, String cupSize) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Each extra is encoded through EnumMappers and decoded with the matching reverse mapper
        // in readLaunchExtras. The keys and mappers must stay in step on both sides.
        intent.putExtra("main.callerid", EnumMappers.toErrorCode(callerId));
        // The nav section is always the same fixed section for intents built here.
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
     * The caller-supplied request code keeps separate pending intents from overwriting one
     * another.
     */
    public static PendingIntent createPendingIntentForRequest(Context context, int callerId, int requestCode, int proSectionId) {
        return PendingIntent.getActivity(context, requestCode, buildLaunchIntent(context, callerId, System.currentTimeMillis(), false, proSectionId, null), 201326592);
    }

    /**
     * Runs only while the activity is resumed and not finishing. On the first pass it performs the
     * launch navigation. Later passes only re-enable the toggle.
     */
    @Override
    public final void onAccessGranted() {
        if (isResumedAndNotFinishing()) {
            AppPreferences.getInstance(this).updateDaysInUse();
            if (TextUtils.isEmpty(SessionData.currentProfile().partnerId)) {
                Bundle createScheduleBundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
                createScheduleBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
                createScheduleBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                if (Build.VERSION.SDK_INT >= 26) {
                    Context applicationContext = getApplicationContext();
                    Intent serviceIntent = new Intent(this, UpdatePeripheryForegroundService.class);
                    serviceIntent.putExtras(createScheduleBundle);
                    ServiceStarter.startForegroundService(applicationContext, serviceIntent);
                } else {
                    getApplicationContext().startService(UpdatePeripheryService.createIntent(this, createScheduleBundle));
                }
            }
            buildProfileHeader();
            setupDrawer();
            if (!started) {
                navigateOnStart();
            } else {
                ((A7.j_2) drawer.b).r.g(true);
                // -1 means no drawer item is selected, as set by onResume. The saved nav section
                // is reselected in that case.
                if (drawer.h() == -1L) {
                    drawer.q(EnumMappers.toEventCode(navSection), false);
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
        // Only failures are shown, and the message text is ignored in favour of a fixed string.
        if (!success) {
            Toast.makeText(this, 2131951998, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onProStateChanged(boolean changed, boolean adsRemoved) {
        if (AnalyticsLogger.isLoaded()) {
            // Shows the ads-removed dialog when the ad setting is already off. Otherwise a change
            // is handled by posting a refresh.
            if (adsRemoved && !UserData.getShowAds(AnalyticsLogger.getState().data)) {
                D6.a_2 alertDialogBuilder = new D6.a_2(this);
                alertDialogBuilder.r(2131952006);
                String message = getString(2131952004) + " " + ValueUtils.codePointToString(128166);
                j.g_2 params = (j.g_2) alertDialogBuilder.c;
                params.g = message;
                params.n = true;
                alertDialogBuilder.o(getString(android.R.string.ok), new DismissDialogListener(17));
                ((j.g_2) alertDialogBuilder.c).p = new PaywallClickListener(this, 1);
                promoDialog = alertDialogBuilder.b();
                promoDialog.show();
            } else if (changed || adsRemoved) {
                // Posting defers the refresh until after the current callback returns. The
                // no-argument Handler uses the calling thread's Looper, so this must run on a
                // Looper thread.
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
     * Closes the drawer without animation and only when it is open. It is safe to call before the
     * drawer exists.
     */
    public final void closeDrawer() {
        A7.f_2 drawerViews = drawer;
        if (drawerViews != null && ((A7.j_2) drawerViews.b).h != null && drawerViews.j()) {
            ((A7.j_2) drawer.b).h.c(8388611, false);
        }
    }

    /**
     * Runs one pending launch action in this order: pro section, intake, sign-in, cup shortcut,
     * and otherwise the saved nav section. Each one-shot flag is cleared before it is acted on.
     */
    public final void navigateOnStart() {
        started = true;
        // 15 means no pending pro section. The value is reset before acting, so a second call
        // cannot open the same screen twice.
        if (proSection != 15) {
            int section = proSection;
            proSection = 15;
            if (caller == 1) {
                AnalyticsHelper initInstance = AnalyticsHelper.initInstance(this);
                DayRecord entry = AnalyticsLogger.getState().getNotification();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putNotificationParams(bundle, entry);
                initInstance.logEvent(bundle, "drink_noti_touch");
                DrinkNotifications.cancel(this);
            }
            if (caller == 3) {
                AnalyticsHelper.initInstance(this).logEvent(null, "perma_noti_touch_cup");
            }
            // Pro section 7 opens the intake screen, not the subscribe screen.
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
                DrinkNotifications.cancel(this);
            }
            // This day value is the same one readLaunchExtras reports as "empty" for diary_day.
            startActivityForResult(IntakeActivity.createIntent(this, caller, -5364666000000L, false, 1), 1004);
        } else if (startSignIn) {
            startSignIn = false;
            final Intent createIntent = IntroActivity.createIntent(this);
            introLauncher.a(createIntent);
        } else if (!TextUtils.isEmpty(cupSizeId)) {
            final String str = cupSizeId;
            cupSizeId = null;
            // ShortcutManager exists from API 25, so shortcut usage is reported only there. The
            // drink is logged either way.
            if (Build.VERSION.SDK_INT >= 25) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    shortcutManager.reportShortcutUsed(str);
                }
            }
            DrinkLogCrud.createWithDb(caller, str).observe(this, "DrinkLogShortcut", new ActivityListener(this));
        } else {
            // With no drawer yet, this default branch does nothing except mark the activity as
            // started.
            A7.f_2 drawerViews = drawer;
            if (drawerViews != null) {
                A7.h_2 drawerToggle = ((A7.j_2) drawerViews.b).r;
                if (drawerToggle != null) {
                    drawerToggle.g(true);
                }
                drawer.q(EnumMappers.toEventCode(navSection), false);
                selectNavItem(navSection);
            }
        }
    }

    public final void initAds() {
        // When ads are already initialized, only the SDK start is needed. No listener is stored in
        // that case.
        if (((AdManager) I4.e_2.j()).initialized.get()) {
            I4.e_2.j().startSdk(getApplicationContext());
            return;
        }
        AdsProvider provider = I4.e_2.j();
        Context applicationContext = getApplicationContext();
        ActivityListener listener = new ActivityListener(this);
        AdManager adManager = (AdManager) provider;
        // A null application context returns before the callback is stored, so nothing is started
        // later.
        if (applicationContext == null) {
            return;
        }
        // The callback holds this activity. It is cleared after the SDK is started so the shared
        // AdManager stops referencing the activity.
        adManager.initCallback = listener;
        if (adManager.initialized.get()) {
            ActivityListener callback = adManager.initCallback;
            if (callback != null) {
                Context callbackContext = callback.activity;
                I4.e_2.j().startSdk(callbackContext.getApplicationContext());
                adManager.initCallback = null;
            }
            return;
        }
        AdInitListener initListener = new AdInitListener(adManager);
        Y3.W0_2 settingManager = Y3.W0_2.e();
        // Lock a guards the started (c) and finished (d) flags. While a start is running,
        // listeners are only queued. Once finished, the callback is run straight away.
        synchronized (settingManager.a) {
            // initialization already running: just queue the listener
            if (settingManager.c) {
                settingManager.b.add(initListener);
                return;
            }
            if (settingManager.d) {
                settingManager.d();
                adManager.initialized.set(true);
                ActivityListener callback = adManager.initCallback;
                if (callback != null) {
                    Context callbackContext = callback.activity;
                    I4.e_2.j().startSdk(callbackContext.getApplicationContext());
                    adManager.initCallback = null;
                }
                return;
            }
            // The start is marked under lock a but performed under lock e. A second caller
            // arriving in between only queues its listener.
            settingManager.c = true;
            settingManager.b.add(initListener);
        }
        synchronized (settingManager.e) {
            try {
                settingManager.c(applicationContext);
                settingManager.f.zzs(new Y3.V0_2(settingManager));
                settingManager.f.zzo(new zzbpk());
            } catch (RemoteException e) {
                c4.k.h("MobileAdsSettingManager initialization failed", e);
            }
            zzbdc.zza(applicationContext);
            initThread:
            {
                // The init thread is chosen from flags: background on the first path, the second
                // executor on the other, and otherwise the calling thread.
                if ((Boolean) zzbfa.zza.zze()) {
                    zzbct flag = zzbdc.zzlt;
                    if ((Boolean) Y3.t.d.c.zzb(flag)) {
                        c4.k.b("Initializing on bg thread");
                        c4.c_2.a.execute(new Y3.U0_2(settingManager, 0));
                        break initThread;
                    }
                }
                if ((Boolean) zzbfa.zzb.zze()) {
                    zzbct flag = zzbdc.zzlt;
                    if ((Boolean) Y3.t.d.c.zzb(flag)) {
                        c4.c_2.b.execute(new Y3.U0_2(settingManager, 1));
                    } else {
                        c4.k.b("Initializing on calling thread");
                        settingManager.b();
                    }
                } else {
                    c4.k.b("Initializing on calling thread");
                    settingManager.b();
                }
            }
            Q3.y_2.a(applicationContext);
            applicationContext.getApplicationContext();
            Q3.y_2.a(applicationContext);
            applicationContext.getApplicationContext();
            Q3.y_2.a(applicationContext);
            applicationContext.getApplicationContext();
        }
    }

    @Override
    public final void handleEvent(DataSnapshot event) {
        // Only a change under the "rmdr" key reschedules reminders and rebuilds the section with
        // its diary state kept.
        if (TextUtils.equals(event.getRef().getKey(), "rmdr")) {
            Bundle createScheduleBundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
            createScheduleBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
            createScheduleBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            getApplicationContext().startService(UpdatePeripheryService.createIntent(this, createScheduleBundle));
            refreshSection(true);
        }
    }

    /**
     * Does nothing until the session is ready. With no signed-in user, or when l() is true, the
     * intro opens. Otherwise the account screen opens.
     */
    public final void openSignInOrIntro() {
        if (AnalyticsLogger.isReady()) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
                final Intent createIntent = IntroActivity.createIntent(this);
                introLauncher.a(createIntent);
                return;
            }
            startActivityForResult(new Intent(this, AccountActivity.class), 1011);
        }
    }

    /**
     * A null bundle only clears launchedFromIntent. Every other launch field keeps its current
     * value.
     */
    public final void readLaunchExtras(Bundle bundle) {
        if (bundle == null) {
            AnalyticsLogger.getInstance().launchedFromIntent = false;
            return;
        }
        caller = EnumMappers.toErrorValue(bundle.getInt("main.callerid", -1));
        // The section is found by matching its event code against the extra. When nothing matches,
        // including the default 20 with no match, DEFAULT_NAV_SECTION is used.
        int navSectionId = bundle.getInt("main.navsection", 20);
        int[] sections = EnumOrdinals.values(15);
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
        // main.day only feeds the launch analytics. The diary day is not taken from it.
        long day = bundle.getLong("main.day", System.currentTimeMillis());
        startIntake = bundle.getBoolean("main.startintake", false);
        proSection = EnumMappers.toOperationValue(bundle.getInt("main.prosection", -1));
        cupSizeId = bundle.getString("main.cupsizeid");
        startSignIn = bundle.getBoolean("main.startsignin", false);
        int reengagementDays = bundle.getInt("reengagement_noti_days", -1);
        String string = bundle.getString("reengagement_noti_source");
        Intent intent = getIntent();
        if (intent != null) {
            // These one-shot extras are stripped from the stored intent. A recreate that rereads
            // getIntent() therefore does not repeat the intake, pro screen, sign-in or shortcut
            // drink. Caller and nav section are kept.
            intent.removeExtra("main.cupsizeid");
            intent.removeExtra("main.startintake");
            intent.removeExtra("main.prosection");
            intent.removeExtra("main.startsignin");
            setIntent(intent);
        }
        AppPreferences launchPreferences = AppPreferences.getInstance(this);
        // The launch count is incremented and persisted asynchronously with apply. For example, a
        // stored 4 becomes 5, and the analytics bundle below reads 5.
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
        bundle2.putString("diary_day", day == -5364666000000L ? "empty" : String.valueOf(day));
        bundle2.putBoolean("open_intake", openIntake);
        bundle2.putBoolean("open_sign_in", openSignIn);
        bundle2.putString("launch_pro_section", EnumMappers.proFeatureName(launchProSection));
        bundle2.putInt("reengage_days_since_install", reengagementDays);
        bundle2.putString("reengage_source", TextUtils.isEmpty(string) ? "empty" : string);
        bundle2.putInt("app_launch_count", appLaunchCount);
        initInstance.logEvent(bundle2, "launch_app");
        boolean launchedWithIntake = startIntake;
        // Only the intake flag is exposed to the profile as launchedFromIntent.
        AnalyticsLogger.getInstance().launchedFromIntent = launchedWithIntake;
    }

    /**
     * With keepDiaryState, the diary's day, scroll position and weather panel state are captured
     * here. selectNavItem then reads them once when it rebuilds the diary.
     */
    public final void refreshSection(boolean keepDiaryState) {
        diaryDay = null;
        if (currentNavSection == 2) {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(EnumMappers.sectionName(2, "none"));
            if (findFragmentByTag instanceof DiaryHost) {
                if (keepDiaryState) {
                    DiaryPage currentPage = ((DiaryFragment) ((DiaryHost) findFragmentByTag)).getCurrentPage();
                    DiaryPageController controller = currentPage != null ? currentPage.getController() : null;
                    diaryDay = currentPage != null ? currentPage.getDay() : null;
                    // 1 is the default vertical page position, used when no page is shown.
                    verticalPagePos = currentPage != null ? currentPage.getScrollPosition() : 1;
                    openAutoWeather = currentPage != null && controller != null && controller.isWeatherOpen();
                } else {
                    diaryDay = null;
                    verticalPagePos = 1;
                    openAutoWeather = false;
                }
            }
        }
        // Old fragments are removed before the drawer is rebuilt, so reselecting a section adds a
        // fresh fragment and not a second copy.
        removeOldFragments();
        A7.f_2 drawerViews = drawer;
        if (drawerViews != null) {
            long currentDestination = drawerViews.h();
            buildProfileHeader();
            setupDrawer();
            // The drawer item selected before the rebuild is selected again.
            drawer.q(currentDestination, true);
        }
    }

    /**
     * Nested children of the diary section are removed from the innermost level outward before the
     * section itself. Failures are logged so the dialogs below are still dismissed.
     */
    public final void removeOldFragments() {
        try {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("daily_target_setup_weather");
            if (findFragmentByTag instanceof WeatherChooserFragment) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
                transaction.remove(findFragmentByTag);
                transaction.f();
            }
            Fragment findFragmentByTag2 = getSupportFragmentManager().findFragmentByTag("statistic_export_dialog");
            if (findFragmentByTag2 != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                BackStackRecord transaction2 = new BackStackRecord(supportFragmentManager);
                transaction2.remove(findFragmentByTag2);
                transaction2.f();
            }
            Fragment findFragmentByTag3 = getSupportFragmentManager().findFragmentByTag(EnumMappers.sectionName(2, "none"));
            if (findFragmentByTag3 != null) {
                for (Fragment fragment : (List<Fragment>) findFragmentByTag3.getChildFragmentManager().c.g()) {
                    if (fragment != null) {
                        for (Fragment fragment2 : (List<Fragment>) fragment.getChildFragmentManager().c.g()) {
                            if (fragment2 != null) {
                                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                BackStackRecord transaction3 = new BackStackRecord(childFragmentManager);
                                transaction3.remove(fragment2);
                                transaction3.f();
                            }
                        }
                        FragmentManager childFragmentManager = findFragmentByTag3.getChildFragmentManager();
                        BackStackRecord transaction4 = new BackStackRecord(childFragmentManager);
                        transaction4.remove(fragment);
                        transaction4.f();
                    }
                }
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                BackStackRecord transaction5 = new BackStackRecord(supportFragmentManager);
                transaction5.remove(findFragmentByTag3);
                transaction5.f();
            }
            Fragment findFragmentByTag4 = getSupportFragmentManager().findFragmentByTag(EnumMappers.sectionName(3, "none"));
            if (findFragmentByTag4 != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                BackStackRecord transaction6 = new BackStackRecord(supportFragmentManager);
                transaction6.remove(findFragmentByTag4);
                transaction6.f();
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
     * Returns false without acting when the session is not ready. Ordinals 5 and 9 to 13 open a
     * purchase, review, share or promo and return false, leaving the current section in place.
     */
    public final boolean selectNavItem(int section) {
        if (!AnalyticsLogger.isReady()) {
            return false;
        }
        int typeOf = EnumOrdinals.ordinal(section);
        if (typeOf == 0) {
            return true;
        }
        if (typeOf == 5) {
            AppPreferences appPreferences = AppPreferences.getInstance(this);
            ProductSku sku = ProductSku.NO_ADS;
            // The checkout count is incremented before it is read, so the event includes this
            // attempt. For example, 2 earlier checkouts report 3.
            appPreferences.incrementCheckoutTotalCount(sku);
            AnalyticsHelper initInstance = AnalyticsHelper.initInstance(this);
            int checkoutTotalCount = AppPreferences.getInstance(this).getCheckoutTotalCount(sku);
            AnalyticsUser launchStatistics = AppPreferences.getInstance(this).getLaunchStatistics();
            Bundle bundle = new Bundle();
            bundle.putString("caller", EnumMappers.screenName(24));
            bundle.putString("item_id", "no_ads");
            bundle.putString("item_name", sku.getDescription());
            bundle.putInt("begin_checkout_total_count", checkoutTotalCount);
            AnalyticsHelper.putDiscountParams(launchStatistics, bundle);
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
            // The review flow is tried first, with the intent from v_2.j as the fallback.
            if (!AdsProvider.tryStartReview(this)) {
                startActivity(v_2.j(this));
            }
            return false;
        }
        switch (typeOf) {
            case 11:
                startActivity(v_2.j(this));
                return false;
            case 12: {
                AnalyticsHelper.initInstance(this).logEvent(null, "scelta_nav_item_pressed");
                View promoView = getLayoutInflater().inflate(2131624030, null);
                promoView.findViewById(2131428303).setOnClickListener(new DiaryPieClickHandler(this, 7));
                ((SwitchCompat) promoView.findViewById(2131428341)).setOnCheckedChangeListener(new PromoSwitchListener());
                D6.a_2 alertDialogBuilder = new D6.a_2(this);
                alertDialogBuilder.s(promoView);
                j.g_2 params = (j.g_2) alertDialogBuilder.c;
                params.n = true;
                params.p = new PaywallClickListener(this, 0);
                alertDialogBuilder.b().show();
                return false;
            }
            case 13:
                AnalyticsHelper.initInstance(this).logEvent(null, "hcprintchallenge_nav_pressed");
                showPrintChallengePromo();
                return false;
            default:
                break;
        }
        // currentNavSection changes only for ordinals that reach this point. Only ordinals 1 to 4
        // get a fragment, and the others return true with nothing replaced.
        currentNavSection = section;
        Fragment fragment = null;
        int typeOf2 = EnumOrdinals.ordinal(section);
        if (typeOf2 == 1) {
            DiaryDay day = diaryDay;
            boolean openWeather = openAutoWeather;
            int pagePosition = verticalPagePos;
            DiaryFragment newDiaryFragment = new DiaryFragment();
            // Diary arguments are set only when a day was captured. Otherwise the diary opens with
            // its own defaults.
            if (day != null) {
                Bundle bundle2 = new Bundle();
                bundle2.putLong("diary.diaryday", day.date.e());
                bundle2.putBoolean("diary.open.auto.weather", openWeather);
                bundle2.putInt("diary.vertical.page.pos", pagePosition);
                newDiaryFragment.setArguments(bundle2);
            }
            // The captured diary state is a one-time handoff and is reset after use.
            diaryDay = null;
            openAutoWeather = false;
            verticalPagePos = 1;
            fragment = newDiaryFragment;
        } else if (typeOf2 == 2) {
            fragment = new StatisticsFragment();
        } else if (typeOf2 == 3) {
            fragment = new AchievementsFragment();
        } else if (typeOf2 == 4) {
            fragment = new PartnerFragment();
        }
        if (fragment == null) {
            return true;
        }
        String sectionName = EnumMappers.sectionName(section, "none");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
        // The fragment is tagged with its section name. refreshSection and removeOldFragments find
        // it by that tag.
        transaction.replace(2131427579, fragment, sectionName);
        transaction.e(true);
        return false;
    }

    public final void showPrintChallengePromo() {
        // Records the show time and increments the show count. The count is loaded from prefs when
        // not cached, so a stored 2 becomes 3.
        AppPreferences shownPreferences = AppPreferences.getInstance(this);
        shownPreferences.printablePromoLastShown = System.currentTimeMillis();
        shownPreferences.prefs.edit().putLong("printable_challenge_promo_last_shown", shownPreferences.printablePromoLastShown).apply();
        AppPreferences countPreferences = AppPreferences.getInstance(this);
        Integer promoCount = countPreferences.printablePromoCount;
        SharedPreferences sharedPreferences = countPreferences.prefs;
        if (promoCount == null) {
            countPreferences.printablePromoCount = sharedPreferences.getInt("printable_challenge_promo_count", 0);
        }
        countPreferences.printablePromoCount = countPreferences.printablePromoCount.intValue() + 1;
        sharedPreferences.edit().putInt("printable_challenge_promo_count", countPreferences.printablePromoCount).apply();
        View promoView = getLayoutInflater().inflate(2131624026, null);
        promoView.findViewById(2131428337).setOnClickListener(new PrintPromoClickListener());
        D6.a_2 alertDialogBuilder = new D6.a_2(this);
        alertDialogBuilder.s(promoView);
        ((j.g_2) alertDialogBuilder.c).n = true;
        alertDialogBuilder.b().show();
    }

    /**
     * Does nothing before binding exists. The title background uses backgroundRes first, then
     * backgroundColor, then the theme colour. The toolbar uses backgroundColor or the theme colour
     * only, and a null elevationRes means 0.
     */
    public final void setToolbarTitle(String str, boolean clickable, Integer gravity, Integer elevationRes, Integer backgroundColor, Integer backgroundRes) {
        A7.f_2 views = binding;
        if (views == null) {
            return;
        }
        ((TextView) views.f).setText(str);
        ((Toolbar) binding.e).setVisibility(View.VISIBLE);
        setTitleDrawable(clickable);
        q.U0_2 layoutParams = (q.U0_2) ((TextView) binding.f).getLayoutParams();
        layoutParams.a = gravity;
        ((TextView) binding.f).setLayoutParams(layoutParams);
        if (backgroundRes == null) {
            if (backgroundColor == null) {
                ((TextView) binding.f).setBackgroundColor(w_2.P(this, 2130969206, 2131100422));
            } else {
                ((TextView) binding.f).setBackgroundColor(backgroundColor);
            }
        } else {
            ((TextView) binding.f).setBackgroundResource(backgroundRes);
        }
        float elevation = elevationRes == null ? 0.0F : getResources().getDimension(elevationRes.intValue());
        ((Toolbar) binding.e).setElevation(elevation);
        if (backgroundColor == null) {
            ((Toolbar) binding.e).setBackgroundColor(w_2.P(this, 2130969206, 2131100422));
        } else {
            ((Toolbar) binding.e).setBackgroundColor(backgroundColor);
        }
        ((Toolbar) binding.e).setVisibility(View.VISIBLE);
    }

    /**
     * Expects binding to be set. Clickable titles get a trailing icon, padding and click handling,
     * and the other case clears all three.
     */
    public final void setTitleDrawable(boolean clickable) {
        if (clickable) {
            Drawable drawable = K.e_2.getDrawable(this, 2131231877);
            if (drawable != null) {
                drawable.setTint(w_2.P(this, 2130969190, 2131100412));
                ((TextView) binding.f).setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, drawable, (Drawable) null);
            }
            int dimensionPixelSize = getResources().getDimensionPixelSize(2131165617);
            ((TextView) binding.f).setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
            ((TextView) binding.f).setClickable(true);
        } else {
            ((TextView) binding.f).setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
            ((TextView) binding.f).setPadding(0, 0, 0, 0);
            ((TextView) binding.f).setClickable(false);
        }
        ((Toolbar) binding.e).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 1080 is deliberately ignored.
        if (requestCode == 1080) {
        } else if (requestCode == 1040) {
            // The subscribe screen closes the drawer whatever its result. A refresh follows only
            // on a returned result with data.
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

    @Override
    public final void onBackPressed() {
        A7.f_2 drawerViews = drawer;
        // An open drawer is closed first, and that press is consumed.
        if (drawerViews != null && drawerViews.j()) {
            A7.j_2 drawerBuilder = (A7.j_2) drawer.b;
            DrawerLayout drawerLayout = drawerBuilder.h;
            if (drawerLayout != null) {
                drawerLayout.c(drawerBuilder.n, true);
                return;
            }
            return;
        }
        DiaryFragment currentDiary = diaryFragment;
        // The diary gets the first chance to consume back, by hiding its current page.
        if (currentDiary == null || !currentDiary.hideCurrentPage(false)) {
            int section = currentNavSection;
            // From sections 3, 4 or 5, back selects drawer item 20, the diary item built in
            // onCreate, and does not leave the activity.
            if ((section == 3 || section == 5 || section == 4) && drawer != null && !isFinishing() && AnalyticsLogger.isReady()) {
                drawer.q(20, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= 31 ? new T.b_2(this) : new d1.j_2(this, 19)).y();
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131623979, null, false);
        // missingId tracks the id currently being looked up. If a required view is absent, the
        // exception at the end of this method names the first missing one.
        int missingId = 2131427579;
        FrameLayout contentFrame = (FrameLayout) logging.ErrorLogger.findChildViewById(view, 2131427579);
        if (contentFrame != null) {
            FrameLayout root = (FrameLayout) view;
            missingId = 2131428479;
            Toolbar toolbar = (Toolbar) logging.ErrorLogger.findChildViewById(view, 2131428479);
            if (toolbar != null) {
                missingId = 2131428480;
                TextView title = (TextView) logging.ErrorLogger.findChildViewById(view, 2131428480);
                if (title != null) {
                    binding = new A7.f_2(root, contentFrame, root, toolbar, title, 6);
                    final View content = findViewById(android.R.id.content);
                    content.getViewTreeObserver().addOnPreDrawListener(new H.f_2(content, 2));
                    // This early return leaves binding set but creates no content view, drawer or
                    // accountHeader. Every later use of drawer must allow for null, which the
                    // other methods check.
                    if (!logging.ErrorLogger.isEnabled(this, TAG) || com.bumptech.glide.d_2.i(this) || AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
                        return;
                    }
                    // A restored activity brings back its old section fragments and dialogs. They
                    // are removed before a section is chosen again, so duplicates do not stack in
                    // the content frame.
                    if (savedInstanceState != null) {
                        removeOldFragments();
                    }
                    // Launch extras win over saved state. The saved bundle is read only when there
                    // is no intent, and it carries just the caller and section.
                    if (getIntent() != null) {
                        readLaunchExtras(getIntent().getExtras());
                    } else {
                        readLaunchExtras(savedInstanceState);
                    }
                    setSupportActionBar((Toolbar) binding.e);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().n();
                        getSupportActionBar().s("");
                    }
                    ((Toolbar) binding.e).setBackgroundColor(w_2.P(this, 2130969206, 2131100422));
                    setContentView((FrameLayout) binding.b);
                    A7.f_2 views = binding;
                    Toolbar drawerToolbar = (Toolbar) views.e;
                    FrameLayout drawerContainer = (FrameLayout) views.c;
                    x5.e_2 loaderDelegate = new x5.e_2(26);
                    g2.b_2.d = new g2.b_2(loaderDelegate, 5);
                    DrawerLayout drawerLayout = (DrawerLayout) getLayoutInflater().inflate(2131624133, drawerContainer, false);
                    A7.h_2 toggle = new A7.h_2(this, this, drawerLayout, drawerToolbar, 1);
                    toggle.g(false);

                    // account header
                    A7.d_2 headerBuilder = new A7.d_2();
                    headerBuilder.n = false;
                    headerBuilder.o = -1;
                    headerBuilder.u = true;
                    headerBuilder.v = true;
                    headerBuilder.A = new A7.a_2(headerBuilder, 0);
                    headerBuilder.B = new A7.a_2(headerBuilder, 1);
                    headerBuilder.C = new A7.b_2(headerBuilder, 0);
                    headerBuilder.D = new A7.b_2(headerBuilder, 1);
                    headerBuilder.E = new A7.a_2(headerBuilder, 2);
                    headerBuilder.F = new d1.j_2(headerBuilder, 1);
                    headerBuilder.G = new x5.e_2(headerBuilder);
                    headerBuilder.p = this;
                    int headerImageRes = w_2.U(this) ? 2131232050 : 2131232051;
                    B7.d_2 headerImage = new B7.d_2(0, (byte) 0);
                    headerImage.b = headerImageRes;
                    headerBuilder.r = headerImage;
                    headerBuilder.q = B7.b_2.d(w_2.P(this, 2130969157, 2131100379));
                    headerBuilder.u = false;
                    headerBuilder.z = savedInstanceState;
                    headerBuilder.v = false;
                    headerBuilder.t = new ActivityListener(this);
                    headerBuilder.s = new HeaderClickListener(this, 15);
                    if (headerBuilder.w == null) {
                        Activity headerActivity = headerBuilder.p;
                        if (headerActivity == null) {
                            throw new RuntimeException("please pass an activity first to use this call");
                        }
                        headerBuilder.w = headerActivity.getLayoutInflater().inflate(2131624136, null, false);
                    }
                    headerBuilder.b = headerBuilder.w.findViewById(2131427951);
                    headerBuilder.a = (Guideline) headerBuilder.w.findViewById(2131427993);
                    int headerMinHeight = headerBuilder.p.getResources().getDimensionPixelSize(2131165515);
                    int statusBarHeight = I4.e_2.t(true, headerBuilder.p);
                    // Header height is 0.5625 of Q5.b_2.o, but never less than the minimum height
                    // plus the status bar. For example, 640 gives 360, and 360 - 24 = 336 is above
                    // a 168 minimum, so it stays 360. With 320, 180 - 24 = 156 is below 168, so
                    // the height becomes 168 + 24 = 192.
                    int headerHeight = (int) (Q5.b_2.o(headerBuilder.p) * 0.5625);
                    // The guideline sits at the status bar height so the header content starts
                    // below it.
                    headerBuilder.a.setGuidelineBegin(statusBarHeight);
                    if (headerHeight - statusBarHeight <= headerMinHeight) {
                        headerHeight = headerMinHeight + statusBarHeight;
                    }
                    View headerView = headerBuilder.w;
                    if (headerView != null) {
                        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = headerHeight;
                            headerBuilder.w.setLayoutParams(layoutParams);
                        }
                        View headerContainer = headerBuilder.w.findViewById(2131427951);
                        if (headerContainer != null) {
                            ViewGroup.LayoutParams containerParams = headerContainer.getLayoutParams();
                            if (containerParams != null) {
                                containerParams.height = headerHeight;
                                headerContainer.setLayoutParams(containerParams);
                            }
                        }
                        View headerBackgroundView = headerBuilder.w.findViewById(2131427952);
                        if (headerBackgroundView != null) {
                            ViewGroup.LayoutParams backgroundParams = headerBackgroundView.getLayoutParams();
                            backgroundParams.height = headerHeight;
                            headerBackgroundView.setLayoutParams(backgroundParams);
                        }
                    }
                    ImageView headerBackground = (ImageView) headerBuilder.w.findViewById(2131427952);
                    B7.d_2.b(headerBuilder.r, headerBackground, "ACCOUNT_HEADER");
                    int headerTextColor = B7.b_2.c(headerBuilder.q, headerBuilder.p, 2130969490, 2131100481);
                    int headerSecondaryColor = B7.b_2.c(headerBuilder.q, headerBuilder.p, 2130969489, 2131100480);
                    Context headerContext = headerBuilder.p;
                    TypedValue typedValue = new TypedValue();
                    headerContext.getTheme().resolveAttribute(2130969698, typedValue, true);
                    headerBuilder.o = typedValue.resourceId;
                    headerBuilder.e(headerBuilder.j, true);
                    ImageView switcherArrow = headerBuilder.d = (ImageView) headerBuilder.w.findViewById(2131427959);
                    z7.a_2 arrowIcon = new z7.a_2(headerBuilder.p, C7.a_2.mdf_arrow_drop_down);
                    int arrowSize = arrowIcon.a.getResources().getDimensionPixelSize(2131165511);
                    arrowIcon.c = arrowSize;
                    arrowIcon.b = arrowSize;
                    arrowIcon.setBounds(0, 0, arrowSize, arrowSize);
                    arrowIcon.invalidateSelf();
                    arrowIcon.d(arrowIcon.a.getResources().getDimensionPixelSize(2131165514));
                    arrowIcon.d = ColorStateList.valueOf(headerSecondaryColor);
                    arrowIcon.f();
                    switcherArrow.setImageDrawable(arrowIcon);
                    headerBuilder.c = (BezelImageView) headerBuilder.b.findViewById(2131427953);
                    headerBuilder.e = (TextView) headerBuilder.b.findViewById(2131427955);
                    headerBuilder.f = (TextView) headerBuilder.b.findViewById(2131427954);
                    headerBuilder.e.setTextColor(headerTextColor);
                    headerBuilder.f.setTextColor(headerSecondaryColor);
                    headerBuilder.g = (BezelImageView) headerBuilder.b.findViewById(2131427956);
                    headerBuilder.h = (BezelImageView) headerBuilder.b.findViewById(2131427957);
                    headerBuilder.i = (BezelImageView) headerBuilder.b.findViewById(2131427958);
                    headerBuilder.d();
                    headerBuilder.c();
                    BaseBundle headerState = headerBuilder.z;
                    // A saved profile selection is reapplied only when the index is inside the
                    // profile list.
                    if (headerState != null) {
                        int selectionIndex = headerState.getInt("bundle_selection_header", -1);
                        if (selectionIndex != -1) {
                            ArrayList profiles = headerBuilder.x;
                            if (profiles != null && selectionIndex > -1 && selectionIndex < profiles.size()) {
                                headerBuilder.h((D7.j_2) headerBuilder.x.get(selectionIndex));
                            }
                        }
                    }
                    A7.f_2 attachedDrawer = headerBuilder.y;
                    if (attachedDrawer != null) {
                        View attachedHeaderView = headerBuilder.w;
                        A7.j_2 attachedBuilder = (A7.j_2) attachedDrawer.b;
                        u7.a_2 attachedHeaderAdapter = attachedBuilder.C;
                        int globalPosition = attachedHeaderAdapter.a.k(attachedHeaderAdapter.b);
                        AnalyticsHelper itemList = attachedHeaderAdapter.c;
                        int size = ((ArrayList) itemList.items).size();
                        ((ArrayList) itemList.items).clear();
                        t7.d_2 fastAdapter = (t7.d_2) itemList.adapter;
                        if (fastAdapter != null) {
                            fastAdapter.q(globalPosition, size);
                        }
                        D7.e_2 headerItem = new D7.e_2();
                        headerItem.g = attachedHeaderView;
                        headerItem.i = true;
                        headerItem.h = 1;
                        D7.c_2[] headerItems = {headerItem};
                        attachedBuilder.C.a(headerItems);
                        View attachedList = attachedBuilder.A;
                        attachedList.setPadding(attachedList.getPaddingLeft(), 0, attachedBuilder.A.getPaddingRight(), attachedBuilder.A.getPaddingBottom());
                    }
                    // The header builder likewise releases the activity. Calls that need p, such
                    // as inflating w when it is missing, would throw after this point.
                    headerBuilder.p = null;
                    accountHeader = new Y6.c_2(headerBuilder, 1);

                    // drawer items
                    ArrayList drawerItems = new ArrayList<>();
                    // Items appear in list order. The a values are identifiers, so 41 for pro
                    // still sits after 120 for partner.
                    D7.h_2 diaryItem = createDrawerItem(2131231891);
                    diaryItem.g(2131952502);
                    diaryItem.a = 20;
                    drawerItems.add(diaryItem);
                    D7.h_2 statsItem = createDrawerItem(2131231879);
                    statsItem.a = 30;
                    statsItem.g(2131952511);
                    drawerItems.add(statsItem);
                    D7.h_2 achievementsItem = createDrawerItem(2131231705);
                    achievementsItem.a = 40;
                    achievementsItem.g(2131952501);
                    drawerItems.add(achievementsItem);
                    AppPreferences navPreferences = AppPreferences.getInstance(this);
                    // The partner item setting is cached after the first read and defaults to
                    // shown.
                    if (navPreferences.showPartnerNav == null) {
                        navPreferences.showPartnerNav = navPreferences.prefs.getBoolean("showSceltaNav", true);
                    }
                    if (navPreferences.showPartnerNav) {
                        D7.h_2 partnerNavItem = createDrawerItem(2131231803);
                        partnerNavItem.a = 120;
                        partnerNavItem.g(2131953146);
                        partnerNavItem.e = false;
                        drawerItems.add(partnerNavItem);
                    }
                    D7.h_2 proItem = createDrawerItem(2131231807);
                    proItem.a = 41;
                    proItem.g(2131952512);
                    B7.a_2 badgeStyle = new B7.a_2(0);
                    badgeStyle.b = B7.b_2.d(w_2.P(this, 2130969166, 2131100388));
                    badgeStyle.a = B7.b_2.d(w_2.P(this, 2130969165, 2131100387));
                    badgeStyle.c = B7.c_2.b(20);
                    badgeStyle.e = B7.c_2.b(8);
                    badgeStyle.d = B7.c_2.b(2);
                    proItem.s = badgeStyle;
                    // The badge text is null when pro is owned, which hides the badge.
                    String badgeText = AppPreferences.getInstance(this).hasProVersion() ? null : getString(2131953126);
                    proItem.r = new A2.l_2(badgeText);
                    drawerItems.add(proItem);
                    D7.c_2 divider = new D7.g_2();
                    divider.a = 70;
                    drawerItems.add(divider);
                    D7.h_2 moreItem = createDrawerItem(2131231914);
                    moreItem.a = 80;
                    moreItem.g(2131952510);
                    moreItem.e = false;
                    drawerItems.add(moreItem);
                    D7.h_2 challengeItem = createDrawerItem(2131231908);
                    challengeItem.a = 130;
                    String challengeDescription = getString(2131952905);
                    challengeItem.h = new A2.l_2(challengeDescription);
                    challengeItem.e = false;
                    drawerItems.add(challengeItem);
                    D7.h_2 shareItem = createDrawerItem(2131231915);
                    shareItem.a = 110;
                    String shareDescription = getString(2131951757);
                    shareItem.h = new A2.l_2(shareDescription);
                    shareItem.e = false;
                    drawerItems.add(shareItem);

                    // drawer
                    A7.j_2 drawerBuilder = new A7.j_2();
                    drawerBuilder.a = false;
                    drawerBuilder.b = -1;
                    ConsentCallback idDistributor = new ConsentCallback(18);
                    drawerBuilder.f = true;
                    drawerBuilder.j = 0;
                    drawerBuilder.k = -1;
                    drawerBuilder.l = -1;
                    drawerBuilder.m = -1;
                    drawerBuilder.n = 8388611;
                    drawerBuilder.p = false;
                    drawerBuilder.q = true;
                    drawerBuilder.t = true;
                    drawerBuilder.u = true;
                    drawerBuilder.v = true;
                    drawerBuilder.y = true;
                    drawerBuilder.z = 0;
                    u7.a_2 headerItemAdapter = new u7.a_2();
                    headerItemAdapter.e = idDistributor;
                    drawerBuilder.C = headerItemAdapter;
                    u7.a_2 mainItemAdapter = new u7.a_2();
                    mainItemAdapter.e = idDistributor;
                    drawerBuilder.D = mainItemAdapter;
                    u7.a_2 footerItemAdapter = new u7.a_2();
                    footerItemAdapter.e = idDistributor;
                    drawerBuilder.E = footerItemAdapter;
                    v7.b_2 selectExtension = new v7.b_2();
                    new SparseIntArray();
                    drawerBuilder.F = selectExtension;
                    drawerBuilder.G = new DefaultItemAnimator();
                    drawerBuilder.H = new ArrayList<>();
                    drawerBuilder.I = true;
                    drawerBuilder.J = 50;
                    drawerBuilder.b();
                    drawerBuilder.e = (ViewGroup) findViewById(android.R.id.content);
                    drawerBuilder.c = this;
                    drawerBuilder.d = new LinearLayoutManager(1);
                    drawerBuilder.f = true;
                    drawerBuilder.g = drawerToolbar;
                    drawerBuilder.o = accountHeader;
                    drawerBuilder.y = false;
                    drawerBuilder.j = w_2.P(this, 2130969155, 2131100377);
                    drawerBuilder.p = true;
                    drawerBuilder.h = drawerLayout;
                    drawerBuilder.q = true;
                    drawerBuilder.r = toggle;
                    u7.a_2 mainAdapter = drawerBuilder.D;
                    mainAdapter.d(mainAdapter.b(drawerItems), true);
                    drawerBuilder.z = -1;
                    drawerBuilder.K = new ActivityListener(this);
                    drawerBuilder.M = this;
                    drawerBuilder.N = savedInstanceState;
                    // a marks the builder as used. The same builder instance cannot build a second
                    // drawer.
                    if (drawerBuilder.a) {
                        throw new RuntimeException("you must not reuse a DrawerBuilder builder");
                    }
                    Activity builderActivity = drawerBuilder.c;
                    if (builderActivity == null) {
                        throw new RuntimeException("please pass an activity");
                    }
                    drawerBuilder.a = true;
                    if (drawerBuilder.h == null) {
                        drawerBuilder.h = (DrawerLayout) builderActivity.getLayoutInflater().inflate(2131624133, drawerBuilder.e, false);
                    }
                    Activity activity = drawerBuilder.c;
                    ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
                    ViewGroup rootView = drawerBuilder.e;
                    boolean translucentStatusBar = drawerBuilder.f;
                    ViewGroup container = drawerBuilder.h;
                    if (container == null) {
                        throw new RuntimeException("please pass a container");
                    }
                    // move the current content into the drawer layout
                    View childAt = rootView.getChildAt(0);
                    // setContentView must already have run, because child 0 of the content root is
                    // the layout that gets moved into the DrawerLayout. Running this first would
                    // wrap an empty root, and the inflated screen would then sit beside the
                    // drawer, not inside it.
                    rootView.removeView(childAt);
                    container.addView(childAt, new FrameLayout.LayoutParams(-1, -1));
                    rootView.addView(container, new ViewGroup.LayoutParams(-1, -1));
                    if (translucentStatusBar) {
                        activity.getWindow().addFlags(Integer.MIN_VALUE);
                    }
                    if (translucentStatusBar) {
                        Window window = activity.getWindow();
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.flags &= 0xfbffffff;
                        window.setAttributes(attributes);
                        activity.getWindow().setStatusBarColor(0);
                    }
                    Activity toggleActivity = drawerBuilder.c;
                    A7.g_2 navigationListener = new A7.g_2(drawerBuilder, 0);
                    Toolbar builderToolbar;
                    // r already holds the toggle built above, so the builder does not create its
                    // own toggle here.
                    if (drawerBuilder.q && drawerBuilder.r == null && (builderToolbar = drawerBuilder.g) != null) {
                        A7.h_2 createdToggle = new A7.h_2(drawerBuilder, toggleActivity, drawerBuilder.h, builderToolbar, 0);
                        drawerBuilder.r = createdToggle;
                        createdToggle.i();
                    }
                    Toolbar navigationToolbar = drawerBuilder.g;
                    if (navigationToolbar != null) {
                        navigationToolbar.setNavigationOnClickListener(navigationListener);
                    }
                    A7.h_2 builderToggle = drawerBuilder.r;
                    if (builderToggle != null) {
                        builderToggle.h = navigationListener;
                        drawerBuilder.h.a(builderToggle);
                    } else {
                        drawerBuilder.h.a(new A7.i_2(drawerBuilder));
                    }
                    (drawerBuilder.i = (ScrimInsetsRelativeLayout) drawerBuilder.c.getLayoutInflater().inflate(2131624153, drawerBuilder.h, false))
                            .setBackgroundColor(I4.e_2.u(drawerBuilder.c, 2130969487, 2131100466));
                    q0.c_2 sliderParams = (q0.c_2) drawerBuilder.i.getLayoutParams();
                    if (sliderParams != null) {
                        Integer drawerGravity = drawerBuilder.n;
                        sliderParams.a = drawerGravity;
                        // For gravity 5 or 8388613 the slider margin moves to the left side.
                        // Gravity n is set to 8388611 above, so this branch is not taken here.
                        if (drawerGravity.intValue() == 5 || drawerGravity.intValue() == 8388613) {
                            sliderParams.rightMargin = 0;
                            sliderParams.setMarginEnd(0);
                            sliderParams.leftMargin = drawerBuilder.c.getResources().getDimensionPixelSize(2131165550);
                            sliderParams.setMarginEnd(drawerBuilder.c.getResources().getDimensionPixelSize(2131165550));
                        }
                        // m is -1 here, so the slider width falls back to Q5.b_2.o.
                        int sliderWidth = drawerBuilder.m;
                        if (sliderWidth > -1) {
                            sliderParams.width = sliderWidth;
                        } else {
                            sliderParams.width = Q5.b_2.o(drawerBuilder.c);
                        }
                        drawerBuilder.i.setLayoutParams(sliderParams);
                    }
                    View sliderContent = drawerBuilder.A;
                    if (sliderContent == null) {
                        sliderContent = LayoutInflater.from(drawerBuilder.c).inflate(2131624152, drawerBuilder.i, false);
                        (drawerBuilder.A = (RecyclerView) sliderContent.findViewById(2131427991)).setItemAnimator(drawerBuilder.G);
                        drawerBuilder.A.setFadingEdgeLength(0);
                        drawerBuilder.A.setClipToPadding(false);
                        drawerBuilder.A.setLayoutManager(drawerBuilder.d);
                        int statusBarPadding = I4.e_2.t(false, drawerBuilder.c);
                        int orientation = drawerBuilder.c.getResources().getConfiguration().orientation;
                        drawerBuilder.A.setPadding(0, statusBarPadding, 0, 0);
                    }
                    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
                    contentParams.weight = 1.0F;
                    drawerBuilder.i.addView(sliderContent, contentParams);
                    // Background precedence is colour j, then colour resource k, then drawable l.
                    // j is set from the theme above, so the colour normally wins.
                    int sliderColor = drawerBuilder.j;
                    if (sliderColor != 0) {
                        drawerBuilder.i.setBackgroundColor(sliderColor);
                    } else {
                        int sliderColorRes = drawerBuilder.k;
                        if (sliderColorRes != -1) {
                            drawerBuilder.i.setBackgroundColor(K.e_2.getColor(drawerBuilder.c, sliderColorRes));
                        } else {
                            int sliderBackgroundRes = drawerBuilder.l;
                            if (sliderBackgroundRes != -1) {
                                View slider = drawerBuilder.i;
                                Drawable sliderBackground = K.e_2.getDrawable(slider.getContext(), sliderBackgroundRes);
                                slider.setBackground(sliderBackground);
                            }
                        }
                    }
                    Y6.c_2 header = drawerBuilder.o;
                    if (header != null) {
                        drawerBuilder.s = ((A7.d_2) header.b).w;
                        drawerBuilder.t = true;
                        drawerBuilder.u = true;
                    }
                    View builderHeaderView = drawerBuilder.s;
                    if (builderHeaderView != null) {
                        if (drawerBuilder.A == null) {
                            throw new RuntimeException("can't use a headerView without a recyclerView");
                        }
                        boolean headerDivider = drawerBuilder.u;
                        u7.a_2 headerAdapter = drawerBuilder.C;
                        if (headerDivider) {
                            D7.e_2 headerItem = new D7.e_2();
                            headerItem.g = builderHeaderView;
                            headerItem.i = drawerBuilder.t;
                            headerItem.h = 1;
                            headerAdapter.a(new D7.c_2[]{headerItem});
                        } else {
                            D7.e_2 headerItem = new D7.e_2();
                            headerItem.g = builderHeaderView;
                            headerItem.i = drawerBuilder.t;
                            headerItem.h = 3;
                            headerAdapter.a(new D7.c_2[]{headerItem});
                        }
                        View list = drawerBuilder.A;
                        list.setPadding(list.getPaddingLeft(), 0, drawerBuilder.A.getPaddingRight(), drawerBuilder.A.getPaddingBottom());
                    }
                    A7.g_2 footerClickListener = new A7.g_2(drawerBuilder, 1);
                    Context context = drawerBuilder.i.getContext();
                    // H is a fresh empty list here, so no sticky footer is built and w stays null.
                    ArrayList stickyItems = drawerBuilder.H;
                    if (stickyItems != null && stickyItems.size() > 0) {
                        LinearLayout stickyFooter = new LinearLayout(context);
                        stickyFooter.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        stickyFooter.setOrientation(1);
                        stickyFooter.setBackgroundColor(I4.e_2.u(context, 2130969487, 2131100466));
                        for (D7.c_2 stickyItem : (ArrayList<D7.c_2>) stickyItems) {
                            Context footerContext = stickyFooter.getContext();
                            RecyclerView.ViewHolder holder = stickyItem.d(LayoutInflater.from(footerContext).inflate(stickyItem.b(), stickyFooter, false));
                            stickyItem.a(holder, Collections.EMPTY_LIST);
                            View itemView = holder.itemView;
                            itemView.setTag(stickyItem);
                            if (stickyItem.c) {
                                itemView.setOnClickListener(footerClickListener);
                            }
                            stickyFooter.addView(itemView);
                            int itemPadding = itemView.getContext().getResources().getDimensionPixelSize(2131165553);
                            itemView.setPadding(itemPadding, 0, itemPadding, 0);
                        }
                        stickyFooter.setPadding(0, 0, 0, 0);
                        drawerBuilder.w = stickyFooter;
                    }
                    if (drawerBuilder.w != null) {
                        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, -2);
                        footerParams.addRule(12, 1);
                        drawerBuilder.w.setId(2131427994);
                        drawerBuilder.i.addView(drawerBuilder.w, footerParams);
                        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) drawerBuilder.A.getLayoutParams();
                        listParams.addRule(2, 2131427994);
                        drawerBuilder.A.setLayoutParams(listParams);
                        if (drawerBuilder.y) {
                            (drawerBuilder.x = new View(context)).setBackgroundResource(2131231864);
                            drawerBuilder.i.addView(drawerBuilder.x, -1, context.getResources().getDimensionPixelSize(2131165552));
                            RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) drawerBuilder.x.getLayoutParams();
                            shadowParams.addRule(2, 2131427994);
                            drawerBuilder.x.setLayoutParams(shadowParams);
                        }
                        View list = drawerBuilder.A;
                        list.setPadding(list.getPaddingLeft(), drawerBuilder.A.getPaddingTop(), drawerBuilder.A.getPaddingRight(),
                                context.getResources().getDimensionPixelSize(2131165551));
                    }
                    t7.d_2 adapter = drawerBuilder.B;
                    drawerBuilder.A.setAdapter(adapter);
                    // z is -1 here, so nothing is preselected. The shift to 1 only applies when z
                    // is 0 and a header view occupies position 0.
                    int selection = drawerBuilder.z;
                    if (drawerBuilder.s != null && selection == 0) {
                        drawerBuilder.z = 1;
                    }
                    drawerBuilder.B.f.i();
                    t7.d_2 selectionAdapter = drawerBuilder.B;
                    int selectedPosition = drawerBuilder.z;
                    selectionAdapter.f.k(selectedPosition);
                    t7.d_2 listenerAdapter = drawerBuilder.B;
                    listenerAdapter.x = new g2.b_2(drawerBuilder, 1);
                    listenerAdapter.y = new i3.a_2(drawerBuilder, 1);
                    RecyclerView recyclerView = drawerBuilder.A;
                    if (recyclerView != null) {
                        recyclerView.j0(0);
                    }
                    // On a restore, every selection extension reads its state under the
                    // "_selection" key. A sticky footer selection is applied only when its index
                    // is inside the footer's child count.
                    if (drawerBuilder.N != null) {
                        drawerBuilder.B.f.i();
                        t7.d_2 restoreAdapter = drawerBuilder.B;
                        Bundle restoreState = drawerBuilder.N;
                        Iterator iterator = ((x.d_2) restoreAdapter.e.values()).iterator();
                        while (true) {
                            x.a_2 extensionIterator = (x.a_2) iterator;
                            if (!extensionIterator.hasNext()) {
                                break;
                            }
                            ((t7.e_2) extensionIterator.next()).d(restoreState, "_selection");
                        }
                        int stickySelection = drawerBuilder.N.getInt("bundle_sticky_footer_selection", -1);
                        if (stickySelection > -1) {
                            ViewGroup stickyFooterView = drawerBuilder.w;
                            if (stickyFooterView != null && stickyFooterView.getChildCount() > stickySelection && stickySelection >= 0) {
                                G4.b_2.x(drawerBuilder, (D7.c_2) stickyFooterView.getChildAt(stickySelection).getTag(2131427970), stickyFooterView.getChildAt(stickySelection), null);
                            }
                        }
                    }
                    // The header keeps the created drawer in y so it can later replace the
                    // drawer's header item in place.
                    A7.f_2 createdDrawer = new A7.f_2(drawerBuilder);
                    Y6.c_2 drawerHeader = drawerBuilder.o;
                    if (drawerHeader != null) {
                        ((A7.d_2) drawerHeader.b).y = createdDrawer;
                    }
                    BaseBundle builderState = drawerBuilder.N;
                    // A saved switched-content state is reapplied by the header after the drawer
                    // exists.
                    if (builderState != null && builderState.getBoolean("bundle_drawer_content_switched", false)) {
                        ((A7.d_2) drawerBuilder.o.b).i();
                    }
                    // The builder drops its activity reference once the drawer is built. Any later
                    // builder call that needs c would fail the "please pass an activity" check.
                    drawerBuilder.c = null;
                    drawerBuilder.i.setId(2131427992);
                    // The slider goes in at index 1 so the moved content stays child 0.
                    // DrawerLayout expects the content view first and drawer panels after it.
                    drawerBuilder.h.addView(drawerBuilder.i, 1);
                    drawer = createdDrawer;
                    // The toolbar navigation click is replaced after the build, overriding the
                    // listener the builder attached. The toggle gets the same listener so both
                    // paths agree.
                    NavigationClickListener navigationClickListener = new NavigationClickListener(this, 9);
                    drawerToolbar.setNavigationOnClickListener(navigationClickListener);
                    A7.h_2 drawerToggle = ((A7.j_2) drawer.b).r;
                    drawerToggle.h = navigationClickListener;
                    drawerToggle.c.setAlpha(138);
                    toggle.i();
                    W4.D_2 taskOption = new W4.D_2(3);
                    // StartupCheckTask must be started from the UI thread. This check throws
                    // otherwise.
                    Preconditions.checkMainThread("Must be called on the UI thread");
                    new StartupCheckTask(this, taskOption).execute(new Void[0]);
                    // started is cleared so onResume or the access callbacks run navigateOnStart
                    // once the session is ready.
                    started = false;
                    onCreateFinished();
                    return;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        // Reached only when a required view is missing from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        AdManager adManager = (AdManager) I4.e_2.j();
        // Ad state for slot 10 lives in a shared AdManager. Clearing the full-screen callbacks and
        // entries here keeps destroyed-activity callbacks from firing and lets the ads be
        // collected.
        adManager.interstitialLoadStates.remove(10);
        adManager.rewardedLoadStates.remove(10);
        SparseArray interstitialAds = adManager.interstitialAds;
        d4.a_2 interstitialAd = (d4.a_2) interstitialAds.get(10);
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAds.remove(10);
        }
        SparseArray rewardedAds = adManager.rewardedAds;
        l4.c_2 rewardedAd = (l4.c_2) rewardedAds.get(10);
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAds.remove(10);
        }
        adManager.pendingShows.remove(10);
        super.onDestroy();
    }

    /**
     * While the initial data sync is pending, the new intent is handed on unread, like in
     * onCreate.
     */
    @Override
    public final void onNewIntent(final Intent intent) {
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            super.onNewIntent(intent);
            return;
        }
        // A new intent resets started so its launch action runs on the next navigateOnStart. Old
        // fragments and dialogs are removed first.
        started = false;
        removeOldFragments();
        readLaunchExtras(intent == null ? null : intent.getExtras());
        super.onNewIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            return;
        }
        // Before the first navigation, the drawer selection is cleared, the toggle disabled and
        // the toolbar hidden. A section shows the toolbar again through setToolbarTitle.
        if (!started && AnalyticsLogger.isLoaded()) {
            A7.f_2 drawerViews = drawer;
            if (drawerViews != null) {
                drawerViews.q(-1L, false);
                A7.h_2 drawerToggle = null;
                if (drawer != null) {
                    drawerToggle = ((A7.j_2) drawer.b).r;
                }
                if (drawerToggle != null) {
                    drawerToggle.g(false);
                }
            }
            ((Toolbar) binding.e).setVisibility(View.GONE);
            // Navigation waits while the session is still syncing.
            if (!started && AnalyticsLogger.isReady()) {
                navigateOnStart();
            }
        }
        onResumeFinished();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("main.callerid", EnumMappers.toErrorCode(caller));
        outState.putInt("main.navsection", EnumMappers.toEventCode(currentNavSection));
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onAccessChecked() {
        if (!isResumedAndNotFinishing()) {
            return;
        }
        // Consent is requested only when the day's settings show ads. Ads start right away if
        // consent already allows requests.
        if (UserData.getShowAds(AnalyticsLogger.getState().data)) {
            consentHandler = new MixedTaskHandler(this);
            consentHandler.requestConsentInfo(this, new ConsentCallback(this, false));
            if (((zzj) consentHandler.consentInformation).canRequestAds()) {
                initAds();
            }
        }
        AppPreferences.getInstance(this).updateDaysInUse();
        // Reminders, widgets and the persistent notification are rescheduled only for profiles
        // without a partner id.
        if (TextUtils.isEmpty(SessionData.currentProfile().partnerId)) {
            Bundle createScheduleBundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
            createScheduleBundle.putBoolean("UPDATE_ALL_WIDGETS", true);
            createScheduleBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            // From API 26, background service starts are restricted, so a foreground service is
            // used there.
            if (Build.VERSION.SDK_INT >= 26) {
                Context applicationContext = getApplicationContext();
                Intent serviceIntent = new Intent(this, UpdatePeripheryForegroundService.class);
                serviceIntent.putExtras(createScheduleBundle);
                ServiceStarter.startForegroundService(applicationContext, serviceIntent);
            } else {
                getApplicationContext().startService(UpdatePeripheryService.createIntent(this, createScheduleBundle));
            }
        }
        buildProfileHeader();
        setupDrawer();
        // Unlike onAccessGranted, this navigates without checking started.
        navigateOnStart();
    }
}
