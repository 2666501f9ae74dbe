/*
 * A spinner that reports position 0 as selected for the duration of performClick, so any call made
 * while the popup opens sees the first item instead of the current one.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class TopScrolledSpinner extends AppCompatSpinner {

  public boolean selectionAllowed = true;


  //region Inits

  public TopScrolledSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  //endregion


  //region Override methods

  @Override
  public int getSelectedItemPosition() {
    return this.selectionAllowed ? super.getSelectedItemPosition() : 0;
  }

  @Override
  public final boolean performClick() {
    // The flag is set back to true only after the base call returns normally.
    this.selectionAllowed = false;
    final boolean bRet = super.performClick();
    this.selectionAllowed = true;
    return bRet;
  }

  //endregion
}
