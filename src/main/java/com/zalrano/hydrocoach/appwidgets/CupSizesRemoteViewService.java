/*
 * Serves the collection widget's rows by returning a new CupSizesRemoteViewsFactory built from
 * this service and the requesting intent.
 */
package com.zalrano.hydrocoach.appwidgets;

import app.widget.CupSizesRemoteViewsFactory;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CupSizesRemoteViewService extends RemoteViewsService {
	@Override
	public final RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new CupSizesRemoteViewsFactory(this, intent);
	}
}
