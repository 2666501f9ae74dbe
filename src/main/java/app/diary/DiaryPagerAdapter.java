/*
 * Supplies the diary pager with 2000 page fragments, each a DiaryDayFragment built from its
 * position and that position's reminder window. The state kept across configuration changes
 * excludes the stored page fragment states.
 */
package app.diary;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

public final class DiaryPagerAdapter extends FragmentStatePagerAdapter {
    @Override
    public final int getCount() {
        return 2000;
    }

    @Override
    public final Fragment getItem(int position) {
        ReminderWindow win = null;
        // Until the session state is loaded, a page is created with a null window.
        if (AnalyticsLogger.isLoaded()) {
            HydrationState state = AnalyticsLogger.getState();
            win = ReminderWindows.findWindow(state.getReminder(), position);
        }
        Fragment diaryPage = DiaryDayFragment.newInstance(position, win);
        return diaryPage;
    }

    @Override
    public final Parcelable saveState() {
        // The superclass can return null when there is nothing to save, so the key is only cleared
        // on a real bundle.
        Bundle savedState = (Bundle) super.saveState();
        if (savedState != null) {
            // the saved fragment states are not kept
            savedState.putParcelableArray("states", null);
        }
        return savedState;
    }

    public DiaryPagerAdapter(final FragmentManager fm) {
        super(fm);
    }
}
