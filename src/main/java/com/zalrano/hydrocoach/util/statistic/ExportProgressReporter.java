/*
 * Drives one Android notification's progress bar: Increase or Report moves the count, qualifying
 * updates rewrite the builder and repost it under the same id, and Cancel removes it.
 */
package com.zalrano.hydrocoach.util.statistic;

import android.app.NotificationManager;
import androidx.core.app.NotificationCompat;

public class ExportProgressReporter
{
    private final int mMaxValue;
    private int mCurrentProgress;
    private int mNotificationId;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private final int mInterval;

    public ExportProgressReporter(NotificationManager notificationManager,
                                  NotificationCompat.Builder builder, int maxValue, int notificationId)
    {
        mNotificationManager = notificationManager;
        mBuilder = builder;
        mNotificationId = notificationId;
        mMaxValue = maxValue;
        mCurrentProgress = 0;

        // report at least 10 times
        mInterval = mMaxValue / 10;
    }

    public void Increase()
    {
        Report(mCurrentProgress + 1);
    }

    public void Report(int value)
    {
        // Stored before the check so that skipped values still advance the base that Increase adds
        // to; with maxValue 250 (interval 25), values 1 to 10 are posted, then 25, 50 and so on
        // through 250.
        mCurrentProgress = value;

        // report progress to the first 10 entries and then every interval
        if (value <= 10 || value % mInterval == 0)
        {
            mBuilder.setProgress(mMaxValue, mCurrentProgress, false)
                    .setContentInfo(getPercentage(mMaxValue, value) + "%");
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        }
    }

    public void Cancel()
    {
        mNotificationManager.cancel(mNotificationId);
    }

    /**
     * Rounds value/max to a whole percent, so 7 of 250 gives 2.8, shown as 3. A non-positive max
     * or a zero value gives 0, and values at or above max give 100.
     */
    private int getPercentage(int max, int value)
    {
        if (max > 0 && value != 0)
        {
            if (value >= max)
                return 100;
            else
                return Math.round(((float) value / max) * 100);
        }
        else
            return 0;
    }
}
