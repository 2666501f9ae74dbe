// Stand-in for Google Play services availability (GoogleApiAvailability, minified in the app as
// playservices.PlayServices): the host has no Play services app, so the check reports them
// available and has no error dialog to show.
package playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class PlayServices {
    public static final PlayServices INSTANCE = new PlayServices();

    private PlayServices() {
    }

    /** 0 (SUCCESS): Play services of at least the given version are available. */
    public int isAvailable(Context context, int minApkVersion) {
        // Fixed here, while GoogleApiAvailability answers SERVICE_MISSING or
        // SERVICE_VERSION_UPDATE_REQUIRED when Play services are absent or too old.
        return 0;
    }

    /** No error dialog: nothing needs resolving. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
