/*
 * ViewPager with a public pagingLocked switch: while it is true, both touch handling and
 * interception return false, so swipes neither change pages nor get taken from child views.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtendedViewPager extends ViewPager {
  public boolean pagingLocked;

  public ExtendedViewPager(Context context) {

    super(context);
    pagingLocked = false;
  }

  public ExtendedViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    pagingLocked = false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return !this.pagingLocked && super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {

    return !this.pagingLocked && super.onInterceptTouchEvent(event);
  }
}
