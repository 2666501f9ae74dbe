/*
 * Loads one day's target state from the content provider: the newest stored target amount row with
 * its weather flag, and the newest stored temperature. Both queries use the schedule's maximum
 * value as the day key and sort newest first. The amount falls back to the account's default
 * target when no row exists, and the default cup id is read from the preferences.
 */
package com.zalrano.hydrocoach.util.target;

import android.content.Context;
import android.database.Cursor;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract.TargetAmounts;
import com.zalrano.hydrocoach.provider.HydrocoachContract.Weather;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.util.ConstUtils.DefaultSettings;

/**
 * The daily target of one day (v1-v3): the target amount row stored for the day (the newest one up to the day's
 * reminder end), or the default target while none is stored; whether its weather part was set by hand, and the
 * day's stored temperature.
 */
public class IntakeState {

    public int amount;
    public int dailyTarget;
    public int goal;
    public int cupId;
    public int temperature;
    /**
     * Stays false when no target row is found; a stored flag counts as true when it is greater
     * than zero.
     */
    public boolean manual;

    public IntakeState(Context context, DaySchedule schedule) {
        AccountPreferences preferences = AccountPreferences.getInstance(context);
        int target = DefaultSettings.getDefaultDailyTargetAmount(preferences);
        // With the descending CLIENT_CREATED_AT order, moveToFirst lands on the most recently
        // created row for the day.
        Cursor cursor = context.getContentResolver().query(TargetAmounts.buildTargetAmountDayUri(schedule.getMax().getValue()),
                new String[]{TargetAmounts.AMOUNT, TargetAmounts.WEATHER_IS_STATIC}, null, null, TargetAmounts.CLIENT_CREATED_AT + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                target = cursor.getInt(0);
                manual = cursor.getInt(1) > 0;
            }
            cursor.close();
        }
        // When no weather row exists, temperature keeps its default of 0.
        cursor = context.getContentResolver().query(Weather.buildWeatherDayUri(schedule.getMax().getValue()),
                new String[]{Weather.TEMPERATURE}, null, null, Weather.CLIENT_CREATED_AT + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                temperature = cursor.getInt(0);
            }
            cursor.close();
        }
        setTargetAmount(target);
        // Integer.parseInt throws NumberFormatException if the stored cup id is not a decimal
        // integer.
        cupId = Integer.parseInt(preferences.getDefaultCupSizeId());
    }

    /**
     * Sets amount, dailyTarget and goal to the same value, so the three fields agree after
     * construction or after any later call.
     */
    public void setTargetAmount(int amount) {
        this.amount = amount;
        dailyTarget = amount;
        goal = amount;
    }
}
