// Stand-in for Google Play Games services' AchievementBuffer (see games.Games): the achievements a load returned.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement>, Releasable {

    /**
     * Nothing in this stub fills this list, so every buffer is empty.
     */
    private final List<Achievement> achievements = new ArrayList<Achievement>();

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    @Override
    public void release() {
        achievements.clear();
    }
}
