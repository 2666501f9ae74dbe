/*
 * Bar widget provider: on each update it builds a bar RemoteViews from WidgetUtils for every
 * requested widget id, without passing the id, then reschedules reminders.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class HydroCoachBarAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, WidgetUtils.getBarWidgetRemoteView(context));
		}
		// Runs once per update after the loop, even when appWidgetIds is empty.
		ReminderScheduler.schedule(context);
	}
}
