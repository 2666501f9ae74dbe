/*
 * Preference fragment base that sends the subclass's screen name to ScreenTracker on each start,
 * before the superclass's onStart runs.
 */
package com.zalrano.hydrocoach.analytics;

import com.zalrano.hydrocoach.ui.BasePreferenceFragment;

import app.tracking.ScreenTracker;

public abstract class BaseScreenTrackerPreferenceFragment extends BasePreferenceFragment {

	public abstract String getScreenName();

	@Override
	public void onStart() {
		ScreenTracker.trackScreen(getActivity(), getScreenName());

		super.onStart();
	}
}
