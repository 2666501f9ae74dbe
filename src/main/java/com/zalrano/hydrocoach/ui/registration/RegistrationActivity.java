/*
 * Runs the multi-step registration flow. onCreate reads an optional follow-up intent, then
 * routeToCurrentStep checks authentication, may start an initial sync, and otherwise picks a step
 * fragment from the values already stored in AppSettings. Step fragments call back through
 * OnRegistrationNavListener. Every step change goes through replaceStep, which records
 * currentStepTag so that back navigation and getCurrentFragment know which fragment is shown.
 * completeRegistration marks the user as registered, turns on automatic sync for the stored
 * account, starts the follow-up activity or MainActivity, and finishes.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.Defaults;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.ActivityTracker2;
import com.zalrano.hydrocoach.util.AmountUtil;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.FactorChooserListener;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegistrationActivity extends FragmentActivity implements OnRegistrationNavListener {

    /**
     * Read by routeToCurrentStep, which starts the initial sync only while this count is zero or
     * less.
     */
    int syncCounter = 0;

    /**
     * Assigned only on non-tablet layouts, so it stays null on tablets, which matches what
     * getScrollView returns there.
     */
    private ScrollView scrollView;

    /**
     * Tag of the step last handed to replaceStep. It is null until the first step is shown, and
     * then getCurrentFragment finds nothing.
     */
    String currentStepTag;

    /**
     * Optional intent passed in by the caller. When it is set, completeRegistration starts it
     * instead of a fresh MainActivity.
     */
    private Intent finishIntent;

    static final String TAG = LogTags.tagFor(RegistrationActivity.class);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_register);

        Intent intent = getIntent();
        // The field is read only when the extra is present. Without the extra it stays null and
        // the flow ends in MainActivity.
        if (intent.hasExtra("com.zalrano.hydrocoach.extra.FINISH_INTENT")) {
            finishIntent = intent.getParcelableExtra("com.zalrano.hydrocoach.extra.FINISH_INTENT");
        }

        // Routing runs on every creation, so the step is worked out again from the stored settings
        // rather than restored from saved fragment state.
        routeToCurrentStep();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker2.track(RegistrationActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // analytics lifecycle handling
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // analytics lifecycle handling
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a locale change restarts the flow. Other configuration changes delivered here leave
        // the current step in place.
        if (!newConfig.locale.equals(getResources().getConfiguration().locale)) {
            // locale has changed: restart from the main activity
            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);

            // This activity is closed and a new MainActivity is started, so registration begins
            // again from the app's entry point.
            finish();
            startActivity(intent);
        }
    }

    // REGISTRATION STEPS

    private void showFirstStep(final String oldFragmentTag) {
        final String newFragmentTag = "RegistrationFirst";

        // navigateBack compares against these tag strings, so a tag changed here must also change
        // there.
        replaceStep(oldFragmentTag, newFragmentTag, RegistrationFirstFragment.newInstance());
    }

    @Override
    public final void showProfileStep(final String oldFragmentTag, final ProfileModel profileModel) {
        final String newFragmentTag = "RegisterProfile";

        // The profile model carries the current profile values into the new fragment.
        replaceStep(oldFragmentTag, newFragmentTag, RegisterProfileFragment.newInstance(profileModel));
    }

    @Override
    public final void showLifestyleStep(final String oldFragmentTag, final int bottleNo) {
        final String newFragmentTag = "RegisterLifestyle";

        replaceStep(oldFragmentTag, newFragmentTag, RegisterLifestyleFragment.newInstance(bottleNo));
    }

    @Override
    public final void showRemindingTimesStep(final String oldFragmentTag, final SleepingTimeModel sleepingTimeModel) {
        final String newFragmentTag = "RegisterRemindingTimes";

        replaceStep(oldFragmentTag, newFragmentTag, RegisterRemindingTimesFragment.newInstance(sleepingTimeModel));
    }

    @Override
    public final void showCupSizeStep(final String oldFragmentTag) {
        final String newFragmentTag = "RegisterCupSize";

        replaceStep(oldFragmentTag, newFragmentTag, RegisterCupSizeFragment.newInstance());
    }

    @Override
    public final void showOverviewStep(final String oldFragmentTag) {
        final String newFragmentTag = "RegistrationOverview";

        replaceStep(oldFragmentTag, newFragmentTag, RegistrationOverviewFragment.newInstance());
    }

    @Override
    public final void saveDefaultsAndShowOverview() {
        // The default locale is mapped to a factor id. That id is stored as the locale factor and
        // also gives the chooser's default amount.
        int factorNo = Logger.localeToId(Locale.getDefault());

        // Each profile field is written as -1 and the name as "-1". Those are the values the check
        // below, routeToCurrentStep and navigateBack treat as not set. Bedtime and wake time get
        // the Defaults offsets from the current time.
        AppSettings.from(this).setInitialized(true);
        AppSettings.from(this).setAge(-1, true);
        AppSettings.from(this).setGender(-1, true);
        AppSettings.from(this).setWeight(-1, true);
        AppSettings.from(this).setLocaleFactor(factorNo, true);
        AppSettings.from(this).setName("-1", true);
        AppSettings.from(this).setHeight(-1, true);
        AppSettings.from(this).setBedtime(new Date(Defaults.plusEightHours(System.currentTimeMillis())));
        AppSettings.from(this).setWakeTime(new Date(Defaults.plusTwentyHours(System.currentTimeMillis())));

        // If the name is empty or "-1", or if gender, age, height, weight, unit or activity level
        // is -1, the factor chooser opens with the fixed bounds passed here and the locale's
        // default amount.
        if (TextUtils.isEmpty(AppSettings.from(this).getName()) || AppSettings.from(this).getName().equals("-1") || AppSettings.from(this).getGender() == -1 || AppSettings.from(this).getAge() == -1
                || AppSettings.from(this).getHeight() == -1
                || AppSettings.from(this).getWeight() == -1
                || AppSettings.from(this).getUnit() == -1 || AppSettings.from(this).getActivityLevel() == -1) {
            FactorChooserListener.showChooser(this, factorNo, 10, 3050, AmountUtil.defaultAmountFor(factorNo), true);
        }

        // The account's stored targets are cleared. Then a target and a lifestyle are saved for
        // the same account with -1 and zero or false arguments.
        TargetAmountCalculator.resetTargets(RegistrationActivity.this, UserAccounts.getAccount(RegistrationActivity.this));

        TargetAmountCalculator.saveTarget(RegistrationActivity.this, UserAccounts.getAccount(RegistrationActivity.this), -1, false, false, 0L, false, 0L, false, 0L);
        TargetAmountCalculator.saveLifestyle(RegistrationActivity.this, UserAccounts.getAccount(RegistrationActivity.this), -1, false);

        // "RegistrationFirst" is passed as the old tag so that replaceStep removes the first-step
        // fragment if it is still attached.
        showOverviewStep("RegistrationFirst");
    }

    @Override
    public final void completeRegistration() {
        // The spinner stays visible while sync is enabled and the next activity is started.
        showLoadingSpinner();

        // The flag is written here, but AppSettings.commit runs only after the next activity has
        // been started.
        AppSettings.from(this).setRegistered(true);

        final String accountName = AccountPreferences.getAccountName(getApplicationContext());
        // The account name comes from AccountPreferences with the "com.google" account type. The
        // sync settings below apply to this account and the app's authority.
        Account account = new Account(accountName, "com.google");

        // The account is marked syncable and automatic sync is turned on. Then one sync is
        // requested at once with the default extras.
        ContentResolver.setIsSyncable(account, "com.zalrano.hydrocoach", 1);
        ContentResolver.setSyncAutomatically(account, "com.zalrano.hydrocoach", true);

        Bundle syncBundle = NetworkUtil.defaultSyncExtras();
        NetworkUtil.requestSync(account, syncBundle);

        Intent mainActivity;

        // Both branches put no_sync=true into the intent they start. When a finish intent exists,
        // that same object gets the extra.
        if (finishIntent != null) {
            mainActivity = finishIntent;
            mainActivity.putExtra("no_sync", true);

            startActivity(mainActivity);
        } else {
            mainActivity = new Intent(this, MainActivity.class);
            mainActivity.putExtra("no_sync", true);

            startActivity(mainActivity);
        }

        // Writes out the pending settings changes, including the registered flag.
        AppSettings.from(this).commit();

        hideLoadingSpinner();

        // Finishing removes registration from the back stack behind the activity just started.
        finish();
    }

    // END OF REGISTRATION STEPS

    @Override
    public void onBackPressed() {
        // Back is routed by step tag through navigateBack instead of the framework's default
        // handling.
        navigateBack(currentStepTag);
    }

    /**
     * First asks the shown step to save its progress, then picks the previous step from the given
     * tag. For a null or empty tag only the save happens. A fragment that does not implement
     * RegistrationStep raises a ClassCastException naming that fragment.
     */
    public final void navigateBack(final String currentFragmentTag) {
        Fragment fragment = getCurrentFragment();

        if (fragment != null) {
            try {
                // Save data
                final RegistrationStep step = (RegistrationStep) fragment;
                step.saveProgress();
            } catch (final ClassCastException e) {
                throw new ClassCastException(fragment.toString() + " must implement RegistrationStep");
            }
        }

        // Order of steps going back: overview, cup size, reminding times, lifestyle, profile,
        // first step, and then out of the flow.
        if (!TextUtils.isEmpty(currentFragmentTag)) {
            //noinspection IfCanBeSwitch
            if (currentFragmentTag.equals("RegistrationFirst")) {
                // back to log in
                AccountPreferences.setAccountName(this, "guest");

                // goto starting point and finish
                final Intent mainActivity = new Intent(this, MainActivity.class);
                // Back from the first step sets the account name to "guest", hands MainActivity to
                // NotificationGate.launch, and closes registration.
                NotificationGate.launch(this, mainActivity);
                finish();
            } else if (currentFragmentTag.equals("RegisterProfile")) {
                // back to intro
                showFirstStep(currentFragmentTag);
            } else if (currentFragmentTag.equals("RegisterLifestyle")) {
                // back to profile
                showProfileStep(currentFragmentTag, new ProfileModel(AppSettings.from(this)));
            } else if (currentFragmentTag.equals("RegisterRemindingTimes")) {
                // back to lifestyle
                showLifestyleStep(currentFragmentTag, AppSettings.from(this).getLifestyle());
            } else if (currentFragmentTag.equals("RegisterCupSize")) {
                // back to reminding times
                showRemindingTimesStep(currentFragmentTag, new SleepingTimeModel(AppSettings.from(this)));
            } else if (currentFragmentTag.equals("RegistrationOverview")) {

                // Back from the overview has three cases. If data was skipped and the app is
                // local-only, the user goes to MainActivity as guest. If the app is not
                // local-only, the profile step is shown. Otherwise, local-only without skipped
                // data, the cup size step is shown.
                if (AppSettings.from(this).isDataSkipped() && NotificationGate.isLocalOnly(this)) {
                    // login as guest
                    AccountPreferences.setAccountName(this, "guest");

                    // goto starting point
                    final Intent mainActivity = new Intent(this, MainActivity.class);
                    NotificationGate.launch(this, mainActivity);
                } else if (!NotificationGate.isLocalOnly(this)) {
                    showProfileStep(currentFragmentTag, new ProfileModel(AppSettings.from(this)));
                } else {
                    // back to cup size
                    showCupSizeStep(currentFragmentTag);
                }
            }
        }
    }

    /**
     * Visibility is changed only when it differs, so repeated calls cost nothing.
     */
    private void showLoadingSpinner() {
        final View loadingSpinner = findViewById(R.id.loading_spinner);

        if (loadingSpinner.getVisibility() != View.VISIBLE) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingSpinner() {
        final View loadingSpinner = findViewById(R.id.loading_spinner);

        if (loadingSpinner.getVisibility() != View.GONE) {
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null on tablets because that layout has no scroller. Callers must handle null.
     */
    @Override
    public final ScrollView getScrollView() {
        if (DeviceUtils.isTablet((Context) this)) {
            return null;
        } else {
            return scrollView;
        }
    }

    /**
     * The checks run in order: authentication, then initial sync, then already-completed
     * registration, and only then button wiring and step selection. An earlier case that applies
     * returns before any step is shown.
     */
    final void routeToCurrentStep() {
        // do not allow a user to access a protected activity, if he is not authenticated
        if (!NotificationGate.isAuthenticated(getApplicationContext())) {
            // Without authentication no step is shown. The original intent goes to
            // NotificationGate.launch and this activity finishes.
            hideLoadingSpinner();

            // relaunch the original intent and finish
            NotificationGate.launch(this, getIntent());
            finish();

            return;
        }

        // status strings are built but not written anywhere
        new StringBuilder("authenticated: ").append(AccountPreferences.getAccountName(this));

        // The initial sync starts only when all of these hold: the device is online, lastSynced
        // equals the fixed value -5364666000000L, syncCounter is zero or less, and the app is not
        // local-only.
        long lastSynced = AppSettings.from(this).getLastSyncMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy H:mm:ss");
        new StringBuilder("lasSynced:").append(dateFormat.format(new Date(lastSynced)));
        new StringBuilder("mSyncCounter:").append(syncCounter);

        // run the initial sync once if this account has never been synced
        if (NetworkUtil.isOnline(this) && lastSynced == -5364666000000L && (syncCounter <= 0) && (!NotificationGate.isLocalOnly(this))) {
            showLoadingSpinner();

            // Returns with the spinner still visible and no step shown. The task receives this
            // activity.
            new InitialSyncTask(RegistrationActivity.this).execute();
            return;
        }

        // A registration already marked complete skips every step.
        if (AppSettings.from(this).isRegistrationComplete()) {
            completeRegistration();
            return;
        }

        // Next and Back are activity-level views, so they are wired once here for all steps.
        findViewById(R.id.btnNext).setOnClickListener(new OnNextClickListener(this));
        findViewById(R.id.btnBack).setOnClickListener(new OnBackClickListener(this));

        // we're not using a scrollview when the layout is a tablet layout
        if (!DeviceUtils.isTablet((Context) this)) {
            // On tablets this lookup is skipped and the field stays null.
            scrollView = (ScrollView) findViewById(R.id.scroller);
        }

        // Both models are built from the current settings, and their validation errors choose the
        // step below.
        ProfileModel profileModel = new ProfileModel(AppSettings.from(this));
        SleepingTimeModel sleepingTimeModel = new SleepingTimeModel(AppSettings.from(this));

        // State machine starts here
        if (AppSettings.from(this).isDataSkipped()) {
            // data input skipped: go straight to the overview
            AppSettings.from(this).setLocaleFactor(Logger.localeToId(Locale.getDefault()), true);
            // The first matching case wins. For example, a valid profile with lifestyle -1 opens
            // the lifestyle step with bottle number -1. A null old tag means replaceStep removes
            // nothing.
            showOverviewStep(null);
        } else if (!TextUtils.isEmpty(profileModel.getValidationError(this))) {
            // profile incomplete: start at the first step
            showFirstStep(null);
        } else if (AppSettings.from(this).getLifestyle() == -1) {
            // A lifestyle still at -1 is passed on as the bottle number.
            showLifestyleStep(null, -1);
        } else if (!TextUtils.isEmpty(sleepingTimeModel.getValidationError(this))) {
            // current step: reminding times
            showRemindingTimesStep(null, sleepingTimeModel);
        } else if (AppSettings.from(this).getName().equals("-1") || AppSettings.from(this).getGender() == -1) {
            // current step: cup size
            showCupSizeStep(null);
        } else {
            // current step: overview
            showOverviewStep(null);
        }

        // Reached only after a step has been chosen. The early-return paths above do not hide the
        // spinner here.
        hideLoadingSpinner();
    }

    /**
     * currentStepTag is updated before the transaction, so it changes even when the commit throws
     * and the method returns early. Afterwards a fragment under a different old tag, for example
     * "RegisterProfile" when going to "RegistrationFirst", is removed in a second transaction.
     */
    private void replaceStep(final String oldFragmentTag, final String newFragmentTag, final Fragment newFragment) {
        currentStepTag = newFragmentTag;

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.intro_frame, newFragment, newFragmentTag);
            transaction.commit();
        } catch (Exception ignored) {
            // a failed transaction is ignored
            return;
        }

        if (oldFragmentTag != null && !oldFragmentTag.equals(newFragmentTag) && getSupportFragmentManager().findFragmentByTag(oldFragmentTag) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.remove(getSupportFragmentManager().findFragmentByTag(oldFragmentTag));
            transaction.commit();
        }
    }

    /**
     * Returns the fragment registered under currentStepTag, or null when the tag is null or no
     * fragment is found under it.
     */
    final Fragment getCurrentFragment() {
        if (currentStepTag != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentStepTag);

            if (fragment != null) {
                return fragment;
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results reach the profile step fragment only if it is attached, and they are forwarded
        // before the activity's own handling.
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("RegisterProfile");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
