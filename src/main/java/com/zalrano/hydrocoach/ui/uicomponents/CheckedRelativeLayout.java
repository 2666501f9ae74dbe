/*
 * A RelativeLayout that holds a checked flag, reports it as state_checked in its drawable state,
 * and copies the flag to its direct children that implement Checkable.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

  public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  public boolean checked = false;

  //region Inits

  public CheckedRelativeLayout(Context context, AttributeSet attrs) {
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
  public void setChecked(boolean c) {
    this.checked = c;
    refreshDrawableState();

    // Only direct children are visited, in index order.
    for (int i = 0, n = getChildCount(); i < n; i++) {
      View curr = getChildAt(i);
      if (curr instanceof Checkable)
        ((Checkable) curr).setChecked(c);
    }
  }

  @Override
  public final void toggle() {
    // Unlike setChecked, toggle flips only this layout's flag and drawable state, so its children
    // keep their earlier checked state.
    this.checked = !this.checked;
    refreshDrawableState();
  }

  //endregion

}
