/*
 * Base for settings pages backed by a preference XML. onCreatePreferences inflates the subclass's
 * XML, takes the activity as host, passes the arguments to onArgumentsLoaded, sets the title,
 * appends getExtraPreferences, then binds the root's preferences and those one level inside root
 * categories. Binding runs initPreference, attaches this fragment as click and change listener by
 * preference type, and ends with updatePreferenceSummary. Keyed clicks go to the abstract
 * two-argument onPreferenceClick, and checkbox and switch changes go to onCheckBoxChanged and
 * onSwitchChanged. onDestroy destroys DestroyablePreference items found at the same two levels,
 * and onResume notifies the host.
 */
package app.prefs;

import com.google.firebase.database.DataSnapshot;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import app.base.HostedPreferenceFragment;
import app.prefwidgets.DestroyablePreference;

import com.zalrano.hydrocoach.ui.components.preference.FirebaseCheckBoxPreference;

import java.util.List;

public abstract class BasePreferenceFragment extends HostedPreferenceFragment
        implements SettingsPageContract, Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    /**
     * Set from the activity in onCreatePreferences and null until then, which getPreferenceHostKey
     * and onResume both allow for.
     */
    public SettingsHost host;

    /**
     * Resource id of the XML that onCreatePreferences inflates as this page's screen.
     */
    public abstract int getPreferenceXml();

    /**
     * Preferences appended to the screen root after inflation and bound with the rest; null or
     * empty adds nothing, and each element must be a Preference or the cast in onCreatePreferences
     * throws.
     */
    public abstract List getExtraPreferences();

    /**
     * Hook for changes of plain checkboxes; its result is returned from onPreferenceChange, so the
     * default false rejects the new value.
     */
    public boolean onCheckBoxChanged(String key, CheckBoxPreference preference,
                                     boolean newValue) {
        return false;
    }

    /**
     * Hook for switch changes; onPreferenceChange accepts the change whatever this method does.
     */
    public void onSwitchChanged(String key, boolean value) {

    }

    @Override
    public final String getPreferenceHostKey() {
        return host == null ? null : host.getCurrentKey();
    }

    @Override
    public void onSnapshot(DataSnapshot snapshot) {

    }

    /**
     * Runs after host is set but before the title is shown and preferences are bound; arguments
     * may be null.
     */
    public void onArgumentsLoaded(Bundle savedInstanceState, Bundle arguments) {

    }

    public final void prepareSubScreenArguments() {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(null)) {
            b.putString("arg.sub.key", null);
        }
        this.setArguments(b);
    }

    /**
     * Order matters here: the screen must exist before extras are added, and host must be set
     * before onArgumentsLoaded and setTitle use it.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The pages keep their values in the app's preference file.
        getPreferenceManager().setSharedPreferencesName("hydro_coach_pref_v4");

        // inflate the preference XML and set it as the preference screen; a non-null rootKey
        // replaces the root with the nested screen of that key.
        setPreferencesFromResource(getPreferenceXml(), rootKey);

        // The activity must implement SettingsHost, or this cast throws.
        host = (SettingsHost) getActivity();

        // The arguments are kept across recreation. Subclasses get both bundles through
        // onArgumentsLoaded.
        Bundle args = this.getArguments();
        if (args != null) {
            args.getString("arg.sub.key");
            args.getBoolean("arg.sub.key.fire.onclick", false);
        }
        this.onArgumentsLoaded(savedInstanceState, args);

        host.setTitle(getTitle());

        // Extras go onto the root before the binding loop below, so they get initPreference,
        // listeners and summaries like the inflated items.
        List extraPreferences = getExtraPreferences();

        if (extraPreferences != null && extraPreferences.size() > 0) {
            for (Object extraPreference : extraPreferences) {
                Preference preference = (Preference) extraPreference;
                getPreferenceScreen().addPreference(preference);
            }
        }

        // Only the root's children and the children of root-level categories are bound; items
        // deeper down, such as those inside a nested screen, are not.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        int count = preferenceScreen.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = preferenceScreen.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {
                    this.bindPreference(preferenceCategory.getPreference(j));
                }
            } else {
                this.bindPreference(preference);
            }
        }
    }

    /**
     * A click on a preference with an empty or null key returns false, so the abstract overload
     * only ever sees a non-empty key.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (TextUtils.isEmpty(preference.getKey()))
            return false;
        return this.onPreferenceClick(preference, preference.getKey());
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only checkboxes that are not FirebaseCheckBoxPreference reach onCheckBoxChanged, and its
        // result is returned. Switches notify onSwitchChanged, and the change is accepted.
        // A null newValue skips both.
        if (preference != null
                && preference instanceof CheckBoxPreference
                && !(preference instanceof FirebaseCheckBoxPreference)) {
            if (newValue != null) {
                return onCheckBoxChanged(preference.getKey(), (CheckBoxPreference) preference, (Boolean) newValue);
            }
        }
        if (preference != null
                && (preference instanceof SwitchPreference || preference instanceof SwitchPreferenceCompat)) {
            if (newValue != null) {
                onSwitchChanged(preference.getKey(), (Boolean) newValue);
                return true;
            }
        }
        // Any other preference this fragment listens to, such as a DestroyablePreference that is
        // neither checkbox nor switch, gets false, which rejects the value.
        return false;
    }


    /**
     * A null or keyless preference is skipped entirely: no init, no listeners and no summary.
     */
    public final void bindPreference(Preference preference) {
        if (preference == null) {
            return;
        }
        if (TextUtils.isEmpty(preference.getKey())) {
            return;
        }

        String key = preference.getKey();

        // Runs before the listeners are attached and before the summary update, so a subclass can
        // fill entries here that updatePreferenceSummary then reads.
        initPreference(preference, key);

        // Preferences that are not selectable get no click listener and never reach
        // onPreferenceClick.
        if (preference.isSelectable()) {
            preference.setOnPreferenceClickListener(this);
        }

        // A later setOnPreferenceChangeListener replaces an earlier one, so for these types any
        // change listener set in initPreference is overwritten by this fragment.
        if (preference instanceof DestroyablePreference) {
            preference.setOnPreferenceChangeListener(this);
        }
        if (preference instanceof CheckBoxPreference && !(preference instanceof FirebaseCheckBoxPreference)) {
            preference.setOnPreferenceChangeListener(this);
        }
        if (preference instanceof SwitchPreference || preference instanceof SwitchPreferenceCompat) {
            preference.setOnPreferenceChangeListener(this);
        }

        //update summary text
        this.updatePreferenceSummary(preference, key);
    }

    /**
     * Called only for keyed preferences; returning true marks the click as handled.
     */
    public abstract boolean onPreferenceClick(Preference preference, String key);

    public void initPreference(Preference preference, String key) {

    }

    /**
     * Called once for each bound preference, as the last step of bindPreference.
     */
    public abstract void updatePreferenceSummary(Preference preference, String key);

    /**
     * Walks the same two levels as onCreatePreferences and calls destroy on each
     * DestroyablePreference there before the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        PreferenceScreen root = getPreferenceScreen();
        int count = root.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = root.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {
                    if (preferenceCategory.getPreference(j) instanceof DestroyablePreference) {
                        DestroyablePreference f = (DestroyablePreference) preferenceCategory.getPreference(j);
                        f.destroy();
                    }
                }
            } else if (preference instanceof DestroyablePreference) {
                DestroyablePreference f = (DestroyablePreference) preference;
                f.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        com.google.common.util.concurrent.ThemeHelpers.tintMenuIcons(getActivity(), menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // host is still null if onCreatePreferences has not run.
        if (host != null) {
            host.onResumed();
        }
    }
}
