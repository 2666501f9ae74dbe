/*
 * Runs the weather settings screen, choosing a pro or a free preference XML, and keeps the stored
 * weather location in weatherLocation. Turning auto weather on with no saved place opens the place
 * picker; otherwise the toggle enables or disables the auto-weather schedule. When the picker
 * returns with request code 44, a picked place is stored, shown as the location summary and used
 * for a weather request queued on the shared request manager; when it fails, is canceled or the
 * device is offline, the auto-weather checkbox is unchecked if no place was ever saved.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.blog.network.BlogRequestManager;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.zalrano.hydrocoach.util.weather.WeatherApi;
import com.zalrano.hydrocoach.util.weather.model.WeatherData;
import com.zalrano.hydrocoach.util.weather.model.WeatherResponse;
import com.zalrano.hydrocoach.util.weather.request.WeatherRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

public class PreferenceDarkSkyFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = LogTags.tagFor(PreferenceDarkSkyFragment.class);
    /**
     * Loaded in onCreate; a null placeName means no place has been chosen yet. onActivityResult
     * overwrites its name and coordinates in place.
     */
    WeatherData weatherLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.sharedPrefsName(getActivity().getApplicationContext()));
        // Pro users get a different XML, so the set of preferences found later depends on this
        // check.
        if (AppSettings.getInstance(getActivity()).isPro()) {
            addPreferencesFromResource(R.xml.preference_dark_sky_pro);
        } else {
            addPreferencesFromResource(R.xml.preference_dark_sky);
        }

        AppSettings.getInstance(getActivity()).prefs.registerOnSharedPreferenceChangeListener(this);
        // Must be loaded before setupPreference runs, because the location branch reads its
        // fields.
        weatherLocation = TargetAmountCalculator.getWeatherData(getActivity(), System.currentTimeMillis());
        setupPreference(getString(R.string.dark_sky_use_auto_weather_pref_key));
        setupPreference(getString(R.string.dark_sky_location_pref_key));
        setupPreference(getString(R.string.dark_sky_auto_weather_for_daily_target_pref_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance(getActivity()).prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppSettings.getInstance(getActivity()).notifyChanged(key);
        if (key.equals(getString(R.string.dark_sky_use_auto_weather_pref_key))) {
            // Three cases: auto weather on and no place opens the picker, on with a place enables
            // the schedule, off disables it. For example, the first enable on a fresh install goes
            // to the picker.
            if (AppSettings.getInstance(getActivity()).isAutoWeatherEnabled()
                    && weatherLocation.placeName == null) {
                openPlacePicker();
            } else if (AppSettings.getInstance(getActivity()).isAutoWeatherEnabled()) {
                ReminderScheduler.enableAutoWeather(getActivity());
            } else {
                ReminderScheduler.disableAutoWeather(getActivity());
            }
        }
        // RESULT_OK is set for either weather key so the caller knows to refresh.
        if (key.equals(getString(R.string.dark_sky_use_auto_weather_pref_key))
                || key.equals(getString(R.string.dark_sky_auto_weather_for_daily_target_pref_key))) {
            getActivity().setResult(Activity.RESULT_OK);
        }

    }

    /**
     * Empty keys and keys with no matching preference are skipped.
     */
    private void setupPreference(String prefKey) {
        if (!TextUtils.isEmpty(prefKey)) {
            Preference preference = findPreference(prefKey);
            if (preference != null) {
                if (prefKey.equals(getString(R.string.dark_sky_use_auto_weather_pref_key))) {
                    // Pro users see a summary naming the data type and partner; others see the
                    // upgrade message, and only they get the click listener.
                    if (AppSettings.getInstance(getActivity()).isPro()) {
                        preference.setSummary(getString(R.string.preference_connections_use_partner_app_data_summary,
                                getString(R.string.partner_app_data_type_weather),
                                getString(R.string.partner_app_name_dark_sky)));
                    } else {
                        String proUpgradeText = getString(R.string.pro_lock_weather_dialog_message);

                        preference.setSummary(proUpgradeText);
                        preference.setOnPreferenceClickListener(new AutoWeatherClickListener(this));
                    }
                }

                // The location row is wired only for pro users; its summary shows the place name
                // only when both name and coordinates are stored.
                if (prefKey.equals(getString(R.string.dark_sky_location_pref_key))
                        && AppSettings.getInstance(getActivity()).isPro()
                        ) {
                    if (weatherLocation.placeName != null
                            && weatherLocation.latLng != null) {
                        preference.setSummary(weatherLocation.placeName);
                    }
                    preference.setOnPreferenceClickListener(new LocationClickListener(this));
                }

                if (prefKey.equals(getString(R.string.dark_sky_auto_weather_for_daily_target_pref_key))) {
                    preference.setSummary(getString(R.string.preference_connections_update_daily_target_summary,
                            getString(R.string.partner_app_data_type_weather),
                            getString(R.string.partner_app_name_dark_sky)));
                }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Both callbacks are created once per fragment instance and reused by every weather request
     * sent from onActivityResult.
     */
    private Response.Listener<WeatherResponse> weatherListener = new WeatherResultHandler(this);
    private Response.ErrorListener requestCallback = new WeatherErrorHandler(this);

    /**
     * The picker is started through the activity with request code 44, the value onActivityResult
     * below matches.
     */
    final void openPlacePicker() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(getActivity());
            getActivity().startActivityForResult(intent, 44);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.getConnectionStatusCode(),
                    0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            // The message is both logged and shown as a short toast.
            HydrationCalculator.logError(TAG, message);
            Toast.makeText(getActivity(), message,
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 44) {
            // The online check comes before the result code, so when offline even a picked place
            // is dropped and the checkbox is unchecked if no place was saved.
            if (!NetworkUtil.isOnline(getActivity())) {
                if (weatherLocation.placeName == null) {
                    // setChecked persists the value if the preference is persistent, which fires
                    // onSharedPreferenceChanged again for this key.
                    CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.dark_sky_use_auto_weather_pref_key));
                    pref.setChecked(false);
                }
                Toast.makeText(getActivity(), "not online", Toast.LENGTH_SHORT).show();
            } else if (resultCode == Activity.RESULT_OK) {

                // The coordinates and name are stored before the summary and the request use them.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                weatherLocation.latLng = place.getLatLng();
                weatherLocation.placeName = place.getName().toString();

                Preference location = findPreference(getString(R.string.dark_sky_location_pref_key));
                location.setSummary(weatherLocation.placeName);

                // The weather request is built with the new coordinates and the current time, then
                // queued on the shared request manager.
                WeatherRequest request = WeatherApi.requestWeather(getActivity(), weatherLocation.latLng, System.currentTimeMillis(), weatherListener, requestCallback);
                BlogRequestManager.getInstance(getActivity()).enqueue(request);
                // The schedule is re-enabled only if auto weather is still on, covering the case
                // where the picker was opened by turning it on.
                if (AppSettings.getInstance(getActivity()).isAutoWeatherEnabled()) {
                    ReminderScheduler.enableAutoWeather(getActivity());
                }

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                if (weatherLocation.placeName == null) {
                    CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.dark_sky_use_auto_weather_pref_key));
                    pref.setChecked(false);
                }
                // The status is read from the result intent and logged; the UI shows nothing else
                // here.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e(TAG, "Error: Status = " + status.toString());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel leaves an existing saved place untouched and unchecks auto weather only
                // when there is none.
                if (weatherLocation.placeName == null) {
                    CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.dark_sky_use_auto_weather_pref_key));
                    pref.setChecked(false);
                }
                // The user canceled the operation.
            }
        }

    }
}
