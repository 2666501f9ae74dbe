/*
 * Runs the forecast request against a local server and feeds the returned temperature into
 * DailyTargetCalculator. setUp registers two places and points OpenWeatherClient at the server
 * through a system property before any request. tearDown clears the property and stops the server.
 * forecast turns the asynchronous callback into a return value by idling the main looper until the
 * callback has run.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.target.DailyTargetCalculator;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.zalrano.hydrocoach.weatherforecast.openweather.retrofit.OpenWeatherClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import units.UnitConverter;
import units.UnitType;
import weatherserver.LocalForecastServer;

/** The forecast of the place comes from the local forecast server, and decides the weather part of the goal. */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastGoalTest {

    private LocalForecastServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalForecastServer();
        // After the coordinates comes the Celsius temperature the test reads back, 41.4 here and
        // 18.0 below.
        server.putPlace(25.2048, 55.2708, 41.4, 30);   // hot
        server.putPlace(52.52, 13.405, 18.0, 60);      // mild
        System.setProperty(OpenWeatherClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(OpenWeatherClient.BASE_URL_PROPERTY);
        server.shutdown();
    }

    private WeatherData forecast(double lat, double lon) throws Exception {
        final WeatherData[] result = new WeatherData[1];
        // done[0] records that the callback ran, and done[1] whether it reported success.
        final boolean[] done = new boolean[2];
        OpenWeatherUtils.getForecastAsync(lat, lon, (success, forecast) -> {
            done[0] = true;
            done[1] = success;
            result[0] = forecast;
        });
        // Polls for up to ten seconds, idling the main looper so a callback posted there runs, and
        // sleeping 20 ms to give the server time; on timeout done[1] stays false and the assertion
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("forecast request succeeded", done[1]);
        return result[0];
    }

    @Test
    public void hotForecastRaisesTheGoalMildDoesNot() throws Exception {
        long weightAmount = (long) (2450L * UnitConverter.MICRO_PER_ML);

        WeatherData hot = forecast(25.2048, 55.2708);
        assertNotNull(hot);
        // 41.4 °C reads back as 41 once cast to int.
        assertEquals(41, (int) hot.getCelsius());
        long hotPart = DailyTargetCalculator.calculateWeatherAmount(hot.getCelsius(), weightAmount, UnitType.METRIC);
        // The fraction does not change the result here: 41.4 gives the same amount as a whole 41.
        assertEquals(DailyTargetCalculator.forTemperature(41, weightAmount, UnitType.METRIC), hotPart);
        assertTrue(hotPart > 0);

        WeatherData mild = forecast(52.52, 13.405);
        assertEquals(18, (int) mild.getCelsius());
        // At 18 °C the weather part is zero.
        assertEquals(0L, DailyTargetCalculator.calculateWeatherAmount(mild.getCelsius(), weightAmount, UnitType.METRIC));
    }
}
