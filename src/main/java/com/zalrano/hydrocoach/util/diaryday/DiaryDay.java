/*
 * Models a diary day: a calendar day whose bounds stretch so that reminder windows running past
 * midnight stay with the day they began. init derives the start from yesterday's reminder end and
 * the end from today's reminder end, then the spans. The context constructor and refresh read
 * reminder times from AccountPreferences, and refresh rebuilds through init when they changed. The
 * remaining methods compare the clock or a given time against these bounds, or build neighbouring
 * DiaryDay objects.
 */
package com.zalrano.hydrocoach.util.diaryday;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.DateUtils;

import java.util.Calendar;

public class DiaryDay {

    // ------------------------------------------------------------------------------------------
    // DIARYDAY DATA
    // ------------------------------------------------------------------------------------------
    private long day;

    /**
     * Reminder window for the day. reminderEndTimeOfYesterday decides where this diary day starts.
     */
    private long reminderStartTime;
    private long reminderEndTime;
    private long reminderTimeSpan;
    private long reminderEndTimeOfYesterday;

    /**
     * Inclusive bounds of the diary day, derived in init; both are read by isToday, isPast,
     * isFuture and isTimeInDiaryDay.
     */
    private long diaryDayStartTime;
    private long diaryDayEndTime;
    private long diaryDayTimeSpan;


    // ------------------------------------------------------------------------------------------
    // CONSTRUCTORS AND INIT METHODS
    // ------------------------------------------------------------------------------------------

    public DiaryDay(Context context, long day)  {
        // Yesterday's reminder end is needed as well as today's window, because it sets this diary
        // day's start.
        this(day,
                AccountPreferences.getInstance(context).getReminderStartTime(day),
                AccountPreferences.getInstance(context).getReminderEndTime(day),
                AccountPreferences.getInstance(context).getReminderEndTime(DateUtils.getYesterday(day)));
    }

    public DiaryDay(long day, long reminderStartTime, long reminderEndTime, long reminderEndTimeOfYesterday)  {
        this.init(day, reminderStartTime, reminderEndTime, reminderEndTimeOfYesterday);
    }

    /**
     * Both spans are computed through the getters, so they must come after the fields they read
     * are assigned.
     */
    private void init(long day, long reminderStartTime, long reminderEndTime, long reminderEndTimeOfYesterday) {
        this.day = day;
        this.reminderStartTime = reminderStartTime;
        this.reminderEndTime = reminderEndTime;
        this.reminderTimeSpan = getReminderEndTime() - getReminderStartTime();
        this.reminderEndTimeOfYesterday = reminderEndTimeOfYesterday;
        this.diaryDayStartTime = this.calcDiaryDayStartTime(day, reminderEndTimeOfYesterday);
        this.diaryDayEndTime = this.calcDiaryDayEndTime(day, reminderEndTime);
        this.diaryDayTimeSpan = getDiaryDayEndTime() - getDiaryDayStartTime();
    }

    /**
     * Example: if yesterday's reminders ended at 01:00 today, after today's minimum time, the
     * diary day starts at 01:00 plus 1 ms. That instant stays with yesterday. Otherwise the day
     * starts at midnight.
     */
    private long calcDiaryDayStartTime(long day, long reminderEndTimeOfYesterday) {
        long dayMinTime = DateUtils.getMinTimeOfDay(day);
        if(reminderEndTimeOfYesterday > dayMinTime) {
            return reminderEndTimeOfYesterday + 1;
        } else {
            return dayMinTime;
        }
    }

    /**
     * Example: if today's reminders end at 01:00 tomorrow, past today's maximum time, the diary
     * day runs through 01:00 inclusive. Otherwise it ends at the calendar day's end.
     */
    private long calcDiaryDayEndTime(long day, long reminderEndTime) {
        long dayMaxTime = DateUtils.getMaxTimeOfDay(day);
        if(reminderEndTime > dayMaxTime) {
            return reminderEndTime;
        } else {
            return dayMaxTime;
        }
    }

    /**
     * Compares only today's start and end with preferences; a change to yesterday's reminder end
     * is not detected here.
     */
    public boolean isValid(Context context) {
        return ( this.reminderStartTime == AccountPreferences.getInstance(context).getReminderStartTime(this.day)
                && this.reminderEndTime == AccountPreferences.getInstance(context).getReminderEndTime(this.day));
    }

    /**
     * Returns true when the reminder times changed and the day was rebuilt, false when nothing
     * changed.
     */
    public boolean refresh(Context context) {
        long updatedReminderStartTime = AccountPreferences.getInstance(context).getReminderStartTime(this.day);
        long updatedReminderEndTime = AccountPreferences.getInstance(context).getReminderEndTime(this.day);

        boolean isValid = this.reminderStartTime == updatedReminderStartTime
                && this.reminderEndTime == updatedReminderEndTime;

        if (!isValid) {
            // update values
            this.init(this.day, updatedReminderStartTime, updatedReminderEndTime,
                    AccountPreferences.getInstance(context).getReminderEndTime(DateUtils.getYesterday(this.day)));
        }

        return !isValid;
    }


    public boolean isToday() {
        return (this.diaryDayStartTime <= System.currentTimeMillis() && this.diaryDayEndTime >= System.currentTimeMillis());
    }

    public boolean isFuture() {
        return this.diaryDayStartTime > System.currentTimeMillis();
    }

    public boolean isPast() {
        return this.diaryDayEndTime < System.currentTimeMillis();
    }

    /**
     * The reference is today's diary day, which can be the previous calendar day just after
     * midnight, minus one calendar day. The comparisons are strict, so a day value exactly at that
     * day's minimum or maximum time does not match.
     */
    public boolean isYesterday(Context context) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis()).getDay());
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        return this.day < DateUtils.getMaxTimeOfDay(yesterday.getTimeInMillis()) && this.day > DateUtils.getMinTimeOfDay(yesterday.getTimeInMillis());
    }

    /**
     * Mirrors isYesterday one calendar day forward, with the same strict bounds.
     */
    public boolean isTomorrow(Context context) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis()).getDay());
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        return this.day < DateUtils.getMaxTimeOfDay(tomorrow.getTimeInMillis()) && this.day > DateUtils.getMinTimeOfDay(tomorrow.getTimeInMillis());
    }

    public boolean isTimeInDiaryDay(long time) {
        return (time >= this.diaryDayStartTime && time <= this.diaryDayEndTime);
    }

    public boolean isTimeInRemindingTimes(long time) {
        return (time >= this.reminderStartTime && time <= this.reminderEndTime);
    }

    public boolean isTimeBeforeReminderStart(long time) {
        return time < this.reminderStartTime;
    }

    public boolean isTimeAfterReminderEnd(long time) {
        return time > this.reminderEndTime;
    }

    /**
     * Inclusive window from the start of the calendar day seven days ago to the end of today. It
     * tests the day value, not the diary-day bounds.
     */
    public boolean isFreeVersionDay() {
        Calendar freeVersionDayBorder = Calendar.getInstance();
        freeVersionDayBorder.setTimeInMillis(System.currentTimeMillis());
        freeVersionDayBorder.add(Calendar.DAY_OF_YEAR, -7);

        long dayMinTime = DateUtils.getMinTimeOfDay(freeVersionDayBorder.getTimeInMillis());
        long todayMaxTime = DateUtils.getMaxTimeOfDay(System.currentTimeMillis());

        return (this.day >= dayMinTime && this.day <= todayMaxTime);
    }

    /**
     * True only for days older than the seven-day window; future days are excluded explicitly, and
     * days inside the window are excluded as free.
     */
    public boolean isPremiumDay() {
        return !this.isFreeVersionDay() && !this.isFuture();
    }

    /**
     * Shifts by a fixed 24 hours, unlike addDiaryDays, which adds calendar days through Calendar.
     */
    public DiaryDay getPreviousDiaryDay(Context context) {
        return new DiaryDay(context, this.day - 86400000L);
    }

    public DiaryDay getNextDiaryDay(Context context) {
        return new DiaryDay(context, this.day + 86400000L);
    }

    public DiaryDay addDiaryDays(Context context, int daysAmount) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(this.day);
        day.add(Calendar.DAY_OF_YEAR, daysAmount);
        return new DiaryDay(context, day.getTimeInMillis());
    }

    public long getDay() {
        return day;
    }

    public long getReminderStartTime() {
        return reminderStartTime;
    }

    public long getReminderEndTime() {
        return reminderEndTime;
    }

    public long getReminderTimeSpan() {
        return reminderTimeSpan;
    }

    public long getReminderEndTimeOfYesterday() {
        return reminderEndTimeOfYesterday;
    }

    public long getDiaryDayStartTime() {
        return diaryDayStartTime;
    }

    public long getDiaryDayEndTime() {
        return diaryDayEndTime;
    }

    public long getDiaryDayTimeSpan() {
        return diaryDayTimeSpan;
    }
}
