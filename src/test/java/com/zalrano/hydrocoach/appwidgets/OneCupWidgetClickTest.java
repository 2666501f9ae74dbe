package com.zalrano.hydrocoach.appwidgets;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.DrinkLogCrudForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;

import static com.zalrano.hydrocoach.appwidgets.WidgetTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on the one-cup widget logs its cup through DrinkLogCrud; the total grows by the cup. */
@RunWith(RobolectricTestRunner.class)
public class OneCupWidgetClickTest {

    @Test
    public void tapLogsTheCup() throws Exception {
        signIn(true);
        int id = place(HydrocoachOneCupAppWidgetProvider.class, R.layout.appwidget_one_cup);
        AppPreferences.getInstance(context()).setWidget1x1CupSizeId(id, "c1");
        update(HydrocoachOneCupAppWidgetProvider.class, id);
        int pie = place(HydrocoachPieAppWidgetProvider.class, R.layout.appwidget_pie);
        long before = AnalyticsLogger.getState().totalAmount;

        View widget = view(id);
        widget.findViewById(R.id.imgCup).performClick();
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertNotNull(started);
        assertEquals(DrinkLogCrudForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("c1", started.getStringExtra("drinklogcrud.cupsize.id"));

        DrinkLogCrudForegroundService service = Robolectric.buildService(DrinkLogCrudForegroundService.class, started)
                .create().startCommand(0, 1).get();
        // the service logs on its worker thread (its day-total read answers on the main thread) and stops itself when done
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(before + CUP, AnalyticsLogger.getState().totalAmount);
        final long[] dayTotal = {0L};
        user().child("drnk-i").child(dates.DateKeys.dayKey(new org.joda.time.DateTime()))
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        dayTotal[0] = snapshot.getValue(Long.class);
                    }
                    @Override public void onCancelled(com.google.firebase.database.DatabaseError error) { }
                });
        ShadowLooper.idleMainLooper();
        assertEquals(2 * CUP, dayTotal[0]);
        // the log updates the widgets: the pie shows the new total
        assertTrue(text(view(pie), R.id.txtHydrationAmount).contains(todaysTotal()));
    }
}
