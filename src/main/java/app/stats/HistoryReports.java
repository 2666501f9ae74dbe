/*
 * Turns stored daily data into summaries and CSV exports. buildHistory walks each day of an
 * inclusive range oldest first, reading amounts and targets from two day-keyed snapshot maps. It
 * fills a WeekStats with day records, overall totals and one PeriodStats bucket per calendar
 * month, then averages them. toCsv formats those day records, and exportFileName names the file
 * from the range ends.
 */
package app.stats;

import app.dashboard.StatisticExportTask;
import app.util2.AppUtils;

import android.content.Context;

import dates.DateKeys;

import goal.GoalCalculator;

import units.UnitConverter;
import units.UnitType;

import com.google.firebase.database.DataSnapshot;
import com.zalrano.hydrocoach.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.base.BaseDateTime;

public abstract class HistoryReports {
    /**
     * Builds a quoted CSV header and one quoted row per day. US values use two decimals and other
     * types use whole numbers. Each row publishes progress, so progressTask must be non-null.
     */
    public static String toCsv(Context context, UnitType unitType, WeekStats weekStats, final StatisticExportTask progressTask){
        String s = context.getString(R.string.title_date);
        String s2 = context.getString(R.string.title_amount);
        String s3 = context.getString(R.string.title_target);
        String s4 = context.getString(R.string.title_percent);
        String sep = ",";
        // Argument 1 is the separator, 2 to 5 the titles and 6 the unit label, bracketed after the
        // amount and target titles.
        String header = String.format(
                "\"%2$s\"%1$s\"%3$s [%6$s]\"%1$s\"%4$s [%6$s]\"%1$s\"%5$s\"",
                sep, s, s2, s3, s4, unitType == UnitType.US ? "oz" : UnitConverter.unitLabels[1]);

        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        StringBuilder sb = new StringBuilder();
        // Each row starts with a newline, so header plus rows has no trailing line break; percent
        // uses %d and so must be an integer.
        String rowFormat = unitType == UnitType.US
                ? "\n\"%2$s\"%1$s\"%3$.2f\"%1$s\"%4$.2f\"%1$s\"%5$d\""
                : "\n\"%2$s\"%1$s\"%3$.0f\"%1$s\"%4$.0f\"%1$s\"%5$d\"";

        for (DayRecord record : weekStats.days) {
            String dateText = dateFormat.format(new Date(record.date.getMillis()));

            long amount = record.amount;
            // METRIC goes through UnitConverter.toMetric and any other type is divided by the
            // fixed factor, while the decimal count comes from rowFormat, which checks only for
            // US.
            double amountVal = unitType == UnitType.METRIC ? UnitConverter.toMetric(amount) : amount / 2.9573529E7;

            long target = record.target;
            double targetVal = unitType == UnitType.METRIC ? UnitConverter.toMetric(target) : target / 2.9573529E7;

            sb.append(String.format(rowFormat, sep, dateText, amountVal, targetVal, record.percent));
            StatisticExportTask.postProgress(progressTask, new Integer[0]);
        }

        return header + sb;
    }
    public static String exportFileName(DateTime dat,DateTime dat2){
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
        Locale locale = Locale.US;
        return "HydroCoach_Export_" + simpleDateFormat.format(new Date(dat.getMillis())) + "_" + simpleDateFormat.format(new Date(dat2.getMillis())) + ".csv";
    }

    public static WeekStats buildHistory(DateTime dat, DateTime dat2, GoalCalculator elteRen, DateTime dat3, HashMap<String, DataSnapshot> hashMap, HashMap<String, DataSnapshot> hashMap2, long goal, boolean defFlag, final StatisticExportTask progressTask) {
        Long l;
        // Clamping start to the first and end to the last millisecond of its day makes both end
        // days count whole.
        DateTime startDay = dat.withMillisOfDay(dat.millisOfDay().getMinimumValue());
        DateTime endDay = dat2.withMillisOfDay(dat2.millisOfDay().getMaximumValue());
        Objects.requireNonNull(startDay);
        Objects.requireNonNull(endDay);

        Interval interval = new LocalDate().toInterval();
        DateTime dateTime = new DateTime(endDay);
        LocalDate localDate = new LocalDate(startDay.getMillis(), startDay.getChronology());
        LocalDate localDate2 = new LocalDate(endDay.getMillis(), endDay.getChronology());
        // daysBetween counts whole days, so +1 makes it inclusive: a range within one day gives 1.
        int dayCount = Days.daysBetween(localDate, localDate2).getDays() + 1;
        int endMonths = (endDay.getYear() * 12) + endDay.getMonthOfYear();
        int startYear = startDay.getYear();
        // Month indices are built as year*12+month and counted inclusively, so an end index of 24301 and
        // a start of 24299 give 3 buckets.
        int monthCount = (endMonths - ((startYear * 12) + startDay.getMonthOfYear())) + 1;
        WeekStats w = new WeekStats(goal, dayCount);
        w.days = new DayRecord[dayCount];
        w.weeks = new PeriodStats[monthCount];

        for (int k = 0; k < monthCount; k++) {
            w.weeks[k] = new PeriodStats(goal, 0);
        }

        w.slotCount = w.days.length;
        // Each date is endDay minus dayIndex days, so days are visited oldest first; with 3 days,
        // dayIndex 2 gives the start day and fills days[3-2-1] = days[0].
        for (int dayIndex = w.days.length - 1; dayIndex >= 0; --dayIndex) {
            DayRecord record = new DayRecord();
            record.date = dateTime.minusDays(dayIndex).withTimeAtStartOfDay();
            record.isToday = interval.contains(record.date);
            String key = DateKeys.dayKey(record.date);
            // A day has data only when the entry exists and its value is non-null.
            record.hasData = hashMap != null && hashMap.get(key) != null && hashMap.get(key).getValue() != null;
            // With no dat3 every day is before the start, so no day is counted.
            record.beforeStart = dat3 == null || record.date.isBefore(dat3.withTimeAtStartOfDay());
            BaseDateTime dt = record.date;

            // A day is in the future when today's interval ends at or before its start, that is,
            // any day after today.
            boolean isInterval = dt == null ? interval.isBeforeNow() : interval.getEndMillis() <= dt.getMillis();
            record.inFuture = isInterval && !interval.contains(record.date);
            boolean temporalCheck = false;
            // A counted day is on or after the dat3 day, not after today, and has data unless
            // defFlag is false.
            if ((record.hasData || !defFlag) && !record.beforeStart && !record.inFuture) {
                temporalCheck = true;
            }
            record.counted = temporalCheck;

            record.amount = 0L;
            if (record.counted && record.hasData) {
                l = (Long) hashMap.get(key).getValue(Long.class);
                elteRen.refresh();
                record.amount = UnitConverter.convert(elteRen.unitType, l);
            }

            // goal is reassigned on each day with a target entry, so with an entry on the second
            // day only, the first day keeps the passed-in goal and every later day gets the new
            // one.
            if (hashMap2 != null && hashMap2.get(key) != null && hashMap2.get(key).getValue() != null) {
                l = (Long) hashMap2.get(key).getValue(Long.class);
                elteRen.refresh();
                goal = UnitConverter.convert(elteRen.unitType, l);
            }
            record.target = goal;

            // Today takes percent and level from elteRen; other days derive them from amount and
            // goal through AppUtils, both capped at 100.
            if (record.isToday && elteRen != null) {
                elteRen.refresh();
                record.percent = Math.min(100, elteRen.progressPercent);
                elteRen.refresh();
                elteRen.refresh();
                elteRen.refresh();
                record.level = elteRen.color;
            }  else {
                record.percent = Math.min(100, AppUtils.getBalanceOfDay(record.amount, goal));
                record.level = AppUtils.getSuccessColor(AppUtils.getSuccessLevelOfDay(record.percent));
            }
            record.goalReached = record.amount >= goal && record.target >= 0L;
            w.days[w.slotCount - dayIndex - 1] = record;

            if (record.counted) {
                w.includedCount++;
                w.totalAmount += record.amount;
                if (record.amount > w.maxAmount)
                    w.maxAmount = record.amount;

                w.totalTarget += record.target;
                if (record.target > w.maxTarget)
                    w.maxTarget = record.target;

                w.totalPercent += record.percent;
                if (record.percent > w.maxPercent)
                    w.maxPercent = record.percent;
            }

            int length = w.weeks.length;
            Objects.requireNonNull(record.date);
            int monthSlots = w.weeks.length;
            int endYear = endDay.getYear();
            // Buckets count back from the last: with 3 buckets a day in endDay's month goes to
            // weeks[2], one two months earlier to weeks[0].
            int monthsBack = (endDay.getMonthOfYear() + (endYear * 12)) - (record.date.getMonthOfYear() + (record.date.getYear() * 12));
            int i = (monthSlots - monthsBack) - 1;
            // slotCount counts every day in the month, while includedCount and the sums below take
            // only counted days.
            w.weeks[i].slotCount++;
            if (record.counted) {
                w.weeks[i].includedCount++;

                PeriodStats stats = w.weeks[i];
                stats.totalAmount += record.amount;
                PeriodStats stats2 = w.weeks[i];
                if (record.amount > stats2.maxAmount)
                    stats2.maxAmount = record.amount;

                PeriodStats stats3 = w.weeks[i];
                stats3.totalTarget += record.target;
                PeriodStats stats4 = w.weeks[i];
                if (record.target > stats4.maxTarget)
                    stats4.maxTarget = record.target;

                PeriodStats stats5 = w.weeks[i];
                stats5.totalPercent += record.percent;
                PeriodStats stats6 = w.weeks[i];
                if (record.percent > stats6.maxPercent) {
                    stats6.maxPercent = record.percent;
                }
            }

            // Progress is skipped when progressTask is null.
            if (progressTask != null) {
                StatisticExportTask.postProgress(progressTask, new Integer[0]);
            }
        }

        w.computeAverages();
        for (PeriodStats periodStats : w.weeks) {
            periodStats.computeAverages();
        }
        return w;
    }
}
