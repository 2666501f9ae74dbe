package app.prefs;

import android.content.Intent;

/**
 * Shared by every settings page. A page's getParentKey names the key of the page that leads to it.
 */
public interface SettingsPageContract {
    void onNewIntent(Intent intent);

    String getKey();

    String getParentKey();

    void onSnapshot(r6.b_2 snapshot);

    String getTitle();
}
