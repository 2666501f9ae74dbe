/*
 * Pager adapter that asks StatisticActivity for the page count and each page's time. It widens
 * that time to the day, week, month or year chosen by pageInterval, and hands the range to a new
 * StatisticPage as "stat.page.from" and "stat.page.to" arguments.
 */
package app.dashboard;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

import org.joda.time.DateTime;

public final class StatisticPagerAdapter extends FragmentStatePagerAdapter {
    public final StatisticActivity activity;

    public StatisticPagerAdapter(StatisticActivity statisticActivity, FragmentManager fm) {
        super(fm);
        this.activity = statisticActivity;
    }

    @Override
    public final int getCount() {
        return StatisticActivity.getPageCount(this.activity.pageInterval, this.activity.hasPro);
    }

    @Override
    public final Parcelable saveState() {
        Parcelable state = super.saveState();
        Bundle bundle = (Bundle) state;
        if (bundle == null) {
            return state;
        }
        // the per-page fragment states are not kept
        bundle.putParcelableArray("states", null);
        return state;
    }

    @Override
    public final Fragment getItem(int position) {
        DateTime baseTime = new DateTime(StatisticActivity.getPageTime(position, this.activity.pageInterval, this.activity.hasPro));
        long start = baseTime.getMillis();
        // Both bounds start at the page time, so an interval other than 10 to 50 yields a
        // zero-length range at that instant.
        long end = baseTime.getMillis();
        switch (this.activity.pageInterval) {
            case 10:
                start = baseTime.withTimeAtStartOfDay().getMillis();
                end = baseTime.withMillisOfDay(baseTime.millisOfDay().getMaximumValue()).getMillis();
                break;
            case 20:
                // Joda weeks run Monday to Sunday, so a Wednesday page spans Monday 00:00:00.000
                // to Sunday 23:59:59.999.
                start = baseTime.withDayOfWeek(baseTime.dayOfWeek().getMinimumValue()).withTimeAtStartOfDay().getMillis();
                end = baseTime.withDayOfWeek(baseTime.dayOfWeek().getMaximumValue()).withMillisOfDay(baseTime.millisOfDay().getMaximumValue()).getMillis();
                break;
            case 30:
                // The month runs from day 1 to its last day, 28 to 31 depending on the month, and
                // ends at that day's last millisecond.
                start = baseTime.withDayOfMonth(baseTime.dayOfMonth().getMinimumValue()).withTimeAtStartOfDay().getMillis();
                end = baseTime.withDayOfMonth(baseTime.dayOfMonth().getMaximumValue()).withMillisOfDay(baseTime.millisOfDay().getMaximumValue()).getMillis();
                break;
            case 40:
                start = baseTime.withDayOfYear(baseTime.dayOfYear().getMinimumValue()).withTimeAtStartOfDay().getMillis();
                end = baseTime.withDayOfYear(baseTime.dayOfYear().getMaximumValue()).withMillisOfDay(baseTime.millisOfDay().getMaximumValue()).getMillis();
                break;
            // 50 builds the same calendar-year range as 40.
            case 50:
                start = baseTime.withDayOfYear(baseTime.dayOfYear().getMinimumValue()).withTimeAtStartOfDay().getMillis();
                end = baseTime.withDayOfYear(baseTime.dayOfYear().getMaximumValue()).withMillisOfDay(baseTime.millisOfDay().getMaximumValue()).getMillis();
                break;
        }
        Fragment fragment = new StatisticPage();
        Bundle bundle = new Bundle();
        bundle.putLong("stat.page.from", start);
        bundle.putLong("stat.page.to", end);
        fragment.setArguments(bundle);
        return fragment;
    }
}
