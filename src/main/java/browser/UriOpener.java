/*
 * A single-method callback that opens a URI for an activity; each implementation decides how it
 * does so.
 */
package browser;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens an address when no browser with custom tabs is found (the Fitbit sign-in page of
 * FitbitConnection.startRequestPermissionUiFlow).
 */
public interface UriOpener {

    void openUri(Activity activity, Uri uri);
}
