/*
 * Computes goals with DailyTargetCalculator in its two constructor forms and checks each part of
 * the result, counted in ml times ML. The first form takes a profile holding the unit and the
 * birth year. The second takes a previous summary, the unit, the age and a pregnancy entry. A
 * second test pins the clock to the last day of a leap year when only a birth year is known.
 */
package app.target;

import static org.junit.Assert.assertEquals;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.ActivityLevel;
import units.UnitType;

/** The daily goal from weight and age, lifestyle, weather and pregnancy, as the goal screens compute it. */
@RunWith(RobolectricTestRunner.class)
public class DailyTargetCalculatorTest {

    /**
     * Amounts are held as ml times this factor, so 1590 ml is 1,590,000,000.
     */
    private static final long ML = 1000000L;

    @Test
    public void goalFromWeightAgeLifestyleAndWeather() {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // as the goal calculator's finish page: 70 kg, 30 years, active, 30 °C
        UserProfile profile = new UserProfile(UnitType.METRIC.value, today.getYear() - 30);
        // The weight entry's 70000 is the 70 kg of the comment above.
        DailySummary goal = new DailyTargetCalculator(null, profile, new WaterEntry(today.getMillis(), 70000, null),
                new LifestyleEntity(today.getMillis(), ActivityLevel.ACTIVE), new WeatherData(today, 30)).calculate();
        // 35 ml/kg x 70 kg x 0.65 = 1592.5 -> 1590; x 1.33 -> +520; warm x 1.2 -> +320
        assertEquals(1590 * ML, (long) goal.getWeightAndAgeAmount());
        assertEquals(520 * ML, (long) goal.getLifestyleAmount());
        assertEquals(320 * ML, (long) goal.getWeatherAmount());
        // 1590 + 520 + 320 = 2430.
        assertEquals(2430 * ML, (long) goal.getSumAmount());

        // as the diary's goal page: a weight part set by hand stays, the others follow it;
        // pregnancy only changes a computed weight part
        DailySummary previous = new DailySummary(today, 2000 * ML, true, null, null, null, null, null, null);
        DailySummary next = new DailyTargetCalculator(today, previous, UnitType.METRIC, 30,
                new WaterEntry(today.getMillis(), 70000, null), new LifestyleEntity(today.getMillis(), ActivityLevel.NORMAL),
                new WeatherData(today, 20), new PregnancyEntity(today.getMillis(), true), null).calculate();
        assertEquals(2000 * ML, (long) next.getWeightAndAgeAmount());
        assertEquals(340 * ML, (long) next.getLifestyleAmount());
        assertEquals(0L, (long) next.getWeatherAmount());
        // 2000 + 340 + 0 = 2340: the asserts expect 340 for a normal lifestyle on that weight part
        // and nothing for 20 °C.
        assertEquals(2340 * ML, (long) next.getSumAmount());
    }

    @Test
    public void goalOnTheLastDayOfALeapYearForABirthYearOnly() {
        // December 31 of 2024 is day 366, which the birth year 1994 does not have
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 12, 31, 10, 0).getMillis());
        try {
            DateTime today = new DateTime().withTimeAtStartOfDay();
            UserProfile profile = new UserProfile(UnitType.METRIC.value, 1994);
            DailySummary goal = new DailyTargetCalculator(null, profile, new WaterEntry(today.getMillis(), 70000, null),
                    new LifestyleEntity(today.getMillis(), ActivityLevel.ACTIVE), new WeatherData(today, 30)).calculate();
            // 30 years, as in the goal above
            assertEquals(1590 * ML, (long) goal.getWeightAndAgeAmount());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
