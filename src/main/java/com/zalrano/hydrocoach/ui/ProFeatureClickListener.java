/*
 * Item click handler that moves the pro pager to the tapped row's position. Because the row index
 * is used as the page index, row 0 stays on the first page.
 */
package com.zalrano.hydrocoach.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a feature of the pro pager's first page (ProFirstPageFragment) moves the pager to that
 * feature's page; row 0, the header, is the first page itself.
 */
public class ProFeatureClickListener implements AdapterView.OnItemClickListener {
    private final ProFirstPageFragment fragment;

    public ProFeatureClickListener(ProFirstPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // pageIndicator may be unset, and a tap is then ignored instead of failing.
        if (fragment.pageIndicator != null) {
            fragment.pageIndicator.setCurrentItem(position);
        }
    }
}
