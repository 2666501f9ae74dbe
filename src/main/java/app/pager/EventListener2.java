package app.pager;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager page-change listener whose scroll callback gets the position and the offset only
 * (the pixel offset is not used by the app's listeners).
 */
public interface EventListener2 extends ViewPager.OnPageChangeListener {

    void onPageScrolled(int position, float positionOffset);

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        onPageScrolled(position, positionOffset);
    }
}
