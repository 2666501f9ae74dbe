/*
 * Base for settings screens built from a preference XML resource. onCreate reads the sub-key
 * arguments, lets the subclass restore state, sets the title, loads the XML into the
 * "hydro_coach_pref_v4" shared preferences file and appends any extra preferences. It then walks
 * the screen to wire listeners and gives each keyed preference a first updatePreference pass.
 * Clicks reach the subclass through onPreferenceSelected. Value changes reach the typed
 * onCheckBoxChanged, onSwitchChanged and onRingtoneChanged hooks, whose defaults return false and
 * so reject the change. onDestroy releases every ReleasablePreference found by the same walk, and
 * subclass factories fill the arguments with putSubArguments.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerPreferenceFragment;
import com.zalrano.hydrocoach.ui.components.preference.FirebaseCheckBoxPreference;
import com.zalrano.hydrocoach.ui.components.preference.ReleasablePreference;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public abstract class BasePrefPreferenceFragment extends BaseScreenTrackerPreferenceFragment
    implements Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener,
    PrefCallbacks
{
    protected PrefHost activity;
    protected PrefNavigator prefNavigator;

    /**
     * Stays null when the arguments lack "arg.sub.key", for example when putSubArguments received
     * an empty string.
     */
    protected String subKey = null;
    /**
     * Stays false when putSubArguments received a null Boolean.
     */
    protected boolean fireOnClick = false;

    // Calls when fragment is created
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = (PrefHost) getActivity();
        prefNavigator = activity;

        // The arguments are kept across recreation, so subKey and
        // fireOnClick are always read from them.
        Bundle args = getArguments();
        if (args != null)
        {
            subKey = args.getString("arg.sub.key");
            fireOnClick = args.getBoolean("arg.sub.key.fire.onclick", false);
        }

        // Runs before getTitle, getXmlRes and getExtraPreferences, so subclasses can set the
        // fields those use here.
        restoreState(savedInstanceState, args);

        // Set title
        activity.setScreenTitle(getTitle());

        // Set preferences file name and load from resource
        getPreferenceManager().setSharedPreferencesName("hydro_coach_pref_v4");
        addPreferencesFromResource(getXmlRes());

        List<Preference> extras = getExtraPreferences();
        // A null or empty list adds nothing; extras are appended after the XML preferences, so
        // they are also covered by the listener walk below.
        if (extras != null && extras.size() > 0)
        {
            for (Preference pref : extras)
            {
                getPreferenceScreen().addPreference(pref);
            }
        }

        // Register listeners
        PreferenceScreen prefScreen = getPreferenceScreen();
        // Only the top level and the direct children of each PreferenceCategory are visited;
        // anything deeper than one category is not passed to registerListeners.
        int count = prefScreen.getPreferenceCount();
        for (int i = 0; i < count; i++)
        {
            Preference pref = prefScreen.getPreference(i);
            if (pref instanceof PreferenceCategory)
            {
                for (int j = 0; j < ((PreferenceCategory) pref).getPreferenceCount(); j++)
                {
                    registerListeners(((PreferenceCategory) pref).getPreference(j));
                }
            }
            else
            {
                registerListeners(pref);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (activity != null)
        {
            activity.refreshMenu();
        }
    }

    /**
     * Preferences without a key are skipped entirely, so they get no hook call, no listener and no
     * initial updatePreference.
     */
    private void registerListeners(Preference pref)
    {
        if (pref == null)
        {
            return;
        }

        if (TextUtils.isEmpty(pref.getKey()))
        {
            return;
        }

        onPreferenceRegistered(pref.getKey(), pref);

        // Only selectable preferences report clicks, which then reach onPreferenceSelected through
        // onPreferenceClick.
        if (pref.isSelectable())
        {
            pref.setOnPreferenceClickListener(this);
        }

        // A change listener goes only to ReleasablePreference, RingtonePreference,
        // SwitchPreference and any CheckBoxPreference that is not a FirebaseCheckBoxPreference;
        // other types keep whatever listener they already had.
        if (pref instanceof ReleasablePreference)
        {
            pref.setOnPreferenceChangeListener(this);
        }

        if (pref instanceof RingtonePreference)
        {
            pref.setOnPreferenceChangeListener(this);
        }

        if (pref instanceof CheckBoxPreference && !((Object) pref instanceof FirebaseCheckBoxPreference))
        {
            pref.setOnPreferenceChangeListener(this);
        }

        if (pref instanceof SwitchPreference)
        {
            pref.setOnPreferenceChangeListener(this);
        }

        // Runs once per keyed preference at creation, after its listeners are in place, so the
        // subclass can sync what it shows.
        updatePreference(pref.getKey(), pref);
    }

    @Override
    public void onDestroy()
    {
        PreferenceScreen prefScreen = getPreferenceScreen();
        // Mirrors the two-level walk of onCreate and releases each ReleasablePreference it finds
        // before the superclass teardown runs.
        int count = prefScreen.getPreferenceCount();
        for (int i = 0; i < count; i++)
        {
            Preference pref = prefScreen.getPreference(i);
            if (pref instanceof PreferenceCategory)
            {
                for (int j = 0; j < ((PreferenceCategory) pref).getPreferenceCount(); j++)
                {
                    if (((PreferenceCategory) pref).getPreference(j) instanceof ReleasablePreference)
                    {
                        ((ReleasablePreference) ((PreferenceCategory) pref).getPreference(j)).release();
                    }
                }
            }
            else
            {
                if (pref instanceof ReleasablePreference)
                {
                    ((ReleasablePreference) pref).release();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public String getScreenName()
    {
        if (activity == null)
        {
            return null;
        }

        return activity.getScreenName();
    }

    @Override
    public void onUserChanged(FirebaseUser firebaseUser) {

    }

    @Override
    public void onDataChanged(DataSnapshot dataSnapshot) {

    }

    protected void onPreferenceRegistered(@NonNull String key, @NonNull Preference preference)
    {
        // Nothing
    }

    protected boolean onCheckBoxChanged(@NonNull String key, @NonNull CheckBoxPreference preference, boolean isChecked)
    {
        return false;
    }

    protected boolean onSwitchChanged(@NonNull String key, @NonNull SwitchPreference preference, boolean isChecked)
    {
        return false;
    }

    protected boolean onRingtoneChanged(@NonNull String key, @NonNull RingtonePreference preference, String stringValue)
    {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        ThemeHelpers.tintMenuIcons(getActivity(), menu);
    }

    /**
     * Always replaces the arguments with a new Bundle, so callers that add their own keys must do
     * so after this call. An empty arg and a null boolArg are left out, which gives subKey null
     * and fireOnClick false in onCreate.
     */
    public void putSubArguments(@Nullable String arg, Boolean boolArg)
    {
        Bundle args = new Bundle();

        if (!TextUtils.isEmpty(arg))
        {
            args.putString("arg.sub.key", arg);
        }

        if (boolArg != null)
        {
            args.putBoolean("arg.sub.key.fire.onclick", boolArg);
        }

        setArguments(args);
    }

    @Override
    public boolean onPreferenceClick(Preference pref)
    {
        // A keyless preference never gets this listener from registerListeners; if one arrives
        // anyway, the click is reported as unhandled.
        if (pref == null || TextUtils.isEmpty(pref.getKey()))
        {
            return false;
        }

        return onPreferenceSelected(pref.getKey(), pref);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object valueObj)
    {
        // The typed hook's return value decides whether the new value is stored, and every default
        // hook returns false.
        if (pref != null && pref instanceof RingtonePreference)
        {
            return onRingtoneChanged(pref.getKey(), (RingtonePreference) pref, (String) valueObj);
        }

        // A null value is rejected before the Boolean cast, because unboxing null into the hook's
        // boolean parameter would throw NullPointerException.
        if (pref != null && pref instanceof CheckBoxPreference && !((Object) pref instanceof FirebaseCheckBoxPreference))
        {
            if (valueObj == null)
            {
                return false;
            }

            return onCheckBoxChanged(pref.getKey(), (CheckBoxPreference) pref, (Boolean) valueObj);
        }

        if (pref != null && pref instanceof SwitchPreference)
        {
            if (valueObj == null)
            {
                return false;
            }

            return onSwitchChanged(pref.getKey(), (SwitchPreference) pref, (Boolean) valueObj);
        }

        // Anything else, including a ReleasablePreference that is none of the typed kinds, is
        // rejected.
        return false;
    }

    /**
     * Runs inside onCreate after subKey and fireOnClick are read; savedInstanceState is null on
     * first creation.
     */
    protected void restoreState(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments)
    {

    }

    @XmlRes
    public abstract int getXmlRes();

    /**
     * Returning true marks the click as handled.
     */
    public abstract boolean onPreferenceSelected(@NonNull String key, @NonNull Preference preference);

    public abstract List<Preference> getExtraPreferences();

    /**
     * Called by registerListeners for every keyed preference at creation, and by subclasses
     * whenever a preference must be resynced.
     */
    public abstract void updatePreference(@NonNull String key, @NonNull Preference preference);
}
