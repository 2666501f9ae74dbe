/*
 * Starts a LocalFitbitServer before each test and points FitbitClient's base URL property at it;
 * both are undone after the test, so every test talks to a fresh server. The test marks d1's
 * Fitbit send as failed in conSnd, opens the editor on d1, and clicks the row tagged with Fitbit's
 * id. It then waits on the SyncManager that the click puts into syncManagers. Success is read in
 * two places: the water logs the server received, and the send state written back under the drink.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import app.bratevel.PartnerConnector;
import app.bratevel.SyncManager;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitTestAccount;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import fitbitserver.LocalFitbitServer;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * In the drink editor (CupActivity mode 1), the Fitbit row of a drink whose send to Fitbit
 * failed ("Not sent") resends it through SyncManager: the drink reaches the local Fitbit replacement
 * and its send state records success and Fitbit's log id.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkPartnerRowResendTest {

    /**
     * Created in setUp and shut down in tearDown, once per test.
     */
    private LocalFitbitServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalFitbitServer();
        // Set here, ahead of signIn and connect, so no Fitbit client is built before the property
        // points at the local server.
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void fitbitRowResendsTheDrink() throws Exception {
        // an unpaid user: the fixture opens no main screen, whose diary sync would resend the failed drink beside the row
        signIn(false);
        Context context = context();
        // Fitbit connected (a token with the nutrition scope), reading and sending drinks switched on
        FitbitTestAccount.connectInDeviceZone(context, server);
        new FitbitInfo().setTransactionTypeEnabledInSettings(context, PartnerConnector.READ_DRINKS, true);
        new FitbitInfo().setTransactionTypeEnabledInSettings(context, PartnerConnector.WRITE_DRINKS, true);
        // the earlier send of d1 to Fitbit failed
        PartnerSendState failed = new PartnerSendState(FitbitInfo.UNIQUE_ID);
        failed.setSendState(PartnerConnector.SEND_ERROR);
        failed.setSendStateUpdatedAt(System.currentTimeMillis());
        user().child("drnk").child(today()).child("d1").child("conSnd").child(FitbitInfo.UNIQUE_ID).setValue(failed);
        // Lets the failed state land before the editor reads the drink.
        ShadowLooper.idleMainLooper();

        Intent intent = new Intent(context, CupActivity.class)
                .putExtra("com.zalrano.hydrocoach.mode", 1)
                .putExtra("com.zalrano.hydrocoach.drinklogid", "d1")
                .putExtra("com.zalrano.hydrocoach.drinklogdiarydayday", new DateTime().withTimeAtStartOfDay().getMillis())
                .putExtra("com.zalrano.hydrocoach.amount", TODAY)
                .putExtra("com.zalrano.hydrocoach.intaketime", new DateTime().withTimeAtStartOfDay().plusHours(1).getMillis());
        CupActivity activity = Robolectric.buildActivity(CupActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Partner rows are found by their tag, which is the partner's unique id.
        View row = activity.partnerLayout.findViewWithTag(FitbitInfo.UNIQUE_ID);
        assertNotNull("Fitbit row", row);
        row.performClick();
        // the editor drops its manager once the sync reports its end
        SyncManager manager = activity.syncManagers.get(FitbitInfo.UNIQUE_ID);
        // Waits at most 20 s of wall time, idling the looper every 20 ms so the sync's main-thread
        // callbacks run.
        long end = System.currentTimeMillis() + 20000;
        while (manager.running && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse("partner sync finished", manager.running);
        ShadowLooper.idleMainLooper();

        // One log only, so the resend went out exactly once.
        assertEquals(1, server.waterLogs.size());
        LocalFitbitServer.WaterLog log = server.waterLogs.values().iterator().next();
        // The drink's full amount arrives as a float, hence the 0.5 tolerance around 500.
        assertEquals(500f, log.amount, 0.5f);
        Map<?, ?> state = (Map<?, ?>) read("drnk/" + today() + "/d1/conSnd/" + FitbitInfo.UNIQUE_ID);
        // st holds the send state's code, and id must equal the log id the server assigned.
        assertEquals(PartnerConnector.SEND_SUCCESS, ((Number) state.get("st")).intValue());
        assertEquals(log.logId, state.get("id"));
    }
}
