/*
 * Lists every provider from ProfileStore as a plain preference keyed by its unique id, showing its
 * display name and icon. Clicking a key that ProfileStore resolves to a provider records it as the
 * host's sub key. It then pushes a ConnectionsPrefFragment whose arguments carry that id under
 * "pref.partner.sync.id", the key that fragment reads first.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.handlers.ProfileStore;
import app.bratevel.BrateVelProvider;

import java.util.ArrayList;
import java.util.List;

public class PartnerListPrefFragment extends BasePreferenceFragment {
    @Override // app.prefs.BasePreferenceFragment
    public final void updatePreferenceSummary(Preference pref, String key) {
    }

    @Override // app.prefs.BasePreferenceFragment
    public final List getExtraPreferences() {
        List prefsList = new ArrayList();
        // The cast assumes getProviders returns an ArrayList of BrateVelProvider.
        for (BrateVelProvider partnerConnector : (ArrayList<BrateVelProvider>) ProfileStore.getProviders()) {
            Preference partnerPref = new Preference(getActivity(), null);
            partnerPref.setKey(partnerConnector.getUniqueId());
            partnerPref.setTitle(partnerConnector.getDisplayName());
            partnerPref.setIcon(partnerConnector.getIcon24dp());
            prefsList.add(partnerPref);
        }
        return prefsList;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final int getPreferenceXml() {
        return 2132148233;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final boolean onPreferenceClick(Preference pref, String key) {
        // Keys that resolve to no provider return false, so the click is left unhandled.
        if (ProfileStore.findProvider(key) != null) {
            this.host.setSubKey(key);
            SettingsHost settingsHost = this.host;
            ConnectionsPrefFragment fragment = new ConnectionsPrefFragment();
            // prepareSubScreenArguments must run first, because the arguments bundle is used just
            // below without a null check.
            fragment.prepareSubScreenArguments();
            Bundle args = fragment.getArguments();
            args.putString("pref.partner.sync.id", key);
            fragment.setArguments(args);
            settingsHost.pushFragment(fragment);
            return true;
        }
        return false;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getParentKey() {
        return "PrefFragmentRoot";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getKey() {
        return "PrefFragmentConnections";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getTitle() {
        return getString(2131952835);
    }

    @Override // app.prefs.BasePreferenceFragment
    public final void onNewIntent(Intent intent) {
    }
}
