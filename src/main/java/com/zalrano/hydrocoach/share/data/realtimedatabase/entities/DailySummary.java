/*
 * Holds one day's target amount as three part amounts and a sum, each paired with an is-static
 * flag and stored under a short key, while the day itself is kept out of the stored record by
 * @Exclude. Every constructor ends in the nine-argument one, which turns the day into epoch
 * milliseconds at the start of that day. recalculateSumAmount rebuilds the sum from the parts, and
 * the static getSumAmountSafely reads the sum back in a requested unit, substituting a per-unit
 * default when the summary or its sum is missing or not positive. The flag getters report null as
 * false.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.zalrano.hydrocoach.share.data.stores.DailyTargetData;
import org.joda.time.DateTime;

import units.UnitConverter;
import units.UnitType;

public class DailySummary {
    /**
     * Each flag key is its amount key with S appended; changing a key changes where the database
     * mapper reads and writes that value, so records already stored under the old key would no
     * longer map onto the field.
     */
    public static final String WEIGHT_AND_AGE_AMOUNT_KEY = "wgt";
    public static final String WEIGHT_AND_AGE_IS_STATIC_KEY = "wgtS";
    public static final String LIFESTYLE_AMOUNT_KEY = "lfstl";
    public static final String LIFESTYLE_IS_STATIC_KEY = "lfstlS";
    public static final String WEATHER_AMOUNT_KEY = "wtr";
    public static final String WEATHER_IS_STATIC_KEY = "wtrS";
    public static final String SUM_AMOUNT_KEY = "sm";
    public static final String SUM_AMOUNT_IS_STATIC_KEY = "smS";

    /**
     * Epoch milliseconds of the day; being excluded, a summary read from the database has no day
     * until setDay or withDay is called. Constructors and withDay(DateTime) round it to the start
     * of the day, but setDay and withDay(long) store the value unchanged.
     */
    @Exclude
    private Long day = null;
    @PropertyName(WEIGHT_AND_AGE_AMOUNT_KEY)
    private Long weightAndAgeAmount = null;
    @PropertyName(WEIGHT_AND_AGE_IS_STATIC_KEY)
    private Boolean weightAndAgeIsStatic = null;
    @PropertyName(LIFESTYLE_AMOUNT_KEY)
    private Long lifestyleAmount = null;
    @PropertyName(LIFESTYLE_IS_STATIC_KEY)
    private Boolean lifestyleIsStatic = null;
    @PropertyName(WEATHER_AMOUNT_KEY)
    private Long weatherAmount = null;
    @PropertyName(WEATHER_IS_STATIC_KEY)
    private Boolean weatherIsStatic = null;

    @PropertyName(SUM_AMOUNT_KEY)
    private Long sumAmount = null;
    @PropertyName(SUM_AMOUNT_IS_STATIC_KEY)
    private Boolean sumAmountIsStatic = null;

    public DailySummary() {
    }

    /**
     * All other constructors delegate here; amounts and flags are stored as given, including null.
     */
    public DailySummary(DateTime day, Long weightAndAgeAmount, Boolean weightAndAgeIsStatic, Long lifestyleAmount,
                        Boolean lifestyleIsStatic, Long weatherAmount, Boolean weatherIsStatic, Long sumAmount,
                        Boolean sumAmountIsStatic) {
        // A null day means the current time; either way the time of day is dropped in the
        // DateTime's zone, so 14:30 on some day becomes that day's midnight and only its millis
        // are kept.
        this.day = (day == null ? new DateTime() : day).withTimeAtStartOfDay().getMillis();

        this.weightAndAgeAmount = weightAndAgeAmount;
        this.weightAndAgeIsStatic = weightAndAgeIsStatic;
        this.lifestyleAmount = lifestyleAmount;
        this.lifestyleIsStatic = lifestyleIsStatic;
        this.sumAmount = sumAmount;
        this.sumAmountIsStatic = sumAmountIsStatic;
        this.weatherAmount = weatherAmount;
        this.weatherIsStatic = weatherIsStatic;
    }

    public DailySummary(DailySummary toClone) {
        // The stored day is turned back into a DateTime so the main constructor rounds it again;
        // toClone must not be null here, since getDay is called on it before any null check.
        this(toClone, new DateTime(toClone.getDay()));
    }

    public DailySummary(DailySummary toClone, DateTime withDay) {
        // A null toClone yields empty amounts and flags on the given day. Flags are copied through
        // the boolean getters, so a null flag in the source becomes false in the copy.
        this(withDay,
                toClone == null ? null : toClone.getWeightAndAgeAmount(),
                toClone == null ? null : toClone.getWeightAndAgeIsStatic(),
                toClone == null ? null : toClone.getLifestyleAmount(),
                toClone == null ? null : toClone.getLifestyleIsStatic(),
                toClone == null ? null : toClone.getWeatherAmount(),
                toClone == null ? null : toClone.getWeatherIsStatic(),
                toClone == null ? null : toClone.getSumAmount(),
                toClone == null ? null : toClone.getSumAmountIsStatic());
    }

    @PropertyName(SUM_AMOUNT_KEY)
    public Long getSumAmount() {
        return sumAmount;
    }

    @PropertyName(SUM_AMOUNT_IS_STATIC_KEY)
    public boolean getSumAmountIsStatic() {
        return sumAmountIsStatic != null && sumAmountIsStatic;
    }

    public static long getDefaultDailyTarget(UnitType unitType) {
        // US units take the value UnitConverter.fromUsValue gives for 70.0; every other unit type
        // gets the fixed constant.
        return (unitType == UnitType.US) ? UnitConverter.fromUsValue(70.0) : 2000000000L;
    }

    public static long getSumAmountSafely(DailySummary dailySummary, UserProfile userProfile) {
        return getSumAmountSafely(dailySummary, UserProfile.getUnitTypeSafely(userProfile));
    }

    public static long getSumAmountSafely(DailySummary dailySummary, UnitType unitType){
        // A missing summary, a null sum or a sum of 0 or below all yield
        // getDefaultDailyTarget(unitType), so a summary whose sum was never calculated still gives
        // a target. Otherwise the stored sum goes through UnitConverter.convert for unitType.
        if ((dailySummary == null) || (dailySummary.getSumAmount() == null) || (dailySummary.getSumAmount() <= 0)) {
            return getDefaultDailyTarget(unitType);
        }
        return UnitConverter.convert(unitType, dailySummary.getSumAmount());
    }

    @Exclude
    public long getLifestyleAmount(long defaultValue) {
        // Returns the stored part, or defaultValue when it is null; recalculateSumAmount passes 0
        // so a missing part adds nothing. The weather and weight-and-age variants work the same
        // way.
        return this.lifestyleAmount == null ? defaultValue : this.lifestyleAmount;
    }

    @PropertyName(LIFESTYLE_AMOUNT_KEY)
    public Long getLifestyleAmount() {
        return lifestyleAmount;
    }

    @PropertyName(LIFESTYLE_IS_STATIC_KEY)
    public boolean getLifestyleIsStatic() {
        return lifestyleIsStatic != null && lifestyleIsStatic;
    }

    @Exclude
    public long getWeatherAmount(long defaultValue) {
        return this.weatherAmount == null ? defaultValue : this.weatherAmount;
    }

    @PropertyName(WEATHER_AMOUNT_KEY)
    public Long getWeatherAmount() {
        return weatherAmount;
    }

    @PropertyName(WEATHER_IS_STATIC_KEY)
    public boolean getWeatherIsStatic() {
        return weatherIsStatic != null && weatherIsStatic;
    }

    @Exclude
    public long getWeightAndAgeAmount(long defaultValue) {
        return this.weightAndAgeAmount == null ? defaultValue : this.weightAndAgeAmount;
    }

    @PropertyName(WEIGHT_AND_AGE_AMOUNT_KEY)
    public Long getWeightAndAgeAmount() {
        return weightAndAgeAmount;
    }

    @PropertyName(WEIGHT_AND_AGE_IS_STATIC_KEY)
    public boolean getWeightAndAgeIsStatic() {
        return weightAndAgeIsStatic != null && weightAndAgeIsStatic;
    }

    @Exclude
    public void recalculateSumAmount(UnitType unitType){
        // The parts are added as stored, so the total is converted to unitType only when read. The
        // flags are not consulted, and sumAmountIsStatic is left as it was.
        long total = this.getWeightAndAgeAmount(0);
        total += this.getLifestyleAmount(0);
        total += this.getWeatherAmount(0);
        // Example: parts 1500, null and 250 give a sum of 1750. The long addition does not guard
        // against overflow.
        this.sumAmount = total;
    }

    @Exclude
    public void setDay(Long day) {
        this.day = day;
    }

    @PropertyName(SUM_AMOUNT_KEY)
    public void setSumAmount(Long sumAmount) {
        this.sumAmount = sumAmount;
    }

    @PropertyName(SUM_AMOUNT_IS_STATIC_KEY)
    public void setSumAmountIsStatic(Boolean sumAmountIsStatic) {
        this.sumAmountIsStatic = sumAmountIsStatic;
    }

    @PropertyName(LIFESTYLE_AMOUNT_KEY)
    public void setLifestyleAmount(Long lifestyleAmount) {
        this.lifestyleAmount = lifestyleAmount;
    }

    @PropertyName(LIFESTYLE_IS_STATIC_KEY)
    public void setLifestyleIsStatic(Boolean lifestyleIsStatic) {
        this.lifestyleIsStatic = lifestyleIsStatic;
    }

    @PropertyName(WEATHER_AMOUNT_KEY)
    public void setWeatherAmount(Long weatherAmount) {
        this.weatherAmount = weatherAmount;
    }

    @PropertyName(WEATHER_IS_STATIC_KEY)
    public void setWeatherIsStatic(Boolean weatherIsStatic) {
        this.weatherIsStatic = weatherIsStatic;
    }

    @PropertyName(WEIGHT_AND_AGE_AMOUNT_KEY)
    public void setWeightAndAgeAmount(Long weightAndAgeAmount) {
        this.weightAndAgeAmount = weightAndAgeAmount;
    }

    @PropertyName(WEIGHT_AND_AGE_IS_STATIC_KEY)
    public void setWeightAndAgeIsStatic(Boolean weightAndAgeIsStatic) {
        this.weightAndAgeIsStatic = weightAndAgeIsStatic;
    }

    @Exclude
    public DailySummary withDay(DateTime day) {
        // Rounds to the start of the day before storing, like the constructors; day must not be
        // null. Both withDay overloads change this object and return it rather than a copy.
        return withDay(day.withTimeAtStartOfDay().getMillis());
    }

    @Exclude
    public DailySummary withDay(long day) {
        this.day = day;
        return this;
    }

    @Exclude
    public Long getDay() {
        return day;
    }


    /** A day's target of the beta layout (V4BetaPerfOptiActivity's conversion). */
    public DailySummary(DailyTargetData target) {
        // A null target day becomes the current day through the main constructor; target itself
        // must not be null.
        this(target.day == null ? null : new DateTime(target.day), target.weightAndAgeAmount, target.weightAndAgeIsStatic,
                target.lifestyleAmount, target.lifestyleIsStatic, target.weatherAmount, target.weatherIsStatic,
                target.sumAmount, target.sumAmountIsStatic);
    }
}
