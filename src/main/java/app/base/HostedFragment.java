package app.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the settings pages without a preference list (app.prefs.BaseFragment): a page shown by a
 * host activity names the key the host shows it under.
 */
public abstract class HostedFragment extends Fragment {

    /** The key of the page the host shows now, or null before the page knows its host. */
    public abstract String getHostKey();
}
