// Stand-in for Google Analytics v4 of Play services (com.google.android.gms.analytics, not served): an analytics
// service, so its trackers keep nothing and send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(int level) {
        }
    };

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The resource is ignored here, where GA v4 applies its tracker settings.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Logger getLogger() {
        return logger;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
