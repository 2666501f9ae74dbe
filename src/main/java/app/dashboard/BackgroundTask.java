/*
 * Computes water-intake statistics on a background thread and then draws them on a dashboard
 * fragment or a statistic page, with the work chosen by kind. For kind 0, doInBackground turns the
 * per-day intake and target snapshot maps into a 1000-day HistoryStats. That result holds day
 * records, goal streaks, totals, the last seven days against the seven before, seven weekday
 * buckets and 24 hour buckets. onPostExecute then fills the dashboard header, the bar row, the cup
 * card, the weekday footer and the optional prompt. For kind 1, HistoryReports.buildHistory
 * produces a WeekStats, and the UI step builds the bar, intake-line and target-line chart from the
 * page's per-item stats. Both steps switch on the same kind, so the params layout and the result
 * type must match the kind given to the constructor.
 */
package app.dashboard;

import app.diary.DiaryHost;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drink.ComparatorByKey;
import app.drink.DrinkTypes;
import app.reminder.AnalyticsLogger;
import app.stats.Bounds;
import app.stats.DayRecord;
import app.stats.HistoryReports;
import app.stats.HistoryStats;
import app.stats.PeriodStats;
import app.stats.RankedStats;
import app.stats.StatsBase;
import app.stats.WeekStats;
import app.util2.AppUtils;

import ads.WidgetRequestCodes;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.format.DayLabelFormatter;

import goal.GoalCalculator;

import units.UnitConverter;
import units.UnitType;

import com.google.firebase.database.DataSnapshot;

import dates.DateKeys;

import app.axis.XAxisConfig;
import app.axis.YAxisConfig;


import app.series.BarSeries;
import app.series.ChartEntry;
import app.series.LineSeries;
import app.series.StackEntry;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;
import com.google.common.util.concurrent.ThemeHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * One AsyncTask with raw types serving the statistics, selected by kind: 0 the dashboard totals
 * (target: the DashboardFragment), 1 a statistic page (target: the StatisticPage). The layout of
 * params and the result type depend on kind. (Kinds 2 and 3, an ad-URL builder and a Play services
 * check of the ads/Play services libraries, were merged into this class; they stand in
 * BackgroundTaskLibraryKinds.java.)
 */
public final class   BackgroundTask extends AsyncTask  {

        // 작업 종류(0 : 대시보드 통계 계산, 1 : 통계 차트 데이터, 2 : 광고 URL 생성, 3 : Play 서비스 확인)
        public  final  int kind ;
        /**
         * The fragment or page that receives the result. It is cast to DashboardFragment or
         * StatisticPage according to kind, and it is only touched in onPostExecute, on the UI
         * thread.
         */
        public   final   Object target ;


        /**
         * The caller must pair tkind with a matching target: 0 needs a DashboardFragment and 1
         * needs a StatisticPage. Otherwise the casts in onPostExecute throw ClassCastException.
         */
        public BackgroundTask (Object tTarget, int tkind) {
            this.kind = tkind ;
            this.target = tTarget ;
        }
        // This method defines what type of work or task is performed
        @Override
        public final Object doInBackground(
                final Object[] params )
        {
            // Any kind other than 0 and 1 falls through to the final return of null. That null
            // then reaches onPostExecute, where no case handles it.
            switch(kind){
                case 0 :
                    if (!this.isCancelled()) {
                        // Expects params[0] ElteRen, params[1] the per-day intake map,
                        // params[2] the per-day target map and params[3] the snapshot holding the
                        // default target. Null maps become empty. params[3] itself must not be
                        // null.
                        final GoalCalculator elteRen = (GoalCalculator) params[0];
                        // A null map becomes an empty one. With no intake data, every lookup in
                        // the day loop misses, startDate stays null, and every day ends up before
                        // the start and uncounted.
                        final HashMap  tmpDay = (params[1] == null ? new  HashMap<>() : (HashMap) params[1]);

                        final HashMap  tmpIntake = (params[2] == null ? new  HashMap<>() : (HashMap) params[2]);


                        // params[3] is dereferenced at once, so a null here throws
                        // NullPointerException on the worker thread rather than falling back to a
                        // default.
                        DataSnapshot data = (DataSnapshot) params[3];

                        // getValue(Long.class) yields null when the snapshot holds no value, and
                        // that case maps to 0. A zero default later makes every day without its
                        // own target use DailySummary.getDefaultDailyTarget.
                        Long value = (Long) data.getValue(Long.class);
                        long targetDefault = value == null ? 0L : value;
                        if (isCancelled()) {
                            return null;
                        }
                        DateTime startDate = null;
                        // startDate is looked for only when at least one intake key exists. It is
                        // then taken from the key ordering below.
                        if (tmpDay.size() > 0) {
                            Set<String> sKeyList = tmpDay.keySet();

                            if (isCancelled()) {
                                return null;
                            }

                            // The keys are copied into a TreeSet so they are ordered by natural
                            // String order. That makes first() deterministic, whatever order the
                            // HashMap iterates in.
                            TreeSet<String> keyList = new TreeSet<>(sKeyList);
                            // lastKey holds the smallest key in string order. DateKeys.parseDay
                            // turns it into the first recorded day, and days before it are marked
                            // beforeStart.
                            String lastKey = keyList.isEmpty() ? null : keyList.first();
                            if (!TextUtils.isEmpty(lastKey)) {
                                startDate = DateKeys.parseDay(lastKey);
                            }
                        }


                        if (isCancelled()) {
                            return null;
                        }

                        // 반환할 결과 객체 생성
                        DateTime now = new DateTime();
                        HistoryStats mResult = null;
                        // The window covers 1000 calendar days ending today. The slot count is
                        // reused as the array size, as the loop bound and for the streak display
                        // thresholds in onPostExecute.
                        int mDayCount = 1000 ;
                        mResult = new HistoryStats(targetDefault, 0);
                        // Slot 0 receives the oldest day and slot 999 receives today. This layout
                        // lets the dashboard read the last seven days from the end of the array.
                        mResult.days = new DayRecord[mDayCount];
                        mResult.bestPeriod = new PeriodStats(7L, 0);
                        mResult.worstPeriod = new PeriodStats(7L, 0);
                        mResult.bounds = new Bounds();
                        // There is one bucket per ISO weekday. The loop fills index 0 for Monday
                        // through index 6 for Sunday, before the buckets are sorted.
                        mResult.monthly = new RankedStats[] {
                                new RankedStats(targetDefault),
                                new RankedStats(targetDefault),
                                new RankedStats(targetDefault),
                                new RankedStats(targetDefault),
                                new RankedStats(targetDefault),
                                new RankedStats(targetDefault),
                                new RankedStats(targetDefault)
                        };
                        // There are 24 buckets, indexed in the loop by the hour of day of each
                        // record's start time, which is a value from 0 to 23.
                        mResult.weekly =
                                new PeriodStats[] {
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0),
                                        new PeriodStats(targetDefault, 0)
                                };
                        // monthCount tracks the current run of consecutive goal days. weekCount
                        // keeps the longest run seen so far, so both must start at zero before the
                        // loop.
                        mResult.monthCount = 0;
                        mResult.weekCount = 0;
                        // startDate may be null. The dashboard then hides the weekday footer,
                        // because it only shows the footer when startDate is set and at least
                        // seven days old.
                        mResult.startDate = startDate;

                        // slotCount is set before the loop because the loop bound and the slot
                        // index (slotCount - iday - 1) both read it.
                        mResult.slotCount = mDayCount;
                        mResult.maxTarget = targetDefault;
                        mResult.target = targetDefault;
                        mResult.totalTarget = targetDefault;

                        // 주기 시작일을 선언
                        org.joda.time.DateTime today = new org.joda.time.DateTime();
                        // The interval runs from today's local midnight to the next midnight. A
                        // day record counts as today when its start-of-day instant falls inside
                        // it.
                        today = today.withTimeAtStartOfDay();
                        final Interval interval = new Interval(today, today.plusDays(1));

                        // This flag holds the previous day's goalReached, so the streak logic can
                        // tell whether the current reached day extends a run or starts a new one.
                        boolean tmpisMeritDay = false;

                        // 파라미터로 받은 모든 데이터를 변환 (오래된 날부터)
                        for (int iday = mResult.slotCount - 1; iday >= 0; iday--) {

                            DayRecord day = new DayRecord();

                            // iday counts down from 999 to 0. Day 999 is the oldest, 999 days
                            // before now, and day 0 is today, all truncated to midnight.
                            day.date = now.minusDays(iday).withTimeAtStartOfDay();

                            // 해당 날짜가 분석 주기에 포함되는 지 구별
                            day.isToday = interval.contains(day.date);

                            // The same date key looks up both maps, so an intake entry and a
                            // target entry for one day must share the key format that
                            // DateKeys.dayKey produces.
                            String logFormKey = DateKeys.dayKey(day.date);
                            // A day has data only when its map entry exists and the snapshot
                            // carries a non-null value. A present key whose snapshot is empty
                            // counts as no data.
                            day.hasData = tmpDay.get(logFormKey) != null && (((DataSnapshot) tmpDay.get(logFormKey)).getValue() != null);
                            // 첫 기록일 이전인지
                            day.beforeStart = (startDate == null || day.date.isBefore(startDate.withTimeAtStartOfDay()));

                            day.inFuture = day.date == null ? interval.isBeforeNow() : interval.getEndMillis() <= day.date.getMillis();
                            // Cleared for every day the interval contains, so inFuture and
                            // isToday are never both true for one day.
                            day.inFuture = day.inFuture && !interval.contains(day.date);

                            // 통계에 포함할지 여부
                            day.counted = !day.beforeStart;

                            // Amount defaults to zero, so days before the start or without data
                            // still add nothing to the totals and draw empty bars.
                            day.amount = 0L;
                            // Intake is read only for days on or after startDate. The stored value
                            // is converted into the unit type of elteRen, refreshed just before
                            // reading.
                            if (!day.beforeStart && day.hasData) {
                                Long logForm = (Long) ((DataSnapshot) tmpDay.get(logFormKey)).getValue(Long.class);

                                elteRen.refresh();
                                day.amount = UnitConverter.convert(elteRen.unitType, logForm);

                            }

                            // 목표량이 기록된 날이면 이후 날짜에도 그 목표량을 이어서 사용
                            if (tmpIntake.get(logFormKey) != null && ((DataSnapshot) tmpIntake.get(logFormKey)).getValue() != null) {
                                // A day with its own target entry overwrites targetDefault.
                                // Because the loop runs from oldest to newest, that target carries
                                // forward to every later day until another entry replaces it.
                                Long logTarget = (Long) ((DataSnapshot) tmpIntake.get(logFormKey)).getValue(Long.class);
                                elteRen.refresh();
                                targetDefault = UnitConverter.convert(elteRen.unitType, logTarget);
                            }

                            // A non-positive carried target falls back to the default for the
                            // current unit type. For example, with no stored default and no target
                            // entries, every day uses getDefaultDailyTarget.
                            if (targetDefault <= 0) {
                                elteRen.refresh();
                                day.target = DailySummary.getDefaultDailyTarget(elteRen.unitType);
                            } else {
                                day.target = targetDefault;
                            }


                            // Today's percent and colour come from elteRen's live progress and
                            // colour, capped at 100. Past days are computed from amount and target
                            // instead.
                            if (day.isToday && elteRen!=null) {
                                elteRen.refresh();
                                day.percent = Math.min((int) 100, elteRen.progressPercent);
                                elteRen.refresh();
                                elteRen.refresh();
                                elteRen.refresh();
                                day.level = elteRen.color;
                            } else {
                                // Past days get a balance percent from AppUtils, clamped to at
                                // most 100, and a colour derived from their success level.
                                day.percent = Math.min((int) 100, AppUtils.getBalanceOfDay(day.amount, day.target));
                                day.level = AppUtils.getSuccessColor(AppUtils.getSuccessLevelOfDay(day.percent));
                            }

                            // A goal counts as reached only with a positive target and an amount
                            // at least equal to it. A zero target never counts, even with zero
                            // intake.
                            day.goalReached = (day.amount >= day.target && 0 < day.target) ? true : false;

                            // 목표 달성일자가 이어지는 지 체크
                            if (day.goalReached) {
                                // Trace of a streak: reached, reached, missed, then reached today
                                // gives monthCount 1, 2, 0, 1 and leaves weekCount at 2.
                                if (!tmpisMeritDay) {
                                    mResult.monthCount = 1;
                                } else {
                                    mResult.monthCount++;
                                }
                            } else {
                                // A missed goal resets the current run, except on today. For
                                // example, if yesterday ended a run of 3 and today is not reached
                                // yet, monthCount stays 3.
                                if (!day.isToday) {
                                    mResult.monthCount = 0;
                                }
                            }
                            // weekCount only grows, so after the loop it holds the longest run of
                            // consecutive reached days in the window.
                            if (mResult.monthCount > mResult.weekCount) {
                                mResult.weekCount = mResult.monthCount;
                            }

                            // With slotCount 1000, iday 999 lands in slot 0 and iday 0 (today)
                            // lands in slot 999.
                            mResult.days[mResult.slotCount - iday - 1] = day;

                            // Only counted days, on or after startDate, add to the overall sums
                            // and maxima. Earlier days still occupy slots but leave the aggregates
                            // untouched.
                            if (day.counted) {
                                // 전체 값을 설정
                                mResult.includedCount++;
                                mResult.totalAmount += day.amount;
                                if (day.amount > mResult.maxAmount) {
                                    mResult.maxAmount = day.amount;
                                }
                                mResult.totalTarget += day.target;
                                if (day.target > mResult.maxTarget) {
                                    mResult.maxTarget = day.target;
                                }
                                mResult.totalPercent += day.percent;
                                if (day.percent > mResult.maxPercent) {
                                    mResult.maxPercent = day.percent;
                                }
                            }
                            // bestPeriod accumulates iday 0 to 6, meaning today and the six days
                            // before it, which are the same seven records the dashboard rows show.
                            if (day.counted && iday < 7) {
                                // 최근 7일기간 값에 설정
                                mResult.bestPeriod.includedCount++;
                                mResult.bestPeriod.totalAmount += day.amount;
                                if (day.amount > mResult.bestPeriod.maxAmount) {
                                    mResult.bestPeriod.maxAmount = day.amount;
                                }
                                mResult.bestPeriod.totalTarget += day.target;
                                if (day.target > mResult.bestPeriod.maxTarget) {
                                    mResult.bestPeriod.maxTarget = day.target;
                                }
                                mResult.bestPeriod.totalPercent += day.percent;
                                if (day.percent > mResult.bestPeriod.maxPercent) {
                                    mResult.bestPeriod.maxPercent = day.percent;
                                }
                            }
                            // worstPeriod accumulates iday 7 to 13, the seven days right before
                            // the bestPeriod window, so the two periods can be compared.
                            if (day.counted && iday >= 7 && iday < 14) {
                                mResult.worstPeriod.includedCount++;
                                mResult.worstPeriod.totalAmount += day.amount;
                                if (day.amount > mResult.worstPeriod.maxAmount) {
                                    mResult.worstPeriod.maxAmount = day.amount;
                                }
                                mResult.worstPeriod.totalTarget += day.target;
                                if (day.target > mResult.worstPeriod.maxTarget) {
                                    mResult.worstPeriod.maxTarget = day.target;
                                }
                                mResult.worstPeriod.totalPercent += day.percent;
                                if (day.percent > mResult.worstPeriod.maxPercent) {
                                    mResult.worstPeriod.maxPercent = day.percent;
                                }
                            }
                            // monthly has exactly seven buckets, so getDayOfWeek() returns 1..7 here.
                            int mRawWeekday = day.date.getDayOfWeek() - 1;
                            // peakIndex keeps the raw day of week because the sort below reorders
                            // the buckets. After that, array position no longer tells which bucket
                            // is which, and labels are built from peakIndex.
                            mResult.monthly[mRawWeekday].peakIndex = day.date.getDayOfWeek();
                            // slotCount for a weekday bucket grows for every day, including
                            // uncounted ones. includedCount grows only for counted days.
                            mResult.monthly[mRawWeekday].slotCount++;
                            if (day.counted) {
                                mResult.monthly[mRawWeekday].includedCount++;
                                mResult.monthly[mRawWeekday].totalAmount += day.amount;
                                if (day.amount > mResult.monthly[mRawWeekday].maxAmount) {
                                    mResult.monthly[mRawWeekday].maxAmount = day.amount;
                                }
                                mResult.monthly[mRawWeekday].totalTarget += day.target;
                                if (day.target > mResult.monthly[mRawWeekday].maxTarget) {
                                    mResult.monthly[mRawWeekday].maxTarget = day.target;
                                }
                                mResult.monthly[mRawWeekday].totalPercent += day.percent;
                                if (day.percent > mResult.monthly[mRawWeekday].maxPercent) {
                                    mResult.monthly[mRawWeekday].maxPercent = day.percent;
                                }
                            }
                            // The index is the hour of day of the record's start-of-day instant,
                            // as given by its chronology. This keeps it within the 24 weekly
                            // buckets.
                            int mRawMonth =
                                    day.date.getChronology().hourOfDay().get(day.date.getMillis());
                            mResult.weekly[mRawMonth].slotCount++;

                            if (day.counted) {
                                mResult.weekly[mRawMonth].includedCount++;
                                mResult.weekly[mRawMonth].totalAmount += day.amount;
                                if (day.amount > mResult.weekly[mRawMonth].maxAmount) {
                                    mResult.weekly[mRawMonth].maxAmount = day.amount;
                                }
                                mResult.weekly[mRawMonth].totalTarget += day.target;
                                if (day.target > mResult.weekly[mRawMonth].maxTarget) {
                                    mResult.weekly[mRawMonth].maxTarget = day.target;
                                }
                                mResult.weekly[mRawMonth].totalPercent += day.percent;
                                if (day.percent > mResult.weekly[mRawMonth].maxPercent) {
                                    mResult.weekly[mRawMonth].maxPercent = day.percent;
                                }
                            }

                            // The flag is updated last so the next, newer day compares against
                            // this one's result.
                            tmpisMeritDay = day.goalReached;

                        }

                        // The overall and period averages are computed before the comparison
                        // below, which reads the amount and percent fields of both periods.
                        mResult.computeAverages();
                        mResult.bestPeriod.computeAverages();
                        mResult.worstPeriod.computeAverages();

                        // setBounds
                        Bounds bounds;

                        bounds = new Bounds();
                        // low is the amount of the latest seven days minus that of the seven
                        // before, and high is the same difference for percent. The dashboard feeds
                        // these values to its trend arrows.
                        bounds.low = mResult.bestPeriod.amount - mResult.worstPeriod.amount;
                        bounds.high = mResult.bestPeriod.percent - mResult.worstPeriod.percent;
                        mResult.bounds = bounds;

                        // Each bucket's averages must be computed before sorting, because the
                        // comparators may order the buckets by those values.
                        for (RankedStats item : mResult.monthly) {
                            item.computeAverages();
                        }
                        for (PeriodStats item : mResult.weekly) {
                            item.computeAverages();
                        }

                        // After sorting, array position no longer identifies a weekday or an hour.
                        // monthly buckets remain identifiable through peakIndex.
                        Arrays.sort(mResult.monthly, new ComparatorByKey(16));
                        Arrays.sort(mResult.weekly, new ComparatorByKey(17));


                        // The result reaches onPostExecute on the UI thread. A cancelled task
                        // instead returns null from one of the earlier checks.
                        return mResult;
                    }
                // Reached only when the task was cancelled before the case 0 body started. Control
                // then falls through to return null.
                break;
                case 1 :
                    // The eight params are cast positionally: three DateTimes, a GoalCalculator,
                    // two HashMaps, a Long and a Boolean. A wrong type in any slot throws
                    // ClassCastException on the worker thread.
                    return HistoryReports.buildHistory(
                            (DateTime) params[0],
                            (DateTime) params[1],
                            (GoalCalculator) params[2],
                            (DateTime) params[3],
                            (HashMap) params[4],
                            (HashMap) params[5],
                            (Long) params[6],
                            (Boolean) params[7],
                            null);
            }
            // This is the result for unknown kinds and for a kind 0 task that was cancelled before
            // its work began.
            return null;
            }

        // This method is called after doInBackground() finished
        @Override
        public final void onPostExecute(
                final Object result ) {
            // The same kind selects how result and target are cast, matching the branch of
            // doInBackground that produced the result.
            switch(kind){
                case 0 :

                    // The cast happens before the checks, and a null result is tolerated here. The
                    // binding block below is guarded by a null check.
                    HistoryStats mResult = (HistoryStats) result;
                    // With no target, or after cancellation, nothing is drawn and the prompt check
                    // at the end is skipped too.
                    if (target == null || isCancelled()) {
                        break;
                    }
                    final DashboardFragment sflowViewHolder = (DashboardFragment) target;

                    // 혹시 fragment가 이미 remove 되었는지 확인
                    if (!sflowViewHolder.isAdded()||!AnalyticsLogger.isLoaded()) {
                        // The fragment must still be attached and the AnalyticsLogger state
                        // loaded, because the cup card and prompt below read that state.
                        break;
                    }
                    final DashboardFragment sflowFragment = sflowViewHolder;

                    // A stopped fragment is left alone, so views are not touched after its stop.
                    if (sflowFragment.stopped || !sflowFragment.isAdded()) {
                        break;
                    }

                    // The content area is shown before any binding, even when mResult turns out to
                    // be null.
                    sflowFragment.showContent();

                    // Storing the result on the fragment lets its other code, such as
                    // updateBreakdown, reuse the same statistics without recomputing them.
                    if (sflowFragment.isAdded() && mResult!=null) {
                        // 계산결과를 멤버변수로 저장함
                        sflowFragment.summary = mResult;


                        // 연속 달성일 표시
                        if (mResult.weekCount > mResult.slotCount) {
                            // The longest run follows a symbol character inside the achievement
                            // title. The '>' form is used when the run exceeds the slot count.
                            sflowFragment.titleText.setText(new String(Character.toChars(127942)) + " " + sflowFragment.getString(R.string.achievement_title, String.format(Locale.getDefault(), ">%d", mResult.weekCount)));
                        } else {
                            sflowFragment.titleText.setText(new String(Character.toChars(127942)) + " " + sflowFragment.getString(R.string.achievement_title, String.format(Locale.getDefault(), "%d", mResult.weekCount)));
                        }
                        // A current run covering all 1000 slots is shown as '>1000', since it may
                        // continue before the start of the window.
                        if (mResult.monthCount >= mResult.slotCount) {
                            sflowFragment.subtitleText.setText(String.format(Locale.getDefault(), ">%d", mResult.monthCount));
                        } else {
                            sflowFragment.subtitleText.setText(String.format(Locale.getDefault(), "%d", mResult.monthCount));
                        }

                        // 7일간 성공여부 표시하는 부분
                        for (int iDay = 0; iDay < 7; iDay++) {
                            // Indices 993 to 999 map the seven children left to right from six
                            // days ago to today.
                            DayRecord d = mResult.days[mResult.days.length - 7 + iDay];

                            // The code expects each header child to be a LinearLayout whose first
                            // child is a FrameLayout with three icons and whose second child is a
                            // TextView.
                            LinearLayout llDay = (LinearLayout) sflowFragment.headerLayout.getChildAt(iDay);
                            FrameLayout flIcon = (FrameLayout) llDay.getChildAt(0);
                            TextView tvDay = (TextView) llDay.getChildAt(1);

                            String dDay = DayLabelFormatter.getDayLabel(sflowFragment.getContext(), d.date.getDayOfWeek());
                            // Only the first character of the localized day label is kept, so for
                            // example a full weekday name shows as its initial.
                            if (dDay != null && !TextUtils.isEmpty(dDay)) {
                                if (dDay.length() > 0) {
                                    dDay = dDay.substring(0, 1);
                                }
                            }
                            tvDay.setText(dDay);


                            // A missed day shows only icon 0. A reached day hides it and shows
                            // icons 1 and 2.
                            if (!d.goalReached) {
                                flIcon.getChildAt(0).setVisibility(View.VISIBLE);
                                flIcon.getChildAt(1).setVisibility(View.INVISIBLE);
                                flIcon.getChildAt(2).setVisibility(View.INVISIBLE);

                            } else {
                                flIcon.getChildAt(0).setVisibility(View.INVISIBLE);
                                flIcon.getChildAt(1).setVisibility(View.VISIBLE);
                                flIcon.getChildAt(2).setVisibility(View.VISIBLE);
                            }
                        }

                        // 평균 음수량 표시하는 부분
                        sflowFragment.thirdText.setText(String.format(Locale.getDefault(), "%d%%", mResult.bestPeriod.percent));
                        // The third value shows the percent of the latest seven days, and its
                        // arrow follows bounds.high, the percent difference from the week before.
                        sflowFragment.updateTrendArrow(sflowFragment.thirdIcon, mResult.bounds.high, mResult.startDate);

                        // unitVal is used only to choose the layout below. amountStr gives the
                        // formatted value at index 0 and the unit at index 1.
                        float unitVal = (float) UnitConverter.toMetric(mResult.bestPeriod.amount);
                        String amountStr[] = DashboardFragment.formatAmount(mResult.bestPeriod.amount, sflowFragment.unitSystem, false);
                        // Outside the US unit system, a value from 1000 up to but not including
                        // 10000 shows value and unit together under the plain title. For example,
                        // 500 or 12000 instead puts the unit in brackets in the title.
                        if (sflowFragment.unitSystem != UnitType.US && !(unitVal >= 10000) && !(unitVal < 1000)) {
                            sflowFragment.fourthTitle.setText(R.string.average_intake_title);
                            sflowFragment.fourthValue.setText(String.format(Locale.US, "%s%s", amountStr[0], amountStr[1]));
                        } else {
                            sflowFragment.fourthTitle.setText(String.format(Locale.US, "%s [%s]",
                                    sflowFragment.getString(R.string.average_intake_title),
                                    amountStr[1]));
                            sflowFragment.fourthValue.setText(amountStr[0]);
                        }
                        // The amount arrow follows bounds.low, the difference in amount between
                        // the latest seven days and the seven before.
                        sflowFragment.updateTrendArrow(sflowFragment.fourthIcon, mResult.bounds.low, mResult.startDate);

                        // The secondary section title is always formatted with 7, matching the
                        // seven bars drawn below.
                        sflowFragment.secondaryText.setText(sflowFragment.getString(R.string.history_title,
                                String.format(Locale.getDefault(), "%d", 7)
                        ));

                        for (int iDay = 0; iDay < 7; iDay++) {
                            DayRecord d = mResult.days[mResult.days.length - 7 + iDay];
                            LinearLayout llDay = (LinearLayout) sflowFragment.secondaryLayout.getChildAt(iDay);
                            TextView tvDay = (TextView) llDay.getChildAt(1);

                            String dDay = DayLabelFormatter.getDayLabel(sflowFragment.getContext(), d.date.getDayOfWeek());
                            if (dDay != null && !TextUtils.isEmpty(dDay)) {
                                if (dDay.length() > 0) {
                                    dDay = dDay.substring(0, 1);
                                }
                            }
                            tvDay.setText(dDay);

                            ((GradientDrawable) llDay.getChildAt(2).getBackground()).setColor(d.beforeStart ? 0xFFDCDEE2 : d.level);

                            // 최근 7일 최대 음수량 대비 막대 높이 비율
                            float fRateOf100 = 0;
                            // Any day in these seven slots with a positive amount was counted in
                            // bestPeriod, so maxAmount is positive here. For example, 1200 against
                            // a maximum of 2400 gives a ratio of 0.5.
                            if (d.amount <= 0)
                                fRateOf100 = 0;
                            else
                                fRateOf100 = Math.max(0, d.amount / (float) mResult.bestPeriod.maxAmount);

                            FrameLayout flIn = (FrameLayout) llDay.getChildAt(0);
                            // The bar height is set through its LayoutParams as a fraction of the
                            // container's current height. A ratio of 0.5 on a 200 px frame gives
                            // 100 px.
                            flIn.getChildAt(0).getLayoutParams().height = Math.round(flIn.getHeight() * fRateOf100);
                        }

                        // Heights were changed directly on LayoutParams, so a new layout pass is
                        // requested to apply them.
                        sflowFragment.secondaryLayout.requestLayout();

                        // 가장 많이 눌린 컵 표시하는 부분
                        ArrayList<DrinkEntry> drinks = new ArrayList<>(AnalyticsLogger.getState().entryMap.values());
                        // The entries are copied out of the shared map before sorting, so the
                        // order of the logger's own collection is left unchanged.
                        Collections.sort(drinks, new ComparatorByKey(6));

                        // 클릭한 적이 있으면 데이터 표시
                        if (drinks.size() > 0 && DrinkEntry.getUseCountSafely(drinks.get(0)) > 0) {
                            // The card rows replace the placeholder title only when the top-ranked
                            // entry has a use count above zero.
                            sflowFragment.cardTitle.setVisibility(View.GONE);
                            sflowFragment.cardRow.setVisibility(View.VISIBLE);

                            // hasAnyCup is true when any of the top three entries has a non-empty
                            // title. Each of the three rows receives this flag.
                            boolean hasAnyCup = false;
                            if (
                                    (drinks.size() > 0 && !TextUtils.isEmpty(drinks.get(0).getTitle())) ||
                                            (drinks.size() > 1 && !TextUtils.isEmpty(drinks.get(1).getTitle())) ||
                                            (drinks.size() > 2 && !TextUtils.isEmpty(drinks.get(2).getTitle())))
                                hasAnyCup = true;

                            // Rows 2 and 3 are passed null when fewer entries exist, so bindCupRow
                            // receives a null entry for empty slots.
                            sflowFragment.bindCupRow(
                                    1,
                                    drinks.size() > 0 ? drinks.get(0) : null,
                                    hasAnyCup,
                                    sflowFragment.cardFirstIcon,
                                    sflowFragment.cardFirstValue,
                                    sflowFragment.cardFirstUnit,
                                    sflowFragment.cardFirstDivider,
                                    sflowFragment.cardSecondValue
                            );
                            sflowFragment.bindCupRow(
                                    2,
                                    drinks.size() > 1 ? drinks.get(1) : null,
                                    hasAnyCup,
                                    sflowFragment.cardSecondIcon,
                                    sflowFragment.cardSecondUnit,
                                    sflowFragment.cardSecondLabel,
                                    sflowFragment.cardSecondDivider,
                                    sflowFragment.cardThirdValue
                            );
                            sflowFragment.bindCupRow(
                                    3,
                                    drinks.size() > 2 ? drinks.get(2) : null,
                                    hasAnyCup,
                                    sflowFragment.cardThirdIcon,
                                    sflowFragment.cardThirdLabel,
                                    sflowFragment.cardThirdUnit,
                                    sflowFragment.cardThirdDivider,
                                    sflowFragment.cardThirdRank
                            );
                        } else {
                            // With no entries, or an unused top entry, only the placeholder title
                            // shows.
                            sflowFragment.cardTitle.setVisibility(View.VISIBLE);
                            sflowFragment.cardRow.setVisibility(View.GONE);
                        }

                        // 1주일 요일별 변화 차트
                        if (mResult.startDate != null && DashboardFragment.daysSince(mResult.startDate) >= 7) {
                            // 요일별 변화를 표시하도록 레이아웃을 전환한다.
                            sflowFragment.footerLayout.setVisibility(View.VISIBLE);
                            // The weekday footer appears only when the first recorded day is at
                            // least seven days back. With fewer days, some weekday buckets would
                            // have no counted days.
                            sflowFragment.footerText.setVisibility(View.VISIBLE);
                            sflowFragment.expandRow.setVisibility(View.VISIBLE);
                            sflowFragment.sectionTitle.setVisibility(View.GONE);

                            // A copy is sorted, so mResult.monthly keeps the order it already had
                            // and stays the same for updateBreakdown.
                            RankedStats[] sorDays = Arrays.copyOf(mResult.monthly, mResult.monthly.length);
                            Arrays.sort(sorDays, new ComparatorByKey(3));
                            for (int i = 0; i < 7; i++) {
                                RankedStats item = sorDays[i];
                                TextView textView = (TextView) sflowFragment.footerLayout.getChildAt(i);
                                // The label comes from peakIndex, since sorting has detached array
                                // positions from weekdays.
                                textView.setText(DayLabelFormatter.getDayLabel(sflowFragment.getContext(), item.peakIndex));
                                if (i == 0) {
                                    // 첫 칸은 왼쪽 모서리가 둥근 배경
                                    GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(
                                            sflowFragment.getContext(),
                                            R.drawable.circle_left_top_corner_white).mutate();
                                    // mutate() gives this view its own drawable state, so setting
                                    // the colour does not recolour other views that share the same
                                    // resource.
                                    drawable.setColor(item.level);
                                    textView.setBackground(drawable);
                                } else if (i == 6) {
                                    // 마지막 칸은 오른쪽 모서리가 둥근 배경
                                    GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(
                                            sflowFragment.getContext(),
                                            R.drawable.circle_right_bottom_corner_white).mutate();
                                    drawable.setColor(item.level);
                                    textView.setBackground(drawable);
                                } else {
                                    textView.setBackgroundColor(item.level);
                                }
                            }

                            // 7일 중 목표량 달성 정보 표시
                            RankedStats[] realDays = Arrays.copyOf(mResult.monthly, mResult.monthly.length);
                            // A second independent copy is sorted by a different key, which fixes
                            // the order of the names in the lists below.
                            Arrays.sort(realDays, new ComparatorByKey(4));

                            // modDay, normDay and badDay collect weekday names by success
                            // category. Their sizes select the footer strings below.
                            List<String> modDay = new ArrayList<>();
                            List<String> normDay = new ArrayList<>();
                            List<String> badDay = new ArrayList<>();
                            for (RankedStats item : realDays) {
                                // As getSuccessColor colours them: categories 0 and 3 (goal
                                // reached or passed, green and blue) go to the best list, 1 (61 to
                                // 90 %, yellow) to normDay and 2 (up to 60 %, red) to the bad list.
                                // Each list holds at most seven names, one per bucket.
                                switch (DrinkTypes.ordinal(AppUtils.getSuccessLevelOfDay(item.percent))) {
                                    case 0:
                                    case 3:
                                        modDay.add(DayLabelFormatter.getDayName(item.peakIndex));
                                        break;
                                    case 1:
                                        normDay.add(DayLabelFormatter.getDayName(item.peakIndex));
                                        break;
                                    case 2:
                                        badDay.add(DayLabelFormatter.getDayName(item.peakIndex));
                                        break;
                                }
                            }
                            // footer1 describes modDay when it has any names, otherwise normDay,
                            // otherwise it is empty. For example, modDay holding two names yields
                            // mod_footer_over2 with both names.
                            String footer1 = modDay.size() == 7 ? sflowFragment.getString(R.string.mod_footer_equal7) :
                                    (modDay.size() == 6 ? sflowFragment.getString(R.string.mod_footer_over6, modDay.get(0), modDay.get(1), modDay.get(2), modDay.get(3), modDay.get(4), modDay.get(5)) :
                                            (modDay.size() == 5 ? sflowFragment.getString(R.string.mod_footer_over5, modDay.get(0), modDay.get(1), modDay.get(2), modDay.get(3), modDay.get(4)) :
                                                    (modDay.size() == 4 ? sflowFragment.getString(R.string.footer_over4, modDay.get(0), modDay.get(1), modDay.get(2), modDay.get(3)) :
                                                            (modDay.size() == 3 ? sflowFragment.getString(R.string.footer_over3, modDay.get(0), modDay.get(1), modDay.get(2)) :
                                                                    (modDay.size() == 2 ? sflowFragment.getString(R.string.mod_footer_over2, modDay.get(0), modDay.get(1)) :
                                                                            (modDay.size() == 1 ? sflowFragment.getString(R.string.mod_footer_over1, modDay.get(0)) : (normDay.size() == 7 ? sflowFragment.getString(R.string.mod_footer_equal7) :
                                                                                    (normDay.size() == 6 ? sflowFragment.getString(R.string.mod_footer_over6, normDay.get(0), normDay.get(1), normDay.get(2), normDay.get(3), normDay.get(4), normDay.get(5)) :
                                                                                            (normDay.size() == 5 ? sflowFragment.getString(R.string.mod_footer_over5, normDay.get(0), normDay.get(1), normDay.get(2), normDay.get(3), normDay.get(4)) :
                                                                                                    (normDay.size() == 4 ? sflowFragment.getString(R.string.footer_over4, normDay.get(0), normDay.get(1), normDay.get(2), normDay.get(3)) :
                                                                                                            (normDay.size() == 3 ? sflowFragment.getString(R.string.footer_over3, normDay.get(0), normDay.get(1), normDay.get(2)) :
                                                                                                                    (normDay.size() == 2 ? sflowFragment.getString(R.string.mod_footer_over2, normDay.get(0), normDay.get(1)) :
                                                                                                                            (normDay.size() == 1 ? sflowFragment.getString(R.string.mod_footer_over1, normDay.get(0)) : "")))))))))))));
                            // footer2 picks the bad_footer string for the size of badDay, from one
                            // to seven names, and is empty when no bucket fell in that category.
                            String footer2 = badDay.size() == 7 ? sflowFragment.getString(R.string.bad_footer_equal7) :
                                    (badDay.size() == 6 ? sflowFragment.getString(R.string.bad_footer_over6, badDay.get(0), badDay.get(1), badDay.get(2), badDay.get(3), badDay.get(4), badDay.get(5)) :
                                            (badDay.size() == 5 ? sflowFragment.getString(R.string.bad_footer_over5, badDay.get(0), badDay.get(1), badDay.get(2), badDay.get(3), badDay.get(4)) :
                                                    (badDay.size() == 4 ? sflowFragment.getString(R.string.bad_footer_over4, badDay.get(0), badDay.get(1), badDay.get(2), badDay.get(3)) :
                                                            (badDay.size() == 3 ? sflowFragment.getString(R.string.bad_footer_over3, badDay.get(0), badDay.get(1), badDay.get(2)) :
                                                                    (badDay.size() == 2 ? sflowFragment.getString(R.string.bad_footer_over2, badDay.get(0), badDay.get(1)) :
                                                                            (badDay.size() == 1 ? sflowFragment.getString(R.string.bad_footer_over1, badDay.get(0)) : ""))))));
                            // A non-empty footer2 gets two symbol characters and a trailing space,
                            // so it stays separated from footer1 when the two are joined.
                            if (!TextUtils.isEmpty(footer2)) {
                                footer2 = new StringBuilder(footer2).append(" ").append(new String(Character.toChars(0x1F4AA))).append(new String(Character.toChars(0x1F4A6))).toString();
                                if (!TextUtils.isEmpty(footer2)) {
                                    footer2 = footer2.endsWith(" ") ? footer2 : footer2 + " ";
                                }
                            }
                            // The text of the bad days comes first, then the other one. When both
                            // are empty the footer text is cleared.
                            sflowFragment.footerText.setText(footer2 + footer1);

                        } else {
                            // 1주간 데이터가 부족할 때는 요일별 변화를 감추고 표시하지 않게 한다.
                            sflowFragment.footerLayout.setVisibility(View.GONE);
                            sflowFragment.footerText.setVisibility(View.GONE);
                            sflowFragment.expandRow.setVisibility(View.GONE);
                            sflowFragment.sectionTitle.setVisibility(View.VISIBLE);
                        }


                        // updateBreakdown receives the whole result, and runs only on the path
                        // where mResult was non-null.
                        sflowFragment.updateBreakdown(mResult);
                    }
                    // This check runs even when mResult was null, as long as the fragment passed
                    // the attach, loaded and stopped checks above.
                    if (UserData.getShowAds(AnalyticsLogger.getState().data) && AppUtils.canShowPrompt(sflowFragment.getContext()) && WidgetRequestCodes.getInstance().isReady()) {
                        WidgetRequestCodes.getInstance().shouldShowDialog(sflowFragment.getActivity(), null);
                    }

                    break;
                case 1 : {

                    WeekStats weekly = (WeekStats) result;
                    // The result must be a WeekStats and the target a StatisticPage, as produced
                    // by the kind 1 branch of doInBackground.
                    StatisticPage statisticViewHolder = (StatisticPage) target;
                    // A missing page or cancelled task leaves the page as it was.
                    if (null == statisticViewHolder || isCancelled()) {
                        return;
                    }

                    final StatisticPage statisticPageFragment = statisticViewHolder;


                    // A detached page is left untouched, so none of its fields or views change.
                    if (!statisticPageFragment.isAdded()) {
                        return;
                    }

                    // The page's bounds, last target and state flags are reset before the new
                    // stats are stored, so values from a previous result do not carry over.
                    statisticPageFragment.lowerBound = null;
                    statisticPageFragment.upperBound = null;
                    statisticPageFragment.lastTarget = 0L;
                    statisticPageFragment.dirty = false;
                    statisticPageFragment.dataLoaded = false;
                    statisticPageFragment.animating = false;

                    // 음수량 가공결과 저장
                    statisticPageFragment.weekStats = weekly;

                    // 화면이 보이는 경우에만 그에 대한 정보를 업데이트
                    if (!statisticPageFragment.isAdded() || !statisticPageFragment.visible) {
                        // The stats stay stored on a hidden page. Only the header and chart
                        // drawing are skipped.
                        return;
                    }


                    //Statistic Fragment Header 부분의 표시하는 양 표시
                    StatisticActivity host = statisticPageFragment.host;
                    // The header values are written to the hosting StatisticActivity's views, so
                    // host must be a StatisticActivity.
                    final StatisticActivity baseActivity1 = (StatisticActivity) host;
                    // 평균 % 값을 가져옴
                    int percent =  statisticPageFragment.weekStats.percent;
                    baseActivity1.topValue.setText(String.format(Locale.getDefault(), "%d%%", percent));
                    // 음수량 값을 가져옴
                    long lVal = statisticPageFragment.weekStats.totalAmount;
                    // Only the formatted value, index 0, is shown here. The unit string at index 1
                    // is not used in this header.
                    String[] amountStr = DashboardFragment.formatAmount(lVal, AnalyticsLogger.getInstance().getUnitType(), true);
                    baseActivity1.bottomValue.setText(amountStr[0]);

                    // These lists are filled in step, one element per item, so each series and its
                    // colour lists have the same length, DayNum.
                    ArrayList<ChartEntry> yVals_intake_daily = new ArrayList<>();
                    ArrayList<StackEntry> yVals_avgIa_daily = new ArrayList<>();
                    ArrayList<ChartEntry> yVals_avgIaVsTarget_daily = new ArrayList<>();
                    ArrayList<Integer> avgIAColor = new ArrayList<>();
                    ArrayList<Integer> circleColors = new ArrayList<>();
                    ArrayList<Integer> circleHoleColors= new ArrayList<>();

                    // 분석 구간의 항목 수
                    int DayNum = statisticPageFragment.getDayCount();

                    // Each supported pageInterval maps to a base label count. For example, 20
                    // gives 7 and 40 gives 12.
                    int sMuTime;
                    switch (baseActivity1.pageInterval) {
                        case 10:
                            sMuTime = 6;
                            break;
                        case 20:
                            sMuTime = 7;
                            break;
                        case 30:
                            sMuTime = 5;
                            break;
                        case 40:
                            sMuTime = 12;
                            break;
                        case 50:
                            sMuTime = 5;
                            break;
                        default:
                            // Any other pageInterval throws on the UI thread, so a new interval
                            // value needs its own case here.
                            throw new RuntimeException("wrong pageInterval");
                    }
                    DayRecord lastDay = null;
                    // Items are numbered from 1, and that number is also the x value of every
                    // entry built in this loop.
                    for (int iVal = 1; iVal <= DayNum; iVal++) {
                        // lastDay keeps the most recent DayRecord seen. For an item that is not a
                        // DayRecord, the circle colours fall back to the previous day record, or
                        // to none if none was seen yet.
                        StatsBase day = statisticPageFragment.getDayStats(iVal);

                        if (day instanceof DayRecord)
                            lastDay = (DayRecord)day;

                        // US 단위일 때는 온스 단위로 환산
                        yVals_avgIaVsTarget_daily.add(new ChartEntry(iVal,
                                (float) (statisticPageFragment.unitType == UnitType.US ?
                                        day.target / 2.9573529E07 :
                                        day.target)));

                        yVals_intake_daily.add(new ChartEntry(iVal,
                                (float) (statisticPageFragment.unitType == UnitType.US ?
                                        day.amount / 2.9573529E07 :
                                        day.amount)));

                        StackEntry sxVal_statistic = new StackEntry(iVal,
                                (float) (statisticPageFragment.unitType == UnitType.US ?
                                        day.amount / 2.9573529E07 :
                                        day.amount));

                        yVals_avgIa_daily.add(sxVal_statistic);

                        // In graph type 10 the bars are transparent (colour 0) and the intake
                        // line's circles mark days. In other types the bars are coloured and the
                        // circles are transparent.
                        if (((StatisticActivity) statisticPageFragment.host).graphType == 10) {
                            avgIAColor.add(0);
                            // Days before the start or in the future get no visible circle.
                            if (lastDay == null || lastDay.beforeStart || lastDay.inFuture) {
                                circleColors.add(0);
                                circleHoleColors.add(0);
                            } else {
                                // Past days get a filled circle. Today gets a transparent ring
                                // with a coloured hole.
                                if (!lastDay.isToday) {
                                    circleColors.add(0xFF0076FF);
                                    circleHoleColors.add(0xFF0076FF);
                                } else {
                                    circleColors.add(0);
                                    circleHoleColors.add(0xFF0076FF);
                                }
                            }
                        } else {
                            avgIAColor.add(0xFF0076FF);
                            circleColors.add(0);
                            circleHoleColors.add(0);
                        }
                    }

                    // chart(차트)를 꾸밈
                    statisticPageFragment.chart.setBackgroundResource(R.color.statisticChart_BackgroundColor);
                    // no description text
                    statisticPageFragment.chart.setDrawGridBackground(false);
                    statisticPageFragment.chart.setNoDataText("");

                    statisticPageFragment.chart.getDescription().enabled = false;
                    statisticPageFragment.chart.getLegend().enabled = false;

                    statisticPageFragment.chart.setDrawBorders(false);
                    statisticPageFragment.chart.setClipValuesToContent(true);
                    // 차트 조작에 대한 여부
                    statisticPageFragment.chart.setDragEnabled(false);
                    // Drag, scaling and zoom are all turned off. Touch stays on so that a tap can
                    // highlight a value, as enabled further below.
                    statisticPageFragment.chart.setScaleEnabled(false);
                    statisticPageFragment.chart.setPinchZoom(false);
                    statisticPageFragment.chart.setDoubleTapToZoomEnabled(false);
                    statisticPageFragment.chart.setDrawMarkers(true);
                    // The marker is built per call with the page, so it can read the page's
                    // current data when a value is highlighted.
                    statisticPageFragment.chart.setMarker(
                            new StatisticPageHolder(statisticPageFragment, statisticPageFragment.getContext()));


                    XAxisConfig xAxis = statisticPageFragment.chart.getXAxis();
                    // Axis labels are turned off below, so the label count and formatter only
                    // matter if labels are enabled again.
                    xAxis.position = 2;
                    xAxis.typeface = Typeface.DEFAULT;

                    xAxis.textColor = ThemeHelpers.resolveThemeColor(
                            statisticPageFragment.getContext(), R.attr.colorDefaultText,
                            R.color.colorXAxisDefaultText);
                    xAxis.axisLineColor = ThemeHelpers.resolveThemeColor(
                            statisticPageFragment.getContext(), R.attr.colorDefaultDisable,
                            R.color.colorDefaultDisable);
                    xAxis.gridColor = ThemeHelpers.resolveThemeColor(
                            statisticPageFragment.getContext(), R.attr.colorDefaultDisable,
                            R.color.colorDefaultDisable);

                    xAxis.drawAxisLine = false;
                    xAxis.drawGridLines = false;

                    xAxis.drawLabels = false;

                    // The padding is 9% of the item count, with a minimum of 1. For example, 30
                    // items give (int) 2.7 = 2 on each side.
                    int spaceOffset = (int) (DayNum * 0.09f);
                    xAxis.spaceMin = Math.max(1, spaceOffset);
                    xAxis.spaceMax = Math.max(1, spaceOffset);

                    // 라벨 수는 2 ~ 25 사이로 제한
                    int DayNumInclOffset = sMuTime + (int) xAxis.spaceMin + (int) xAxis.spaceMax;
                    // The count is clamped to the range 2 to 25. For example, pageInterval 20 with
                    // 30 items gives 7 + 2 + 2 = 11 labels.
                    if (DayNumInclOffset > 25) DayNumInclOffset = 25;
                    if (DayNumInclOffset < 2) DayNumInclOffset = 2;
                    xAxis.labelCount = DayNumInclOffset;

                    xAxis.forceLabels = true;
                    xAxis.valueFormatter = new LabelAxisFormatter();


                    YAxisConfig leftAxis = statisticPageFragment.chart.getAxisLeft();
                    // A granularity of 1 with granularity enabled keeps the left-axis steps at
                    // whole units.
                    leftAxis.granularity = 1;

                    leftAxis.drawLabels = true;
                    leftAxis.typeface = Typeface.DEFAULT;
                    leftAxis.textColor = ThemeHelpers.resolveThemeColor(
                            statisticPageFragment.getContext(), R.attr.colorDefaultText,
                            R.color.colorXAxisDefaultText);
                    leftAxis.granularityEnabled = true;
                    leftAxis.drawAxisLine = false;
                    leftAxis.drawGridLines = true;

                    leftAxis.gridColor = ThemeHelpers.resolveThemeColor(
                            statisticPageFragment.getContext(), R.attr.colorDefaultDisable,
                            R.color.colorDefaultDisable);
                    leftAxis.inverted = false;
                    leftAxis.suggestedMax = 50;
                    leftAxis.suggestedMin = 10;
                    leftAxis.startAtZero = true;
                    leftAxis.minValue = 0;
                    // Only minValue is set here, so the range uses whatever maxValue the axis
                    // already holds.
                    leftAxis.axisRange = Math.abs(leftAxis.maxValue-leftAxis.minValue);

                    leftAxis.valueFormatter = new LabelAxisFormatter();

                    statisticPageFragment.chart.getAxisRight().enabled = false;


                    // The bars carry the daily intake values. Their colours come from avgIAColor,
                    // which was built per item in the loop.
                    BarSeries avg_IA_daily = new BarSeries("Sum Intake", yVals_avgIa_daily);
                    avg_IA_daily.groupIndex = 1;
                    avg_IA_daily.shadowColor = Color.rgb(215, 215, 215);
                    avg_IA_daily.highlightColor = Color.BLACK;
                    avg_IA_daily.shadowAlpha = 120;
                    avg_IA_daily.stackLabels = new String[]{
                            "Stack"
                    };
                    avg_IA_daily.valueTextColor = Color.rgb(0, 0, 0);

                    for (int i = 0; i < yVals_avgIa_daily.size(); i++) {
                        StackEntry array = yVals_avgIa_daily.get(i);
                    }


                    for (int i = 0; i < yVals_avgIa_daily.size(); i++) {
                        StackEntry array = yVals_avgIa_daily.get(i);
                    }
                    avg_IA_daily.drawValues = false;

                    // The colour list has one entry per bar, so the bars are transparent or
                    // coloured according to the graph type chosen in the loop.
                    avg_IA_daily.colors = avgIAColor;
                    avg_IA_daily.axisDependency = 1;
                    avg_IA_daily.drawCircles = false;

                    BarSeries chartBgData = avg_IA_daily;


                    // The intake line uses the same values as the bars. Its circle colours come
                    // from the per-day lists built above.
                    LineSeries idealIntake = new LineSeries("Sum Intake", yVals_intake_daily);
                    idealIntake.axisDependency = 1;
                    idealIntake.setLineWidth(2.5f);
                    idealIntake.drawHighlights = true;
                    idealIntake.drawValues = false;
                    idealIntake.setCircleRadius(1.25f);
                    idealIntake.smooth = false;
                    // colors and circleHoleColors must have one entry per point, so these lists
                    // match the entry count by construction.
                    idealIntake.colors = circleColors;
                    idealIntake.circleHoleColors = circleHoleColors;
                    idealIntake.circleHoleRadius = 1;
                    idealIntake.drawCircles = true;
                    idealIntake.cubic = false;
                    idealIntake.drawFilled = true;
                    // An alpha of 191 of 255 leaves the fill about 75% opaque.
                    idealIntake.fillColor = ColorUtils.setAlphaComponent(0xFF0076FF, 191);
                    // The dash pattern draws 2 px and leaves a 5 px gap, repeating from offset 0.
                    idealIntake.dashEffect = new DashPathEffect(new float[] { 2.0f, 5.0f }, 0);


                    // The target line draws each item's target, converted the same way as intake,
                    // at 153 of 255 alpha, about 60% opaque.
                    LineSeries targetLine = new LineSeries("Target", yVals_avgIaVsTarget_daily);
                    targetLine.axisDependency = 1;
                    targetLine.setLineWidth(2.5f);
                    targetLine.drawHighlights = false;
                    targetLine.drawValues = false;
                    targetLine.setColor(ColorUtils.setAlphaComponent(0xFF0076FF, 153));
                    // circleHoleColors may start null, so a list is created before it is cleared
                    // and given its single transparent entry.
                    if (targetLine.circleHoleColors == null) {
                        targetLine.circleHoleColors = new ArrayList<>();
                    }
                    targetLine.circleHoleColors.clear();
                    targetLine.circleHoleColors.add(0);
                    targetLine.circleHoleRadius = 1;
                    targetLine.highlightDashEffect = new DashPathEffect(new float[] { 15.0f, 15.0f }, 0);
                    targetLine.drawCircles = false;


                    // Touch must be enabled for the tap highlighting and the value-selected
                    // listener to receive events.
                    statisticPageFragment.chart.setTouchEnabled(true);
                    statisticPageFragment.chart.setDragDecelerationFrictionCoef(0.9f);

                    // 사용자가 그래프를 선택할 수 있게 됨
                    statisticPageFragment.chart.setHighlightPerTapEnabled(true);
                    statisticPageFragment.chart.setHighlightPerDragEnabled(false);

                    // DiaryHost receives DayNum and all three series, so the selection handler
                    // works with the same data objects that applyData hands to the page.
                    statisticPageFragment.chart.setOnChartValueSelectedListener(
                            new DiaryHost(
                                    statisticPageFragment,
                                    DayNum,
                                    chartBgData,
                                    idealIntake,
                                    targetLine
                            )
                    );

                    // The bars, the intake line and the target line are applied together, and the
                    // last two slots are passed as null.
                    statisticPageFragment.applyData(chartBgData, idealIntake, targetLine,
                            null, null);

                    // The chart becomes visible only after all data has been applied, and the
                    // empty view is hidden at the same time.
                    statisticPageFragment.chart.setVisibility(View.VISIBLE);
                    statisticPageFragment.emptyView.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }
