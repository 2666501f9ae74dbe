/*
 * Serves the collection widget's rows by returning a new DrinkLogsRemoteViewsFactory built from
 * this service and the requesting intent.
 */
package com.zalrano.hydrocoach.appwidgets;

import app.widget.DrinkLogsRemoteViewsFactory;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class DrinkLogsRemoteViewService extends RemoteViewsService {
	@Override
	public final RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new DrinkLogsRemoteViewsFactory(this, intent);
	}
}
