package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
  public LockableScrollView(Context context) {
    super(context);
  }

  public LockableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private boolean scrollingEnabled = true;
  private LockableScrollListener scrollListener = null;

  public void setScrollingEnabled(boolean scrollingEnabled) {
    this.scrollingEnabled = scrollingEnabled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // When scrolling is disabled, only ACTION_DOWN is refused. That return of false stops the rest
    // of the gesture from reaching this view.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // if we can scroll pass the event to the superclass
        if (scrollingEnabled) {
          return super.onTouchEvent(ev);
        }
        // only continue to handle the touch event if scrolling enabled
        return scrollingEnabled;

      default:
        return super.onTouchEvent(ev);
    }
  }

  /**
   * While scrolling is disabled, touches are never stolen from children.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Don't do anything with intercepted touch events if
    // we are not enabled in the first place
    return scrollingEnabled && super.onInterceptTouchEvent(ev);
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
  }


  public void setOnScrollChangedListener(LockableScrollListener listener) {
    this.scrollListener = listener;
  }
}
