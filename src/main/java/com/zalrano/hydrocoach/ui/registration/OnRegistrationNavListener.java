/*
 * Lets each registration step ask its host to show another step, passing where it came from and
 * any data that seeds the next step, and to expose the shared scroll view.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.widget.ScrollView;

public interface OnRegistrationNavListener {
    void showProfileStep(String cameFrom, ProfileModel addingNewGoal);

    void showLifestyleStep(String cameFrom, int lifestyleId);

    void showCupSizeStep(String cameFrom);

    void showRemindingTimesStep(String cameFrom, SleepingTimeModel suggestedSleepingTime);

    void showOverviewStep(String cameFrom);

    void saveDefaultsAndShowOverview();

    void completeRegistration();

    ScrollView getScrollView();
}
