/*
 * A ScrollView that reports every scroll change to its listeners: onScrollChanged lets ScrollView
 * update first, then calls onScrolled on each listener in the order they were added.
 */
package com.zalrano.hydrocoach.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    for (ScrollListener listener : scrollListeners) {
      listener.onScrolled();
    }
  }

  @Override public int computeVerticalScrollRange() {
    return super.computeVerticalScrollRange();
  }

  private ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

  public final void addScrollListener(ScrollListener listener) {
    // A listener already in the list is ignored, so each one is notified at most once per scroll
    // change.
    if (!scrollListeners.contains(listener))
      scrollListeners.add(listener);
  }

}
