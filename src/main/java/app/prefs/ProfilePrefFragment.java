/*
 * Shows and edits the profile settings for one selected day: birth date, gender, pregnancy and
 * nursing. onCreate disables the screen, shows progress and subscribes this one listener to six
 * per-day queries. The screen is enabled only once all six have delivered a first snapshot.
 * Toggling pregnancy or nursing rebuilds the daily target from the cached entities, saves it,
 * writes the new flag for the day and, when the window has a next window, syncs the previous day
 * with the old flag. onCreate relies on userContext having been set by onArgumentsLoaded.
 */
package app.prefs;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import app.alert.AlertParams;
import app.analytics.AnalyticsEvents;
import app.dialog.AlertDialogBuilder;
import bundles.ReminderBundles;
import dates.DateKeys;
import app.format.DayLabelFormatter;
import app.handlers.ProfileStore;
import app.intake.listeners.DismissDialogListener;
import app.model.Gender;
import app.realtime.parse.RealtimeEntityReader;
import app.reminder.AnalyticsLogger;
import app.sync.SyncListener;
import app.sync.SyncTask;
import app.target.DailyTargetCalculator;
import util.ValueUtils;
import app.util4.CommonUtils;

import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements ValueEventListener so one instance receives the snapshots of all six day queries,
 * which onDataChange tells apart by the key of each snapshot's reference.
 */
public class ProfilePrefFragment extends BasePreferenceFragment implements ValueEventListener {
    // sentinel meaning that no day has been chosen yet
    public long selectedDay = -5364666000000L;
    /**
     * Reminder window for the selected day. Its startOfToday anchors every query and write, and a
     * positive nextWindow duration adds the day label to the title and turns on the previous-day
     * sync.
     */
    public ReminderWindow userContext = null;
    /**
     * Latest entities read from the day queries. Each is replaced by every new snapshot of its
     * path and passed to DailyTargetCalculator when a flag changes.
     */
    public DailySummary target = null;
    public WaterEntry weight = null;
    public LifestyleEntity lifestyle = null;
    public WeatherData water = null;
    public PregnancyEntity pregnancy = null;
    public NursingEntity nursing = null;
    /**
     * Each loaded flag is set on its query's first snapshot and reset in onCreate; all six must be
     * true before refreshIfAllLoaded enables the screen.
     */
    public boolean trgtLoaded = false;
    public boolean wgtLoaded = false;
    public boolean lfstlLoaded = false;
    public boolean wtrLoaded = false;
    public boolean prgncLoaded = false;
    public boolean nrsgLoaded = false;
    /**
     * Kept so onCreate and onDestroy can detach this listener from exactly the queries it was
     * added to.
     */
    public Query trgtListener;
    public Query wgtListener;
    public Query lfstlListener;
    public Query wtrListener;
    public Query prgncListener;
    public Query nrsgListener;

    @Override
    public final String getParentKey() {
        return null;
    }

    @Override
    public final String getKey() {
        return "PrefFragmentProfile";
    }

    @Override
    public final String getTitle() {
        if (userContext != null && userContext.nextWindow.toDurationMillis() > 0)
            return getString(R.string.home_edit_profile) + " - " + DayLabelFormatter.formatDayLabel(getActivity(), userContext, AnalyticsLogger.getInstance().getReminderSettings());
        else
            return getString(R.string.home_edit_profile);
    }

    @Override
    public final int getPreferenceXml() {
        return R.xml.preference_profile;
    }

    @Override
    public final List getExtraPreferences() {
        return null;
    }

    /**
     * Resolution order: the argument wins, saved state is read only while selectedDay still holds
     * the sentinel, and otherwise today's window is used. An argument carrying the sentinel value
     * itself counts as no day chosen.
     */
    @Override
    public final void onArgumentsLoaded(Bundle savedInstanceState, Bundle args) {
        if (args != null && args.containsKey("pref.profile.day"))
            selectedDay = args.getLong("pref.profile.day", -5364666000000L);

        if (selectedDay == -5364666000000L && savedInstanceState != null && savedInstanceState.containsKey("pref.profile.day"))
            selectedDay = savedInstanceState.getLong("pref.profile.day", -5364666000000L);

        if (selectedDay == -5364666000000L) {
            userContext = ReminderWindows.findTodayWindow(AnalyticsLogger.getInstance().getReminderSettings());
            // For today's case, selectedDay becomes the start of the found window's day, so it no
            // longer holds the sentinel.
            selectedDay = userContext.startOfToday.withTimeAtStartOfDay().getMillis();
        } else {
            DateTime selectedDate = new DateTime(selectedDay);
            // A chosen day keeps its millis as given, and the window is built around that
            // DateTime.
            userContext = ReminderWindows.createWindow(AnalyticsLogger.getInstance().getReminderSettings(), selectedDate);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set here because userContext, and so the day label, is known only after the
        // arguments are loaded.
        host.setTitle(getTitle());

        // The screen stays disabled and unselectable until refreshIfAllLoaded sees all six queries
        // loaded, so nothing can be edited against empty caches.
        getPreferenceScreen().setEnabled(false);
        Preference screen = getPreferenceScreen();
        if (screen.isSelectable()) {
            screen.setSelectable(false);
        }

        host.showProgress();

        // Flags are reset before the queries are attached so that every query's first snapshot
        // counts as a fresh load.
        trgtLoaded = false;
        wgtLoaded = false;
        lfstlLoaded = false;
        wtrLoaded = false;
        prgncLoaded = false;
        nrsgLoaded = false;

        // Detaching first keeps a repeated onCreate from leaving this listener on the previous set
        // of queries.
        if (trgtListener != null)
            trgtListener.removeEventListener(this);

        if (wgtListener != null)
            wgtListener.removeEventListener(this);

        if (lfstlListener != null)
            lfstlListener.removeEventListener(this);

        if (wtrListener != null)
            wtrListener.removeEventListener(this);

        if (prgncListener != null)
            prgncListener.removeEventListener(this);

        if (nrsgListener != null)
            nrsgListener.removeEventListener(this);

        // Each query is the user's node for one path, narrowed by forDay to startOfToday. The
        // order of attachment does not matter, because loading completes only when all six flags
        // are set.
        Query ref = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "trgt");
        this.trgtListener = ReminderBundles.forDay(userContext.startOfToday, ref);
        this.trgtListener.addValueEventListener(this);

        ref = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "wgt");
        this.wgtListener = ReminderBundles.forDay(userContext.startOfToday, ref);
        this.wgtListener.addValueEventListener(this);

        ref = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "lfstl");
        this.lfstlListener = ReminderBundles.forDay(userContext.startOfToday, ref);
        this.lfstlListener.addValueEventListener(this);

        ref = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "wtr");
        this.wtrListener = ReminderBundles.forDay(userContext.startOfToday, ref);
        this.wtrListener.addValueEventListener(this);

        ref = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "prgnc");
        this.prgncListener = ReminderBundles.forDay(userContext.startOfToday, ref);
        this.prgncListener.addValueEventListener(this);

        ref = ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "nrsg");
        this.nrsgListener = ReminderBundles.forDay(userContext.startOfToday, ref);
        this.nrsgListener.addValueEventListener(this);
    }

    @Override
    public final void onDestroy() {
        // Each query is detached and nulled before super.onDestroy so no further snapshot reaches
        // this fragment; onDataChange also returns early once the fragment is no longer added.
        if (trgtListener != null) {
            trgtListener.removeEventListener(this);
            trgtListener = null;
        }

        if (wgtListener != null) {
            wgtListener.removeEventListener(this);
            wgtListener = null;
        }

        if (lfstlListener != null) {
            lfstlListener.removeEventListener(this);
            lfstlListener = null;
        }

        if (wtrListener != null) {
            wtrListener.removeEventListener(this);
            wtrListener = null;
        }

        if (prgncListener != null) {
            prgncListener.removeEventListener(this);
            prgncListener = null;
        }

        if (nrsgListener != null) {
            nrsgListener.removeEventListener(this);
            nrsgListener = null;
        }

        super.onDestroy();
    }

    private void onPregnancyChange(boolean pregnant) {
        // The previous entity is kept because its value, not the new one, is written to the
        // previous day below.
        PregnancyEntity old = pregnancy;
        // The new entity is stamped with the start of the selected day.
        pregnancy = new PregnancyEntity(userContext.startOfToday.getMillis(), pregnant);

        FirebaseAnalytics.getInstance(getActivity()).setUserProperty(AnalyticsEvents.PREGNANCY_SET, CommonUtils.sanitizeParamValue(pregnant));

        DailySummary old_trgt = target;
        // The calculator starts from the current target and every cached entity. Both static flags
        // are cleared before build so the rebuilt target is marked non-static in weight, age and
        // sum amount.
        DailyTargetCalculator calculator = new DailyTargetCalculator(userContext, old_trgt, AnalyticsLogger.getInstance().getUnitType(), UserProfile.getAgeSafely(AnalyticsLogger.getInstance().getUserProfile()), weight, lifestyle, water, pregnancy, nursing);
        calculator.pregnancy = pregnancy;
        ((DailySummary) calculator.target).setWeightAndAgeIsStatic(false);
        ((DailySummary) calculator.target).setSumAmountIsStatic(false);
        target = calculator.build();

        // Both the new and the previous target are handed to ProfileStore.save.
        ProfileStore.save(userContext, target, old_trgt);

        if (userContext.nextWindow.toDurationMillis() > 0) {
            // the previous day is synced with the value from before the change
            DateTime syncDate = userContext.startOfToday.minusDays(1);
            boolean syncPregnancy = PregnancyEntity.getPregnantSafely(old);
            Timer syncHandler = new Timer();
            String day = DateKeys.dayKey(syncDate);
            DatabaseReference ref = com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prgnc").child(day);

            // The listener watches the previous day's prgnc node with the old flag. When
            // AnalyticsLogger.useTimers() is true, a SyncTask with the same arguments is also
            // scheduled after 500 ms on the same Timer.
            SyncListener listener = new SyncListener(syncHandler, ref, syncPregnancy, 1);
            if (AnalyticsLogger.useTimers())
                syncHandler.schedule(new SyncTask(syncHandler, ref, listener, syncPregnancy, 1), 500);

            ref.addValueEventListener(listener);
        }

        // The selected day's value is written last, as the plain boolean from getPregnantSafely.
        com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prgnc").child(DateKeys.dayKey(userContext.startOfToday)).setValue(PregnancyEntity.getPregnantSafely(pregnancy));
    }

    /**
     * Follows the same steps as onPregnancyChange but on the nrsg path, with 0 instead of 1 passed
     * to SyncListener and SyncTask. The field is reached as this.nursing because the parameter
     * shadows it.
     */
    private void onNursingChange(boolean nursing) {
        NursingEntity old = this.nursing;
        this.nursing = new NursingEntity(userContext.startOfToday.getMillis(), nursing);

        FirebaseAnalytics.getInstance(getActivity()).setUserProperty(AnalyticsEvents.NURSING_SET, CommonUtils.sanitizeParamValue(nursing));

        DailySummary old_trgt = target;
        DailyTargetCalculator calculator = new DailyTargetCalculator(userContext, old_trgt, AnalyticsLogger.getInstance().getUnitType(), UserProfile.getAgeSafely(AnalyticsLogger.getInstance().getUserProfile()), weight, lifestyle, water, pregnancy, this.nursing);
        calculator.nursing = this.nursing;
        ((DailySummary) calculator.target).setWeightAndAgeIsStatic(false);
        ((DailySummary) calculator.target).setSumAmountIsStatic(false);
        target = calculator.build();

        ProfileStore.save(userContext, target, old_trgt);

        if (userContext.nextWindow.toDurationMillis() > 0) {
            // the previous day is synced with the value from before the change
            DateTime syncDate = userContext.startOfToday.minusDays(1);
            boolean syncNursing = NursingEntity.getNursingSafely(old);
            Timer syncHandler = new Timer();
            String day = DateKeys.dayKey(syncDate);
            DatabaseReference ref = com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("nrsg").child(day);

            SyncListener listener = new SyncListener(syncHandler, ref, syncNursing, 0);
            if (AnalyticsLogger.useTimers())
                syncHandler.schedule(new SyncTask(syncHandler, ref, listener, syncNursing, 0), 500);

            ref.addValueEventListener(listener);
        }

        com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("nrsg").child(DateKeys.dayKey(userContext.startOfToday)).setValue(NursingEntity.getNursingSafely(this.nursing));
    }

    @Override
    public final void updatePreferenceSummary(Preference pref, String key) {
        // Keys other than these four leave the preference untouched.
        if (key.equals(getString(R.string.preference_key_profile_dob))) {
            this.updateBirthdaySummary(pref);
        } else if (key.equals(getString(R.string.preference_key_profile_gender))) {
            this.updateGenderSummary(pref);
        } else if (key.equals(getString(R.string.preference_key_profile_pregnant))) {
            this.updatePregnancyPref(pref);
        } else if (key.equals(getString(R.string.preference_key_profile_nursing))) {
            this.updateNursingPref(pref);
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference pref, String key) {
        if (key.equals(getString(R.string.preference_key_profile_dob))) {
            // The sentinel default keeps old non-null for BirthDateListener even when no birth date
            // is stored.
            final long old = UserProfile.getDayOfBirthSafely(AnalyticsLogger.getInstance().getUserProfile(), -5364666000000L);

            // A null birth date starts the picker twenty years before today. Without an exact day
            // (hasDay false) the start moves to 15 June of that year, e.g. a stored 1990 year-only
            // value opens at 15 June 1990.
            Long current = UserProfile.getDayOfBirthSafely(AnalyticsLogger.getInstance().getUserProfile());
            boolean hasDay = UserProfile.hasDayOfBirth(AnalyticsLogger.getInstance().getUserProfile());
            DateTime initDate = current != null ? new DateTime(current) : new DateTime().minusYears(20);

            if (!hasDay) {
                initDate = initDate.withMonthOfYear(6).withDayOfMonth(15);
            }

            // One is subtracted from the month because DatePickerDialog counts months from zero,
            // while Joda-Time counts them from one.
            DatePickerDialog picker = com.bumptech.glide.UserAndUiHelpers.createDatePicker(getActivity(), initDate.getYear(), initDate.getMonthOfYear() - 1, initDate.getDayOfMonth(), new BirthDateListener(this, old));

            DateTime today = new DateTime();
            // The earliest pickable date is 1 January, 122 years before today's year. The latest
            // is a December date five years before today's year.
            picker.getDatePicker().setMinDate(today.minusYears(122).withMonthOfYear(today.monthOfYear().getMinimumValue()).withDayOfMonth(today.dayOfMonth().getMinimumValue()).getMillis());
            picker.getDatePicker().setMaxDate(today.minusYears(5).withMonthOfYear(today.monthOfYear().getMaximumValue()).withDayOfMonth(today.dayOfMonth().getMaximumValue()).getMillis());

            picker.show();

            // Returning true marks the click as handled; keys other than birth date and gender
            // fall through to false.
            return true;
        } else if (key.equals(getString(R.string.preference_key_profile_gender))) {
            Gender gender = UserProfile.getGenderSafely(AnalyticsLogger.getInstance().getUserProfile());

            // -1 leaves every option unchecked, which is what NOT_SET gets. The indexes 0, 1 and 2
            // must stay aligned with the order of profile_gender_options.
            int selection = -1;

            if (gender == Gender.FEMALE)
                selection = 0;
            else if (gender == Gender.MALE)
                selection = 1;
            else if (gender == Gender.NON_BINARY)
                selection = 2;

            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitle(R.string.profile_gender_dlg_title);

            AlertParams p = (AlertParams) builder.params;
            p.cancelable = true;

            builder.setSingleChoiceItems(getResources().getTextArray(R.array.profile_gender_options), selection, new SettingsChoiceListener(0, this, gender));

            builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(9));

            builder.create().show();

            return true;
        }

        return false;
    }

    @Override
    public final boolean onCheckBoxChanged(String key, CheckBoxPreference pref, boolean newValue) {
        if (key.equals(getString(R.string.preference_key_profile_pregnant))) {
            // The checkbox is disabled while the write is pending. Both branches return false, and
            // the checkbox is re-enabled and rechecked from the stored value when onDataChange
            // receives the next snapshot of that path.
            pref.setEnabled(false);
            onPregnancyChange(newValue);
            return false;
        } else if (key.equals(getString(R.string.preference_key_profile_nursing))) {
            pref.setEnabled(false);
            onNursingChange(newValue);
            return false;
        }

        return false;
    }

    /**
     * Until the nrsg query has loaded, the checkbox stays disabled and unchecked. After that it is
     * enabled only for FEMALE or NON_BINARY and checked from the cached entity. MALE and NOT_SET
     * keep it disabled and unchecked. The cast requires the preference to be a CheckBoxPreference.
     */
    public final void updateNursingPref(Preference pref) {
        if (!nrsgLoaded) {
            pref.setEnabled(false);
            ((CheckBoxPreference) pref).setChecked(false);
            return;
        }

        Gender gender = UserProfile.getGenderSafely(AnalyticsLogger.getInstance().getUserProfile());

        if (gender == Gender.FEMALE || gender == Gender.NON_BINARY) {
            pref.setEnabled(true);

            ((CheckBoxPreference) pref).setChecked(NursingEntity.getNursingSafely(nursing));
        } else {
            pref.setEnabled(false);
            ((CheckBoxPreference) pref).setChecked(false);
        }
    }

    /**
     * Applies the same gender and load rules as updateNursingPref, driven by prgncLoaded and the
     * cached pregnancy entity.
     */
    public final void updatePregnancyPref(Preference pref) {
        if (!prgncLoaded) {
            pref.setEnabled(false);
            ((CheckBoxPreference) pref).setChecked(false);
            return;
        }

        Gender gender = UserProfile.getGenderSafely(AnalyticsLogger.getInstance().getUserProfile());

        if (gender == Gender.FEMALE || gender == Gender.NON_BINARY) {
            pref.setEnabled(true);

            ((CheckBoxPreference) pref).setChecked(PregnancyEntity.getPregnantSafely(pregnancy));
        } else {
            pref.setEnabled(false);
            ((CheckBoxPreference) pref).setChecked(false);
        }
    }

    public final void updateGenderSummary(Preference pref) {
        Gender gender = UserProfile.getGenderSafely(AnalyticsLogger.getInstance().getUserProfile());

        switch (gender) {
            case FEMALE:
                pref.setSummary(getString(R.string.gender_summary_female));
                break;
            case MALE:
                pref.setSummary(getString(R.string.gender_summary_male));
                break;
            case NON_BINARY:
                pref.setSummary(getString(R.string.gender_summary_non_binary));
                break;
            // NOT_SET clears the summary.
            case NOT_SET:
                pref.setSummary(null);
                break;
        }
    }

    /**
     * Has three outcomes: no stored value clears the summary, an exact day is shown in the
     * device's date format, and a year-only value is shown as its year, e.g. any 1990 instant
     * prints "1990".
     */
    public final void updateBirthdaySummary(Preference pref) {
        boolean hasDay = UserProfile.hasDayOfBirth(AnalyticsLogger.getInstance().getUserProfile());

        Long current = UserProfile.getDayOfBirthSafely(AnalyticsLogger.getInstance().getUserProfile());

        if (current == null) {
            pref.setSummary(null);
            return;
        } else if (hasDay) {
            java.text.DateFormat dateStyle = android.text.format.DateFormat.getDateFormat(getActivity());
            String day = dateStyle.format(current);

            pref.setSummary(day);
            return;
        }

        DateTime old = new DateTime(current);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy");
        String day = formatter.print(old);

        pref.setSummary(day);
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // Snapshots can still arrive after the fragment is detached; they are dropped here.
        if (!isAdded())
            return;

        // A query's reference is its location, so the key is the path name passed to userRef, such
        // as "trgt" or "wgt".
        DatabaseReference snapshotRef = snapshot.getRef();

        if (ValueUtils.areEqual(snapshotRef.getKey(), "trgt")) {
            target = RealtimeEntityReader.readTarget(snapshot);

            // Only the first snapshot of each path triggers the completion check; later ones just
            // refresh the cache used by the next target rebuild.
            if (!trgtLoaded) {
                trgtLoaded = true;
                this.refreshIfAllLoaded();
            }
        } else if (ValueUtils.areEqual(snapshotRef.getKey(), "wgt")) {
            weight = RealtimeEntityReader.readWeight(snapshot);

            if (!wgtLoaded) {
                wgtLoaded = true;
                this.refreshIfAllLoaded();
            }
        } else if (ValueUtils.areEqual(snapshotRef.getKey(), "lfstl")) {
            lifestyle = RealtimeEntityReader.readLifestyle(snapshot);

            if (!lfstlLoaded) {
                lfstlLoaded = true;
                this.refreshIfAllLoaded();
            }
        } else if (ValueUtils.areEqual(snapshotRef.getKey(), "wtr")) {
            water = RealtimeEntityReader.readWater(snapshot);

            if (!wtrLoaded) {
                wtrLoaded = true;
                this.refreshIfAllLoaded();
            }
        }

        // Pregnancy and nursing form a separate chain because their later snapshots also update
        // the checkbox directly, re-enabling it after onCheckBoxChanged disabled it.
        if (ValueUtils.areEqual(snapshotRef.getKey(), "prgnc")) {
            pregnancy = RealtimeEntityReader.readPregnancy(snapshot);

            if (!prgncLoaded) {
                prgncLoaded = true;
                this.refreshIfAllLoaded();
            } else {
                updatePregnancyPref(findPreference(getString(R.string.preference_key_profile_pregnant)));
            }
        } else if (ValueUtils.areEqual(snapshotRef.getKey(), "nrsg")) {
            nursing = RealtimeEntityReader.readNursing(snapshot);

            if (!nrsgLoaded) {
                nrsgLoaded = true;
                this.refreshIfAllLoaded();
            } else {
                updateNursingPref(findPreference(getString(R.string.preference_key_profile_nursing)));
            }
        }
    }

    /**
     * Each path calls this once, on its first snapshot, and the call that sets the last of the six
     * flags enables the screen. For example, if the wgt snapshot arrives last, it sets wgtLoaded
     * and passes the check.
     */
    public final void refreshIfAllLoaded() {
        if (!isAdded())
            return;

        if (trgtLoaded && wgtLoaded && lfstlLoaded && wtrLoaded && prgncLoaded && nrsgLoaded) {
            getPreferenceScreen().setEnabled(true);
            Preference screen = getPreferenceScreen();
            if (!screen.isSelectable()) {
                screen.setSelectable(true);
            }
            host.hideProgress();

            // The checkboxes are refreshed here because calls made before loading finished left
            // them disabled and unchecked.
            this.updatePregnancyPref(findPreference(getString(R.string.preference_key_profile_pregnant)));
            this.updateNursingPref(findPreference(getString(R.string.preference_key_profile_nursing)));
        }
    }

    @Override
    public final void onSnapshot(DataSnapshot dataSnapshot) {
        DatabaseReference snapshotRef = dataSnapshot.getRef();

        // Only snapshots of the "prof" node are handled; the empty check comes before the key
        // comparison.
        if (!TextUtils.isEmpty(snapshotRef.getKey()) && ValueUtils.areEqual(snapshotRef.getKey(), "prof")) {
            // The bundle asks the periphery service to reschedule the drink reminder and permanent
            // data updates, and to refresh the permanent notification and all widgets. It is
            // started through the application context.
            Bundle p = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
            p.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            p.putBoolean("UPDATE_ALL_WIDGETS", true);

            Context context = getActivity();
            context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, p));

            // All four profile-driven preferences are refreshed, since a gender change alone
            // decides whether the pregnancy and nursing checkboxes are enabled.
            Preference pref = findPreference(getString(R.string.preference_key_profile_gender));
            this.updateGenderSummary(pref);

            pref = findPreference(getString(R.string.preference_key_profile_dob));
            this.updateBirthdaySummary(pref);

            pref = findPreference(getString(R.string.preference_key_profile_pregnant));
            this.updatePregnancyPref(pref);

            pref = findPreference(getString(R.string.preference_key_profile_nursing));
            this.updateNursingPref(pref);
        }
    }

    /**
     * A query cancelled before its first snapshot leaves its loaded flag false, so the screen
     * keeps its disabled state.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
        // ignore
    }
}
