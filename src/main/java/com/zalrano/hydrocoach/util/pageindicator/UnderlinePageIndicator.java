/*
 * Draws a filled bar one page wide under a ViewPager and registers itself as the pager's page
 * change listener in setViewPager. Scroll callbacks update the page and offset and redraw, then
 * pass the event on to the optional listener.
 */
package com.zalrano.hydrocoach.util.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A line under the current page of a pager, moving with the swipe. With fading on it fades out when the pager
 * rests (fading is off unless set).
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * The fraction, from 0 toward 1, of the way from currentPage to the next page during a swipe.
     */
    private float positionOffset;
    private boolean fades;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar colour is fixed; no attribute is read, so attrs only reaches View's constructor.
        paint.setColor(0xFF33B5E5);
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        // Alpha is reset, so a bar that faded out before fading was turned off shows again.
        setAlpha(1f);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Needs setViewPager first, because viewPager is used here without a null check.
     */
    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a pager with a non-empty adapter is set.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // The inner width is split evenly among the pages: width 320 with padding 10 on each side
        // and 3 pages gives pageWidth 100, and on page 1 with offset 0.5 the bar starts at 10 +
        // 100*1.5 = 160.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        // Any scroll brings a faded bar back to full alpha.
        setAlpha(1f);
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
            // Only when fading is on and the pager comes to rest: after 300 ms the bar fades out
            // over 400 ms, and the next scroll restores it.
            animate().alpha(0f).setStartDelay(300L).setDuration(400L);
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
