package com.zalrano.hydrocoach;

import android.app.Application;

import com.bumptech.glide.HydroCoachUtils;
import com.google.common.util.concurrent.ThemeHelpers;

import app.prefs2.AppPreferences;

/**
 * Application.onCreate runs once per process, before any activity, service or widget receiver is
 * created.
 */
public class HydroCoachApplication extends Application {
	@Override
	public final void onCreate() {
		super.onCreate();
		// The stored theme id is handed to ThemeHelpers.applyNightMode here, ahead of any UI.
		ThemeHelpers.applyNightMode(AppPreferences.getInstance(this).getAppThemeId());
		// Starts the re-engagement chain of an app that was never opened (nothing while launches are counted).
		HydroCoachUtils.scheduleReengagement(this, "HydroCoachApplication");
	}
}
