package com.zalrano.hydrocoach.analytics;

import com.zalrano.hydrocoach.ui.BasePreferenceFragment;

public abstract class BaseScreenTrackerPreferenceFragment extends BasePreferenceFragment {

	public abstract String getScreenName();

	@Override
	public void onStart() {
		// Logs a screen view on every start, ahead of BasePreferenceFragment's onStart.
		ScreenViewTracker.track(getActivity(), getScreenName());

		super.onStart();
	}
}
