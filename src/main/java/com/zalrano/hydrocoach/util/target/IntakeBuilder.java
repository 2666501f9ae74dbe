/*
 * Wraps DailyTargetCalculator to build one day's DailySummary target. The constructor hands every
 * input to the calculator, and the with methods replace age, pregnancy or nursing and clear the
 * target's static flags. build returns the calculator's result. The with methods must be called
 * before build, because build reads the calculator they change.
 */
package com.zalrano.hydrocoach.util.target;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.utils.data.DataSource;

import app.target.DailyTargetCalculator;
import units.UnitType;

/**
 * The daily target of a day from its previous target and the day's weight, lifestyle, weather, pregnancy and
 * nursing, on the app's calculator (app.target.DailyTargetCalculator). A changed age, pregnancy or nursing counts in
 * the target: its weight part and the whole target are worked out again, as the app's profile page does.
 */
public class IntakeBuilder {

    private final DailyTargetCalculator calculator;

    /**
     * The day contributes only its window, and unitTypeId is turned into a unit through
     * UnitType.fromValue.
     */
    public IntakeBuilder(DataSource day, DailySummary previous, int unitTypeId, Integer age, WaterEntry weight,
                         LifestyleEntity lifestyle, WeatherData weather, PregnancyEntity pregnancy, NursingEntity nursing) {
        calculator = new DailyTargetCalculator(day.window, previous, UnitType.fromValue(unitTypeId), age, weight, lifestyle,
                weather, pregnancy, nursing);
    }

    public IntakeBuilder withAge(Integer age) {
        calculator.age = age;
        return recalculated();
    }

    public IntakeBuilder withPregnancy(PregnancyEntity pregnancy) {
        calculator.pregnancy = pregnancy;
        return recalculated();
    }

    public IntakeBuilder withNursing(NursingEntity nursing) {
        calculator.nursing = nursing;
        return recalculated();
    }

    /**
     * Both static flags are cleared, so the weight-and-age part and the summed amount are not held
     * at their stored values when build runs. The method returns this so that with calls can be
     * chained before build.
     */
    private IntakeBuilder recalculated() {
        calculator.target.setWeightAndAgeIsStatic(false);
        calculator.target.setSumAmountIsStatic(false);
        return this;
    }

    public DailySummary build() {
        return calculator.build();
    }
}
