/*
 * Navigation contract a settings host offers its pages.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;

/**
 * Moves between the settings pages of the first Firebase version: the host opens a page above
 * the current one, goes back, reloads the pages after a change of theme or data, and groups
 * settings changes (beginUpdate ... endUpdate) into one update.
 */
public interface PrefNavigator {

    /**
     * showFragment and openFragment both take the page to display; what sets them apart is up to
     * the host.
     */
    void showFragment(Fragment fragment);

    void openFragment(Fragment fragment);

    void navigateBack();

    void setSelectedKey(String key);

    /**
     * Calls between beginUpdate and endUpdate count as one update.
     */
    void beginUpdate();

    void endUpdate();

    /**
     * Reloads the pages after their settings changed.
     */
    void refreshPreferences();

    void reload();

    void onThemeChanged();

    /**
     * Lets the host react after the data was deleted.
     */
    void onDataDeleted();
}
