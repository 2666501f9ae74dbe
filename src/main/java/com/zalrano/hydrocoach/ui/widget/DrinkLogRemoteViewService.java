/*
 * Supplies widget list rows: each onGetViewFactory call creates a new DrinkLogRemoteViewsFactory
 * from this service and the binding intent, so every request gets its own factory.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zalrano.hydrocoach.util.LogTags;

import java.util.ArrayList;

/**
 * Widget backing service.
 */
public class DrinkLogRemoteViewService extends RemoteViewsService {
	private static final String TAG = LogTags.tagFor(DrinkLogRemoteViewService.class);
	ArrayList<WidgetRemoteItem> items;


	@Override public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new DrinkLogRemoteViewsFactory(this, intent);
	}
}
