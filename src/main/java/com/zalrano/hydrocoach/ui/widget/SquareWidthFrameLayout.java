/*
 * FrameLayout that is measured as tall as it is wide, because onMeasure hands the width constraint
 * to the superclass as the height constraint too.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareWidthFrameLayout extends FrameLayout {

  public SquareWidthFrameLayout(Context context) {
    super(context);
  }

  public SquareWidthFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareWidthFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SquareWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // For example, an exact width spec of 300px yields an exact 300px height, whatever the parent
    // asked for the height.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec); // force square dimensions
  }
}
