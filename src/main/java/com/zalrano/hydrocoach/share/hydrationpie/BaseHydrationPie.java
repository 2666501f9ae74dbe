/*
 * Holds one day's hydration data for a pie chart view and leaves drawing and animation to
 * subclasses. setData replaces the intake list, stores the day's totals and colours, works out
 * whether intake passes the target or twice the target, marks the data as loaded, and then calls
 * the subclass's startAnimation. Every constructor calls setupItems, so the sorted intake list
 * exists before setData first clears it. Subclasses read the protected fields and can call the
 * stored end listener.
 */
package com.zalrano.hydrocoach.share.hydrationpie;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.utils.TextFormatter;

import java.util.Collection;

import units.UnitType;
import util.ValueUtils;

public abstract class BaseHydrationPie extends View implements HydrationAnimationListener, AnimationCallback {

    public interface AnimationEndListener {
        void onAnimationEnd2();
    }

    protected boolean animating = false;
    protected boolean dataLoaded = false;
    protected long dailyTarget = 0L;
    protected long dayStartTime = 0L;
    protected long dayEndTime = 0L;
    protected long waterAmount = 0L;
    protected long totalIntake = 0L;
    /**
     * Kept in intake-time order by the callback built in setupItems, and refilled in full by each
     * setData call.
     */
    protected SortedList<IntakeEntry> intakeItems;

    protected boolean showDailyTargetWhileLoading = false;
    protected boolean exceedsDailyTarget = false;
    /**
     * Both flags use strict comparisons: with a target of 2000, an intake of 3000 sets only
     * exceedsDailyTarget, 4500 sets both, and exactly 2000 sets neither.
     */
    protected boolean exceedsDoubleTarget = false;

    @ColorInt
    protected int fillColor;
    @ColorInt
    protected int contrastColor;

    /**
     * Holds 1 until setData overwrites it with the caller's value.
     */
    protected int partnerConnection = 1;

    protected AnimationEndListener animationEndListener = null;

    public BaseHydrationPie(Context context) {
        super(context);
        // This must run in every constructor because setData calls clear on intakeItems without a
        // null check.
        setupItems();
    }

    public BaseHydrationPie(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupItems();
    }

    public BaseHydrationPie(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupItems();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseHydrationPie(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupItems();
    }

    /**
     * Sets chart's data and starts drawing animation.
     *
     * @param partnerConnection    partner type
     * @param dailyTarget          daily target
     * @param dayStartTime         day start time
     * @param dayEndTime           day end time
     * @param _waterAmount         water amount
     * @param totalIntake          total intake water for current day
     * @param intakeItems          collection of intake items
     * @param pieColor             color to draw pie chart
     * @param isAnimationEnabled   flag indicating if animation should be enabled
     * @param showTargetWhileVoid  whether the daily target is shown while loading
     */
    public void setData(int partnerConnection,
                        long dailyTarget,
                        long dayStartTime,
                        long dayEndTime,
                        double _waterAmount,
                        long totalIntake,
                        Collection<IntakeEntry> intakeItems,
                        @ColorInt int pieColor,
                        boolean isAnimationEnabled,
                        boolean showTargetWhileVoid) {

        // Clearing before adding makes each call a full replacement; a null collection leaves the
        // list empty instead of keeping the old entries.
        this.intakeItems.clear();
        if (intakeItems != null) {
            this.intakeItems.addAll(intakeItems);
        }
        this.partnerConnection = partnerConnection;
        this.dailyTarget = dailyTarget;
        this.dayStartTime = dayStartTime;
        this.dayEndTime = dayEndTime;
        // The cast drops the fraction, so 250.9 is stored as 250.
        this.waterAmount = (long) _waterAmount;
        this.totalIntake = totalIntake;
        this.fillColor = pieColor;
        // The contrast colour is derived again from each new pie colour, so it always matches
        // fillColor.
        this.contrastColor = TextFormatter.getContrastColor(pieColor);
        this.showDailyTargetWhileLoading = showTargetWhileVoid;

        exceedsDailyTarget = this.totalIntake > this.dailyTarget;
        exceedsDoubleTarget = this.totalIntake > this.dailyTarget * 2L;

        // The state is reset before the subclass starts its animation, so startAnimation sees the
        // data as loaded and not yet animating.
        dataLoaded = true;
        animating = false;

        startAnimation(isAnimationEnabled);
    }

    abstract protected void startAnimation(boolean isAnimationEnabled);

    /**
     * This only stores the flag and does not start a redraw.
     */
    public void setShowDailyTargetWhileLoading(boolean showDailyTargetWhileLoading) {
        this.showDailyTargetWhileLoading = showDailyTargetWhileLoading;
    }

    /**
     * The listener is only stored here; subclasses decide when to call onAnimationEnd2.
     */
    public void setOnAnimationEndListener(AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    @Override
    public void onAnimationStart(int requestedValue, int currentValue) {
        if (!animating && !dataLoaded) {
        }
    }

    @Override
    public void onAnimationProgress(int requestedValue, int currentValue) {
        if (!animating && !dataLoaded) {
        }
    }

    @Override
    public void onAnimationStep(int requestedValue, int currentValue) {
        if (!animating && !dataLoaded) {
        }
    }

    @Override
    public void onAnimationFinish(int requestedValue, int currentValue) {
        if (!animating && !dataLoaded) {
        }
    }

    private void setupItems() {
        intakeItems = new SortedList<>(
                IntakeEntry.class,
                new HydrationItemCallback(this) {
                    @Override
                    public int compare(IntakeEntry o1, IntakeEntry o2) {
                        // A log without an intake time sorts before a log that has one.
                        if ((o1.getIntakeDateTime() == null) || (o2.getIntakeDateTime() == null)) {
                            return (o1.getIntakeDateTime() == null) ? ((o2.getIntakeDateTime() == null) ? 0 : -1) : 1;
                        }
                        // The result is positive when o1 has the later intake time, so entries are
                        // ordered from earliest to latest.
                        return (int) (o1.getIntakeDateTime() - o2.getIntakeDateTime());
                    }

                    @Override
                    public boolean areItemsTheSame(IntakeEntry item1, IntakeEntry item2) {
                        // Identity is by id alone, so an entry arriving with an existing id is
                        // treated as that entry rather than as a new one.
                        return ValueUtils.areEqual(item1.getId(), item2.getId());
                    }

                    @Override
                    public boolean areContentsTheSame(IntakeEntry oldItem, IntakeEntry newItem) {
                        // Equality ignores the partner fields, so partner send changes are not
                        // reported as content changes; amounts are compared in millilitres.
                        return newItem != null && newItem.isSameExceptPartnerConnection(oldItem, UnitType.DEFAULT);
                    }
                }
        );
    }

    /**
     * Returns the largest argument, so maxLong(3, 9, 5) gives 9; called with no arguments, it
     * returns the starting value Integer.MIN_VALUE.
     */
    protected long maxLong(long ...numbers) {
        long result = Integer.MIN_VALUE;
        for (long number : numbers) {
            if (number > result) {
                result = number;
            }
        }
        return result;
    }
}
