/*
 * One-cup widget provider: each requested widget id gets its own one-cup rendering, since the id
 * is passed to WidgetRenderer, and reminders are rescheduled once after all ids are drawn.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.WidgetRenderer;

/**
 * Implementation of App Widget functionality.
 */
public class HydrocoachOneCupAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, WidgetRenderer.renderOneCup(context, appWidgetId));
		}
		ReminderScheduler.schedule(context);
	}
}
