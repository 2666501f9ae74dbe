/*
 * Keeps the one-cup widgets current. Each update broadcast hands its widget ids, under
 * "onecup.appwidgetids", to a WidgetUpdater that runs asynchronously. Deleting widgets writes the
 * cup-size id "-1" for each removed id.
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

public class HydrocoachOneCupAppWidgetProvider extends AppWidgetProvider {
	static {
		ValueUtils.makeLogTag("HydrocoachOneCupAppWidgetProvider");
	}

	@Override public final void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			AppPreferences.getInstance(context).setWidget1x1CupSizeId(appWidgetId, "-1");
		}
	}

	@Override public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// goAsync keeps the broadcast alive after onUpdate returns; the pending result goes to the
		// BroadcastResultFinisher passed to the updater.
		final PendingResult pendingResult = goAsync();
		final Bundle updateBundle = new Bundle();
		updateBundle.putIntArray("onecup.appwidgetids", appWidgetIds);
		new WidgetUpdater(updateBundle).execute(context, "OneCupWidgetProvider.ON_UPDATE", 
			new BroadcastResultFinisher(pendingResult, 0));
	}

	public static final int DEFAULT_INDEX = 0;
}
