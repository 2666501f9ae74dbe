/*
 * Widget provider for a paged flipper widget: regular updates draw page 0 for each id, while
 * onReceive handles three actions before passing the intent to AppWidgetProvider's default
 * dispatch. ACTION_NEXT redraws one widget at the page carried in the intent, the delete action
 * removes one drink log row and refreshes that widget, and widget deletion drops the widget's
 * saved preference.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalrano.hydrocoach.provider.DrinkLogContract;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.WidgetRenderer;

/**
 * Implementation of App Widget functionality.
 */
public class HydrocoachViewFlipperAppWidgetProvider extends AppWidgetProvider {

	public static final String ACTION_NEXT = "com.zalrano.hydrocoach.viewflipperwidget.NEXT";
	public static final String EXTRA_NEXT_PAGE = "com.zalrano.hydrocoach.EXTRA_WIDGET_NEXT_PAGE";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, WidgetRenderer.renderViewFlipper(context, appWidgetId, 0));
		}
		ReminderScheduler.schedule(context);
	}

	@Override public void onReceive(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		String action = intent.getAction();

		// An intent with a null or empty action is ignored entirely, including the superclass
		// dispatch.
		if (!TextUtils.isEmpty(intent.getAction())) {
			switch (action) {
				case ACTION_NEXT:
					int nextPage = intent.getIntExtra(EXTRA_NEXT_PAGE, 0);
					appWidgetManager.updateAppWidget(appWidgetId, WidgetRenderer.renderViewFlipper(context, appWidgetId, nextPage));
					break;

				case "DELETE_ACTION":
					int drinkLogId = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_DRINK_LOG_ID", -1);
					// A missing or negative log id returns early, which also skips
					// super.onReceive.
					if (drinkLogId < 0) return;
					context.getContentResolver()
							.delete(DrinkLogUris.getDrinkLogUri(DrinkLogContract.CONTENT_URI), "_id=?", new String[] {String.valueOf(drinkLogId)});
					WidgetRenderer.refreshWidget(context, appWidgetId);
					break;

				case AppWidgetManager.ACTION_APPWIDGET_DELETED:
					appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);

					SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
					// Each widget keeps its own preference under app_widget_ plus its id; for
					// example, id 7 uses the key app_widget_7.
					prefs.remove("app_widget_" + appWidgetId);
					prefs.apply();
					break;

				default:
					break;
			}

			super.onReceive(context, intent);
		}
	}
}
