/*
 * Fills a fixed four-row list of weather choices. Each row maps its position to a temperature
 * value and computes the daily amount adjusted for that temperature from the base amount and unit
 * settings. It shows that amount without its unit. TemperatureRange, derived from the same value,
 * supplies the title label and icon, and its position picks a theme-dependent title color.
 * Inflated rows keep an EnvironmentViewHolder in their tag for reuse.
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

import app.dialogs.WeatherChooserFragment;
import app.model.TemperatureRange;
import androidx.core.content.ContextCompat;
import app.target.DailyTargetCalculator;
import units.AmountFormatter;
import units.UnitType;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedImageView;
import com.google.common.util.concurrent.ThemeHelpers;

public final class EnvironmentAdapter extends ArrayAdapter {
    public final int layoutResId;
    public final FragmentActivity activity;
    /**
     * Resolved once at construction, so the color choice stays fixed for the adapter's lifetime.
     */
    public final boolean darkTheme;
    public final long amount;
    public final UnitType settings;
    /**
     * One formatter with the unit hidden is shared by all rows, built once since the settings are
     * final.
     */
    public final AmountFormatter formatter;

    public EnvironmentAdapter(FragmentActivity activity, long amount, UnitType settings) {
        super(activity, 2131624064);
        this.activity = activity;
        this.layoutResId = 2131624064;
        this.amount = amount;

        this.settings = settings;
        AmountFormatter formatter = new AmountFormatter(settings);
        formatter.showUnit = false;
        this.formatter = formatter;
        this.darkTheme = ThemeHelpers.isDarkTheme(activity);
    }

    @Override
    public int getCount() {
        // Four rows, matching the four temperature values in getView; any higher position would
        // get 20.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Starts at 0, which position 3 keeps because its case sets nothing.
        int weatherValue = 0;
        EnvironmentViewHolder viewHolder;
        // The holder is cached in the view's tag, so a recycled view must carry an
        // EnvironmentViewHolder or the cast fails.
        if (convertView == null) {
            convertView = inflater.inflate(
                    layoutResId, parent, false);
            viewHolder = new EnvironmentViewHolder();

            viewHolder.titleView = (TextView) convertView.findViewById(2131428464);
            viewHolder.iconView = (CheckedImageView) convertView.findViewById(2131427805);
            viewHolder.descriptionView = (TextView) convertView.findViewById(2131427423);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EnvironmentViewHolder) convertView.getTag();
        }

        int initialFlags = WeatherChooserFragment.INITIAL_FLAGS;
        // rows map to the temperature values 40, 30, 20 and 0
        switch (position) {
            case 0:
                weatherValue = 40;
                break;
            case 1:
                weatherValue = 30;
                break;
            case 3:
                break;
            default:
                weatherValue = 20;
                break;
        }
        // Label, icon and color follow the range, while the amount uses the raw temperature value.
        TemperatureRange range = TemperatureRange.fromTemperature(weatherValue);
        long computedDaily = DailyTargetCalculator.calculateWeatherAmount(weatherValue, amount, settings);

        // Displayed text
        viewHolder.descriptionView.setText(formatter.format(computedDaily));
        int colorResId;
        // Ordinals 0, 1 and 3 have their own color pairs; every other ordinal, including 2, falls
        // to the default pair.
        switch (range.ordinal()) {
            case 0:
                colorResId = darkTheme ? 2131101298 : 2131101299;
                break;
            case 1:
                colorResId = darkTheme ? 2131101296 : 2131101297;
                break;
            case 3:
                colorResId = darkTheme ? 2131101292 : 2131101293;
                break;
            default:
                colorResId = darkTheme ? 2131101300 : 2131101301;
                break;
        }

        TextView titleView = viewHolder.titleView;
        // The label is resolved through the title view's own context.
        titleView.setText(range.getLabel(titleView.getContext()));
        viewHolder.titleView.setTextColor(ContextCompat.getColorStateList(activity, colorResId));

        // Display icon
        Drawable icon = ContextCompat.getDrawable(activity, range.getIconRes()).mutate();// mutate to make it independent
        viewHolder.iconView.setImageDrawable(icon);
        // The tint color is resolved from the theme again for every row bound.
        int col = ThemeHelpers.resolveThemeColor(activity, 2130969200, 2131100418);
        viewHolder.iconView.setDefaultTintColor(col);

        return convertView;
    }
}
