/*
 * Turns one screen display into one analytics event. trackScreen checks its inputs, packs the name
 * and the host activity's simple class name into a Bundle, and passes it to the AnalyticsHelper
 * created for that activity.
 */
package app.tracking;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.AnalyticsHelper;

/**
 * Reports a screen shown to analytics as a screen_view event with the screen's name and the
 * activity hosting it. Without an activity or a name nothing is reported.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void trackScreen(Activity activity, String screenName) {
        if (activity == null || TextUtils.isEmpty(screenName)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        // The simple name drops the package, so same-named activities in different packages report
        // the same class.
        params.putString("screen_class", activity.getClass().getSimpleName());
        AnalyticsHelper.initInstance(activity).logEvent(params, "screen_view");
    }
}
