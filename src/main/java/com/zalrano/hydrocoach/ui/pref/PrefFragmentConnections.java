/*
 * Builds the connections settings screen, with one row for each connection in ConnectionRegistry,
 * and opens a detail screen when one of those rows is tapped. getExtraPreferences uses each
 * connection's unique id as the row key. onPreferenceSelected looks that same key up in the
 * registry, so the key is the only link between a row and its connection. A key the registry does
 * not know is reported as unhandled.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.connections.Connection;
import com.zalrano.hydrocoach.connections.ConnectionRegistry;

import java.util.ArrayList;
import java.util.List;

public class PrefFragmentConnections extends BasePrefPreferenceFragment
{
    public static Fragment newInstance()
    {
        return newInstanceWithArgs((String) null, (Boolean) null);
    }

    /**
     * Creates the fragment and stores the optional sub-fragment name and animation flag through
     * putSubArguments; newInstance passes null for both.
     */
    public static Fragment newInstanceWithArgs(
            @Nullable String subFragmentName, @Nullable Boolean withAnimation)
    {
        PrefFragmentConnections fragment = new PrefFragmentConnections();
        fragment.putSubArguments(subFragmentName, withAnimation);
        return fragment;
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference pref)
    {

    }

    @Override
    public int getXmlRes()
    {
        return R.xml.pref_connections;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.preference_root_connections_title);
    }

    @Override
    public List<Preference> getExtraPreferences()
    {
        List<Preference> preferences = new ArrayList<>();

        // add one preference for each connection available in the registry
        for (Connection connection : ConnectionRegistry.getConnections())
        {
            // The activity is used as the row's context, so this needs the fragment to be
            // attached.
            Preference preference = new Preference(getActivity());
            // The key is the connection's unique id, which is what onPreferenceSelected later
            // passes to ConnectionRegistry.getConnection.
            preference.setKey(connection.getUniqueId());
            preference.setTitle(connection.getDisplayName());
            preference.setIcon(connection.getIcon24dp());

            preferences.add(preference);
        }

        return preferences;
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference pref)
    {
        // we know this is a connection we could provide
        if (ConnectionRegistry.getConnection(key) != null)
        {
            // remember the selected connection
            prefNavigator.setSelectedKey(key);

            // add subfragment to show connection details
            prefNavigator.showFragment(PrefFragmentConnection.create(key));

            return true;
        }

        return false;
    }

    @Override
    public String getFragmentName()
    {
        // This name is the identifier other screens return from getParentFragmentName to point
        // back here.
        return "PrefFragmentConnections";
    }

    @Override
    public String getParentFragmentName()
    {
        return "PrefFragmentRoot";
    }
}
