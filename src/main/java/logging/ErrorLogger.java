/*
 * Static helpers that write to the Android log. Throwables go out at error level under TAG and
 * messages at warning level. isEnabled checks Play services availability and reports the status
 * under the caller's tag. findChildViewById searches below a view without matching the view
 * itself.
 */
package logging;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;

import playservices.PlayServices;
import playservices.PlayServicesVersion;

/**
 * Records errors that the app survives (non-fatal reports) in the log, and the few checks that
 * go with them: whether Google Play services are there for a task, and view lookups that must not
 * fail silently.
 */
public final class ErrorLogger {
    private static final String TAG = "HydroCoachError";

    private ErrorLogger() {
    }

    /** Records a non-fatal error. */
    public static void logException(Throwable throwable) {
        // Written at error level with the throwable, so the stack trace reaches the log as well.
        Log.e(TAG, "non-fatal error", throwable);
    }

    /**
     * Same as logException.
     */
    public static void log(Throwable throwable) {
        logException(throwable);
    }

    /** Records a message that goes with the next error report. */
    public static void log(String message) {
        Log.w(TAG, message);
    }

    /**
     * Whether Google Play services can be used here (the same availability check as the gate in
     * ui.BaseActivity); when not, the reason is logged under tag.
     */
    public static boolean isEnabled(Context context, String tag) {
        int status = PlayServices.INSTANCE.isAvailable(context, PlayServicesVersion.REQUIRED);
        if (status != ConnectionResult.SUCCESS) {
            // Logged at info level under the caller's tag, not TAG, with the raw status code from
            // the availability check.
            Log.i(tag, "Google Play services not available: " + status);
            return false;
        }
        return true;
    }

    /** The descendant of view with the id, or null. */
    public static View findChildViewById(View view, int id) {
        // A plain View has no descendants, so there is nothing to search.
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        // Only children are searched, never view itself. Each child's findViewById checks that
        // child and its subtree, and the first match in child order wins.
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
