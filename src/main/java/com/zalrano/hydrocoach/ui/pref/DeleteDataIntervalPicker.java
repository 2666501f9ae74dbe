/*
 * Interval picker showing the delete-data title, an uppercased delete action and a description
 * with the number of days between the chosen start and end. On confirm it hands the range to an
 * optional IntervalListener. Instances come from the static factories, which apply the range
 * through setRange.
 */
package com.zalrano.hydrocoach.ui.pref;

import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.ui.components.IntervalPicker;

import org.joda.time.DateTime;

public class DeleteDataIntervalPicker extends IntervalPicker
{
    IntervalListener listener = null;

    public static DeleteDataIntervalPicker createDefault()
    {
        return create(null, null);
    }

    public static DeleteDataIntervalPicker create(@Nullable DateTime start, @Nullable DateTime end)
    {
        // The cast relies on setRange returning this picker; createDefault passes null for both
        // ends of the range.
        return (DeleteDataIntervalPicker) new DeleteDataIntervalPicker().setRange(start, end);
    }

    public void setListener(IntervalListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.preference_profile_delete_data_title);
    }

    @Override
    protected String getActionText()
    {
        return getString(R.string.action_title_delete).toUpperCase();
    }

    @Override
    protected String getDescription()
    {
        // DateUtils.daysBetween turns the start and end millis into a day count, which is
        // formatted into the days message as a string.
        return getString(
                R.string.statistic_export_notification_content_days,
                String.valueOf(
                        DateUtils.daysBetween(
                                getStart().getMillis(),
                                getEnd().getMillis()
                        )
                ));
    }

    @Override
    protected int getPickerType()
    {
        return 0;
    }

    @Override
    protected void onConfirm()
    {
        // Without a listener, confirming has no effect.
        if (listener != null)
        {
            listener.onIntervalPicked(getStart(), getEnd());
        }
    }

    public interface IntervalListener
    {
        void onIntervalPicked(DateTime start, DateTime end);
    }

}
