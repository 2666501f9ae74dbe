/*
 * Fills a fixed four-row chooser list, one row per ActivityLevel. For each row, getView maps the
 * position to a level and asks DailyTargetCalculator for that level's daily amount, using the base
 * amount and unit settings. It shows that amount without its unit. The level then picks a title
 * string, a title color that depends on the theme, and an icon that gets a theme-resolved tint.
 * Inflated rows keep an ActivityViewHolder in their tag, so recycled rows skip the view lookups.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.ActivityLevel;
import androidx.core.content.ContextCompat;
import app.target.DailyTargetCalculator;
import units.AmountFormatter;
import units.UnitType;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedImageView;
import com.google.common.util.concurrent.ThemeHelpers;

public final class ActivityLevelAdapter extends ArrayAdapter {
    public final int layoutResId;
    public final FragmentActivity activity;
    /**
     * Read once at construction; every color pick in getView chooses the dark or light resource
     * from it.
     */
    public final boolean darkTheme;
    /**
     * Base amount from which DailyTargetCalculator derives each row's daily target.
     */
    public final long amount;
    public final UnitType settings;

    public ActivityLevelAdapter(FragmentActivity activity, long amount, UnitType settings) {
        // ArrayAdapter gets the same layout id that getView inflates; it holds no items, since
        // getCount alone sets the row count.
        super(activity, 2131624055);
        this.activity = activity;
        this.layoutResId = 2131624055;
        this.amount = amount;
        this.settings = settings;
        this.darkTheme = ThemeHelpers.isDarkTheme(activity);
    }

    @Override
    public int getCount() {
        // Fixed at four to match positions 0 to 3 in getView.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ActivityViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder
        // stored in the tag, so that tag must always be an ActivityViewHolder or the cast fails.
        if (convertView == null) {
            convertView = inflater.inflate(
                    layoutResId, parent, false);
            viewHolder = new ActivityViewHolder();

            viewHolder.titleView = (TextView) convertView.findViewById(2131428464);
            viewHolder.iconView = (CheckedImageView) convertView.findViewById(2131427805);
            viewHolder.descriptionView = (TextView) convertView.findViewById(2131427423);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActivityViewHolder) convertView.getTag();
        }

        // Select the ActivityLevel of this row
        ActivityLevel level = ActivityLevel.INACTIVE;
        // Position 0, and any position not listed, keep INACTIVE.
        switch (position) {
            case 1:
                level = ActivityLevel.NORMAL;
                break;
            case 2:
                level = ActivityLevel.ACTIVE;
                break;
            case 3:
                level = ActivityLevel.VERY_ACTIVE;
                break;
        }
        long computedDaily = DailyTargetCalculator.forActivityLevel(amount, level, settings);

        // Displayed text
        AmountFormatter formatter = new AmountFormatter(settings);
        // Unit hidden, so the description shows the bare number.
        formatter.showUnit = false;
        viewHolder.descriptionView.setText(formatter.format(computedDaily));

        int levelMessageResId = 0;
        int colorResId = 0;
        int iconResId = 0;
        // Cases are enum ordinals: 0, 2 and 3 have their own message and icon, and every other
        // ordinal uses the default set. Ordinal 0 and the default share the same color pair.
        switch (level.ordinal()) {
            case 0:
                levelMessageResId = 2131951907;
                colorResId = darkTheme ? 2131101292 : 2131101293;
                iconResId = 2131231741;
                break;
            case 2:
                levelMessageResId = 2131951906;
                colorResId = darkTheme ? 2131101296 : 2131101297;
                iconResId = 2131231740;
                break;
            case 3:
                levelMessageResId = 2131951909;
                colorResId = darkTheme ? 2131101298 : 2131101299;
                iconResId = 2131231743;
                break;
            default:
                levelMessageResId = 2131951908;
                colorResId = darkTheme ? 2131101292 : 2131101293;
                iconResId = 2131231742;
                break;
        }

        viewHolder.titleView.setText(levelMessageResId);
        // Uses the color resource picked above for the current theme.
        viewHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, colorResId));

        // Display icon
        Drawable icon = ContextCompat.getDrawable(activity, iconResId).mutate();// mutate to make it independent
        viewHolder.iconView.setImageDrawable(icon);
        // The tint color is resolved from the theme again for every row bound.
        int col = ThemeHelpers.resolveThemeColor(activity, 2130969200, 2131100418);
        viewHolder.iconView.setDefaultTintColor(col);
        return convertView;
    }
}
