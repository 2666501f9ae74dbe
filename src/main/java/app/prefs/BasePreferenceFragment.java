package app.prefs;

import com.google.firebase.database.DataSnapshot;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import app.base.HostedPreferenceFragment;
import app.prefwidgets.DestroyablePreference;

import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseCheckBoxPreference;

import java.io.Serializable;
import java.util.List;

/**
 * Base for preference pages. It inflates getPreferenceXml, binds every keyed preference to the
 * subclass hooks, and calls destroy on DestroyablePreference items when torn down.
 */
public abstract class BasePreferenceFragment extends HostedPreferenceFragment
        implements SettingsPageContract, F0.m_2,
        F0.l_2 {
    public SettingsHost host;

    public abstract int getPreferenceXml();

    public abstract List getExtraPreferences();

    public boolean onCheckBoxChanged(String key, CheckBoxPreference preference,
                                     boolean newValue) {
        return false;
    }

    public void onSwitchChanged(String key, boolean value) {

    }

    @Override
    public final String getPreferenceHostKey() {
        return host == null ? null : host.getCurrentKey();
    }

    @Override
    public void onSnapshot(DataSnapshot snapshot) {

    }

    public void onArgumentsLoaded(Bundle savedInstanceState, Bundle arguments) {

    }

    public final void prepareSubScreenArguments() {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(null)) {
            b.putString("arg.sub.key", null);
        }
        this.setArguments(b);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        F0.x_2 preferenceManager = this.b;
        preferenceManager.b = "hydro_coach_pref_v4";
        preferenceManager.e = null;

        // inflate the preference XML and set it as the preference screen
        int xmlRes = getPreferenceXml();
        F0.x_2 manager = this.b;
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = requireContext();
        manager.d = true;
        F0.w_2 inflater = new F0.w_2(context, manager);
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        PreferenceGroup inflated;
        try {
            inflated = inflater.c(parser);
        } finally {
            // The parser is closed even when inflation throws.
            parser.close();
        }
        PreferenceScreen inflatedScreen = (PreferenceScreen) inflated;
        Preference rootPreference = inflatedScreen;
        rootPreference.p(manager);
        SharedPreferences.Editor editor = (SharedPreferences.Editor) manager.f;
        if (editor != null) {
            editor.apply();
        }
        manager.d = false;
        // A non-null rootKey replaces the root with the nested screen of that key. Anything that
        // is not a PreferenceScreen is rejected.
        if (rootKey != null) {
            rootPreference = inflatedScreen.T(rootKey);
            if (!(rootPreference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey
                        + " is not a PreferenceScreen");
            }
        }
        PreferenceScreen newScreen = (PreferenceScreen) rootPreference;
        F0.x_2 screenManager = this.b;
        PreferenceGroup oldScreen = (PreferenceScreen) screenManager.g;
        if (newScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.s();
            }
            screenManager.g = newScreen;
            if (newScreen != null) {
                this.d = true;
                if (this.e) {
                    Handler handler = this.w;
                    // Only a changed screen is swapped in. The hasMessages check keeps at most one
                    // message 1 queued.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }
        }

        // The host is assigned before onArgumentsLoaded and setTitle, so both can use it. The
        // activity must implement SettingsHost.
        host = (SettingsHost) getActivity();

        // Saved state takes priority over fragment arguments. Subclasses get both bundles through
        // onArgumentsLoaded.
        Bundle args = savedInstanceState != null ?
                savedInstanceState : this.getArguments();
        if (args != null) {
            args.getString("arg.sub.key");
            args.getBoolean("arg.sub.key.fire.onclick", false);
        }
        this.onArgumentsLoaded(savedInstanceState, args);

        host.setTitle(getTitle());

        // Extra preferences are added to the root before the binding loop so they get bound too. A
        // null or empty list adds nothing.
        List extraPreferences = getExtraPreferences();

        if (extraPreferences != null && extraPreferences.size() > 0) {
            for (Object extraPreference : extraPreferences) {
                Preference preference = (Preference) extraPreference;
                ((PreferenceScreen) this.b.g).S(preference);
            }
        }

        // Binding goes only one level into PreferenceCategory. Preferences nested deeper are never
        // bound.
        PreferenceScreen preferenceScreen = (PreferenceScreen) this.b.g;
        int count = preferenceScreen.f0.size();
        for (int i = 0; i < count; i++) {
            Preference preference = preferenceScreen.U(i);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                for (int j = 0; j < preferenceCategory.f0.size(); j++) {
                    this.bindPreference(preferenceCategory.U(j));
                }
            } else {
                this.bindPreference(preference);
            }
        }
    }

    @Override
    public final boolean h0(Preference preference) {
        // Preferences without a key never reach onPreferenceClick.
        if (TextUtils.isEmpty(preference.B))
            return false;
        return this.onPreferenceClick(preference, preference.B);
    }

    @Override
    public final boolean J(Preference preference, Serializable newValue) {
        // Only checkboxes that are not FirebaseCheckBoxPreference reach onCheckBoxChanged, and its
        // result is returned. Switches notify onSwitchChanged, but the method still returns false.
        // A null newValue skips both.
        if (preference != null
                && preference instanceof CheckBoxPreference
                && !(preference instanceof FirebaseCheckBoxPreference)) {
            if (newValue != null) {
                return onCheckBoxChanged(preference.B, (CheckBoxPreference) preference, (Boolean) newValue);
            }
        }
        if (preference != null
                && preference instanceof SwitchPreferenceCompat) {
            if (newValue != null) {
                onSwitchChanged(preference.B, (Boolean) newValue);
            }
        }
        return false;
    }


    public final void bindPreference(Preference preference) {
        if (preference == null) {
            return;
        }
        // Keyless preferences are skipped entirely: no init, no listeners, no summary.
        if (TextUtils.isEmpty(preference.B)) {
            return;
        }

        String key = preference.B;

        // Init runs before listeners are attached and before the summary, so the summary reflects
        // values set during init.
        initPreference(preference, key);

        if (preference.G) {
            preference.f = this;
        }

        if (preference instanceof DestroyablePreference) {
            preference.e = this;
        }
        // FirebaseCheckBoxPreference is excluded here, matching the check in J.
        if (preference instanceof CheckBoxPreference && !(preference instanceof FirebaseCheckBoxPreference)) {
            preference.e = this;
        }
        if (preference instanceof SwitchPreference) {
            preference.e = this;
        }

        //update summary text
        this.updatePreferenceSummary(preference, key);
    }

    public abstract boolean onPreferenceClick(Preference preference, String key);

    public void initPreference(Preference preference, String key) {

    }

    public abstract void updatePreferenceSummary(Preference preference, String key);

    @Override
    public void onDestroy() {
        // Walks the same one-level depth as binding, and calls destroy before super.onDestroy.
        PreferenceScreen root = (PreferenceScreen) this.b.g;
        int count = root.f0.size();
        for (int i = 0; i < count; i++) {
            Preference preference = root.U(i);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                for (int j = 0; j < preferenceCategory.f0.size(); j++) {
                    if (preferenceCategory.U(j) instanceof DestroyablePreference) {
                        DestroyablePreference f = (DestroyablePreference) preferenceCategory.U(j);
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
        com.google.common.util.concurrent.w_2.v(getActivity(), menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is null if onCreatePreferences has not run yet.
        if (host != null) {
            host.onResumed();
        }
    }
}
