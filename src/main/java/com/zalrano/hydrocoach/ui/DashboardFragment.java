/*
 * Builds the statistics dashboard screen. onCreateView inflates the layout, marks drawer position
 * 2 as selected, wires the week and month statistic buttons, decides whether an interstitial ad is
 * due, collects the dashboard views into a DashboardViewHolder and hands that holder to
 * LoadStatisticsTask. The two static helpers fill the day-of-week ranking rows and the balance pie
 * chart, reaching context and resources through the fragment passed in. The navigation drawer
 * found in onCreate and the ActivityTracker made in onCreateView are shared by the later
 * callbacks, so those two must have run before onResume, the options menu callbacks, onPause and
 * onDestroyView.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.StringIds;
import com.zalrano.hydrocoach.share.utils.AmountFormatter;
import com.zalrano.hydrocoach.util.ActivityTracker;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.RemoteConfig;
import com.zalrano.hydrocoach.util.statistic.DayOfWeekStatistic;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This is the Dashboard fragment.
 */
public class DashboardFragment extends Fragment {

    /**
     * The tag that appear in the logging messages.
     */
    public static final String TAG = LogTags.makeLogTag(DashboardFragment.class);

    /**
     * Tracker for analytics.
     */
    private Tracker tracker;

    /**
     * The navigation drawer.
     */
    private NavigationDrawerFragment navigationDrawerFragment;

    Intent intent;

    /**
     * ActivityTracker for auto activate/deactivate the ads in this activity.
     */
    private ActivityTracker adManager;

    /**
     * Shows the ranking of the average intake per day of week.
     * Only the first seven entries have a row.
     */
    static void showAverageDayOfWeekRanking(DashboardFragment fragment, DashboardViewHolder holder, List<DayOfWeekStatistic> ranking) {
        // Rank starts at 1 and picks the row to fill. Fewer than seven statistics leave the
        // remaining rows as they were in the layout.
        int rank = 1;
        for (DayOfWeekStatistic statistic : ranking) {
            TextView titleView;
            TextView valueView;
            ProgressBar barView;
            switch (rank) {
                case 1:
                    titleView = holder.txtAverageDayOfWeek1Title;
                    valueView = holder.txtAverageDayOfWeek1Value;
                    barView = holder.barValue1;
                    break;
                case 2:
                    titleView = holder.txtAverageDayOfWeek2Title;
                    valueView = holder.txtAverageDayOfWeek2Value;
                    barView = holder.barValue2;
                    break;
                case 3:
                    titleView = holder.txtAverageDayOfWeek3Title;
                    valueView = holder.txtAverageDayOfWeek3Value;
                    barView = holder.barValue3;
                    break;
                case 4:
                    titleView = holder.txtAverageDayOfWeek4Title;
                    valueView = holder.txtAverageDayOfWeek4Value;
                    barView = holder.barValue4;
                    break;
                case 5:
                    titleView = holder.txtAverageDayOfWeek5Title;
                    valueView = holder.txtAverageDayOfWeek5Value;
                    barView = holder.barValue5;
                    break;
                case 6:
                    titleView = holder.txtAverageDayOfWeek6Title;
                    valueView = holder.txtAverageDayOfWeek6Value;
                    barView = holder.barValue6;
                    break;
                case 7:
                    titleView = holder.txtAverageDayOfWeek7Title;
                    valueView = holder.txtAverageDayOfWeek7Value;
                    barView = holder.barValue7;
                    break;
                default:
                    // Continue jumps to the next statistic without advancing rank, so rank stays
                    // at 8 and every entry after the seventh is skipped.
                    continue;
            }
            // The title is the rank, a dot and the localized day symbol: rank 3 for
            // Calendar.TUESDAY gives "3. " followed by the Tuesday symbol string.
            StringBuilder builder = new StringBuilder().append(rank).append(". ");
            // Context comes from the fragment's activity, so the fragment must still be attached
            // while this runs; the same holds for the resource lookups below.
            Context context = fragment.getActivity();
            String dayName;
            // Day values follow the java.util.Calendar constants, SUNDAY = 1 through SATURDAY = 7.
            switch (statistic.dayOfWeek) {
                case Calendar.SUNDAY:
                    dayName = context.getString(StringIds.day_of_week_symbol_sunday);
                    break;
                case Calendar.MONDAY:
                    dayName = context.getString(StringIds.day_of_week_symbol_monday);
                    break;
                case Calendar.TUESDAY:
                    dayName = context.getString(StringIds.day_of_week_symbol_tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    dayName = context.getString(StringIds.day_of_week_symbol_wednesday);
                    break;
                case Calendar.THURSDAY:
                    dayName = context.getString(StringIds.day_of_week_symbol_thursday);
                    break;
                case Calendar.FRIDAY:
                    dayName = context.getString(StringIds.day_of_week_symbol_friday);
                    break;
                case Calendar.SATURDAY:
                    dayName = context.getString(StringIds.day_of_week_symbol_saturday);
                    break;
                default:
                    // A value outside those constants leaves dayName null, which
                    // StringBuilder.append writes as the text "null".
                    dayName = null;
                    break;
            }
            titleView.setText(builder.append(dayName).toString());
            // The average amount is formatted in the unit type stored in the app settings, so a
            // unit change shows up the next time this runs.
            valueView.setText(AmountFormatter.format(statistic.averageAmount,
                    AppSettings.getInstance(fragment.getActivity()).getUnitType()));
            // The rating decides the color of the bar.
            switch (statistic.rating) {
                // Rating 20, 30 and 40 map to the okay, bad and overfill drawables. Any other
                // rating, including 0, falls to the good drawable.
                case 20:
                    barView.setProgressDrawable(fragment.getActivity().getResources()
                            .getDrawable(R.drawable.rank_progress_okay));
                    break;
                case 30:
                    barView.setProgressDrawable(fragment.getActivity().getResources()
                            .getDrawable(R.drawable.rank_progress_bad));
                    break;
                case 40:
                    barView.setProgressDrawable(fragment.getActivity().getResources()
                            .getDrawable(R.drawable.rank_progress_overfill));
                    break;
                default:
                    barView.setProgressDrawable(fragment.getActivity().getResources()
                            .getDrawable(R.drawable.rank_progress_good));
                    break;
            }
            // statistic.progress is passed unchanged, so scaling it to the bar's maximum is up to
            // whatever computed the statistic.
            barView.setProgress(statistic.progress);
            rank++;
        }
    }

    /**
     * Configures the balance pie chart with the intake percentage and animates it.
     */
    static void showBalancePieChart(DashboardFragment fragment, PieChart chart, int percent, int intakeColor) {
        // Styling and interaction switches come first. The chart ends up disabled, not clickable
        // and without a legend or highlight, so it only displays data.
        chart.setHoleColor(fragment.getResources().getColor(R.color.bg_light_primary));
        chart.setHoleRadius(90.0F);
        chart.setDescription(" ");
        chart.setNoDataTextDescription(" ");
        chart.setNoDataText(" ");
        chart.setDrawYValues(false);
        chart.setDrawXValues(false);
        chart.setDrawCenterText(false);
        chart.setDrawHoleEnabled(true);
        chart.setRotationAngle(0.0F);
        chart.setRotationEnabled(false);
        chart.setUsePercentValues(true);
        chart.a(-90.0F, -90.0F);
        chart.setCenterText(" ");
        chart.setDrawLegend(false);
        chart.setHighlightEnabled(false);
        chart.setDrawMarkerViews(false);
        chart.setHapticFeedbackEnabled(false);
        chart.setClickable(false);
        chart.setEnabled(false);
        ArrayList<com.github.mikephil.charting.a.l> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // Remaining fills the circle up to 100: percent 40 gives slices of 40 and 60.
        int remaining = 100 - percent;
        // Cap the intake at a full circle.
        if (percent > 100) {
            // Above 100 the remaining slice would go negative, so both slices are clamped: percent
            // 130 becomes slices of 100 and 0.
            percent = 100;
            remaining = 0;
        }
        // Entries, labels and colors are appended in matching order, with index 0 for intake using
        // intakeColor and index 1 for remaining using the separator color. The three lists must
        // stay aligned.
        entries.add(new com.github.mikephil.charting.a.l(percent, 0));
        labels.add("Intake");
        colors.add(Integer.valueOf(intakeColor));
        entries.add(new com.github.mikephil.charting.a.l(remaining, 1));
        labels.add("Remaining");
        colors.add(Integer.valueOf(fragment.getResources().getColor(R.color.bg_light_separator)));
        com.github.mikephil.charting.a.q dataSet = new com.github.mikephil.charting.a.q(entries, "Balance");
        dataSet.a = 0.0F;
        dataSet.a(colors);
        dataSet.b = com.github.mikephil.charting.e.l.a(0.0F);
        chart.setData(new com.github.mikephil.charting.a.p(labels, dataSet));
        chart.t();
        chart.invalidate();
        // Animate both axes of the chart.
        chart.ap = com.c.a.l.a(chart, "phaseY", new float[]{0.0F, 1.0F});
        chart.ap.a(500L);
        chart.aq = com.c.a.l.a(chart, "phaseX", new float[]{0.0F, 1.0F});
        chart.aq.a(600L);
        chart.aq.a(chart);
        chart.aq.a();
        chart.ap.a();
    }

    /**
     * Creates a new instance of this fragment.
     * @return A new instance of this fragment.
     */
    public static DashboardFragment newInstance() {
        // No arguments bundle is set. The fragment reads everything it needs from AppSettings and
        // its host activity.
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The drawer lookup below needs the host activity to hold a fragment with id
        // navigation_drawer. onCreateView and onCreateOptionsMenu use the field without a null
        // check.
        super.onCreate(savedInstanceState);
        // Assign the navigation drawer.
        this.navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getActivity().getApplication();
        // The tracker is kept for onResume, which sends the screen view. The host application must
        // be a MainApplication or this cast fails.
        tracker = application.getTracker(TrackerName.APP_TRACKER);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_statistic_dashboard, container, false);
        // Assign the navigation drawer.
        if(this.navigationDrawerFragment.selectedPosition != 2) {
            // Position 2 is the same section number that onResume passes to setCurrentSection. The
            // check avoids reselecting an item that is already selected.
            this.navigationDrawerFragment.setSelectedPosition(2);
        }

        // Set listeners for statistic buttons.
        rootView.findViewById(R.id.btnWeekStatistic).setOnClickListener(new WeekStatisticClickListener(this));

        // In the pro version, show the month statistic icon on this button.
        Button monthStatButton = (Button) rootView.findViewById(R.id.btnMonthStatistic);
        // Only the pro version gets the month icon drawable; both versions get the same click
        // listener.
        if(AppSettings.getInstance(getActivity()).isProVersion()) {
            monthStatButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_menu_month_statistic_white), null, null, null);
        }
        rootView.findViewById(R.id.btnMonthStatistic).setOnClickListener(new MonthStatisticClickListener(this));

        // Set the count of "visits" of this activity.
        boolean adOnDisplay = false;
        FragmentActivity activity = getActivity();
        Context context = getActivity();
        // The visit counter is persisted in AppSettings. With the remote default of 2, visits that
        // read 0 and 1 only increment it, and the visit that reads 2 makes an ad due if the other
        // conditions also hold.
        int activityVisitCount = AppSettings.getInstance(context).getStatisticDashboardVisitCount();
        // Check if an ad should displayed
        int maxActivityVisitCount = RemoteConfig.getInstance().getInt("ADS_INTERSTITIAL_DELAY_COUNT_STATISTIC_DASHBOARD", 2);
        int displayAdInterval = AppSettings.getInstance(context).getDisplayAdInterval();
        int lastDisplayedAdTimestamp = AppSettings.getInstance(context).getLastDisplayedAdTimestamp();
        // All four conditions must hold: ads not removed, enough visits, a previous ad timestamp
        // above zero and a positive display interval. While the timestamp or interval is zero, the
        // counter keeps growing past the limit.
        if( AppSettings.getInstance(context).isAdsRemoved() == false &&
            activityVisitCount >= maxActivityVisitCount &&
            lastDisplayedAdTimestamp > 0 &&
            displayAdInterval > 0) {
            adOnDisplay = true;
        }
        // Showing an ad restarts the count at 0. Otherwise it grows by one, re-read from settings
        // rather than taken from activityVisitCount.
        if(adOnDisplay) {
            // Reset the count of "visits" of this activity.
            AppSettings.getInstance(context).setStatisticDashboardVisitCount(0);
        }
        else {
            // Increment the count of "visits" of this activity.
            AppSettings.getInstance(context).setStatisticDashboardVisitCount(AppSettings.getInstance(context).getStatisticDashboardVisitCount() + 1);
        }
        // Show the ad if necessary.
        this.adManager = ActivityTracker.create(activity, rootView, adOnDisplay, getClass().getSimpleName());
        // The tracker is created with the root view and the ad decision, and onResume, onPause and
        // onDestroyView forward their lifecycle calls to it.
        this.adManager.onCreateView();

        // The holder gathers every view the background load fills. All of its fields are assigned
        // before the task is started with it.
        DashboardViewHolder holder = new DashboardViewHolder(this);

        holder.balancePieChart = (PieChart) rootView.findViewById(R.id.balancePieChart);
        holder.txtTotalBalanceAmount = (TextView) rootView.findViewById(R.id.txtTotalBalanceAmount);
        holder.progressTotalBalance = (ProgressBar) rootView.findViewById(R.id.progressTotalBalance);
        holder.txtAverageIntakeAmount = (TextView) rootView.findViewById(R.id.txtAverageIntakeAmount);
        holder.progressAverageIntake = (ProgressBar) rootView.findViewById(R.id.progressAverageIntake);
        holder.txtTotalIntakeAmount = (TextView) rootView.findViewById(R.id.txtTotalIntakeAmount);
        holder.progressTotalIntake = (ProgressBar) rootView.findViewById(R.id.progressTotalIntake);
        holder.txtAverageDayOfWeek1Title = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek1Title);
        holder.txtAverageDayOfWeek1Value = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek1Value);
        holder.barValue1 = (ProgressBar) rootView.findViewById(R.id.barValue1);
        holder.txtAverageDayOfWeek2Title = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek2Title);
        holder.txtAverageDayOfWeek2Value = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek2Value);
        holder.barValue2 = (ProgressBar) rootView.findViewById(R.id.barValue2);
        holder.txtAverageDayOfWeek3Title = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek3Title);
        holder.txtAverageDayOfWeek3Value = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek3Value);
        holder.barValue3 = (ProgressBar) rootView.findViewById(R.id.barValue3);
        holder.txtAverageDayOfWeek4Title = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek4Title);
        holder.txtAverageDayOfWeek4Value = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek4Value);
        holder.barValue4 = (ProgressBar) rootView.findViewById(R.id.barValue4);
        holder.txtAverageDayOfWeek5Title = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek5Title);
        holder.txtAverageDayOfWeek5Value = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek5Value);
        holder.barValue5 = (ProgressBar) rootView.findViewById(R.id.barValue5);
        holder.txtAverageDayOfWeek6Title = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek6Title);
        holder.txtAverageDayOfWeek6Value = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek6Value);
        holder.barValue6 = (ProgressBar) rootView.findViewById(R.id.barValue6);
        holder.txtAverageDayOfWeek7Title = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek7Title);
        holder.txtAverageDayOfWeek7Value = (TextView) rootView.findViewById(R.id.txtAverageDayOfWeek7Value);
        holder.barValue7 = (ProgressBar) rootView.findViewById(R.id.barValue7);

        // Load the statistic data for this fragment in the background.
        new LoadStatisticsTask(this).execute(holder);

        // This fragment has a own action bar menu.
        setHasOptionsMenu(true);

        // Return the inflates view
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adManager is set only in onCreateView, so this relies on the view having been created
        // before the fragment resumes.
        this.adManager.onResume();

        // Set the name of the current screen for the google analytics.
        tracker.setScreenName(DashboardFragment.class.getSimpleName());
        // An AppViewBuilder hit is sent each time the fragment resumes, not only the first time it
        // is shown.
        tracker.send(new HitBuilders.AppViewBuilder().build());

        MainActivity mainActivity = (MainActivity) getActivity();
        // The host activity must be a MainActivity. Section 2 matches the drawer position selected
        // in onCreateView.
        mainActivity.setCurrentSection(2);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only show items in the action bar relevant to this screen
        // if the drawer is not showing. Otherwise, let the drawer
        // decide what to show in the action bar.
        if (!this.navigationDrawerFragment.isDrawerOpen()) {
            // Show method options
            if(AppSettings.getInstance(getActivity()).isProVersion()) {
                inflater.inflate(R.menu.statistic_pro, menu);
            }
            else {
                inflater.inflate(R.menu.statistic, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so an export click counts as handled even when the pro check redirects.
        // Only the default branch can change it.
        boolean resultFlag = true;

        // action_export is the only item handled here; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_export: {
                // If this build is no pro, show a message and open the pro page.
                if (! AppSettings.getInstance(getActivity()).isProVersion()) {
                    Toast.makeText(getActivity(), getString(R.string.statistic_export_pro_lock_message), Toast.LENGTH_SHORT).show();
                    // Non-pro users get a toast, and the drawer switches to item 7 instead of
                    // showing the dialog. The break leaves resultFlag true.
                    this.navigationDrawerFragment.selectItem(7, true, false);
                    break;
                }

                StatisticExportDialogFragment dialog = StatisticExportDialogFragment.newInstance();
                // The fragment's ExportFinishedListener is attached before show, so it is in place
                // by the time the dialog starts.
                dialog.exporter = new ExportFinishedListener(this);
                // The dialog is shown through the activity's platform fragment manager and tagged
                // with the dialog's LOG_TAG.
                dialog.show(getActivity().getFragmentManager(), StatisticExportDialogFragment.LOG_TAG);
                break;
            }
            default: {
                resultFlag = super.onOptionsItemSelected(item);
            }
        }

        return resultFlag;
    }

    @Override
    public void onPause() {
        // The ad tracker is paused before the superclass, mirroring onResume, where it resumes
        // after super.onResume.
        this.adManager.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The ad tracker is notified before the superclass destroys the view it was created with.
        this.adManager.onDestroyView();
        super.onDestroyView();
    }

}
