/*
 * A checkable text view that always measures as a square whose side is the width the parent
 * offers, and that exposes its checked flag as state_checked in its drawable state.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareWidthCheckedTextView extends AppCompatTextView implements Checkable {
  public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
  public boolean checked = false;

  //region Inits

  public SquareWidthCheckedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  //endregion


  //region Overriden methods

  @Override
  public final boolean isChecked() {
    return this.checked;
  }

  @Override
  public final int[] onCreateDrawableState(final int extraSpace) {
    // Reserves one extra slot for the state_checked value merged in below.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    return drawableState;
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Only the size part of the width spec is used, and the height spec is ignored. The text is
    // not measured, so both sides equal the offered width whatever the text needs.
    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(widthSize, widthSize);
  }

  @Override
  public void setChecked(boolean c) {
    this.checked = c;
    refreshDrawableState();
  }

  @Override
  public final void toggle() {
    // Goes through setChecked, so the drawable state is refreshed there.
    setChecked(!this.checked);
  }

  //endregion

}
