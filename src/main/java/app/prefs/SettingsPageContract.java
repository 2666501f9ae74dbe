/*
 * Members every settings page exposes: key, parent key, title, intent and snapshot callbacks.
 */
package app.prefs;

import com.google.firebase.database.DataSnapshot;
import android.content.Intent;

public interface SettingsPageContract {
    void onNewIntent(Intent intent);

    String getKey();

    String getParentKey();

    void onSnapshot(DataSnapshot snapshot);

    String getTitle();
}
