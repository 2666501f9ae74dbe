package com.zalrano.hydrocoach;

import androidx.multidex.MultiDexApplication;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.util.ActivityChecker;
import com.zalrano.hydrocoach.util.SyncManager;

import net.danlew.android.joda.JodaTimeAndroid;

public class MainApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		JodaTimeAndroid.init(this);

		// If this check fails, analytics and sync never start, but Joda time is already
		// initialized above.
		if (!ActivityChecker.check(getApplicationContext(), "Application")) return;

		AnalyticsTracker.getInstance().init(this);
		SyncManager.getInstance().start();
	}
}
