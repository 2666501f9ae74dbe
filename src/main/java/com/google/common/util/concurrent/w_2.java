package com.google.common.util.concurrent;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The app's own merged static helpers for theming and styling (the name is the shrinker's, the
 * package is not Guava's code).
 */
public final class w_2 {

	private w_2() {
	}

	/**
	 * Applies the stored app theme. The theme ids are 1 light, 2 dark, 3 device; 4 (not set yet)
	 * also follows the device.
	 */
	public static void b(int themeId) {
		switch (themeId) {
			case 1:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				break;
			case 2:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				break;
			default:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				break;
		}
	}
}
