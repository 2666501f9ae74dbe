/*
 * Tab listener that keeps CupsActivity's view pager on the selected tab's position; the unselected
 * and reselected callbacks do nothing.
 */
package weather;

import com.google.android.material.tabs.TabLayout;
import com.zalrano.hydrocoach.ui.intake.CupsActivity;

/**
 * Tab listener of the cup-theme chooser (kind 1, target CupsActivity): a selected tab shows its
 * theme's page. (Named as its callers name it; it is no dialog.)
 */
public final class WeatherChooserDialog implements TabLayout.OnTabSelectedListener {
    public final Object target;
    public final int kind;

    public WeatherChooserDialog(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The cast applies whatever kind is; a target that is not a CupsActivity throws
        // ClassCastException.
        CupsActivity activity = (CupsActivity) this.target;
        // Moving only when the page differs avoids a redundant setCurrentItem when the pager
        // itself caused the tab change. A pager that is not set yet is skipped.
        if (activity.viewPager != null && activity.viewPager.getCurrentItem() != tab.getPosition()) {
            activity.viewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
