/*
 * Adapts IconListArrayAdapter to one row layout: every argument passes through unchanged, with
 * R.layout.preference_icon_list_row added as the row view.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.preferences.IconListPreference;

/**
 * The rows of IconListPreference's dialog: IconListArrayAdapter on the icon list row.
 */
public class IconListAdapter extends IconListArrayAdapter {

    public IconListAdapter(Context context, CharSequence[] items, CharSequence[] rowTitles, int[] icons, int index,
                           IconListPreference preference) {
        super(context, R.layout.preference_icon_list_row, items, rowTitles, icons, index, preference);
    }
}
