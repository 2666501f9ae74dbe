/*
 * Adds a single-selection highlight to NavDrawerListAdapter's rows and makes sure getView never
 * hands back null.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.R;

/**
 * The rows of NavigationDrawerFragment's list: NavDrawerListAdapter's rows on the plain drawer row. The row at
 * checkedPosition (-1: none) shows activated; an id NavDrawerListAdapter draws no row for gets the plain row with
 * no text or icon, as its ids of 0 and below do.
 */
public class NavigationDrawerAdapter extends NavDrawerListAdapter {

    /**
     * Only getView reads this, so after changing it the list must be redrawn for the highlight to
     * move.
     */
    public int checkedPosition = -1;

    public NavigationDrawerAdapter(Context context, Integer[] ids) {
        super(context, R.layout.navdrawer_item, ids);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Inflating here keeps a null from the base class from ever reaching the list.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.navdrawer_item, parent, false);
        }
        // Set on every call, recycled rows included, so a row reused from position 3 loses its
        // highlight when it is shown at position 5.
        row.setActivated(position == checkedPosition);
        return row;
    }
}
