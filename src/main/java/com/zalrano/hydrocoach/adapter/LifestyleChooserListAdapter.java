/*
 * Builds the four rows of a lifestyle chooser list. Each row shows a title, an icon that changes
 * when checked, and the daily water amount that lifestyle yields from a base amount. The
 * constructor reads the user's default unit once and caches its upper-cased symbol. getView reuses
 * row views through a ViewHolder kept in the view tag. It gets each row's amount by mapping the
 * position to a lifestyle with getLifestyleFromListPosition and passing that, the base amount and
 * the unit to HydrationUtils. A switch on position then picks the title, its colour and the icons,
 * and getCount fixes the row count instead of the backing list, which the constructor leaves
 * empty.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

public class LifestyleChooserListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Layout inflated for each new row; it must contain the title, icon, listitem_amount and
     * listitem_unit views that getView looks up.
     */
    private final int    rowResourceId;
    /**
     * Amount every row starts from; it is passed unchanged to HydrationUtils.getLifestyleAmount
     * together with the row's lifestyle and the unit.
     */
    private final int       baseAmount;
    /**
     * Default unit type id, read once at construction, so a later change of that preference shows
     * only in a newly created adapter.
     */
    private final int       mUnit;
    /**
     * Upper-cased symbol for mUnit, set unchanged on every row.
     */
    private final String unitSymbol;
    
    /**
     * Keeps a row's four child views so that binding a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView title;
        ImageView icon;
        TextView amount;
        TextView unit;
    }
    
    public LifestyleChooserListAdapter(Context context, int rowResourceId, final int amount) {
        super(context, rowResourceId);
        this.context = context;
        this.rowResourceId = rowResourceId;
        this.baseAmount = amount;

        // getContext() returns the context handed to super, so this reads the same preferences as
        // the context field would.
        mUnit = AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId();
        unitSymbol = UnitUtils.getDefaultLocalizedUnitSymbol(mUnit).toUpperCase();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no row is available for reuse. Inflate one with attachToRoot
        // false, because the list attaches it itself, and store its child views in the tag.
        // Otherwise the tag set on an earlier call supplies them.
        if (convertView == null) {
            convertView = inflater.inflate(rowResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
            viewHolder.amount = (TextView)convertView.findViewById(R.id.listitem_amount);
            viewHolder.unit = (TextView)convertView.findViewById(R.id.listitem_unit);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The amount depends on position through getLifestyleFromListPosition, so the row
        // order in the switch below must match the lifestyles that mapping returns.
        viewHolder.unit.setText(unitSymbol);
        viewHolder.amount.setText(
                UnitUtils.getLocalizedVolumeString(context,
                        HydrationUtils.getLifestyleAmount(baseAmount,
                                getLifestyleFromListPosition(position),
                                mUnit), false));
        
        // A fresh StateListDrawable on every bind gives each row's icon its own drawable, so the
        // icon follows only that row's checked state.
        StateListDrawable defaultIconDrawable = new StateListDrawable();
        
        // Position picks the title text, its colour selector and the icon pair; getCount keeps
        // positions within 0 to 3, so every bound row hits one of these cases and overwrites what
        // a recycled row last showed.
        switch (position){
            case 0:
                 viewHolder.title.setText(R.string.lifestyle_sedentary_title);
                 viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.below_average_selector));
                 // The checked entry is added before the empty state set because StateListDrawable
                 // uses the first entry that matches, and an empty set matches every state; in the
                 // other order the selected icon would never be shown.
                 defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                         ResourcesCompat.getDrawable(context.getResources(),
                                                     R.drawable.ic_lifestyle_sedentary_selected,
                                                     context.getTheme()));
                 defaultIconDrawable.addState(new int[] { }, 
                         ResourcesCompat.getDrawable(context.getResources(),
                                                     R.drawable.ic_lifestyle_sedentary_normal,
                                                     context.getTheme()));
                 viewHolder.icon.setImageDrawable(defaultIconDrawable);
                 break;
            case 1:
                 viewHolder.title.setText(R.string.lifestyle_below_avrage_title);
                 viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.below_average_selector));
                 defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                         ResourcesCompat.getDrawable(context.getResources(),
                                                     R.drawable.ic_lifestyle_below_average_selected,
                                                     context.getTheme()));
                 defaultIconDrawable.addState(new int[] { }, 
                         ResourcesCompat.getDrawable(context.getResources(),
                                                     R.drawable.ic_lifestyle_below_average_normal,
                                                     context.getTheme()));
                 viewHolder.icon.setImageDrawable(defaultIconDrawable);
                 break;
            case 2:
                 viewHolder.title.setText(R.string.lifestyle_average_title);
                 viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.average_selector));
                 defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                         ResourcesCompat.getDrawable(context.getResources(),
                                                     R.drawable.ic_lifestyle_average_selected,
                                                     context.getTheme()));
                 defaultIconDrawable.addState(new int[] { }, 
                         ResourcesCompat.getDrawable(context.getResources(),
                                                     R.drawable.ic_lifestyle_average_normal,
                                                     context.getTheme()));
                 viewHolder.icon.setImageDrawable(defaultIconDrawable);
                 break;
            case 3:
                 viewHolder.title.setText(R.string.lifestyle_active_title);
                 viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.active_selector));
                 defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                         ResourcesCompat.getDrawable(context.getResources(),
                         R.drawable.ic_lifestyle_active_selected,
                         context.getTheme()));
                 defaultIconDrawable.addState(new int[] { },
                         ResourcesCompat.getDrawable(context.getResources(),
                         R.drawable.ic_lifestyle_active_normal,
                         context.getTheme()));
                 viewHolder.icon.setImageDrawable(defaultIconDrawable);
                 break;
        }
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        // Fixed at four to match the cases in getView; the count of items in ArrayAdapter's own
        // list plays no part.
        return 4;
    }

    /**
     * The lifestyle of a row: rows 0 to 3 are the lifestyles 10 to 40 (sedentary, below average,
     * average, active), as the lifestyle chooser dialog maps its rows.
     */
    static int getLifestyleFromListPosition(int position) {
        // Example: position 2 gives (2 + 1) * 10 = 30, which getView passes to getLifestyleAmount
        // for the third row.
        return (position + 1) * 10;
    }
    
}
