/*
 * Callback interface for a scrolling diary: the vertical offset on each change, and the moments
 * its controls appear or disappear.
 */
package com.zalrano.hydrocoach.util;

/**
 * Told by DiaryScrollView where the diary has scrolled to and when it shows or hides its controls.
 */
public interface DiaryScrollListener {

    void onScrollYChanged(int scrollY);

    void onControlShown();

    void onControlHidden();
}
