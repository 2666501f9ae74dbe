/*
 * Dialog that exports statistics for a picked range by running four database loads one after
 * another, then a StatisticExportTask. showLoading starts the chain. Each StatisticLoadCallback,
 * or StatisticChildListener when AnalyticsLogger.useTimers() is true, stores its result on the
 * fragment and calls the next static step: range into countMap, all days for firstDate, daily
 * targets into weightMap, then the start day for lastUpdate, then the export. Each later step
 * first calls cancelLoaders, so only one query is listened to at a time, and advances the progress
 * bar.
 */
package app.dashboard;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;

import java.util.HashMap;
import java.util.Timer;

import org.joda.time.DateTime;

import app.numberinput.IntervalPickerDialogFragment;
import app.reminder.AnalyticsLogger;
import app.stats.HistoryReports;
import bundles.ReminderBundles;
import days.DayRepository;
import util.ValueUtils;

public class StatisticFragment extends IntervalPickerDialogFragment {
    public static final int DEFAULT_MODE = 0;
    public StatisticExportTask exportTask;
    /**
     * Each flag is set by the step that consumes its load: countsLoaded by loadTypes,
     * firstDateLoaded by loadGoal, weightsLoaded by loadChart and lastUpdateLoaded by startExport.
     */
    public boolean countsLoaded;
    public boolean firstDateLoaded;
    public boolean weightsLoaded;
    public boolean lastUpdateLoaded;
    /**
     * Created fresh in showLoading before the range query is attached, because the callback puts
     * into it without a null check.
     */
    public HashMap countMap;
    public HashMap weightMap;
    public DateTime firstDate;
    public long lastUpdate;
    public Timer timer;
    public Query rangeQuery;
    public StatisticLoadCallback rangeCallback;
    public StatisticChildListener rangeListener;
    public Query chartQuery;
    public StatisticLoadCallback chartCallback;
    public StatisticChildListener chartListener;
    public Query typeQuery;
    public StatisticLoadCallback typeCallback;
    public StatisticChildListener typeListener;
    public Query goalTask;
    public StatisticLoadCallback goalCallback;
    public StatisticChildListener goalListener;

    static {
        ValueUtils.makeLogTag(StatisticFragment.class.getSimpleName());
    }

    public StatisticFragment() {
        this.exportTask = null;
        this.countsLoaded = false;
        this.firstDateLoaded = false;
        this.weightsLoaded = false;
        this.lastUpdateLoaded = false;
        this.countMap = null;
        this.weightMap = null;
        this.firstDate = null;
        this.lastUpdate = 0;
        this.timer = null;
        this.rangeQuery = null;
        this.rangeCallback = null;
        this.rangeListener = null;
        this.chartQuery = null;
        this.chartCallback = null;
        this.chartListener = null;
        this.typeQuery = null;
        this.typeCallback = null;
        this.typeListener = null;
        this.goalTask = null;
        this.goalCallback = null;
        this.goalListener = null;
    }

    /**
     * Runs after the daily targets are in weightMap. It queries startTime's day under the user
     * reference that ReminderBundles builds; its kind-1 callback sets lastUpdate and calls
     * startExport.
     */
    public static void loadChart(StatisticFragment fragment) {
        // Results can arrive after the dialog has left its activity; in that case the chain stops
        // here without touching views.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.weightsLoaded = true;
        // Detaches the query that just delivered and stops its timeout, so that query can no
        // longer call into this dialog.
        fragment.cancelLoaders();
        fragment.incrementProgress();
        fragment.lastUpdate = 0L;
        fragment.goalTask = ReminderBundles.forDay(fragment.startTime, ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));
        if (AnalyticsLogger.useTimers()) {
            fragment.goalListener = new StatisticChildListener(fragment, 1);
            if (fragment.timer != null) {
                fragment.timer.cancel();
            }
            // A cancelled java.util.Timer cannot schedule again, so each step creates a new one.
            fragment.timer = new Timer();
            // The 500 ms timeout, kind 0, is scheduled before the child listener is attached.
            fragment.timer.schedule(new LoadTimeoutTask(fragment, 0), 500L);
            fragment.goalTask.addChildEventListener(fragment.goalListener);
            return;
        }
        // Without timers, a single-value read delivers the whole result to the callback once.
        StatisticLoadCallback callback = fragment.goalCallback = new StatisticLoadCallback(fragment, 1);
        fragment.goalTask.addListenerForSingleValueEvent(callback);
    }

    /**
     * Runs after the range counts. It queries every day from DayRepository.observeAll, and the
     * kind-3 callback takes the first keyed child as firstDate and goes on to loadGoal. firstDate
     * is reset first, so an empty result leaves it null.
     */
    public static void loadTypes(StatisticFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.countsLoaded = true;
        fragment.cancelLoaders();
        fragment.incrementProgress();
        fragment.firstDate = null;
        fragment.chartQuery = DayRepository.observeAll();
        if (AnalyticsLogger.useTimers()) {
            fragment.chartListener = new StatisticChildListener(fragment, 3);
            if (fragment.timer != null) {
                fragment.timer.cancel();
            }
            fragment.timer = new Timer();
            fragment.timer.schedule(new LoadTimeoutTask(fragment, 2), 500L);
            fragment.chartQuery.addChildEventListener(fragment.chartListener);
            return;
        }
        StatisticLoadCallback callback = fragment.chartCallback = new StatisticLoadCallback(fragment, 3);
        fragment.chartQuery.addListenerForSingleValueEvent(callback);
    }

    /**
     * Last step: it marks lastUpdate as loaded and, once all four flags are set, starts the export
     * with the collected data; otherwise it only advances the bar.
     */
    public static void startExport(StatisticFragment fragment) {
        if (fragment.isAdded()) {
            fragment.lastUpdateLoaded = true;
            fragment.cancelLoaders();
            fragment.incrementProgress();
            if (fragment.isAdded()) {
                // the export runs once all four loads are done
                if (fragment.countsLoaded && fragment.firstDateLoaded && fragment.weightsLoaded && fragment.lastUpdateLoaded) {
                    fragment.incrementProgress();
                    // The application context is passed, so the background task does not hold the
                    // activity.
                    fragment.exportTask = new StatisticExportTask(fragment.getActivity().getApplicationContext(), fragment);
                    // The argument order must match the positions that doInBackground reads.
                    fragment.exportTask.execute(fragment.startTime, fragment.endTime, AnalyticsLogger.getState().getGoalResult(), fragment.firstDate, fragment.countMap, fragment.weightMap, Long.valueOf(fragment.lastUpdate), HistoryReports.exportFileName(fragment.startTime, fragment.endTime), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3));
                    return;
                }
                fragment.incrementProgress();
            }
        }
    }

    /**
     * Runs after firstDate. It starts a fresh weightMap and queries daily targets between
     * startTime and endTime; its kind-0 callback fills weightMap and calls loadChart, with a 1000
     * ms timeout here.
     */
    public static void loadGoal(StatisticFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.firstDateLoaded = true;
        fragment.cancelLoaders();
        fragment.incrementProgress();
        fragment.weightMap = new HashMap<>();
        fragment.typeQuery = android.support.v4.media.session.TargetAndColorHelpers.getDailyTargetsBetween(fragment.startTime, fragment.endTime);
        if (AnalyticsLogger.useTimers()) {
            fragment.typeListener = new StatisticChildListener(fragment, 0);
            if (fragment.timer != null) {
                fragment.timer.cancel();
            }
            fragment.timer = new Timer();
            fragment.timer.schedule(new LoadTimeoutTask(fragment, 3), 1000L);
            fragment.typeQuery.addChildEventListener(fragment.typeListener);
            return;
        }
        StatisticLoadCallback callback = fragment.typeCallback = new StatisticLoadCallback(fragment, 0);
        fragment.typeQuery.addListenerForSingleValueEvent(callback);
    }

    /**
     * Error path shared by every cancelled load: the message is shown in place of the chain's next
     * step.
     */
    public static void showError(StatisticFragment fVar) {
        fVar.showMessage(fVar.getString(2131953258));
    }

    @Override
    public final String getTitleText() {
        return getString(2131953242);
    }

    @Override
    public final String getNegativeButtonText() {
        return getString(2131953228);
    }

    /**
     * Replaces the base dismiss action: the dialog stays open and switches to its loading view.
     */
    @Override
    public final void dismissDialog() {
        showLoading();
    }

    /**
     * Stops the pending timeout and detaches both listener forms from all four queries; the null
     * checks let it run before any query exists, as it may from onStop.
     */
    public final void cancelLoaders() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.rangeQuery != null) {
            if (this.rangeCallback != null) {
                this.rangeQuery.removeEventListener(this.rangeCallback);
            }
            if (this.rangeListener != null) {
                this.rangeQuery.removeEventListener(this.rangeListener);
            }
        }
        if (this.chartQuery != null) {
            if (this.chartCallback != null) {
                this.chartQuery.removeEventListener(this.chartCallback);
            }
            if (this.chartListener != null) {
                this.chartQuery.removeEventListener(this.chartListener);
            }
        }
        if (this.typeQuery != null) {
            if (this.typeCallback != null) {
                this.typeQuery.removeEventListener(this.typeCallback);
            }
            if (this.typeListener != null) {
                this.typeQuery.removeEventListener(this.typeListener);
            }
        }
        if (this.goalTask != null) {
            if (this.goalCallback != null) {
                this.goalTask.removeEventListener(this.goalCallback);
            }
            if (this.goalListener != null) {
                this.goalTask.removeEventListener(this.goalListener);
            }
        }
    }

    /**
     * Switches the dialog to its progress view and starts the first load, the range query into
     * countMap, whose kind-2 callback calls loadTypes.
     */
    public final void showLoading() {
        this.busy = true;
        progress = 0;
        // The maximum is twice the day count plus four: if daysBetween gives 7, the maximum is 18.
        progressBar.setMax(ValueUtils.daysBetween(this.startTime.getMillis(), this.endTime.getMillis()) * 2 + 4);
        loadingMessageView.setText(getString(2131953235, String.valueOf(ValueUtils.daysBetween(this.startTime.getMillis(), this.endTime.getMillis()))));
        rangeLabel.setVisibility(View.GONE);
        rangeSpinner.setVisibility(View.GONE);
        startPickerRow.setVisibility(View.GONE);
        startDateView.setVisibility(View.GONE);
        customRangeHint.setVisibility(View.GONE);
        endDateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingMessageView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        this.countMap = new HashMap<>();
        this.rangeQuery = DayRepository.observeRange(this.startTime, this.endTime);
        if (AnalyticsLogger.useTimers()) {
            this.rangeListener = new StatisticChildListener(this, 2);
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            this.timer.schedule(new LoadTimeoutTask(this, 1), 1000L);
            this.rangeQuery.addChildEventListener(this.rangeListener);
            return;
        }
        StatisticLoadCallback callback = this.rangeCallback = new StatisticLoadCallback(this, 2);
        this.rangeQuery.addListenerForSingleValueEvent(callback);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // busy is set by showLoading and cleared in onPostExecute, so a restart while a load runs
        // does not start a second chain.
        if (this.customRange && !this.busy) {
            showLoading();
        }
    }

    @Override
    public final void onStop() {
        if (this.exportTask != null) {
            // Cancelling makes onPostExecute and onProgressUpdate skip the fragment; true also
            // interrupts the background thread.
            this.exportTask.cancel(true);
        }
        cancelLoaders();
        super.onStop();
    }
}
