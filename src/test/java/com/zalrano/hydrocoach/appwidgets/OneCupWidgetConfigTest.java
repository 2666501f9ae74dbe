/*
 * Drives WidgetOneCupConfigActivity for a freshly placed one-cup widget. The test starts it with
 * the widget id extra, finds c1's position in its cup adapter, clicks that grid cell and then the
 * save action. It checks three results: the preference holds c1, the activity is finishing, and
 * the widget's amount text is filled and no longer the "xx" an unconfigured one-cup widget shows.
 */
package com.zalrano.hydrocoach.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.zalrano.hydrocoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.prefs2.AppPreferences;

import static com.zalrano.hydrocoach.appwidgets.WidgetTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Configuring a one-cup widget (IntakeActivity mode 4) stores the cup and updates the widget. */
@RunWith(RobolectricTestRunner.class)
public class OneCupWidgetConfigTest {

    @Test
    public void chosenCupIsStoredAndShown() {
        signIn(true);
        int id = place(HydrocoachOneCupAppWidgetProvider.class, R.layout.appwidget_one_cup);
        Intent intent = new Intent(context(), WidgetOneCupConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetOneCupConfigActivity activity = Robolectric.buildActivity(WidgetOneCupConfigActivity.class, intent).setup().get();
        // Idling lets the activity's session-driven loading fill cupAdapter before the search
        // below.
        ShadowLooper.idleMainLooper();

        // -1 marks "not found", so the following assertion fails if the seeded cup c1 is missing
        // from the grid.
        int position = -1;
        for (int i = 0; i < activity.cupAdapter.getCount(); i++) {
            if ("c1".equals(activity.cupAdapter.getItem(i).getId())) position = i;
        }
        assertTrue(position >= 0);
        android.widget.GridView grid = activity.cupGrid;
        // performItemClick needs a view for the cell, so the adapter builds one with a null
        // convertView; the position is also passed as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        assertEquals("c1", AppPreferences.getInstance(context()).getWidget1x1CupSizeId(id));
        assertTrue(activity.isFinishing());
        assertTrue(text(view(id), R.id.txtAmount).length() > 0);
        // "xx" is the amount text the unconfigured widget shows, so this proves the stored cup
        // reached the widget.
        assertTrue(!"xx".equals(text(view(id), R.id.txtAmount)));
    }
}
