/*
 * Shows a settings screen for profile data (birth date, gender, pregnancy and nursing) that
 * applies to one chosen day. The day comes from saved state, the fragment arguments or the current
 * day, and it is resolved in restoreState. onCreate then opens six Firebase queries for the day's
 * target, weight, lifestyle, weather, pregnancy and nursing records, and onDataChange routes each
 * result by snapshot key into a field. The whole screen stays disabled until all six have answered
 * at least once. Edits write profile fields directly, rebuild the day's target through
 * IntakeBuilder and save it with IntakeStore.update.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsLogger;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import app.model.Gender;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.utils.ObjectUtils;
import com.zalrano.hydrocoach.share.utils.data.DataSource;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.zalrano.hydrocoach.util.IntervalFormatter;
import com.zalrano.hydrocoach.util.DialogHelper;
import com.zalrano.hydrocoach.util.day.DayCalculator;
import com.zalrano.hydrocoach.util.target.IntakeBuilder;
import com.zalrano.hydrocoach.util.target.IntakeStore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * The fragment registers itself as the single ValueEventListener on all six queries, so
 * onDataChange must tell results apart by the snapshot key.
 */
public class PrefFragmentProfile extends BasePrefPreferenceFragment implements ValueEventListener {

    /**
     * Bundle key used both for the fragment arguments and for the saved instance state that
     * restoreState reads.
     */
    private static String DAY_ARG_KEY = "pref.profile.day";

    /**
     * Each query returns the newest entry keyed at or before the selected day. Each is kept so it
     * can be detached in onCreate and onDestroy.
     */
    private Query targetQuery;
    private Query weightQuery;
    private Query lifestyleQuery;
    private Query waterQuery;
    private Query pregnancyQuery;
    private Query nursingQuery;

    /**
     * Sentinel meaning "no day given yet". restoreState compares against this exact value to
     * decide whether to fall back to the next source.
     */
    private long dayMillis = -5364666000000L;
    /**
     * Resolved day that every query, title and IntakeBuilder call uses. It is null until
     * restoreState runs.
     */
    private DataSource day = null;
    /**
     * Latest records at or before the day, filled by onDataChange. Each stays null when the query
     * found nothing.
     */
    private DailySummary target = null;
    private WaterEntry weight = null;
    private LifestyleEntity lifestyle = null;
    private WeatherData water = null;
    private PregnancyEntity pregnancy = null;
    private NursingEntity nursing = null;

    /**
     * These flags separate "not answered yet" from "answered but empty". A record field alone
     * cannot, because it is null in both cases.
     */
    private boolean targetLoaded = false;
    private boolean weightLoaded = false;
    private boolean lifestyleLoaded = false;
    private boolean waterLoaded = false;
    private boolean pregnancyLoaded = false;
    private boolean nursingLoaded = false;

    /**
     * Only the day is passed in, as epoch millis. It is resolved to a day later in restoreState.
     */
    public static Fragment newInstance(long dayMillis) {
        BasePrefPreferenceFragment fragment = new PrefFragmentProfile();

        Bundle arguments = new Bundle();
        arguments.putLong(DAY_ARG_KEY, dayMillis);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public int getXmlRes() {
        return R.xml.pref_profile;
    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentProfile";
    }

    /**
     * Uses day.getDay() for every query, so day must already be set by restoreState before this
     * runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setTitle(getTitle());

        // Shows loading and blocks input until refreshPreferences sees all six loaded flags.
        disablePreferences();

        // The flags are reset and old listeners removed first. This stops a second onCreate on the
        // same instance from attaching this listener twice, and from enabling the screen on stale
        // flags.
        targetLoaded = false;
        weightLoaded = false;
        lifestyleLoaded = false;
        waterLoaded = false;
        pregnancyLoaded = false;
        nursingLoaded = false;
        if (targetQuery != null) {
            targetQuery.removeEventListener(this);
        }
        if (weightQuery != null) {
            weightQuery.removeEventListener(this);
        }
        if (lifestyleQuery != null) {
            lifestyleQuery.removeEventListener(this);
        }
        if (waterQuery != null) {
            waterQuery.removeEventListener(this);
        }
        if (pregnancyQuery != null) {
            pregnancyQuery.removeEventListener(this);
        }
        if (nursingQuery != null) {
            nursingQuery.removeEventListener(this);
        }

        // Orders by key, ends at the day key and keeps the last match. This yields the most recent
        // target on or before the day, so an earlier entry still applies when the day itself has
        // none.
        targetQuery = FirebaseRefs.getTargetsRef()
                .orderByKey()
                .endAt(FirebaseRefs.getDayKey(day.getDay()))
                .limitToLast(1);
        targetQuery.addValueEventListener(this);

        weightQuery = FirebaseRefs.getWeightsRef()
                .orderByKey()
                .endAt(FirebaseRefs.getDayKey(day.getDay()))
                .limitToLast(1);
        weightQuery.addValueEventListener(this);

        lifestyleQuery = FirebaseRefs.getLifestyleRef()
                .orderByKey()
                .endAt(FirebaseRefs.getDayKey(day.getDay()))
                .limitToLast(1);
        lifestyleQuery.addValueEventListener(this);

        waterQuery = FirebaseRefs.getWeatherRef()
                .orderByKey()
                .endAt(FirebaseRefs.getDayKey(day.getDay()))
                .limitToLast(1);
        waterQuery.addValueEventListener(this);

        pregnancyQuery = FirebaseRefs.getPregnancyRef()
                .orderByKey()
                .endAt(FirebaseRefs.getDayKey(day.getDay()))
                .limitToLast(1);
        pregnancyQuery.addValueEventListener(this);

        nursingQuery = FirebaseRefs.getNursingRef()
                .orderByKey()
                .endAt(FirebaseRefs.getDayKey(day.getDay()))
                .limitToLast(1);
        nursingQuery.addValueEventListener(this);
    }

    /**
     * Returns early when the fragment is detached, because findPreference and getString need an
     * attached fragment. Enabling happens only once every query has answered.
     */
    private void refreshPreferences() {
        if (!isAdded()) return;

        if (allDataLoaded()) {
            enablePreferences();
            // The checkboxes are refreshed here because, before their data arrived,
            // updatePregnantCheckbox and updateNursingCheckbox forced them disabled and unchecked.
            updatePregnantCheckbox(findPreference(getString(R.string.is_pregnant_pref_key)));
            updateNursingCheckbox(findPreference(getString(R.string.is_nursing_pref_key)));
        }
    }

    private void disablePreferences() {
        getPreferenceScreen().setEnabled(false);
        getPreferenceScreen().setSelectable(false);
        activity.showLoading();
    }

    private void enablePreferences() {
        getPreferenceScreen().setEnabled(true);
        getPreferenceScreen().setSelectable(true);
        activity.hideLoading();
    }

    private boolean allDataLoaded() {
        return targetLoaded && weightLoaded && lifestyleLoaded && waterLoaded && pregnancyLoaded && nursingLoaded;
    }

    /**
     * Listeners are removed before super.onDestroy so that no later snapshot reaches a destroyed
     * fragment. The fields are nulled so that a repeated call does nothing.
     */
    @Override
    public void onDestroy() {
        if (targetQuery != null) {
            targetQuery.removeEventListener(this);
            targetQuery = null;
        }
        if (weightQuery != null) {
            weightQuery.removeEventListener(this);
            weightQuery = null;
        }
        if (lifestyleQuery != null) {
            lifestyleQuery.removeEventListener(this);
            lifestyleQuery = null;
        }
        if (waterQuery != null) {
            waterQuery.removeEventListener(this);
            waterQuery = null;
        }
        if (pregnancyQuery != null) {
            pregnancyQuery.removeEventListener(this);
            pregnancyQuery = null;
        }
        if (nursingQuery != null) {
            nursingQuery.removeEventListener(this);
            nursingQuery = null;
        }

        super.onDestroy();
    }

    /**
     * The formatted day is appended only when day exists and isLoaded() is false. Otherwise only
     * the base title is shown.
     */
    @Override
    public String getTitle() {
        if (day != null && !day.isLoaded()) {
            return getString(R.string.daily_target_setup_basics_title) + " - " + IntervalFormatter.formatDay(getActivity(), day, AppConfig.getInstance().getTimeZone());
        } else {
            return getString(R.string.daily_target_setup_basics_title);
        }
    }

    @Nullable
    @Override
    public String getSummaryText() {
        return null;
    }

    @Nullable
    @Override
    public List<Preference> getExtraPreferences() {
        return null;
    }

    /**
     * Source priority is saved state, then arguments, then the current day. Each step runs only
     * while dayMillis still equals the sentinel.
     */
    @Override
    protected void restoreState(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(DAY_ARG_KEY)) {
                dayMillis = savedInstanceState.getLong(DAY_ARG_KEY, -5364666000000L);
            }
        }

        if (dayMillis == -5364666000000L && arguments != null) {
            if (arguments.containsKey(DAY_ARG_KEY)) {
                dayMillis = arguments.getLong(DAY_ARG_KEY, -5364666000000L);
            }
        }

        // With no day supplied, dayMillis is filled from the current day, so later code never sees
        // the sentinel.
        if (dayMillis == -5364666000000L) {
            day = DayCalculator.getCurrentDay(AppConfig.getInstance().getTimeZone());
            dayMillis = day.getDay().toDateTime().getMillis();
        } else {
            day = DayCalculator.getDayForDate(new DateTime(dayMillis), AppConfig.getInstance().getTimeZone());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the stored gender code to a list index: 1 maps to 0, 2 maps to 1, and any other value
     * maps to -1, so nothing is preselected.
     */
    private AlertDialog createGenderDialog() {
        final UserProfile profileSettings = AppConfig.getInstance().getProfileSettings();
        // Gender.NOT_SET is the fallback when the profile has no gender, which leads to selection
        // -1.
        final int gender = UserProfile.getGenderSafely(profileSettings, Gender.NOT_SET).value;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.preference_profile_gender_title)
                .setCancelable(true);

        // gender 1 is female (first option), 2 is male (second option)
        int selection = -1;
        if (gender == 2) {
            selection = 1;
        } else if (gender == 1) {
            selection = 0;
        }
        // Picking index 1 stores 2 and any other index stores 1. A write happens only when the
        // code differs from the stored one. Example: stored 1, tap index 1, and the dialog writes
        // 2 to "gndr".
        builder.setSingleChoiceItems(R.array.genderOptions, selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                int newGender = 1;

                if (i == 1) {
                    newGender = 2;
                }

                if (newGender != gender) {
                    activity.showProgress();
                    FirebaseRefs.getProfileRef().child("gndr").setValue(newGender);
                }

                di.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * dayOfBirthMillis uses the sentinel when no birth date exists, so the change test in
     * onDateSet compares against it.
     */
    private DatePickerDialog createBirthDialog() {
        final long dayOfBirthMillis = UserProfile.getDayOfBirthSafely(AppConfig.getInstance().getProfileSettings(), -5364666000000L);
        final Long dayOfBirth = UserProfile.getDayOfBirthSafely(AppConfig.getInstance().getProfileSettings());
        final boolean usesDayOfBirth = UserProfile.hasDayOfBirth(AppConfig.getInstance().getProfileSettings());

        // The default is the stored birth date, or 20 years before now. When only a birth year is
        // in use, it moves to June 15 of that year, so the picker opens mid-year instead of on an
        // arbitrary day.
        DateTime defaultDate = null;
        if (dayOfBirth != null) {
            defaultDate = new DateTime(dayOfBirth);
        } else {
            defaultDate = new DateTime().minusYears(20);
        }
        if (!usesDayOfBirth) {
            defaultDate = defaultDate.withMonthOfYear(6).withDayOfMonth(15);
        }

        // DatePicker months are zero-based while Joda months run from 1 to 12, hence the -1 here
        // and the +1 in onDateSet.
        DatePickerDialog datePickerDialog = ThemeUtils.createDatePicker(getActivity(), defaultDate.getYear(), defaultDate.getMonthOfYear() - 1, defaultDate.getDayOfMonth(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // Only year, month and day are replaced, so the time of day is taken from now.
                DateTime newDate = DateTime.now().withYear(i).withMonthOfYear(i1 + 1).withDayOfMonth(i2).toDateTime();

                if (newDate.getMillis() != dayOfBirthMillis) {
                    activity.showProgress();

                    AnalyticsLogger.logBirthYear(getActivity(), newDate.getYear());

                    // If the current target is not yet marked static, it is first rewritten with
                    // weightAndAgeIsStatic set to true, at the ref for its own day. The new target
                    // is then built from that same record.
                    DailySummary record = target;
                    if (record != null && !record.getWeightAndAgeIsStatic()) {
                        record.setWeightAndAgeIsStatic(true);
                        FirebaseRefs
                                .getDailyTargetRef(new DateTime(record.getDay()))
                                .setValue(record);
                    }

                    // The day's target is rebuilt with the new age and the cached weight,
                    // lifestyle, weather, pregnancy and nursing records. IntakeStore.update
                    // receives both the new and the previous target.
                    target = new IntakeBuilder(day, record, AppConfig.getInstance().getUnits(), UserProfile.getAgeSafely(newDate), weight, lifestyle, water, pregnancy, nursing)
                            .withAge(UserProfile.getAgeSafely(newDate))
                            .build();
                    IntakeStore.update(day, target, record);

                    // Both the year ("brthY") and the full millis ("brthD") are stored.
                    FirebaseRefs.getProfileRef().child("brthY").setValue(newDate.getYear());
                    FirebaseRefs.getProfileRef().child("brthD").setValue(newDate.getMillis());
                }
            }
        });

        // The earliest pickable date is January 1 of the year 122 years back. The latest is in
        // December five years back, with the day taken from the maximum day of the current month.
        DateTime now = DateTime.now();
        datePickerDialog.getDatePicker().setMinDate(now.minusYears(122).withMonthOfYear(now.monthOfYear().getMinimumValue()).withDayOfMonth(now.dayOfMonth().getMinimumValue()).getMillis());
        datePickerDialog.getDatePicker().setMaxDate(now.minusYears(5).withMonthOfYear(now.monthOfYear().getMaximumValue()).withDayOfMonth(now.dayOfMonth().getMaximumValue()).getMillis());
        return datePickerDialog;
    }

    /**
     * Returns true only for the two keys that open a dialog. Other keys return false and are left
     * to the caller.
     */
    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference preference) {
        if (key.equals(getString(R.string.day_of_birth_pref_key))) {
            DatePickerDialog picker = createBirthDialog();
            picker.show();
            return true;
        } else if (key.equals(getString(R.string.gender_pref_key))) {
            createGenderDialog().show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The box is disabled right away. It is re-enabled when the listener delivers the changed
     * record and updatePregnantCheckbox or updateNursingCheckbox runs again.
     */
    @Override
    protected boolean onCheckBoxChanged(@NonNull String key, @NonNull CheckBoxPreference preference, boolean newValue) {
        if (key.equals(getString(R.string.is_pregnant_pref_key))) {
            preference.setEnabled(false);

            // The old record is kept so that IntakeStore.update gets both versions. The new record
            // is keyed to the day's start millis.
            PregnancyEntity oldPregnancy = pregnancy;
            pregnancy = new PregnancyEntity(day.getDay().getMillis(), newValue);

            AnalyticsLogger.logPregnancy(getActivity(), newValue);

            DailySummary record = target;
            // The target is rebuilt with the new pregnancy record and saved before the pregnancy
            // record itself.
            target = new IntakeBuilder(day, record, AppConfig.getInstance().getUnits(), UserProfile.getAgeSafely(AppConfig.getInstance().getProfileSettings()), weight, lifestyle, water,pregnancy, nursing)
                    .withPregnancy(pregnancy)
                    .build();
            IntakeStore.update(day, target, record);
            IntakeStore.update(day, pregnancy, oldPregnancy);
        } else if (key.equals(getString(R.string.is_nursing_pref_key))) {
            preference.setEnabled(false);

            NursingEntity oldNursing = nursing;
            nursing = new NursingEntity(day.getDay().getMillis(), newValue);

            AnalyticsLogger.logNursing(getActivity(), newValue);

            DailySummary record = target;
            target = new IntakeBuilder(day, record, AppConfig.getInstance().getUnits(), UserProfile.getAgeSafely(AppConfig.getInstance().getProfileSettings()), weight, lifestyle, water,pregnancy, nursing)
                    .withNursing(nursing)
                    .build();
            IntakeStore.update(day, target, record);
            IntakeStore.update(day, nursing, oldNursing);
        }
        // Returns false in both branches and when no key matches.
        return false;
    }

    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference preference) {
        if (key.equals(getString(R.string.day_of_birth_pref_key))) {
            registerListeners(preference);
        } else if (key.equals(getString(R.string.gender_pref_key))) {
            updateGenderSummary(preference);
        } else if (key.equals(getString(R.string.is_pregnant_pref_key))) {
            updatePregnantCheckbox(preference);
        } else if (key.equals(getString(R.string.is_nursing_pref_key))) {
            updateNursingCheckbox(preference);
        }
    }

    /**
     * Despite its name, this only sets the birth summary. It shows nothing without a date, the
     * full date when a day of birth is in use, and only the four-digit year otherwise.
     */
    private void registerListeners(Preference preference) {
        final boolean usesDob = UserProfile.hasDayOfBirth(AppConfig.getInstance().getProfileSettings());
        final Long dob = UserProfile.getDayOfBirthSafely(AppConfig.getInstance().getProfileSettings());

        if (dob == null) {
            preference.setSummary(null);
        } else if (usesDob) {
            preference.setSummary(IntervalFormatter.formatDate(getActivity(), dob));
        } else {
            preference.setSummary(DateTimeFormat.forPattern("yyyy").print(new DateTime(dob)));
        }
    }

    /**
     * Codes other than null, 1 and 2 leave the existing summary unchanged.
     */
    private void updateGenderSummary(Preference preference) {
        final Integer gender = UserProfile.getGenderSafely(AppConfig.getInstance().getProfileSettings()).value;

        if (gender == null) {
            preference.setSummary(null);
        } else if (gender == 1) {
            preference.setSummary(getString(R.string.gender_female));
        } else if (gender == 2) {
            preference.setSummary(getString(R.string.gender_male));
        }
    }

    /**
     * Stays disabled and unchecked until pregnancy data has loaded. After that it is enabled only
     * when the gender code is 1. For any other gender the box is unchecked, whatever the stored
     * record says.
     */
    private void updatePregnantCheckbox(Preference preference) {
        if (!pregnancyLoaded) {
            preference.setEnabled(false);

            ((CheckBoxPreference) preference).setChecked(false);
        } else {
            final Integer gender = UserProfile.getGenderSafely(AppConfig.getInstance().getProfileSettings()).value;

            if (gender != null && gender == 1) {
                preference.setEnabled(true);

                ((CheckBoxPreference) preference).setChecked(PregnancyEntity.getPregnantSafely(pregnancy));
            } else {
                preference.setEnabled(false);

                ((CheckBoxPreference) preference).setChecked(false);
            }
        }
    }

    /**
     * Follows the same rules as the pregnancy checkbox, but uses the nursing load flag and record.
     */
    private void updateNursingCheckbox(Preference preference) {
        if (!nursingLoaded) {
            preference.setEnabled(false);

            ((CheckBoxPreference) preference).setChecked(false);
        } else {
            final Integer gender = UserProfile.getGenderSafely(AppConfig.getInstance().getProfileSettings()).value;

            if (gender != null && gender == 1) {
                preference.setEnabled(true);

                ((CheckBoxPreference) preference).setChecked(NursingEntity.getNursingSafely(nursing));
            } else {
                preference.setEnabled(false);

                ((CheckBoxPreference) preference).setChecked(false);
            }
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }

    /**
     * Handles a snapshot keyed "prof": it shows a full-screen dialog, then refreshes all four
     * profile-dependent preferences from AppConfig. A null snapshot or an empty key is ignored.
     */
    @Override
    public void onDataChanged(DataSnapshot snapshot) {
        if (snapshot != null && !TextUtils.isEmpty(snapshot.getKey())) {
            if (ObjectUtils.isEqual(snapshot.getKey(), "prof")) {
                new DialogHelper.Builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setDimBackground(true)
                        .setFullscreen(true)
                        .build()
                        .show(getActivity());

                updateGenderSummary(findPreference(getString(R.string.gender_pref_key)));
                registerListeners(findPreference(getString(R.string.day_of_birth_pref_key)));
                updatePregnantCheckbox(findPreference(getString(R.string.is_pregnant_pref_key)));
                updateNursingCheckbox(findPreference(getString(R.string.is_nursing_pref_key)));
            }
        }
    }

    /**
     * A snapshot from a query carries the key of the queried node, which is how the four keys here
     * pick the field to update. Only the first answer per query calls refreshPreferences. Later
     * answers just replace the field.
     */
    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (!isAdded()) return;

        // Each parse call gets null as its second argument.
        if (ObjectUtils.isEqual(snapshot.getKey(), "trgt")) {
            target = FirebaseRefs.parseTarget(snapshot, null);
            if (!targetLoaded) {
                targetLoaded = true;
                refreshPreferences();
            }
        } else if (ObjectUtils.isEqual(snapshot.getKey(), "wgt")) {
            weight = FirebaseRefs.parseWeight(snapshot, null);
            if (!weightLoaded) {
                weightLoaded = true;
                refreshPreferences();
            }
        } else if (ObjectUtils.isEqual(snapshot.getKey(), "lfstl")) {
            lifestyle = FirebaseRefs.parseLifestyle(snapshot, null);
            if (!lifestyleLoaded) {
                lifestyleLoaded = true;
                refreshPreferences();
            }
        } else if (ObjectUtils.isEqual(snapshot.getKey(), "wtr")) {
            water = FirebaseRefs.parseWater(snapshot, null);
            if (!waterLoaded) {
                waterLoaded = true;
                refreshPreferences();
            }
        }

        // Later pregnancy and nursing updates refresh their checkbox directly, since the box is
        // visible and has to follow the stored value, for example after onCheckBoxChanged writes
        // it.
        if (ObjectUtils.isEqual(snapshot.getKey(), "prgnc")) {
            pregnancy = FirebaseRefs.parsePregnancy(snapshot, null);
            if (!pregnancyLoaded) {
                pregnancyLoaded = true;
                refreshPreferences();
            } else {
                updatePregnantCheckbox(findPreference(getString(R.string.is_pregnant_pref_key)));
            }
        } else if (ObjectUtils.isEqual(snapshot.getKey(), "nrsg")) {
            nursing = FirebaseRefs.parseNursing(snapshot, null);
            if (!nursingLoaded) {
                nursingLoaded = true;
                refreshPreferences();
            } else {
                updateNursingCheckbox(findPreference(getString(R.string.is_nursing_pref_key)));
            }
        }
    }

}
