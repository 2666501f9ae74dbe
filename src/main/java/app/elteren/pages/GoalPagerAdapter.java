/*
 * Pager adapter that serves fragments from a raw list the caller supplies.
 */
package app.elteren.pages;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class GoalPagerAdapter extends FragmentStatePagerAdapter {
    public int mainCount, pageCount;
    public ArrayList fragments;

    public GoalPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // Shows the smaller of the two counts. For example, pageCount 5 and mainCount 3 give 3
        // pages, so fragments must hold at least that many.
        return Math.min(this.pageCount, this.mainCount);
    }
}
