/*
 * Turns the day's goal and drunk amount into the figures the reminder and progress views read: the
 * amount due by now, the amount due at the next reminder, a success level with its colour, and the
 * next reminder time. calculate() stores the inputs and runs refresh(), which finds the reminder
 * window through ReminderWindows, spreads the goal over it with dueAt, and then picks the next
 * reminder by mode. All results are plain public fields overwritten together on each refresh.
 */
package goal;

import app.model.ReminderMode;
import app.util2.AppUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

import org.joda.time.DateTime;

import java.util.HashMap;

import reminder2.ReminderWindow;
import reminder2.ReminderWindows;
import units.UnitType;

/**
 * Where the user stands today against the daily goal, and when the next drink reminder is due.
 * The goal is spread evenly over the day's reminder window: at the window start nothing is due, at
 * its end the whole goal. The next reminder comes:
 * <ul>
 *   <li>before the window: at the window start;</li>
 *   <li>in interval mode: at the next whole interval after now, counted from the window start;</li>
 *   <li>in smart mode: when the amount due catches up with what was drunk plus one default cup;</li>
 *   <li>after the window, once the goal is reached, or past the last reminder of the window: at the
 *       start of the next day's window.</li>
 * </ul>
 * calculate() takes the session's data; refresh() recomputes every field for the current time (the
 * callers call it before each read, so all fields come from one calculation).
 */
public final class GoalCalculator {
    /** The "no time" value used across the app. */
    public static final long NO_TIME = -5364666000000L;

    // inputs
    public UserData data = null;
    /**
     * Raw map handed only to the default cup lookup in smart mode.
     */
    public HashMap entryMap = null;
    /** The daily goal. */
    public long sumAmount = 0L;
    /** Drunk today. */
    public long totalAmount = 0L;
    /** The last calculate() had what it needs (data and a goal above 0). */
    public boolean active = false;

    // results of the last refresh()
    public DateTime now = null;
    public UnitType unitType = UnitType.METRIC;
    /** The window of the day that now belongs to (a window past midnight belongs to its start day). */
    public ReminderWindow reminderWindow = null;
    /** The daily goal. */
    public long goal = 0L;
    /** The span the goal is spread over: the window, or the whole day without one. */
    public long dayStart = NO_TIME;
    public long dayEnd = NO_TIME;
    /** The amount due by now (0 before the window, the goal after it). */
    public double progress = 0.0;
    /** The amount due by now, whole. */
    public long minAmount = 0L;
    /** The amount due at the next reminder. */
    public long targetAmount = 0L;
    /** The amount due at the next reminder (the same as targetAmount). */
    public long maxAmount = 0L;
    /** The share of the goal due by now (0..1). */
    public double targetRatio = 0.0;
    /** Drunk against due by now, in 5 % steps (0..200). */
    public int progressPercent = 0;
    /** The success level of progressPercent (1 on track, 2 a little behind, 3 behind, 4 ahead). */
    public int drinkType = 1;
    /** The colour of the success level. */
    public int color = 0;
    /** The time of the next drink reminder. */
    public long nextReminderTime = NO_TIME;
    /** No reminder is due any more today (goal reached, or the window is over). */
    public boolean isDone = false;

    /**
     * Long.MIN_VALUE marks "never calculated", forcing the next refresh to run.
     */
    private long calculatedAt = Long.MIN_VALUE;

    public GoalCalculator() {
    }

    /** Takes the session's data; false when there is no data or no goal to calculate against. */
    public boolean calculate(UserData data, HashMap entryMap, long sumAmount, long totalAmount) {
        this.data = data;
        this.entryMap = entryMap;
        this.sumAmount = sumAmount;
        this.totalAmount = totalAmount;
        // Cleared so the refresh below runs even within a second of the last one.
        this.calculatedAt = Long.MIN_VALUE;
        // When inactive, refresh is not run and the result fields keep their previous values.
        this.active = data != null && sumAmount > 0L;
        if (this.active) refresh();
        return this.active;
    }

    /** Recomputes the fields for the current time (at most once a second). */
    public void refresh() {
        long nowMillis = System.currentTimeMillis();
        // abs() also treats a clock set back by under a second as too soon; within that second the
        // previous results stay.
        if (calculatedAt != Long.MIN_VALUE && Math.abs(nowMillis - calculatedAt) < 1000L) return;
        calculatedAt = nowMillis;

        now = new DateTime(nowMillis);
        ReminderSettings settings = data == null ? null : data.getReminder();
        UserProfile profile = data == null ? null : data.getProfile();
        unitType = UserProfile.getUnitTypeSafely(profile);
        goal = Math.max(0L, sumAmount);

        // The window is looked up fresh each time, so crossing its start or end changes dayStart
        // and dayEnd.
        reminderWindow = ReminderWindows.findCurrentWindow(settings, now);
        boolean hasWindow = reminderWindow.window != null;
        if (hasWindow) {
            dayStart = reminderWindow.windowStart.getMillis();
            dayEnd = reminderWindow.windowEnd.getMillis();
        } else {
            // Without a current window the span of the next window is used, which dueAt turns into
            // 0 before it starts.
            dayStart = reminderWindow.nextWindow.getStartMillis();
            dayEnd = reminderWindow.nextWindow.getEndMillis();
        }

        progress = dueAt(nowMillis);
        minAmount = (long) Math.ceil(progress);
        targetRatio = goal > 0L ? progress / goal : 0.0;

        // Computed from tomorrow's start whatever the mode, to be the reminder once today is done.
        long nextWindowStart = ReminderWindows.createWindow(settings, reminderWindow.startOfToday.plusDays(1))
                .getStartOrDefault().getMillis();
        // No window counts as done, so the branches below only run inside or before a current
        // window.
        isDone = goal <= 0L || totalAmount >= goal || !hasWindow || nowMillis >= dayEnd;
        if (isDone) {
            nextReminderTime = nextWindowStart;
        } else if (nowMillis < dayStart) {
            nextReminderTime = dayStart;
        } else {
            long next;
            if (ReminderSettings.getReminderTypeSafely(settings) == ReminderMode.SMART) {
                // when the amount due reaches what was drunk plus one cup
                long cup = ReminderSettings.getDefaultCupSizeAmountSafely(settings, entryMap, unitType);
                double share = Math.min(1.0, (double) (totalAmount + Math.max(1L, cup)) / goal);
                // Example: goal 2000, drunk 500, cup 250, window 08:00 to 20:00: share 750/2000 =
                // 0.375 of 12 h is 4.5 h, so the reminder is at 12:30.
                next = dayStart + (long) Math.ceil(share * (dayEnd - dayStart));
            } else {
                // Intervals under a minute are raised to one minute.
                long interval = Math.max(60000L, ReminderSettings.getIntervalMillisSafely(settings));
                long steps = (nowMillis - dayStart) / interval + 1L;
                // Example: window from 08:00, interval 1 h, now 09:20: 80 min / 60 min = 1, plus 1
                // gives 2 steps, so 10:00.
                next = dayStart + steps * interval;
            }
            // Keeps the reminder at least a minute ahead, e.g. when the smart amount is already
            // due.
            if (next <= nowMillis) next = nowMillis + 60000L;
            if (next > dayEnd) {
                // past the window's last reminder
                isDone = true;
                next = nextWindowStart;
            }
            nextReminderTime = next;
        }

        // Done days target the whole goal; otherwise the due amount at the reminder, rounded, then
        // clamped to 0..goal.
        long dueNext = isDone ? goal : Math.round(dueAt(nextReminderTime));
        targetAmount = Math.max(0L, Math.min(goal, dueNext));
        maxAmount = targetAmount;

        // The due amount passed in is at least 1, and a goal of 0 gives 0.
        progressPercent = goal > 0L ? AppUtils.getBalanceOfDay(totalAmount, Math.max(1L, minAmount)) : 0;
        // Before anything is due, any drink counts as 200 and none as 100, overriding the line
        // above.
        if (minAmount <= 0L) progressPercent = totalAmount > 0L ? 200 : 100;
        drinkType = AppUtils.getSuccessLevelOfDay(progressPercent);
        color = AppUtils.getSuccessColor(drinkType);
    }

    /** The amount due at the time: the goal spread evenly over dayStart..dayEnd. */
    private double dueAt(long millis) {
        // Example: goal 2000 over a 12 h window, 3 h in: 2000 × 3/12 = 500.
        if (goal <= 0L || dayEnd <= dayStart || millis <= dayStart) return 0.0;
        if (millis >= dayEnd) return goal;
        return goal * ((double) (millis - dayStart) / (dayEnd - dayStart));
    }
}
