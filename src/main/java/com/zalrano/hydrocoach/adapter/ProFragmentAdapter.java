/*
 * Supplies the seven pages of a pager that presents the premium offer. Page 0 is an intro
 * fragment, and pages 1 to 6 are feature pages, each built from a name string, a description
 * string and an icon. getItem builds a new fragment for a position when the pager asks for one,
 * and getCount fixes the page count at seven.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.ProFeaturePageFragment;
import com.zalrano.hydrocoach.ui.ProFirstPageFragment;
import com.zalrano.hydrocoach.util.LogUtils;

public class ProFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Used only to resolve the feature name and description strings in getItem.
     */
    private final Context mContext;

    public ProFragmentAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        // Logs each position the pager requests a fragment for.
        LogUtils.LOGD("indicator-adapter", "position:"+position);
        Fragment fragment = null;
        // The default branch falls back to the intro page; with getCount at 7 the pager asks only
        // for positions 0 to 6.
        switch(position){
            case 0:
                fragment = ProFirstPageFragment.newInstance();
                break;
            case 1:
                fragment = ProFeaturePageFragment.newInstance(mContext.getString(R.string.pro_ad_free_name), mContext.getString(R.string.pro_ad_free_description), R.drawable.ic_ad_free);
                break;
            case 2:
                fragment = ProFeaturePageFragment.newInstance(mContext.getString(R.string.pro_advanced_charts_name), mContext.getString(R.string.pro_advanced_charts_description), R.drawable.ic_advanced_charts);
                break;
            case 3:
                fragment = ProFeaturePageFragment.newInstance(mContext.getString(R.string.pro_add_custom_tag_name), mContext.getString(R.string.pro_add_custom_tag_description), R.drawable.ic_add_custom_tag);
                break;
            case 4:
                fragment = ProFeaturePageFragment.newInstance(mContext.getString(R.string.pro_backup_to_google_drive_name), mContext.getString(R.string.pro_backup_to_google_drive_description), R.drawable.ic_backup_to_google_drive);
                break;
            case 5:
                fragment = ProFeaturePageFragment.newInstance(mContext.getString(R.string.pro_multiple_reminders_name), mContext.getString(R.string.pro_multiple_reminders_description), R.drawable.ic_multiple_reminders);
                break;
            case 6:
                fragment = ProFeaturePageFragment.newInstance(mContext.getString(R.string.pro_own_initial_water_intake_term_name), mContext.getString(R.string.pro_own_initial_water_intake_term_description), R.drawable.ic_own_initial_water_intake);
                break;
            default:
                fragment = ProFirstPageFragment.newInstance();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem: the intro page plus six feature pages.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the position as text, for example "3" for the fourth page.
        return String.valueOf(position);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is saved for the pager to restore.
        return null;
    }
}
