/*
 * Holds one weekday's reminder window as start and end millis of day, stored in Firebase under the
 * short keys "frm" and "to" while the weekday itself stays out of storage. The static helpers
 * resolve each bound first: a null object, a null value or -1 falls back to the 9:00 or 21:00
 * default from ReminderSettings, and REMINDER_OFF_INT marks a bound as off. The off, equality and
 * next-day checks, the duration and the DateTime builders all work on these resolved values. An
 * end earlier than the start is therefore read as ending on the following day.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import org.joda.time.DateTime;
import util.ValueUtils;

public class DailyReminderTime
{
	public static final String START_MILLIS_OF_DAY_KEY = "frm";
	public static final String END_MILLIS_OF_DAY_KEY = "to";
	
	/**
	 * Excluded from serialization; it is filled from the map key by withDayOfWeekFromKey or by
	 * ReminderSettings.getRemindingTimeOfDaySafely.
	 */
	@Exclude
	private Integer dayOfWeek = null;
	
	@PropertyName(START_MILLIS_OF_DAY_KEY)
	private Integer startMillisOfDay = null;
	
	@PropertyName(END_MILLIS_OF_DAY_KEY)
	private Integer endMillisOfDay = null;


    /**
     * No-argument constructor that Firebase uses when it builds instances from stored data.
     */
    @SuppressWarnings("unused")
    public DailyReminderTime()
    {

    }
    
    public DailyReminderTime(DailyReminderTime copyFromIt)
    {
        this.dayOfWeek = copyFromIt.getDayOfWeek();
        this.startMillisOfDay = copyFromIt.getStartMillisOfDay();
        this.endMillisOfDay = copyFromIt.getEndMillisOfDay();
    }

    public DailyReminderTime(Integer dayOfWeek, Integer startMillisOfDay, Integer endMillisOfDay)
    {
        this.dayOfWeek = dayOfWeek;
        this.startMillisOfDay = startMillisOfDay;
        this.endMillisOfDay = endMillisOfDay;
    }


    @PropertyName(END_MILLIS_OF_DAY_KEY)
	public Integer getEndMillisOfDay()
	{
		return endMillisOfDay;
	}

	@PropertyName(START_MILLIS_OF_DAY_KEY)
	public Integer getStartMillisOfDay()
	{
		return startMillisOfDay;
	}

	@PropertyName(END_MILLIS_OF_DAY_KEY)
	public void setEndMillisOfDay(Integer endMillisOfDay)
	{
		this.endMillisOfDay = endMillisOfDay;
	}

	@PropertyName(START_MILLIS_OF_DAY_KEY)
	public void setStartMillisOfDay(Integer startMillisOfDay)
	{
		this.startMillisOfDay = startMillisOfDay;
	}
	
	@Exclude
	public Integer getDayOfWeek()
	{
		return dayOfWeek;
	}
	
	@Exclude
	public void setDayOfWeek(Integer dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}
	
	/**
	 * Parses the weekday from a key of exactly two dash-separated parts and takes the first part
	 * as an integer, e.g. "3-x" gives 3. An empty key, another part count or a non-numeric first
	 * part sets null; split drops a trailing empty part, so "3-" has one part. Returns this for
	 * chaining.
	 */
	@Exclude
	public DailyReminderTime withDayOfWeekFromKey(String key)
	{
		if(TextUtils.isEmpty(key))
		{
			setDayOfWeek(null);
			return this;
		}
		String[] arr = key.split("-");
		if(arr.length != 2)
		{
			setDayOfWeek(null);
			return this;
		}
		String weekOfDayAsString = arr[0];
		Integer dayOfWeek = null;
		try
		{
			dayOfWeek = Integer.parseInt(weekOfDayAsString);
		}
		catch(Exception e)
		{
		    // not a number, day of week stays unset
        }
		setDayOfWeek(dayOfWeek);
		return this;
	}

	
	// other information
	
	public static DailyReminderTime buildDefault(int dayOfWeek)
	{
		return new DailyReminderTime(dayOfWeek, ReminderSettings.DEFAULT_REMINDER_START_MILLIS_OF_DAY, ReminderSettings.DEFAULT_REMINDER_END_MILLIS_OF_DAY);
	}
	
	/**
	 * Length of the window in millis, or 0 when the window is off or start equals end. E.g. 22:00
	 * to 02:00 gives 7,200,000 - 79,200,000 + 86,400,000 = 14,400,000 (four hours); the defaults
	 * 9:00 to 21:00 give 43,200,000.
	 */
	public static int getDurationMillis(DailyReminderTime dailyReminderTime)
    {
        if(isOff(dailyReminderTime)
                || isStartAndEndEqual(dailyReminderTime)
                )
        {
            return 0;
        }
        int startMillis = getStartMillisOfDayOrDefault(dailyReminderTime);
        int endMillis = getEndMillisOfDayOrDefault(dailyReminderTime);
        int result = endMillis - startMillis;
        if(isEndInNextDay(dailyReminderTime))
        {
            result += 24 * 60 * 60 * 1000;
        }
        return result;
    }
	
	public static int getEndMillisOfDayOrDefault(DailyReminderTime dailyReminderTime)
	{
		return (dailyReminderTime == null || dailyReminderTime.getEndMillisOfDay() == null
				|| dailyReminderTime.getEndMillisOfDay() == -1 ? ReminderSettings.DEFAULT_REMINDER_END_MILLIS_OF_DAY : dailyReminderTime.getEndMillisOfDay());
	}
	
	/**
	 * Returns null when the end is off; an end before the start is placed on the day after day
	 * before both go to ValueUtils.atMillisOfDay.
	 */
	public static DateTime getEndTimeOfDaySafely(DailyReminderTime dailyReminderTime, DateTime day)
	{
		if(isEndOff(dailyReminderTime))
			return null;
		if(isEndInNextDay(dailyReminderTime))
		{
			return ValueUtils.atMillisOfDay(day.plusDays(1), getEndMillisOfDayOrDefault(dailyReminderTime));
		}
		return ValueUtils.atMillisOfDay(day, getEndMillisOfDayOrDefault(dailyReminderTime));
	}
	
	public static int getStartMillisOfDayOrDefault(DailyReminderTime dailyReminderTime)
	{
		return (dailyReminderTime == null || dailyReminderTime.getStartMillisOfDay() == null
				|| dailyReminderTime.getStartMillisOfDay() == -1 ? ReminderSettings.DEFAULT_REMINDER_START_MILLIS_OF_DAY : dailyReminderTime.getStartMillisOfDay());
	}
	
	/**
	 * Null when the start is off, otherwise the resolved start on the given day.
	 */
	public static DateTime getStartTimeOfDaySafely(DailyReminderTime dailyReminderTime, DateTime day)
	{
		return isStartOff(dailyReminderTime) ? null : ValueUtils.atMillisOfDay(day, getStartMillisOfDayOrDefault(dailyReminderTime));
	}
	
    /**
     * True only when both bounds are on and the resolved start is later than the resolved end,
     * e.g. 22:00 to 02:00.
     */
    public static boolean isEndInNextDay(DailyReminderTime dailyReminderTime)
    {
        return !isEndOff(dailyReminderTime)
                && !isStartOff(dailyReminderTime)
                && getStartMillisOfDayOrDefault(dailyReminderTime) > getEndMillisOfDayOrDefault(dailyReminderTime);
    }
	
	public static boolean isEndOff(DailyReminderTime dailyReminderTime)
	{
		return getEndMillisOfDayOrDefault(dailyReminderTime) == ReminderSettings.REMINDER_OFF_INT;
	}
	
	/**
	 * Equal bounds count as off because the window would be empty.
	 */
	public static boolean isOff(DailyReminderTime dailyReminderTime)
	{
		return isStartOff(dailyReminderTime) || isEndOff(dailyReminderTime) || isStartAndEndEqual(dailyReminderTime);
	}
	
	public static boolean isStartAndEndEqual(DailyReminderTime dailyReminderTime)
	{
		return getStartMillisOfDayOrDefault(dailyReminderTime) == getEndMillisOfDayOrDefault(dailyReminderTime);
	}
	
	public static boolean isStartOff(DailyReminderTime dailyReminderTime)
	{
		return getStartMillisOfDayOrDefault(dailyReminderTime) == ReminderSettings.REMINDER_OFF_INT;
	}
}
