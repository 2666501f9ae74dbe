/*
 * Runs the profile settings screen, covering name, language, default unit type, promotion email,
 * Play Games, sign-in or logout, account sync state and data deletion. onCreate points the
 * preference manager at the prefs file named by PrefsFileNames and inflates the XML. It then
 * registers the fragment on AppSettings' preferences and calls updatePreference once per key to
 * set summaries and click listeners. Later edits reach onSharedPreferenceChanged, which refreshes
 * the widget, saves AppSettings and sets RESULT_OK; a unit type change also recomputes today's
 * target amount and writes it through the drink content provider. A GoogleApiClient is built only
 * for a signed-in user or when Play Games is on, connected in onStart, disconnected in onStop, and
 * rebuilt when onActivityResult reports a Play Games sign-in change.
 */
package com.zalrano.hydrocoach.ui.pref;

import org.joda.time.LocalDate;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.provider.DrinkContract;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.sync.AgeConverter;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.util.DialogUtils;
import com.zalrano.hydrocoach.util.LanguageUtils;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.WearUtils;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.achievements.GamesErrorHandler;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.util.Calendar;

/**
 * Listens to its own preference changes and to GoogleApiClient connection events; the hosting
 * activity must implement PreferenceHost.
 */
public class PreferenceProfileFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    //region #constants
    public static final String logTag = LogTags.forClass(PreferenceProfileFragment.class);
    //endregion

    //region #fields
    PreferenceHost activity;
    /**
     * Null when the user is a guest and Play Games is off (see buildGoogleApiClient), so onStart,
     * onStop and onActivityResult check it before use.
     */
    GoogleApiClient googleApiClient;
    /**
     * Last unit type this fragment has acted on; seeded from the stored default so
     * updatePreference recalculates targets only when the stored value moves away from it.
     */
    private int unitType = 1;
    //endregion

    //region #methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host activity does not implement PreferenceHost.
        activity = (PreferenceHost) getActivity();

        unitType = AppSettings.getInstance(getActivity()).getDefaultUnitType();

        // Built here but first connected in onStart.
        buildGoogleApiClient();

        // Load the preferences from an XML resource
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.getPrefsFileName(getActivity().getApplicationContext()));
        // The file name is set before inflating so the widgets bind to the file named by
        // PrefsFileNames rather than the default shared preferences.
        addPreferencesFromResource(R.xml.preference_profile);

        // Paired with the unregister in onDestroy.
        AppSettings.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);

        // init all preferences
        updatePreference(getString(R.string.name_pref_key));
        updatePreference(getString(R.string.preference_profile_language_root_key));
        // unitType already equals the stored value here, so this call only sets the summary and
        // does not recalculate targets.
        updatePreference(getString(R.string.default_unit_type_pref_key));
        updatePreference(getString(R.string.email_for_promotion_pref_key));
        updatePreference(getString(R.string.preference_profile_play_games_key));
        updatePreference(getString(R.string.preference_profile_logout_key));
        updatePreference(getString(R.string.preference_profile_account_sync_state_key));
        updatePreference(getString(R.string.preference_profile_delete_data_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppSettings.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Forwarded before the isAdded check, so AppSettings is told about every change even while
        // the fragment is detached.
        AppSettings.getInstance(getActivity()).notifyPreferenceChanged(key);

        // getString and getActivity need an attached fragment; while detached, nothing past
        // notifyPreferenceChanged runs.
        if(isAdded()) {
            if(key.equals(getString(R.string.name_pref_key))
               || key.equals(getString(R.string.default_unit_type_pref_key))
               || key.equals(getString(R.string.email_for_promotion_pref_key))) {
                updatePreference(key);
                // Saves AppSettings and marks the host activity's result OK after one of these
                // three keys changes.
                AppSettings.getInstance(getActivity()).save();
                getActivity().setResult(Activity.RESULT_OK);
            }

            if(key.equals(getString(R.string.default_unit_type_pref_key))) {
                if(WearUtils.isWearConnected(getActivity())) {
                    WearSyncServiceOnPhone.notifySettingsChanged(getActivity());
                }
            }
        }
    }
    //endregion

    //region #private methods
    /**
     * Updates a preference widget
     * @param key the key string of the widget to update
     */
    final void updatePreference(String key) {
        // Null or empty keys are ignored, and a key matching no branch below changes nothing.
        if(TextUtils.isEmpty(key)) return;
        
        if(key.equals(getString(R.string.name_pref_key))) {
            Preference namePref = findPreference(key);

            String summary = AppSettings.getInstance(getActivity()).getUserName();

            namePref.setSummary(summary.equals("-1") ? "guest" : summary);
        }
        else
        if(key.equals(getString(R.string.preference_profile_language_root_key))) {
            Preference langPref = findPreference(key);

            langPref.setSummary(LanguageUtils.getCurrentLanguage());

            // A new listener replaces the previous one each time this key is updated.
            langPref.setOnPreferenceClickListener(new LanguageClickListener(this));
        }
        else if(key.equals(getString(R.string.default_unit_type_pref_key))) { //  update default unit type
            ListPreference unitTypePref = (ListPreference) findPreference(key);

            // getEntry is the label of the selected value, so the summary follows the current
            // choice.
            unitTypePref.setSummary(unitTypePref.getEntry());

            int newUnitType = AppSettings.getInstance(getActivity()).getDefaultUnitType();

            // Example: unitType 1 and a stored value of 2 trigger the recalculation and set
            // unitType to 2, so a repeated call with 2 does nothing.
            if(unitType != newUnitType) {
                unitType = newUnitType;

                AppSettings appSettings = AppSettings.getInstance(getActivity());

                // hint: we have to recalculate because we also need to save these settings && additionally save the calculated target amounts
                TargetAmountCalculator.saveWeight(getActivity(), UserAccounts.getDaySchedule(getActivity(), LocalDate.now()), appSettings.getWeight());
                TargetAmountCalculator.saveLifestyle(getActivity(), UserAccounts.getDaySchedule(getActivity(), LocalDate.now()), appSettings.getLifestyleLevel(), false);

                // Every component is computed in the new default unit type, and the target is
                // their sum; for example, weight 2000, lifestyle 300 and weather 200 give a target
                // of 2500.
                int newWeightAmount = TargetAmountCalculator.calculateWeightAmount(appSettings.getWeight(), appSettings.getAge(), appSettings.getGender(), appSettings.getActivityLevel(), appSettings.getDefaultUnitType());
                int newLifestyleAmount = TargetAmountCalculator.calculateLifestyleAmount(newWeightAmount, appSettings.getLifestyleLevel(), appSettings.getDefaultUnitType());
                // The weather factor is looked up for the current time.
                int newWeatherFactor = TargetAmountCalculator.getWeatherFactor(getActivity(), System.currentTimeMillis());
                int newWeatherAmount = TargetAmountCalculator.calculateWeatherAmount(newWeightAmount, newWeatherFactor, appSettings.getDefaultUnitType());
                int newTargetAmount = newWeightAmount + newLifestyleAmount + newWeatherAmount;

                // Today's schedule decides which stored entry counts as today's target.
                DaySchedule daySchedule = UserAccounts.getDaySchedule(getActivity(), LocalDate.now());

                // gather the id of the target amount entry to be updated
                boolean exists = false;
                String targetId = "-1";
                // The query has no selection, so the loop scans every row the provider returns.
                Cursor cursor = getActivity().getContentResolver().query(DrinkContract.CONTENT_URI, null, null, null, null);
                if(cursor != null) {
                    try {
                        while (cursor.moveToNext()) { // for each target entry
                            // When several rows fall inside today's schedule, the last one in
                            // cursor order supplies the id.
                            if (daySchedule.containsTime(cursor.getLong(cursor.getColumnIndex("client_created_at")))) {
                                exists = true;
                                targetId = cursor.getString(cursor.getColumnIndex("_id"));
                            }
                        }
                    } finally {
                        // The cursor is closed even if a column lookup throws.
                        cursor.close();
                    }
                }
                // insert/update target amount entry
                ContentValues values = new ContentValues();
                values.put("amount", newTargetAmount);
                values.put("weight_amount", newWeightAmount);
                values.put("lifestyle_amount", newLifestyleAmount);
                values.put("weather_amount", newWeatherAmount);
                // Written on both paths, so an updated row also ends with is_deleted set to 0.
                values.put("is_deleted", 0);
                int num;
                if (exists)
                {
                    // An update stamps client_updated_at and keeps the row's existing
                    // client_created_at.
                    values.put("client_updated_at", System.currentTimeMillis());
                    num = getActivity().getContentResolver().update(DrinkContract.CONTENT_URI, values, "_id=?", new String[]{targetId});
                    // The update count is only logged.
                    Log.i(getClass().getName(), String.format("%s targetAmounts updated", num));
                }
                else
                {
                    // With no row in today's schedule, a new row is inserted with the current time
                    // as its creation time.
                    values.put("client_created_at", System.currentTimeMillis());
                    getActivity().getContentResolver().insert(DrinkContract.CONTENT_URI, values);
                }

                // A result of -1 skips the info dialog; the same value is also used as the volume
                // shown in the message.
                int messageFactor = UnitUtils.convertDefaultCupSizeByUnit(getActivity(), unitType);
                if (messageFactor != -1) {
                    String message;
                    // Unit type 1 puts the metric volume first and the US volume second; any other
                    // value reverses the order in the same format string.
                    if (unitType == 1) {
                        String first = UnitUtils.MetricUnits.getVolumeString(messageFactor, true, true);
                        String second = UnitUtils.UsUnits.getVolumeString(messageFactor, true);
                        message = String.format(getActivity().getString(R.string.preference_profile_unit_system_default_volume_convertion), first, second);
                    } else {
                        String first = UnitUtils.UsUnits.getVolumeString(messageFactor, true);
                        String second = UnitUtils.MetricUnits.getVolumeString(messageFactor, true, true);
                        message = String.format(getActivity().getString(R.string.preference_profile_unit_system_default_volume_convertion), first, second);
                    }
                    DialogUtils.showInfoDialog(getActivity(), getString(R.string.dialog_title_info), message);
                }

                // The watch is notified only on the recalculation path.
                if(WearUtils.isWearConnected(getActivity())) {
                    WearSyncServiceOnPhone.notifySettingsChanged(getActivity());
                }
            }
        }
        else if(key.equals(getString(R.string.day_of_birth_pref_key))) {
            Preference dayOfBirthPref = findPreference(key);

            long millis = AppSettings.getInstance(getActivity()).getDayOfBirth();

            // -5364666000000 marks an unspecified day of birth
            if(millis != -5364666000000L) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millis);

                // The summary uses the device's date format for the stored millis.
                dayOfBirthPref.setSummary(DateFormat.getDateFormat(getActivity()).format(millis));
            }
            else {
                // Without a day of birth, the stored age is shown through AgeConverter.toAge, and
                // -1 there shows the no-value symbol.
                int age = AppSettings.getInstance(getActivity()).getAge();

                if(age != -1) {
                    dayOfBirthPref.setSummary(String.valueOf(AgeConverter.toAge(age)));
                }
                else {
                    dayOfBirthPref.setSummary(getString(R.string.no_value_symbol));
                }
            }
        }
        else if(key.equals(getString(R.string.preference_profile_delete_data_key))) {
            Preference deleteDataPrefs = findPreference(getString(R.string.preference_profile_delete_data_key));
            deleteDataPrefs.setOnPreferenceClickListener(new DeleteDataClickListener(this));
        }
        else if(key.equals(getString(R.string.preference_profile_play_games_key))) {
            Preference playGamesPref = findPreference(key);

            // The summary and listener follow the stored Play Games flag; onConnected may later
            // replace the summary with the account name.
            if(AppSettings.getInstance(getActivity()).isPlayGamesSignedIn()) {
                playGamesPref.setSummary(getString(R.string.preference_profile_play_games_signed_in));
                playGamesPref.setOnPreferenceClickListener(new PlayGamesSignedInClickListener(this));
            }
            else {
                playGamesPref.setSummary(getString(R.string.nav_header_not_logged_in));
                playGamesPref.setOnPreferenceClickListener(new PlayGamesSignInClickListener(this));
            }
        }
        else if(key.equals(getString(R.string.preference_profile_logout_key))) {
            Preference logoutPref = findPreference(key);

            if(!NotificationGate.isGuest(getActivity())) { // authenticated session: offer logout
                logoutPref.setTitle(getString(R.string.preference_profile_logout_title));
                // For a signed-in user the summary shows the prefs file name from PrefsFileNames.
                logoutPref.setSummary(PrefsFileNames.getPrefsFileName(getActivity()));
            }
            else { // show sign in button with information that current user is not logged in
                logoutPref.setTitle(getString(R.string.preference_profile_sign_in_title));
                logoutPref.setSummary(getString(R.string.nav_header_not_logged_in));
            }

            // The same listener class is attached whether the title reads logout or sign in.
            logoutPref.setOnPreferenceClickListener(new LogoutClickListener(this));
        }
        else if(key.equals(getString(R.string.preference_profile_account_sync_state_key))) {
            // Branches are checked in order: a guest gets a disabled, unchecked box; otherwise
            // master sync off, then account sync off, leave it unchecked, and only with both on is
            // it checked.
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.preference_profile_account_sync_state_key));

            if(NotificationGate.isGuest(getActivity())){
                checkBoxPreference.setEnabled(false);
                checkBoxPreference.setChecked(false);
                checkBoxPreference.setSummary(R.string.preference_profile_account_sync_state_summary_error_guest);
            }
            else if (!NetworkUtil.isMasterSyncEnabled()){
                checkBoxPreference.setEnabled(true);
                checkBoxPreference.setChecked(false);
                checkBoxPreference.setSummary(R.string.diary_sync_warning_master_sync_disabled_message);
            }
            else if (!NetworkUtil.isAccountSyncEnabled(getActivity())){
                checkBoxPreference.setEnabled(true);
                checkBoxPreference.setChecked(false);
                checkBoxPreference.setSummary(R.string.preference_profile_account_sync_state_summary);
                checkBoxPreference.setOnPreferenceClickListener(new SyncStateEnableClickListener(this));
            }
            else {
                checkBoxPreference.setEnabled(true);
                checkBoxPreference.setChecked(true);
                checkBoxPreference.setSummary(R.string.preference_profile_account_sync_state_summary);
            }

            // A guest's disabled box gets no toggle listener; every enabled state gets one here.
            if( checkBoxPreference.isEnabled() ) {
                checkBoxPreference.setOnPreferenceClickListener(new SyncStateToggleClickListener(this));
            }
        }
    }

    /**
     * Build the Google service api client
     */
    private void buildGoogleApiClient() {
        // An existing client is disconnected before the field is replaced.
        if(googleApiClient != null) {
            googleApiClient.disconnect();
        }

        GoogleApiClient.Builder builder
                = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this);

        if(!NotificationGate.isGuest(getActivity())) { // we may add google plus as soon as we have a logged in user
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
        }
        if(AppSettings.getInstance(getActivity()).isPlayGamesSignedIn()) { // we only add google play games if the user decides to log in
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }

        // With no API added the field is set to null rather than building an empty client.
        if(!NotificationGate.isGuest(getActivity()) || AppSettings.getInstance(getActivity()).isPlayGamesSignedIn()) {
            googleApiClient = builder.build();
        }
        else {
            googleApiClient = null;
        }
    }

    //region #GoogleApiClient-Methods

    /**
     * Handle connection with google api client
     * @param bundle extras to handle
     */
    @Override
    public void onConnected(Bundle bundle) {
        // show account for play games plus info
        if(googleApiClient.hasConnectedApi(Games.API) && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            // Runs only when the client has Games connected and GET_ACCOUNTS is granted, replacing
            // the summary with the current account name.
            Preference playGams = findPreference(getString(R.string.preference_profile_play_games_key));

            playGams.setSummary(Games.getCurrentAccountName(googleApiClient));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Errors are handed to GamesErrorHandler only while Play Games is on; with Play Games off,
        // a failed connection shows nothing.
        if(AppSettings.getInstance(getActivity()).isPlayGamesSignedIn()) {
            GamesErrorHandler.handleError(getActivity(), googleApiClient, connectionResult, getString(R.string.game_service_signin_other_error));
        }
    }
    //endregion

    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            // Connects each time the fragment becomes visible, matching the disconnect in onStop.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 47 is handled only on RESULT_OK with the sign-in extra present; the extra's
        // boolean chooses sign-in or sign-out.
        if(requestCode == 47 && resultCode == Activity.RESULT_OK) {
            if(data != null && data.hasExtra("com.zalrano.hydrocoach.extra.EXTRA_PLAY_GAMES_SIGN_IN")) {
                if(data.getBooleanExtra("com.zalrano.hydrocoach.extra.EXTRA_PLAY_GAMES_SIGN_IN", false)) {
                    // The flag is stored before rebuilding so buildGoogleApiClient adds the Games
                    // API.
                    AppSettings.getInstance(getActivity()).setPlayGamesSignedIn(true);
                    buildGoogleApiClient();
                    if(googleApiClient != null) {
                        googleApiClient.connect();
                    }
                }
                else {
                    AppSettings.getInstance(getActivity()).setPlayGamesSignedIn(false);
                    // Games.signOut needs the old connected client, so it runs before the rebuild
                    // disconnects it.
                    if(googleApiClient != null && googleApiClient.isConnected()) {
                        Games.signOut(googleApiClient);
                    }
                    // Rebuilt without Games, and possibly null if the user is also a guest.
                    buildGoogleApiClient();
                    updatePreference(getString(R.string.preference_profile_play_games_key));
                    if(googleApiClient != null) {
                        googleApiClient.connect();
                    }
                }
            }
        }
        else if(requestCode == 12) {
            if(resultCode == Activity.RESULT_OK) {
                AppSettings.getInstance(getActivity()).setPlayGamesSignedIn(true);
                buildGoogleApiClient();
                updatePreference(getString(R.string.preference_profile_play_games_key));
                if(googleApiClient != null) {
                    googleApiClient.connect();
                }
            }
            else {
                AppSettings.getInstance(getActivity()).setPlayGamesSignedIn(false);
                buildGoogleApiClient();
                updatePreference(getString(R.string.preference_profile_play_games_key));
                if(googleApiClient != null) {
                    googleApiClient.connect();
                }
            }
        }
    }
    //endregion
}
