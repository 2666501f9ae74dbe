/*
 * Runs FitbitConnection against a LocalFitbitServer. FitbitClient is given the server's address
 * through a system property, set in setUp and cleared in tearDown, and an auth user is signed in.
 * The test connects a test account, enables WRITE_DRINKS and inserts a 250 ml drink. It then reads
 * the PartnerSendState recorded on the IntakeEntry itself: the entry id stored there is the
 * server's key for the log, and it is what deleteDrink is given to remove it.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.bratevel.PartnerConnector;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fitbitserver.LocalFitbitServer;
import units.UnitType;

/**
 * A drink logged with Fitbit connected (a token with the nutrition
 * scope, sending drinks switched on) reaches the local Fitbit replacement through the connector,
 * its send state records Fitbit's log id, and deleting it removes it there.
 */
@RunWith(RobolectricTestRunner.class)
public class FitbitConnectorTest {

    private LocalFitbitServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalFitbitServer();
        // Must be set before any Fitbit client is created, so every request in the test goes to
        // the local server.
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, server.baseUrl());
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
    }

    @After
    public void tearDown() {
        System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
        // Runs even when the test fails, so the process-wide property and the server never outlive
        // the test.
        server.shutdown();
    }

    @Test
    public void drinkSentAndDeletedThroughTheConnector() {
        Context context = RuntimeEnvironment.getApplication();
        FitbitInfo info = new FitbitInfo();
        FitbitTestAccount.connect(context);
        info.setTransactionTypeEnabledInSettings(context, PartnerConnector.WRITE_DRINKS, true);
        FitbitConnection connection = new FitbitConnection(info, context);

        // A fixed day keeps the date sent to the server the same on every run.
        DateTime day = new DateTime(2026, 12, 14, 10, 0);
        // 250000000 micro-millilitres is 250 ml; the id d1 is the app-side id later passed to
        // deleteDrink.
        IntakeEntry drink = IntakeEntry.getDefault(UnitType.METRIC, 250000000L).withId("d1");
        drink.setIntakeDateTime(day.getMillis());
        // The assertions follow straight away, so the send and the state update must be finished
        // when insertDrink returns.
        connection.insertDrink(UnitType.METRIC, day, drink);

        PartnerSendState state = drink.getPartnerConnectionSendState(FitbitInfo.UNIQUE_ID);
        assertNotNull(state);
        assertEquals(PartnerConnector.SEND_SUCCESS, state.getSendState().intValue());
        // The entry id saved in the send state is the server's log id, which is what links the
        // app's drink to Fitbit's log.
        String logId = state.getEntryId();
        assertTrue(server.waterLogs.containsKey(logId));
        assertEquals(250f, server.waterLogs.get(logId).amount, 0.01f);

        connection.deleteDrink(UnitType.METRIC, day, drink.getId(), logId);
        // The only log was the one sent, so an empty map shows the delete used that id.
        assertTrue(server.waterLogs.isEmpty());
    }
}
