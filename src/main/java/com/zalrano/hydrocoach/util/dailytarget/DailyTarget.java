/*
 * Holds one diary day's hydration target as a total plus three parts (weight, lifestyle, weather),
 * a flag per part telling whether it is fixed, and the weight, lifestyle and weather inputs. The
 * context constructor builds the DiaryDay and starts from account preferences and defaults. It
 * then replaces them with the newest provider row created no later than the diary day's end.
 * setWeightAmount recomputes the non-static lifestyle and weather parts, and each amount setter
 * resets the total to the sum of the three parts. DailyTargetQuery supplies the projection,
 * selection and sort order for that query.
 */
package com.zalrano.hydrocoach.util.dailytarget;

import android.content.Context;
import android.database.Cursor;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract.DailyTargets;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.ConstUtils.DefaultSettings;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

public class DailyTarget {

    // ------------------------------------------------------------------------------------------
    // DAILY TARGET DATA
    // ------------------------------------------------------------------------------------------
    private DiaryDay diaryDay;

    /**
     * Total target. Constructors store it as read or as passed. The three amount setters overwrite
     * it with weightAmount + lifestyleAmount + weatherAmount.
     */
    private int targetAmount;

    /**
     * Parts of the total; the amount setters add these three to rebuild targetAmount.
     */
    private int weightAmount;
    private int lifestyleAmount;
    private int weatherAmount;

    /**
     * When lifestyleIsStatic or weatherIsStatic is false, setWeightAmount recalculates that part
     * from the new weight amount. When it is true, that part is left as stored.
     */
    private boolean weightIsStatic;
    private boolean lifestyleIsStatic;
    private boolean weatherIsStatic;

    /**
     * Inputs behind the parts; weather holds the value ConstUtils.getWeatherFromTemperature
     * returns for the stored temperature, or 20 when no row is found.
     */
    private int weight;
    private int lifestyle;
    private int weather;

    /**
     * Set only by the context constructor from preferences and passed to HydrationUtils in
     * setWeightAmount; the value-based constructor leaves it at 0.
     */
    private int unitSystem;

    /**
     * Works on locals first and copies them into the fields at the end. Whatever the query yields,
     * or fails to yield, the object is always fully built.
     */
    public DailyTarget(Context context, long day) {
        DiaryDay diaryDay = new DiaryDay(context, day);

        // Fallbacks for a day with no stored row: the preference default total, zero parts,
        // non-static flags, and weight and lifestyle from preferences.
        int defaultDailyTargetAmount = ConstUtils.DefaultSettings.getDefaultDailyTargetAmount(
                AccountPreferences.getInstance(context));
        int weightAmount = 0;
        int lifestyleAmount = 0;
        int weatherAmount = 0;
        boolean weightIsStatic = false;
        boolean lifestyleIsStatic = false;
        boolean weatherIsStatic = false;
        int weight = AccountPreferences.getInstance(context).getWeight();
        int lifestyle = AccountPreferences.getInstance(context).getLifeStyle();
        int weather = 20;

        Cursor cursor = null;

        try {
            // The diary day's end time goes into the URI and into each of the four placeholders of
            // SELECTION_DAY. Each joined table then contributes only records created by the end of
            // that diary day.
            cursor = context.getContentResolver().query(
                    HydrocoachContract.DailyTargets.buildDailyTargetDayUri(diaryDay.getDiaryDayEndTime()),
                    DailyTarget.DailyTargetQuery.PROJECTION,
                    DailyTarget.DailyTargetQuery.SELECTION_DAY,
                    new String[]{
                            String.valueOf(diaryDay.getDiaryDayEndTime()),
                            String.valueOf(diaryDay.getDiaryDayEndTime()),
                            String.valueOf(diaryDay.getDiaryDayEndTime()),
                            String.valueOf(diaryDay.getDiaryDayEndTime())
                    },
                    DailyTarget.DailyTargetQuery.SORT_ORDER);

            // With no rows the defaults stand. Otherwise the first row is the newest, because
            // SORT_ORDER sorts every table's creation time descending.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                defaultDailyTargetAmount = cursor.getInt(
                        cursor.getColumnIndex("amount"));

                weightAmount = cursor.getInt(
                        cursor.getColumnIndex("weight_amount"));
                lifestyleAmount = cursor.getInt(
                        cursor.getColumnIndex("lifestyle_amount"));
                weatherAmount = cursor.getInt(
                        cursor.getColumnIndex("weather_amount"));

                // Flags are stored as integers; any non-zero value reads as true.
                weightIsStatic = cursor.getInt(
                        cursor.getColumnIndex("weight_is_static")) != 0;
                lifestyleIsStatic = cursor.getInt(
                        cursor.getColumnIndex("lifestyle_is_static")) != 0;
                weatherIsStatic = cursor.getInt(
                        cursor.getColumnIndex("weather_is_static")) != 0;

                weight = cursor.getInt(
                        cursor.getColumnIndex("weight"));
                lifestyle = cursor.getInt(
                        cursor.getColumnIndex("lifestyle"));
                weather = ConstUtils.getWeatherFromTemperature(cursor.getInt(
                        cursor.getColumnIndex("temperature")));
            }
        } catch (Exception ex) {
            // Any failure during the query or column reads is logged at debug level and swallowed.
            // Locals assigned before the failure keep their new values, and the rest keep their
            // defaults.
            LogUtils.LOGD(DailyTarget.class.getSimpleName(), ex.getMessage());
        } finally {
            // Runs on success and on failure, so the cursor is released on every path.
            if (cursor != null) {
                cursor.close();
            }
        }

        this.diaryDay = diaryDay;
        this.targetAmount = defaultDailyTargetAmount;
        this.weightAmount = weightAmount;
        this.lifestyleAmount = lifestyleAmount;
        this.weatherAmount = weatherAmount;
        this.weightIsStatic = weightIsStatic;
        this.lifestyleIsStatic = lifestyleIsStatic;
        this.weatherIsStatic = weatherIsStatic;
        this.weight = weight;
        this.lifestyle = lifestyle;
        this.weather = weather;
        // unitSystem is read here rather than from the row, so it reflects the current preference
        // and not the day's stored data.
        this.unitSystem = AccountPreferences.getInstance(context).getDefaultUnitTypeId();
    }

    /**
     * Stores every value as given, without querying or checking that targetAmount equals the three
     * parts; unitSystem stays 0.
     */
    public DailyTarget(DiaryDay diaryDay, int targetAmount,
                       int weightAmount, int lifestyleAmount, int weatherAmount,
                       boolean weightIsStatic, boolean lifestyleIsStatic, boolean weatherIsStatic,
                       int weight, int lifestyle, int weather) {
        this.diaryDay = diaryDay;
        this.targetAmount = targetAmount;
        this.weightAmount = weightAmount;
        this.lifestyleAmount = lifestyleAmount;
        this.weatherAmount = weatherAmount;
        this.weightIsStatic = weightIsStatic;
        this.lifestyleIsStatic = lifestyleIsStatic;
        this.weatherIsStatic = weatherIsStatic;
        this.weight = weight;
        this.lifestyle = lifestyle;
        this.weather = weather;
    }

    public DiaryDay getDiaryDay() {
        return diaryDay;
    }

    public void setDiaryDay(DiaryDay diaryDay) {
        this.diaryDay = diaryDay;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(int targetAmount) {
        this.targetAmount = targetAmount;
    }

    public int getWeightAmount() {
        return weightAmount;
    }

    /**
     * Example: lifestyle static at 300, weather dynamic, new weight amount 2000. weatherAmount
     * becomes HydrationUtils.getWeatherAmount(2000, weather, unitSystem), and the total becomes
     * 2000 + 300 + that value.
     */
    public void setWeightAmount(int weightAmount) {
        this.weightAmount = weightAmount;

        // if lifestyleAmount and/or weatherAmount are dynamically calculated, update them
        if(!this.lifestyleIsStatic) {
            this.lifestyleAmount = HydrationUtils.getLifestyleAmount(this.weightAmount, this.lifestyle, this.unitSystem);
        }
        if(!this.weatherIsStatic) {
            this.weatherAmount = HydrationUtils.getWeatherAmount(this.weightAmount, this.weather, this.unitSystem);
        }

        // update target amount
        this.targetAmount = this.weightAmount + this.lifestyleAmount + this.weatherAmount;
    }

    public int getLifestyleAmount() {
        return lifestyleAmount;
    }

    /**
     * Does not consult lifestyleIsStatic; it only replaces this part and re-sums, e.g. 2000 + 500
     * + 250 = 2750.
     */
    public void setLifestyleAmount(int lifestyleAmount) {
        this.lifestyleAmount = lifestyleAmount;

        // update target amount
        this.targetAmount = this.weightAmount + this.lifestyleAmount + this.weatherAmount;
    }

    public int getWeatherAmount() {
        return weatherAmount;
    }

    /**
     * Like setLifestyleAmount: replaces only the weather part and re-sums, whatever
     * weatherIsStatic says.
     */
    public void setWeatherAmount(int weatherAmount) {
        this.weatherAmount = weatherAmount;

        // update target amount
        this.targetAmount = this.weightAmount + this.lifestyleAmount + this.weatherAmount;
    }

    public boolean getWeightIsStatic() {
        return weightIsStatic;
    }

    /**
     * The flag setters only store the flag. The amounts are not recomputed until the next
     * setWeightAmount reads the lifestyle and weather flags.
     */
    public void setWeightIsStatic(boolean weightIsStatic) {
        this.weightIsStatic = weightIsStatic;
    }

    public boolean getLifestyleIsStatic() {
        return lifestyleIsStatic;
    }

    public void setLifestyleIsStatic(boolean lifestyleIsStatic) {
        this.lifestyleIsStatic = lifestyleIsStatic;
    }

    public boolean getWeatherIsStatic() {
        return weatherIsStatic;
    }

    public void setWeatherIsStatic(boolean weatherIsStatic) {
        this.weatherIsStatic = weatherIsStatic;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * The input setters only store the value and do not recompute any amount. setWeightAmount
     * reads lifestyle and weather but not weight.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getLifestyle() {
        return lifestyle;
    }

    public void setLifestyle(int lifestyle) {
        this.lifestyle = lifestyle;
    }

    public int getWeather() {
        return weather;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    /**
     * Column names are qualified by table because the provider query joins target_amounts,
     * weights, lifestyles and weather.
     */
    public static interface DailyTargetQuery {

        String[] PROJECTION = {
                "target_amounts.amount",
                "target_amounts.weight_amount",
                "target_amounts.lifestyle_amount",
                "target_amounts.weather_amount",
                "target_amounts.weight_is_static",
                "target_amounts.lifestyle_is_static",
                "target_amounts.weather_is_static",
                "weights.weight",
                "lifestyles.lifestyle",
                "weather.temperature"
        };

        /**
         * The four placeholders bind in order to target_amounts, weights, lifestyles and weather.
         * Each table is bounded by creation time and has rows flagged deleted excluded.
         */
        String SELECTION_DAY =
                "target_amounts.client_created_at<=?" + " AND "
                        + "weights.client_created_at<=?" + " AND "
                        + "lifestyles.client_created_at<=?" + " AND "
                        + "weather.client_created_at<=?" + " AND "
                        + "target_amounts.is_deleted=0" + " AND "
                        + "weights.is_deleted=0" + " AND "
                        + "lifestyles.is_deleted=0" + " AND "
                        + "weather.is_deleted=0";
        /**
         * Takes two arguments, an inclusive lower and upper bound on an unqualified
         * client_created_at column.
         */
        String SET_SELECTION = "client_created_at>=?"
                + " AND " + "client_created_at<=?";
        String ORDER_BY = "client_created_at DESC";
        /**
         * Newest first for each table in turn, so a reader taking only the first row gets the
         * latest target together with the latest matching inputs.
         */
        String SORT_ORDER = "target_amounts.client_created_at DESC"
                + ", " + "weights.client_created_at DESC"
                + ", " + "lifestyles.client_created_at DESC"
                + ", " + "weather.client_created_at DESC";
    }
}
