package app.base;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings pages with a preference list (app.prefs.BasePreferenceFragment): a page shown
 * by a host activity names the key the host shows it under.
 */
public abstract class HostedPreferenceFragment extends PreferenceFragmentCompat {

    /** The key of the page the host shows now, or null before the page knows its host. */
    public abstract String getPreferenceHostKey();
}
