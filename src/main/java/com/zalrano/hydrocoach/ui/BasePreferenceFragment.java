/*
 * A plain PreferenceFragment base whose onDestroy only calls the superclass.
 */
package com.zalrano.hydrocoach.ui;

import android.preference.PreferenceFragment;

public class BasePreferenceFragment extends PreferenceFragment {

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
