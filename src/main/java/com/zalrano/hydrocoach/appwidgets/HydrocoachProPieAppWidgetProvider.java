/*
 * Keeps the pro pie widgets current. Update broadcasts pass their ids, under
 * "propie.appwidgetids", to a WidgetUpdater run under goAsync, with finisher code 1. When widgets
 * are deleted, null is handed as the cup-size ids of each removed widget.
 */
package com.zalrano.hydrocoach.appwidgets;

import app.widget.BroadcastResultFinisher;

import periphery.WidgetUpdater;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import app.prefs2.AppPreferences;

import util.ValueUtils;

public class HydrocoachProPieAppWidgetProvider extends AppWidgetProvider {
	static {
		ValueUtils.makeLogTag("HydrocoachProPieAppWidgetProvider");
	}

	@Override public final void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			AppPreferences.getInstance(context).setWidgetProPieCupSizeIds(null, appWidgetId);
		}
	}

	/**
	 * Every id in the broadcast is refreshed in one WidgetUpdater run rather than one run per
	 * widget.
	 */
	@Override public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final PendingResult pendingResult = goAsync();
		final Bundle updateBundle = new Bundle();
		updateBundle.putIntArray("propie.appwidgetids", appWidgetIds);
		new WidgetUpdater(updateBundle).execute(context, "ProPieWidgetProvider.ON_UPDATE", 
			new BroadcastResultFinisher(pendingResult, 1));
	}

	public static final int DEFAULT_INDEX = 0;
}
