/*
 * Abstract IntentService base that passes a null worker-thread name to its superclass.
 */
package com.zalrano.hydrocoach.analytics;

import android.app.IntentService;

public abstract class BasePerfTrackerIntentService extends IntentService {

	protected BasePerfTrackerIntentService() {
		super(null);
	}
}
