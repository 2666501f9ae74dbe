package com.zalrano.hydrocoach.ui.registration;

import android.widget.ScrollView;

/**
 * Host callbacks for moving between registration screens; cameFrom tells the target screen where
 * the move started.
 */
public interface OnRegistrationNavListener {
    void toFirst(String cameFrom);

    void toProfile(String cameFrom, ProfileModel addingNewGoal);

    void toLifestyle(String cameFrom, int lifestyleId);

    void toDefaultCupSize(String cameFrom, int cupSizeAmount, int unitId);

    void toRemindingTime(String cameFrom, SleepingTimeModel suggestedSleepingTime);

    void toOverview(String cameFrom);

    void goBack(String cameFrom);

    void goNext();

    void done();

    void startProgress();

    void stopProgress();

    ScrollView getScrollView();

    void performInitalSync();
}
