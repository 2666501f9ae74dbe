/*
 * Runs the background weather sync for a pro user whose weather is set to automatic at a place the
 * local forecast server knows. setUp registers that place at 41.4 degrees and points
 * OpenWeatherClient at the server. The test writes an earlier goal and an earlier weather entry,
 * starts WeatherForecastOfTodaySyncJobService, and polls its forecast task. It then checks that
 * today's weather holds 41 and that today's goal and its total rose by DailyTargetCalculator's
 * part for 41 degrees.
 */
package com.zalrano.hydrocoach.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.weatherforecast.openweather.retrofit.OpenWeatherClient;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import com.zalrano.hydrocoach.receiver.ReminderTestData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.reminder.AnalyticsLogger;
import app.target.DailyTargetCalculator;
import dates.DateKeys;
import reminder2.ReminderWindows;
import units.UnitType;
import weatherserver.LocalForecastServer;

/**
 * The background weather sync job of a pro user with automatic weather at a hot place: the forecast
 * from the local forecast server becomes today's weather and today's goal rises by its weather part.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastSyncJobTest {
    /** 2000 ml in the database's micro-millilitres. */
    private static final long GOAL = 2_000_000_000L;

    /**
     * A fresh server per test, shut down in tearDown.
     */
    private LocalForecastServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalForecastServer();
        // The coordinates match the lat/lng written to the user's weather entry, so the job's
        // request finds this place. The third value is the temperature the test expects back as
        // 41.
        server.putPlace(25.2048, 55.2708, 41.4, 30);
        // Must be set before the job builds its client; tearDown clears it again.
        System.setProperty(OpenWeatherClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(OpenWeatherClient.BASE_URL_PROPERTY);
        server.shutdown();
    }

    private static DatabaseReference user() {
        return FirebaseDatabase.getInstance().getReference().child("users").child("u1");
    }

    /**
     * Returns the plain value (a Number for these paths), or null if the listener did not run.
     */
    private static Object read(DatabaseReference ref) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }
            @Override public void onCancelled(DatabaseError error) { }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    @Test
    public void hotForecastRaisesTodaysGoal() throws Exception {
        // The sign-in is written out here, since ReminderTestData.signInWithReminder would also
        // write reminder preferences.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
        String earlier = DateKeys.dayKey(new DateTime().minusDays(3));
        // an earlier goal of 2000 ml, its weight part fixed, no lifestyle or weather part yet
        Map<String, Object> target = new HashMap<>();
        // The weight part is 2000 ml with its flag set, and the lifestyle and weather parts are 0,
        // so the sum starts at GOAL.
        target.put("wgt", GOAL);
        target.put("wgtS", true);
        target.put("lfstl", 0L);
        target.put("lfstlS", true);
        target.put("wtr", 0L);
        target.put("sm", GOAL);
        user().child("trgt").child(earlier).setValue(target);
        Map<String, Object> weather = new HashMap<>();
        // 18 degrees on the earlier day, so a 41 for today can only come from the sync.
        weather.put("c", 18L);
        weather.put("plc", "Dubai");
        weather.put("lat", 25.2048);
        weather.put("lng", 55.2708);
        // Automatic weather, so the job fetches a forecast for the stored place.
        weather.put("auto", true);
        user().child("wtr").child(earlier).setValue(weather);
        Map<String, Object> prf = new HashMap<>();
        // The pro flag; this test writes only it under prf.
        prf.put("isSub", true);
        user().child("prf").setValue(prf);
        ShadowLooper.idleMainLooper();
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();

        WeatherForecastOfTodaySyncJobService service =
                Robolectric.buildService(WeatherForecastOfTodaySyncJobService.class).create().get();
        // true means the job continues in the background on forecastTask.
        assertTrue(service.onStartJob(ReminderTestData.jobParameters(0, new android.os.PersistableBundle(), new android.os.Bundle())));
        // Wall-clock limit of 30 s, polling every 20 ms while idling the main looper.
        long end = System.currentTimeMillis() + 30000;
        while (service.forecastTask.running && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse("weather sync finished", service.forecastTask.running);

        String today = DateKeys.dayKey(ReminderWindows.findTodayWindow(AnalyticsLogger.getState().getReminder()).startOfToday);
        // Today is the start of today's reminder window, as the app files it. The stored 41.4
        // degrees reads back as 41.
        assertEquals(41L, ((Number) read(user().child("wtr").child(today).child("c"))).longValue());
        // The expected rise comes from the same calculator the app uses, so the test does not
        // hard-code a formula.
        long hotPart = DailyTargetCalculator.forTemperature(41, GOAL, UnitType.METRIC);
        // Guards against a zero part, which would let the goal checks pass without any rise.
        assertTrue(hotPart > 0);
        // The weight and lifestyle parts stay as before, so today's sum is GOAL plus the weather
        // part.
        assertEquals(GOAL + hotPart, ((Number) read(user().child("trgt").child(today).child("sm"))).longValue());
        // The trgt-i entry for today holds the same sum as trgt/<today>/sm.
        assertEquals(GOAL + hotPart, ((Number) read(user().child("trgt-i").child(today))).longValue());
    }
}
