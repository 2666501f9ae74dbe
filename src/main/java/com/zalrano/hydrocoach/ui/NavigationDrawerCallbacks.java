/*
 * Callback that receives the id of the drawer item that was selected.
 */
package com.zalrano.hydrocoach.ui;

/**
 * Host of a NavigationDrawerFragment: told of the drawer item id selected.
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int itemId);
}
