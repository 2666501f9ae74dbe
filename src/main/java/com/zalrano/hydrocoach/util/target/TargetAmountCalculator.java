/*
 * Static entry points for the older screens that compute and store the parts of the daily target
 * through HydrationUtils and AccountPreferences. The calculators pass their values straight on,
 * and the save and update methods write rows keyed by the start of the schedule's day. calculate
 * gives the share of the target due by a time, and nextTime finds the next reminder start.
 */
package com.zalrano.hydrocoach.util.target;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachProvider;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.dailytarget.DailyTarget;
import com.zalrano.hydrocoach.util.weather.model.WeatherData;

/**
 * The daily target of the older settings and first-use screens, on HydrationUtils: its weight, lifestyle and
 * weather parts, the whole target of a day, and the weight, lifestyle and weather stored for a day.
 */
public class TargetAmountCalculator {

    /**
     * Every schedule-based method keys its reads and writes by this value, the start of the
     * schedule's day in millis.
     */
    private static long day(DaySchedule schedule) {
        return schedule.getDay().getMillis();
    }

    /** The weight part depends on the weight and the age. */
    public static int calculateWeightAmount(int weight, int age, int gender, int activityLevel, int unitTypeId) {
        // Pregnancy and nursing are passed as false, so this weight part leaves both out.
        return HydrationUtils.getWeightAmount(weight, age, false, false, unitTypeId);
    }

    /** What the lifestyle adds to the weight part. */
    public static int calculateLifestyleAmount(int weightAmount, int lifestyle, int unitTypeId) {
        return HydrationUtils.getLifestyleAmount(weightAmount, lifestyle, unitTypeId);
    }

    /** What the weather adds to the weight part. */
    public static int calculateWeatherAmount(int weightAmount, int weather, int unitTypeId) {
        return HydrationUtils.getWeatherAmount(weightAmount, weather, unitTypeId);
    }

    /** The weather value stored for the day of the given time. */
    public static int getWeatherLevel(Context context, long time) {
        return HydrationUtils.getWeather(context, time);
    }

    /**
     * Returns the same stored weather value as getWeatherLevel.
     */
    public static int getWeatherFactor(Context context, long time) {
        return getWeatherLevel(context, time);
    }

    /** The day's target with the given lifestyle and the profile's other values. */
    public static int calculateTargetAmount(Context context, DaySchedule schedule, int lifestyle, boolean useStaticDailyAmount) {
        // Gender, age from the date of birth, weight, pregnancy, nursing and unit all come from
        // the account preferences, and the weather is the one stored for the day.
        AccountPreferences preferences = AccountPreferences.getInstance(context);
        return HydrationUtils.getDailyTargetAmount(context, new DiaryDay(context, day(schedule)), lifestyle, preferences.getGender(),
                preferences.getAgeFromDayOfBirth(), preferences.getWeight(), HydrationUtils.getWeather(context, day(schedule)),
                preferences.getIsPregnant(), preferences.getIsNursing(), useStaticDailyAmount, preferences.getDefaultUnitTypeId());
    }

    /** The day's target with the given lifestyle, age and weight (the height does not count). */
    public static int calculateTargetAmount(Context context, DaySchedule schedule, int lifestyle, int age, int height, int weight) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);
        // This overload calls the shorter HydrationUtils form, which takes no static flag and no
        // unit.
        return HydrationUtils.getDailyTargetAmount(context, new DiaryDay(context, day(schedule)), lifestyle, preferences.getGender(),
                age, weight, HydrationUtils.getWeather(context, day(schedule)), preferences.getIsPregnant(), preferences.getIsNursing());
    }

    /** The day's target with the given lifestyle, age and gender (the unit is the profile's). */
    public static int calculateDailyTarget(Context context, DaySchedule schedule, int lifestyle, int age, int gender, int unitTypeId) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);
        return HydrationUtils.getDailyTargetAmount(context, new DiaryDay(context, day(schedule)), lifestyle, gender, age,
                preferences.getWeight(), HydrationUtils.getWeather(context, day(schedule)), preferences.getIsPregnant(),
                preferences.getIsNursing());
    }

    /** Stores the lifestyle from the day on; a lifestyle set for a past day holds for the days after it too. */
    public static void saveLifestyle(Context context, DaySchedule schedule, int lifestyle, boolean onlyThisDay) {
        // The flag reaches HydrationUtils negated: onlyThisDay true passes false, and false lets
        // the value carry forward.
        HydrationUtils.setLifestyle(context, day(schedule), lifestyle, !onlyThisDay);
    }

    /** The target rows stored from the day on are removed, so the day's target is worked out anew. */
    public static void resetTargets(Context context, DaySchedule schedule) {
        // Rows are hard-deleted through DrinkLogUris.hardDelete and selected by creation time. Any
        // row created at or after the day's start millis matches, including rows created for later
        // days.
        context.getContentResolver().delete(DrinkLogUris.hardDelete(HydrocoachContract.TargetAmounts.CONTENT_URI),
                HydrocoachContract.TargetAmounts.CLIENT_CREATED_AT + ">=?", new String[]{String.valueOf(day(schedule))});
    }

    /**
     * Stores the day's target with its weight, lifestyle and weather parts and whether each was set by hand (the
     * whole target's own flag is the static daily amount's, which AccountPreferences keeps).
     */
    public static void saveTarget(Context context, DaySchedule schedule, int targetAmount, boolean isStatic,
                                  boolean weightIsStatic, long weightAmount, boolean lifestyleIsStatic, long lifestyleAmount,
                                  boolean weatherIsStatic, long weatherAmount) {
        // The long parts are narrowed to int by cast, so a value outside the int range wraps
        // instead of failing; the last argument is always true.
        HydrationUtils.saveTargetAmount(context, day(schedule), targetAmount, (int) weightAmount, (int) lifestyleAmount,
                (int) weatherAmount, weightIsStatic, lifestyleIsStatic, weatherIsStatic, true);
    }

    public static void saveWeight(Context context, DaySchedule schedule, int weight) {
        HydrationUtils.setWeight(context, day(schedule), weight);
    }

    public static void updateTargetAmounts(Context context, DaySchedule schedule, int weight) {
        saveWeight(context, schedule, weight);
    }

    /** Stores the weather level from the day on, as updateTargetAmounts stores the weight. */
    public static void updateWeatherLevels(Context context, DaySchedule schedule, int weatherLevel) {
        HydrationUtils.setWeather(context, day(schedule), weatherLevel, 0);
    }

    /**
     * The first-use overview's form: the target, its flag, the weight and lifestyle parts as given, then the
     * lifestyle part's flag and the weather part with theirs; the weight part is not set by hand.
     */
    public static void saveTarget(Context context, DaySchedule schedule, int targetAmount, boolean isStatic, long weightAmount,
                                  long lifestyleAmount, boolean lifestyleIsStatic, long lifestyleValue, boolean weatherIsStatic,
                                  long weatherAmount) {
        // Maps onto the full saveTarget with weightIsStatic false, and lifestyleAmount becomes the
        // stored lifestyle part.
        saveTarget(context, schedule, targetAmount, isStatic, false, weightAmount, lifestyleIsStatic, lifestyleAmount,
                weatherIsStatic, weatherAmount);
    }

    /** The weather the automatic update refreshes: the one last saved with its place (AppSettings.getWeather). */
    public static WeatherData currentWeather(Context context, long time) {
        return AppSettings.getInstance(context).getWeather();
    }

    /**
     * Stores the day's temperature, and the next day's as HydrationUtils.setWeather does; the weather table keeps no
     * condition, place, time or icon (AppSettings.saveWeather keeps the last ones).
     */
    public static void storeWeather(Context context, DaySchedule schedule, int temperature, String condition, boolean isAuto,
                                    long timestamp, LatLng location, String icon, boolean saveNextDay) {
        HydrationUtils.setWeather(context, day(schedule), temperature, 0, saveNextDay);
    }

    /** A base amount with the weather part of the temperature, by the hydration factor (in %). */
    public static int targetFor(int baseAmount, int temperature, int hydrationFactor) {
        // Integer arithmetic multiplies before dividing, and the division truncates. If the
        // weather part of 2000 is 200 and the factor is 90, the result is (2000 + 200) * 90 / 100
        // = 1980. A factor of 100 leaves the sum unchanged.
        return (baseAmount + HydrationUtils.getWeatherAmount(baseAmount, ConstUtils.getWeatherFromTemperature(temperature), 1))
                * hydrationFactor / 100;
    }

    /** Stores the state's target for the day: the stored weight and lifestyle parts stay, the weather part is the rest. */
    public static void updateState(Context context, DaySchedule schedule, IntakeState state) {
        DailyTarget stored = new DailyTarget(context, day(schedule));
        // With state.amount 2500, a stored weight part of 2000 and a lifestyle part of 300, the
        // weather part stored is 200. An amount below the two stored parts gives a negative
        // weather part. The weather flag is taken from state.manual.
        HydrationUtils.saveTargetAmount(context, day(schedule), state.amount, stored.getWeightAmount(), stored.getLifestyleAmount(),
                state.amount - stored.getWeightAmount() - stored.getLifestyleAmount(), stored.getWeightIsStatic(),
                stored.getLifestyleIsStatic(), state.manual, true);
    }

    /** The weather in force with its place, if one was chosen (currentWeather), and the weather part of the day of the time. */
    public static WeatherData getWeatherData(Context context, long time) {
        WeatherData data = currentWeather(context, time);
        // The weather value is set on the object that currentWeather returned, and that same
        // object is handed back.
        data.amount = getWeatherLevel(context, time);
        return data;
    }

    // ---- the older daily target page's recalculation (ui.pref.PreferenceDailyTargetFragment)

    /** The day's target follows the weight: the weight is stored from the day on (updateTargetAmounts). */
    public static void setDailyAmount(Context context, DaySchedule schedule, int weight) {
        updateTargetAmounts(context, schedule, weight);
    }

    /** The reminder rate (the minutes between reminders, AppSettings.getRate); the account keeps one for all days. */
    public static void setRate(Context context, DaySchedule schedule, int rate) {
        // setRemindDelay gets true here and false from saveRate.
        AccountPreferences.getInstance(context).setRemindDelay(rate, true);
    }

    /**
     * The part of the target of the weight and activity level (its weight and lifestyle parts, at the profile's age)
     * due by the last update: its share of the reminder time from start to end, as
     * HydrationUtils.getCurrentExactTargetAmount reckons it.
     */
    public static int calculate(int weight, int activityLevel, long startTime, long endTime, long lastUpdate) {
        // Returns 0 when the reminder time is empty or reversed, which also keeps the division
        // below from using a zero span, and when the last update is not after the start.
        if (endTime <= startTime || lastUpdate <= startTime) {
            return 0;
        }
        // Age is read through HydrocoachProvider's application context, so that context must be
        // available before this is called.
        int age = AccountPreferences.getInstance(HydrocoachProvider.getAppContext()).getAgeFromDayOfBirth();
        int weightAmount = calculateWeightAmount(weight, age, 0, activityLevel, 1);
        int target = weightAmount + calculateLifestyleAmount(weightAmount, activityLevel, 1);
        // Example: a weight part of 2000 and a lifestyle part of 300 give a target of 2300. With
        // start 0, end 3 h and the last update at 1 h, the result is ceil(2300 / 3) = ceil(766.67)
        // = 767. A last update past the end is clamped, which gives the full 2300.
        return (int) Math.ceil(target * (double) (Math.min(lastUpdate, endTime) - startTime) / (endTime - startTime));
    }

    /** The reminder rate worked out with the amount due at the time (calculate); the account keeps only the rate. */
    public static void saveRate(int amount, int rate, long time) {
        AccountPreferences.getInstance(HydrocoachProvider.getAppContext()).setRemindDelay(rate, false);
    }

    /**
     * The amount becomes the target of the day: its stored weight and lifestyle parts stay, the weather part is the
     * rest (as updateState stores it).
     */
    public static void setDailyAmount(int amount, long day, long lastUpdate) {
        Context context = HydrocoachProvider.getAppContext();
        DailyTarget stored = new DailyTarget(context, day);
        // The split is the same as in updateState, but the weather part is always stored as set by
        // hand.
        HydrationUtils.saveTargetAmount(context, day, amount, stored.getWeightAmount(), stored.getLifestyleAmount(),
                amount - stored.getWeightAmount() - stored.getLifestyleAmount(), stored.getWeightIsStatic(),
                stored.getLifestyleIsStatic(), true, true);
    }

    /** The start of the next reminder time after the time: the day's when it is still to come, else the next day's. */
    public static long nextTime(Context context, long time) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);
        long start = preferences.getReminderStartTime(time);
        // Reminders from 08:00 give 08:00 the same day when asked at 06:00. When asked at 09:00,
        // or at exactly 08:00 because the comparison is strict, the start is looked up for the
        // time 24 hours later.
        return start > time ? start : preferences.getReminderStartTime(time + 24L * 60 * 60 * 1000);
    }
}
