package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * The older home-screen widgets' views (WidgetUtils builds them).
 */
public class WidgetRenderer {

    public static RemoteViews renderBar(Context context) {
        return WidgetUtils.getBarWidgetRemoteView(context);
    }
}
