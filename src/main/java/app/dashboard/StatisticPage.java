/*
 * Drives one page's load as a strict chain. startLoad issues the first single read, and each
 * refresh step, called when its read answers, sets its flag and issues the next read.
 * refreshLastUpdate then hands the collected maps, first date and target to the background task,
 * which calls applyData. Every step checks loading, so cancelLoad or resetView stops the chain
 * even if a late answer arrives, and dataLoaded keeps a loaded page from loading again until it is
 * reset. Only a visible, resumed, unlocked page starts a load.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

import java.util.HashMap;

import org.joda.time.DateTime;

import app.reminder.AnalyticsLogger;
import app.series.ChartSeries;
import app.series.CombinedChart;
import app.stats.StatsBase;
import app.stats.WeekStats;
import bundles.ReminderBundles;
import days.DayRepository;
import units.UnitType;

/**
 * One page of the statistic pager (StatisticActivity): the days from stat.page.from to stat.page.to
 * (a day, week, month or year). While it is the page shown and not locked, it loads its data in
 * four single reads, each answered by a PageLoadCallback: the day totals of the range, the first
 * day of the user's history, the targets set in the range and the target in force at the start.
 * Then BackgroundTask (kind 1) builds the days with HistoryReports and draws the chart and the
 * toolbar values. A locked page (history beyond the free range of an unpaid user) loads nothing.
 */
public class StatisticPage extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set in onAttach by casting the context, so the page must be attached to a StatisticActivity;
     * isMonthly reads pageInterval from it.
     */
    public StatisticActivity host;
    /**
     * The page bounds are read from the arguments in onCreate; both default to the moment of
     * creation when absent.
     */
    public DateTime dateFrom;
    public DateTime dateTo;
    public UnitType unitType = UnitType.METRIC;

    public boolean selected = false;
    public boolean visible = false;
    public boolean locked = false;
    /**
     * True from startLoad until the last read answers or the load is cancelled; every refresh step
     * returns early once it is false.
     */
    public boolean loading = false;
    /**
     * One flag per step of the chain, reset at the start of each load and set as each read
     * answers.
     */
    public boolean entriesLoaded = false;
    public boolean profileLoaded = false;
    public boolean goalsLoaded = false;
    public boolean chartLoaded = false;

    /**
     * Replaced by new maps at the start of each load rather than cleared, so a map already handed
     * to an earlier background task is not changed under it.
     */
    public HashMap<String, DataSnapshot> countMap = new HashMap<>();
    public HashMap<String, DataSnapshot> weightMap = new HashMap<>();
    /**
     * The first day of the history: null until its read answers, and passed to the task as is,
     * null included.
     */
    public DateTime date = null;
    public long lastUpdate = 0L;

    /**
     * Each query is kept with its callback so that cancelLoad can detach exactly that pair.
     */
    public Query countQuery;
    public Query dateQuery;
    public Query weightQuery;
    public Query lastUpdateQuery;
    public PageLoadCallback countCallback;
    public PageLoadCallback dateCallback;
    public PageLoadCallback weightCallback;
    public PageLoadCallback lastUpdateCallback;
    public BackgroundTask loadTask;

    // what the last load produced (BackgroundTask kind 1)
    public WeekStats weekStats;
    public DateTime lowerBound;
    public DateTime upperBound;
    public long lastTarget;
    public boolean dirty;
    public boolean dataLoaded;
    public boolean animating;

    public CombinedChart chart;
    public TextView emptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not a StatisticActivity fails here with ClassCastException.
        this.host = (StatisticActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        long now = System.currentTimeMillis();
        // getLong falls back to now when the key is missing, so a page without arguments covers
        // only the instant of its creation.
        this.dateFrom = new DateTime(args == null ? now : args.getLong("stat.page.from", now));
        this.dateTo = new DateTime(args == null ? now : args.getLong("stat.page.to", now));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistic_page, container, false);
        this.chart = rootView.findViewById(R.id.statistic_page_chart_view);
        this.emptyView = rootView.findViewById(R.id.statistic_page_empty);
        // Starts in the empty state so the empty text shows until data arrives; with nothing
        // registered yet, the cancel inside changes nothing.
        resetView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint covers the page that is already the visible one when it resumes;
        // setUserVisibleHint covers pages that become visible later.
        if (getUserVisibleHint()) {
            this.visible = true;
            startLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        // The hint can arrive before the page is resumed; in that case onResume starts the load
        // instead.
        if (isVisibleToUser && isResumed()) {
            startLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches every read and cancels the task before the view goes, so no answer or task
        // result arrives for a destroyed view.
        cancelLoad();
        super.onDestroyView();
    }

    /** A locked page shows the paywall text instead of its data and loads nothing. */
    public void setLocked(boolean locked) {
        // locked is assigned before resetView, which reads it to pick the paywall text.
        this.locked = locked;
        if (locked) {
            // a load started before the lock (the pager shows a page before it is selected) is dropped
            resetView();
        } else if (this.visible && isResumed()) {
            startLoad();
        }
    }

    /** true: the chart is hidden and the empty (or locked) text shows. */
    public void setEmptyState(boolean empty) {
        // resetView can run before onCreateView, via setLocked, so both views may still be null.
        if (this.chart == null || this.emptyView == null) {
            return;
        }
        this.chart.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Back to the state before any load: no result, chart hidden. */
    public void resetView() {
        cancelLoad();
        this.weekStats = null;
        this.dataLoaded = false;
        if (this.chart != null) {
            this.chart.setData();
        }
        if (this.emptyView != null) {
            this.emptyView.setText(this.locked ? R.string.paywall_text_free_limit : R.string.statistic_page_empty);
        }
        setEmptyState(true);
    }

    /** Starts the four reads unless the page is locked, already loading or loaded. */
    public void startLoad() {
        // Returns when the page is not attached, is locked, is already loading or loaded, or the
        // shared analytics state is not ready. In the last case the page stays empty until
        // startLoad is called again.
        if (!isAdded() || this.locked || this.loading || this.dataLoaded || !AnalyticsLogger.isLoaded()) {
            return;
        }
        this.selected = true;
        this.loading = true;
        this.unitType = AnalyticsLogger.getInstance().getUnitType();
        this.entriesLoaded = false;
        this.profileLoaded = false;
        this.goalsLoaded = false;
        this.chartLoaded = false;
        this.countMap = new HashMap<>();
        // Only the first read starts here; each later read is issued by the refresh step for the
        // read before it.
        this.countQuery = DayRepository.observeRange(this.dateFrom, this.dateTo);
        this.countCallback = new PageLoadCallback(this, 3);
        this.countQuery.addListenerForSingleValueEvent(this.countCallback);
    }

    public void cancelLoad() {
        // loading goes false first, so any refresh step still to be called returns without issuing
        // its read.
        this.loading = false;
        if (this.countQuery != null && this.countCallback != null) {
            this.countQuery.removeEventListener(this.countCallback);
        }
        if (this.dateQuery != null && this.dateCallback != null) {
            this.dateQuery.removeEventListener(this.dateCallback);
        }
        if (this.weightQuery != null && this.weightCallback != null) {
            this.weightQuery.removeEventListener(this.weightCallback);
        }
        if (this.lastUpdateQuery != null && this.lastUpdateCallback != null) {
            this.lastUpdateQuery.removeEventListener(this.lastUpdateCallback);
        }
        if (this.loadTask != null) {
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask skips
            // onPostExecute, so a cancelled load's result is not shown.
            this.loadTask.cancel(true);
        }
    }

    /** The day totals are in: next, the first day of the history. */
    public static void refreshCounts(StatisticPage page) {
        // The isAdded and loading guard is repeated in every step, so an answer that arrives after
        // a cancel or a detach is dropped.
        if (!page.isAdded() || !page.loading) {
            return;
        }
        page.entriesLoaded = true;
        // Cleared before the read, so a history without a first day leaves null rather than the
        // previous load's value.
        page.date = null;
        page.dateQuery = DayRepository.observeAll();
        page.dateCallback = new PageLoadCallback(page, 0);
        page.dateQuery.addListenerForSingleValueEvent(page.dateCallback);
    }

    /** The first day is in: next, the targets set within the range. */
    public static void refreshDate(StatisticPage page) {
        if (!page.isAdded() || !page.loading) {
            return;
        }
        page.profileLoaded = true;
        page.weightMap = new HashMap<>();
        page.weightQuery = android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsBetween(page.dateFrom, page.dateTo);
        page.weightCallback = new PageLoadCallback(page, 1);
        page.weightQuery.addListenerForSingleValueEvent(page.weightCallback);
    }

    /** The targets are in: next, the target in force on the first day. */
    public static void refreshWeights(StatisticPage page) {
        if (!page.isAdded() || !page.loading) {
            return;
        }
        page.goalsLoaded = true;
        // Reset to 0 before the read, so a range with no target in force passes 0 rather than an
        // earlier value.
        page.lastUpdate = 0L;
        page.lastUpdateQuery = ReminderBundles.forDay(page.dateFrom, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));
        page.lastUpdateCallback = new PageLoadCallback(page, 2);
        page.lastUpdateQuery.addListenerForSingleValueEvent(page.lastUpdateCallback);
    }

    /** All four reads are in: the days are built and drawn in the background task. */
    public static void refreshLastUpdate(StatisticPage page) {
        if (!page.isAdded() || !page.loading) {
            return;
        }
        page.chartLoaded = true;
        // loading ends once the task has the data; from here on, dataLoaded, set by applyData, is
        // what keeps startLoad from loading again.
        page.loading = false;
        page.loadTask = new BackgroundTask(page, 1);
        // Eight arguments in the order the task reads them: copies of both bounds, the goal
        // result, the first date, the two maps, the target boxed as Long, and FALSE.
        page.loadTask.execute(new DateTime(page.dateFrom), new DateTime(page.dateTo), AnalyticsLogger.getState().getGoalResult(), page.date, page.countMap, page.weightMap, Long.valueOf(page.lastUpdate), Boolean.FALSE);
    }

    /*
     * The four steps of a page read that timed out (PageTimeoutTask kinds 0 to 3, posted through
     * InvalidationRunnable 21 to 24).
     */

    /** The load is given up: no read stays registered and the page is back to its empty state. */
    public static void resetLoading(StatisticPage page) {
        page.resetView();
    }

    /** The page starts its reads again from the first. */
    public static void retryLoad(StatisticPage page) {
        page.resetView();
        // resetView clears loading and dataLoaded first; without it, startLoad's guards would
        // return at once.
        page.startLoad();
    }

    /** The load is given up and the page says so instead of showing a chart. */
    public static void showTimeoutError(StatisticPage page) {
        page.resetView();
        // The timeout text replaces the empty text that resetView just set, and the empty state
        // stays shown.
        if (page.emptyView != null) {
            page.emptyView.setText(R.string.statistic_page_timeout);
        }
    }

    /** The reads so far are enough: the days are built from what has arrived. */
    public static void finishLoad(StatisticPage page) {
        // Skips any reads still pending: whatever the fields and maps hold, defaults included,
        // goes to the task, provided the page is still loading.
        refreshLastUpdate(page);
    }

    /**
     * The number of chart points: one per day on day, week and month pages, one per month on year
     * pages.
     */
    public int getDayCount() {
        // No points before the first load has finished or after a reset.
        if (this.weekStats == null) {
            return 0;
        }
        return isMonthly() ? this.weekStats.weeks.length : this.weekStats.days.length;
    }

    /** Chart point index (1 = the first) to its day, or to its month on year pages. */
    public StatsBase getDayStats(int index) {
        // index is one-based, so index 1 reads element 0. Index 0 or one past the count throws
        // ArrayIndexOutOfBoundsException, and a null weekStats throws NullPointerException.
        return isMonthly() ? this.weekStats.weeks[index - 1] : this.weekStats.days[index - 1];
    }

    private boolean isMonthly() {
        // Points are months when the host's pageInterval is 40 or 50; a detached page (null host)
        // counts days.
        return this.host != null && (this.host.pageInterval == 40 || this.host.pageInterval == 50);
    }

    /** Shows the result of a load (called by BackgroundTask with the series it built). */
    public void applyData(ChartSeries bars, ChartSeries line, ChartSeries targetLine, ChartSeries extra, ChartSeries extra2) {
        // dataLoaded is set even when the view is gone, so the page does not load again until
        // resetView clears it.
        this.dataLoaded = true;
        if (this.chart != null) {
            this.chart.setData(bars, line, targetLine, extra, extra2);
        }
    }
}
