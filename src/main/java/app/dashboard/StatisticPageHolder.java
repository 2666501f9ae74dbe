/*
 * Marker view for a StatisticPage that looks up its title, value and chart container views by id
 * once, in the constructor, and keeps them beside the page reference. findViewById returns null
 * for any id not in its hierarchy.
 */
package app.dashboard;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;

import app.series.MarkerView;

public final class StatisticPageHolder extends MarkerView {
    public final StatisticPage page;
    public final TextView titleView;
    public final TextView valueView;
    public final ViewGroup chartContainer;

    public StatisticPageHolder(StatisticPage page, Context context) {
        super(context);
        this.page = page;
        this.titleView = (TextView) findViewById(R.id.statistic_page_title);
        this.valueView = (TextView) findViewById(R.id.statistic_page_value);
        this.chartContainer = (ViewGroup) findViewById(R.id.statistic_page_chart);
    }
}
