/*
 * Stores a user's reminder configuration for Firebase under short keys: the mode id, a map of
 * weekday keys to DailyReminderTime windows, the interval, and the id of the default cup size. The
 * static helpers read these fields while tolerating nulls and fall back to defaults: 9:00 to 21:00
 * windows, a two-hour interval, the default ReminderMode and a fixed drink amount. Day lookups go
 * through DateKeys.dayOfWeekKey with Joda weekdays 1 to 7. getRemindingTimeOfDaySafely fills in
 * the stored entry it returns, so later reads of the same map see the weekday and the default
 * bounds.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import java.util.HashMap;

import app.model.ReminderMode;
import com.google.firebase.database.PropertyName;
import dates.DateKeys;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import units.UnitConverter;
import units.UnitType;
import util.ValueUtils;

public class ReminderSettings
{
	public static final String REMINDER_TYPE_KEY = "typ";
	public static final String REMINDING_TIMES_KEY = "tms";
	public static final String INTERVAL_MILLIS_KEY = "intrvl";
	public static final String DEFAULT_CUP_SIZE_ID_KEY = "cup";
	
	public static final int DEFAULT_REMINDER_START_HOUR_OF_DAY = 9;
	/**
	 * 9 h × 3,600,000 = 32,400,000 ms; the end default below is 21 h = 75,600,000 ms.
	 */
	public static final int DEFAULT_REMINDER_START_MILLIS_OF_DAY = DEFAULT_REMINDER_START_HOUR_OF_DAY * 60 * 60 * 1000;
	public static final int DEFAULT_REMINDER_END_HOUR_OF_DAY = 21;
	public static final int DEFAULT_REMINDER_END_MILLIS_OF_DAY = DEFAULT_REMINDER_END_HOUR_OF_DAY * 60 * 60 * 1000;
	public static final long DEFAULT_REMINDER_INTERVAL_MILLIS = 2 * 60 * 60 * 1000L;
	
	public static final int DEFAULT_REMIND_DELAY_MILLIS = 5 * 60 * 1000;
	public static final int DEFAULT_REMIND_REPEAT_COUNT = 3;
	
	/**
	 * Marks a start or end bound as switched off, unlike -1 or null, which fall back to the
	 * defaults.
	 */
	public static final int REMINDER_OFF_INT = -99;
	public static final long REMINDER_OFF_LONG = -99;
	
	
	@PropertyName(REMINDER_TYPE_KEY)
	private Integer reminderTypeId = null;
	
	@PropertyName(REMINDING_TIMES_KEY)
	private HashMap<String, DailyReminderTime> remindingTimes = null;
	
	@PropertyName(INTERVAL_MILLIS_KEY)
	private Long intervalMillis = null;
	
	@PropertyName(DEFAULT_CUP_SIZE_ID_KEY)
	private String defaultCupSizeId = null;


	@SuppressWarnings("unused")
	public ReminderSettings()
	{
	}

	public ReminderSettings(ReminderMode reminderMode, HashMap<String, DailyReminderTime> remindingTimes, Long intervalMillis, String cupSizeId)
	{
		this.reminderTypeId = reminderMode != null ? reminderMode.value : null;
		this.remindingTimes = remindingTimes;
		this.intervalMillis = intervalMillis;
		this.defaultCupSizeId = cupSizeId;
	}
	
	@PropertyName(DEFAULT_CUP_SIZE_ID_KEY)
	public String getDefaultCupSizeId()
	{
		return defaultCupSizeId;
	}
	
	@PropertyName(INTERVAL_MILLIS_KEY)
	public Long getIntervalMillis()
	{
		return intervalMillis;
	}
	
	@PropertyName(REMINDER_TYPE_KEY)
	public Integer getReminderTypeId()
	{
		return reminderTypeId;
	}
	
	@PropertyName(REMINDING_TIMES_KEY)
	public HashMap<String, DailyReminderTime> getRemindingTimes()
	{
		return remindingTimes;
	}
	
	/**
	 * The annotation ties this setter to the "cup" key, so values read from the database also pass
	 * through ValueUtils.sanitizeString.
	 */
	@PropertyName(DEFAULT_CUP_SIZE_ID_KEY)
	public void setDefaultCupSize(String cupSizeId)
	{
		// make clean string
		this.defaultCupSizeId = ValueUtils.sanitizeString(cupSizeId);
	}
	
	@PropertyName(INTERVAL_MILLIS_KEY)
	public void setIntervalMillis(Long intervalMillis)
	{
		this.intervalMillis = intervalMillis;
	}

	@PropertyName(REMINDER_TYPE_KEY)
	public void setReminderTypeId(Integer reminderTypeId)
	{
		this.reminderTypeId = reminderTypeId;
	}

	@PropertyName(REMINDING_TIMES_KEY)
	public void setRemindingTimes(HashMap<String, DailyReminderTime> remindingTimes)
	{
		this.remindingTimes = remindingTimes;
	}
	
	
	// additional information
	
	public static ReminderSettings buildDefault(DrinkEntry drinkEntry)
	{
		// Uses the drink entry's id as the default cup size; a null drinkEntry throws
		// NullPointerException.
		return new ReminderSettings(ReminderMode.defaultReminderMode, buildDefaultRemindingTimes(), DEFAULT_REMINDER_INTERVAL_MILLIS, drinkEntry.getId());
	}
	
	/**
	 * Builds seven entries, one for each Joda weekday from 1 (Monday) to 7 (Sunday), each with the
	 * 9:00 to 21:00 default window.
	 */
	public static HashMap<String, DailyReminderTime> buildDefaultRemindingTimes()
	{
		HashMap<String, DailyReminderTime> result = new HashMap<>();
		for(int currentDay = 1; currentDay <= DateTimeConstants.DAYS_PER_WEEK; currentDay++ )
		{
			String currentDayKey = DateKeys.dayOfWeekKey(currentDay);
			result.put(currentDayKey, DailyReminderTime.buildDefault(currentDay));
		}
		return result;
	}
	
	/**
	 * Null when either argument is null, when the stored id sanitizes to null, or when cupSizes
	 * has no entry for it.
	 */
	public static DrinkEntry getDefaultCupSize(ReminderSettings reminderSettings, HashMap<String, DrinkEntry> cupSizes)
	{
		if(reminderSettings != null && cupSizes != null)
		{
			String defaultCupSizeKey = ValueUtils.sanitizeString(reminderSettings.getDefaultCupSizeId());
			if(defaultCupSizeKey != null)
			{
				return cupSizes.get(defaultCupSizeKey);
			}
		}
		return null;
	}
	
	/**
	 * Returns the amount of the default cup entry, found again in cupSizes by its own sanitized
	 * id. When no entry or no amount is found, it falls back to getDefaultIntervalAmount for the
	 * given unit system.
	 */
	public static long getDefaultCupSizeAmountSafely(ReminderSettings reminderSettings, HashMap<String, DrinkEntry> cupSizes,
													 UnitType systemOfMeasurement)
	{
		DrinkEntry defaultCupSize = getDefaultCupSize(reminderSettings, cupSizes);
		if(defaultCupSize != null)
		{
			String defaultCupSizeKey = ValueUtils.sanitizeString(defaultCupSize.getId());
			if(defaultCupSizeKey != null)
			{
				DrinkEntry defaultCupSizeFromCupSizes = cupSizes.get(defaultCupSizeKey);
				if(defaultCupSizeFromCupSizes != null)
				{
					Long amountCandidate = defaultCupSizeFromCupSizes.getAmount();
					if(amountCandidate != null)
					{
						return amountCandidate;
					}
				}
			}
		}
		// nothing found or nothing viable, go back to default
		return getDefaultIntervalAmount(systemOfMeasurement);
	}
	
	public static String getDefaultCupSizeIdOrNull(ReminderSettings reminderSettings)
	{
		return reminderSettings != null ? ValueUtils.sanitizeString(reminderSettings.getDefaultCupSizeId()) : null;
	}
	
	/**
	 * Cup type of the default cup entry passed through ValueUtils.cleanInteger, or null when there
	 * is no default entry.
	 */
	public static Integer getDefaultCupSizesCupTypeId(ReminderSettings reminderSettings, HashMap<String, DrinkEntry> cupSizes)
	{
		DrinkEntry defaultCupSize = getDefaultCupSize(reminderSettings, cupSizes);
		return defaultCupSize != null ? ValueUtils.cleanInteger(defaultCupSize.getCupTypeId()) : null;
	}
	
	/**
	 * US units convert 12.0 through UnitConverter.fromUsValue; every other value, null included,
	 * gets the fixed amount.
	 */
	public static long getDefaultIntervalAmount(UnitType systemOfMeasurement)
	{
		long defaultIntervalAmount = ((UnitType.US == systemOfMeasurement)
				? UnitConverter.fromUsValue(12.0)
				: 250000000L);
		return defaultIntervalAmount;
	}
	
	public static DailyReminderTime getRemindingTimeOfDaySafely(ReminderSettings reminderSettings, DateTime day)
	{
		// Uses Joda's weekday, 1 for Monday to 7 for Sunday; a null day throws
		// NullPointerException.
		return getRemindingTimeOfDaySafely(reminderSettings, day.getDayOfWeek());
	}
	
	/**
	 * Returns the stored entry itself after setting its weekday and replacing a null or -1 bound
	 * with the default. REMINDER_OFF_INT bounds are kept, so an off day stays off. A missing
	 * settings object, map or entry gives a new default window that is not added to the map.
	 */
	public static DailyReminderTime getRemindingTimeOfDaySafely(ReminderSettings reminderSettings, int dayOfWeek)
	{
		if(reminderSettings != null)
		{
			HashMap<String, DailyReminderTime> remindingTimes = reminderSettings.getRemindingTimes();
			if(remindingTimes != null)
			{
				DailyReminderTime remindTimeOfTheDay = remindingTimes.get(DateKeys.dayOfWeekKey(dayOfWeek));
				if(remindTimeOfTheDay != null)
				{
					remindTimeOfTheDay.setDayOfWeek(dayOfWeek);
					// probably not needed, but to be sure
					if(remindTimeOfTheDay.getStartMillisOfDay() == null
							|| remindTimeOfTheDay.getStartMillisOfDay() == -1)
					{
						remindTimeOfTheDay.setStartMillisOfDay(DEFAULT_REMINDER_START_MILLIS_OF_DAY);
					}
					if(remindTimeOfTheDay.getEndMillisOfDay() == null
							|| remindTimeOfTheDay.getEndMillisOfDay() == -1)
					{
						remindTimeOfTheDay.setEndMillisOfDay(DEFAULT_REMINDER_END_MILLIS_OF_DAY);
					}
					return remindTimeOfTheDay;
				}
			}
		}
		return DailyReminderTime.buildDefault(dayOfWeek);
	}
	
	public static ReminderMode getReminderTypeSafely(ReminderSettings reminderSettings)
	{
		// An id that matches no ReminderMode keeps the default mode.
		ReminderMode result = ReminderMode.defaultReminderMode;
		if(reminderSettings != null)
		{
			Integer candidateReminderTypeId = reminderSettings.getReminderTypeId();
			if(candidateReminderTypeId != null)
			{
				// The first mode whose value matches wins.
				ReminderMode[] allReminderTypes = ReminderMode.values();
				for (ReminderMode allReminderType : allReminderTypes)
				{
					if(allReminderType.value == candidateReminderTypeId)
					{
						result = allReminderType;
						break;
					}
				}
			}
		}
		return result;
	}
	
	public static String getReadableReminderType(ReminderMode reminderMode)
	{
		return getReadableReminderType(reminderMode, "none");
	}
	
	/**
	 * CUSTOM, SMART and INTERVAL map to fixed labels; any other mode returns fallback, which the
	 * one-argument overload sets to "none".
	 */
	public static String getReadableReminderType(ReminderMode reminderMode, String fallback)
	{
		switch(reminderMode)
		{
			case CUSTOM:
				return "custom";

			case SMART:
				return "smart";

			case INTERVAL:
				return "interval";

			default:
				return fallback;
		}
	}
	
	/**
	 * Falls back to 7,200,000 ms (two hours) when the settings object or its interval is null.
	 */
	public static long getIntervalMillisSafely(ReminderSettings reminderSettings)
	{
		long defaultIntervalMillis = DEFAULT_REMINDER_INTERVAL_MILLIS;
		if(reminderSettings != null
				&& reminderSettings.getIntervalMillis() != null
				&& reminderSettings.getIntervalMillis() != -5364666000000L
				) // this stored value counts as unset
		{
			defaultIntervalMillis = reminderSettings.getIntervalMillis();
		}
		return defaultIntervalMillis;
	}
	
	/**
	 * Walks weekdays 1 to 7 through getRemindingTimeOfDaySafely, so missing days count as 9:00 to
	 * 21:00 and stored entries get filled in. Returns false as soon as a day has an off bound or
	 * differs from Monday's, e.g. all days at 8:00 to 20:00 give true but Saturday at 10:00 to
	 * 22:00 gives false. Null settings or a null map give true.
	 */
	public static boolean areAllRemindingTimesSameAndNotOff(ReminderSettings reminderSettings)
	{
		if(reminderSettings != null
				&& reminderSettings.getRemindingTimes() != null)
		{
			// -2 means no day has been seen yet; the first pass copies Monday's bounds into both.
			int oldStartMillis = -2;
			int oldEndMillis = -2;
			for (int i = 1; i <= DateTimeConstants.DAYS_PER_WEEK; i++)
			{
				DailyReminderTime remindingTime = ReminderSettings.getRemindingTimeOfDaySafely(reminderSettings, i);
				int currentStartMillis = DailyReminderTime.getStartMillisOfDayOrDefault(remindingTime);
				int currentEndMillis = DailyReminderTime.getEndMillisOfDayOrDefault(remindingTime);
				if(currentStartMillis == REMINDER_OFF_INT || currentEndMillis == REMINDER_OFF_INT)
				{
					return false;
				}
				if(oldStartMillis == -2)
				{
					oldStartMillis = currentStartMillis;
				}
				if(oldEndMillis == -2)
				{
					oldEndMillis = currentEndMillis;
				}
				if(currentStartMillis != oldStartMillis || currentEndMillis != oldEndMillis)
				{
					return false; // found a difference
				}
				oldEndMillis = currentEndMillis;
				oldStartMillis = currentStartMillis;
			}
		}
		return true;
	}
	
	// quick helpers
	
	public static boolean isReminderOffByTime(ReminderSettings reminderSettings, DateTime day)
	{
		// Reads the map directly, so a missing day passes null to isOff, which resolves it to the
		// default window and gives false. Null settings or a null map also give false.
		if(reminderSettings != null)
		{
			HashMap<String, DailyReminderTime> remindingTimes = reminderSettings.getRemindingTimes();
			if(remindingTimes != null)
			{
				DailyReminderTime dailyReminderTime = remindingTimes.get(DateKeys.dayOfWeekKey(day.getDayOfWeek()));
				return DailyReminderTime.isOff(dailyReminderTime);
			}
		}
		return false;
	}
}
