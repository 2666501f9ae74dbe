/*
 * Drives the paged flipper widget. Resizes, TouchWiz resize broadcasts, select-page and next-page
 * actions, and regular updates all end in a WidgetUpdater run under goAsync. Each run gets the
 * affected ids under "flipper.appwidgetids" and its own finisher code. Each widget's current page
 * is kept in AppPreferences, both in an in-memory SparseIntArray and under a stored
 * "WidgetViewFlipperCurrentPage" plus id key. The page actions write the new page before they
 * start the update. Deleting a widget removes both copies of its page.
 */
package com.zalrano.hydrocoach.appwidgets;

import app.drink.DrinkTypes;

import bundles.ReminderBundles;

import app.widget.BroadcastResultFinisher;

import periphery.WidgetUpdater;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.prefs2.AppPreferences;

import util.ValueUtils;

public class HydrocoachViewFlipperAppWidgetProvider extends AppWidgetProvider {
	static {
		ValueUtils.makeLogTag("HydrocoachViewFlipperAppWidgetProvider");
	}

	/**
	 * Redraws only the widget whose options changed, as a one-element id array.
	 */
	@Override public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, 
		int appWidgetId, Bundle newOptions) 
	{
		final PendingResult pendingResult = goAsync();
		final Bundle updateBundle = new Bundle();
		updateBundle.putIntArray("flipper.appwidgetids", new int[] {appWidgetId});
		new WidgetUpdater(updateBundle).execute(context, "ViewFlipperWidgetProvider.OPTIONS_CHANGED", 
			new BroadcastResultFinisher(pendingResult, 2));
	}

	/**
	 * Both copies of the page are dropped for each removed id.
	 */
	@Override public final void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			final AppPreferences preferences = AppPreferences.getInstance(context);
			// in-memory page cache
			final SparseIntArray pageCache = preferences.viewFlipperPageCache;
			// The cache may not exist yet, hence the null check before deleting.
			if (pageCache != null) pageCache.delete(appWidgetId);
			// stored page
			preferences.prefs.edit().remove("WidgetViewFlipperCurrentPage" + appWidgetId).apply();
		}
	}

	@Override public final void onReceive(Context context, Intent intent) {
		// The superclass dispatches the standard widget broadcasts to onUpdate, onDeleted and
		// onAppWidgetOptionsChanged, and the custom actions below are handled after that.
		super.onReceive(context, intent);

		final String action = intent.getAction();
		// Broadcasts with no action stop here, which also protects the action.equals calls further
		// down.
		if (action == null || TextUtils.isEmpty(intent.getAction())) return;

		// TouchWiz launchers report resizes in grid cells; convert them to size options
		if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
			final AppWidgetManager manager = AppWidgetManager.getInstance(context);
			final int widgetToResize = intent.getIntExtra("widgetId", 0);
			final int sizeX = intent.getIntExtra("widgetspanx", 0);
			final int sizeY = intent.getIntExtra("widgetspany", 0);
			// A missing extra reads as 0, so a resize with any absent or zero field is ignored.
			if (widgetToResize > 0 && sizeX > 0 && sizeY > 0) {
				final Bundle options = new Bundle();
				// Each grid cell counts as 74 units. For a 3x2 span, width becomes 222 and height
				// 148, and the minimum and maximum are set to the same value.
				final int h = (int) (sizeY * 74.0F);
				options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, h);
				final int w = (int) (sizeX * 74.0F);
				options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w);
				options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, h);
				options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, w);
				// Called directly, so a TouchWiz resize goes through the same async redraw as a
				// platform options change.
				onAppWidgetOptionsChanged(context, manager, widgetToResize, options);
			}
		}

		PendingResult pendingResult;
		// If the extra is absent, the widget id reads as 0.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		if (action.equals("hydrocoach.action.SELECT_PAGE")) {
			// The raw index from the intent, or 0 if absent, is mapped through
			// ReminderBundles.fromIndex before it is stored.
			final int pageToSelect = 
				ReminderBundles.fromIndex(intent.getIntExtra("page_to_select", 0));
			AppPreferences.getInstance(context).setWidgetViewFlipperCurrentPage(appWidgetId, pageToSelect);
			pendingResult = goAsync();
			Bundle updateBundle = new Bundle();
			updateBundle.putIntArray("flipper.appwidgetids", new int[] {appWidgetId});
			new WidgetUpdater(updateBundle).execute(context, "ViewFlipperWidgetProvider.SELECT_PAGE", 
				new BroadcastResultFinisher(pendingResult, 4));
		}

		else if (action.equals("hydrocoach.action.NEXT_PAGE")) {
			final AppPreferences preferences = AppPreferences.getInstance(context);
			// The stored page is turned back into an index with DrinkTypes.ordinal and then
			// advanced. Only indexes 0 to 2 are kept: for example, 2 becomes 3 and wraps to 0.
			final int currentViewFlipperPage = preferences.getViewFlipperPage(appWidgetId);
			int nextPage = DrinkTypes.ordinal(currentViewFlipperPage) + 1;
			// wrap around after the last page
			if (nextPage < 0 || nextPage > 2) nextPage = 0;
			preferences.setWidgetViewFlipperCurrentPage(appWidgetId, ReminderBundles.fromIndex(nextPage));
			pendingResult = goAsync();
			Bundle updateBundle = new Bundle();
			updateBundle.putIntArray("flipper.appwidgetids", new int[] {appWidgetId});
			new WidgetUpdater(updateBundle).execute(context, "ViewFlipperWidgetProvider.NEXT_PAGE", 
				new BroadcastResultFinisher(pendingResult, 3));
		}
	}

	/**
	 * Platform updates refresh every given id in one run, unlike the page actions, which each
	 * handle a single id.
	 */
	@Override public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final PendingResult pendingResult = goAsync();
		final Bundle updateBundle = new Bundle();
		updateBundle.putIntArray("flipper.appwidgetids", appWidgetIds);
		new WidgetUpdater(updateBundle).execute(context, "ViewFlipperWidgetProvider.ON_UPDATE", 
			new BroadcastResultFinisher(pendingResult, 5));
	}

	public static final int DEFAULT_INDEX = 0;
}
