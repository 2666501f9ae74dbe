/*
 * Plain public fields that the database mapper fills by their full names. Each part amount has a
 * matching fixed flag, and sumAmount is read as stored rather than added up here.
 */
package com.zalrano.hydrocoach.share.data.stores;

/**
 * A day's target as the beta layout stored it (users/&lt;uid&gt;/daily-targets/&lt;day&gt;, full-word
 * keys): its parts (weight and age, lifestyle, weather), whether each is fixed, and their sum;
 * entities.DailySummary(DailyTargetData) converts it.
 */
public class DailyTargetData {
    public Long day;
    public Long weightAndAgeAmount;
    public Boolean weightAndAgeIsStatic;
    public Long lifestyleAmount;
    public Boolean lifestyleIsStatic;
    public Long weatherAmount;
    public Boolean weatherIsStatic;
    public Long sumAmount;
    public Boolean sumAmountIsStatic;

    /**
     * The no-argument constructor the database mapper uses.
     */
    public DailyTargetData() {
    }

    public Long getSumAmount() {
        return sumAmount;
    }
}
