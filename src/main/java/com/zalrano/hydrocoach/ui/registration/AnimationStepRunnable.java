/*
 * Runs one count-up step on the overview fragment. It shares the fragment's animationStep counter,
 * timer and views with AnimationTimerTask and postAnimationStep.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.view.View;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.Logger;

/**
 * One step of the count-up: the shown amount climbs to the daily target in 100 steps; after the
 * last one the timer stops and the target can be edited.
 */
class AnimationStepRunnable implements Runnable {

    private static final int STEPS = 100;

    final RegistrationOverviewFragment fragment;

    AnimationStepRunnable(RegistrationOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Nothing happens once the fragment has left its activity or the counter has reached 100.
        if (fragment.getActivity() == null || fragment.animationStep >= STEPS) {
            return;
        }
        fragment.animationStep++;
        // Multiplying before dividing keeps integer precision. For example, a target of 2500 at
        // step 37 gives 2500*37/100 = 925, and step 100 gives the full 2500.
        int amount = fragment.dailyTarget * fragment.animationStep / STEPS;
        fragment.dailyTargetText.setText(Logger.formatAmount(amount, AppSettings.from(fragment.getActivity()).getUnitSystem()));

        if (fragment.animationStep >= STEPS) {
            fragment.timer.cancel();
            // Reset to 0 so that a later animation starts again from the beginning.
            fragment.animationStep = 0;
            fragment.editDailyTargetLayout.setClickable(true);
            fragment.editDailyTargetIcon.setVisibility(View.VISIBLE);
        }
    }
}
