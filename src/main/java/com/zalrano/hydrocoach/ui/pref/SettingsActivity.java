/*
 * Hosts the settings screens as fragments swapped into R.id.container, with the toolbar acting as
 * the action bar and showing each screen's title. onCreate picks the first screen from the startup
 * key extra, and every switch goes through showPreferenceFragment, which records the screen key in
 * currentPreferenceKey. Fragments are replaced without a back stack, so goBack reads that key to
 * rebuild the parent screen or leave the activity. Activity results with known request codes are
 * handed to the fragment found under its tag, and onNewIntent turns an incoming Fitbit redirect
 * into a saved token or cleared Fitbit options. A logout broadcast receiver and an ActivityTracker
 * are held from onCreate to onDestroy.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.util.ActivityTracker;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.fitbit.FitbitSyncHelper;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Map;

public class SettingsActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        PreferenceHost {
    private static final String TAG = LogTags.forClass(SettingsActivity.class);
    /**
     * Null means the root list is showing; goBack uses this key to choose where the back action
     * leads.
     */
    public String currentPreferenceKey = null;
    private BroadcastReceiver logoutReceiver;
    /**
     * Only checked for null: once the launching intent carries this extra, back and Up always
     * leave the activity instead of returning to a parent screen.
     */
    private Parcelable finishIntent;
    private ActivityTracker activityTracker;
    /**
     * Set only when the startup key opens the profile screen and the intent carries the flag; it
     * makes back from profile leave the activity rather than show the root list.
     */
    private boolean fromNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getApplication();
        application.getTracker(TrackerName.APP_TRACKER);

        // Set the main layout of the activity
        setContentView(R.layout.activity_preference);

        // Get an instance of the Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Set the Toolbar to act as a normal action bar.
        setSupportActionBar(toolbar);

        // And once set, get an instance of the ActionBar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Toolbar is now the ActionBar. Now you can use the ActionBar API to modify the UI.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Tablets follow the sensor, while phones stay locked to portrait.
        if (DeviceUtils.isTablet((Context) this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Register intent filter for action "BROADCAST_ACTION_LOGOUT"
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrano.hydrocoach.BROADCAST_ACTION_LOGOUT");
        // The receiver gets this activity; it is unregistered in onDestroy, so the register and
        // unregister calls must stay paired.
        logoutReceiver = new LogoutReceiver(this);
        registerReceiver(logoutReceiver, filter);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("com.zalrano.hydrocoach.extra.EXTRA_FINISH_INTENT")) {
                finishIntent = intent.getParcelableExtra("com.zalrano.hydrocoach.extra.EXTRA_FINISH_INTENT");
            }
            // An absent or empty startup key opens the root list with a null key.
            if (intent.hasExtra("com.zalrano.hydrocoach.extra.EXTRA_STARTUP_SETTING_KEY") &&
                    !TextUtils.isEmpty(intent.getStringExtra("com.zalrano.hydrocoach.extra.EXTRA_STARTUP_SETTING_KEY"))) {
                String prefKey = intent.getStringExtra("com.zalrano.hydrocoach.extra.EXTRA_STARTUP_SETTING_KEY");
                getIntent().removeExtra("PREFERENCE_SCREEN_KEY");
                // show specific preference fragment related with the key
                if (prefKey.equals(getString(R.string.preference_root_profile_key))) {
                    showPreferenceFragment(prefKey,
                            getString(R.string.preference_root_account_title),
                            new PreferenceProfileFragment(), PreferenceProfileFragment.logTag);
                    if (intent.hasExtra("com.zalrano.hydrocoach.extra.EXTRA_FROM_NAV")) {
                        fromNav = intent.getBooleanExtra("com.zalrano.hydrocoach.extra.EXTRA_FROM_NAV", false);
                    }
                } else if (prefKey.equals(getString(R.string.default_cupsize_amount_pref_key))) {
                    showPreferenceFragment(null,
                            getString(R.string.nav_title_settings),
                            new PreferenceRootFragment(), PreferenceRootFragment.TAG);
                } else if (prefKey.equals(getString(R.string.preference_root_daily_target_key))) {
                    showPreferenceFragment(prefKey,
                            getString(R.string.preference_root_daily_target_title),
                            new PreferenceDailyTargetFragment(), PreferenceDailyTargetFragment.TAG);
                } else if (prefKey.equals(getString(R.string.preference_root_reminding_times_key))) {
                    showPreferenceFragment(prefKey,
                            getString(R.string.preference_root_reminding_times_title),
                            new PreferenceRemindingTimesFragment(), PreferenceRemindingTimesFragment.logTag);
                } else if (prefKey.equals(getString(R.string.preference_root_sound_notification_key))) {
                    showPreferenceFragment(prefKey,
                            getString(R.string.preference_root_sound_notification_title),
                            new PreferenceNotificationFragment(), PreferenceNotificationFragment.TAG);
                } else if (prefKey.equals(getString(R.string.preference_root_about_key))) {
                    showPreferenceFragment(prefKey,
                            getString(R.string.preference_root_about_title),
                            new PreferenceProfileFragment(), PreferenceProfileFragment.logTag);
                } else if (prefKey.equals(getString(R.string.preference_root_promotion_code_key))) {
                    showPreferenceFragment(prefKey,
                            getString(R.string.preference_root_promotion_code_title),
                            new PromotionCodeFragment(), PromotionCodeFragment.TAG);
                } else if (prefKey.equals(getString(R.string.preference_root_connections_key))) {
                    showPreferenceFragment(prefKey,
                            getString(R.string.preference_root_connections_title),
                            new PreferenceConnectionsFragment(), PreferenceConnectionsFragment.TAG);
                } else {
                    showPreferenceFragment(null,
                            getString(R.string.nav_title_settings),
                            new PreferenceRootFragment(), PreferenceRootFragment.TAG);
                }
            } else {
                showPreferenceFragment(null,
                        getString(R.string.nav_title_settings),
                        new PreferenceRootFragment(), PreferenceRootFragment.TAG);
            }
        }

        // Built after the content view is set, so it can be given the content view; start, resume,
        // pause and release follow the activity's lifecycle.
        activityTracker = ActivityTracker.create(this,
                getWindow().getDecorView().findViewById(android.R.id.content), false,
                getClass().getSimpleName());
        activityTracker.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up and the system back button run the same goBack logic, so both follow the
                // screen hierarchy rather than the activity stack.
                goBack();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityTracker.resume();
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, mirroring resume, which runs after super.onResume.
        activityTracker.pause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        // Releases the receiver and tracker created in onCreate before the activity is torn down.
        unregisterReceiver(logoutReceiver);
        activityTracker.release();
        super.onDestroy();
    }

    /**
     * Chosen at compile time whenever the argument's static type is PreferenceFragment; the
     * overload below takes any Fragment. Both record the key, set the title and replace the
     * container under the given tag. The tag is what onActivityResult and onNewIntent use to find
     * the fragment again.
     */
    @Override
    public final void showPreferenceFragment(String prefKey, String prefTitle,
                                             PreferenceFragment preferenceFragment, String tag) {
        currentPreferenceKey = prefKey;
        getSupportActionBar().setTitle(prefTitle);
        // No addToBackStack is used, so the fragment manager keeps no history and goBack has to
        // rebuild the parent screen itself.
        getFragmentManager().beginTransaction().replace(R.id.container,
                preferenceFragment, tag).commit();
    }

    @Override
    public final void showPreferenceFragment(String prefKey, String prefTitle,
                                             Fragment fragment, String tag) {
        currentPreferenceKey = prefKey;
        ActionBar actionBar = getSupportActionBar();
        // Unlike the overload above, this one tolerates a missing action bar and then only swaps
        // the fragment.
        if (actionBar != null) {
            actionBar.setTitle(prefTitle);
        }
        getFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    /**
     * Leaves the activity when a finish intent exists or the root list is showing. Language and
     * delete data lead to profile, translators leads to the language list, and each partner detail
     * screen leads to connections. Profile opened from navigation leaves the activity; any other
     * key returns to the root list. Example: from the Fitbit screen one back shows connections,
     * the next shows the root with a null key, and the third leaves the activity.
     */
    private void goBack() {
        if (finishIntent != null) {
            super.onBackPressed();
        } else if (currentPreferenceKey == null) {
            super.onBackPressed();
        } else if (currentPreferenceKey.equals(getString(R.string.preference_profile_language_root_key)) ||
                currentPreferenceKey.equals(getString(R.string.preference_profile_delete_data_key))) {
            // from languages list and delete data screen we return back to profile root
            showPreferenceFragment(getString(R.string.preference_root_profile_key),
                    getString(R.string.preference_root_account_title),
                    new PreferenceProfileFragment(), PreferenceProfileFragment.logTag);
        } else if (currentPreferenceKey.equals(getString(R.string.preference_language_thank_to_translators_key))) {
            // from "thanks to translators" list we return to the list of languages
            showPreferenceFragment(getString(R.string.preference_profile_language_root_key),
                    getString(R.string.preference_profile_language_title),
                    new PreferenceLanguageFragment(), PreferenceLanguageFragment.TAG);
        } else if (currentPreferenceKey.equals(getString(R.string.preference_connections_shealth_key)) ||
                currentPreferenceKey.equals(getString(R.string.preference_connections_google_fit_key)) ||
                currentPreferenceKey.equals(getString(R.string.preference_connections_fitbit_key)) ||
                currentPreferenceKey.equals(getString(R.string.preference_connections_dark_sky_key))) {
            // from details preferences screens like SHealth, GoogleFit and so on we return to
            // preference connection fragment
            showPreferenceFragment(getString(R.string.preference_root_connections_key),
                    getString(R.string.preference_root_connections_title),
                    new PreferenceConnectionsFragment(), PreferenceConnectionsFragment.TAG);
        } else if (currentPreferenceKey.equals(getString(R.string.preference_root_profile_key)) &&
                fromNav) {
            // Only reached when the profile screen was opened through the startup key with the
            // navigation flag.
            super.onBackPressed();
        } else {
            // we return back to the root
            showPreferenceFragment(null,
                    getString(R.string.nav_title_settings),
                    new PreferenceRootFragment(), PreferenceRootFragment.TAG);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every key is forwarded first; only the listed profile, target, reminder and display keys
        // are followed by a commit.
        AppSettings.from(this).notifyChanged(key);
        // define preference keys that should be committed
        if (key.equals(getString(R.string.email_pref_key)) ||
                key.equals(getString(R.string.name_pref_key)) ||
                key.equals(getString(R.string.is_pregnant_pref_key)) ||
                key.equals(getString(R.string.email_for_promotion_pref_key)) ||
                key.equals(getString(R.string.is_nursing_pref_key)) ||
                key.equals(getString(R.string.use_static_daily_amount_pref_key)) ||
                key.equals(getString(R.string.show_status_info_pref_key)) ||
                key.equals(getString(R.string.use_reminder_pref_key)) ||
                key.equals(getString(R.string.do_vibrate_pref_key)) ||
                key.equals(getString(R.string.show_popup_pref_key))) {
            AppSettings.from(this).commit();
        }
    }

    /**
     * Results are routed by request code to the fragment registered under the matching tag. If
     * that fragment isn't present, the result is dropped for it, and super still receives every
     * result afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 38) {
            Fragment googleFitFragment =
                    getFragmentManager().findFragmentByTag(PreferenceGoogleFitFragment.TAG);
            if (googleFitFragment != null) {
                googleFitFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 44) {
            Fragment darkskyFragment =
                    getFragmentManager().findFragmentByTag(PreferenceDarkSkyFragment.TAG);
            if (darkskyFragment != null) {
                darkskyFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Both of these codes go to the profile fragment, which tells them apart by the code it
        // receives.
        if (requestCode == 47 || requestCode == 12) {
            Fragment profileFragment =
                    getFragmentManager().findFragmentByTag(PreferenceProfileFragment.logTag);
            if (profileFragment != null) {
                profileFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handled only when the Fitbit screen is currently attached under its tag; otherwise the
        // intent goes straight to super. The data URI from the redirect is read here, and the
        // intent isn't passed to setIntent, so getIntent still returns the launching intent.
        Fragment fitbitPreferenceFragment =
                getFragmentManager().findFragmentByTag(PreferenceFitbitFragment.TAG);
        if (fitbitPreferenceFragment != null && fitbitPreferenceFragment instanceof PreferenceFitbitFragment) {
            PreferenceFitbitFragment pff = (PreferenceFitbitFragment) fitbitPreferenceFragment;
            String data = intent.getDataString();
            if (data != null) {
                // A data string with an access token is parsed into its query values and saved;
                // any other non-null data counts as no token, and null data does nothing.
                if (data.contains("access_token=")) {
                    Map<String, String> query = FitbitSyncHelper.parseAuthResult(data);
                    // log only the returned keys, never the token itself
                    HydrationCalculator.debug(PreferenceFitbitFragment.TAG, query.keySet().toString());
                    String accessToken = query.get("access_token");
                    String encodedId = query.get("user_id");
                    String expiresTmpString = query.get("expires_in");
                    // expires_in is in seconds and converted to milliseconds, e.g. "3600" becomes
                    // 3600000. The value must be present and numeric, otherwise Long.parseLong
                    // throws NumberFormatException.
                    long expiresIn = (Long.parseLong(expiresTmpString) * 1000);
                    String scope = query.get("scope");
                    // scope must be present. pendingRequest is set only when the granted scope
                    // names both weight and profile, and authInProgress only when it names
                    // nutrition. For example, "nutrition weight profile" sets both to true.
                    pff.pendingRequest = scope.contains("weight") && scope.contains("profile");
                    pff.authInProgress = scope.contains("nutrition");
                    FitbitSyncHelper.saveAccessToken(pff.getActivity(), accessToken, encodedId, expiresIn, scope);
                } else {
                    // no access token returned: all Fitbit options get unchecked
                    AppSettings.from(pff.getActivity()).clearFitbitReadWaterIntakes();
                    // The entries under these four keys must be CheckBoxPreferences; each stored
                    // setting is cleared first and its checkbox is then unchecked, so screen and
                    // settings agree.
                    CheckBoxPreference p =
                            (CheckBoxPreference) pff.findPreference(pff.getString(R.string.fitbit_read_water_intakes_pref_key));
                    p.setChecked(false);

                    AppSettings.from(pff.getActivity()).clearFitbitWriteWaterIntakes();
                    p = (CheckBoxPreference) pff.findPreference(pff.getString(R.string.fitbit_write_water_intakes_pref_key));
                    p.setChecked(false);

                    AppSettings.from(pff.getActivity()).setUseLatestWeight(false);
                    p = (CheckBoxPreference) pff.findPreference(pff.getString(R.string.fitbit_use_latest_weight_pref_key));
                    p.setChecked(false);

                    AppSettings.from(pff.getActivity()).setShowSaveWeightDialog(false);
                    p = (CheckBoxPreference) pff.findPreference(pff.getString(R.string.fitbit_show_save_weight_dialog_pref_key));
                    p.setChecked(false);

                    // Both flags are reset so no earlier request stays marked as pending after the
                    // failed authorization.
                    pff.pendingRequest = false;
                    pff.authInProgress = false;
                }
            }
        }
        // Called after the Fitbit handling, whatever path was taken above.
        super.onNewIntent(intent);
    }
}
