/*
 * A plain View whose only behavior is a checked flag, exposed as state_checked in its drawable
 * state so a state-list background can react to it. setChecked and toggle both change the flag and
 * call refreshDrawableState, which leads to onCreateDrawableState.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class CheckedView extends View implements Checkable {

  public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  public boolean checked = false;

  //region Inits

  public CheckedView(Context context, AttributeSet attrs) {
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
    // extraSpace + 1 leaves room for the single state merged in below.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    return drawableState;
  }

  @Override
  public void setChecked(boolean c) {
    this.checked = c;
    refreshDrawableState();
  }

  @Override
  public final void toggle() {
    this.checked = !this.checked;
    refreshDrawableState();
  }

  //endregion

}
