/*
 * Spinner whose reported selection depends on a flag that performClick clears for the duration of
 * the superclass click and restores afterwards.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A {@link Spinner} that reports the first item as selected while its popup is being opened.
 */
public class TopScrolledSpinner extends Spinner {

  public TopScrolledSpinner(Context context) {
    super(context);
  }

  public TopScrolledSpinner(Context context, int mode) {
    super(context, mode);
  }

  public TopScrolledSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TopScrolledSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public TopScrolledSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
    super(context, attrs, defStyle, mode);
  }

  /**
   * True means the real position is returned; only while super.performClick runs is it false, so
   * getSelectedItemPosition answers 0 during that call.
   */
  private boolean suppressSelection = true;

  @Override public int getSelectedItemPosition() {
    return !suppressSelection ? 0 : super.getSelectedItemPosition();
  }

  @Override public boolean performClick() {
    suppressSelection = false;
    boolean result = super.performClick();
    suppressSelection = true;
    return result;
  }
}
