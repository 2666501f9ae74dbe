/*
 * Holds the inputs of one day's goal and fills a DailySummary from them. calculate() derives the
 * weight-and-age part first, because the lifestyle and weather parts are both scaled from it, and
 * then sums the three. Each part is recomputed unless the summary marks it static and has a value;
 * a recomputed part gets its static flag written back as false. The static helpers are pure and
 * usable on their own. All rounding goes through round, so each part is already whole tens of ml
 * or whole fl oz before the sum.
 */
package app.target;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;

import org.joda.time.DateTime;

import app.model.ActivityLevel;
import app.model.TemperatureRange;
import reminder2.ReminderWindow;
import units.UnitConverter;
import units.UnitType;

/**
 * The daily goal of a day from weight and age, lifestyle, weather, pregnancy and nursing, as the
 * old HydrationUtils.getDailyTargetAmount worked it out:
 * <ul>
 * <li>weight part = ml per kg for the age x kg x 1.05 when pregnant or nursing x 0.65 (the rest
 * comes with food);</li>
 * <li>lifestyle part = weight part x lifestyle factor - weight part;</li>
 * <li>weather part = weight part x weather factor - weight part;</li>
 * <li>each part rounded to tens of ml (whole fl oz for US units); goal = the sum.</li>
 * </ul>
 * A part the user set by hand (its static flag in the previous summary) is kept as it stands. The
 * factors are the app's bundled defaults of the TARGET_CALC_* remote config keys
 * (remoteconfig.RemoteConfigDefaults). Amounts are micro-millilitres as units.UnitConverter keeps
 * them.
 */
public final class DailyTargetCalculator {

    /** TARGET_CALC_FOOD_WATER_FACTOR */
    public static final double FOOD_WATER_FACTOR = 0.65;
    /** TARGET_CALC_NURSING_FACTOR (pregnancy and nursing) */
    public static final double NURSING_FACTOR = 1.05;

    public DateTime day;
    public UnitType unitType;
    public Integer age;
    public WaterEntry weight;
    public LifestyleEntity lifestyle;
    public WeatherData weather;
    public PregnancyEntity pregnancy;
    public NursingEntity nursing;
    /** The summary being built: a copy of the previous one (its static parts and flags), for the day. */
    public DailySummary summary;
    /** The same object as {@link #summary} (the name some callers use). */
    public DailySummary target;

    public DailyTargetCalculator(DateTime day, DailySummary previous, UnitType unitType, Integer age, WaterEntry weight,
                                 LifestyleEntity lifestyle, WeatherData weather, PregnancyEntity pregnancy,
                                 NursingEntity nursing) {
        // A null day means the current moment and a null unit type means metric, so the later
        // steps never see null for either.
        this.day = day == null ? new DateTime() : day;
        this.unitType = unitType == null ? UnitType.METRIC : unitType;
        this.age = age;
        this.weight = weight;
        this.lifestyle = lifestyle;
        this.weather = weather;
        this.pregnancy = pregnancy;
        this.nursing = nursing;
        // Built from the previous summary for this day; the static flags and amounts that
        // calculate() reads come from it.
        this.summary = new DailySummary(previous, this.day);
        // Both fields refer to one object, so whatever calculate() writes shows under either name.
        this.target = this.summary;
    }

    /** The settings pages' form: the day is the reminder window's day (its start of today). */
    public DailyTargetCalculator(ReminderWindow window, DailySummary previous, UnitType unitType, Integer age,
                                 WaterEntry weight, LifestyleEntity lifestyle, WeatherData weather,
                                 PregnancyEntity pregnancy, NursingEntity nursing) {
        this(window.startOfToday, previous, unitType, age, weight, lifestyle, weather, pregnancy, nursing);
    }

    /** The goal calculator's form: unit and age from the profile, no earlier summary. */
    public DailyTargetCalculator(DateTime day, UserProfile profile, WaterEntry weight, LifestyleEntity lifestyle,
                                 WeatherData weather) {
        // Passes null for the previous summary, pregnancy and nursing; unit type and age come from
        // the profile through its safe getters.
        this(day, null, UserProfile.getUnitTypeSafely(profile), UserProfile.getAgeSafely(profile), weight, lifestyle,
                weather, null, null);
    }

    /**
     * Works out the parts that are not set by hand and the goal, into {@link #summary}, and returns
     * it. Without a weight or an age the goal is the default daily target. A goal set by hand stays.
     */
    public DailySummary calculate() {
        DailySummary s = summary;
        Integer grams = WaterEntry.getWeightSafely(weight);
        long weightAmount;
        // A hand-set weight part wins over weight and age, even when those are missing.
        if (s.getWeightAndAgeIsStatic() && s.getWeightAndAgeAmount() != null) {
            weightAmount = s.getWeightAndAgeAmount();
        } else if (grams == null || grams <= 0 || age == null || age < 0) {
            weightAmount = 0L;
        } else {
            boolean pregnantOrNursing = PregnancyEntity.getPregnantSafely(pregnancy) || NursingEntity.getNursingSafely(nursing);
            weightAmount = forWeightAndAge(grams, age, pregnantOrNursing, unitType);
        }
        if (weightAmount <= 0L) {
            // not all fields set: the default target
            long defaultTarget = DailySummary.getDefaultDailyTarget(unitType);
            // Even on this path a hand-set sum is left alone, and the other parts are not touched.
            if (!s.getSumAmountIsStatic()) {
                s.setSumAmount(defaultTarget);
            }
            return s;
        }
        // Written only when not static; a static part kept above is not rewritten.
        if (!s.getWeightAndAgeIsStatic()) {
            s.setWeightAndAgeAmount(weightAmount);
            s.setWeightAndAgeIsStatic(Boolean.FALSE);
        }
        // A static part without a stored value is still computed, and its flag is then cleared.
        if (!s.getLifestyleIsStatic() || s.getLifestyleAmount() == null) {
            s.setLifestyleAmount(forActivityLevel(weightAmount, LifestyleEntity.getLifestyleCategorySafely(lifestyle), unitType));
            s.setLifestyleIsStatic(Boolean.FALSE);
        }
        if (!s.getWeatherIsStatic() || s.getWeatherAmount() == null) {
            s.setWeatherAmount(calculateWeatherAmount(WeatherData.getCelsiusSafely(weather), weightAmount, unitType));
            s.setWeatherIsStatic(Boolean.FALSE);
        }
        if (!s.getSumAmountIsStatic() || s.getSumAmount() == null) {
            // E.g. 70 kg, age 30, ACTIVE lifestyle, HOT weather, metric: weight part 1590 ml,
            // lifestyle 520 ml, weather 640 ml, sum 2750 ml (traced in the helpers below).
            s.setSumAmount(s.getWeightAndAgeAmount(0L) + s.getLifestyleAmount(0L) + s.getWeatherAmount(0L));
            s.setSumAmountIsStatic(Boolean.FALSE);
        }
        return s;
    }

    /** Same as {@link #calculate()}. */
    public DailySummary build() {
        return calculate();
    }

    /** The weight-and-age part for a weight in grams. */
    public static long forWeightAndAge(int grams, int age, boolean pregnantOrNursing, UnitType unitType) {
        // E.g. 70000 g at age 30: 35 × 70.0 = 2450 ml. Pregnant or nursing gives 2572.5 ml. Times
        // 0.65 gives 1592.5 ml or 1672.125 ml, which round to 1590 ml or 1670 ml.
        double ml = mlPerKg(age) * (grams / 1000.0);
        if (pregnantOrNursing) {
            ml = ml * NURSING_FACTOR;
        }
        ml = ml * FOOD_WATER_FACTOR;
        return round(ml * UnitConverter.MICRO_PER_ML, unitType);
    }

    /** The lifestyle part on top of the weight part. */
    public static long forActivityLevel(long weightAmount, ActivityLevel level, UnitType unitType) {
        // Only the increase is returned, so a factor of 1.0 gives 0. E.g. 1590 ml at ACTIVE: 1590
        // × 1.33 − 1590 = 524.7 ml, rounded to 520 ml.
        return round(weightAmount * lifestyleFactor(level) - weightAmount, unitType);
    }

    /** The weather part on top of the weight part, for a temperature in degrees Celsius. */
    public static long forTemperature(int celsius, long weightAmount, UnitType unitType) {
        // Same scheme as the lifestyle part: 1590 ml in the HOT range gives 1590 × 1.4 − 1590 =
        // 636 ml, rounded to 640 ml. TemperatureRange.fromTemperature decides the range.
        return round(weightAmount * weatherFactor(TemperatureRange.fromTemperature(celsius)) - weightAmount, unitType);
    }

    public static long calculateWeatherAmount(int celsius, long weightAmount, UnitType unitType) {
        return forTemperature(celsius, weightAmount, unitType);
    }

    /** TARGET_CALC_ML_PER_KG_AGE_*: the ml per kg from the age in years. */
    public static int mlPerKg(int age) {
        // Bands go by whole years with exclusive upper bounds: age 3 gives 95, age 4 gives 75, age
        // 50 gives 35, and 51 or more gives 30.
        if (age < 1) return 120;
        if (age < 4) return 95;
        if (age < 7) return 75;
        if (age < 10) return 60;
        if (age < 13) return 50;
        if (age < 19) return 40;
        if (age < 51) return 35;
        return 30;
    }

    /** TARGET_CALC_LIFESTYLE_FACTOR_SOFT/NORMAL/HARD/VERY_HARD. */
    public static double lifestyleFactor(ActivityLevel level) {
        // A null level or any level not listed gives 1.0, so its lifestyle part is 0.
        if (level == null) return 1.0;
        switch (level) {
            case NORMAL: return 1.17;
            case ACTIVE: return 1.33;
            case VERY_ACTIVE: return 1.5;
            default: return 1.0;
        }
    }

    /** TARGET_CALC_WEATHER_FACTOR_COLD/NORMAL/HOT/VERY_HOT. */
    public static double weatherFactor(TemperatureRange range) {
        // Likewise, a null or unlisted range gives factor 1.0 and a weather part of 0.
        if (range == null) return 1.0;
        switch (range) {
            case COLD: return 1.1;
            case WARM: return 1.2;
            case HOT: return 1.4;
            default: return 1.0;
        }
    }

    /** To tens of ml, or to whole US fluid ounces for US units (halves up, as Math.round). */
    private static long round(double amount, UnitType unitType) {
        // Rounds to the nearest whole fl oz and converts back to micro-millilitres, so US parts
        // are whole ounces.
        if (unitType == UnitType.US) {
            return UnitConverter.fromUsValue(Math.round(amount / UnitConverter.MICRO_PER_US_FL_OZ));
        }
        // E.g. 524.7 ml becomes 52.47 tens, rounded to 52, giving 520 ml; 1592.5 ml becomes
        // 159.25, giving 1590 ml.
        return Math.round(amount / (10 * UnitConverter.MICRO_PER_ML)) * 10L * (long) UnitConverter.MICRO_PER_ML;
    }
}
