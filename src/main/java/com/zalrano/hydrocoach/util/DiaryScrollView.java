/*
 * Scroll view with a top band of controlHeight pixels whose control is reported as shown or hidden
 * when a touch ends inside it. onTouchEvent lets a GestureDetector flag vertical drags, which pass
 * straight to ScrollView, and on release compares the offset with the show and hide thresholds. A
 * release beyond the band sets snapPending so that onScrollChanged decides later; show and hide
 * only update state and notify the DiaryScrollListener, which also receives each new offset.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DiaryScrollView extends ScrollView {

  private final GestureDetector gestureDetector;

  public DiaryScrollView(Context context) {
    super(context);
    gestureDetector = new GestureDetector(context, new TouchGestureListener());
  }

  public DiaryScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    gestureDetector = new GestureDetector(context, new TouchGestureListener());
  }

  private boolean scrollingEnabled = true;
  private DiaryScrollListener scrollListener = null;

  private int hideThreshold = 100;
  private int showThreshold = 100;
  /**
   * Scroll offsets below this value count as the control band where snapping decisions are made.
   */
  int controlHeight = 200;
  /**
   * Scroll offset at the start of the current touch; show and hide reset it to 0 and
   * controlHeight.
   */
  int touchStartY = -1;

  boolean scrolling = false;

  boolean shown = false;

  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean retVal = false;

    if (scrollingEnabled) {
      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
        // remember touchStartY
        touchStartY = getScrollY();
      }
      // detect scroll action
      scrolling = false;
      // The detector's onScroll sets scrolling only for move events that are more vertical than
      // horizontal; an ACTION_UP never triggers onScroll, so a release always reaches the snap
      // branch.
      gestureDetector.onTouchEvent(event);

      // revert scrolling status
      if (scrolling) {
        scrolling = false;
        // reset snap state
        snapPending = false;
        retVal = super.onTouchEvent(event);
      } else {
        switch (action) {
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            int currentY = getScrollY();
            // only if view-window not covers control
            if (currentY < controlHeight) {
              snapPending = false;
              // snap
              if (touchStartY > currentY) {
                if (currentY <= showThreshold) {
                  show();
                } else {
                  hide();
                }
              } else {
                if (currentY <= hideThreshold) {
                  show();
                } else {
                  hide();
                }
              }
            } else {
              // we scrolled maybe with inertia out of valid snap area, so wait for onScroll events to snap afterwards
              snapPending = true;
            }
            break;
        }
        retVal = super.onTouchEvent(event);
      }
    }

    return retVal;
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    int currentY = getScrollY();
    if (scrollListener != null) {
      scrollListener.onScrollYChanged(currentY);
    }

    // After a fling from outside the band, the first offset back inside it resolves the pending
    // snap: hide when past hideThreshold and still moving down, show when under showThreshold,
    // otherwise keep waiting.
    if (snapPending && currentY < controlHeight) {
      // if snapping was pending, execute it now and reset snap state
      if (currentY > hideThreshold && t >= oldt) {
        snapPending = false;
        hide();
      } else if (currentY < showThreshold) {
        snapPending = false;
        show();
      }
    }
  }

  private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // detect only vertical scroll
      scrolling = Math.abs(distanceX) < Math.abs(distanceY);
      return false;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return true;
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
      // A tap while hidden and resting exactly at controlHeight reveals the control.
      if (!shown && getScrollY() == controlHeight) {
        show();
      }
      return true;
    }
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When disabled the view never intercepts, so children receive the touches.
    return scrollingEnabled && super.onInterceptTouchEvent(ev);
  }


  public final void show() {
    touchStartY = 0;
    this.shown = true;
    if (scrollListener != null)
      scrollListener.onControlShown();
  }

  public final void hide() {
    touchStartY = controlHeight;
    this.shown = false;
    if (scrollListener != null)
      scrollListener.onControlHidden();
  }

  public void setOnScrollChangedListener(DiaryScrollListener listener) {
    this.scrollListener = listener;
  }

  public void setShowThreshold(int showThreshold) {
    this.showThreshold = showThreshold;
  }

  public void setHideThreshold(int hideThreshold) {
    this.hideThreshold = hideThreshold;
  }

  public void setControlHeight(int controlHeight) {
    this.controlHeight = controlHeight;
  }

  boolean snapPending = false;

  public void setScrollingEnabled(boolean scrollingEnabled) {
    this.scrollingEnabled = scrollingEnabled;
  }
}
