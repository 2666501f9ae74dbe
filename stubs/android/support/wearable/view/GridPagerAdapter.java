// Stand-in for android.support.wearable.view.GridPagerAdapter (Wearable UI library, not served): the pages of a
// GridViewPager.
package android.support.wearable.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {

    public static final Drawable BACKGROUND_NONE = new ColorDrawable(Color.TRANSPARENT);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /**
     * Only these three are abstract; the library's adapter also requires destroyItem and
     * isViewFromObject.
     */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public Drawable getBackgroundForPage(int row, int column) {
        return BACKGROUND_NONE;
    }
}
