/*
 * Host contract the settings pages of the first Firebase version call, on top of the navigation in
 * PrefNavigator.
 */
package com.zalrano.hydrocoach.ui.pref;

/**
 * The activity hosting the settings pages of the first Firebase version (both page bases cast
 * their activity to it): title, screen name, menu, progress, the partner shown and the first-use
 * screens it opens.
 */
public interface PrefHost extends PrefNavigator {

    /**
     * Sets the text the screen shows as its title.
     */
    void setScreenTitle(String title);

    void setTitle(CharSequence title);

    String getScreenName();

    /**
     * A tag that identifies this host.
     */
    String getHostTag();

    void refreshMenu();

    void refreshHeader();

    /**
     * showLoading and hideLoading are meant to be called in pairs around a load.
     */
    void showLoading();

    void hideLoading();

    void showProgress();

    void reloadData();

    void notifyDataChanged();

    /**
     * Chooses the partner whose settings are shown.
     */
    void setPartnerId(String partnerId);

    void openQuickGoal();

    void openV4Migration();
}
