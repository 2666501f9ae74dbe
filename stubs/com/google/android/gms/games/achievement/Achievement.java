// Stand-in for Google Play Games services' Achievement (see games.Games): one achievement of the signed-in player.
package com.google.android.gms.games.achievement;

public interface Achievement {

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    int getState();
}
