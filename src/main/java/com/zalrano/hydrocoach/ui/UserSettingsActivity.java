/*
 * Shows the user's settings screen from a preferences XML resource, keeps each entry's summary
 * text in step with its stored value, and turns changes into app-wide effects. Two listener
 * callbacks share the work. onPreferenceChange runs before a new value is stored; it starts or
 * stops reminders, switches units, and recomputes and saves today's target amount row through the
 * content provider. onSharedPreferenceChanged runs after the value is stored; it refreshes the
 * summary and stamps the account as updated. The static currentUnits value is read by every volume
 * and weight summary, so it must be set before summaries are drawn. Reminding times appear as
 * generated child entries of a nested screen, sorted by start time, with one extra "add" entry
 * while fewer than seven exist.
 */
package com.zalrano.hydrocoach.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ListAdapter;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachContract.TargetAmounts;
import com.zalrano.hydrocoach.ui.preferences.CupSizePreference;
import com.zalrano.hydrocoach.ui.preferences.DailyAmountPickerPreference;
import com.zalrano.hydrocoach.ui.preferences.DatePickerPreference;
import com.zalrano.hydrocoach.ui.preferences.IconListPreference;
import com.zalrano.hydrocoach.ui.preferences.NumberPickerPreference;
import com.zalrano.hydrocoach.ui.preferences.ReminderTimesPreference;
import com.zalrano.hydrocoach.ui.preferences.TimePickerPreference;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.ConstUtils.DefaultSettings;
import com.zalrano.hydrocoach.util.DateUtils;
import com.zalrano.hydrocoach.util.DialogUtils;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.GoogleAnalyticsUtils;
import com.zalrano.hydrocoach.util.NotificationUtils;
import com.zalrano.hydrocoach.util.RemindingTime;
import com.zalrano.hydrocoach.util.ReminderTime;
import com.zalrano.hydrocoach.util.TimerUtils;
import com.zalrano.hydrocoach.util.UIUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.UnitUtils.MetricUnits;
import com.zalrano.hydrocoach.util.UnitUtils.TimeUnits;
import com.zalrano.hydrocoach.util.UnitUtils.UsUnits;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for both change callbacks; onPreferenceChange always returns true, so
 * every requested change is stored and then reported back through onSharedPreferenceChanged.
 */
public class UserSettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Unit type shared by every instance and kept across launches in the same process; 1 selects
     * metric formatting and 2 selects US formatting in updatePrefSummary. It starts at 2 and is
     * overwritten in onCreate when the account has a stored unit id, and in onPreferenceChange
     * when the user picks a different unit.
     */
    private static int currentUnits = 2;

    /**
     * Kept as fields because updatePrefSummary enables or disables both checkboxes whenever the
     * gender summary is refreshed.
     */
    private CheckBoxPreference isPregnantPref;
    private CheckBoxPreference isNursingPref;
    /**
     * Kept so a unit switch can rebuild its entry list for the new unit.
     */
    private CupSizePreference cupSizePref;

    /**
     * Builds the screen, resolves the unit type, fills every summary, wires the change listeners,
     * builds the reminding-time entries, and finally opens the entry named by
     * EXTRA_STARTUP_SETTING_KEY if the intent carries one.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tracker.
        ((MainApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

        // Must run before any findPreference call, since every lookup below searches the hierarchy
        // inflated here.
        addPreferencesFromResource(R.xml.preferences);

        // These lookups must come before the initSummary loop, because refreshing the gender
        // summary dereferences both checkbox fields.
        isPregnantPref = (CheckBoxPreference)findPreference(getString(R.string.settings_is_pregnant_key));
        isNursingPref = (CheckBoxPreference)findPreference(getString(R.string.settings_is_nursing_key));

        cupSizePref = (CupSizePreference)findPreference(getString(R.string.settings_cup_size_key));

        // A stored id of -1 means the account has no unit type, so the static value from earlier
        // (default 2) is kept.
        if (AccountPreferences.getInstance(this).getDefaultUnitTypeId() != -1)
        {
            currentUnits = AccountPreferences.getInstance(this).getDefaultUnitTypeId();
        }

        // Runs after currentUnits is settled, because cup size, weight and daily amount summaries
        // are formatted with it.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
        {
            initSummary(getPreferenceScreen().getPreference(i));
        }

        // Registered here and again in onResume, and removed in onPause and onDestroy, so
        // summaries update only while the screen is active.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Each listener below routes the change to onPreferenceChange, which dispatches on the
        // preference key.
        RingtonePreference ringtonePref = (RingtonePreference)findPreference(getString(R.string.settings_notification_ringtone_key));
        ringtonePref.setOnPreferenceChangeListener(this);

        IconListPreference units = (IconListPreference)findPreference(getString(R.string.settings_units_key));
        units.setOnPreferenceChangeListener(this);

        CheckBoxPreference enableReminder = (CheckBoxPreference)findPreference(getString(R.string.settings_enable_reminder_key));
        enableReminder.setOnPreferenceChangeListener(this);

        CheckBoxPreference permanentNotification = (CheckBoxPreference)findPreference(getString(R.string.settings_permanent_notification_key));
        permanentNotification.setOnPreferenceChangeListener(this);

        NumberPickerPreference weight = (NumberPickerPreference)findPreference(getString(R.string.settings_weight_key));
        weight.setOnPreferenceChangeListener(this);

        IconListPreference gender = (IconListPreference)findPreference(getString(R.string.settings_gender_key));
        gender.setOnPreferenceChangeListener(this);

        DatePickerPreference dateOfBirth = (DatePickerPreference)findPreference(getString(R.string.settings_dob_key));
        dateOfBirth.setOnPreferenceChangeListener(this);

        IconListPreference lifestyle = (IconListPreference)findPreference(getString(R.string.settings_lifestyle_key));
        lifestyle.setOnPreferenceChangeListener(this);

        CheckBoxPreference useDynamicAmount= (CheckBoxPreference)findPreference(getString(R.string.settings_use_dynamic_amount_key));
        useDynamicAmount.setOnPreferenceChangeListener(this);

        DailyAmountPickerPreference staticDailyAmount = (DailyAmountPickerPreference)findPreference(getString(R.string.settings_daily_amount_key));
        staticDailyAmount.setOnPreferenceChangeListener(this);

        isPregnantPref.setOnPreferenceChangeListener(this);
        isNursingPref.setOnPreferenceChangeListener(this);

        // Fills the nested reminding-times screen before the startup entry, if any, is opened.
        refreshRemindingTimes();

        // Tablets follow the device sensor; other devices are locked to portrait.
        if (UIUtils.isTablet(this))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();

        // When a startup key is given, finds that preference's row in the root adapter by equality
        // and simulates a tap on it; if no row matches, nothing is opened.
        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_STARTUP_SETTING_KEY)))
        {
            getIntent().removeExtra("PREFERENCE_SCREEN_KEY");

            Preference preference = findPreference(intent.getStringExtra(EXTRA_STARTUP_SETTING_KEY));
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            ListAdapter listAdapter = preferenceScreen.getRootAdapter();

            final int itemCount = listAdapter.getCount();
            for (int itemNumber = 0; itemNumber < itemCount; itemNumber++)
            {
                if (listAdapter.getItem(itemNumber).equals(preference))
                {
                    // Views are passed as null and the id as 0; only the position is used to pick
                    // the tapped row.
                    preferenceScreen.onItemClick(null, null, itemNumber, 0);
                    break;
                }
            }
        }
    }

    /**
     * Called after a value has been stored. Setting RESULT_OK on every change lets the caller
     * learn that something was edited during this visit.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setResult(RESULT_OK);

        // Returns null for keys that have no entry on this screen; updatePrefSummary then matches
        // no branch, because instanceof is false for null.
        Preference preference = findPreference(key);

        updatePrefSummary(preference);

        // Only profile, target and reminder keys stamp the account's update time. Other keys, such
        // as units or ringtone, change the summary but not the timestamp.
        if (getString(R.string.account_gender_key).equals(key) ||
                getString(R.string.account_lifestyle_key).equals(key) ||
                getString(R.string.settings_is_pregnant_key).equals(key) ||
                getString(R.string.account_weight_key).equals(key) ||
                getString(R.string.settings_is_nursing_key).equals(key) ||
                getString(R.string.settings_use_dynamic_amount_key).equals(key) ||
                getString(R.string.settings_permanent_notification_key).equals(key) ||
                getString(R.string.settings_enable_reminder_key).equals(key) ||
                getString(R.string.settings_reminder_start_time_key).equals(key) ||
                getString(R.string.settings_reminder_end_time_key).equals(key)) {

            AccountPreferences.getInstance(this).setUpdatedAt();
        }
    }

    /**
     * Walks categories and nested screens depth first and refreshes the summary of every leaf
     * preference, so entries inside sub-screens are covered too.
     */
    private void initSummary(Preference p) {
        if (p instanceof PreferenceCategory) {
            PreferenceCategory pCat = (PreferenceCategory) p;
            for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                initSummary(pCat.getPreference(i));
            }
        } else if (p instanceof PreferenceScreen) {
            PreferenceScreen pScreen = (PreferenceScreen) p;
            for (int i = 0; i < pScreen.getPreferenceCount(); i++) {
                initSummary(pScreen.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    /**
     * Picks the summary format from the preference's runtime type, and the first matching branch
     * wins. Unset values are marked by the sentinel defaults passed to the getters, and in those
     * cases the existing summary is left unchanged. A type that matches no branch keeps its XML
     * summary.
     */
    @SuppressWarnings("deprecation")
    private void updatePrefSummary(Preference p) {
        if (p instanceof IconListPreference) {
            IconListPreference listPref = (IconListPreference) p;
            p.setSummary(listPref.getEntry());

            // Pregnant and nursing are enabled only when the gender entry equals the female label;
            // any other label, or no selection (null entry), disables both.
            if (getString(R.string.settings_gender_key).equals(listPref.getKey())) {
                if (!TextUtils.equals(listPref.getEntry(), getString(R.string.pref_gender_female))) {
                    isNursingPref.setEnabled(false);
                    isPregnantPref.setEnabled(false);
                }
                else {
                    isNursingPref.setEnabled(true);
                    isPregnantPref.setEnabled(true);
                }
            }
        } else if (p instanceof CupSizePreference) {
            // The entry text is parsed as a whole number and re-rendered in the current unit. A
            // non-numeric entry would make Integer.parseInt throw NumberFormatException.
            ListPreference listPref = (ListPreference) p;
            String cupSizeString = listPref.getEntry().toString();
            int cupSize;

            if (cupSizeString != "") {
                cupSize = Integer.parseInt(cupSizeString);
                cupSizeString = UnitUtils.getRoundedLocalizedVolumeString(cupSize, currentUnits);
            }

            p.setSummary(cupSizeString);
        } else if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            p.setSummary(editTextPref.getText());
        } else if (p instanceof RingtonePreference) {
            try {
                // An empty default stands for no ringtone. That case, and a title of "-1", show
                // the silent label instead of a title.
                String ringtoneUriString = getPreferenceScreen().getSharedPreferences().getString(getString(R.string.settings_notification_ringtone_key), "");

                Uri uri = Uri.parse(ringtoneUriString);
                RingtonePreference ringtonePref = (RingtonePreference) p;
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                if (uri.toString() != "" && !ringtone.getTitle(this).equals("-1")) {
                    ringtonePref.setSummary(ringtone.getTitle(this));
                } else {
                    ringtonePref.setSummary(getString(R.string.notification_ringtone_silent));
                }

            } catch (NullPointerException nullPointerException) {
                GoogleAnalyticsUtils.getInstance(getApplicationContext()).reportException(this.getClass().getSimpleName(), nullPointerException, false);
            }
        } else if (p instanceof TimePickerPreference) {
            TimePickerPreference timePickerPreference = (TimePickerPreference) p;
            // Times are stored as strings, and the "-1" default marks a time that was never saved.
            String timeText = getPreferenceScreen().getSharedPreferences().getString(timePickerPreference.getKey(), "-1");

            if (timeText != "-1")
            {
                p.setSummary(timeText);
            }
        } else if (p instanceof NumberPickerPreference) {
            // One branch serves every number picker: the weight, the reminder interval, and any
            // other key, which is shown as a plain integer. A stored -1 means unset.
            int weightValue = getPreferenceScreen().getSharedPreferences().getInt(((NumberPickerPreference) p).getKey(), -1);
            String key = ((NumberPickerPreference) p).getKey();

            if (weightValue != -1)
            {
                if (getString(R.string.settings_weight_key).equals(key)) {
                    String summaryText = null;

                    // With unit 1 the stored weight is treated as grams and converted to kilograms
                    // before formatting; with unit 2 it is passed on unchanged. Any other unit id
                    // leaves summaryText null, which clears the summary.
                    if (currentUnits == 1) {
                        summaryText = UnitUtils.MetricUnits.getWeightString(UnitUtils.MetricUnits.getKgFromGramm(weightValue));
                    } else if (currentUnits == 2) {
                        summaryText = UnitUtils.UsUnits.getWeightString(weightValue);
                    }

                    p.setSummary(summaryText);
                } else if (getString(R.string.settings_reminder_interval_key).equals(key))
                {
                    // Minutes are turned into milliseconds, so 30 becomes 30 * 60 * 1000 =
                    // 1,800,000. The int product stays in range only up to 35,791 minutes.
                    p.setSummary(UnitUtils.TimeUnits.getTimeSpanString(weightValue * 60 * 1000));
                } else
                {
                    p.setSummary(Integer.toString(weightValue));
                }

            }
        } else if (p instanceof DailyAmountPickerPreference) {
            String amountText;
            // The static daily amount is stored as an int; -1 means unset, and otherwise it is
            // shown as a rounded volume in the current unit.
            int amount = getPreferenceScreen().getSharedPreferences().getInt(((DailyAmountPickerPreference) p).getKey(), -1);

            if (amount != -1) {
                amountText = UnitUtils.getRoundedLocalizedVolumeString(amount, currentUnits);
                p.setSummary(amountText);
            }
        } else
        if (p instanceof DatePickerPreference) {
                SharedPreferences preference = getPreferenceScreen().getSharedPreferences();
                // The birth date is stored as epoch milliseconds, and the long default is a
                // sentinel for "never set".
                long timeStamp = preference.getLong(((DatePickerPreference) p).getKey(), -5364666000000L);
                CharSequence s;

                if (timeStamp != -5364666000000L) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeStamp);
                    // Formats the timestamp with the device's short date format.
                    s = DateFormat.getDateFormat(this).format(timeStamp);
                    p.setSummary(s);
                } else
                {
                    // With no birth date stored, a stored age is used instead, and the summary
                    // shows the birth year that DateUtils derives from it. With neither stored,
                    // the summary stays unchanged.
                    int ageInYears = preference.getInt(getString(R.string.settings_age_key), -1);
                    if (ageInYears != -1) {
                        s = String.valueOf(DateUtils.getDayOfBirthYearFromAge(ageInYears));
                        p.setSummary(s);
                    }
                }
        }

    }

    /**
     * Ignores the requested name and opens the preferences file named after the current account,
     * so every lookup through this activity reads and writes that account's values.
     */
    @Override
    public SharedPreferences getSharedPreferences(String key, int mode) {
        return super.getSharedPreferences(PreferenceHepler.getCurrentAccount(getApplicationContext()), mode);
    }

    /**
     * Runs before newValue is stored, so the stored copy still holds the old value. Each target
     * branch therefore passes newValue explicitly and reads every other input from
     * AccountPreferences. The first chain performs side effects by key, and the second recomputes
     * today's target for profile-related keys.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        Log.i(this.getClass().getName(), "newValue: " + newValue.toString());

        if (p.getKey().equals(getString(R.string.settings_notification_ringtone_key))) {
            String stringValue = newValue.toString();
            updateRingtoneSummary((RingtonePreference) p, stringValue);
        } else if (p.getKey().equals(getString(R.string.settings_units_key))) {
            // The unit list supplies its value as a String holding the numeric unit id.
            int unitId = Integer.parseInt((String) newValue);

            // The work runs only when the unit actually changes. The order matters: currentUnits
            // is updated first, because the cup-size conversion, the cup entries and every summary
            // redrawn below are all formatted with it.
            if (unitId != this.currentUnits) {
                this.currentUnits = unitId;

                convertDefaultCupSize();

                AccountPreferences accountPreferences = AccountPreferences.getInstance(this);

                // Today's total target and its components are recomputed in the new unit and
                // saved, replacing today's row.
                int currentTargetAmount = HydrationUtils.getDailyTargetAmountOfToday(getApplicationContext(), unitId);
                int defaultSettingsTargetAmount = ConstUtils.DefaultSettings.getDefaultDailyTargetAmount(accountPreferences);

                // Each component is stored as an increment over the base amount. For example, with
                // a base of 2000 and a weight-based value of 2300, weightAmount is 300. Lifestyle
                // is then computed from 2300, and weather from 2300 plus the lifestyle increment.
                int weightAmount = HydrationUtils.getWeightAmount(accountPreferences.getWeight(), accountPreferences.getAge(), accountPreferences.getIsPregnant(), accountPreferences.getIsNursing(), unitId) - defaultSettingsTargetAmount;
                int lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, accountPreferences.getLifeStyle(), unitId);
                int weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), unitId);

                saveTargetAmount(currentTargetAmount, weightAmount, lifestyleAmount, weatherAmount);

                cupSizePref.refreshCupsizeEntries(currentUnits);

                // Redraws every summary, since volumes and weights shown earlier were formatted in
                // the old unit.
                for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
                {
                    initSummary(getPreferenceScreen().getPreference(i));
                }
            }
        } else if (p.getKey().equals(getString(R.string.settings_enable_reminder_key))) {
            // Checkbox values arrive as Boolean, so equals(true) holds only for a checked box.
            if (newValue.equals(true))
            {
                TimerUtils.startDrinkReminder(getApplicationContext());
            } else
            {
                TimerUtils.stopDrinkReminder(getApplicationContext());
            }
        } else if (p.getKey().equals(getString(R.string.settings_permanent_notification_key))) {
            if (newValue.equals(true)) {
                NotificationUtils.showPermaNotification(getApplicationContext());
            } else
            {
                NotificationUtils.cancelPermaNotification(getApplicationContext());
            }
        } else if (newValue instanceof RemindingTime) {
            refreshRemindingTimes();
        }

        // Every key in this list leads to saveTargetAmount. Unlike the unit branch above, the
        // branches below compute components with the account's stored unit type.
        if (p.getKey().equals(getString(R.string.settings_weight_key)) ||
                p.getKey().equals(getString(R.string.settings_dob_key)) ||
                p.getKey().equals(getString(R.string.settings_gender_key)) ||
                p.getKey().equals(getString(R.string.settings_is_nursing_key)) ||
                p.getKey().equals(getString(R.string.settings_is_pregnant_key)) ||
                p.getKey().equals(getString(R.string.settings_lifestyle_key)) ||
                p.getKey().equals(getString(R.string.settings_use_dynamic_amount_key)) ||
                p.getKey().equals(getString(R.string.settings_daily_amount_key))) {
            // The -1 defaults persist only for the daily-amount key, which sets the total alone,
            // so its three components are saved as -1.
            int targetAmount = -1;

            AccountPreferences appPreferences = AccountPreferences.getInstance(this);

            int defaultSettingsTargetAmount = ConstUtils.DefaultSettings.getDefaultDailyTargetAmount(appPreferences);

            int weightAmount = -1;
            int lifestyleAmount = -1;
            int weatherAmount = -1;

            if (p.getKey().equals(getString(R.string.settings_weight_key))) {
                // The new weight is recorded with the current time, and newValue arrives here as a
                // String that is parsed to an int.
                HydrationUtils.setWeight(this, System.currentTimeMillis(), Integer.parseInt((String) newValue));

                targetAmount = HydrationUtils.getDailyTargetAmount(getApplicationContext(),
                        DiaryDayUtils.getDiaryDayByDateTime(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getLifeStyle(),
                        AccountPreferences.getInstance(this).getGender(),
                        AccountPreferences.getInstance(this).getAgeFromDayOfBirth(),
                        Integer.parseInt((String) newValue),
                        HydrationUtils.getWeather(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getIsPregnant(),
                        AccountPreferences.getInstance(this).getIsNursing());

                weightAmount = HydrationUtils.getWeightAmount(Integer.parseInt((String) newValue), appPreferences.getAge(), appPreferences.getIsPregnant(), appPreferences.getIsNursing(), appPreferences.getDefaultUnitTypeId()) - defaultSettingsTargetAmount;
                lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, appPreferences.getLifeStyle(), appPreferences.getDefaultUnitTypeId());
                weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), appPreferences.getDefaultUnitTypeId());
            } else if (p.getKey().equals(getString(R.string.settings_dob_key))) {
                // The picker value is a String of epoch milliseconds; it is turned into an age and
                // substituted for the stored one.
                targetAmount = HydrationUtils.getDailyTargetAmount(getApplicationContext(),
                        DiaryDayUtils.getDiaryDayByDateTime(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getLifeStyle(),
                        AccountPreferences.getInstance(this).getGender(),
                        DateUtils.getAgeFromDayOfBirth(new Date(Long.parseLong((String) newValue))),
                        AccountPreferences.getInstance(this).getWeight(),
                        HydrationUtils.getWeather(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getIsPregnant(),
                        AccountPreferences.getInstance(this).getIsNursing());

                weightAmount = HydrationUtils.getWeightAmount(appPreferences.getWeight(), DateUtils.getAgeFromDayOfBirth(new Date(Long.parseLong((String) newValue))), appPreferences.getIsPregnant(), appPreferences.getIsNursing(), appPreferences.getDefaultUnitTypeId()) - defaultSettingsTargetAmount;
                lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, appPreferences.getLifeStyle(), appPreferences.getDefaultUnitTypeId());
                weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), appPreferences.getDefaultUnitTypeId());
            } else if (p.getKey().equals(getString(R.string.settings_gender_key))) {
                // The gender list supplies its id as a String, which is parsed and substituted
                // into the target calculation.
                targetAmount = HydrationUtils.getDailyTargetAmount(getApplicationContext(),
                        DiaryDayUtils.getDiaryDayByDateTime(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getLifeStyle(),
                        Integer.parseInt((String) newValue),
                        AccountPreferences.getInstance(this).getAgeFromDayOfBirth(),
                        AccountPreferences.getInstance(this).getWeight(),
                        HydrationUtils.getWeather(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getIsPregnant(),
                        AccountPreferences.getInstance(this).getIsNursing());

                weightAmount = HydrationUtils.getWeightAmount(appPreferences.getWeight(), appPreferences.getAge(), appPreferences.getIsPregnant(), appPreferences.getIsNursing(), appPreferences.getDefaultUnitTypeId()) - defaultSettingsTargetAmount;
                lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, appPreferences.getLifeStyle(), appPreferences.getDefaultUnitTypeId());
                weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), appPreferences.getDefaultUnitTypeId());
            } else if (p.getKey().equals(getString(R.string.settings_is_pregnant_key))) {
                // The new pregnancy flag replaces the stored one in both the total and the weight
                // component.
                targetAmount = HydrationUtils.getDailyTargetAmount(getApplicationContext(),
                        DiaryDayUtils.getDiaryDayByDateTime(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getLifeStyle(),
                        AccountPreferences.getInstance(this).getGender(),
                        AccountPreferences.getInstance(this).getAgeFromDayOfBirth(),
                        AccountPreferences.getInstance(this).getWeight(),
                        HydrationUtils.getWeather(getApplicationContext(), System.currentTimeMillis()),
                        newValue.equals(true),
                        AccountPreferences.getInstance(this).getIsNursing());

                weightAmount = HydrationUtils.getWeightAmount(appPreferences.getWeight(), appPreferences.getAge(), newValue.equals(true), appPreferences.getIsNursing(), appPreferences.getDefaultUnitTypeId()) - defaultSettingsTargetAmount;
                lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, appPreferences.getLifeStyle(), appPreferences.getDefaultUnitTypeId());
                weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), appPreferences.getDefaultUnitTypeId());
            } else if (p.getKey().equals(getString(R.string.settings_is_nursing_key))) {
                // The new nursing flag replaces the stored one in both the total and the weight
                // component.
                targetAmount = HydrationUtils.getDailyTargetAmount(getApplicationContext(),
                        DiaryDayUtils.getDiaryDayByDateTime(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getLifeStyle(),
                        AccountPreferences.getInstance(this).getGender(),
                        AccountPreferences.getInstance(this).getAgeFromDayOfBirth(),
                        AccountPreferences.getInstance(this).getWeight(),
                        HydrationUtils.getWeather(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getIsPregnant(),
                        newValue.equals(true));

                weightAmount = HydrationUtils.getWeightAmount(appPreferences.getWeight(), appPreferences.getAge(), appPreferences.getIsPregnant(), newValue.equals(true), appPreferences.getDefaultUnitTypeId()) - defaultSettingsTargetAmount;
                lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, appPreferences.getLifeStyle(), appPreferences.getDefaultUnitTypeId());
                weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), appPreferences.getDefaultUnitTypeId());
            } else if (p.getKey().equals(getString(R.string.settings_lifestyle_key))) {
                // Like weight, the new lifestyle is recorded with the current time before the
                // target is recomputed.
                HydrationUtils.setLifestyle(this, System.currentTimeMillis(), Integer.parseInt((String) newValue));

                targetAmount = HydrationUtils.getDailyTargetAmount(getApplicationContext(),
                        DiaryDayUtils.getDiaryDayByDateTime(getApplicationContext(), System.currentTimeMillis()),
                        Integer.parseInt((String) newValue),
                        AccountPreferences.getInstance(this).getGender(),
                        AccountPreferences.getInstance(this).getAgeFromDayOfBirth(),
                        AccountPreferences.getInstance(this).getWeight(),
                        HydrationUtils.getWeather(getApplicationContext(), System.currentTimeMillis()),
                        AccountPreferences.getInstance(this).getIsPregnant(),
                        AccountPreferences.getInstance(this).getIsNursing());

                weightAmount = HydrationUtils.getWeightAmount(appPreferences.getWeight(), appPreferences.getAge(), appPreferences.getIsPregnant(), appPreferences.getIsNursing(), appPreferences.getDefaultUnitTypeId()) - defaultSettingsTargetAmount;
                lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, Integer.parseInt((String) newValue), appPreferences.getDefaultUnitTypeId());
                weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), appPreferences.getDefaultUnitTypeId());
            } else if (p.getKey().equals(getString(R.string.settings_use_dynamic_amount_key))) {
                // When the box becomes unchecked and a static daily amount exists, that amount is
                // saved as the total with all components set to 0. Otherwise the target is
                // computed with the new flag.
                if (!(boolean) newValue && AccountPreferences.getInstance(this).getStaticDailyAmount() != -1)
                {
                    targetAmount = AccountPreferences.getInstance(this).getStaticDailyAmount();
                    weightAmount = 0;
                    lifestyleAmount = 0;
                    weatherAmount = 0;
                } else
                {
                    // This overload takes only the new dynamic flag; the components are still
                    // computed from the stored profile.
                    targetAmount = HydrationUtils.getDailyTargetAmount(this, DiaryDayUtils.getDiaryDayByDateTime(getApplicationContext(), System.currentTimeMillis()), (boolean) newValue);

                    weightAmount = HydrationUtils.getWeightAmount(appPreferences.getWeight(), appPreferences.getAge(), appPreferences.getIsPregnant(), appPreferences.getIsNursing(), appPreferences.getDefaultUnitTypeId()) - defaultSettingsTargetAmount;
                    lifestyleAmount = HydrationUtils.getLifestyleAmount(defaultSettingsTargetAmount + weightAmount, appPreferences.getLifeStyle(), appPreferences.getDefaultUnitTypeId());
                    weatherAmount = HydrationUtils.getWeatherAmount(defaultSettingsTargetAmount + weightAmount + lifestyleAmount, HydrationUtils.getWeather(this, System.currentTimeMillis()), appPreferences.getDefaultUnitTypeId());
                }
            } else if (p.getKey().equals(getString(R.string.settings_daily_amount_key)))
            {
                // The cast expects an Integer from the daily amount picker, not a String like the
                // list values above; any other type throws ClassCastException.
                targetAmount = (int)newValue;
            }

            // Today's row is updated if one exists, otherwise a new row is inserted.
            saveTargetAmount(targetAmount, weightAmount, lifestyleAmount, weatherAmount);
        }

        // Always accepts the change, so the framework stores newValue and then calls
        // onSharedPreferenceChanged.
        return true;
    }

    /**
     * Clears the nested screen and rebuilds one entry per stored reminding time, followed by an
     * add entry while fewer than seven exist. Call it again whenever the stored times change.
     */
    private void refreshRemindingTimes() {
        PreferenceScreen remindingTimesScreen = (PreferenceScreen)findPreference(getString(R.string.settings_reminder_times_screen));
        remindingTimesScreen.removeAll();

        AccountPreferences accountPreferences = AccountPreferences.getInstance(this);

        List<RemindingTime> remindingTimes = accountPreferences.getRemindingTimes();

        // Sorting compares start-time strings as text, which gives time order only for zero-padded
        // "HH:mm" values. For example, "07:30" sorts before "18:00", but "9:00" would sort after
        // it.
        Collections.sort(remindingTimes, new UserSettingsActivity.RemindingTimeComparator(this));

        int nextRemindingTimeNumber = 0;
        for (RemindingTime remindingTime : remindingTimes) {
            // If either string fails to parse, the exception is ignored and the Date for the
            // current moment remains, so the title shows the time of this refresh.
            Date startTimeDate = new Date();
            Date endTimeDate = new Date();
            try {
                startTimeDate = new SimpleDateFormat("HH:mm").parse(remindingTime.getStartTime());
                endTimeDate = new SimpleDateFormat("HH:mm").parse(remindingTime.getEndTime());
            } catch (ParseException parseException) {
            }

            ReminderTimesPreference remindingTimePreference = new ReminderTimesPreference(UserSettingsActivity.this, new ReminderTime(remindingTime.getStartTime(), remindingTime.getEndTime(), remindingTime.getDays()));
            // Keys follow sorted position, RemindingTime0 and upward, so a given time can get a
            // different key after each rebuild.
            remindingTimePreference.setKey(String.format("RemindingTime%d", nextRemindingTimeNumber));
            // onResume sets this listener again on every child of the screen.
            remindingTimePreference.setOnPreferenceChangeListener(this);
            remindingTimePreference.setTitle(FormatUtils.formatTimeString(startTimeDate.getTime(), this) + " - " + FormatUtils.formatTimeString(endTimeDate.getTime(), this));

            String remindingDays = "";

            int dayCounter = 0;
            // Builds a comma-separated list of localized short day names. For example, MONDAY then
            // FRIDAY gives the mon label, ", ", then the fri label. A value that is not a Calendar
            // weekday adds no name but can still add a separator.
            for (Integer day : remindingTime.getDays()) {
                if (day == Calendar.MONDAY) {
                    remindingDays += getString(R.string.mon);
                } else if (day == Calendar.TUESDAY) {
                    remindingDays += getString(R.string.tue);
                } else if (day == Calendar.WEDNESDAY) {
                    remindingDays += getString(R.string.wed);
                } else if (day == Calendar.THURSDAY) {
                    remindingDays += getString(R.string.thu);
                } else if (day == Calendar.FRIDAY) {
                    remindingDays += getString(R.string.fri);
                } else if (day == Calendar.SATURDAY) {
                    remindingDays += getString(R.string.sat);
                } else if (day == Calendar.SUNDAY) {
                    remindingDays += getString(R.string.sun);
                }
                // A separator goes after every day except the last, based on its position in the
                // list.
                if (dayCounter < remindingTime.getDays().size() - 1) {
                    remindingDays += ", ";
                }
                dayCounter++;
            }

            remindingTimePreference.setSummary(remindingDays);
            remindingTimesScreen.addPreference(remindingTimePreference);

            nextRemindingTimeNumber++;
        }

        // Caps the list at seven: the add entry starts with the default start and end times and no
        // days, and takes the next free key number.
        if (remindingTimes.size() < 7) {
            ReminderTimesPreference newRemindingTimePreference = new ReminderTimesPreference(UserSettingsActivity.this, new ReminderTime(ConstUtils.DefaultSettings.getDefaultReminderStartTimeString(), ConstUtils.DefaultSettings.getDefaultReminderEndTimeString(), new ArrayList<Integer>()));
            newRemindingTimePreference.setTitle(getString(R.string.add_reminding_time));
            newRemindingTimePreference.setKey(String.format("RemindingTime%d", nextRemindingTimeNumber));
            newRemindingTimePreference.setOnPreferenceChangeListener(this);

            remindingTimesScreen.addPreference(newRemindingTimePreference);
        }
    }

    /**
     * Scans every target-amount row and keeps the _id of a row whose client_created_at falls in
     * today's diary day; if several match, the last one read wins. That row is updated and
     * undeleted, or a new row is inserted with the creation time set to now.
     */
    private void saveTargetAmount(int targetAmount, int weightAmount, int lifestyleAmount, int weatherAmount) {
        Cursor cursor = getContentResolver().query(HydrocoachContract.TargetAmounts.CONTENT_URI, null, null, null, null);

        boolean targetAmountFound = false;
        String targetAmountId = "-1";

        while (cursor.moveToNext())
        {
            long targetAmountTime = cursor.getLong(cursor.getColumnIndex("client_created_at"));

            // Today's diary day is looked up again for each row, using the current time.
            if (DiaryDayUtils.getDiaryDayByDateTime(this, System.currentTimeMillis()).isTimeInDiaryDay(targetAmountTime))
            {
                targetAmountId = cursor.getString(cursor.getColumnIndex("_id"));
                targetAmountFound = true;
            }
        }

        ContentValues cv = new ContentValues();

        cv.put("amount", targetAmount);
        cv.put("weight_amount", weightAmount);
        cv.put("lifestyle_amount", lifestyleAmount);
        cv.put("weather_amount", weatherAmount);

        cv.put("is_deleted", 0);
        // Only an update sets client_updated_at; an insert sets client_created_at, which later
        // calls use to find today's row.
        if (targetAmountFound) {
            cv.put("client_updated_at", System.currentTimeMillis());
            int updatedTargetAmountCount = getContentResolver().update(HydrocoachContract.TargetAmounts.CONTENT_URI, cv, "_id=?", new String[] { targetAmountId });

            Log.i(this.getClass().getName(), String.format("%s targetAmounts updated", updatedTargetAmountCount));
        } else {
            cv.put("client_created_at", System.currentTimeMillis());
            getContentResolver().insert(HydrocoachContract.TargetAmounts.CONTENT_URI, cv);
        }
    }

    /**
     * Asks UnitUtils to convert the default cup size into the unit just chosen. A result of -1
     * means nothing was converted, and no dialog is shown.
     */
    private void convertDefaultCupSize() {
        int newCupSize = UnitUtils.convertDefaultCupSizeByUnit(this.getApplicationContext(), this.currentUnits);

        if (newCupSize != -1) {
            String conversionInfoText;

            // The dialog text fills the format with the new size in the new unit first and then in
            // the other unit.
            if (currentUnits == 1) {
                conversionInfoText = String.format(this.getApplicationContext().getString(R.string.settings_drink_size_migrated_description), UnitUtils.MetricUnits.getVolumeString(newCupSize), UnitUtils.UsUnits.getVolumeString(newCupSize));
            } else
            {
                conversionInfoText = String.format(this.getApplicationContext().getString(R.string.settings_drink_size_migrated_description), UnitUtils.UsUnits.getVolumeString(newCupSize), UnitUtils.MetricUnits.getVolumeString(newCupSize));
            }

            DialogUtils.showInfoDialog(this, getString(R.string.settings_drink_size_migrated_title), conversionInfoText);
        }
    }

    /**
     * Handles the ringtone picker's new value before it is stored. Empty text shows the silent
     * label, and a URI that gives no Ringtone clears the summary.
     */
    private void updateRingtoneSummary(RingtonePreference ringtonePreference, String notificationRingtone) {
        if (TextUtils.isEmpty(notificationRingtone)) {
            ringtonePreference.setSummary(getString(R.string.notification_ringtone_silent));
        } else {
            Uri ringtoneUri = Uri.parse(notificationRingtone);
            Ringtone ringtone = RingtoneManager.getRingtone(ringtonePreference.getContext(), ringtoneUri);

            if (ringtone == null)
            {
                ringtonePreference.setSummary(null);
            } else
            {
                ringtonePreference.setSummary(ringtone.getTitle(ringtonePreference.getContext()));
            }
        }
    }

    /**
     * Puts back the shared-preference listener that onPause removed and attaches this change
     * listener again to the main entries and to each generated reminding-time entry.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        RingtonePreference ringtonePref = (RingtonePreference) findPreference(getString(R.string.settings_notification_ringtone_key));
        ringtonePref.setOnPreferenceChangeListener(this);

        IconListPreference units = (IconListPreference) findPreference(getString(R.string.settings_units_key));
        units.setOnPreferenceChangeListener(this);

        CheckBoxPreference enableReminder = (CheckBoxPreference) findPreference(getString(R.string.settings_enable_reminder_key));
        enableReminder.setOnPreferenceChangeListener(this);

        CheckBoxPreference permanentNotification = (CheckBoxPreference) findPreference(getString(R.string.settings_permanent_notification_key));
        permanentNotification.setOnPreferenceChangeListener(this);

        NumberPickerPreference weight = (NumberPickerPreference) findPreference(getString(R.string.settings_weight_key));
        weight.setOnPreferenceChangeListener(this);

        IconListPreference gender = (IconListPreference) findPreference(getString(R.string.settings_gender_key));
        gender.setOnPreferenceChangeListener(this);

        DatePickerPreference dateOfBirth = (DatePickerPreference) findPreference(getString(R.string.settings_dob_key));
        dateOfBirth.setOnPreferenceChangeListener(this);

        IconListPreference lifestyle = (IconListPreference) findPreference(getString(R.string.settings_lifestyle_key));
        lifestyle.setOnPreferenceChangeListener(this);

        isPregnantPref.setOnPreferenceChangeListener(this);
        isNursingPref.setOnPreferenceChangeListener(this);

        PreferenceScreen remindingTimesScreen = (PreferenceScreen)findPreference(getString(R.string.settings_reminder_times_screen));

        // Covers the entries built by refreshRemindingTimes, including the trailing add entry.
        for (int counter = 0; counter < remindingTimesScreen.getPreferenceCount(); counter++)
        {
            remindingTimesScreen.getPreference(counter).setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Stops summary updates and the result flag while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Removes the listener again before teardown, matching the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get an instance of the Google Analytics tracker and report
        // start of session.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Get an instance of the Google Analytics tracker and report
        // end of session.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Lets the base class handle the tap first, then styles any dialog of a nested screen.
     * Returning false reports the click as unhandled by this override.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // Give the dialog of a nested screen the background of this activity
        if (preference!= null)
        if (preference instanceof PreferenceScreen)
        if (((PreferenceScreen)preference).getDialog() != null) {
            ((PreferenceScreen)preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());
        }

        return false;
    }

    /**
     * Intent extra naming a preference key; onCreate opens the matching entry as if the user had
     * tapped it.
     */
    public static final String EXTRA_STARTUP_SETTING_KEY = "com.zalrano.hydrocoach.extra.EXTRA_STARTUP_SETTING_KEY";

    public static final int REQUEST_CODE = 5;

    /**
     * Orders reminding times by comparing their start-time strings. Equal starts compare as 0, and
     * because Collections.sort is stable, such entries keep their stored order.
     */
    public static class RemindingTimeComparator
      implements Comparator<RemindingTime>
    {
      final UserSettingsActivity activity;

      public RemindingTimeComparator(UserSettingsActivity p1){
        activity = p1;
      }

      @Override
      public int compare(RemindingTime p1, RemindingTime p2){
        return p1.getStartTime().compareTo(p2.getStartTime());
      }
    }
}
