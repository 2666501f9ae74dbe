/*
 * Pie widget provider: each requested id receives a pie view rendered from the context alone,
 * without its widget id, and reminder scheduling is refreshed once after the loop.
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
public class HydrocoachPieAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, WidgetRenderer.renderPie(context));
		}
		ReminderScheduler.schedule(context);
	}
}
