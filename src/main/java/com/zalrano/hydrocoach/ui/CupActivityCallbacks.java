/*
 * Callback that a cup theme page uses to report a tapped cup, its theme id and its cup type id.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;

/**
 * Host of the cup theme pages (CupsFragment): told of the cup tapped, with its theme and cup type.
 */
public interface CupActivityCallbacks {
    void onThemeClicked(View view, int cupThemeId, int cupTypeId);
}
