/*
 * Supplies the diary day pager's pages: position 0 the goal page, 1 the pie page and 2 the drink
 * log page, each created new on every getItem call.
 */
package app.diary;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public final class DiaryDayPagerAdapter extends FragmentStatePagerAdapter {
    public final boolean firstEnabled;
    public final boolean secondEnabled;

    public DiaryDayPagerAdapter(FragmentManager fragmentManager, boolean firstEnabled, boolean secondEnabled) {
        super(fragmentManager);
        this.firstEnabled = firstEnabled;
        this.secondEnabled = secondEnabled;
    }

    @Override
    public final int getCount() {
        // Two pages when both flags are true, so position 2 is never requested; three otherwise,
        // e.g. true and false gives 3.
        return !this.firstEnabled || !this.secondEnabled ? 3 : 2;
    }

    @Override
    public final Parcelable saveState() {
        Bundle state = (Bundle) super.saveState();
        if (state != null) {
            // Replaces the per-page saved states the superclass stored under "states" with null,
            // so restoring this bundle brings back no saved page state.
            state.putParcelableArray("states", null);
        }
        return state;
    }

    @Override
    public final Fragment getItem(int position) {
        if (position == 0) {
            return new DiaryDayGoalFragment();
        }
        if (position == 1) {
            return new DiaryDayPieFragment();
        }
        if (position == 2) {
            return new DiaryDayDrinkLogsFragment();
        }
        // Reached only for positions outside 0 to 2.
        throw new RuntimeException("DiaryDayAdapter.getItem() -> no fragment for this position");
    }
}
