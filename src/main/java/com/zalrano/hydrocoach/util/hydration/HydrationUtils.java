package com.zalrano.hydrocoach.util.hydration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract.CupSizes;
import com.zalrano.hydrocoach.provider.HydrocoachContract.DrinkLogs;
import com.zalrano.hydrocoach.provider.HydrocoachContract.Lifestyles;
import com.zalrano.hydrocoach.provider.HydrocoachContract.TargetAmounts;
import com.zalrano.hydrocoach.provider.HydrocoachContract.Weather;
import com.zalrano.hydrocoach.provider.HydrocoachContract.Weights;
import com.zalrano.hydrocoach.util.AccountUtils;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.ConstUtils.DefaultSettings;
import com.zalrano.hydrocoach.util.ConstUtils.Hydration;
import com.zalrano.hydrocoach.util.DateUtils;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.RemindingTime;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.UnitUtils.MetricUnits;
import com.zalrano.hydrocoach.util.UnitUtils.UsUnits;
import com.zalrano.hydrocoach.util.dailytarget.DailyTarget;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.statistic.DashboardData;
import com.zalrano.hydrocoach.util.statistic.DayOfWeekCount;
import com.zalrano.hydrocoach.util.statistic.DayRank;
import com.zalrano.hydrocoach.util.statistic.ExportProgressReporter;
import com.zalrano.hydrocoach.util.statistic.StatisticData;
import com.zalrano.hydrocoach.util.statistic.StatisticDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;
import static com.zalrano.hydrocoach.util.LogUtils.makeLogTag;

/**
 * Static helpers for the daily target (stored per-day rows with computed fallbacks), per-day
 * weight, lifestyle and weather rows, intake queries, reminder levels and texts, dashboard and
 * statistics figures, and cup-size drawables. All data goes through the ContentResolver, with
 * AccountPreferences supplying defaults.
 */
public class HydrationUtils {
    private static final String TAG = makeLogTag(HydrationUtils.class);

    /**
     * Gets a value indicating whether the setting (reminder start and end) exists for the specified day of the week.
     *
     * @param context   the context
     * @param diaryDay the day
     * @return true – if setting exists; otherwise – false
     */
    public static boolean getHasReminderSettingForDay(Context context, DiaryDay diaryDay) {

        RemindingTime setting = AccountPreferences.getInstance(context).getRemindingTime(diaryDay.getDay());

        // "-99" marks an unset time
        return
                !setting.getStartTime().equals("-99") && !setting.getEndTime().equals("-99");
    }

    public static int getDailyTargetAmountOfToday(Context context) {
        return getDailyTargetAmount(context, DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis()), AccountPreferences.getInstance(context).getUseStaticDailyAmount());
    }

    /**
     * Unlike the overloads below, this one takes weight and lifestyle from preferences rather than
     * from the newest stored rows, and weather for the current moment.
     */
    public static int getDailyTargetAmountOfToday(Context context, int defaultUnitTypeId) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);

        int age = preferences.getAgeFromDayOfBirth();

        if(age == -1)
        {
            // if no day of birth is set -> use set age value
            age = preferences.getAge();
        }

        return getDailyTargetAmount(context, DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis()),
                preferences.getLifeStyle(), preferences.getGender(),
                age, preferences.getWeight(), getWeather(context, System.currentTimeMillis()),
                preferences.getIsPregnant(), preferences.getIsNursing(), preferences.getUseStaticDailyAmount(), defaultUnitTypeId);
    }

    public static int getDailyTargetAmount(Context context, DiaryDay diaryDay) {
        return getDailyTargetAmount(context, diaryDay, AccountPreferences.getInstance(context).getUseStaticDailyAmount());
    }

    /**
     * Weight, lifestyle and weather come from the newest rows stored up to that day. Gender,
     * pregnancy and nursing come from preferences.
     */
    public static int getDailyTargetAmount(Context context, DiaryDay diaryDay, boolean useStaticDailyAmount) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);

        int age = preferences.getAgeFromDayOfBirth();

        if(age == -1)
        {
            // if no day of birth is set -> use set age value
            age = preferences.getAge();
        }

        return getDailyTargetAmount(context, diaryDay,
                getLifestyle(context, diaryDay.getDay()), preferences.getGender(),
                age, getWeight(context, diaryDay.getDay()), getWeather(context, diaryDay.getDay()),
                preferences.getIsPregnant(), preferences.getIsNursing(), useStaticDailyAmount, preferences.getDefaultUnitTypeId());
    }

    /**
     * Get the daily target amount for a specific day
     *
     * @param context  the context
     * @param day      the day
     * @param lifestyle the lifestyle factor
     * @param weight   the weight in kg
     * @param age      the age in years
     * @param weather  the weather value
     * @param isPregnant is woman pregnant
     * @param isNursing is woman nursing
     * @return the daily target amount in ml
     */
    public static int getDailyTargetAmount(Context context, DiaryDay day, int lifestyle, int gender, int age, int weight, int weather, boolean isPregnant, boolean isNursing) {
        return getDailyTargetAmount(context, day, lifestyle, gender, age, weight, weather, isPregnant, isNursing, AccountPreferences.getInstance(context).getUseStaticDailyAmount(), AccountPreferences.getInstance(context).getDefaultUnitTypeId());
    }

    /**
     * Get the daily target amount for a specific day
     *
     * @param context  the context
     * @param day      the day
     * @param lifestyle the lifestyle factor
     * @param weight   the weight in kg
     * @param age      the age in years
     * @param weather  the weather value
     * @return the daily target amount in ml
     */
    public static int getDailyTargetAmount(Context context, DiaryDay day, int lifestyle, int gender, int age, int weight, int weather, boolean isPregnant, boolean isNursing, boolean useStaticDailyAmount, int defaultUnitTypeId) {
        // Past days return the stored total and ignore every other argument. For other days the
        // total is weight part + lifestyle part + weather part. Each part comes from the newest
        // target row when that row marks it static; otherwise it is computed. Example: a weight
        // part of 2000 ml, a lifestyle part of 200 and a weather part of 100 give 2300 ml. A
        // weight, age or lifestyle of -1, or a weight part of 0 or less, yields the
        // DefaultSettings target.
        int dailyAmount = 0;

        AccountPreferences preferences = AccountPreferences.getInstance(context);

        // Only past days read a stored total. Today and later days are recomputed on every call,
        // so they follow the current inputs.
        if (day.isPast()) {
            dailyAmount = getDailyTargetAmountFromDb(context, day.getDay());

            // if no target amount was stored for the past day, take default settings
            if (dailyAmount == -1) {
                dailyAmount = DefaultSettings.getDefaultDailyTargetAmount(preferences);
            }
        } else {
            if (weight == -1
                    || age == -1
                    || lifestyle == -1) {
                LOGD(TAG, String.format("daily target - not all fields set - use default"));
                LOGD(TAG, String.format("daily target fields: weight: %s\nage: %s\nlifestyle: %s\n", weight, age, lifestyle));
                return DefaultSettings.getDefaultDailyTargetAmount(preferences);
            }

            int weightAmount = 0;
            int lifestyleAmount = 0;
            int weatherAmount = 0;
            Cursor c = null;

            try {
                // Picks the newest non-deleted target row created at or before the end of this
                // diary day. That row may belong to an earlier day, so static parts carry forward
                // until a newer row exists.
                c = context.getContentResolver().query(TargetAmounts.buildTargetAmountDayUri(day.getDiaryDayEndTime()), TargetAmountsDayQuery.PROJECTION,
                        "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(day.getDiaryDayEndTime()), "0" }, "client_created_at DESC");

                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();

                    boolean weightIsStatic = c.getInt(c.getColumnIndex("weight_is_static")) != 0;
                    boolean lifestyleIsStatic = c.getInt(c.getColumnIndex("lifestyle_is_static")) != 0;
                    boolean weatherIsStatic = c.getInt(c.getColumnIndex("weather_is_static")) != 0;

                    if (weightIsStatic) {
                        weightAmount = c.getInt(c.getColumnIndex("weight_amount"));
                    } else {
                        // A stored weight part replaces the computed one. The lifestyle and
                        // weather parts below are scaled from whichever weight part was chosen,
                        // unless they are static themselves.
                        weightAmount = getWeightAmount(weight, age, isPregnant, isNursing, defaultUnitTypeId);
                    }

                    if (lifestyleIsStatic) {
                        lifestyleAmount = c.getInt(c.getColumnIndex("lifestyle_amount"));
                    } else {
                        lifestyleAmount = getLifestyleAmount(weightAmount, lifestyle, defaultUnitTypeId);
                    }
	    
                    if (weatherIsStatic) {
                        weatherAmount = c.getInt(c.getColumnIndex("weather_amount"));
                    } else {
                        weatherAmount = getWeatherAmount(weightAmount, weather, defaultUnitTypeId);
                    }
                } else {
                    // weight
                    weightAmount = getWeightAmount(weight, age, isPregnant, isNursing, defaultUnitTypeId);

                    // lifestyle
                    lifestyleAmount = getLifestyleAmount(weightAmount, lifestyle, defaultUnitTypeId);

                    // weather
                    weatherAmount = getWeatherAmount(weightAmount, weather, defaultUnitTypeId);
                }
            } catch (Exception ex) {
                // keep the amounts calculated so far
            } finally {
                if (c != null)
                    c.close();

                // Returning from finally ends the method even when the catch above swallowed an
                // exception. A failed query that left the weight part at 0 therefore gives the
                // default target. In every other case the parts gathered so far are summed.
                if (weightAmount <= 0) {
                    return DefaultSettings.getDefaultDailyTargetAmount(preferences);
                }
            }

            dailyAmount = weightAmount + lifestyleAmount + weatherAmount;

            LOGD(TAG, String.format("daily target: %s ml", dailyAmount));
        }

        return dailyAmount;

    }

    /**
     * Gets from the database the daily target amount for a specific day.
     *
     * @param context the context
     * @param day     the day
     * @return the daily target amount; or -1 if not exists
     */
    private static int getDailyTargetAmountFromDb(Context context, long day) {
        // The cutoff is the calendar-day maximum of day, so the newest row at or before that
        // instant counts, even one from an earlier day. -1 is returned only when no row exists at
        // all up to then.
        Cursor c = context.getContentResolver().query(TargetAmounts.buildTargetAmountDayUri(DateUtils.getMaxTimeOfDay(day)), TargetAmountsDayQuery.PROJECTION, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0" }, "client_created_at DESC");

        int value = -1;

        if (c == null || c.getCount() == 0) {
            // no value was set for the specified day -> default value
        } else {
            c.moveToFirst();

            // Column 0 is AMOUNT, the first entry of TargetAmountsDayQuery.PROJECTION. Reordering
            // that array changes what this returns.
            value = c.getInt(0);
        }

        if (c != null) {
            c.close();
        }

        return value;
    }

    /**
     * Save the target amount for the specified day to database.
     *
     * @param context the context
     * @param day     the day
     * @param targetAmount the target amount
     */
    public static void saveTargetAmount(Context context, long day, DailyTarget targetAmount) {
        saveTargetAmount(context, day, targetAmount, true);
    }

    /**
     * Save the target amount for the specified day to database.
     *
     * @param context the context
     * @param day     the day
     * @param dailyTarget the daily target
     * @param updateNextDay indicates if database values for next day should be updated
     */
    public static void saveTargetAmount(Context context, long day, DailyTarget dailyTarget, boolean updateNextDay) {
        saveTargetAmount(context, day, dailyTarget.getTargetAmount(), dailyTarget.getWeightAmount(), dailyTarget.getLifestyleAmount(), dailyTarget.getWeatherAmount(), dailyTarget.getWeightIsStatic(), dailyTarget.getLifestyleIsStatic(), dailyTarget.getWeatherIsStatic(), updateNextDay);
    }

    /**
     * Save the target amount for the specified day to database.
     *
     * @param context the context
     * @param day     the day
     * @param targetAmount the target amount
     * @param weightAmount the weight part
     * @param lifestyleAmount the lifestyle part
     * @param weatherAmount the weather part
     * @param weightIsStatic indicates if weight part is static value
     * @param lifestyleIsStatic indicates if lifestyle part is static value
     * @param weatherIsStatic indicates if weather part is static value
     * @param updateNextDay indicates if database values for next day should be updated
     */
    public static void saveTargetAmount(Context context, long day, int targetAmount, int weightAmount, int lifestyleAmount, int weatherAmount, boolean weightIsStatic, boolean lifestyleIsStatic, boolean weatherIsStatic, boolean updateNextDay) {
        // if the target amount was set for past days -> set also target amount for next day
        DiaryDay targetDay = new DiaryDay(context, day);

        // Lookups take the newest row created at or before a day's end, so a row written for a
        // past day also becomes the value of every later day that has no row of its own. The next
        // day's current target is therefore written first, while it still reflects the old rows.
        // Doing it after this day's write would freeze the new values for the next day instead.
        // Passing false limits the chain to one day.
        if (targetDay.isPast() && updateNextDay) {
            DiaryDay today = targetDay.getNextDiaryDay(context);

            // store the current target values for the next day
            DailyTarget todayTarget = new DailyTarget(context, today.getDay());

            saveTargetAmount(context, today.getDay(), todayTarget, false);
        }

        ContentValues values = new ContentValues();
        values.put("amount", targetAmount);
        values.put("weight_amount", weightAmount);
        values.put("weight_is_static", weightIsStatic);
        values.put("lifestyle_amount", lifestyleAmount);
        values.put("lifestyle_is_static", lifestyleIsStatic);
        values.put("weather_amount", weatherAmount);
        values.put("weather_is_static", weatherIsStatic);
        values.put("is_deleted", 0);
        values.put("client_updated_at", System.currentTimeMillis());

        // try to update first - if not exists -> insert
        int updates = context.getContentResolver().update(TargetAmounts.CONTENT_URI, values,
                "client_created_at>=? AND client_created_at<=?", new String[]{String.valueOf(targetDay.getDiaryDayStartTime()), String.valueOf(targetDay.getDiaryDayEndTime())});
        // The update matches any row stamped inside this diary day, deleted or not, and writes
        // is_deleted 0. An earlier deleted row is therefore revived rather than duplicated. A row
        // is inserted only when nothing matched. client_created_at is set only on that path, so an
        // update never moves an existing row's timestamp.
        if (updates == 0) {
            values.put("client_created_at", targetDay.getReminderStartTime());
            context.getContentResolver().insert(TargetAmounts.CONTENT_URI, values);
        }
    }

    /**
     * Get the weight dependent daily target amount.
     *
     * @param weight   the weight in kg
     * @param age      the age in years
     * @param isPregnant is woman pregnant
     * @param isNursing is woman nursing
     * @return the daily target amount in ml
     */
    public static int getWeightAmount(int weight, int age, boolean isPregnant, boolean isNursing, int defaultUnitTypeId) {
        // Factors are applied to the unrounded value, and rounding happens once at the end. Metric
        // rounds to the nearest 10 ml, e.g. 2347.6 becomes 234.76, then 235, then 2350. Unit type
        // 2 rounds to whole ml, converts to fl oz, rounds to a whole fl oz and converts back. The
        // result is then a whole number of fl oz expressed in ml.
        float exactWeightAmount = (Hydration.getMlPerKg(age) * weight) / 1000;

        if (isPregnant || isNursing) {
            exactWeightAmount = exactWeightAmount * Hydration.getNursingFactor();
        }

        exactWeightAmount = exactWeightAmount * Hydration.getFoodWaterFactor(); // take into account also water from food consumption

        int roundedWeightAmount = 0;

        // if fl. Oz
        if (defaultUnitTypeId == 2) {
            // convert to fl.Oz, round to whole fl.Oz and convert back to ml
            roundedWeightAmount = MetricUnits.getMlFromFloz(Math.round(UsUnits.getFlozFromMl(Math.round(exactWeightAmount))));
        } else {
            roundedWeightAmount = Math.round(exactWeightAmount / 10) * 10; // round to tens
        }

        return roundedWeightAmount;
    }

    /**
     * Uses the newest non-deleted weight row at or before the end of the calendar day. The
     * preference weight is returned when none exists or the query throws.
     */
    public static int getWeight(Context context, long day) {
        int value = AccountPreferences.getInstance(context).getWeight(); // default value

        Cursor c = null;

        try {
            c = context.getContentResolver().query(Weights.buildWeightDayUri(DateUtils.getMaxTimeOfDay(day)), WeightQuery.PROJECTION, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0"}, "client_created_at DESC");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                value = c.getInt(c.getColumnIndex("weight"));
            }

        } catch (Exception ex) {
            LOGD(TAG, ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }

    /**
     * Retrieves the value from database if the weight value for the specified day was statically saved (by user).
     *
     * @param context the context
     * @param day     the day
     * @return true – if weight is static; otherwise false
     */
    public static boolean getWeightIsStatic(Context context, long day) {
        // set parameters to default value
        boolean isStatic = false;

        Cursor c = null;

        try {
            // Reads the flag from the newest target row at or before the day's end, so a flag set
            // on an earlier day still applies. Returns false when no row exists or the query
            // fails.
            c = context.getContentResolver().query(TargetAmounts.buildTargetAmountDayUri(DateUtils.getMaxTimeOfDay(day)), new String[]{"weight_is_static"}, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0" }, "client_created_at DESC");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                isStatic = c.getInt(c.getColumnIndex("weight_is_static")) != 0;
            }

        } catch (Exception ex) {
            // keep default value
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isStatic;
    }

    /**
     * Saves the weight for a specified day to the database.
     *
     * @param context the context
     * @param day     the day
     * @param weight  the weight
     */
    public static void setWeight(Context context, long day, int weight) {
        setWeight(context, day, weight, true);
    }

    /**
     * Saves the weight for a specified day to the database.
     *
     * @param context the context
     * @param day     the day
     * @param weight  the weight
     */
    public static void setWeight(Context context, long day, int weight, boolean saveNextDay) {
        DiaryDay targetDay = new DiaryDay(context, day);

        if (targetDay.isPast() && saveNextDay) {
            DiaryDay today = targetDay.getNextDiaryDay(context);

            int todayWeight = getWeight(context, today.getDay());

            setWeight(context, today.getDay(), todayWeight, false);
        }

        ContentValues values = new ContentValues();
        values.put("weight", weight);
        values.put("is_deleted", 0);
        values.put("client_updated_at", System.currentTimeMillis());

        // try to update first - if not exists -> insert
        int updates = context.getContentResolver().update(Weights.CONTENT_URI, values, "client_created_at>=? AND client_created_at<=?", new String[]{String.valueOf(targetDay.getDiaryDayStartTime()), String.valueOf(targetDay.getDiaryDayEndTime())});
        if (updates == 0) {
            // Weight rows are stamped at the diary day end, while target and weather rows use the
            // reminder start.
            values.put("client_created_at", targetDay.getDiaryDayEndTime());
            context.getContentResolver().insert(Weights.CONTENT_URI, values);
        }
    }

    /**
     * Get the weather factor dependent daily target amount.

     * @param weight   the weight amount
     * @param weather  the weather value
     * @return the daily target amount in ml
     */
    public static int getWeatherAmount(int weight, int weather, int defaultUnitTypeId) {
        // The weather part is only the extra over the weight part. Example: weight part 2000 and
        // factor 1.1 give 2200 - 2000 = 200 ml. A factor below 1 makes the part negative and
        // lowers the target.
        float exactWeatherAmount = (weight * Hydration.getWeatherFactor(weather)) - weight;

        int roundedWeatherAmount = 0;

        if (defaultUnitTypeId == 2) {
            // convert to fl.Oz, round to whole fl.Oz and convert back to ml
            roundedWeatherAmount = MetricUnits.getMlFromFloz(Math.round(UsUnits.getFlozFromMl(Math.round(exactWeatherAmount))));
        } else {
            // Math.round rounds halves up, so 245 becomes 250 and -25 becomes -20.
            roundedWeatherAmount = Math.round(exactWeatherAmount / 10) * 10;
        }

        return roundedWeatherAmount;
    }

    /**
     * Returns 20 when no weather row exists up to the end of the calendar day or when the query
     * throws. Otherwise the newest temperature goes through ConstUtils.getWeatherFromTemperature,
     * so the result is a weather value, not a temperature.
     */
    public static int getWeather(Context context, long day) {
        int value = 20; // default value

        Cursor c = null;

        try {
            c = context.getContentResolver().query(Weather.buildWeatherDayUri(DateUtils.getMaxTimeOfDay(day)), WeatherQuery.PROJECTION, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0"}, "client_created_at DESC");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                value = ConstUtils.getWeatherFromTemperature(c.getInt(c.getColumnIndex("temperature")));
            }

        } catch (Exception ex) {
            LOGD(TAG, ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }

    private static int[] getTemperatureAndHumidity(Context context, long day) {
        Cursor c = null;

        try {
            c = context.getContentResolver().query(Weather.buildWeatherDayUri(DateUtils.getMaxTimeOfDay(day)), new String[]{"temperature", "humidity"}, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0"}, "client_created_at DESC");

            if (c != null && c.moveToFirst()) {
                return new int[]{c.getInt(0), c.getInt(1)};
            }
        } catch (Exception ex) {
            LOGD(TAG, ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Retrieves the value from database if the weather value for the specified day was statically saved (by user).
     *
     * @param context the context
     * @param day     the day
     * @return true – if weather value is static; otherwise false
     */
    public static boolean getWeatherIsStatic(Context context, long day) {
        // set parameters to default value
        boolean isStatic = false;

        Cursor c = null;

        try {
            // Same lookup as getWeightIsStatic, for the weather flag.
            c = context.getContentResolver().query(TargetAmounts.buildTargetAmountDayUri(DateUtils.getMaxTimeOfDay(day)), new String[]{"weather_is_static"}, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0" }, "client_created_at DESC");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                isStatic = c.getInt(c.getColumnIndex("weather_is_static")) != 0;
            }

        } catch (Exception ex) {
            // keep default value
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isStatic;
    }

    /**
     * Saves the weather for a specified day to the database.
     *
     * @param context    the context
     * @param day        the day
     * @param temperature the temperature
     * @param humidity  the humidity
     */
    public static void setWeather(Context context, long day, int temperature, int humidity) {
        setWeather(context, day, temperature, humidity, true);
    }

    /**
     * Saves the weather for a specified day to the database.
     *
     * @param context    the context
     * @param day        the day
     * @param temperature the temperature
     * @param humidity  the humidity
     * @param saveNextDay indicates if value to database should also be set for the next day
     */
    public static void setWeather(Context context, long day, int temperature, int humidity, boolean saveNextDay) {
        DiaryDay targetDay = new DiaryDay(context, day);

        if (targetDay.isPast() && saveNextDay) {
            DiaryDay today = targetDay.getNextDiaryDay(context);

            int[] todayWeather = getTemperatureAndHumidity(context, today.getDay());

            if (todayWeather != null) {
                setWeather(context, today.getDay(), todayWeather[0], todayWeather[1], false);
            }
        }

        ContentValues values = new ContentValues();
        values.put("temperature", temperature);
        values.put("humidity", humidity);
        values.put("is_deleted", 0);
        values.put("client_updated_at", System.currentTimeMillis());

        // try to update first - if not exists -> insert
        int updates = context.getContentResolver().update(Weather.CONTENT_URI, values, "client_created_at>=? AND client_created_at<=?", new String[]{String.valueOf(targetDay.getDiaryDayStartTime()), String.valueOf(targetDay.getDiaryDayEndTime())});
        if (updates == 0) {
            values.put("client_created_at", targetDay.getReminderStartTime());
            context.getContentResolver().insert(Weather.CONTENT_URI, values);
        }
    }

    /**
     * Get the lifestyle factor dependent daily target amount.
     *
     * @param weight    the weight amount
     * @param lifestyle the lifestyle factor
     * @return the daily target amount in ml
     */
    public static int getLifestyleAmount(int weight, int lifestyle, int defaultUnitTypeId) {
        // The lifestyle part is likewise only the extra over the weight part. Example: 2000 with
        // factor 1.2 gives 400 ml.
        float exactLifestyleAmount = (weight * Hydration.getLifeStyleFactor(lifestyle)) - weight;

        int roundedLifestyleAmount = 0;

        if (defaultUnitTypeId == 2) {
            // convert to fl.Oz, round to whole fl.Oz and convert back to ml
            roundedLifestyleAmount = MetricUnits.getMlFromFloz(Math.round(UsUnits.getFlozFromMl(Math.round(exactLifestyleAmount))));
        } else {
            roundedLifestyleAmount = Math.round(exactLifestyleAmount / 10) * 10;
        }

        return roundedLifestyleAmount;
    }

    /**
     * Retrieves the value from database if the lifestyle value for the specified day was statically saved (by user).
     *
     * @param context the context
     * @param day     the day
     * @return true – if lifestyle value is static; otherwise false
     */
    public static boolean getLifestyleIsStatic(Context context, long day) {
        // set parameters to default value
        boolean isStatic = false;

        Cursor c = null;

        try {
            // Same lookup as getWeightIsStatic, for the lifestyle flag.
            c = context.getContentResolver().query(TargetAmounts.buildTargetAmountDayUri(DateUtils.getMaxTimeOfDay(day)), new String[]{"lifestyle_is_static"}, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0" }, "client_created_at DESC");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                isStatic = c.getInt(c.getColumnIndex("lifestyle_is_static")) != 0;
            }

        } catch (Exception ex) {
            // keep default value
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isStatic;
    }

    /**
     * Saves the lifestyle for a specified day to the database.
     *
     * @param context    the context
     * @param day        the day
     * @param lifestyle  the lifestyle factor
     */
    public static void setLifestyle(Context context, long day, int lifestyle) {
        setLifestyle(context, day, lifestyle, true);
    }

    /**
     * Saves the lifestyle for a specified day to the database.
     *
     * @param context    the context
     * @param day        the day
     * @param lifestyle  the lifestyle factor
     * @param saveNextDay indicates if value to database should also be set for the next day
     */
    public static void setLifestyle(Context context, long day, int lifestyle, boolean saveNextDay) {
        DiaryDay targetDay = new DiaryDay(context, day);

        if (targetDay.isPast() && saveNextDay) {
            DiaryDay today = targetDay.getNextDiaryDay(context);

            int todayLifestyleAmount = getLifestyle(context, today.getDay());

            setLifestyle(context, today.getDay(), todayLifestyleAmount, false);
        }

        ContentValues values = new ContentValues();
        values.put("lifestyle", lifestyle);
        values.put("is_deleted", 0);
        values.put("client_updated_at", System.currentTimeMillis());

        // try to update first - if not exists -> insert
        int updates = context.getContentResolver().update(Lifestyles.CONTENT_URI, values, "client_created_at>=? AND client_created_at<=?", new String[]{String.valueOf(DateUtils.getMinTimeOfDay(day)), String.valueOf(DateUtils.getMaxTimeOfDay(day))});
        // Lifestyle rows are matched and stamped by DateUtils calendar-day bounds of day, not by
        // the diary day bounds used for weight and weather.
        if (updates == 0) {
            values.put("client_created_at", DateUtils.getMaxTimeOfDay(day));
            context.getContentResolver().insert(Lifestyles.CONTENT_URI, values);
        }
    }

    /**
     * Uses the newest non-deleted lifestyle row at or before the end of the calendar day. The
     * preference lifestyle is returned when none exists or the query throws.
     */
    public static int getLifestyle(Context context, long day) {
        int value = AccountPreferences.getInstance(context).getLifeStyle(); // default value

        Cursor c = null;

        try {
            c = context.getContentResolver().query(Lifestyles.buildLifestyleDayUri(DateUtils.getMaxTimeOfDay(day)), LifestyleQuery.PROJECTION, "client_created_at<=? AND is_deleted=?", new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(day)), "0"}, "client_created_at DESC");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                value = c.getInt(c.getColumnIndex("lifestyle"));
            }

        } catch (Exception ex) {
            LOGD(TAG, ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }


    /**
     * Get the default drink amount in ml.
     *
     * @param  context    the context
     * @return the default interval amount in ml
     */
    public static int getDefaultIntervalAmount(Context context) {
        int value = AccountPreferences.getInstance(context).getDefaultCupSizeAmount();

        if (value == -1) {
            return DefaultSettings.getDefaultIntervalAmount(context);
        }

        return value;
    }

    /**
     * Get the default interval count for the day according to the daily target amount and the interval amount.
     *
     * @param  dailyAmount    the daily target amount
     * @return the default interval amount in count
     */
    public static int getDefaultIntervalCountPerDay(int dailyAmount, int intervalAmount) {
        // use integer value - to avoid getting decimals and not floor of float
        int intervalCount = (int)Math.floor((float) dailyAmount / (float) intervalAmount);

        // Floor of the float quotient, e.g. 2000 / 300 = 6.67 gives 6, and the leftover 200
        // becomes the remainder interval. An intervalAmount of 0 does not throw here. The float
        // division yields Infinity, which casts to Integer.MAX_VALUE, or NaN, which casts to 0
        // when dailyAmount is also 0.
        return intervalCount;
    }

    /**
     * Get the default interval time span according to the default drink amount and the specified day and interval count.
     *
     * @param  context    the context
     * @param  intervalAmount    the interval amount
     * @param  intervalCount    the interval count
     * @param  dailyTargetAmount the daily target amount
     * @return the calculated interval time span in ms
     */
    public static long getDefaultIntervalTimeSpanOfToday(Context context, int intervalAmount, int intervalCount, int dailyTargetAmount) {
        return getDefaultIntervalTimeSpan(DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis()),
                intervalAmount, intervalCount, dailyTargetAmount);
    }

    /**
     * Get the default interval time span according to the default drink amount and the specified day and interval count.
     *
     * @param  context    the context
     * @param  day    the day
     * @param  intervalAmount    the interval amount
     * @param  intervalCount    the interval count
     * @return the calculated interval time span in ms
     */
    public static long getDefaultIntervalTimeSpan(Context context, DiaryDay day, int intervalAmount, int intervalCount) {
        int dailyTargetAmount = getDailyTargetAmount(context, day);

        return getDefaultIntervalTimeSpan(day, intervalAmount, intervalCount, dailyTargetAmount);
    }

    /**
     * Get the default interval time span according to the default drink amount and the specified day and interval count.
     *
     * @param  day    the day
     * @param  intervalAmount    the interval amount
     * @param  intervalCount    the interval count
     * @return the calculated interval time span in ms
     */
    public static long getDefaultIntervalTimeSpan(DiaryDay day, int intervalAmount, int intervalCount, int dailyTargetAmount) {
        if ((dailyTargetAmount - intervalAmount * intervalAmount) == 0) {
            // split the reminder time span by the interval count
            return (long) Math.floor((double) day.getReminderTimeSpan() / (double) intervalCount);
        }
        else {
            // split the reminder time span by the exact number of intervals
            return (long) Math.floor((double) day.getReminderTimeSpan() / ((double) dailyTargetAmount / (double) intervalAmount));
        }
    }

    public static ArrayList<Interval> getDefaultTargetIntervalsOfToday(Context context) {
        DiaryDay diaryDay = DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis());

        return getDefaultTargetIntervals(context, diaryDay);
    }

    /**
     * Splits the daily target into cup-sized intervals starting at the reminder start. Example:
     * target 2000 and cup 300 give count 6 and remainder 200. The result is six 300 ml intervals,
     * then one 200 ml interval that runs to the reminder end. When the target divides evenly, the
     * last full interval is stretched to the reminder end, so the floored time span leaves no gap.
     * A cup larger than the target gives count 0 and a single interval holding the whole target
     * over the full reminder window. For positive amounts the interval amounts sum to the daily
     * target.
     */
    public static ArrayList<Interval> getDefaultTargetIntervals(Context context, DiaryDay diaryDay) {
        int dailyAmount = getDailyTargetAmount(context, diaryDay);
        int intervalAmount = getDefaultIntervalAmount(context);
        int intervalCount = getDefaultIntervalCountPerDay(dailyAmount, intervalAmount);
        long intervalTimeSpan = getDefaultIntervalTimeSpan(context, diaryDay, intervalAmount, intervalCount);
        int remainder = dailyAmount - (intervalAmount * intervalCount);

        ArrayList<Interval> intervals = new ArrayList<Interval>();

        long milliSecondsNow = diaryDay.getReminderStartTime();

        for (int i = 1; i <= intervalCount; i++) {
            // last interval: if there is no remainder it lasts until the reminder end
            if (i == intervalCount && remainder == 0) {
                Interval interval = new Interval(intervalAmount, milliSecondsNow, diaryDay.getReminderEndTime());
                intervals.add(interval);
                break;
            }

            Interval interval = new Interval(intervalAmount, milliSecondsNow, milliSecondsNow + intervalTimeSpan);

            intervals.add(interval);

            milliSecondsNow = milliSecondsNow + intervalTimeSpan;
        }

        if (remainder > 0) {
            // add last interval if exists (if daily amount can't be divided without remainder)
            intervals.add(new Interval(remainder, milliSecondsNow, diaryDay.getReminderEndTime()));
        }

        return intervals;
    }

    /**
     * Get the drink logs for the specified day and convert each log into an {@link Interval} instance.
     *
     * @param  context    the context
     * @param  diaryDay   the day to query
     * @return the logs as {@link Interval}
     */
    public static ArrayList<Interval> getIntakeIntervals(Context context, DiaryDay diaryDay) {
        // Each log becomes an interval that ends at its intake time and starts at the previous
        // log's intake time, the first at the reminder start. The client_created_at order of the
        // cursor therefore sets the chaining. A null cursor gives an empty list.
        ArrayList<Interval> intervals = new ArrayList<Interval>();
        // get drink log times and amounts
        Cursor intakesQuery = context.getContentResolver().query(DrinkLogs.buildDrinkLogsOfDayUri(diaryDay), DrinkLogsQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, "client_created_at ASC");

        if (intakesQuery != null) {
            long lastDateTimeMillis = diaryDay.getReminderStartTime();
            while(intakesQuery.moveToNext()) {
                long dateTimeMillis = intakesQuery.getLong(DrinkLogsQuery.INTAKE_DATE_TIME);
                Interval interval = new Interval(intakesQuery.getInt(DrinkLogsQuery.AMOUNT), intakesQuery.getInt(DrinkLogsQuery.COLOR), lastDateTimeMillis, dateTimeMillis);
                interval.setCreatedOn(intakesQuery.getLong(DrinkLogsQuery.CLIENT_CREATED_AT));
                intervals.add(interval);

                lastDateTimeMillis = dateTimeMillis;
            }

            intakesQuery.close();
        }

        return intervals;
    }

    public static int getIntakeCount(Context context, DiaryDay diaryDay) {
        int count = 0;

        Cursor intakesQuery = context.getContentResolver().query(DrinkLogs.buildDrinkLogsOfDayUri(diaryDay), DrinkLogsCountQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, null);

        if (intakesQuery != null) {
            if (intakesQuery.moveToFirst()) {
                // COUNT(amount) counts rows whose amount is not NULL. A null cursor or empty
                // result gives 0.
                count = intakesQuery.getInt(DrinkLogsCountQuery.COUNT);
            }

            intakesQuery.close();
        }

        return count;
    }

    public static int getIntakeCountBetween(Context context, long fromDateTime, long toDateTime) {
        int count = 0;

        Cursor intakesQuery = context.getContentResolver().query(DrinkLogs.buildDrinkLogsBetweenUri(fromDateTime, toDateTime), DrinkLogsCountQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, null);

        if (intakesQuery != null) {
            if (intakesQuery.moveToFirst()) {
                count = intakesQuery.getInt(DrinkLogsCountQuery.COUNT);
            }

            intakesQuery.close();
        }

        return count;
    }

    public static int getAllIntakeCountWithDeleted(Context context) {
        int count = 0;

        // No selection, so deleted logs are counted too.
        Cursor intakesQuery = context.getContentResolver().query(DrinkLogs.CONTENT_URI, DrinkLogsCountQuery.PROJECTION,
                null, null, null);

        if (intakesQuery != null) {
            if (intakesQuery.moveToFirst()) {
                count = intakesQuery.getInt(DrinkLogsCountQuery.COUNT);
            }

            intakesQuery.close();
        }

        return count;
    }

    /**
     * Gets a value indicating whether the user has at least one drinking log (deleted logs included).
     *
     * @param context the context
     * @return true – if at least one drinking log exists
     */
    public static boolean getUserHas1DrinkLog(Context context) {
        // Only a positive result is cached in preferences. Once it is set the database is no
        // longer queried, so deleting logs later never turns it back to false.
        if (!AccountPreferences.getInstance(context).has1DrinkLog()) {
            if (HydrationUtils.getAllIntakeCountWithDeleted(context) > 0) {
                AccountPreferences.getInstance(context).setHas1DrinkLog(true, true);

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Gets a value indicating whether the user has at least 20 drinking logs (deleted logs included).
     *
     * @param context the context
     * @return true – if at least 20 drinking logs exist
     */
    public static boolean getUserHas20DrinkLog(Context context) {
        // Same caching as getUserHas1DrinkLog, with a threshold of 20 logs.
        if (!AccountPreferences.getInstance(context).has20DrinkLog()) {
            if (HydrationUtils.getAllIntakeCountWithDeleted(context) >= 20) {
                AccountPreferences.getInstance(context).setHas20DrinkLog(true, true);

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static int getCurrentExactTargetAmount(Context context) {
        int dailyAmount = HydrationUtils.getDailyTargetAmountOfToday(context);

        return getCurrentExactTargetAmount(context, dailyAmount);
    }

    /**
     * The share of the daily target proportional to elapsed reminder time, rounded up. Example:
     * target 2000, a 12 h window and 3 h elapsed give 2000 / (12 / 3) = 500. Before the reminder
     * start the result is 0. After the reminder end the ratio exceeds 1 and so does the result,
     * e.g. 14 h elapsed gives 2334.
     */
    public static int getCurrentExactTargetAmount(Context context, int dailyAmount) {
        int exactAmount = 0;

        // get the current diary day
        DiaryDay diaryDay = DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis());

        long timeSinceStart = System.currentTimeMillis() - diaryDay.getReminderStartTime();

        if (timeSinceStart > 0) {
            // calculate exact target amount since the beginning of the reminder time
            double dailyAmountPerMs = (double) dailyAmount / ((double) diaryDay.getReminderTimeSpan() / (double) timeSinceStart);

            if (dailyAmountPerMs <= 0) {
                exactAmount = 0;
            } else {
                exactAmount = (int)Math.ceil(dailyAmountPerMs); // round up
            }
        }

        return exactAmount;
    }

    /**
     * Gets the difference between the amount of water was already to the target and the target amount until the current interval start.
     *
     * @param context the context
     * @param diaryDay the day
     * @return the remaining drink amount to the current interval's start; or 0 if the amount already reached the target amount or no intervals exists
     */
    public static int getRemainingAmountUntilCurrentIntervalStart(Context context, DiaryDay diaryDay) {
        // For a day other than today the rest of the target is returned, except 0 when exactly one
        // cup is missing. For today a value is produced only while intake is behind the
        // time-proportional target. It is the sum of the intervals listed before the current one
        // minus the intake. Example: 300 ml intervals, now in the third, 400 ml drunk gives 600 -
        // 400 = 200. If now lies in no interval, all intervals are summed.
        int remainingAmount = 0;

        ArrayList<Interval> logs = HydrationUtils.getIntakeIntervals(context, diaryDay);

        // sum total drink amount for today
        int amount = 0;
        for(Interval v : logs)
        {
            amount += v.getAmount();
        }

        int dailyTarget = getDailyTargetAmount(context, diaryDay);

        if (amount >= dailyTarget) {
            // total drink amount exceeds daily target
            return 0;
        }

        if (!diaryDay.isToday()) {
            // if the difference between the daily target and amount is equal to the cup size -> return 0
            if ((dailyTarget - amount) == HydrationUtils.getDefaultIntervalAmount(context)) {
                return 0;
            } else {
                // if drink amount still less than target amount
                if ((dailyTarget - amount) > 0) {
                    remainingAmount = dailyTarget - amount;
                }
            }
        } else {
            if (amount < HydrationUtils.getCurrentExactTargetAmount(context)) {
                ArrayList<Interval> intervals = getDefaultTargetIntervals(context, diaryDay);

                long now = System.currentTimeMillis();

                int targetAmount = 0;
                for (Interval interval : intervals) {
                    // if current interval
                    if (now >= interval.getFrom() && now < interval.getTo()) {
                        break;
                    }

                    targetAmount += interval.getAmount();
                }

                if (amount <= targetAmount) {
                    remainingAmount = targetAmount - amount;
                }

                if (remainingAmount <= 0) {
                    return 0;
                }
            }
        }

        return remainingAmount;
    }

    /**
     * Gets the difference between the current amount of water and the target amount until the next interval.
     *
     * @param context the context
     * @param diaryDay the day
     * @return the remaining drink amount to next interval; or 0 if the amount already reached the target amount or no intervals exists
     */
    public static int getRemainingAmountUntilNextInterval(Context context, DiaryDay diaryDay) {
        // Returns 0 before the reminder start or once the daily target is reached. Otherwise the
        // target runs through the end of the current interval, and any shortfall against it is
        // returned. If intake is ahead, the first running interval total above the intake sets the
        // amount. Example: 300 ml intervals and 700 ml drunk give totals 300, 600, 900, so 200 is
        // returned.
        int remainingAmount = 0;

        long now = System.currentTimeMillis();

        // if now inside the reminder time sum total drink amount for today
        if (now >= diaryDay.getReminderStartTime()) {
            ArrayList<Interval> logs = HydrationUtils.getIntakeIntervals(context, diaryDay);

            // sum total drink amount for today
            int amount = 0;
            for(Interval v : logs)
            {
                amount += v.getAmount();
            }

            if (amount < getDailyTargetAmount(context, diaryDay)) {
                ArrayList<Interval> intervals = getDefaultTargetIntervals(context, diaryDay);

                int targetAmount = 0;
                for (Interval interval : intervals) {
                    // if current interval
                    if (now >= interval.getFrom() && now < interval.getTo()) {
                        targetAmount += interval.getAmount();
                        break;
                    }

                    targetAmount += interval.getAmount();
                }

                if (amount < targetAmount) {
                    return targetAmount - amount;
                }

                for (Interval interval : intervals) {
                    if (amount < (remainingAmount + interval.getAmount())) {
                        return (remainingAmount + interval.getAmount()) - amount;
                    }

                    remainingAmount += interval.getAmount();
                }
            }
        }

        return remainingAmount;
    }

    /**
     * Gets the total remaining amount until the target amount was reached.
     *
     * @param context the context
     * @param diaryDay the day
     * @return the total remaining amount in ml
     */
    public static int getDailyTotalRemainingAmount(Context context, DiaryDay diaryDay) {
        return getDailyTotalRemainingAmount(HydrationUtils.getIntakeIntervals(context, diaryDay), HydrationUtils.getDailyTargetAmount(context, diaryDay));
    }

    /**
     * Gets the total remaining amount until the target amount was reached.
     *
     * @param logs the logs
     * @param dailyTarget the daily target
     * @return the total remaining amount in ml
     */
    public static int getDailyTotalRemainingAmount(List<Interval> logs, int dailyTarget) {
        // sum total drink amount for today
        int drinkAmount = 0;
        for(Interval interval : logs) {
            drinkAmount += interval.getAmount();
        }

        return getDailyTotalRemainingAmount(drinkAmount, dailyTarget);
    }

    /**
     * Gets the total remaining amount until the target amount was reached.
     *
     * @param totalAmount the total taken amount
     * @param dailyTarget the daily target
     * @return the total remaining amount in ml
     */
    public static int getDailyTotalRemainingAmount(int totalAmount, int dailyTarget) {
        if (totalAmount >= dailyTarget) {
            return 0;
        } else {
            return dailyTarget - totalAmount;
        }
    }

    public static int getDailyRemainingLastIntervalAmount(Context context, DiaryDay diaryDay) {
        ArrayList<Interval> defaultIntervals = HydrationUtils.getDefaultTargetIntervals(context, diaryDay);

        int intervalAmount = HydrationUtils.getDefaultIntervalAmount(context);

        int lastIntervalAmount = -1;

        // get() needs a non-empty list, which getDefaultTargetIntervals gives for a positive
        // target and cup. -1 means the last interval is a full cup; otherwise the remainder is
        // returned, e.g. 200 for target 2000 and cup 300.
        Interval lastInterval = defaultIntervals.get(defaultIntervals.size() - 1);
        if (lastInterval.getAmount() != intervalAmount) {
            // last interval holds less amount than the default cup size
            lastIntervalAmount = lastInterval.getAmount();
        }

        return lastIntervalAmount;
    }

    public static long getNextIntervalStartDateTime(Context context) {
        DiaryDay diaryDay = DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis());

        // calculate next interval time only for today
        ArrayList<Interval> intervals = getDefaultTargetIntervals(context, diaryDay);

        int totalAmountOfDay = getSumIntakeAmountOfDay(context, diaryDay);
        int targetAmountOfDay = getDailyTargetAmount(context, diaryDay);

        return getNextIntervalStartDateTime(context, intervals, totalAmountOfDay, targetAmountOfDay);
    }

    /**
     * The checks run in this order: past the reminder end, before the reminder start, target
     * already reached. A target reached before the window opens therefore still answers with
     * today's start. Afterwards the cumulative target runs through the current interval. Intake
     * below it returns the current interval's end. Intake at or above it returns the end of the
     * first interval whose running total exceeds the intake. Example: with 300 ml intervals and
     * 700 ml drunk, that is the third interval's end.
     */
    public static long getNextIntervalStartDateTime(Context context, ArrayList<Interval> intervals, int totalAmountOfDay, int targetAmountOfDay) {
        long dateTime = System.currentTimeMillis();

        DiaryDay diaryDay = DiaryDayUtils.getDiaryDayByDateTime(context, dateTime);

        // --------- before reminder start or after reminder end or after all minimum amounts has reached minimum target amount ---------
        if ((dateTime > diaryDay.getReminderEndTime())) {
            // after the end time of the current day -> set start start time of next day
            return diaryDay.getNextDiaryDay(context).getReminderStartTime();
        } else if (dateTime < diaryDay.getReminderStartTime()) {
            // before start of day -> same day start
            return diaryDay.getReminderStartTime();
        } else if (totalAmountOfDay >= targetAmountOfDay) {
            // if daily target already reached -> set next day drinking reminder
            return diaryDay.getNextDiaryDay(context).getReminderStartTime();
        }

        // --------- not all minimum targets reached -> find next interval that starts after specified date time or is the date in the interval time span ---------

        int targetAmount = 0;

        for (Interval interval : intervals) {
            // if current interval
            if (dateTime >= interval.getFrom() && dateTime < interval.getTo()) {
                targetAmount += interval.getAmount();
                break;
            }

            targetAmount += interval.getAmount();
        }

        // if total amount until current time is less then -> interval should pulse now
        if (totalAmountOfDay < targetAmount) {
            // find current interval time span
            for (Interval interval : intervals) {
                // if current interval
                if (dateTime > interval.getFrom() && dateTime < interval.getTo()) {
                    return interval.getTo();
                }
            }

            return diaryDay.getNextDiaryDay(context).getReminderStartTime();
        } else {
            // if day amount is bigger than intended until current time
            targetAmount = 0;

            for (Interval interval : intervals) {
                if (totalAmountOfDay < targetAmount + interval.getAmount()) {
                    return interval.getTo();
                }

                targetAmount += interval.getAmount();
            }

            return diaryDay.getReminderStartTime();
        }
    }

    /**
     * Compares intake with the full daily target, capped at 100, unlike the time-proportional
     * balance used for today.
     */
    public static int getIntakePercentage(Context context, DiaryDay diaryDay, int alignTo) {
        int totalAmount = getSumIntakeAmountOfDay(context, diaryDay);
        int dailyTarget = getDailyTargetAmount(context, diaryDay);

        int percentage;

        if (dailyTarget <= 0) {
            percentage = 0;
        }
        else
        {
            if (totalAmount >= dailyTarget) {
                percentage = 100;
            }
            else {
                percentage = Math.round(((float)totalAmount / (float)dailyTarget) * 100f);
            }
        }

        // align value down to the alignment
        return Math.round(percentage / alignTo) * alignTo;
    }

    public static int getBalanceOfToday(Context context) {
        DiaryDay diaryDay = DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis());

        return getBalanceOfDay(context, diaryDay);
    }

    public static int getBalanceOfDay(Context context, DiaryDay diaryDay) {
        int totalAmount = getSumIntakeAmountOfDay(context, diaryDay);

        int dailyTarget = 0;

        // For today the target is the time-proportional share reached so far, so a user on
        // schedule shows about 100 % during the day rather than a rising figure.
        if (diaryDay.isToday()) {
            dailyTarget = getCurrentExactTargetAmount(context);
        } else {
            dailyTarget = getDailyTargetAmount(context, diaryDay);
        }

        return getBalanceOfDay(totalAmount, dailyTarget);

    }

    public static int getBalanceOfDay(int totalAmount, int dailyTarget) {
        int percentage;

        if (dailyTarget <= 0) {
            percentage = 0;
        }
        else
        {
            // Example: 1234 of 2000 gives 61.7, rounded to 62, then 62 / 5 = 12 in integer
            // division, so 60. Values over 100 are kept, e.g. 2700 of 2000 gives 135.
            percentage = Math.round(totalAmount / (float)dailyTarget * 100f);
        }

        // align value down to steps of 5
        return Math.round(percentage / 5) * 5;
    }

    public static double getExactBalanceOfDay(int totalAmount, int dailyTarget) {
        // A zero intake or a non-positive target gives 0 instead of dividing.
        if (dailyTarget <= 0 || totalAmount == 0) {
            return 0;
        }

        return (double) totalAmount / dailyTarget * 100.0;
    }

    /**
     * Maps a balance percentage to a level: 60 or less gives 30, 61–90 gives 20, 91–129 gives 10,
     * 130 or more gives 40. getTargetColor and getSmileDrawable key on the same four values.
     */
    public static int getDaySuccessLevel(int avgBalance)
    {
        int successLevel = 10;

        if (avgBalance <= 60) {
            successLevel = 30;
        } else if (avgBalance <= 90) {
            successLevel = 20;
        }
        else if (avgBalance >= 130) {
            successLevel = 40;
        }

        return successLevel;
    }

    public static int getTodayActualSuccessLevel(ArrayList<Interval> intervals, int totalAmount, int defaultCupSize) {
        int actualTarget = 0;

        int failedIntervalCounter = 0;
        for (Interval interval : intervals) {
            // stop once the accumulated target exceeds the limit
            if (actualTarget <= defaultCupSize) {
                if (totalAmount < actualTarget) {
                    failedIntervalCounter++;
                }
            } else {
                break;
            }

            actualTarget += interval.getAmount();
        }

        int successLevel;

        // if standard was exceeded today
        if (totalAmount > actualTarget) {
            successLevel = 40;
        }
        else
        {
            if (failedIntervalCounter == 0) {
                successLevel = 10;
            }
            else if (failedIntervalCounter == 1) {
                successLevel = 20;
            }
            else {
                successLevel = 30;
            }
        }

        return successLevel;
    }

    public static int getReminderSuccessLevel(ArrayList<Interval> intervals, int totalAmount, int defaultCupSize) {
        int actualTarget = 0;

        int failedIntervalCounter = 0;
        for (Interval interval : intervals) {
            // stop once the accumulated target exceeds the limit
            if (actualTarget <= defaultCupSize) {
                if (totalAmount < actualTarget) {
                    failedIntervalCounter++;
                }
            } else {
                break;
            }

            actualTarget += interval.getAmount();
        }

        int successLevel;

        // if standard was exceeded today
        if (totalAmount > actualTarget) {
            successLevel = 40;
        }
        else
        {
            if (failedIntervalCounter <= 1) {
                successLevel = 10;
            }
            else if (failedIntervalCounter == 2) {
                successLevel = 20;
            }
            else {
                successLevel = 30;
            }
        }

        return successLevel;
    }

    public static int getReminderLevel(ArrayList<Interval> intervals, int totalAmount, int defaultCupSize) {
        // -1 without intervals, and 10 before the first interval ends. After that the failed count
        // maps to 0 or 1 → 20, 2 → 30, 3 → 40, 4 or more → 50.
        if (intervals == null || intervals.size() == 0) {
            return -1;
        }

        // if now is less than end of first interval
        if (System.currentTimeMillis() < intervals.get(0).getTo()) {
            return 10;
        }

        int actualTarget = 0;

        int failedIntervalCounter = 0;
        for (Interval interval : intervals) {
            // stop once the accumulated target exceeds the limit
            if (actualTarget <= defaultCupSize) {
                if (totalAmount < actualTarget) {
                    failedIntervalCounter++;
                }
            } else {
                break;
            }

            actualTarget += interval.getAmount();
        }

        // no failed interval and one failed interval share the same level
        switch (failedIntervalCounter > 0 ? failedIntervalCounter - 1 : failedIntervalCounter)
        {
            case 0:
                return 20;
            case 1:
                return 30;
            case 2:
                return 40;
            default:
                return 50;
        }
    }

    /**
     * Levels without a case get the plain next_drink_needed text. Other levels build a name
     * "<base>_<index>" from the index preferences keep for that level and look up the string by
     * name. getIdentifier returns 0 when no such string exists, which also falls back to
     * next_drink_needed.
     */
    public static String getReminderShortText(Context context, int reminderLevel) {
        String shortTextId = null;

        switch (reminderLevel) {
            case 10:
                shortTextId = "reminder_short_text_first";
                break;
            case 20:
                shortTextId = "reminder_short_text_on_schedule_1x";
                break;
            case 21:
                shortTextId = "reminder_short_text_on_schedule_2x";
                break;
            case 22:
                shortTextId = "reminder_short_text_on_schedule_greater_2x";
                break;
            case 30:
                shortTextId = "reminder_short_text_one_glas_delay_1x";
                break;
            case 31:
                shortTextId = "reminder_short_text_one_glas_delay_2x";
                break;
            case 32:
                shortTextId = "reminder_short_text_one_glas_delay_greater_2x";
                break;
            case 40:
                shortTextId = "reminder_short_text_second_glas_delay_1x";
                break;
            case 41:
                shortTextId = "reminder_short_text_second_glas_delay_2x";
                break;
            case 42:
                shortTextId = "reminder_short_text_second_glas_delay_greater_2x";
                break;
            case 50:
                shortTextId = "reminder_short_text_more_than_two_glasses_delay";
                break;
        }

        int stringId = 0;

        if (shortTextId == null) {
            return context.getString(R.string.next_drink_needed);
        } else {
            AccountPreferences preferences = AccountPreferences.getInstance(context);

            shortTextId = String.format("%s_%d", shortTextId, preferences.getReminderShortTextIndexByLevel(reminderLevel));

            stringId = context.getResources().getIdentifier(shortTextId, "string", context.getPackageName());

            if (stringId == 0) {
                return context.getString(R.string.next_drink_needed);
            }
        }

        return context.getString(stringId);
    }

    public static String getReminderTipText(Context context, int reminderLevel) {
        int stringId = 0;

        // Level 10 has no tip. Any other level uses reminder_tip_text_<index> and falls back to
        // reminder_tip_text_1 when that name resolves to no string.
        if (reminderLevel == 10) {
            return null;
        } else {
            AccountPreferences preferences = AccountPreferences.getInstance(context);

            String tipTextId = String.format("reminder_tip_text_%d", preferences.getReminderTipTextIndex());

            stringId = context.getResources().getIdentifier(tipTextId, "string", context.getPackageName());

            if (stringId == 0) {
                return context.getString(R.string.reminder_tip_text_1);
            }
        }

        return context.getString(stringId);
    }

    public static String getReminderSubText(Context context, int reminderLevel, int amount, int cupSize) {
        String resultText = null;

        // Returns null for level 10 or when nothing is left to drink. The alternative wording is
        // used when the amount equals one cup.
        if (reminderLevel != 10 && amount > 0) {

            if (cupSize == amount) {
                resultText = String.format(context.getString(R.string.next_drink_text_alternative), UnitUtils.getRoundedLocalizedVolumeString(amount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
            } else {
                resultText = String.format(context.getString(R.string.next_drink_text), UnitUtils.getRoundedLocalizedVolumeString(amount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
            }
        }

        return resultText;
    }

    public static Bitmap getReminderDrinkNotificationLargeBitmap(Context context, int reminderLevel)
    {
        Drawable drawable = null;

        switch (reminderLevel) {
            case 10:
                drawable = context.getResources().getDrawable(R.drawable.ic_reminder_notification_first);
                break;
            case 30:
                drawable = context.getResources().getDrawable(R.drawable.ic_reminder_notification_one_cupsize_delay);
                break;
            case 40:
                drawable = context.getResources().getDrawable(R.drawable.ic_reminder_notification);
                break;
            case 50:
                drawable = context.getResources().getDrawable(R.drawable.ic_reminder_notification_two_cupsize_delay);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.ic_reminder_notification_on_schedule);
                break;
        }

        // Only bitmap resources work here; any other drawable type makes the cast throw
        // ClassCastException. Level 20 and every unlisted level use the on-schedule icon.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Gets the permanent text that is shown on the following screens:
     *  - drink page
     *  - widget
     *  - wearables
     *
     * @param  context    the context
     * @param  totalAmount    the total amount of today
     * @param  target    the daily target
     * @param  showIfTargetNotReachedYet if the next interval time should be shown even though target amount was not reached yet
     * @return the text
     */
    public static String getReminderPermaText(Context context, int totalAmount, int target, boolean showIfTargetNotReachedYet, DiaryDay diaryDay) {
        // check if user is signed in
        if (!AccountUtils.isAuthenticated(context) || !AccountPreferences.getInstance(context).isSetupDone()) {
            // Sign-in and finished setup are checked before the amounts, so an unauthenticated
            // user always gets the sign-in text.
            return context.getString(R.string.you_need_to_sign_in);
        }
        else if (totalAmount >= target) {
            return context.getString(R.string.you_have_now_all_you_need);
        } else {
            if (showIfTargetNotReachedYet && totalAmount < target) {
                return String.format(context.getString(R.string.next_drink_time_info_text), getNextIntervalStartDateTime(context));
            } else {
                // -------- set next reminder time in title --------

                if (System.currentTimeMillis() < diaryDay.getReminderStartTime())
                {
                    return String.format(context.getString(R.string.next_drink_planned_text), FormatUtils.formatTimeString(getNextIntervalStartDateTime(context), context));
                }
                else
                {
                    return String.format(context.getString(R.string.next_drink_needed), FormatUtils.formatTimeString(getNextIntervalStartDateTime(context), context));
                }
            }
        }
    }

    public static int getTargetColor(Context context, int successLevel) {
        if (successLevel == 40) {
            return context.getResources().getColor(R.color.completed_145);
        } else if (successLevel == 10) {
            return context.getResources().getColor(R.color.completed_10);
        } else if (successLevel == 20) {
            return context.getResources().getColor(R.color.completed_80);
        } else {
            // Level 30 and any unknown level share cyan_500.
            return context.getResources().getColor(R.color.cyan_500);
        }
    }

    public static Drawable getSmileDrawable(Context context, int successLevel) {
        if (successLevel == 20) {
            return context.getResources().getDrawable(R.drawable.ic_smile_2);
        } if (successLevel == 30) {
            return context.getResources().getDrawable(R.drawable.ic_smile_3);
        } if (successLevel == 40) {
            return context.getResources().getDrawable(R.drawable.ic_smile_4);
        } else {
            return context.getResources().getDrawable(R.drawable.ic_smile_1);
        }
    }

    public static int getSumIntakeAmountOfDay(Context context, DiaryDay diaryDay) {
        return getSumIntakeAmountBetween(context, diaryDay.getDiaryDayStartTime(), diaryDay.getDiaryDayEndTime());
    }

    public static int getSumIntakeAmountBetween(Context context, long fromDateTime, long toDateTime) {
        // get drinks within the specified timeframe
        Cursor intakeDayQuery = context.getContentResolver().query(DrinkLogs.buildDrinkLogsBetweenUri(fromDateTime, toDateTime), DrinkLogsSumAmountQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, "client_created_at ASC");

        // The projection is a single SUM(amount), so the first row holds the total. A null cursor
        // or an empty result gives 0.
        if (intakeDayQuery == null) {
            // query failed
            return 0;
        }

        if (intakeDayQuery.getCount() <= 0) {
           intakeDayQuery.close();

            // no logs for inserted date
            return 0;
        }

        int totalAmount = 0;

        intakeDayQuery.moveToFirst();
        totalAmount = intakeDayQuery.getInt(DrinkLogsSumAmountQuery.TOTAL_AMOUNT);

        intakeDayQuery.close();

        return totalAmount;
    }

    /**
     * Reads SUM(amount) and the first intake time in one aggregate row over all non-deleted logs from the
     * first diary day to the end of today. The per-day average is the total divided by the days
     * from that time to today's end, e.g. 60,000 ml over 30 days gives 2000. Balance and color
     * compare that average with today's target.
     */
    public static DashboardData getDashboardData(Context context) {
        DashboardData data = new DashboardData();

        long today = DiaryDayUtils.getToday(context).getDiaryDayEndTime();

        // get the total intake amount and the first drink log time
        Cursor intakeStartQuery = context.getContentResolver().query(DrinkLogs.buildDrinkLogsBetweenUri(DiaryDayUtils.getMinDay(context).getDiaryDayStartTime(), today), DashboardDataQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, null);

        if (intakeStartQuery == null) {
            // query failed
            return data;
        }

        if (intakeStartQuery.getCount() <= 0) {
            intakeStartQuery.close();

            // no logs for inserted date
            return data;
        }

        intakeStartQuery.moveToFirst();
        int totalIntake = intakeStartQuery.getInt(DashboardDataQuery.TOTAL_AMOUNT);
        long firstTime = intakeStartQuery.getLong(DashboardDataQuery.INTAKE_DATE_TIME);
        intakeStartQuery.close();

        // calculate days to first log from today
        int daysToStartTime = DateUtils.getDaysBetween(firstTime, today);

        data.totalIntake = totalIntake;
        data.averageIntakePerDay = totalIntake / Math.max(1, daysToStartTime);
        data.totalBalance = HydrationUtils.getBalanceOfDay(data.averageIntakePerDay, HydrationUtils.getDailyTargetAmountOfToday(context));

        int successLevel = HydrationUtils.getDaySuccessLevel(data.totalBalance);

        data.totalBalanceColor = HydrationUtils.getTargetColor(context, successLevel);

        data.ranking = HydrationUtils.getDashboardDayOfWeekRanking(context);

        return data;
    }

    /**
     * Gets a list of total days success levels per day of week.
     *
     * @param context the context
     * @return the total days results
     */
    public static List<DayRank> getDashboardDayOfWeekRanking(Context context) {
        // Each weekday's average is that weekday's total divided by how often the weekday occurred
        // since the first log. Progress is relative to the larger of the best average and today's
        // target. Example: averages 1500 and 2500 with target 2000 give 60 and 100. With only 1500
        // against 2000 it is 75. Weekdays without intake get level 10 and progress 0.
        long firstDay = HydrationUtils.getFirstIntakeTime(context);
        long today = DiaryDayUtils.getToday(context).getDiaryDayEndTime();

        int targetAmount = getDailyTargetAmountOfToday(context);

        // count how often each day of week occurs since the first drink
        DayOfWeekCount dayDiff = getDayOfWeekCount(firstDay, today);

        // get the total intake grouped by day of week
        Cursor intakeQuery = context.getContentResolver().query(DrinkLogs.buildDrinkLogsGroupedByDayOfWeekUri(DiaryDayUtils.getMinDay(context).getDiaryDayStartTime(), today), DashboardDayOfWeekRankingQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, "TotalIntake DESC");

        List<DayRank> ranking = new ArrayList<DayRank>();
        int maxDayAverage = 0;

        if (intakeQuery != null) {
            while (intakeQuery.moveToNext()) {
                DayRank rank = new DayRank();

                int dayOfWeekNumber = intakeQuery.getInt(DashboardDayOfWeekRankingQuery.DAY_OF_WEEK); // the day of week (Sunday = 0, ..., Saturday = 6)
                rank.dayOfWeek = dayOfWeekNumber + 1; // add +1, so that Sunday = 1, Monday = 2, ...

                // calculate the average (not counted are the values for days when there was no entry made)
                int dayOfWeekTimes = dayDiff.getCount(rank.dayOfWeek);

                int totalIntakeAmount = intakeQuery.getInt(DashboardDayOfWeekRankingQuery.TOTAL_AMOUNT);

                if (dayOfWeekTimes > 0 && totalIntakeAmount > 0) {
                    rank.sumIntake = intakeQuery.getInt(DashboardDayOfWeekRankingQuery.TOTAL_AMOUNT);
                    rank.averageIntake = rank.sumIntake / dayOfWeekTimes;

                    int dayBalance = HydrationUtils.getBalanceOfDay(rank.averageIntake, targetAmount);

                    rank.successLevel = HydrationUtils.getDaySuccessLevel(dayBalance);

                    if (maxDayAverage < rank.averageIntake) {
                        maxDayAverage = rank.averageIntake;
                    }
                } else {
                    rank.sumIntake = 0;
                    rank.averageIntake = 0;
                    rank.progress = 0; // set to 0 as default - the progress will be calculated in the next step
                    rank.successLevel = 10;
                }

                ranking.add(rank);
            }

            // close query object
            intakeQuery.close();

            // The list is sorted ascending by averageIntake, replacing the query's DESC order.
            // Subtracting two non-negative ints cannot overflow.
            Collections.sort(ranking, new Comparator<DayRank>()    {
                @Override
                public int compare(DayRank d1, DayRank d2)
                {
                    // No null checks
                    return d1.averageIntake - d2.averageIntake;
                }
            });
        }

        // if not all week days were inserted to list -> add rank for missing days
        if (ranking.size() != 7)
        {
            // Weekdays absent from the query are appended after the sort with zero values, so
            // every weekday 1–7 is present.
            for (int i = 1; i <= 7; i++) {
                boolean isInList = false;
                for (DayRank r : ranking) {
                    if (r.dayOfWeek == i) {
                        isInList = true;
                        break;
                    }
                }

                if (!isInList) {
                    DayRank rank = new DayRank();
                    rank.dayOfWeek = i;
                    rank.sumIntake = 0;
                    rank.averageIntake = 0;
                    rank.successLevel = 10;
                    rank.progress = 0;
                    ranking.add(rank);
                }
            }
        }

        // calculate progress
        if (maxDayAverage > 0) {
            if (maxDayAverage < targetAmount) {
                maxDayAverage = targetAmount;
            }

            for (DayRank r : ranking) {
                r.progress = (int) Math.floor((float) r.averageIntake / (float) maxDayAverage * 100);
            }
        }

        return ranking;
    }

    /**
     * Example: 10 days starting on a Wednesday (4) give each weekday 1. The remainder of 3 adds
     * one to Wednesday, Thursday and Friday. Starting on a Friday (6) with remainder 3 adds
     * Friday, Saturday, then 8, which wraps to Sunday (1).
     */
    public static DayOfWeekCount getDayOfWeekCount(long firstDay, long lastDay) {
        DayOfWeekCount dayDiff = new DayOfWeekCount();

        // calculate days to first log from today
        int daysToStartTime = DateUtils.getDaysBetween(firstDay, lastDay);

        // get first log's day of week (between sunday = 1 and saturday = 7)
        Calendar firstLogDay = Calendar.getInstance();
        firstLogDay.setTimeInMillis(firstDay);
        int firstLogDayOfWeek = firstLogDay.get(Calendar.DAY_OF_WEEK);

        // calculate how many times days of week occurs from first day of user's first log until to day (like mon = 5, tue = 5, wed = 4, thu = 4, fri = 4, sat = 4, sun = 4 for e.g.)
        // divide by 7 to get the days counter per day of week
        int generalAverage = (int) Math.floor(daysToStartTime / (float) 7);

        // set that every day of week was stored number of general average
        dayDiff.sundayCount = generalAverage;
        dayDiff.mondayCount = generalAverage;
        dayDiff.tuesdayCount = generalAverage;
        dayDiff.wednesdayCount = generalAverage;
        dayDiff.thursdayCount = generalAverage;
        dayDiff.fridayCount = generalAverage;
        dayDiff.saturdayCount = generalAverage;

        // get remainder of last week if exists
        int remainder = daysToStartTime % 7;

        if (remainder != 0) {
            // store leftover day by day of weeks
            for (int i = 0; i < remainder; i++) {
                int leftOverDay = firstLogDayOfWeek + i;
                if (leftOverDay > 7) {
                    leftOverDay -= 7;
                }

                dayDiff.incrementCount(leftOverDay);
            }
        }

        return dayDiff;
    }

    /**
     * Gets the intake time of the first drinking log entry,
     * or -5364666000000 (YEAR 1800) as reference if no entries exist.
     * @param context the context
     * @return the found date time
     */
    public static long getFirstIntakeTime(Context context) {
        long firstDay = -5364666000000L; // YEAR 1800 as reference

        // get the date of the first drink that was added by the user
        Cursor intakeStartQuery = context.getContentResolver().query(DrinkLogs.CONTENT_URI, FirstIntakeTimeQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, "intake_date_time ASC");

        if (intakeStartQuery == null) {
            // query failed
            return firstDay;
        }

        if (intakeStartQuery.getCount() <= 0) {
            intakeStartQuery.close();
            // no logs for inserted date
            return firstDay;
        }

        intakeStartQuery.moveToFirst();
        long createdAt = intakeStartQuery.getLong(FirstIntakeTimeQuery.INTAKE_DATE_TIME);
        intakeStartQuery.close();

        // A stored intake time of 0 is treated like no entry.
        if (createdAt == 0) {
            return firstDay;
        }
        else
        {
            return createdAt;
        }
    }

    /**
     * Gets the intake time of the last drinking log entry,
     * or the current time if no entries exist.
     *
     * @param context the context
     * @return the last date time
     */
    public static long getLastIntakeTime(Context context) {
        long lastDay = System.currentTimeMillis();

        // get the date of the last drink that was added by the user
        Cursor intakeQuery = context.getContentResolver().query(DrinkLogs.CONTENT_URI, LastIntakeTimeQuery.PROJECTION,
                "is_deleted=?", new String[]{"0"}, "intake_date_time DESC");

        if (intakeQuery == null) {
            // query failed
            return lastDay;
        }

        if (intakeQuery.getCount() <= 0) {
            intakeQuery.close();
            // no logs for inserted date
            return lastDay;
        }

        intakeQuery.moveToFirst();
        // LastIntakeTimeQuery defines no index constant, so the column is looked up by name.
        lastDay = intakeQuery.getLong(intakeQuery.getColumnIndex("intake_date_time"));
        intakeQuery.close();

        if (lastDay == 0) {
            return System.currentTimeMillis();
        }
        else
        {
            return lastDay;
        }
    }

    public static StatisticData getStatisticData(Context context, DiaryDay fromDay, DiaryDay toDay) {
        return getStatisticData(context, fromDay, toDay, null);
    }

    /**
     * Walks diary days from fromDay through toDay inclusive, with one reporter tick per day. The
     * average balance divides summed intake by summed targets, not the mean of daily balances.
     * Example: 1000 of 2000 plus 3000 of 2000 gives 4000 / 4000 = 100. A fromDay after toDay gives
     * empty data with balance 0 and therefore level 30.
     */
    public static StatisticData getStatisticData(Context context, DiaryDay fromDay, DiaryDay toDay, ExportProgressReporter reporter) {
        StatisticData data = new StatisticData();

        if (fromDay.getDiaryDayStartTime() <= toDay.getDiaryDayStartTime()) {
            DiaryDay currentDay = fromDay;

            while (toDay.getDiaryDayStartTime() >= currentDay.getDiaryDayStartTime()) {

                int totalDayAmount = getSumIntakeAmountOfDay(context, currentDay);
                int target = HydrationUtils.getDailyTargetAmount(context, currentDay);
                int dayBalance = HydrationUtils.getBalanceOfDay(totalDayAmount, target);
                int successLevel = HydrationUtils.getDaySuccessLevel(dayBalance);
                int targetColor = HydrationUtils.getTargetColor(context, successLevel);

                // add total day to list
                data.addStatisticDay(new StatisticDay(totalDayAmount, target, currentDay, targetColor));

                if (reporter != null) {
                    reporter.Increase();
                }

                currentDay = currentDay.getNextDiaryDay(context);
            }
        }

        if (data.getDaysCount() > 0 && data.getSumIntake() > 0) {
            // Integer division, so 5000 ml over 3 days gives 1666.
            data.setAverageIntake(data.getSumIntake() / data.getDaysCount());
        }

        data.setAverageBalance(HydrationUtils.getBalanceOfDay(data.getSumIntake(), data.getSumTarget()));
        data.setSuccessLevel(HydrationUtils.getDaySuccessLevel(data.getAverageBalance()));
        data.setTargetColor(HydrationUtils.getTargetColor(context, data.getSuccessLevel()));

        return data;
    }

    public static Drawable getCupSizeDrawable(Context context, int cupSize, boolean setDrawableLevel) {
        return getCupSizeDrawable(context, cupSize, setDrawableLevel, context.getResources().getColor(R.color.completed_145));
    }

    public static Drawable getCupSizeDrawable(Context context, int cupSize, boolean setDrawableLevel, int color) {
        return getCupSizeDrawable(context, cupSize, setDrawableLevel, color, false);
    }

    /**
     * Buckets pick an outline or plain image plus a fill image by cup size and unit type (1 = ml,
     * 2 = fl oz). In ml a size of 0 or below skips the first bucket and lands in the 330 bucket.
     * Any other unit type falls through to the cups images. Layered puts the clipped fill below
     * the outline; otherwise the clipped fill sits above the plain image. When layered, the
     * largest bucket and sizes beyond every bucket have no fill, so only the outline is returned.
     */
    public static Drawable getCupSizeDrawable(Context context, int cupSize, boolean setDrawableLevel, int color, boolean isLayered) {
        Drawable layer1Drawable = null;
        Drawable layer2Drawable = null;
        Drawable resultDrawable = null;

        Drawable d = null;

        int unitType = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

        // ml
        if (unitType == 1) {
            if (cupSize > 0 && cupSize <= 10) {
                // 10ml Cup
                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_10_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_10);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_10_fill);
            } else if (cupSize <= 330) {

                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_330_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_330);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_330_fill);
            } else if (cupSize <= 500) {
                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_500_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_500);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_500_fill);
            } else if (cupSize <= 2000) {

                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_2000_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_2000);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_2000_fill);

            } else if (cupSize <= 10000) {
                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cups_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cups);
                }
                if (!isLayered) {
                    layer2Drawable = context.getResources().getDrawable(R.drawable.cups_fill);
                }
            }
        }
        // fl.Oz
        else if (unitType == 2) {
            if (cupSize <= 30) {
                // 1oz Cup
                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_10_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_10);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_10_fill);
            } else if (cupSize <= 355) {

                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_330_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_330);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_330_fill);
            } else if (cupSize <= 473) {

                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_500_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_500);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_500_fill);
            } else if (cupSize <= 2366) {

                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_2000_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cupsize_2000);
                }
                layer2Drawable = context.getResources().getDrawable(R.drawable.cupsize_2000_fill);
            } else if (cupSize <= 30000) {

                if (isLayered) {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cups_outline);
                } else {
                    layer1Drawable = context.getResources().getDrawable(R.drawable.cups);
                }
                if (!isLayered) {
                    layer2Drawable = context.getResources().getDrawable(R.drawable.cups_fill);
                }
            }
        }

        if (layer1Drawable == null || layer2Drawable == null) {
            if (isLayered) {
                layer1Drawable = context.getResources().getDrawable(R.drawable.cups_outline);
            } else {
                layer1Drawable = context.getResources().getDrawable(R.drawable.cups);
            }
            if (!isLayered) {
                layer2Drawable = context.getResources().getDrawable(R.drawable.cups_fill);
            }
        }

        // without a fill drawable only the outline is returned
        resultDrawable = layer1Drawable;

        if (layer1Drawable != null && layer2Drawable != null) {
            // tint a mutable copy of the fill drawable
            d = layer2Drawable;

            // mutate() gives this drawable its own state, so the MULTIPLY tint does not change
            // other drawables loaded from the same resource.
            d = d.mutate();
            d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            if (isLayered) {
                resultDrawable = new LayerDrawable(new Drawable[]{new ClipDrawable(d, Gravity.BOTTOM, ClipDrawable.VERTICAL), layer1Drawable});
                if (setDrawableLevel) {
                    // setLevel on the LayerDrawable reaches the ClipDrawable, which reveals the
                    // fill from the bottom in proportion to level / 10000.
                    resultDrawable.setLevel(HydrationUtils.getCupSizeDrawableLevel(context, cupSize));
                }
            } else {
                resultDrawable = new LayerDrawable(new Drawable[]{layer1Drawable, new ClipDrawable(d, Gravity.BOTTOM, ClipDrawable.VERTICAL)});
                if (setDrawableLevel) {
                    resultDrawable.setLevel(HydrationUtils.getCupSizeDrawableLevel(context, cupSize));
                }
            }
        }

        return resultDrawable;
    }

    /**
     * Gets the drawable for a specific cupsize for the menu.
     *
     * @param context    the context
     * @param cupSize    the cupsize
     * @return           the drawable
     */
    public static Drawable getMenuCupSizeDrawable(Context context, int cupSize, boolean setDrawableLevel) {
        Drawable layer1Drawable = null;
        Drawable layer2Drawable = null;

        int unitType = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

        // ml
        if (unitType == 1) {
            if (cupSize > 0 && cupSize <= 10) {
                // 10ml Cup
                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_1);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_1_fill);
            } else if (cupSize <= 330) {
                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_2);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_2_fill);
            } else if (cupSize <= 500) {
                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_3);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_3_fill);
            } else if (cupSize <= 2000) {
                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_4);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_4_fill);
            } else if (cupSize <= 10000) {
                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_5);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_5_fill);
            }
        }
        // fl.Oz
        else if (unitType == 2) {
            if (cupSize <= 30) {
                // 1oz Cup
                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_1);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_1_fill);
            } else if (cupSize <= 355) {

                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_2);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_2_fill);
            } else if (cupSize <= 473) {

                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_3);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_3_fill);
            } else if (cupSize <= 2366) {

                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_4);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_4_fill);
            } else if (cupSize <= 30000) {

                layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_5);
                layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_5_fill);
            }
        }

        if (layer1Drawable == null || layer2Drawable == null) {
            layer1Drawable = context.getResources().getDrawable(R.drawable.menu_cups_5);
            layer2Drawable = context.getResources().getDrawable(R.drawable.menu_cups_5_fill);
        }

        LayerDrawable resultDrawable = new LayerDrawable(new Drawable[]{layer1Drawable, new ClipDrawable(layer2Drawable, Gravity.BOTTOM, ClipDrawable.VERTICAL)});

        if (setDrawableLevel) {
            resultDrawable.setLevel(HydrationUtils.getMenuCupSizeDrawableLevel(context, cupSize));
        }

        return resultDrawable.getCurrent();
    }

    /**
     * Same scheme for the menu drawable, e.g. 500 ml gives 13.102 × 500 + 1722 = 8273. Sizes
     * outside every bucket keep 100000.
     */
    public static int getMenuCupSizeDrawableLevel(Context context, int cupSize)
    {
        int level = 100000;

        final int unitTypeId = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

        // ml
        if (unitTypeId == 1) {
            if (cupSize > 0 && cupSize <= 10) {
                level = Math.round((348.2f) * cupSize + 2091);
            } else if (cupSize <= 330) {
                level = Math.round((19.287878f) * cupSize + 1815);
            } else if (cupSize <= 500) {
                level = Math.round((13.102f) * cupSize + 1722);
            } else if (cupSize <= 2000) {
                level = Math.round((3.4175f) * cupSize + 1582);
            } else if (cupSize <= 10000) {
                level = Math.round((0.7936f) * cupSize + 1032);
            }
        }
        // fl.Oz
        else if (unitTypeId == 2) {
            if (cupSize <= 30) {
                level = Math.round((116.066666f) * cupSize + 2091);
            } else if (cupSize <= 355) {
                level = Math.round((17.929577f) * cupSize + 1815);
            } else if (cupSize <= 473) {
                level = Math.round((13.849895f) * cupSize + 1722);
            } else if (cupSize <= 2366) {
                level = Math.round((2.8888419f) * cupSize + 1582);
            } else if (cupSize <= 30000) {
                level = Math.round((0.26453334f) * cupSize + 1032);
            }
        }

        return level;
    }

    /**
     * A piecewise linear level per bucket. Example: 330 ml gives 23.218182 × 330 + 1260 ≈ 8922,
     * and 5000 ml gives 5000. Sizes outside every bucket keep 100000.
     */
    public static int getCupSizeDrawableLevel(Context context, int cupSize) {
        int level = 100000;

        int unitTypeId = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

        // ml
        if (unitTypeId == 1) {
            if (cupSize > 0 && cupSize <= 10) {
                level = Math.round((481.3f) * cupSize + 1546);
            } else if (cupSize <= 330) {
                level = Math.round((23.218182f) * cupSize + 1260);
            } else if (cupSize <= 500) {
                level = Math.round((15.61f) * cupSize + 1260);
            } else if (cupSize <= 2000) {
                level = Math.round((4.1085f) * cupSize + 1238);
            } else if (cupSize <= 10000) {
                level = Math.round((1f) * cupSize + 0);
            }
        }
        // fl.Oz
        else if (unitTypeId == 2) {
            if (cupSize <= 30) {
                level = Math.round((160.43333f) * cupSize + 1546);
            } else if (cupSize <= 355) {
                level = Math.round((21.5831f) * cupSize + 1260);
            } else if (cupSize <= 473) {
                level = Math.round((16.501057f) * cupSize + 1260);
            } else if (cupSize <= 2366) {
                level = Math.round((3.740913f) * cupSize + 574);
            } else if (cupSize <= 30000) {
                level = Math.round((0.33333334f) * cupSize + 0);
            }
        }

        return level;
    }

    /**
     * The resource name is the prefix + bucket + "_" + the rounded step within the bucket, at
     * least 1. Examples: 250 ml gives (250 - 10) / 40 = 6, so action_cup_size_330_6. 2000 ml gives
     * 1500 / 187.5 = 8, so action_cup_size_2000_8. Non-premium users get the "_pro" name when the
     * drink action is a pro feature. getIdentifier returns 0 when no drawable has the built name.
     */
    public static int getActionCupSizeDrawableId(Context context, int cupSize) {
        int unitTypeId = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

        String idString = "action_cup_size_";

        // ml
        if (unitTypeId == 1) {
            if (cupSize > 0 && cupSize <= 10) {
                int v = Math.round(cupSize / (float)2);
                idString += "10_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 330) {
                int v = Math.round((cupSize - 10) / (float)40);
                idString += "330_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 500) {
                int v = Math.round((cupSize - 330) / (float)28.333334);
                idString += "500_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 2000) {
                int v = Math.round((cupSize - 500) / (float)187.5);
                idString += "2000_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 30000) {
                int v = Math.round((cupSize - 2000) / (float)5600);
                idString += "30000_" + (v == 0 ? 1 : v);
            }
            else
            {
                idString += "30000_5";
            }
        }
        // fl.Oz
        else if (unitTypeId == 2) {
            if (cupSize <= 30) {
                int v = Math.round(cupSize / (float)6);
                idString += "10_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 355) {
                int v = Math.round((cupSize - 30) / (float)40.625);
                idString += "330_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 473) {
                int v = Math.round((cupSize - 355) / (float)19.666666);
                idString += "500_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 2366) {
                int v = Math.round((cupSize - 473) / (float)236.625);
                idString += "2000_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 30000) {
                int v = Math.round((cupSize - 2366) / (float)5526.8);
                idString += "3000_" + (v == 0 ? 1 : v);
            }
            else
            {
                idString += "3000_5";
            }
        }

        if (!AccountPreferences.getInstance(context).getIsPremium() && ConstUtils.getIsDrinkActionProFeature())
        {
            idString += "_pro";
        }

        return context.getResources().getIdentifier(idString, "drawable", context.getPackageName());
    }

    /**
     * Same naming as getActionCupSizeDrawableId, with the action_wear_cup_size_ prefix and no
     * "_pro" variant.
     */
    public static int getWearCupSizeDrawableId(Context context, int cupSize) {
        int unitTypeId = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

        String idString = "action_wear_cup_size_";

        // ml
        if (unitTypeId == 1) {
            if (cupSize > 0 && cupSize <= 10) {
                int v = Math.round(cupSize / (float)2);
                idString += "10_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 330) {
                int v = Math.round((cupSize - 10) / (float)40);
                idString += "330_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 500) {
                int v = Math.round((cupSize - 330) / (float)28.333334);
                idString += "500_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 2000) {
                int v = Math.round((cupSize - 500) / (float)187.5);
                idString += "2000_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 30000) {
                int v = Math.round((cupSize - 2000) / (float)5600);
                idString += "30000_" + (v == 0 ? 1 : v);
            }
            else
            {
                idString += "30000_5";
            }
        }
        // fl.Oz
        else if (unitTypeId == 2) {
            if (cupSize <= 30) {
                int v = Math.round(cupSize / (float)6);
                idString += "10_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 355) {
                int v = Math.round((cupSize - 30) / (float)40.625);
                idString += "330_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 473) {
                int v = Math.round((cupSize - 355) / (float)19.666666);
                idString += "500_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 2366) {
                int v = Math.round((cupSize - 473) / (float)236.625);
                idString += "2000_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 30000) {
                int v = Math.round((cupSize - 2366) / (float)5526.8);
                idString += "30000_" + (v == 0 ? 1 : v);
            }
            else
            {
                idString += "30000_5";
            }
        }

        LOGD("CUPSIZE", cupSize + ": " + idString);

        return context.getResources().getIdentifier(idString, "drawable", context.getPackageName());
    }

    /**
     * Same naming as getActionCupSizeDrawableId, with the ic_menu_cup_size_ prefix and no "_pro"
     * variant.
     */
    public static int getMenuCupSizeDrawableId(Context context, int cupSize) {
        int unitTypeId = AccountPreferences.getInstance(context).getDefaultUnitTypeId();

        String idString = "ic_menu_cup_size_";

        // ml
        if (unitTypeId == 1) {
            if (cupSize > 0 && cupSize <= 10) {
                int v = Math.round(cupSize / (float)2);
                idString += "10_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 330) {
                int v = Math.round((cupSize - 10) / (float)40);
                idString += "330_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 500) {
                int v = Math.round((cupSize - 330) / (float)28.333334);
                idString += "500_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 2000) {
                int v = Math.round((cupSize - 500) / (float)187.5);
                idString += "2000_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 30000) {
                int v = Math.round((cupSize - 2000) / (float)5600);
                idString += "30000_" + (v == 0 ? 1 : v);
            }
            else
            {
                idString += "30000_5";
            }
        }
        // fl.Oz
        else if (unitTypeId == 2) {
            if (cupSize <= 30) {
                int v = Math.round(cupSize / (float)6);
                idString += "10_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 355) {
                int v = Math.round((cupSize - 30) / (float)40.625);
                idString += "330_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 473) {
                int v = Math.round((cupSize - 355) / (float)19.666666);
                idString += "500_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 2366) {
                int v = Math.round((cupSize - 473) / (float)236.625);
                idString += "2000_" + (v == 0 ? 1 : v);
            } else if (cupSize <= 30000) {
                int v = Math.round((cupSize - 2366) / (float)5526.8);
                idString += "30000_" + (v == 0 ? 1 : v);
            }
            else
            {
                idString += "30000_5";
            }
        }

        return context.getResources().getIdentifier(idString, "drawable", context.getPackageName());
    }

    /**
     * Gets a value indicating whether a specified cupsize with a unit is marked as standard.
     *
     * @param cupSize the cupsize in ml or fl.Oz
     * @param unitTypeId the unit
     * @return true - if cupsize was marked as standard
     */
    public static boolean isCupSizeStandard(Context context, int cupSize, int unitTypeId) {
        // The selection already requires is_standard = 1, so any returned row means standard.
        boolean isStandard = false;

        // look up the cup size in the database
        Cursor cupSizeQuery = context.getContentResolver().query(CupSizes.CONTENT_URI, IsCupSizeStandardQuery.PROJECTION,
                "unit_type_id=? AND amount=? AND is_standard= 1", new String[]{String.valueOf(unitTypeId), String.valueOf(cupSize)}, null);

        if (cupSizeQuery == null) {
            // query failed
            return isStandard;
        }

        if (cupSizeQuery.getCount() <= 0) {
            cupSizeQuery.close();
            // no record for inserted cupsize and unit
            return isStandard;
        }

        cupSizeQuery.moveToFirst();
        isStandard = cupSizeQuery.getInt(IsCupSizeStandardQuery.IS_STANDARD) == 1;
        cupSizeQuery.close();

        return isStandard;
    }


    /**
     * Code reads these columns by position, so index constants and positional reads must match the
     * order of each PROJECTION.
     */
    private interface TargetAmountsDayQuery {
        String[] PROJECTION = {
                TargetAmounts.AMOUNT,
                TargetAmounts.WEIGHT_AMOUNT,
                TargetAmounts.WEIGHT_IS_STATIC,
                TargetAmounts.LIFESTYLE_AMOUNT,
                TargetAmounts.LIFESTYLE_IS_STATIC,
                TargetAmounts.WEATHER_AMOUNT,
                TargetAmounts.WEATHER_IS_STATIC
        };

        int _TOKEN = 4;
        int AMOUNT = 0;
        String ORDER_BY = "client_created_at DESC";
        String LIMIT = "1";
        /**
         * With ORDER_BY and LIMIT, this yields the single newest row created at or before the bound.
         */
        String SELECTION = "client_created_at<=? AND is_deleted=?";
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
    }

    private interface WeightQuery {
        String[] PROJECTION = {
                Weights.WEIGHT
        };

        String ORDER_BY = "client_created_at DESC";
        /**
         * Two arguments: the upper time bound, then the is_deleted value.
         */
        String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
    }

    private interface WeatherQuery {
        String[] PROJECTION = {
                Weather.TEMPERATURE
        };

        String ORDER_BY = "client_created_at DESC";
        String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
        /**
         * Both bounds are inclusive; pass the start, then the end.
         */
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
    }

    private interface LifestyleQuery {
        String[] PROJECTION = {
                Lifestyles.LIFESTYLE
        };

        String ORDER_BY = "client_created_at DESC";
        /**
         * Sorted by ORDER_BY, the first row is the latest entry at or before the bound.
         */
        String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
    }

    private interface DrinkLogsQuery {
        String[] PROJECTION = {
                DrinkLogs.AMOUNT,
                DrinkLogs.COLOR,
                DrinkLogs.INTAKE_DATE_TIME,
                DrinkLogs.CLIENT_CREATED_AT
        };

        int AMOUNT = 0;
        int COLOR = 1;
        int INTAKE_DATE_TIME = 2;
        int CLIENT_CREATED_AT = 3;

        int _TOKEN = 1;
        int CREATED = 3;
        String SELECTION = "is_deleted=?";
    }

    private interface DrinkLogsCountQuery {
        String[] PROJECTION = {
                "COUNT(" + DrinkLogs.AMOUNT + ")"
        };

        int COUNT = 0;

        int _TOKEN = 81;
        String SELECTION = "is_deleted=?";
    }

    private interface DrinkLogsSumAmountQuery {
        String[] PROJECTION = {
                "SUM(" + DrinkLogs.AMOUNT + ") AS TotalAmount"
        };

        int TOTAL_AMOUNT = 0;

        int _TOKEN = 2;
        /**
         * sum(amount) returns null, not 0, when no rows match.
         */
        int SUM_AMOUNT = 0;
        String SELECTION = "is_deleted=?";
    }

    private interface LastIntakeTimeQuery {
        String[] PROJECTION = {
                DrinkLogs.INTAKE_DATE_TIME,
        };

        int _TOKEN = 39;
        int LAST_INTAKE = 0;
        /**
         * Newest first with LIMIT 1 gives the latest intake, or no rows.
         */
        String ORDER_BY = "intake_date_time DESC";
        String LIMIT = "1";
        String SELECTION = "is_deleted=?";
    }

    private interface FirstIntakeTimeQuery {
        String[] PROJECTION = {
                DrinkLogs.INTAKE_DATE_TIME,
        };

        int INTAKE_DATE_TIME = 0;

        int _TOKEN = 4;
        int FIRST_INTAKE = 0;
        String ORDER_BY = "intake_date_time DESC";
        String LIMIT = "1";
        String SELECTION = "is_deleted=?";
    }

    private interface DashboardDataQuery {
        String[] PROJECTION = {
                "SUM(" + DrinkLogs.AMOUNT + ") AS TotalAmount",
                "MIN(" + DrinkLogs.INTAKE_DATE_TIME + ")",
        };

        int TOTAL_AMOUNT = 0;
        int INTAKE_DATE_TIME = 1;

        int _TOKEN = 37;
        /**
         * These indices follow PROJECTION order, so change both together.
         */
        int SUM_AMOUNT = 0;
        int FIRST_INTAKE = 1;
        String SELECTION = "is_deleted=?";
    }

    private interface DashboardDayOfWeekRankingQuery {
        /**
         * intake_date_time holds milliseconds and 'unixepoch' expects seconds, hence the division
         * by 1000.
         */
        String[] PROJECTION = {
                "SUM(" + DrinkLogs.AMOUNT + ") AS TotalIntake", // 0
                "STRFTIME('%w', " + DrinkLogs.INTAKE_DATE_TIME + " / 1000, 'unixepoch')" + " AS DateTime", // 1 day of week (0 = Sunday)
                DrinkLogs.CLIENT_CREATED_AT
        };

        int TOTAL_AMOUNT = 0;
        int DAY_OF_WEEK = 1;

        int _TOKEN = 38;
        int TOTAL_INTAKE_DAY_OF_WEEK = 0;
        String ORDER_BY = "TotalIntake DESC";
        String SELECTION = "is_deleted=?";
    }

    private interface IsCupSizeStandardQuery {
        String[] PROJECTION = {
                CupSizes.IS_STANDARD,
        };

        int IS_STANDARD = 0;

        int _TOKEN = 80;
        /**
         * Binds unit type id, then amount; only standard rows can match.
         */
        String SELECTION = "unit_type_id=? AND amount=? AND is_standard= 1";
    }
}
