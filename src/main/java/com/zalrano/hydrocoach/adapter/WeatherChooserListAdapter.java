/*
 * Builds the four rows of a weather chooser list. Each row shows a temperature range title, an
 * icon that changes when checked, and the daily water amount for that weather, derived from a base
 * amount. The constructor reads the user's default unit once and caches its upper-cased symbol.
 * getView reuses row views through a ViewHolder in the view tag. It turns each position into a
 * temperature with WeahterChooserDialog.getTemperatureFromListPosition and passes that, the base
 * amount and the unit to HydrationUtils.getWeatherAmount. A switch on position then sets the
 * title, colour selector and icon pair.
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
import com.zalrano.hydrocoach.ui.dailytarget.WeahterChooserDialog;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

public class WeatherChooserListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Layout inflated for each new row; it must contain the title, icon, listitem_amount and
     * listitem_unit views.
     */
    private final int    rowResourceId;
    /**
     * Amount every row starts from; it is passed unchanged to HydrationUtils.getWeatherAmount with
     * the row's temperature and the unit.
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
    
    public WeatherChooserListAdapter(Context context, int rowResourceId, final int amount) {
        super(context, rowResourceId);
        this.context = context;
        this.rowResourceId = rowResourceId;
        this.baseAmount = amount;

        // getContext() returns the context handed to super, the same one stored in the context
        // field.
        mUnit = AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId();
        unitSymbol = UnitUtils.getDefaultLocalizedUnitSymbol(mUnit).toUpperCase();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no view to reuse, inflate a row with attachToRoot false, because the list attaches
        // it, and store its child views in the tag; a recycled row gets them back from that tag.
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

        viewHolder.unit.setText(unitSymbol);
        // The amount comes from the dialog's position-to-temperature mapping, so the title and
        // icon each case below sets for a position must describe the temperature that mapping
        // returns for it.
        viewHolder.amount.setText(
                UnitUtils.getLocalizedVolumeString(context,
                        HydrationUtils.getWeatherAmount(baseAmount,
                                WeahterChooserDialog.getTemperatureFromListPosition(position),
                                mUnit), false));

        // A fresh StateListDrawable on every bind gives each row's icon its own drawable, so the
        // icon follows only that row's checked state.
        StateListDrawable defaultIconDrawable = new StateListDrawable();

        // getCount keeps positions within 0 to 3, so every bound row hits one case and overwrites
        // what a recycled row last showed.
        switch (position){
            case 0:
                viewHolder.title.setText(R.string.temperature_below_68_name);
                viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.active_selector));
                // The checked entry is added before the empty state set because StateListDrawable
                // uses the first match, and an empty set matches every state.
                defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_lower_selected,
                                                    context.getTheme()));
                defaultIconDrawable.addState(new int[] { },
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_lower_normal,
                                                    context.getTheme()));
                viewHolder.icon.setImageDrawable(defaultIconDrawable);
                break;
            case 1:
                viewHolder.title.setText(R.string.temperature_86_90_name);
                viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.average_selector));
                defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_higher_selected,
                                                    context.getTheme()));
                defaultIconDrawable.addState(new int[] { },
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_higher_normal,
                                                    context.getTheme()));
                viewHolder.icon.setImageDrawable(defaultIconDrawable);
                break;
            case 2:
                viewHolder.title.setText(R.string.temperature_above_mild_name);
                viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.sedentary_selector));
                defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_extreme_selected,
                                                    context.getTheme()));
                defaultIconDrawable.addState(new int[] { },
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_extreme_normal,
                                                    context.getTheme()));
                viewHolder.icon.setImageDrawable(defaultIconDrawable);
                break;
            case 3:
                viewHolder.title.setText(R.string.temperature_69_85_name);
                viewHolder.title.setTextColor(context.getResources().getColorStateList(R.color.below_average_selector));
                defaultIconDrawable.addState(new int[] {android.R.attr.state_checked},
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_average_selected,
                                                    context.getTheme()));
                defaultIconDrawable.addState(new int[] { },
                        ResourcesCompat.getDrawable(context.getResources(),
                                                    R.drawable.ic_temperature_average_normal,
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
    
}
