/*
 * Checks what each widget provider renders, using the user that WidgetTestData.signIn seeds. The
 * expected strings come from todaysTotal and goal, which format the session's own values with
 * AmountFormatter, so the assertions follow the unit setting rather than hard-coded text. Two
 * further tests check where a pro pie tap leads. With no cups chosen, it opens the config screen
 * for the tapped widget's own id. For an unpaid user, it opens MainActivity and starts no
 * drink-log service.
 */
package com.zalrano.hydrocoach.appwidgets;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;

import com.zalrano.hydrocoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.zalrano.hydrocoach.appwidgets.WidgetTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An update of each provider fills its RemoteViews with today's amount (and, where shown, the goal). */
@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersUpdateTest {

    @Test
    public void eachProviderShowsTodaysAmountAndGoal() {
        signIn(true);

        View pie = view(place(HydrocoachPieAppWidgetProvider.class, R.layout.appwidget_pie));
        // The pie image is asserted visible, in addition to the amount text checked next.
        assertEquals(View.VISIBLE, pie.findViewById(R.id.imgPie).getVisibility());
        assertTrue(text(pie, R.id.txtHydrationAmount).contains(todaysTotal()));

        View proPie = view(place(HydrocoachProPieAppWidgetProvider.class, R.layout.appwidget_pro_pie));
        assertTrue(text(proPie, R.id.txtHydrationAmount).contains(todaysTotal()));

        // a wide flipper on its pie page also shows the goal
        int flipperId = place(HydrocoachViewFlipperAppWidgetProvider.class, R.layout.appwidget_view_flipper);
        Bundle options = new Bundle();
        // Minimum width and height of 320 are reported as the widget's new size; the flipper's pie
        // page only shows the goal when it is this wide.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 320);
        AppWidgetManager.getInstance(context()).updateAppWidgetOptions(flipperId, options);
        // Idling lets the update caused by the options change run before the flipper's view is
        // read.
        ShadowLooper.idleMainLooper();
        View flipper = view(flipperId);
        assertTrue(text(flipper, R.id.txtHydrationAmount).contains(todaysTotal()));
        assertTrue(text(flipper, R.id.txtTitleGoals).contains(goal()));

        // the one-cup widget without a chosen cup offers the config screen
        View oneCup = view(place(HydrocoachOneCupAppWidgetProvider.class, R.layout.appwidget_one_cup));
        // With no cup stored for this widget id, the amount shows "xx" instead of a formatted cup
        // size.
        assertEquals("xx", text(oneCup, R.id.txtAmount));
    }

    @Test
    public void anEmptyProPieSlotConfiguresItsOwnWidget() {
        signIn(true);
        // A first widget is placed so the second gets a different id; the config intent must carry
        // the tapped widget's id, not the first one's.
        place(HydrocoachProPieAppWidgetProvider.class, R.layout.appwidget_pro_pie);
        int second = place(HydrocoachProPieAppWidgetProvider.class, R.layout.appwidget_pro_pie);
        // no cups chosen yet: a tap on a slot of the second widget opens the config screen for it
        view(second).findViewById(R.id.layoutCup1).performClick();
        // Robolectric records started activities instead of launching them, so the intent can be
        // inspected directly.
        android.content.Intent config = org.robolectric.Shadows.shadowOf((android.app.Application) context()).getNextStartedActivity();
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(second, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void proPieStaysLockedForAnUnpaidUser() {
        signIn(false);
        int id = place(HydrocoachProPieAppWidgetProvider.class, R.layout.appwidget_pro_pie);
        // Three slots; the same cup id may fill more than one slot, as c1 does here.
        app.prefs2.AppPreferences.getInstance(context()).setWidgetProPieCupSizeIds(
                new java.util.ArrayList<>(java.util.Arrays.asList("c1", "c2", "c1")), id);
        // Storing the ids does not redraw, so the provider's onUpdate is run again for this
        // widget.
        update(HydrocoachProPieAppWidgetProvider.class, id);
        View proPie = view(id);
        // the cups are drawn with the pro lock; a tap opens the main screen, not the drink log
        assertEquals(View.VISIBLE, proPie.findViewById(R.id.iocCup1).getVisibility());
        proPie.findViewById(R.id.layoutCup1).performClick();
        android.app.Application app = (android.app.Application) context();
        // No service was started, so the tap never reached the drink log.
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedService());
        assertEquals(com.zalrano.hydrocoach.ui.MainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
