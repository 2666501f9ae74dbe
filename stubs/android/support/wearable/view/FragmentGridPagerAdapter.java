// Stand-in for android.support.wearable.view.FragmentGridPagerAdapter (Wearable UI library, not served): puts one
// platform Fragment into each page of a GridViewPager.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {

    private final FragmentManager fragmentManager;
    private final Map<Point, Fragment> fragments = new HashMap<>();
    private FragmentTransaction transaction;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    @Override
    public Object instantiateItem(ViewGroup container, int row, int column) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        Fragment fragment = getFragment(row, column);
        if (fragment != null) {
            transaction.add(container.getId(), fragment, "grid:" + container.getId() + ":" + row + ":" + column);
            // Fragments are only ever added here, never removed, as this stub has no destroyItem;
            // the library's adapter removes a page's fragment when the pager destroys that page.
            fragments.put(new Point(column, row), fragment);
        }
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    public Fragment findExistingFragment(int row, int column) {
        return fragments.get(new Point(column, row));
    }
}
