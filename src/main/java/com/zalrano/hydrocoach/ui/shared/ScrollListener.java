/*
 * Callback interface with one method and no data about the scroll.
 */
package com.zalrano.hydrocoach.ui.shared;

/**
 * Told by an ObservableScrollView after each change of its scroll position.
 */
public interface ScrollListener {
    void onScrolled();
}
