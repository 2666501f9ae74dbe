/*
 * Item click handler that forwards the tapped row of the drawer list to
 * NavigationDrawerFragment.selectItem.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of the NavigationDrawerFragment's list selects that row's item.
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    private final NavigationDrawerFragment fragment;

    public DrawerItemClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is passed on unchanged as the item index, together with the fixed flags
        // true and false.
        fragment.selectItem(position, true, false);
    }
}
