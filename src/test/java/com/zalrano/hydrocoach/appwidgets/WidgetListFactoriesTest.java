/*
 * Gets each list service's RemoteViewsFactory the way a widget host would, using an intent for
 * widget id 7 with no widget placed. Each factory is refreshed and its row count is checked
 * against the data signIn seeds: two cups (c1 and c2) and one drink (d1) under today's key.
 */
package com.zalrano.hydrocoach.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import app.widget.CupSizesRemoteViewsFactory;
import app.widget.DrinkLogsRemoteViewsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zalrano.hydrocoach.appwidgets.WidgetTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The flipper's lists: one row per cup and one per drink of today. */
@RunWith(RobolectricTestRunner.class)
public class WidgetListFactoriesTest {

    @Test
    public void oneRowPerCupAndPerDrinkOfToday() {
        signIn(true);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);

        CupSizesRemoteViewsFactory cups = (CupSizesRemoteViewsFactory)
                Robolectric.setupService(CupSizesRemoteViewService.class).onGetViewFactory(intent);
        // The factory loads its rows in onDataSetChanged, so the count is only read after it.
        cups.onDataSetChanged();
        assertEquals(2, cups.getCount());
        // A non-null first row shows that the loaded data can actually be turned into RemoteViews.
        assertNotNull(cups.getViewAt(0));

        DrinkLogsRemoteViewsFactory drinks = (DrinkLogsRemoteViewsFactory)
                Robolectric.setupService(DrinkLogsRemoteViewService.class).onGetViewFactory(intent);
        drinks.onDataSetChanged();
        // Only d1 lies under today's drink key, so exactly one row is expected.
        assertEquals(1, drinks.getCount());
        assertNotNull(drinks.getViewAt(0));
    }
}
