/*
 * Initializes app-wide services when the process starts: Joda-Time first, then analytics and the
 * sync manager, but only when ActivityChecker.check passes. It also hands out one cached tracker
 * per name.
 */
package com.zalrano.hydrocoach;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.util.ActivityChecker;
import com.zalrano.hydrocoach.util.SyncManager;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.HashMap;

public class MainApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before the check below, so Joda-Time is ready even when the rest of setup is
		// skipped.
		JodaTimeAndroid.init(this);

		if (!ActivityChecker.check(getApplicationContext(), "Application")) return;

		AnalyticsTracker.getInstance().init(this);
		SyncManager.getInstance().start();
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	/**
	 * The older screens' Google Analytics tracker, made once (from the global tracker settings).
	 */
	public synchronized Tracker getTracker(TrackerName trackerName) {
		// Built lazily on first request, so each name maps to a single tracker; synchronized stops
		// concurrent callers from creating two.
		if (!trackers.containsKey(trackerName)) {
			trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker));
		}
		return trackers.get(trackerName);
	}
}
