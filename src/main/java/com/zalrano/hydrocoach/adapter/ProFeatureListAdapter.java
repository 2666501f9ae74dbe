/*
 * Lists six premium features, each a text row with its icon drawn at the left of the text.
 * getCount fixes the row count at six, and getView maps each position to a feature's name string
 * and icon. The same six names, in the same order, are pages 1 to 6 of ProFragmentAdapter.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;

public class ProFeatureListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Row layout; it must contain the go_pro_feature_item_text view.
     */
    private final int    rowResourceId;
    
    
    public ProFeatureListAdapter(Context context, int rowResourceId) {
        super(context, rowResourceId);
        this.context = context;
        this.rowResourceId = rowResourceId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Every call inflates a new row and leaves convertView unused, so no row is recycled.
        View rowView = inflater.inflate(rowResourceId, parent, false);
        
        TextView textView = (TextView) rowView.findViewById(R.id.go_pro_feature_item_text);
        
        // Each position from 0 to 5 sets both the text and the icon, so every row is fully bound.
        switch (position){
            case 0:
                textView.setText(R.string.pro_ad_free_name);
                // Drawable ids go left, top, right, bottom, and 0 means none, so only the left
                // slot gets an icon.
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ad_free_on, 0, 0, 0);
                break;
            case 1:
                textView.setText(R.string.pro_advanced_charts_name);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_advanced_charts_on, 0, 0, 0);
                break;
            case 2:
                textView.setText(R.string.pro_add_custom_tag_name);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_custom_tag_on, 0, 0, 0);
                break;
            case 3:
                textView.setText(R.string.pro_backup_to_google_drive_name);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_to_google_drive_on, 0, 0, 0);
                break;
            case 4:
                textView.setText(R.string.pro_multiple_reminders_name);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_multiple_reminders_on, 0, 0, 0);
                break;
            case 5:
                textView.setText(R.string.pro_own_initial_water_intake_term_name);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_own_initial_water_intake_on, 0, 0, 0);
                break;
        }
        
        return rowView;
    }
    
    @Override
    public int getCount() {
        // Must equal the number of cases in getView; a higher count would bind rows that keep the
        // layout's default text.
        return 6;
    }
}
