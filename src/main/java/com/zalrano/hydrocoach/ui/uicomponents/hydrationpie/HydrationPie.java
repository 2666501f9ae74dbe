/*
 * Draws a square ring gauge in which each intake entry in the sorted list becomes a colored arc on
 * the outer ring, and intake above the goal continues on a second ring drawn on innerRect.
 * onMeasure makes the view square and calls computeSizes, which derives every rect and radius from
 * the stroke width; initPaints builds the paints and applyColors colors them from darkMode.
 * animate sets stroke widths for the over-goal state, calls resetSweep, and then either
 * invalidates or starts a ValueAnimator with anti-aliasing off. onDraw reads this shared state and
 * clips each arc to maxSweep.
 */
package com.zalrano.hydrocoach.ui.uicomponents.hydrationpie;

import animation.AnimatorUpdateAdapter;

import app.dispatch.IntakeSortCallback;

import app.ui.dropdown.AnimatorCallbackAdapter;

import androidx.core.content.ContextCompat;

import hydrationview.BaseHydrationView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

import units.UnitType;

import util.ValueUtils;

/**
 * Ring view that draws the intake entries against the goal; above the goal a second, inner ring is used.
 */
public class HydrationPie extends BaseHydrationView {
    /**
     * Progress animation started by animate; resetSweep cancels it if it is still running.
     */
    public ValueAnimator animator;
    public Path markerPath;
    public RectF bounds;
    public RectF innerRect;
    public RectF outerRect;
    public RectF tickRect;
    public RectF ringRect;
    public PointF markerPoint;
    // paints
    public Paint progressPaint;
    public Paint segmentPaint;
    public Paint secondaryPaint;
    public Paint fillPaint;
    public Paint thinPaint;
    public Paint tickPaint;
    public Paint minorTickPaint;
    public Paint majorTickPaint;
    public Paint pointerPaint;
    // sizes
    public int strokeWidth;
    public float size;
    public float center;
    public float halfStroke;
    public float outerStrokeWidth;
    public float capRadius;
    public float tickGap;
    public float tickStrokeWidth;
    public float markerRadius;
    public float innerArcRadius;
    public float outerArcRadius;
    public float tickRadius;
    /**
     * Three capAngles; when showCaps is set, this much of the inner ring's end is kept free of
     * background and overflow segments so the caps can go there.
     */
    public float markerArc;
    /**
     * Degrees that outerStrokeWidth spans along innerRect's circle, so that pixel widths can be
     * turned into angles when caps are placed.
     */
    public float capAngle;
    public float halfCapAngle;
    /**
     * Upper bound in degrees for every sweep onDraw draws: 344 covers one ring, and resetSweep
     * raises it to 704 when over goal so the inner ring can fill as well.
     */
    public float maxSweep = 344;

    /**
     * Arrow bitmap for the preview marker, created lazily in animate and scaled to a strokeWidth
     * square so it fits across the ring.
     */
    public Bitmap icon;

    public boolean darkMode;

    public HydrationPie(Context context, boolean darkMode) {
        super(context);
        hasIntake = false;
        goal = 0L;
        pendingAmount = 0L;
        previewAmount = 0L;
        tickAmount = 0L;
        intake = 0L;
        showTicks = false;
        overGoal = false;
        showCaps = false;
        unitType = UnitType.METRIC;
        selected = null;
        // Entries are kept in a SortedList, and onDraw walks it in list order to lay the segments
        // end to end.
        intakeDiffer = new SortedList(IntakeEntry.class, new IntakeSortCallback(this, this, 1));
        icon = null;
        strokeWidth = -1;
        size = -1;
        center = -1;
        halfStroke = -1;
        outerStrokeWidth = -1;
        capRadius = -1;
        tickGap = -1;
        tickStrokeWidth = -1;
        markerRadius = -1;
        innerArcRadius = -1;
        outerArcRadius = -1;
        tickRadius = -1;
        markerArc = -1;
        capAngle = -1;
        halfCapAngle = -1;
        bounds = null;
        animator = null;
        outerRect = null;
        innerRect = null;
        ringRect = null;
        tickRect = null;
        markerPoint = null;
        markerPath = null;

        this.darkMode = darkMode;

        // initPaints runs last because applyColors reads darkMode, and the sizes it needs start at
        // -1 here.
        initPaints(context);
    }

    public HydrationPie(Context context, AttributeSet attribute) {
        super(context, attribute);
        hasIntake = false;
        goal = 0L;
        pendingAmount = 0L;
        previewAmount = 0L;
        tickAmount = 0L;
        intake = 0L;
        showTicks = false;
        overGoal = false;
        showCaps = false;
        unitType = UnitType.METRIC;
        selected = null;
        intakeDiffer = new SortedList(IntakeEntry.class, new IntakeSortCallback(this, this, 1));
        icon = null;
        strokeWidth = -1;
        size = -1;
        center = -1;
        halfStroke = -1;
        outerStrokeWidth = -1;
        capRadius = -1;
        tickGap = -1;
        tickStrokeWidth = -1;
        markerRadius = -1;
        innerArcRadius = -1;
        outerArcRadius = -1;
        tickRadius = -1;
        markerArc = -1;
        capAngle = -1;
        halfCapAngle = -1;
        bounds = null;
        animator = null;
        outerRect = null;
        innerRect = null;
        ringRect = null;
        tickRect = null;
        markerPoint = null;
        maxSweep = 360 - 16; // Maximum sweep around start position
        markerPath = null;

        darkMode = false;

        initPaints(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // bounds stays null until computeSizes runs from the first onMeasure, so nothing is drawn
        // before the view has a size.
        if (bounds != null) {

            // With no intake, only the empty background ring is drawn, and the early return skips
            // every calculation that divides by goal.
            if (!hasIntake) {
                progressPaint.setStrokeWidth(strokeWidth);
                canvas.drawArc(outerRect, 360 - 82, 360 - 16, false, progressPaint);
                return;
            }

            // Canvas angles run clockwise from 3 o'clock, so 270 is the top: the ring goes from
            // 278 through 344 degrees to 262, which leaves a 16-degree gap centered at the top.
            final float startAngle = 360 - 82;

            // Each amount is turned into degrees at 344/goal per unit; with goal 2000, 500 gives
            // 86 degrees and 2000 gives the full 344.
            float previewSweep    = Math.min((360 - 16) / (float) goal * previewAmount, maxSweep);
            float pendingSweep    = (360 - 16) / (float) goal * pendingAmount;
            float tickSweep       = (360 - 16) / (float) goal * tickAmount;
            float intakeSweep     = (360 - 16) / (float) goal * intake;

            // clamp to the current max sweep and to one full ring
            intakeSweep = Math.min(360 - 16, Math.min(intakeSweep, maxSweep));

            // first arc angle progress: under goal
            float goalSweep = Math.min(360 - 16, intakeSweep);

            // second arc goal-start
            float goalAngle = 360 - 16;
            // second arc goal-end (sweep): over goal
            float overGoalSweep = (360 - 16) / (float) goal * (intake - goal);
            // Only intake past the goal reaches the inner ring: goal 2000 and intake 2500 give 86
            // degrees, which is kept when maxSweep is 704 and cut to 0 when maxSweep is 344.
            overGoalSweep = Math.max(0, Math.min(overGoalSweep, maxSweep - goalAngle));

            // Draws the remaining background of the rings
            if (overGoal) {
                // outer ring goal-end
                canvas.drawArc(ringRect, startAngle + goalSweep, goalAngle - goalSweep, false, progressPaint);
                // draw above goal arc
                canvas.drawArc(innerRect, startAngle + overGoalSweep, Math.max(0, goalAngle - overGoalSweep - (showCaps ? markerArc : 0)), false, progressPaint);

                // With caps on, the inner background stops markerArc short of its end, and two
                // filled circles are drawn there: one at the ring end and one 1.5 capAngles back.
                if (showCaps) {
                    // start round cap
                    fillPaint.setColor(progressPaint.getColor());
                    ValueUtils.drawCircleOnArc(canvas, innerRect, startAngle + goalAngle, capRadius, fillPaint);
                    // end round cap
                    ValueUtils.drawCircleOnArc(canvas, innerRect, startAngle + goalAngle - capAngle - halfCapAngle, capRadius, fillPaint);
                }
            } else {
                // Under the goal, the unfilled rest of the outer ring is drawn starting where the
                // intake arc ends.
                canvas.drawArc(outerRect, startAngle + goalSweep, goalAngle - goalSweep, false, progressPaint);
            }

            // intakeConsumed counts the degrees drawn below the goal and intakeAboveGoalConsumed
            // the degrees on the inner ring; because each entrySweep is cut to what remains, their
            // sum stays within maxSweep.
            if (intakeDiffer.size() > 0) {
                // each list item is one intake entry;
                // both arcs start at the start position of the progress circle
                float intakeConsumed = 0f;
                float intakeAboveGoalConsumed = 0f;
                int segmentCount = 0;
                int segmentCountAbove = 0;

                float progressStartPointAbove = 360 - 82;
                float progressStartPoint = 360 - 82;

                int segmentColor = Color.BLACK;
                int segmentColorAbove = Color.BLACK;

                for (int i = 0; i < intakeDiffer.size(); i++) {
                    final IntakeEntry intake = (IntakeEntry) intakeDiffer.get(i);
                    // Entries are measured in the current unit type; an entry with no amount falls
                    // back to 0, adds nothing and is skipped.
                    final long amount = IntakeEntry.getAmountWithFactorOrFallback(intake, unitType, 0);

                    if (amount == 0) {
                        continue;
                    }

                    final float intakeSize = (360 - 16) / (float) goal * amount;
                    // With a smaller maxSweep, the last entry drawn may cover only part of its
                    // amount.
                    final float entrySweep = Math.min(intakeSize, maxSweep - intakeConsumed - intakeAboveGoalConsumed);

                    // With goal 2000, an entry of 1500 gives 258 degrees, all below the goal. A
                    // following entry of 1000 gives 172 degrees, of which 86 fit under the goal
                    // and 86 spill onto the inner ring, because 258 + 172 passes 344.
                    float intakeIntoOverflow = Math.max(0, intakeConsumed + entrySweep - (360 - 16));
                    float intakeBelowGoal = entrySweep - intakeIntoOverflow;

                    intakeConsumed += intakeBelowGoal;
                    intakeAboveGoalConsumed += intakeIntoOverflow;

                    // With caps on, the overflow is trimmed so that the inner segments stop
                    // markerArc before 344 degrees, leaving that part for the caps.
                    if (showCaps && intakeAboveGoalConsumed > 360 - 16 - markerArc) {
                        intakeIntoOverflow = Math.max(0, intakeIntoOverflow - intakeAboveGoalConsumed
                                + (360 - 16) - markerArc);
                    }

                    // Draws the above goal progress
                    if (intakeIntoOverflow > 0) {
                        segmentPaint.setColor(IntakeEntry.getColorSafely(intake));
                        // Only the first segment on a ring gets a round start. Later segments use
                        // butt ends, begin 0.2 degrees early and, unless they are the list's last
                        // entry, run 0.2 degrees past their end, so neighbors overlap instead of
                        // meeting edge to edge.
                        segmentPaint.setStrokeCap(segmentCountAbove == 0 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                        canvas.drawArc(
                                innerRect,
                                progressStartPointAbove - (segmentCountAbove == 0 ? 0f : 0.2f),
                                intakeIntoOverflow + (segmentCountAbove == 0 ? 0f : 0.2f) +
                                    ((segmentCountAbove == 0 || (segmentCountAbove != 0 && i == intakeDiffer.size() - 1))
                                        ? 0f : 0.2f),
                                false,
                                segmentPaint
                        );
                        segmentCountAbove++;
                        segmentColorAbove = IntakeEntry.getColorSafely(intake);
                        progressStartPointAbove += intakeIntoOverflow;
                    }

                    // Draws the under goal progress
                    // ring rect when over goal, outer rect otherwise
                    if (intakeBelowGoal > 0) {
                        segmentPaint.setColor(IntakeEntry.getColorSafely(intake));
                        segmentPaint.setStrokeCap(segmentCount == 0 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                        // Over goal, below-goal segments go on ringRect, because the outer ring's
                        // band is then shared by two rings of half its width; otherwise they go on
                        // outerRect. When over goal, the end overlap is dropped while exactly one
                        // inner segment has been drawn.
                        canvas.drawArc(
                                overGoal ? ringRect : outerRect,
                                progressStartPoint - (segmentCount == 0 ? 0f : 0.2f),
                                intakeBelowGoal + (segmentCount == 0 ? 0f : 0.2f) +
                                    ((segmentCount == 0 || (segmentCount != 0 &&
                                        ((overGoal ? (segmentCountAbove == 1) : (i == intakeDiffer.size() - 1)))
                                    )) ? 0f : 0.2f),
                                false,
                                segmentPaint
                        );
                        segmentCount++;
                        segmentColor = IntakeEntry.getColorSafely(intake);
                        progressStartPoint += intakeBelowGoal;
                    }

                    // Once the drawn total reaches maxSweep, later entries could add nothing, so
                    // the loop stops.
                    if (intakeConsumed + intakeAboveGoalConsumed >= maxSweep) {
                        break;
                    }
                }

                // round caps at the end of the above goal ring
                if (intakeAboveGoalConsumed >= (360 - 16) - halfCapAngle) {
                    // last ring cap (cap / round-end)
                    fillPaint.setColor(segmentColorAbove);
                    ValueUtils.drawCircleOnArc(canvas, innerRect, startAngle + goalAngle, capRadius, fillPaint);
                }

                // A second cap, 1.5 capAngles back, is added once the inner ring comes within that
                // distance of its end.
                if (intakeAboveGoalConsumed >= (360 - 16) - halfCapAngle - capAngle) {
                    // second ring cap (cap / round-end)
                    fillPaint.setColor(segmentColorAbove);
                    ValueUtils.drawCircleOnArc(canvas, innerRect, startAngle + goalAngle + -capAngle - halfCapAngle, capRadius, fillPaint);
                }

                // A single segment's own ROUND cap already rounds both of its ends. With more
                // segments the last one is butt-ended, so a half-disc is drawn at
                // progressStartPoint, the end of the drawn progress.
                if (segmentCount > 1) {
                    drawRoundCap(
                        canvas,
                        progressStartPoint,
                        overGoal ? ringRect : bounds,
                        overGoal ? capRadius : halfStroke,
                        overGoal ? outerArcRadius : markerRadius,
                        segmentColor
                    );
                }

                // The inner ring is handled the same way, using innerRect's centerline radius and
                // capRadius as the disc size.
                if (segmentCountAbove > 1) {
                    drawRoundCap(
                        canvas,
                        progressStartPointAbove,
                        innerRect,
                        capRadius,
                        innerArcRadius,
                        segmentColorAbove
                    );
                }
            }

            // count is the number of tick steps per tickAmount: a tickSweep of 86 gives 28 steps
            // of about 3.07 degrees. For a tickSweep of 3 or more, degins stays at least 3, so it
            // is 1.5 or less only when tickSweep is, 0 included. In that case solid arcs replace
            // single lines, which also keeps the later divisions by degins away from 0.
            if (showTicks) {
                final int count = Math.max(1, (int) (tickSweep / 3));
                final float degins = tickSweep / count;

                if (degins <= 1.5f) {
                    float sweep = Math.max(0f, Math.min(pendingSweep, maxSweep));
                    float rest = Math.max(0f, (360 - 16) - sweep);

                    if (sweep > 0f) {
                        // The filled part up to pendingSweep uses minorTickPaint and the rest uses
                        // thinPaint; where both exist they overlap by 0.2 degrees.
                        canvas.drawArc(this.tickRect, 360 - 82, sweep + (rest <= 0f ? 0f : 0.2f), false, this.minorTickPaint);
                    }

                    if (rest > 0f) {
                        canvas.drawArc(this.tickRect, 360 - 82 + sweep - (sweep <= 0f ? 0f : 0.2f), rest, false, this.thinPaint);
                    }
                } else { // draw single tick lines
                    // condition is the index of the last step, which lands just past 344 degrees.
                    // major is the last step inside the pending sweep, so ticks up to it use the
                    // paints colored with tickColor.
                    final int condition = (int) ((360 - 16) / degins) + 1;
                    final int major = (int) (Math.min(pendingSweep, maxSweep) / degins);

                    for (int i = 0; i <= condition; i++) {
                        double angle = Math.toRadians(360 - 82 + i * degins);
                        double sin = Math.sin(angle);
                        double cos = Math.cos(angle);

                        // Every count-th tick, one per tickAmount, reaches twice as far inward
                        // (two tickGaps) as the others.
                        if (i == 0 || i % count == 0) {
                            canvas.drawLine(
                                    (float) (this.tickRect.centerX() + this.tickRadius * cos),
                                    (float) (this.tickRect.centerY() + this.tickRadius * sin),
                                    (float) (this.tickRect.centerX() + (this.tickRadius - this.tickGap * 2) * cos),
                                    (float) (this.tickRect.centerY() + (this.tickRadius - this.tickGap * 2) * sin),
                                    i <= major ? this.minorTickPaint : this.thinPaint
                            );
                        } else {
                            canvas.drawLine(
                                    (float) (this.tickRect.centerX() + this.tickRadius * cos),
                                    (float) (this.tickRect.centerY() + this.tickRadius * sin),
                                    (float) (this.tickRect.centerX() + (this.tickRadius - this.tickGap) * cos),
                                    (float) (this.tickRect.centerY() + (this.tickRadius - this.tickGap) * sin),
                                    i <= major ? this.majorTickPaint : this.tickPaint
                            );
                        }
                    }
                }
            }

            // The marker shows only under the goal, with ticks on, when the preview goes past the
            // intake and the icon has been loaded.
            if (!overGoal && showTicks && previewSweep > intakeSweep && icon != null) {
                double angle = Math.toRadians(360 - 82 + previewSweep);
                // markerPoint sits on the outer ring's centerline at the preview angle, and the
                // tick point sits just inside the tick circle at the same angle.
                markerPoint.x = (float) (this.outerRect.centerX() + this.markerRadius * Math.cos(angle));
                markerPoint.y = (float) (this.outerRect.centerY() + this.markerRadius * Math.sin(angle));

                float tickPointX = (float) (this.tickRect.centerX() + (this.tickRadius - this.tickStrokeWidth) * Math.cos(angle));
                float tickPointY = (float) (this.tickRect.centerY() + (this.tickRadius - this.tickStrokeWidth) * Math.sin(angle));

                float dx = this.markerPoint.x - tickPointX;
                float dy = this.markerPoint.y - tickPointY;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // The triangle's two base points lie on the circle of radius halfStroke around
                // markerPoint, turned away from the perpendicular by theta =
                // asin(halfStroke/distance); its tip is the tick point.
                double theta = Math.asin(this.halfStroke / distance);
                double alpha = Math.atan2(dy, dx);

                double leftAngle = alpha - theta;
                double rightAngle = alpha + theta;

                float leftX = this.markerPoint.x + (float) (this.halfStroke * Math.sin(leftAngle));
                float leftY = this.markerPoint.y + (float) (this.halfStroke * -Math.cos(leftAngle));
                float rightX = this.markerPoint.x + (float) (this.halfStroke * -Math.sin(rightAngle));
                float rightY = this.markerPoint.y + (float) (this.halfStroke * Math.cos(rightAngle));

                if (!this.markerPath.isEmpty()) {
                    // The path is reused from frame to frame, so earlier contours are cleared
                    // first.
                    this.markerPath.rewind();
                }

                this.markerPath.moveTo(leftX, leftY);
                this.markerPath.lineTo(tickPointX, tickPointY);
                this.markerPath.lineTo(rightX, rightY);
                this.markerPath.lineTo(leftX, leftY);
                this.markerPath.close();

                canvas.drawPath(this.markerPath, this.pointerPaint);
                // Offsetting by halfStroke centers the strokeWidth-sized icon on markerPoint.
                canvas.drawBitmap(icon, this.markerPoint.x - halfStroke, this.markerPoint.y - halfStroke, null);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the sizes of the specs are used, so the view is a square of the smaller side; 400
        // by 300 gives 300 by 300.
        int size = Math.min(width, height);

        setMeasuredDimension(size, size);

        // Rects are rebuilt only when the side changes.
        if (this.size != size) {
            computeSizes(size);
        }
    }

    @Override
    public void setDarkMode(boolean mode) {
        // Recolors the existing paints; the icon and the tick colors set in animate are left as
        // they are.
        this.darkMode = mode;
        applyColors(getContext());
    }

    /**
     * <p>Applies the current state and redraws the pie.</p>
     *
     * @param animate True to animate the progress
     */
    @Override
    public final void animate(final boolean animate) {
        // generate resources early in case needed
        if (icon == null && showTicks) {
            // The arrow is loaded only once, only when ticks are shown, and in the variant that
            // matches darkMode at that moment.
            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), darkMode
                    ? R.drawable.ic_arrow_down_dark : R.drawable.ic_arrow_down_light);
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                icon = Bitmap.createScaledBitmap(bitmap, strokeWidth, strokeWidth, false);
                if (icon != null) {
                    icon.prepareToDraw();
                }
            }
        }

        // update colors
        minorTickPaint.setColor(tickColor);
        majorTickPaint.setColor(tickColor);

        // Over goal, the ring paints use outerStrokeWidth, half of strokeWidth, so the ring on
        // innerRect and the one on ringRect together fill the normal band.
        if (this.overGoal) {
            progressPaint.setStrokeWidth(outerStrokeWidth);
            secondaryPaint.setStrokeWidth(outerStrokeWidth);
            segmentPaint.setStrokeWidth(outerStrokeWidth);
        } else {
            progressPaint.setStrokeWidth(strokeWidth);
            secondaryPaint.setStrokeWidth(strokeWidth);
            segmentPaint.setStrokeWidth(strokeWidth);
        }

        // Cancels any running animation and sets maxSweep to the full span, so the non-animated
        // path draws the complete progress.
        resetSweep();

        if (!animate) {
            // no anim
            invalidate();
        } else {
            // with ticks the animation runs to the largest of intake, pending and preview
            long maxValue;
            if (showTicks) {
                long[] values = {intake, pendingAmount, previewAmount};
                // Starting below any value lets the loop pick the largest of intake, pendingAmount
                // and previewAmount.
                maxValue = Integer.MIN_VALUE;
                for (long value : values) {
                    if (value > maxValue) {
                        maxValue = value;
                    }
                }
            } else {
                maxValue = intake;
            }

            float currentValue = ((360 - 16) / (float) goal * maxValue);

            // The animated value runs from 8 to the target sweep, capped at 704 over goal and at
            // 344 otherwise; goal 2000 and a largest value of 2500 give 430 degrees, capped to 344
            // when not over goal. Update and end events go to the two adapters, which are given
            // this view.
            this.animator = ValueAnimator.ofFloat(8, Math.min(this.overGoal ? 2 * 360 - 16 : (360 - 16), currentValue));
            this.animator.setDuration(600);
            this.animator.addUpdateListener(new AnimatorUpdateAdapter(this, 4));
            this.animator.addListener(new AnimatorCallbackAdapter(this, 2));

            // disable anti alias while animating
            setEnableAntiAlias(false);

            this.animator.start();
        }
    }

    @Override
    public Bitmap getBitmap() {
        // Renders the view as it is drawn now into a size-by-size bitmap; size is -1 until the
        // first measure, so the view must be measured before this is called.
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * <p>Draws a round cap at a given rotation and offset</p>
     *
     * @param canvas The canvas to draw on.
     * @param angle The rotation of the arc.
     * @param rect The bounds of the rect.
     * @param radius The radius of the cap.
     * @param offset The distance/offset from center.
     * @param color The color of the cap.
     */
    public final void drawRoundCap(Canvas canvas, float angle, RectF rect, float radius, float offset, int color) {
        fillPaint.setColor(color);

        // point at the given angle on the circle of radius offset around the rect's center
        float cx = (float) (rect.centerX() + offset * Math.cos(Math.toRadians(angle)));
        float cy = (float) (rect.centerY() + offset * Math.sin(Math.toRadians(angle)));

        // Starting 3 degrees before angle and sweeping 186 degrees fills a little more than the
        // half of the cap circle that faces the ring's clockwise direction, which covers a butt
        // end.
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, angle - 3, 360 - 180 + 6, false, fillPaint);
    }

    /**
     * <p>Cancels a running animation and resets the sweep for progress drawing</p>
     */
    public final void resetSweep() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }

        // 704 lets drawing continue around the inner ring after the 344-degree outer ring; 344
        // limits drawing to one ring.
        this.maxSweep = this.overGoal ? 2 * 360 - 16 : 360 - 16;
    }

    /**
     * <p>Resets the progress pie</p>
     */
    public final void reset() {
        // goal, tickAmount, showTicks and hasIntake keep their values; only the selection, the
        // entry list, the amounts and the over-goal flags are cleared.
        this.selected = null;
        resetSweep();
        this.pendingAmount = 0L;
        this.previewAmount = 0L;
        this.intake = 0L;
        this.overGoal = false;
        this.showCaps = false;

        if (intakeDiffer != null) {
            intakeDiffer.clear();
        }

        invalidate();
    }

    /**
     * <p>Calculates the sizes of objects that need to be drawn</p>
     *
     * @param newSize The new size to calculate against.
     */
    public final void computeSizes(int newSize) {
        // With a strokeWidth of 12: halfStroke and outerStrokeWidth are 6, capRadius 3, tickGap
        // 1.8 and tickStrokeWidth 0.9.
        if (this.strokeWidth == -1) {
            this.strokeWidth = getResources().getDimensionPixelSize(R.dimen.regular_3dp);
            this.halfStroke = this.strokeWidth / 2f;
            this.outerStrokeWidth = this.halfStroke;
            this.capRadius = this.halfStroke / 2f;
            this.tickGap = this.capRadius * 0.6f;
            this.tickStrokeWidth = this.tickGap * 0.5f;
        }

        this.size = newSize;
        this.center = newSize / 2f;
        this.bounds = new RectF(0, 0, this.size, this.size);
        this.outerRect = new RectF(bounds);
        // Each inset puts a rect on a stroke's centerline: outerRect for a strokeWidth stroke
        // touching the edge, innerRect for an outerStrokeWidth stroke touching the edge, and
        // ringRect for the next such stroke just inside it.
        this.outerRect.inset(this.halfStroke, this.halfStroke);
        this.innerRect = new RectF(bounds);
        this.innerRect.inset(this.capRadius, this.capRadius);
        this.ringRect = new RectF(innerRect);
        this.ringRect.inset(this.outerStrokeWidth, this.outerStrokeWidth);
        this.tickRect = new RectF(bounds);
        this.tickRect.inset(this.strokeWidth + (this.tickGap * 2), this.strokeWidth + (this.tickGap * 2));
        this.markerRadius = (this.size / 2f - this.halfStroke);
        this.innerArcRadius = (this.size / 2f - this.capRadius);
        this.outerArcRadius = (this.size / 2f - this.capRadius - this.outerStrokeWidth);
        // Tick lines start tickRadius from the center and reach tickGap, or twice that, inward.
        this.tickRadius = (this.size / 2f - this.strokeWidth - this.tickGap);
        this.markerPoint = new PointF(this.size / 2f, this.halfStroke);

        // This converts outerStrokeWidth to degrees on innerRect's circle. Size 300 with
        // strokeWidth 12 gives a width of 294 and about 0.39 degrees per pixel, so capAngle is
        // about 2.34, halfCapAngle 1.17 and markerArc about 7.0.
        double circumference = Math.PI * this.innerRect.width();
        double percentage = 360d / circumference;
        this.capAngle = (float) (percentage * this.outerStrokeWidth);
        this.halfCapAngle = this.capAngle / 2;
        this.markerArc = this.capAngle * 3;
    }

    /**
     * <p>initializes the Paints required for the progress wheel</p>
     */
    public final void initPaints(Context context) {
        // Uses the same derivation as computeSizes on a first call, so the paints get a width
        // before the view is measured.
        if (this.strokeWidth == -1) {
            this.strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.regular_3dp);
            this.halfStroke = this.strokeWidth / 2f;
            this.outerStrokeWidth = this.halfStroke;
            this.capRadius = this.halfStroke / 2f;
            this.tickGap = this.capRadius * 0.6f;
            this.tickStrokeWidth = this.tickGap * 0.6f;
        }

        this.progressPaint = new Paint();
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        this.progressPaint.setStyle(Paint.Style.STROKE);

        // Each Paint copy takes the source's settings as they are at this point, so later changes
        // to progressPaint do not carry over.
        this.secondaryPaint = new Paint(progressPaint);

        this.segmentPaint = new Paint(progressPaint);
        // onDraw overwrites this color with each entry's color before it draws a segment.
        this.segmentPaint.setColor(0xFF0088FF);
        this.segmentPaint.setStrokeCap(Paint.Cap.BUTT);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.thinPaint = new Paint(this.secondaryPaint);
        this.thinPaint.setStrokeWidth(this.tickStrokeWidth);

        this.tickPaint = new Paint(this.thinPaint);
        this.tickPaint.setStrokeWidth(this.tickStrokeWidth * 0.6f);

        this.minorTickPaint = new Paint(this.thinPaint);

        this.majorTickPaint = new Paint(this.tickPaint);
        this.majorTickPaint.setStrokeWidth(this.tickStrokeWidth * 0.6f);

        this.pointerPaint = new Paint();
        this.pointerPaint.setStyle(Paint.Style.FILL);

        this.markerPath = new Path();

        // Colors come last because applyColors needs every paint created above.
        applyColors(context);
    }

    public final void applyColors(Context context) {
        // main colors the background ring; ticks colors the secondary, thin, tick and pointer
        // paints, while minorTickPaint and majorTickPaint get tickColor in animate instead.
        final int main = this.darkMode
                ? ContextCompat.getColor(context, R.color.dark_modeSecondary)
                : ContextCompat.getColor(context, R.color.light_branding_primary);

        final int ticks = this.darkMode
                ? ContextCompat.getColor(context, R.color.dark_modeSecondaryAccent)
                : ContextCompat.getColor(context, R.color.light_branding_primary_accent);

        this.progressPaint.setColor(main);
        this.secondaryPaint.setColor(ticks);
        this.thinPaint.setColor(ticks);
        this.tickPaint.setColor(ticks);
        this.pointerPaint.setColor(ticks);
    }

    public static void enableAntiAlias(HydrationPie pie) {
        // Restores anti-aliasing on every paint after animate turned it off.
        pie.setEnableAntiAlias(true);
    }

    private void setEnableAntiAlias(boolean enable) {
        this.progressPaint.setAntiAlias(enable);
        this.secondaryPaint.setAntiAlias(enable);
        this.segmentPaint.setAntiAlias(enable);
        this.fillPaint.setAntiAlias(enable);
        this.thinPaint.setAntiAlias(enable);
        this.tickPaint.setAntiAlias(enable);
        this.minorTickPaint.setAntiAlias(enable);
        this.majorTickPaint.setAntiAlias(enable);
        this.pointerPaint.setAntiAlias(enable);
    }

    public final void updateStrokeWidth(int newSize, int newStrokeWidth) {
        // Widths are set directly, so strokeWidth is no longer -1 and computeSizes keeps it
        // instead of reloading the resource; every rect is then rebuilt for newSize.
        this.strokeWidth = newStrokeWidth;
        this.halfStroke = this.strokeWidth / 2f;
        this.outerStrokeWidth = this.halfStroke;
        this.capRadius = this.halfStroke / 2f;
        this.tickGap = this.capRadius * 0.6f;
        this.tickStrokeWidth = this.tickGap * 0.5f;

        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.secondaryPaint.setStrokeWidth(this.strokeWidth);
        this.segmentPaint.setStrokeWidth(this.strokeWidth);
        this.thinPaint.setStrokeWidth(this.tickStrokeWidth);
        this.tickPaint.setStrokeWidth(this.tickStrokeWidth * 0.6f);
        this.minorTickPaint.setStrokeWidth(this.tickStrokeWidth);
        this.majorTickPaint.setStrokeWidth(this.tickStrokeWidth * 0.6f);

        computeSizes(newSize);
    }
}
