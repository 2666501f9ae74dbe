package com.zalrano.hydrocoach.ui;

import com.zalrano.hydrocoach.util.RemindingTime;

import java.util.Comparator;

/**
 * Orders reminding times by start time.
 */
public class UserSettingsActivity$RemindingTimeComparator
  implements Comparator<RemindingTime>
{
  final UserSettingsActivity activity;

  public UserSettingsActivity$RemindingTimeComparator(UserSettingsActivity p1){
    activity = p1;
  }

  @Override
  public int compare(RemindingTime p1, RemindingTime p2){
    return p1.getStartTime().compareTo(p2.getStartTime());
  }
}
