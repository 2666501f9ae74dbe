/*
 * Shows weekly or monthly hydration statistics on an endlessly paged view, where each page covers
 * one week (type 0) or one month (type 1). onCreate reads the type and the starting date from
 * saved state or the launching intent, moves that date to the start of its day, and passes it to
 * StatisticPagerAdapter. For a page view, its date and the type, setupPageHeader sets the titles
 * and navigation buttons, showProLockIfNeeded decides whether an overlay hides the figures, and
 * loadStatistic works out the date range and starts StatisticLoadTask. setupBarChart and
 * setupLineChart style a chart and fill it from a StatisticResult. The activity also offers a
 * pro-only export of the visible page's range and passes its lifecycle calls to an ad controller.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.AgeConverter;
import com.zalrano.hydrocoach.share.sync.DatePatterns;
import com.zalrano.hydrocoach.share.sync.UnitConverter;
import com.zalrano.hydrocoach.util.ActivityTracker;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.RemoteConfig;
import com.zalrano.hydrocoach.util.data.DayRepository;
import com.zalrano.hydrocoach.util.infiniteviewpager.view.InfiniteViewPager;
import com.zalrano.hydrocoach.util.statistic.DataExportService;
import com.zalrano.hydrocoach.util.statistic.StatisticDay;
import com.zalrano.hydrocoach.util.statistic.StatisticResult;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import time.base.model.DateTime;

public class StatisticActivity extends AppCompatActivity
{
    static final String logTag = LogTags.makeLogTag(StatisticActivity.class);

    /**
     * Created in onCreate and then called from onResume, onPause and onDestroy, so those callbacks
     * rely on onCreate having run first, which the activity lifecycle ensures.
     */
    private ActivityTracker adController;

    /**
     * 0 selects the week statistic and 1 the month statistic; it is set in onCreate and saved in
     * onSaveInstanceState, so the type survives recreation.
     */
    int statisticType = 0;
    /**
     * Replaced in onCreate by the stored unit setting. When it equals 2, the charts convert
     * amounts with UnitConverter.toImperialAmount; any other value plots the stored amounts
     * unchanged. The setting is read only once, so a change takes effect only when the activity is
     * created again.
     */
    int unitSystem = 1;

    InfiniteViewPager infiniteViewPager;
    /**
     * Its currentDate, the date of the visible page, is what onSaveInstanceState stores and what
     * the export action uses as the base of its range.
     */
    private StatisticPagerAdapter pagerAdapter;

    private Tracker tracker;
    /**
     * Built again from scratch for every export request before it is sent to DataExportService.
     */
    private Intent exportIntent;

    /**
     * Type 0 gives a calendar-week title and type 1 a month title. Any other type leaves both
     * titles as they are but still attaches the previous and next listeners, each given this
     * activity.
     */
    void setupPageHeader(View view, long date, int type) {
        if(type == 0) {
            // The pattern is the week-of-year number, a short month name and a two-digit year in
            // the default locale, and it is appended to the localized calendar-week label.
            SimpleDateFormat format = new SimpleDateFormat("ww MMM yy");
            ((TextView) view.findViewById(R.id.txtCupTitle))
                    .setText(getString(R.string.date_formatted_calendar_week_short) + format.format(date));
            ((TextView) view.findViewById(R.id.txtTotalIntakeAmountTitle))
                    .setText(getString(R.string.statistic_total_intake_week_title));
        }
        else if(type == 1) {
            // The full month name in the default locale, with no year.
            SimpleDateFormat format = new SimpleDateFormat("MMMM");
            ((TextView) view.findViewById(R.id.txtCupTitle)).setText(format.format(date));
            ((TextView) view.findViewById(R.id.txtTotalIntakeAmountTitle))
                    .setText(getString(R.string.statistic_total_intake_month_title));
        }
        ((ImageButton) view.findViewById(R.id.btnNext)).setOnClickListener(new NextPageClickListener(this));
        ((ImageButton) view.findViewById(R.id.btnPrev)).setOnClickListener(new PrevPageClickListener(this));
    }

    /**
     * Styles a bar chart and fills it with one entry per StatisticDay in result.days, in list
     * order, taking each day's color from that day.
     */
    void setupBarChart(BarChart chart, StatisticResult result) {
        chart.setDrawYValues(false);
        chart.setDrawValueAboveBar(true);
        chart.setDescription("");
        chart.setNoDataText("..");
        chart.setNoDataTextDescription("..");
        chart.setMaxVisibleValueCount(7);
        chart.set3DEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawYLabels(true);
        chart.setDrawGridBackground(false);
        chart.setDrawHorizontalGrid(true);
        chart.setDrawVerticalGrid(false);
        chart.setValueTextSize(getResources().getDimensionPixelSize(R.dimen.text_smallest));
        chart.setDrawBorder(false);
        chart.setDrawLegend(false);

        com.github.mikephil.charting.e.n xLabels = chart.getXLabels();
        xLabels.k = com.github.mikephil.charting.e.o.BOTTOM;
        xLabels.c = getResources().getColor(R.color.text_light_primary);
        xLabels.h = true;

        com.github.mikephil.charting.e.p yLabels = chart.getYLabels();
        yLabels.g = 6;
        yLabels.a();
        yLabels.h = false;
        yLabels.i = true;
        yLabels.c = getResources().getColor(R.color.text_light_disabled);
        yLabels.l_2 = com.github.mikephil.charting.e.q.LEFT;

        // center the marker horizontally above the selected value
        StatisticMarkerView markerView = new StatisticMarkerView(this, this);
        markerView.a(-markerView.getMeasuredWidth() / 2, -markerView.getMeasuredHeight());
        chart.setMarkerView(markerView);

        // xValues, the entry lists and colors are filled in step, so position i in each list
        // refers to the i-th day; index runs from 0 to the number of days minus 1 and is the x
        // position.
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.a.c> intakeEntries = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.a.c> targetEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int index = 0;
        for(StatisticDay day : result.days) {
            // "%ta" formats the day's start as an abbreviated weekday name in the default locale,
            // so a seven-day result gives seven weekday labels in list order.
            xValues.add(String.format("%ta", new Date(day.date.toDateTime().millis)));
            int intake;
            float target;
            // Intake and target are converted under the same condition, so both values of a day
            // are always in the same unit; intake is held as an int and target as a float.
            if(unitSystem == 2) {
                intake = UnitConverter.toImperialAmount(day.intake);
                target = UnitConverter.toImperialAmount(day.target);
            }
            else {
                intake = day.intake;
                target = day.target;
            }
            intakeEntries.add(new com.github.mikephil.charting.a.c(intake, index, day.date.toDateTime()));
            targetEntries.add(new com.github.mikephil.charting.a.c(target, index));
            colors.add(Integer.valueOf(day.color));
            index++;
        }

        com.github.mikephil.charting.a.b intakeDataSet = new com.github.mikephil.charting.a.b(intakeEntries, "Intake");
        intakeDataSet.a = 0.35F;
        intakeDataSet.a(colors);
        intakeDataSet.a(getResources().getColor(R.color.bg_bar_chart_highlight));
        intakeDataSet.d = 30;

        // The chart data holds a single data set, built from the intake entries and labelled with
        // xValues.
        ArrayList<com.github.mikephil.charting.a.b> dataSets = new ArrayList<>();
        dataSets.add(intakeDataSet);
        chart.setData(new com.github.mikephil.charting.a.a_2(xValues, dataSets));
        // The chart is made visible and redrawn only after its data has been set.
        chart.setVisibility(View.VISIBLE);
        chart.invalidate();
        chart.v();
    }

    /**
     * Styles a line chart and fills it with two data sets, intake and target, with one point per
     * StatisticDay in result.days, in the same order as setupBarChart.
     */
    void setupLineChart(LineChart chart, StatisticResult result) {
        chart.setDrawYValues(false);
        chart.setDescription("");
        chart.setNoDataText("..");
        chart.setNoDataTextDescription("..");
        chart.setMaxVisibleValueCount(7);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawYLabels(true);
        chart.setDrawGridBackground(false);
        chart.setDrawHorizontalGrid(true);
        chart.setDrawVerticalGrid(false);
        chart.setValueTextSize(getResources().getDimensionPixelSize(R.dimen.text_smallest));
        chart.setDrawBorder(false);
        chart.setDrawLegend(false);
        chart.setHighlightIndicatorEnabled(false);

        com.github.mikephil.charting.e.n xLabels = chart.getXLabels();
        xLabels.k = com.github.mikephil.charting.e.o.BOTTOM;
        xLabels.c = getResources().getColor(R.color.text_light_primary);
        xLabels.h = true;

        com.github.mikephil.charting.e.p yLabels = chart.getYLabels();
        yLabels.g = 6;
        yLabels.a();
        yLabels.h = false;
        yLabels.i = true;
        yLabels.c = getResources().getColor(R.color.text_light_disabled);
        yLabels.l_2 = com.github.mikephil.charting.e.q.LEFT;

        // center the marker horizontally above the selected value
        StatisticMarkerView markerView = new StatisticMarkerView(this, this);
        markerView.a(-markerView.getMeasuredWidth() / 2, -markerView.getMeasuredHeight());
        chart.setMarkerView(markerView);

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.a.l> intakeEntries = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.a.l> targetEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int index = 0;
        for(StatisticDay day : result.days) {
            long millis = day.date.toDateTime().millis;
            // A new SimpleDateFormat is built for each day from DatePatterns.getDayMonthPattern
            // for this context, so the labels follow that pattern rather than a fixed one.
            xValues.add(new SimpleDateFormat(DatePatterns.getDayMonthPattern(this)).format(millis));
            int intake;
            float target;
            if(unitSystem == 2) {
                intake = UnitConverter.toImperialAmount(day.intake);
                target = UnitConverter.toImperialAmount(day.target);
            }
            else {
                intake = day.intake;
                target = day.target;
            }
            intakeEntries.add(new com.github.mikephil.charting.a.l(intake, index, day.date.toDateTime()));
            targetEntries.add(new com.github.mikephil.charting.a.l(target, index));
            colors.add(Integer.valueOf(day.color));
            index++;
        }

        // Both data sets read the stat_line_width dimension; the intake set takes the basic_blue
        // color resource and the target set basic_green_dark.
        com.github.mikephil.charting.a.n intakeDataSet = new com.github.mikephil.charting.a.n(intakeEntries, "Intake");
        intakeDataSet.d(getResources().getColor(R.color.basic_blue));
        intakeDataSet.a((float) getResources().getDimensionPixelSize(R.dimen.stat_line_width));
        intakeDataSet.a = colors;
        intakeDataSet.b = com.github.mikephil.charting.e.l.a(getResources()
                .getDimensionPixelSize(R.dimen.stat_line_circle_size));

        com.github.mikephil.charting.a.n targetDataSet = new com.github.mikephil.charting.a.n(targetEntries, "Target");
        targetDataSet.d(getResources().getColor(R.color.basic_green_dark));
        targetDataSet.a((float) getResources().getDimensionPixelSize(R.dimen.stat_line_width));
        // The dash length and gap come from dimension resources in pixels; DashPathEffect reads
        // them as alternating on and off lengths, and a phase of 0 makes the line start with a
        // full dash.
        float dashWidth = getResources().getDimensionPixelSize(R.dimen.stat_line_dash_width);
        float dashSpace = getResources().getDimensionPixelSize(R.dimen.stat_line_dash_space);
        targetDataSet.d = new DashPathEffect(new float[]{dashWidth, dashSpace}, 0.0F);
        targetDataSet.e = false;

        // Intake is added first and target second, so the intake set sits at index 0 of the chart
        // data.
        ArrayList<com.github.mikephil.charting.a.n> dataSets = new ArrayList<>();
        dataSets.add(intakeDataSet);
        dataSets.add(targetDataSet);
        chart.setData(new com.github.mikephil.charting.a.m(xValues, dataSets));
        chart.setVisibility(View.VISIBLE);
        chart.invalidate();
        chart.v();
    }

    /**
     * Shows the pro or future lock overlay on a page when needed.
     * @return true if the page is locked
     */
    boolean showProLockIfNeeded(View view, long date, int type) {
        boolean locked = false;
        // Pro users see the page unlocked unless it is a future week (type 0) or a future month
        // (type 1). For example, a pro user on the current or a past month gets all three overlays
        // hidden and a result of false.
        if(AppSettings.getInstance(this).isPro() && (type != 0 || !AgeConverter.isFutureWeek(date))
                && (type != 1 || !AgeConverter.isFutureMonth(date))) {
            view.findViewById(R.id.getProBackground).setVisibility(View.GONE);
            view.findViewById(R.id.getProDialog).setVisibility(View.GONE);
            view.findViewById(R.id.txtFutureLock).setVisibility(View.GONE);
        }
        else if(type == 0 && AgeConverter.isCurrentWeek(date)) {
            // the current week is free for everyone
            view.findViewById(R.id.getProBackground).setVisibility(View.GONE);
            view.findViewById(R.id.getProDialog).setVisibility(View.GONE);
            view.findViewById(R.id.txtFutureLock).setVisibility(View.GONE);
        }
        else {
            // Reached only for locked pages: non-pro users on any page except the current week,
            // and pro users on future pages. A future week for any user, or a future month for a
            // pro user, shows the future-lock text instead of the purchase dialog.
            if(type == 0 && AgeConverter.isFutureWeek(date)
                    || type == 1 && AgeConverter.isFutureMonth(date) && AppSettings.getInstance(this).isPro()) {
                view.findViewById(R.id.getProBackground).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txtFutureLock).setVisibility(View.VISIBLE);
                view.findViewById(R.id.getProDialog).setVisibility(View.GONE);
                // The summary fields show the no-value symbol so that no figures stay visible
                // under the overlay, and both average fields are set back to the text_normal
                // color.
                TextView totalIntakeView = (TextView) view.findViewById(R.id.txtTotalIntakeAmount);
                TextView averageIntakeView = (TextView) view.findViewById(R.id.txtAverageIntakeAmount);
                TextView averageBalanceView = (TextView) view.findViewById(R.id.txtAverageBalance);
                totalIntakeView.setText(getString(R.string.no_value_symbol));
                averageIntakeView.setText(getString(R.string.no_value_symbol));
                averageBalanceView.setText(getString(R.string.no_value_symbol));
                averageIntakeView.setTextColor(getResources().getColor(R.color.text_normal));
                averageBalanceView.setTextColor(getResources().getColor(R.color.text_normal));
            }
            else {
                // The remaining locked pages show the purchase dialog, whose text depends on the
                // type. For example, a non-pro user paging back to last week lands here and sees
                // the week description.
                view.findViewById(R.id.getProBackground).setVisibility(View.VISIBLE);
                view.findViewById(R.id.getProDialog).setVisibility(View.VISIBLE);
                TextView totalIntakeView = (TextView) view.findViewById(R.id.txtTotalIntakeAmount);
                TextView averageIntakeView = (TextView) view.findViewById(R.id.txtAverageIntakeAmount);
                TextView averageBalanceView = (TextView) view.findViewById(R.id.txtAverageBalance);
                totalIntakeView.setText(getString(R.string.no_value_symbol));
                averageIntakeView.setText(getString(R.string.no_value_symbol));
                averageBalanceView.setText(getString(R.string.no_value_symbol));
                if(type == 1) {
                    ((TextView) view.findViewById(R.id.txtGetProDialogText))
                            .setText(getString(R.string.statistic_month_pro_lock_desc));
                }
                else if(type == 0) {
                    ((TextView) view.findViewById(R.id.txtGetProDialogText))
                            .setText(getString(R.string.statistic_week_pro_lock_desc));
                }
                ((Button) view.findViewById(R.id.btnPremiumDetails)).setOnClickListener(new PremiumDetailsClickListener(this));
            }
            // Both locked branches return true; only the two unlocked branches above return false.
            locked = true;
        }
        return locked;
    }

    /**
     * Works out the page's date range, swaps in a new graph layout and starts StatisticLoadTask
     * with the page's views so that it can fill the totals, averages and chart; any type other
     * than 0 or 1 throws IllegalArgumentException.
     */
    void loadStatistic(View view, long date, int type) {
        Calendar fromCalendar;
        Calendar toCalendar;
        if(type == 0) {
            // weeks run from Monday to Sunday
            fromCalendar = Calendar.getInstance(Locale.GERMAN);
            fromCalendar.setTimeInMillis(date);
            // Locale.GERMAN makes Monday the first day of the week, so setting MONDAY, and then
            // SUNDAY on a clone, gives the start and end of the same week: for a Wednesday, the
            // range runs from the Monday before to the Sunday after. With a Sunday-first locale,
            // SUNDAY would fall before the Monday.
            fromCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // The clone keeps the same time of day; both ends are reduced to the start of their
            // day before the days are loaded.
            toCalendar = (Calendar) fromCalendar.clone();
            toCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        else {
            if(type != 1) {
                throw new IllegalArgumentException();
            }
            fromCalendar = Calendar.getInstance();
            fromCalendar.setTimeInMillis(date);
            // The month range runs from the first to the last actual day of the date's month, so a
            // 30-day month ends on day 30 and February ends on day 28 or 29.
            fromCalendar.set(Calendar.DAY_OF_MONTH, fromCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            toCalendar = (Calendar) fromCalendar.clone();
            toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        LinearLayout graphContainer = (LinearLayout) view.findViewById(R.id.graphContainer);
        // Clearing first keeps a single graph in the container when the same page is loaded again;
        // without it, each call would add another graph below the old one.
        graphContainer.removeAllViews();
        View graphView;
        // Type 1 gets the month graph layout and type 0 the week layout; both must contain views
        // with the ids chart and progressIndicator, because they are looked up below.
        if(type == 1)
            graphView = getLayoutInflater().inflate(R.layout.fragment_statistic_month_graph, null);
        else
            graphView = getLayoutInflater().inflate(R.layout.fragment_statistic_week_graph, null);
        graphContainer.addView(graphView);

        // Both ends of the range are loaded through DayRepository at the start of their day, and
        // the page's text views, chart and progress bar go into the params so that the task can
        // update them.
        StatisticLoadParams loadParams = new StatisticLoadParams(this);
        loadParams.fromDay = DayRepository.loadDay(this,
                AgeConverter.toDayStart(new DateTime(fromCalendar.getTimeInMillis())));
        loadParams.toDay = DayRepository.loadDay(this,
                AgeConverter.toDayStart(new DateTime(toCalendar.getTimeInMillis())));
        loadParams.totalIntakeView = (TextView) view.findViewById(R.id.txtTotalIntakeAmount);
        loadParams.averageIntakeView = (TextView) view.findViewById(R.id.txtAverageIntakeAmount);
        loadParams.averageBalanceView = (TextView) view.findViewById(R.id.txtAverageBalance);
        loadParams.type = type;
        loadParams.yLabelView = (TextView) view.findViewById(R.id.yLabel);
        loadParams.chart = (com.github.mikephil.charting.charts.a_2) graphView.findViewById(R.id.chart);
        loadParams.progressIndicator = (ProgressBar) graphView.findViewById(R.id.progressIndicator);
        new StatisticLoadTask(this).execute(new StatisticLoadParams[]{loadParams});

        view.findViewById(R.id.layout_detail_averageIntake).setOnClickListener(new AverageIntakeClickListener(this, type));
        view.findViewById(R.id.layout_detail_averageBalance).setOnClickListener(new AverageBalanceClickListener(this, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);

        // Saved state takes priority, so after recreation both the type and the visible date are
        // restored. On a fresh start, only the type comes from the intent and the date is now; in
        // both cases the type defaults to 0.
        int st = 0;
        long date = System.currentTimeMillis();
        if(savedInstanceState != null) {
            st = savedInstanceState.getInt("statistic_type", 0);
            date = savedInstanceState.getLong("indicator", System.currentTimeMillis());
        }
        else if(getIntent() != null) {
            st = getIntent().getIntExtra("statistic_type", 0);
        }

        statisticType = st;
        unitSystem = AppSettings.getInstance(this).getUnitSystem();

        Toolbar toolbar = (Toolbar) findViewById( R.id.my_toolbar );
        setSupportActionBar( toolbar );

        // The support action bar is available only after setSupportActionBar above, so this order
        // is needed; a title is set only for types 0 and 1.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(st == 0)
            getSupportActionBar().setTitle(getResources().getString(R.string.statistic_week_actionbar_title));
        else if(st == 1)
            getSupportActionBar().setTitle(getResources().getString(R.string.statistic_month_actionbar_title));

        // Tablets follow the sensor orientation; all other devices are fixed to portrait.
        if(DeviceUtils.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        MainApplication application = (MainApplication)getApplication();
        tracker = application.getTracker(TrackerName.APP_TRACKER);

        // The starting date is moved to the start of its day before it reaches the adapter, so the
        // adapter always begins from a day-start timestamp whatever the time of the saved or
        // current value.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(AgeConverter.toStartOfDay(date));

        infiniteViewPager = (InfiniteViewPager) findViewById(R.id.infinitePager);
        pagerAdapter = new StatisticPagerAdapter(this, c.getTimeInMillis());
        infiniteViewPager.setAdapter(pagerAdapter);
        infiniteViewPager.setOnInfinitePageChangeListener(new InfinitePageChangeListener(this));

        View v = getWindow().getDecorView().findViewById( android.R.id.content );
        // An interstitial is considered only for the week statistic; for the month statistic,
        // showInterstitial stays false.
        boolean showInterstitial = st == 0;
        if(showInterstitial){
            int adCount = AppSettings.getInstance(this).getInterstitialAdCount();
            int adLimit = AppSettings.getInstance(this).getInterstitialAdLimit();
            int startsCount = AppSettings.getInstance(this).getStatisticOpenCount();
            int adDelayStart = RemoteConfig.getInstance().getInt("ADS_INTERSTITIAL_DELAY_COUNT_STATISTIC_WEEK", 2);
            // An ad is chosen only when the user is not ad-free, the ad count and the ad limit are
            // both positive, and the open count has reached the remote delay value, which defaults
            // to 2.
            showInterstitial = !AppSettings.getInstance(this).isAdFree() && startsCount >= adDelayStart && adCount > 0 && adLimit > 0 ?
                    true:false;
        }

        // The open counter is reset when an ad is chosen and increased otherwise. With the default
        // delay of 2 and ads allowed, the first two week openings raise it from 0 to 1 and then 2,
        // and the third chooses an ad and sets it back to 0; month openings always increase it.
        if(showInterstitial)
            AppSettings.getInstance(this).setStatisticOpenCount(0);
        else
            AppSettings.getInstance(this).setStatisticOpenCount(AppSettings.getInstance(this).getStatisticOpenCount()+1);

        // The controller receives the content view, the ad decision and the class name, and its
        // onCreate runs right away so that the later lifecycle forwards have a started controller.
        adController = ActivityTracker.create(this, v, showInterstitial, this.getClass().getSimpleName());
        adController.onCreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The visible page's date and the type are stored under the same keys that onCreate reads
        // back.
        outState.putLong("indicator", (Long)pagerAdapter.currentDate);
        outState.putInt("statistic_type", this.statisticType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Non-pro users get the statistic menu and pro users statistic_pro; onOptionsItemSelected
        // handles the items of both by id.
        if(!AppSettings.getInstance(this).isPro())
            getMenuInflater().inflate(R.menu.statistic, menu);
        else
            getMenuInflater().inflate(R.menu.statistic_pro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_pro:
                DeviceUtils.openPurchaseScreen(this, 2);
                break;
            case R.id.action_export:
                // Non-pro users who tap export are sent to the purchase screen instead, and no
                // export starts.
                if(!AppSettings.getInstance(this).isPro()) {
                    DeviceUtils.openPurchaseScreen(this, 8);
                    break;
                }

                // The export range comes from the visible page's date: for a month page, it runs
                // from the first to the last day of that month; for any other type, from Monday to
                // Sunday of that week.
                long mFromTime = (Long) pagerAdapter.currentDate;
                Calendar mFromCalendar = Calendar.getInstance(Locale.GERMAN);
                mFromCalendar.setTimeInMillis(mFromTime);
                Calendar mToCalendar = Calendar.getInstance(Locale.GERMAN);
                mToCalendar.setTimeInMillis(mFromTime);

                if(statisticType == 1) {
                    mFromCalendar.set(Calendar.DAY_OF_MONTH, mFromCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    mToCalendar.set(Calendar.DAY_OF_MONTH, mToCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                else {
                    // This week range uses a Monday-first calendar, like the displayed week, and
                    // exports Monday through Sunday of the page's week.
                    mFromCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    mToCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                }

                // The file name carries today's date taken from the system clock, not the date of
                // the exported page.
                String fileName = "HydroCoachExport_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                exportIntent = new Intent(this, DataExportService.class);
                exportIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_FILE_NAME", fileName);
                exportIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_DATA_TYPE", 1);
                exportIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_CONTENT_TYPE", 2);
                exportIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_COMPRESSION_TYPE", 3);
                // Only the day fields were changed, so both ends of the range keep the time of day
                // of the page's date.
                exportIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_FROM", mFromCalendar.getTimeInMillis());
                exportIntent.putExtra("com.zalrano.hydrocoach.EXTRA_EXPORT_TO", mToCalendar.getTimeInMillis());
                StatisticActivity.this.startService(exportIntent);
                break;
            default:
                // Any item other than the two handled above is passed to the superclass, and its
                // result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        adController.onResume();

        // A screen-view hit with this class name is sent on every resume, so each return to the
        // activity is counted again.
        tracker.setScreenName(StatisticActivity.class.getSimpleName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onPause() {
        // The ad controller is paused before the superclass call, and in onDestroy it is destroyed
        // before the superclass call as well.
        adController.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        adController.onDestroy();

        super.onDestroy();
    }
}
