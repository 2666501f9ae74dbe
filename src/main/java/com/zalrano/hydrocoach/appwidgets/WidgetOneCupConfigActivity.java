/*
 * Opens the intake screen with "intake.mode" defaulting to 4. A mode already on the launching
 * intent is kept, and the updated intent is set before the parent's onCreate runs.
 */
package com.zalrano.hydrocoach.appwidgets;

import android.content.Intent;
import android.os.Bundle;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public class WidgetOneCupConfigActivity extends IntakeActivity {
	public static final int DEFAULT_INDEX = 0;

	@Override public final void onCreate(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		if ((intent != null) && !intent.hasExtra("intake.mode")) {
			intent.putExtra("intake.mode", 4);
			setIntent(intent);
		}
		super.onCreate(savedInstanceState);
	}
}
