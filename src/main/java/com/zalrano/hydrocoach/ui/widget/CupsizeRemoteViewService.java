/*
 * Widget collection service that answers each bind request with a new CupRemoteViewsFactory built
 * from this service and that request's intent.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

public class CupsizeRemoteViewService extends RemoteViewsService {

  ArrayList<CupsizeItem> items;

  @Override public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new CupRemoteViewsFactory(this, intent);
  }
}
