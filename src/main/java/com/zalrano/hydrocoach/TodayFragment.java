/*
 * Draws today's hydration progress as a pie chart of the consumed amount against either the daily
 * target or a required rate, plus text for the sum and the target. onCreateView copies the unit,
 * default cup, target, intakes, reminder flag and reminder schedule from the hosting MainActivity.
 * PageListener callbacks then update those fields and call updateSumText, updateTargetText and
 * updateChart to redraw. Intervals derived from the target, the cup amount and the reminder window
 * are cached in a field. They are rebuilt only when a caller asks for it or the list is empty.
 */
package com.zalrano.hydrocoach;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.share.cup.CupItem;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.sync.Defaults;
import com.zalrano.hydrocoach.share.sync.DurationFormatter;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.HydrationPie;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;

import java.util.ArrayList;

public class TodayFragment extends Fragment implements MainActivity.PageListener {

    private ArrayList<Interval> intervals = new ArrayList<>();
    private HydrationPie pie;
    private CupRecord lastIntake;
    private int unit;
    private TextView sumText;
    private TextView targetText;
    private int consumed;
    private int dailyTarget;
    private DaySchedule settings;
    private boolean reminderOff;

    /**
     * Returns the cup's amount, or Defaults.defaultCupSize for the unit when no cup is set; the
     * result is passed to splitIntoIntervals as its second argument.
     */
    private int resolveDailyGoal(CupRecord defaultCupSize, int units) {
        return defaultCupSize == null ? Defaults.defaultCupSize(units) : defaultCupSize.amount;
    }

    public static TodayFragment newInstance() {
        return new TodayFragment();
    }

    private void updateChart(boolean animate, boolean reloadIntervals) {

        if (reloadIntervals || intervals == null || intervals.size() == 0)
            intervals = HydrationCalculator.splitIntoIntervals(dailyTarget, resolveDailyGoal(lastIntake, unit), settings.getMin().getValue(), settings.getMax().getValue());

        // The pie shows a rate only while the reminder range is enabled, the target isn't yet met
        // and reminders aren't off. In that case target becomes requiredRate over the schedule's
        // min and max; otherwise it stays the daily target.
        boolean showRate = settings.getRange().isEnabled() && consumed < dailyTarget && !reminderOff;
        int target = showRate ? HydrationCalculator.requiredRate(dailyTarget, settings.getMin().getValue(), settings.getMax().getValue()) : dailyTarget;

        int percent = HydrationCalculator.percentOf(consumed, target);
        // Once the daily target is met, or when the range is disabled, the colour comes from the
        // percentage alone instead of from the interval status.
        int intervalType = (settings.getRange().isEnabled() && consumed < dailyTarget) ? HydrationCalculator.statusForIntervals(intervals, consumed, target) : HydrationCalculator.reminderIntervalFor(percent);
        int pieColor = HydrationCalculator.colorForStatus(getActivity(),
                intervalType);
        // Only a reload passes the new intervals to the pie; both branches set the same amounts,
        // colour and rate flag.
        if (reloadIntervals) {
            pie.setIntervals(intervals);
            pie.setAmounts(consumed, target, pieColor, settings.getRange().isEnabled() && consumed < dailyTarget && !reminderOff, animate, 0);
        }
        else
            pie.setAmounts(consumed, target, pieColor, settings.getRange().isEnabled() && consumed < dailyTarget && !reminderOff, animate, 0);

        // With reminders off, the target line shows the off message and the sum is hidden;
        // otherwise the sum takes the pie's colour.
        if (reminderOff) {
            targetText.setText(R.string.diary_reminder_off_description);
            sumText.setVisibility(View.GONE);
        }
        else {
            sumText.setTextColor(pieColor);
            sumText.setVisibility(View.VISIBLE);
        }
    }

    private void updateSumText() {
        if (sumText != null) {
            sumText.setText(Units.format3(consumed, unit));
        }
    }

    private void updateTargetText() {
        if (targetText != null) {
            if (reminderOff) {
                targetText.setText(getString(R.string.diary_reminder_off_description));
            }
            else
                targetText.setText(String.format("%s %s", getString(R.string.of), Units.format3(dailyTarget, unit)));
        }
    }

    @Override
    public void onCupSizesChanged(ArrayList<CupRecord> cupSizes) {

    }

    @Override
    public void onReminderSettingsChanged(DaySchedule reminderSettings, boolean noReminderWindow) {
        // Requires settings from onCreateView. Redraws only if the window bounds or the off flag
        // changed, and rebuilds the intervals because they depend on min and max.
        if (settings.getMin().getValue() != reminderSettings.getMin().getValue() ||
                settings.getMax().getValue() != reminderSettings.getMax().getValue() ||
                this.reminderOff != noReminderWindow) {
            this.settings = reminderSettings;

            reminderOff = noReminderWindow;

            updateTargetText();
            updateChart(true, true);
        }
    }

    @Override
    public void onIntakesChanged(ArrayList<CupItem> intakes) {
        // A new intake changes only consumed, so the cached intervals are kept.
        consumed = sumIntakes(intakes);
        updateSumText();
        updateChart(true, false);
    }

    @Override
    public void onDefaultCupSizeChanged(CupRecord defaultCupSize) {
        lastIntake = defaultCupSize;
        updateChart(true, true);
    }

    @Override
    public void onUnitChanged(int unit) {
        // The chart isn't redrawn here; only the two texts are formatted again in the new unit.
        this.unit = unit;
        updateTargetText();
        updateSumText();
    }

    @Override
    public void onTargetAmountChanged(int targetAmount) {
        this.dailyTarget = targetAmount;
        updateTargetText();
        updateChart(true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater
                .inflate(R.layout.fragment_today, container, false);
        if (layout == null) {
            return null;
        }

        sumText = (TextView)layout.findViewById(R.id.text_sum_intake);
        targetText = (TextView)layout.findViewById(R.id.text_daily_target);
        pie = (HydrationPie)layout.findViewById(R.id.hydrationPie);

        // State is copied before any update call, because updateChart reads settings and the other
        // fields directly.
        unit = ((MainActivity) getActivity()).unitTypeId;
        lastIntake = ((MainActivity) getActivity()).defaultCupSize;
        dailyTarget = ((MainActivity) getActivity()).targetAmount;
        consumed = sumIntakes(((MainActivity) getActivity()).intakes);
        reminderOff = ((MainActivity) getActivity()).noReminderWindow;
        settings = (((MainActivity) getActivity()).reminderSettings);

        // Only non-round screens get the extra pie margin.
        if (!((MainActivity) getActivity()).isRound) {
            DurationFormatter.applyMargin(pie, getResources().getDimensionPixelOffset(R.dimen.margin_hydration_pie));
        }

        pie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).scrollToPage(0, 2, true);
            }
        });

        updateSumText();
        updateTargetText();
        // The first draw is not animated, and it builds the intervals.
        updateChart(false, true);

        return layout;
    }

    private int sumIntakes(ArrayList<CupItem> intakes) {
        // Sums each item's amount: an empty list gives 0, and 250 plus 330 gives 580.
        int sum = 0;
        for (CupItem x : intakes) {
            sum += x.getAmount();
        }
        return sum;
    }
}
