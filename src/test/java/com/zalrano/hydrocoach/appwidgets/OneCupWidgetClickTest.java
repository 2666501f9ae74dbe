/*
 * Tests the one-cup widget's tap path from end to end under Robolectric. Each test signs in
 * through WidgetTestData, then places a one-cup widget and configures it with cup c1. It then
 * calls tapAndRunTheService, which clicks the cup, checks the service intent the click started,
 * and drives DrinkLogCrudForegroundService until it stops itself. The first test then checks the
 * session total, the database day total and the pie widget's text. The second points FitbitClient
 * at a LocalFitbitServer through a process-wide system property, set before the tap and cleared in
 * finally, and counts the water logs that arrive.
 */
package com.zalrano.hydrocoach.appwidgets;

import android.app.Application;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitTestAccount;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.services.DrinkLogCrudForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bratevel.PartnerConnector;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import fitbitserver.LocalFitbitServer;

import static com.zalrano.hydrocoach.appwidgets.WidgetTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on the one-cup widget logs its cup through DrinkLogCrud's service; the total grows by the cup,
 * and a connected Fitbit gets the drink.
 */
@RunWith(RobolectricTestRunner.class)
public class OneCupWidgetClickTest {

    @Test
    public void tapLogsTheCup() throws Exception {
        signIn(true);
        int id = place(HydrocoachOneCupAppWidgetProvider.class, R.layout.appwidget_one_cup);
        // The widget was placed before any cup was chosen, so the stored id only takes effect once
        // update runs the provider's onUpdate again.
        AppPreferences.getInstance(context()).setWidget1x1CupSizeId(id, "c1");
        update(HydrocoachOneCupAppWidgetProvider.class, id);
        // The pie is placed before the tap so the last assertion can show that logging a drink
        // redraws other widgets.
        int pie = place(HydrocoachPieAppWidgetProvider.class, R.layout.appwidget_pie);
        // The test reads the starting total instead of assuming one, so the assertion checks only
        // the amount the tap added.
        long before = AnalyticsLogger.getState().totalAmount;

        tapAndRunTheService(id);
        assertEquals(before + CUP, AnalyticsLogger.getState().totalAmount);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must hand a value back.
        final long[] dayTotal = {0L};
        user().child("drnk-i").child(dates.DateKeys.dayKey(new org.joda.time.DateTime()))
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        dayTotal[0] = snapshot.getValue(Long.class);
                    }
                    @Override public void onCancelled(com.google.firebase.database.DatabaseError error) { }
                });
        // The single-value read answers on the main looper, so dayTotal stays 0 until the looper
        // is idled.
        ShadowLooper.idleMainLooper();
        // signIn seeds the drnk-i day total with CUP, and one tap adds another CUP: 250_000_000 +
        // 250_000_000 = 2 * CUP.
        assertEquals(2 * CUP, dayTotal[0]);
        // the log updates the widgets: the pie shows the new total
        assertTrue(text(view(pie), R.id.txtHydrationAmount).contains(todaysTotal()));
    }

    @Test
    public void tapSendsTheCupToFitbit() throws Exception {
        LocalFitbitServer server = new LocalFitbitServer();
        // Set before anything builds the Fitbit client, so the service's send goes to the local
        // server.
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, server.baseUrl());
        try {
            signIn(true);
            // Fitbit connected (a token with the nutrition scope), sending drinks switched on
            FitbitTestAccount.connect(context());
            new FitbitInfo().setTransactionTypeEnabledInSettings(context(), PartnerConnector.WRITE_DRINKS, true);
            int id = place(HydrocoachOneCupAppWidgetProvider.class, R.layout.appwidget_one_cup);
            AppPreferences.getInstance(context()).setWidget1x1CupSizeId(id, "c1");
            update(HydrocoachOneCupAppWidgetProvider.class, id);

            tapAndRunTheService(id);
            assertEquals(1, server.waterLogs.size());
            // CUP is 250_000_000 micro-millilitres, so the server should record 250 ml; the
            // tolerance is 0.5.
            assertEquals(250f, server.waterLogs.values().iterator().next().amount, 0.5f);
        } finally {
            System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
            server.shutdown();
        }
    }

    /** Taps the widget's cup and runs the drink-log service the tap starts until it stops itself. */
    private static void tapAndRunTheService(int widgetId) throws InterruptedException {
        view(widgetId).findViewById(R.id.imgCup).performClick();
        // Robolectric records started services instead of running them; the recorded intent is
        // what the service is built from below.
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertNotNull(started);
        assertEquals(DrinkLogCrudForegroundService.class.getName(), started.getComponent().getClassName());
        // The extra must carry the cup id stored for this widget, since it is the only cup
        // information the service is given.
        assertEquals("c1", started.getStringExtra("drinklogcrud.cupsize.id"));

        // The service is built from the very intent the click produced; startCommand passes flags
        // 0 and start id 1.
        DrinkLogCrudForegroundService service = Robolectric.buildService(DrinkLogCrudForegroundService.class, started)
                .create().startCommand(0, 1).get();
        // the service logs on its worker thread (its day-total read answers on the main thread) and stops itself when done
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle delivers anything the service posted to the main looper as it stopped.
        ShadowLooper.idleMainLooper();
    }
}
