/*
 * Refreshes the pie widgets on every update broadcast. The ids go under "pie.appwidgetids" to a
 * WidgetUpdater run under goAsync, and the finisher gets the pending result with code 21.
 */
package com.zalrano.hydrocoach.appwidgets;

import app.widget.BroadcastResultFinisher;

import periphery.WidgetUpdater;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import util.ValueUtils;

public class HydrocoachPieAppWidgetProvider extends AppWidgetProvider {
	static {
		ValueUtils.makeLogTag("HydrocoachPieAppWidgetProvider");
	}

	/**
	 * No onDeleted override here, so removing a pie widget leaves its preferences untouched.
	 */
	@Override public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final PendingResult pendingResult = goAsync();
		final Bundle updateBundle = new Bundle();
		updateBundle.putIntArray("pie.appwidgetids", appWidgetIds);
		new WidgetUpdater(updateBundle).execute(context, "PieWidgetProvider.ON_UPDATE", 
			new BroadcastResultFinisher(pendingResult, 21));
	}
}
