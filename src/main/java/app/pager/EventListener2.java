/*
 * Reduces the three-argument pager scroll callback to a two-argument one, so implementations never
 * receive pixel offsets.
 */
package app.pager;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager's page listener whose scroll callback takes the position and offset only (the goal
 * calculator and the cup pager's indicator listen through it); the pixel offset is dropped.
 */
public interface EventListener2 extends ViewPager.OnPageChangeListener {

    void onPageScrolled(int position, float positionOffset);

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every pixel-based scroll event is forwarded here without its pixel value.
        onPageScrolled(position, positionOffset);
    }
}
