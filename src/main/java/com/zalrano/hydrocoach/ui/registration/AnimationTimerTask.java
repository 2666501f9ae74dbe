/*
 * TimerTask that runs on the timer's own thread. It touches no views itself and only calls the
 * fragment's static postAnimationStep.
 */
package com.zalrano.hydrocoach.ui.registration;

import java.util.TimerTask;

/**
 * Each tick of the overview's timer posts one step of the daily target count-up.
 */
class AnimationTimerTask extends TimerTask {

    final RegistrationOverviewFragment fragment;

    AnimationTimerTask(RegistrationOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RegistrationOverviewFragment.postAnimationStep(fragment);
    }
}
