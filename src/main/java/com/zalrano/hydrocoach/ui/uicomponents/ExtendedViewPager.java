/*
 * A ViewPager that swipes horizontally (orientation 0) or vertically (orientation 1) and can lock
 * swiping. In vertical mode, transformEvent swaps and scales X and Y on each touch event before
 * the base pager sees it, so the horizontal paging logic follows vertical finger movement.
 * Vertical mode also installs a page transformer built with TaggedDelegate and turns overscroll
 * off. swipeLocked blocks both touch handling and the scroll checks, and lockScrollDownForLastItem
 * stops the pager from taking an upward move on the last page.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.bridge.TaggedDelegate;
import com.zalrano.hydrocoach.R;
import transform.VerticalTransformListener;

public class ExtendedViewPager extends ViewPager {

    // 0 = horizontal, 1 = vertical
    public int swipeOrientation;
    /**
     * When true, the pager neither intercepts nor handles touches and reports that it cannot
     * scroll in either direction.
     */
    public boolean swipeLocked = false;
    public VerticalTransformListener verticalTransformListener = null;
    public boolean lockScrollDownForLastItem = false;
    /**
     * Holds the Y of the last ACTION_DOWN seen while lockScrollDownForLastItem is on. It starts at
     * Float.MAX_VALUE, so a move that comes before any down counts as upward.
     */
    public float lastTouchY = Float.MAX_VALUE;


    //region Init

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedViewPager);
        // Reads the first attribute of the styleable, defaulting to 0 (horizontal). This does not
        // check that the value is 0 or 1; any other value makes both canScroll methods return
        // false.
        this.swipeOrientation = a.getInteger(0, 0);
        a.recycle();

        if (this.swipeOrientation == 1) {
            setPageTransformer(true, new TaggedDelegate(this, 18));
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    //endregion


    //region Override methods


    @Override
    public final boolean canScrollHorizontally(int direction) {
        // The direction argument is ignored, so in horizontal mode the pager reports that it can
        // scroll both ways, even on the first or last page.
        return !this.swipeLocked && this.swipeOrientation == 0;
    }

    @Override
    public final boolean canScrollVertically(int direction) {
        return !this.swipeLocked && this.swipeOrientation == 1;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeLocked) {
            return false;
        }

        if (this.swipeOrientation == 1) {
            boolean intercepted = false;
            try {
                // The swap changes the event object in place, so it must be swapped back below
                // before anything else reads the event.
                transformEvent(event);
                intercepted = super.onInterceptTouchEvent(event);
            } catch (Exception ex){
                // ignore
            }

            // swap X and Y back to restore the original event
            transformEvent(event);

            // This runs on the restored coordinates, so getY here is the real vertical position.
            if (this.lockScrollDownForLastItem) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.lastTouchY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getY() < this.lastTouchY) {
                        // An upward move (Y below the last down) that the pager would intercept is
                        // refused on the last page, meaning when current index + 1 reaches the
                        // adapter count. With 5 pages, index 4 gives 4 + 1 >= 5.
                        if (intercepted && getAdapter() != null && getCurrentItem() + 1 >= getAdapter().getCount()) {
                            return false;
                        }
                        return intercepted;

                    }
                }
                return intercepted;
            }
            return intercepted;
        }

        // use regular ViewPager orientation
        try {
            // Any exception thrown by the base pager is swallowed, and the event is reported as
            // not intercepted.
            return super.onInterceptTouchEvent(event);
        } catch (Exception ex){
            // ignore
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!this.swipeLocked) {
            try {
                if (this.swipeOrientation == 1) {
                    // The coordinates are not swapped back after this call, so anything that reads
                    // the event afterwards sees X and Y exchanged.
                    transformEvent(event);
                }
                return super.onTouchEvent(event);
            } catch (Exception ex){
                // ignore
            }
        }
        // Reached when swiping is locked or the base pager threw; the touch is reported as not
        // consumed.
        return false;
    }

    //endregion


    //region Public methods


    /**
     * If this parameter is set to <b>true</b>, an upward move on the last page
     * is not intercepted by the pager.
     */
    public void setLockScrollDownForLastItem(boolean enable) {
        this.lockScrollDownForLastItem = enable;
    }

    /**
     * Set swipe orientation: 0 for horizontal, 1 for vertical.
     */
    public void setSwipeOrientation(int swipeOrientation) {
        // Only 0 and 1 are accepted, and any other value throws before the field changes.
        if (swipeOrientation == 0 || swipeOrientation == 1)
            this.swipeOrientation = swipeOrientation;
        else
            throw new IllegalStateException("Swipe Orientation can be either CustomViewPager.HORIZONTAL or " +
                    "CustomViewPager.VERTICAL");

        // Switching to 1 installs the vertical transformer again. Switching back to 0 leaves the
        // transformer and overscroll mode as they were.
        if (swipeOrientation == 1) {
            setPageTransformer(true, new TaggedDelegate(this, 18));
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * Sets a listener for vertical transforms.
     */
    public void setVerticalTransformListener(VerticalTransformListener l) {
        this.verticalTransformListener = l;
    }

    // swaps the X and Y coordinates of the event, scaled to the view size
    public final void transformEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Applying this twice restores the event. With width 200 and height 400, the point (20,
        // 100) becomes (50, 40), and that becomes (20, 100) again.
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
    }

    //endregion

}
