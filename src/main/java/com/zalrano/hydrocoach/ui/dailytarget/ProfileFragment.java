/*
 * Shows the profile preferences (birth date, gender, pregnancy, nursing) and, when any of them
 * changes, recomputes the daily drink target and writes it to the target amounts provider.
 * onCreate binds the preference screen to the app's preferences file, registers for changes and
 * fills the summaries, and onDestroy undoes the registration. Each relevant change flows through
 * AppSettings, then TargetAmountCalculator for the weight, lifestyle and weather parts, then
 * saveTargetAmounts, which updates today's row or inserts one. The lifestyle code is read once in
 * onCreate and reused for every later recalculation.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract.TargetAmounts;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.sync.AgeConverter;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.ui.preferences.IconListPreference;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;

import java.util.Calendar;

import org.joda.time.LocalDate;

public class ProfileFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LOG_TAG = LogTags.makeLogTag(ProfileFragment.class);

    /**
     * This value is overwritten in onCreate from AppSettings, so later lifestyle changes are not
     * picked up until the fragment is created again.
     */
    private int lifestyle = 1;

    public ProfileFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifestyle = AppSettings.getInstance(getActivity()).getLifestyle();

        // This must run before addPreferencesFromResource so the inflated preferences read and
        // write the named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(
                PrefsFileNames.getSharedPreferencesName(getActivity().getApplicationContext()));

        addPreferencesFromResource(R.xml.preference_daily_target_profile);

        AppSettings.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);

        // Summaries are filled once at start, and after that only changed keys are refreshed.
        updateSummary(getString(R.string.day_of_birth_pref_key));
        updateSummary(getString(R.string.gender_pref_key));
        updateSummary(getString(R.string.is_pregnant_pref_key));
        updateSummary(getString(R.string.is_nursing_pref_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppSettings.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);

        getPreferenceManager().findPreference(getString(R.string.day_of_birth_pref_key)).setOnPreferenceChangeListener(null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // ignore changes while the fragment is not attached
        if (!isAdded()) {
            // getActivity and getString need an attached fragment, so callbacks arriving after
            // detachment are dropped.
            return;
        }

        // Every key is forwarded to AppSettings, not just the four profile keys handled below.
        AppSettings.getInstance(getActivity()).onPreferenceChanged(s);

        if (s.equals(getString(R.string.day_of_birth_pref_key))
                || s.equals(getString(R.string.gender_pref_key))
                || s.equals(getString(R.string.is_pregnant_pref_key))
                || s.equals(getString(R.string.is_nursing_pref_key))) {
            updateSummary(s);
            AppSettings settings = AppSettings.getInstance(getActivity());
            TargetAmountCalculator.updateTargetAmounts(getActivity(), UserAccounts.getCurrentUser(getActivity()), settings.getWeight());
            TargetAmountCalculator.updateWeatherLevels(getActivity(), UserAccounts.getCurrentUser(getActivity()), settings.getWeatherLevel());
            // The three parts are computed separately and summed for the stored total; for
            // example, parts of 2000, 200 and 300 give a target of 2500. The weather part uses the
            // weather level for the current time.
            int weightBasedAmount = TargetAmountCalculator.calculateWeightAmount(settings.getWeight(),
                    settings.getAge(), settings.getHeight(), settings.getActivityLevel(), lifestyle);
            int lifestyleBasedAmount = TargetAmountCalculator.calculateLifestyleAmount(weightBasedAmount, settings.getWeatherLevel(), lifestyle);
            int weatherBasedAmount = TargetAmountCalculator.calculateWeatherAmount(weightBasedAmount,
                    TargetAmountCalculator.getWeatherLevel(getActivity(), System.currentTimeMillis()), lifestyle);
            saveTargetAmounts(weightBasedAmount + lifestyleBasedAmount + weatherBasedAmount, weightBasedAmount, lifestyleBasedAmount, weatherBasedAmount);
            AppSettings.getInstance(getActivity()).save();

            // Tells the hosting activity that the target may have changed.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private void updateSummary(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.equals(getString(R.string.day_of_birth_pref_key))) {
                Preference pref = (Preference) findPreference(key);
                long value = AppSettings.getInstance(getActivity()).getDayOfBirth();
                // A stored birth date other than the sentinel is shown in the device's date
                // format, formatted straight from the millis. Otherwise an age other than -1 is
                // shown after conversion by AgeConverter, and if neither is set a placeholder
                // symbol is shown.
                if (value != -5364666000000L) {
                    // initialize calendar 'c' with the stored day_of_birth_pref
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(value);
                    pref.setSummary(DateFormat.getDateFormat(getActivity()).format(value));
                } else {
                    int age = AppSettings.getInstance(getActivity()).getAge();
                    if (age != -1) {
                        pref.setSummary(String.valueOf(AgeConverter.fromAge(age)));
                    } else {
                        pref.setSummary(getString(R.string.no_value_symbol));
                    }
                }
            } else if (key.equals(getString(R.string.gender_pref_key))) {
                IconListPreference iconListPreference = (IconListPreference) findPreference(key);
                iconListPreference.setSummary(iconListPreference.getEntry());

                // Pregnancy and nursing can only be edited while gender is 1, and both are
                // re-evaluated each time the gender summary updates.
                findPreference(getString(R.string.is_pregnant_pref_key)).setEnabled(AppSettings.getInstance(getActivity()).getGender() == 1);
                findPreference(getString(R.string.is_nursing_pref_key)).setEnabled(AppSettings.getInstance(getActivity()).getGender() == 1);
            }
        }
    }

    /**
     * Finds today's row by scanning every target amount and testing its creation time against
     * today's DaySchedule; if several rows match, the last one returned by the cursor wins. A
     * match is updated with a new update time, and with no match a new row is inserted with its
     * creation time set to now. is_deleted is reset to 0 in both cases.
     */
    private void saveTargetAmounts(int targetAmount, int weightBasedAmount, int lifestyleBasedAmount, int weatherBasedAmount) {
        DaySchedule daySchedule = UserAccounts.getDaySchedule(getActivity(), LocalDate.now());
        String targetAmountId = "-1";
        // Load TargetAmount ID
        Cursor cursor = getActivity().getContentResolver().query(TargetAmounts.CONTENT_URI, null, null, null, null);
        boolean exists = false;
        if (cursor != null) {
            try {
                while(cursor.moveToNext()){
                    if(daySchedule.containsTime(cursor.getLong(cursor.getColumnIndex("client_created_at")))) {
                        targetAmountId = cursor.getString(cursor.getColumnIndex("_id"));
                        exists = true;
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if a column lookup throws.
                cursor.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("amount", targetAmount);
        cv.put("weight_amount", weightBasedAmount);
        cv.put("lifestyle_amount", lifestyleBasedAmount);
        cv.put("weather_amount", weatherBasedAmount);
        cv.put("is_deleted", 0);
        if (exists) {
            cv.put("client_updated_at", System.currentTimeMillis());
            int count = getActivity().getContentResolver().update(TargetAmounts.CONTENT_URI, cv, "_id=?", new String[]{targetAmountId});
            Log.i(getClass().getName(), String.format("%s targetAmounts updated", count));
        } else {
            cv.put("client_created_at", System.currentTimeMillis());
            getActivity().getContentResolver().insert(TargetAmounts.CONTENT_URI, cv);
        }
    }
}
