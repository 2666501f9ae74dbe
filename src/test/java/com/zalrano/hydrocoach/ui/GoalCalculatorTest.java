/*
 * Fills in the goal calculator's pages as a user would and reads the resulting goals from view
 * tags keyed by R.id.goal_value. Each step writes input into the page fragment taken from
 * pagerAdapter.getItem, clicks the shared extended_fab and idles the looper. After that the pager
 * must be one page further on: 0 to 1 via the intensity button, 1 to 2 after the weight, 2 to 3
 * after the age. The tags carry millilitres scaled by 1000000, the same scale as the goals stored
 * elsewhere.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.elteren.pages.ElteRenAgeFragment;
import app.elteren.pages.GoalWeightFragment;
import units.UnitType;

import static org.junit.Assert.assertEquals;

/**
 * The goal calculator's pages as a user fills them in (active, 70 kg, 30 years) lead to the
 * finish page's computed goal: 1590 ml for weight and age, 520 ml for the lifestyle.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalCalculatorTest {
    @Test
    public void pagesComputeTheGoal() {
        ElteRenActivity calculator = startCalculator();

        // Choosing an intensity advances the pager by itself; the first page needs no fab press.
        calculator.findViewById(R.id.goal_activity_intensity_high_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, calculator.pager.getCurrentItem());

        GoalWeightFragment weightPage = (GoalWeightFragment) calculator.pagerAdapter.getItem(1);
        weightPage.weightInput.getEditText().setText("70");
        calculator.findViewById(R.id.extended_fab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, calculator.pager.getCurrentItem());

        ElteRenAgeFragment agePage = (ElteRenAgeFragment) calculator.pagerAdapter.getItem(2);
        agePage.agePicker.getEditText().setText("30");
        calculator.findViewById(R.id.extended_fab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, calculator.pager.getCurrentItem());

        TextView goal = calculator.findViewById(R.id.goal_value_text);
        // 1590 ml for weight and age plus 520 ml for the lifestyle gives 2110 ml; scaled by
        // 1000000, the tag must hold 2110000000.
        assertEquals(2110L * 1000000L, ((Long) goal.getTag(R.id.goal_value)).longValue());
    }

    @Test
    public void lowerButtonOffersTheSmallerGoal() {
        ElteRenActivity calculator = startCalculator();
        calculator.findViewById(R.id.goal_activity_intensity_high_button).performClick();
        ShadowLooper.idleMainLooper();
        ((GoalWeightFragment) calculator.pagerAdapter.getItem(1)).weightInput.getEditText().setText("70");
        calculator.findViewById(R.id.extended_fab).performClick();
        ShadowLooper.idleMainLooper();
        ((ElteRenAgeFragment) calculator.pagerAdapter.getItem(2)).agePicker.getEditText().setText("30");
        calculator.findViewById(R.id.extended_fab).performClick();
        ShadowLooper.idleMainLooper();

        // next to the 2110 ml goal, the lower button offers 1750 ml and the higher one 2000 ml
        assertEquals(1750L * 1000000L, ((Long) calculator.findViewById(R.id.goal_lower_button).getTag(R.id.goal_value)).longValue());
        // Both neighbours of the goal are tagged on the same finish page: 1750 ml as 1750000000
        // and 2000 ml as 2000000000.
        assertEquals(2000L * 1000000L, ((Long) calculator.findViewById(R.id.goal_higher_button).getTag(R.id.goal_value)).longValue());
    }

    /** A fresh install's goal calculator in metric units, without the gender page. */
    private static ElteRenActivity startCalculator() {
        // Clears the session and database first, so no earlier test's data reaches the calculator.
        StartFlow.freshInstall();
        // The extras leave out the gender page, which is why the pages run intensity, weight, age,
        // finish with no extra step.
        Intent start = new Intent()
                .putExtra("goal_calc_unit", UnitType.METRIC.value)
                .putExtra("goal_calc_use_gender", false);
        ElteRenActivity calculator = Robolectric.buildActivity(ElteRenActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        return calculator;
    }
}
