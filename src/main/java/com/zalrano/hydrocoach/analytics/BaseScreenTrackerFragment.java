/*
 * Fragment base that reports a screen view, named by each subclass, every time the fragment
 * starts.
 */
package com.zalrano.hydrocoach.analytics;

import com.zalrano.hydrocoach.ui.BaseFragment;

import app.tracking.ScreenTracker;

public abstract class BaseScreenTrackerFragment extends BaseFragment {

	public abstract String getScreenName();

	@Override
	public void onStart() {
		ScreenTracker.trackScreen(getActivity(), getScreenName());

		super.onStart();
	}
}
