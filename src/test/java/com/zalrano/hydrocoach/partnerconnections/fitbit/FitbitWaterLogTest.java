/*
 * Calls FitbitApi directly against a LocalFitbitServer whose address is set in setUp and cleared
 * in tearDown. The server starts with one log of 330 ml, then a 250 ml drink is sent. Reading the
 * day back returns both logs, summing to 580. Deleting the sent log leaves only the first, which
 * shows the delete removes by id.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitApi;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLog;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models.FitbitWaterLogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fitbitserver.LocalFitbitServer;
import retrofit2.Response;

/**
 * The Fitbit client (base address from hydrocoach.fitbit.baseUrl) sends a drink to the local
 * Fitbit replacement, reads the day's drinks back from it, and its deletion removes it there.
 */
@RunWith(RobolectricTestRunner.class)
public class FitbitWaterLogTest {

    private LocalFitbitServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalFitbitServer();
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void drinkSentReadAndDeleted() throws Exception {
        FitbitApi api = FitbitClient.getApi("token-1");
        // This log exists before the drink is sent; its key is kept to check that it survives the
        // delete.
        String imported = server.addWaterLog(330f, "2026-12-14");

        // "-" is the Fitbit Web API's path segment for the token's own user; the amount goes as a
        // string with the unit "ml".
        Response<FitbitWaterLogWrapper> sent = api.logWater("-", "250.0", "2026-12-14", "ml").execute();
        assertTrue(sent.isSuccessful());
        String logId = sent.body().getWaterLog().getLogId();
        assertNotNull(logId);
        assertEquals(250f, server.waterLogs.get(logId).amount, 0.01f);
        // The date sent is the date the server filed the log under, which is what makes the day
        // read below find it.
        assertEquals("2026-12-14", server.waterLogs.get(logId).date);

        Response<FitbitWaterLogs> day = api.getWaterLogs("-", "2026-12-14").execute();
        assertTrue(day.isSuccessful());
        float sum = 0;
        for (FitbitWaterLog log : day.body().getWater()) {
            sum += log.getAmount();
        }
        assertEquals(2, day.body().getWater().size());
        // 330 + 250 = 580, so the day read returns the first log as well as the one just sent.
        assertEquals(580f, sum, 0.01f);

        Response<Void> deleted = api.deleteWaterLog("-", logId).execute();
        // 204 is a success with no body, which is why the response type is Void.
        assertEquals(204, deleted.code());
        assertEquals(1, server.waterLogs.size());
        assertTrue(server.waterLogs.containsKey(imported));
    }
}
