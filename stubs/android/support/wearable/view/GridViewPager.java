// Stand-in for android.support.wearable.view.GridViewPager (Wearable UI library, not served): a FrameLayout that
// holds one page per adapter cell and shows the current one; a horizontal fling moves one column, a vertical one
// row.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class GridViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    private GridPagerAdapter adapter;
    private OnPageChangeListener listener;
    private final Map<Point, View> pages = new HashMap<>();
    private final Point current = new Point(0, 0);
    private final GestureDetector gestures;
    DotsPageIndicator indicator;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY))
                    return move(0, velocityX < 0 ? 1 : -1);
                return move(velocityY < 0 ? 1 : -1, 0);
            }
        });
    }

    private boolean move(int rows, int columns) {
        if (adapter == null)
            return false;
        int row = current.y + rows;
        if (row < 0 || row >= adapter.getRowCount())
            return false;
        int column = rows != 0 ? 0 : current.x + columns;
        if (column < 0 || column >= adapter.getColumnCount(row))
            return false;
        setCurrentItem(row, column, true);
        return true;
    }

    public void setAdapter(GridPagerAdapter adapter) {
        removeAllViews();
        pages.clear();
        this.adapter = adapter;
        current.set(0, 0);
        if (adapter != null) {
            adapter.startUpdate(this);
            // Every page is created and instantiated at once, whereas the library's pager keeps
            // only pages near the current one.
            for (int row = 0; row < adapter.getRowCount(); row++)
                for (int column = 0; column < adapter.getColumnCount(row); column++) {
                    FrameLayout page = new FrameLayout(getContext());
                    page.setId(View.generateViewId());
                    page.setBackground(adapter.getBackgroundForPage(row, column));
                    addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    pages.put(new Point(column, row), page);
                    adapter.instantiateItem(page, row, column);
                }
            adapter.finishUpdate(this);
        }
        showCurrent();
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int row, int column) {
        setCurrentItem(row, column, true);
    }

    /**
     * smoothScroll is ignored and the page switches at once; of the listener's methods only
     * onPageSelected is ever called, never onPageScrolled or onPageScrollStateChanged, unlike the
     * library's pager, which animates and reports scrolling.
     */
    public void setCurrentItem(int row, int column, boolean smoothScroll) {
        if (!pages.containsKey(new Point(column, row)))
            return;
        boolean changed = current.x != column || current.y != row;
        current.set(column, row);
        showCurrent();
        if (changed && listener != null)
            listener.onPageSelected(row, column);
    }

    public Point getCurrentItem() {
        return new Point(current);
    }

    private void showCurrent() {
        for (Map.Entry<Point, View> page : pages.entrySet())
            page.getValue().setVisibility(page.getKey().equals(current) ? View.VISIBLE : View.GONE);
        if (indicator != null)
            indicator.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestures.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
