package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Measures as a square: the width spec is passed for both axes, so height follows width and the
 * height spec is ignored.
 */
public class SquareWidthFrameLayout extends FrameLayout {

  //region Inits

  public SquareWidthFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  //endregion


  //Override methods

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    //noinspection SuspiciousNameCombination
    super.onMeasure(widthMeasureSpec, widthMeasureSpec); // onMeasure with the same values (widthMeasureSpec) to keep it square
  }

  //endregion

}
