package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.preferences.IconListPreference;

/**
 * Builds the rows of a single-choice list preference, where each row shows a title, an icon and a
 * radio button. Each row is inflated from rowTitles and icons at its position. A tap on a row
 * reports that position back to the IconListPreference through selectIndex.
 */
public class IconListArrayAdapter extends ArrayAdapter<CharSequence> implements
        View.OnClickListener {

    /**
     * rowTitles and icons run parallel to the adapter items and must be at least as long, since
     * getView indexes both by position.
     */
    CharSequence[] rowTitles;
    int[] icons;

    IconListPreference iconListPreference;
    /**
     * Position of the preselected row, fixed at construction.
     */
    int index;

    public IconListArrayAdapter(Context context, int textViewResourceId,
                                CharSequence[] items, CharSequence[] rowTitles, int[] icons, int index,
                                IconListPreference icp) {
        super(context, textViewResourceId, items);
        this.index = index;
        this.icons = icons;
        this.rowTitles = rowTitles;
        this.iconListPreference = icp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);
        // The adapter's context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) this.getContext())
                .getLayoutInflater();
        View rowView = inflater.inflate(R.layout.preference_icon_list_row,
                parent, false);

        // The row id carries its position, so onClick can read it back with getId.
        rowView.setId(position);
        rowView.setOnClickListener(this);

        ((TextView) rowView.findViewById(R.id.txtIconListRowTitle))
                .setText(rowTitles[position]);
        ((ImageView) rowView.findViewById(R.id.imgIconListRowImage))
                .setImageResource(icons[position]);

        RadioButton rbSelection = (RadioButton) rowView
                .findViewById(R.id.rbIconListRowRadio);
        if (position == index) {
            rbSelection.setChecked(true);
        }
        // The radio button ignores touches, so taps reach the row's click listener instead.
        rbSelection.setClickable(false);

        return rowView;
    }

    @Override
    public void onClick(View v) {
        iconListPreference.selectIndex(v.getId());
    }
}
