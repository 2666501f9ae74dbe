/*
 * Lays out the watch's main screen as one row of three pages: a TodayFragment, a DrinkLogFragment
 * and an IntakeFragment. Each page is a new fragment built on request, and no page gets a
 * background.
 */
package com.zalrano.hydrocoach.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridPagerAdapter;

import com.zalrano.hydrocoach.DrinkLogFragment;
import com.zalrano.hydrocoach.IntakeFragment;
import com.zalrano.hydrocoach.TodayFragment;

public class MainPagerAdapter extends FragmentGridPagerAdapter {

    private final Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 3;
    }

    /**
     * The notification's main action asks for row 0, column 2 through its extras, which here is
     * the IntakeFragment page. Any position outside row 0, columns 0 to 2, gives null.
     */
    @Override
    public Fragment getFragment(int row, int column) {

        if (row == 0 && column == 0) {
            return TodayFragment.newInstance();
        } else if (row == 0 && column == 1) {
            return DrinkLogFragment.newInstance();
        } else if (row == 0 && column == 2) {
            return IntakeFragment.newInstance();
        }

        return null;
    }

    @Override
    public Drawable getBackgroundForPage(int row, int column) {
        return GridPagerAdapter.BACKGROUND_NONE;
    }
}
