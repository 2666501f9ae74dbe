/*
 * Base for settings pages built as plain fragments: onCreate takes the hosting activity as the
 * SettingsHost and shows the page title on it. getHostKey returns the host's current key, or null
 * before onCreate runs.
 */
package app.prefs;

import com.google.firebase.database.DataSnapshot;
import android.os.Bundle;
import android.view.Menu;

import app.base.HostedFragment;

abstract public class BaseFragment extends HostedFragment implements SettingsPageContract {
    public SettingsHost host;

    @Override
    public final String getHostKey() {
        return host == null ? null : host.getCurrentKey();
    }

    @Override
    public final void onSnapshot(DataSnapshot snapshot) {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement SettingsHost, or this cast throws.
        host = (SettingsHost) getActivity();
        host.setTitle(getTitle());
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        com.google.common.util.concurrent.ThemeHelpers.tintMenuIcons(getActivity(), menu);
    }
}
