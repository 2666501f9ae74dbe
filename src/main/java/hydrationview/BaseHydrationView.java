/*
 * An abstract pie View. setData copies the day's numbers into public fields, derives the tick
 * amount and the over-goal and cap flags, swaps the entries in intakeDiffer in one batch, and then
 * calls the subclass's animate to redraw. Subclasses supply the drawing, dark mode and bitmap
 * export. They must also assign intakeDiffer before setData runs. The ListChangeCallback methods
 * are empty, because every change reaches the ring through the full redraw in animate.
 */
package hydrationview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

import java.util.ArrayList;

import app.list.ListChangeCallback;
import pie.AnimationEndListener;
import units.UnitType;

/**
 * The day's progress pie as the diary's pie page (DiaryDayPieFragment) drives it: it takes the
 * day's values in setData and draws them (HydrationPie). The entries stand sorted by intake time
 * in intakeDiffer; each one is a segment of the ring.
 */
public abstract class BaseHydrationView extends View implements ListChangeCallback {
    /** False until setData has given values; then the ring shows the intake. */
    public boolean hasIntake;
    /**
     * setData sets hasIntake only when this goal is above zero, and overGoal also needs a positive
     * goal, so a zero goal leaves both false.
     */
    public long goal;
    /** The least amount due by now (the start of the due mark). */
    public long pendingAmount;
    /** The most amount due by now (the end of the due mark). */
    public long previewAmount;
    /** The amount due by now at the goal's pace (the tick marker). */
    public long tickAmount;
    public long intake;
    /** The due marks and ticks are drawn (while the day's reminder runs). */
    public boolean showTicks;
    /** The intake passed the goal: a second, inner ring carries the rest. */
    public boolean overGoal;
    public boolean showCaps;
    public UnitType unitType;
    public IntakeEntry selected;
    /**
     * The subclass must assign this before the first setData, which dereferences it. Each setData
     * call replaces its whole content.
     */
    public SortedList intakeDiffer;
    public int tickColor;
    /**
     * Read by subclasses while a day loads. It is set through setShowDailyTargetWhileLoading, and
     * setData never changes it.
     */
    public boolean showDailyTargetWhileLoading = false;
    public AnimationEndListener pieListener = null;

    public BaseHydrationView(Context context) {
        super(context);
    }

    public BaseHydrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setDarkMode(boolean darkMode);

    /**
     * Applies the current values and redraws, with the fill animation when animate is true.
     */
    public abstract void animate(boolean animate);

    public abstract Bitmap getBitmap();

    /**
     * On the current day the goal ring is shown while the day is still loading.
     */
    public void setShowDailyTargetWhileLoading(boolean show) {
        this.showDailyTargetWhileLoading = show;
    }

    public void setOnAnimationEndListener(AnimationEndListener listener) {
        this.pieListener = listener;
    }

    /**
     * The day's values: goal, the least and most amount due by now, the share of the goal due by
     * now at its pace (0 when there is no pace, e.g. on past days), the intake with its entries,
     * the colour of the day's success (ticks and marks), whether to animate, and whether the marks
     * are drawn.
     */
    public void setData(UnitType unitType, long goal, long minAmount, long maxAmount, double targetRatio, long intake,
                        ArrayList entries, int color, boolean animate, boolean showTicks) {
        this.unitType = unitType;
        this.goal = goal;
        this.pendingAmount = minAmount;
        this.previewAmount = maxAmount;
        // The ratio is scaled to the goal and rounded. For example, goal 2000 with ratio 0.4 puts
        // the tick at 800, and ratio 0 puts it at 0.
        this.tickAmount = Math.round(goal * targetRatio);
        this.intake = intake;
        this.tickColor = color;
        this.showTicks = showTicks;
        // The goal > 0 test keeps a zero goal from marking any intake as over it. Goal 2000 with
        // intake 2500 is over; goal 0 with intake 500 is not.
        this.overGoal = goal > 0 && intake > goal;
        this.showCaps = intake > 0;
        // This follows the goal, not the intake: a day with goal 2000 and intake 0 still sets it
        // true.
        this.hasIntake = goal > 0;
        // While batched, the SortedList holds back its change callbacks and sends them together at
        // endBatchedUpdates, rather than one per removed and added entry.
        intakeDiffer.beginBatchedUpdates();
        intakeDiffer.clear();
        // Null entries leave the list empty after the clear, which is how a day with no entries is
        // shown.
        if (entries != null) {
            intakeDiffer.addAll(entries);
        }
        intakeDiffer.endBatchedUpdates();
        // Called only after every field is set and the list is refilled, so the redraw sees the
        // new day as a whole.
        animate(animate);
    }

    // The ring is redrawn as a whole by animate, so single list changes need no work of their own.
    @Override
    public void onInserted(int position) {
    }

    @Override
    public void onRemoved(int position) {
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
    }

    @Override
    public void onChanged(int position) {
    }
}
