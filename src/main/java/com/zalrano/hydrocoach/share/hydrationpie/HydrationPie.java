/*
 * Draws a circular intake gauge as a square custom view: a 344-degree ring starting at 278
 * degrees, where each intake entry becomes a colored segment sized by its share of the daily
 * target, and intake beyond the target spills onto a second, concentric ring. All sizes flow from
 * one ring stroke width, set in the constructors or in setStrokeWidth. updateGeometry combines
 * that width with the measured diameter into the rectangles and radii onDraw uses, so nothing is
 * drawn until onMeasure or setStrokeWidth has run. startAnimation sets stroke widths and fill
 * colors, then either redraws at once or animates sweepLimit, which caps every sweep in onDraw,
 * from 8 degrees up to the total. reset and cancelAnimations share setupItems to stop animators
 * and restore the full sweep.
 */
package com.zalrano.hydrocoach.share.hydrationpie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.res.Colors;
import com.zalrano.hydrocoach.share.res.Dimens;
import com.zalrano.hydrocoach.share.res.Drawables;
import com.zalrano.hydrocoach.share.utils.ArcCapRenderer;

/**
 * Extends BaseHydrationPie, which supplies the data read here: dailyTarget, totalIntake,
 * intakeItems, the exceeds flags, fillColor and the animation end listener.
 */
public class HydrationPie extends BaseHydrationPie {
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint segmentPaint;
    private Paint markerPaint;
    private Paint minorTickPaint;
    private Paint majorTickPaint;
    private Paint filledMinorTickPaint;
    private Paint filledMajorTickPaint;
    private Paint pointerPaint;
    /**
     * -1 marks the stroke width as not yet loaded; initPaints and updateGeometry read the
     * dimension resource only while it still holds -1.
     */
    private int ringStrokeWidth = -1;
    private float diameter = -1;
    private float radius = -1;
    private float halfStrokeWidth = -1;
    private float arcStrokeWidth = -1;
    private float innerInset = -1;
    private float tickLength = -1;
    private float tickWidth = -1;
    private float pointerRadius = -1;
    private float segmentRadius = -1;
    private float innerRadius = -1;
    private float tickRadius = -1;
    private float markerOffset = -1;
    /**
     * Angles in degrees, filled by updateGeometry from the middle ring's circumference;
     * markerOffset, three stroke angles, is the space kept free at the end of the middle ring for
     * the two end caps.
     */
    private float strokeAngle = -1;
    private float halfStrokeAngle = -1;
    private RectF bounds = null;
    private RectF outerRect = null;
    private RectF middleRect = null;
    private RectF innerRect = null;
    private RectF tickRect = null;
    private PointF pointerPosition = null;
    /**
     * Added to the 278-degree start of the drawn sweep and of the pointer; setupItems sets it back
     * to 0.
     */
    private float rotationOffset = 0;
    // The pie is drawn as an arc starting at 278 degrees and spanning 344 degrees
    private float sweepLimit = 344;
    private Path trianglePath = null;
    /**
     * Drives sweepLimit during the long fill animation; kept in a field so setupItems can cancel
     * it.
     */
    private ValueAnimator fillAnimator = null;
    private ValueAnimator secondaryAnimator = null;
    private ValueAnimator tertiaryAnimator = null;
    /**
     * Target icon drawn at the pointer, loaded on the first startAnimation that shows the target;
     * drawPointer skips the whole pointer while it is null.
     */
    private Bitmap targetBitmap = null;
    private boolean darkMode = false;

    public HydrationPie(Context context) {
        super(context);
        initPaints(context);
    }

    public HydrationPie(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public HydrationPie(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    @TargetApi(21)
    public HydrationPie(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    public HydrationPie(Context context, boolean darkMode) {
        super(context);
        // Set before initPaints so that applyColors picks the dark palette from the start.
        this.darkMode = darkMode;
        initPaints(context);
    }

    private void initPaints(Context context) {
        // Derived sizes from the ring width: with a 40 px ring, the half and arc widths are 20,
        // innerInset 10, tickLength 6 and tickWidth 3.6, since here tickWidth is 0.6 of
        // tickLength.
        if (ringStrokeWidth == -1) {
            ringStrokeWidth = context.getResources().getDimensionPixelSize(Dimens.new_hydration_pie_stroke_width);
            halfStrokeWidth = ringStrokeWidth / 2f;
            arcStrokeWidth = halfStrokeWidth;
            innerInset = arcStrokeWidth / 2;
            tickLength = innerInset * 0.6f;
            tickWidth = tickLength * 0.6f;
        }

        trackPaint = new Paint();
        trackPaint.setStrokeWidth(ringStrokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);

        // Copies share the track's full width, round cap and stroke style; segmentPaint switches
        // to butt caps so adjacent segments meet flush, and its color is replaced for each entry.
        progressPaint = new Paint(trackPaint);
        segmentPaint = new Paint(trackPaint);
        segmentPaint.setColor(0xFF0076FF);
        segmentPaint.setStrokeCap(Paint.Cap.BUTT);

        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.FILL);

        minorTickPaint = new Paint(progressPaint);
        minorTickPaint.setStrokeWidth(tickWidth);
        majorTickPaint = new Paint(minorTickPaint);
        majorTickPaint.setStrokeWidth(tickWidth * 0.6f);

        // The filled tick paints are copied before applyColors runs, so they get no theme color;
        // startAnimation colors them with fillColor.
        filledMinorTickPaint = new Paint(minorTickPaint);
        filledMajorTickPaint = new Paint(majorTickPaint);
        filledMajorTickPaint.setStrokeWidth(tickWidth * 0.6f);

        pointerPaint = new Paint();
        pointerPaint.setStyle(Paint.Style.FILL);

        trianglePath = new Path();

        applyColors(context);
    }

    /**
     * trackColor paints the unfilled ring, and progressColor paints the ticks and the pointer
     * triangle. setDarkMode calls this again but only recolors, so the change appears on the next
     * draw and an already loaded target icon is kept.
     */
    private void applyColors(Context context) {
        int trackColor;
        int progressColor;
        if (darkMode) {
            trackColor = ContextCompat.getColor(context, Colors.hc_dark_hydration_pie_background_color_1);
            progressColor = ContextCompat.getColor(context, Colors.hc_dark_hydration_pie_background_color_2);
        } else {
            trackColor = ContextCompat.getColor(context, Colors.hc_light_hydration_pie_background_color_1);
            progressColor = ContextCompat.getColor(context, Colors.hc_light_hydration_pie_background_color_2);
        }
        trackPaint.setColor(trackColor);
        progressPaint.setColor(progressColor);
        minorTickPaint.setColor(progressColor);
        majorTickPaint.setColor(progressColor);
        pointerPaint.setColor(progressColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square with the smaller side, so 300 by 500 gives 300 by 300; geometry is
        // rebuilt only when that size differs from the current diameter.
        final int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, width);
        if (diameter != width) updateGeometry(width);
    }

    @Override
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        applyColors(getContext());
    }

    @Override
    public void setStrokeWidth(int size, int width) {
        // Overrides both the width and the geometry size; tickWidth here is half of tickLength,
        // and every paint width is reset to match.
        ringStrokeWidth = width;
        halfStrokeWidth = ringStrokeWidth / 2f;
        arcStrokeWidth = halfStrokeWidth;
        innerInset = arcStrokeWidth / 2;
        tickLength = innerInset * 0.6f;
        tickWidth = tickLength * 0.5f;

        trackPaint.setStrokeWidth(ringStrokeWidth);
        progressPaint.setStrokeWidth(ringStrokeWidth);
        segmentPaint.setStrokeWidth(ringStrokeWidth);
        minorTickPaint.setStrokeWidth(tickWidth);
        majorTickPaint.setStrokeWidth(tickWidth * 0.6f);
        filledMinorTickPaint.setStrokeWidth(tickWidth);
        filledMajorTickPaint.setStrokeWidth(tickWidth * 0.6f);

        updateGeometry(size);
    }

    private void updateGeometry(int width) {
        if (ringStrokeWidth == -1) {
            ringStrokeWidth = getResources().getDimensionPixelSize(Dimens.new_hydration_pie_stroke_width);
            halfStrokeWidth = ringStrokeWidth / 2f;
            arcStrokeWidth = halfStrokeWidth;
            innerInset = arcStrokeWidth / 2;
            tickLength = innerInset * 0.6f;
            tickWidth = tickLength * 0.5f;
        }

        diameter = width;
        radius = diameter / 2f;

        bounds = new RectF(0, 0, diameter, diameter);

        // outerRect centers a full-width stroke inside bounds. Over target the band splits into
        // two half-width rings: middleRect's stroke covers the outer half, inset a quarter width,
        // and innerRect's the inner half, so together they fill the same band. With a 40 px ring
        // the centerlines lie 20, 10 and 30 px from the edge.
        outerRect = new RectF(bounds);
        outerRect.inset(halfStrokeWidth, halfStrokeWidth);
        middleRect = new RectF(bounds);
        middleRect.inset(innerInset, innerInset);
        innerRect = new RectF(middleRect);
        innerRect.inset(arcStrokeWidth, arcStrokeWidth);
        tickRect = new RectF(bounds);
        tickRect.inset(ringStrokeWidth + tickLength * 2, ringStrokeWidth + tickLength * 2);

        // Radii are ring centerlines measured from the view center: pointer on the full ring,
        // segment on the middle ring, inner on the inner ring; ticks start tickLength inside the
        // ring.
        pointerRadius = diameter / 2f - halfStrokeWidth;
        segmentRadius = diameter / 2f - innerInset;
        innerRadius = diameter / 2f - innerInset - arcStrokeWidth;
        tickRadius = diameter / 2f - ringStrokeWidth - tickLength;

        pointerPosition = new PointF(diameter / 2f, halfStrokeWidth);

        // Angle covered by one arc stroke width on the middle ring
        strokeAngle = (float) (360d / (Math.PI * middleRect.width()) * arcStrokeWidth);
        // For a 300 px view with a 40 px ring, middleRect is 280 wide, so its circumference is
        // about 879.6. A 20 px stroke then spans about 8.19 degrees, halfStrokeAngle is about 4.09
        // and markerOffset about 24.6.
        halfStrokeAngle = strokeAngle / 2f;
        markerOffset = strokeAngle * 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // bounds stays null until updateGeometry has run, so nothing can be placed yet.
        if (bounds == null) return;
        if (!dataLoaded) {
            // Restores the full width, since startAnimation may have left the half width used by
            // the two-ring layout.
            trackPaint.setStrokeWidth(ringStrokeWidth);
            canvas.drawArc(outerRect, 278, 344, false, trackPaint);
            return;
        }

        // All values below are degrees, at 344/dailyTarget per unit; c, f and e scale dayEndTime,
        // dayStartTime and waterAmount. Take dailyTarget 2000, totalIntake 2500 and sweepLimit
        // 688: the scale is 0.172, b is 344 (intake clamped to one ring) and g is 86, the overflow
        // drawn on the middle ring.
        float a = 278 + rotationOffset;
        float c = Math.min(344 / (float) dailyTarget * dayEndTime, sweepLimit);
        float f = 344 / (float) dailyTarget * dayStartTime;
        float e = 344 / (float) dailyTarget * waterAmount;
        float b = Math.min(344, Math.min(344 / (float) dailyTarget * totalIntake, sweepLimit));
        float d = Math.min(344, b);
        float g = Math.max(0f, Math.min(344 / (float) dailyTarget * (totalIntake - dailyTarget), sweepLimit - 344));

        if (exceedsDailyTarget) {
            // Unfilled parts of both half rings: the inner ring after the intake, and the middle
            // ring after the overflow. Past double target the middle one stops markerOffset short,
            // leaving space for the caps.
            canvas.drawArc(innerRect, a + d, 344 - d, false, trackPaint);
            canvas.drawArc(middleRect, a + g, Math.max(
                    0f,
                    344 - g - (exceedsDoubleTarget ? markerOffset : 0)),
                    false, trackPaint);

            // 622 is the end of the arc (278 + 344); two caps in track color sit at that end and
            // 1.5 stroke angles before it.
            if (exceedsDoubleTarget) {
                markerPaint.setColor(trackPaint.getColor());
                ArcCapRenderer.drawCap(
                        canvas, middleRect,
                        622, innerInset,
                        markerPaint
                );
                ArcCapRenderer.drawCap(
                        canvas, middleRect,
                        622 - strokeAngle - halfStrokeAngle,
                        innerInset,
                        markerPaint
                );
            }

        } else {
            // Below target only the full-width outer ring exists, and its unfilled rest starts
            // where the intake ends.
            canvas.drawArc(outerRect, a + d, 344 - d, false, trackPaint);
        }

        if (intakeItems.size() > 0) {
            // startAngle walks along the middle ring and a along the main ring; items and excess
            // total the degrees placed on each.
            float startAngle = a;
            float items = 0;
            float excess = 0;

            int markerColor1 = Color.BLACK, markerColor2 = Color.BLACK;
            int marker1Segments = 0, marker2Segments = 0;

            for (int i = 0; i < intakeItems.size(); i++) {
                IntakeEntry intakeItem = intakeItems.get(i);
                long amount = IntakeEntry.getAmountWithFactorOrFallback(intakeItem, partnerConnection, 0);
                if (amount == 0) continue;
                // h is capped so the running total never passes sweepLimit. At 0.172 degrees per
                // unit, entries of 1500 and 1000 give h 258, then 172. The second splits into h2
                // 86 on the main ring and j 86 on the middle ring.
                float h = Math.min(344 / (float) dailyTarget * amount, sweepLimit - items - excess);
                float j = Math.max(0f, items + h - 344);
                float h2 = h - j;

                items = items + h2;
                excess = excess + j;
                // Past double target the middle-ring part is trimmed so it ends markerOffset
                // before 344, where the caps sit; excess keeps the untrimmed total for the cap
                // checks below.
                if (exceedsDoubleTarget && excess > 344 - markerOffset) {
                    j = Math.max(0f, j - excess + 344 - markerOffset);
                }

                // Part of the item that exceeds the daily target goes on the middle ring
                if (j > 0) {
                    // Only the first segment on a ring gets a round start cap. Later ones are
                    // butt-capped, begin 0.2 degrees early and, unless they are the last entry,
                    // run 0.2 degrees long, so neighbors overlap.
                    segmentPaint.setColor(IntakeEntry.getColorSafely(intakeItem));
                    segmentPaint.setStrokeCap(marker1Segments == 0 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                    float segmentStart = startAngle - (marker1Segments == 0 ? 0 : 0.2f);
                    float segmentSweep = j + (marker1Segments == 0 ? 0.0f : 0.2f) + (marker1Segments != 0 && i != intakeItems.size() - 1 ? 0.2f : 0.0f);
                    canvas.drawArc(middleRect, segmentStart, segmentSweep, false, segmentPaint);

                    marker1Segments++;
                    markerColor1 = IntakeEntry.getColorSafely(intakeItem);

                    startAngle += j;
                }

                if (h2 > 0) {
                    segmentPaint.setColor(IntakeEntry.getColorSafely(intakeItem));
                    segmentPaint.setStrokeCap(marker2Segments == 0 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                    float segmentStart = a - (marker2Segments == 0 ? 0 : 0.2f);
                    // Over target, the trailing 0.2 degrees is left off while exactly one
                    // middle-ring segment exists; otherwise it is left off for the last entry.
                    float segmentSweep = h2 + (marker2Segments == 0 ? 0.0f : 0.2f) + (marker2Segments != 0 && (exceedsDailyTarget ? marker1Segments != 1 : i != intakeItems.size() - 1) ? 0.2f : 0.0f);
                    canvas.drawArc(exceedsDailyTarget ? innerRect : outerRect, segmentStart, segmentSweep, false, segmentPaint);

                    marker2Segments++;
                    markerColor2 = IntakeEntry.getColorSafely(intakeItem);

                    a += h2;
                }

                // Stops once the revealed sweep is used up, so later entries stay hidden during
                // the animation.
                if (items + excess >= sweepLimit) break;
            }

            // Caps take the last overflow entry's color once the overflow nears the end: with a
            // stroke angle of 8.19, the end cap appears at excess 339.9 and the earlier one at
            // 331.7.
            if (excess >= 344 - halfStrokeAngle) {
                markerPaint.setColor(markerColor1);
                ArcCapRenderer.drawCap(
                        canvas, middleRect,
                        622, innerInset,
                        markerPaint
                );
            }
            if (excess >= 344 - halfStrokeAngle - strokeAngle) {
                markerPaint.setColor(markerColor1);
                ArcCapRenderer.drawCap(
                        canvas, middleRect,
                        622 - strokeAngle - halfStrokeAngle,
                        innerInset,
                        markerPaint
                );
            }

            // With more than one segment the last one is butt-capped, so a half-disc in its color
            // rounds off its end at the current angle on its ring.
            if (marker2Segments > 1) drawDot(canvas, a, exceedsDailyTarget ? innerRect : bounds, exceedsDailyTarget ? innerInset : halfStrokeWidth, exceedsDailyTarget ? innerRadius : pointerRadius, markerColor2);
            if (marker1Segments > 1) drawDot(canvas, startAngle, middleRect, innerInset, segmentRadius, markerColor1);
        }

        float pointerAngle = 278 + rotationOffset;
        if (showDailyTargetWhileLoading) {
            drawTicks(canvas, pointerAngle, f, e, c);
        }

        // The pointer shows only below target, and only while the scaled dayEndTime lies ahead of
        // the intake.
        if (!exceedsDailyTarget && showDailyTargetWhileLoading && c > b) {
            drawPointer(canvas, pointerAngle, c);
        }
    }

    /**
     * Fills a 186-degree arc of radius innerInset, half the ring's stroke, centered on the ring
     * point at startAngle. With useCenter false and a fill paint, this gives a half-disc plus 3
     * degrees on each side, facing increasing angle. The float overload of drawArc needs API 21,
     * so older versions go through a RectF.
     */
    private void drawDot(Canvas canvas, float startAngle, RectF bounds, float innerInset, float internalRadius, int color) {
        markerPaint.setColor(color);
        float x, y, r = innerInset;
        float a = startAngle;

        x = (float) (bounds.centerX() + internalRadius * Math.cos(Math.toRadians(a)));
        y = (float) (bounds.centerY() + internalRadius * Math.sin(Math.toRadians(a)));

        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawArc(x - r, y - r, x + r, y + r, a - 3, 180 + 3 * 2, false, markerPaint);
        } else {
            canvas.drawArc(new RectF(x - r, y - r, x + r, y + r), a - 3, 180 + 3 * 2, false, markerPaint);
        }
    }

    private void drawTicks(Canvas canvas, float startAngle, float f, float e, float c) {
        // e is split into whole intervals of at least 3 degrees: e of 30 gives 10 intervals of 3
        // degrees, and e below 3 gives one interval equal to e. So the continuous-arc case only
        // happens when e is at most 1.5.
        int totalIntervals = Math.max(1, (int) (e / 3f));
        float angleStep = e / totalIntervals;
        // Ticks too dense to draw individually: draw a continuous arc instead
        if (angleStep <= 1.5f) {
            // Filled arc up to c and unfilled arc after it, each overlapping the other by 0.2
            // degrees.
            c = Math.min(c, sweepLimit);
            float secondaryStartAngle = startAngle;
            float sweep = Math.max(0f, c);
            float unfilledSweep = Math.max(0f, 344 - sweep);
            if (sweep > 0)
                canvas.drawArc(tickRect, secondaryStartAngle, sweep + (unfilledSweep > 0 ? 0.2f : 0f), false, filledMinorTickPaint);
            secondaryStartAngle += sweep - (sweep > 0 ? 0.2f : 0f);
            if (unfilledSweep > 0)
                canvas.drawArc(tickRect, secondaryStartAngle, unfilledSweep, false, minorTickPaint);
            return;
        }

        // Ticks run from m 0 to j2 across the 344 degrees; those up to uf, the last tick within c,
        // use the filled paints. For example, step 3 and c 100 give j2 115 and uf 33.
        int j2 = (int) (344 / angleStep) + 1;
        int uf = (int) (Math.min(c, sweepLimit) / angleStep);
        int k = totalIntervals;
        for (int m = 0; m <= j2; m++) {
            // Every k-th tick, one per e degrees, and the first tick are twice as long and use the
            // wider minor paint; the rest are short and use the narrower major paint.
            if (m != 0 && m % k != 0) {
                float p = (float) (tickRect.centerX() + ((tickRadius * Math.cos(Math.toRadians((double) (startAngle + (((float) m) * angleStep)))))));
                float q = (float) (tickRect.centerY() + ((tickRadius * Math.sin(Math.toRadians((double) (startAngle + (((float) m) * angleStep)))))));
                float s = (float) (tickRect.centerX() + ((tickRadius - tickLength) * Math.cos(Math.toRadians((double) (startAngle + (((float) m) * angleStep))))));
                float t = (float) (tickRect.centerY() + ((tickRadius - tickLength) * Math.sin(Math.toRadians((double) (startAngle + (((float) m) * angleStep))))));
                canvas.drawLine(p, q, s, t, m <= uf ? filledMajorTickPaint : majorTickPaint);
            } else {
                float p = (float) (tickRect.centerX() + ((tickRadius * Math.cos(Math.toRadians((double) (startAngle + (((float) m) * angleStep)))))));
                float q = (float) (tickRect.centerY() + ((tickRadius * Math.sin(Math.toRadians((double) (startAngle + (((float) m) * angleStep)))))));
                float s = (float) (tickRect.centerX() + ((tickRadius - tickLength * 2) * Math.cos(Math.toRadians((double) (startAngle + (((float) m) * angleStep))))));
                float t = (float) (tickRect.centerY() + ((tickRadius - tickLength * 2) * Math.sin(Math.toRadians((double) (startAngle + (((float) m) * angleStep))))));
                canvas.drawLine(p, q, s, t, m <= uf ? filledMinorTickPaint : minorTickPaint);

            }
        }
    }

    private void drawPointer(Canvas canvas, float startAngle, float c) {
        if (targetBitmap != null) {
            // The icon center sits on the full ring's centerline at the scaled dayEndTime angle.
            pointerPosition.x = (float) (outerRect.centerX() + pointerRadius * Math.cos(Math.toRadians((double) (startAngle + c))));
            pointerPosition.y = (float) (outerRect.centerY() + pointerRadius * Math.sin(Math.toRadians((double) (startAngle + c))));

            drawPointerTriangle(canvas, startAngle, c);
            drawPointerImage(canvas);
        }
    }

    private void drawPointerImage(Canvas canvas) {
        // The icon is ringStrokeWidth square, so offsetting it by half the stroke centers it on
        // pointerPosition.
        canvas.drawBitmap(targetBitmap, pointerPosition.x - halfStrokeWidth, pointerPosition.y - halfStrokeWidth, null);
    }

    private void drawPointerTriangle(Canvas canvas, float startAngle, float c) {
        // The triangle tip sits tickWidth inside tickRadius, on the same ray as the icon.
        float x = (float) (tickRect.centerX() + (tickRadius - tickWidth) * Math.cos(Math.toRadians((double) (startAngle + c))));
        float y = (float) (tickRect.centerY() + (tickRadius - tickWidth) * Math.sin(Math.toRadians((double) (startAngle + c))));

        float dx = pointerPosition.x - x;
        float dy = pointerPosition.y - y;

        // Tangent points on the pointer circle as seen from the triangle tip
        double l = Math.sqrt(dx * dx + dy * dy);
        // The tip lies halfStrokeWidth plus tickLength plus tickWidth from the icon center, so
        // asin gets an argument below 1. theta is the half-angle of the tangent cone and beta the
        // direction to the icon. Each tangent point is the icon center plus halfStrokeWidth along
        // the normal to one tangent line.
        double theta = Math.asin(halfStrokeWidth / l);
        double beta = Math.atan2(dy, dx);
        double a = beta - theta;

        float ax = pointerPosition.x + (float) (halfStrokeWidth * Math.sin(a));
        float ay = pointerPosition.y + (float) (halfStrokeWidth * -Math.cos(a));

        double b = beta + theta;
        float bx = pointerPosition.x + (float) (halfStrokeWidth * -Math.sin(b));
        float by = pointerPosition.y + (float) (halfStrokeWidth * Math.cos(b));

        // rewind clears the previous triangle but keeps the path's storage for reuse.
        if (!trianglePath.isEmpty()) trianglePath.rewind();

        trianglePath.moveTo(ax, ay);
        trianglePath.lineTo(x, y);
        trianglePath.lineTo(bx, by);
        trianglePath.lineTo(ax, ay);
        trianglePath.close();

        canvas.drawPath(trianglePath, pointerPaint);
    }

    @Override
    public void startAnimation(boolean longAnim) {
        // The icon is loaded once, in the current dark-mode variant, and scaled without filtering
        // to the ring width.
        if (targetBitmap == null && showDailyTargetWhileLoading) {
            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), darkMode? Drawables.ic_pie_target_dark : Drawables.ic_pie_target);
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                targetBitmap = Bitmap.createScaledBitmap(bitmap, ringStrokeWidth, ringStrokeWidth, false);
                if (targetBitmap != null)
                    targetBitmap.prepareToDraw();
            }
        }
        filledMinorTickPaint.setColor(fillColor);
        filledMajorTickPaint.setColor(fillColor);
        // Over target the two concentric rings each take half the width; otherwise there is one
        // full-width ring.
        if (exceedsDailyTarget) {
            trackPaint.setStrokeWidth(arcStrokeWidth);
            progressPaint.setStrokeWidth(arcStrokeWidth);
            segmentPaint.setStrokeWidth(arcStrokeWidth);
        } else {
            trackPaint.setStrokeWidth(ringStrokeWidth);
            progressPaint.setStrokeWidth(ringStrokeWidth);
            segmentPaint.setStrokeWidth(ringStrokeWidth);
        }
        // Cancels running animators and sets sweepLimit to the full span, 688 over target or 344
        // otherwise, so a short start draws everything at once.
        setupItems();

        if (!longAnim) {
            invalidate();
            return;
        }

        final float intensity = 344 / (float) dailyTarget;
        // When the target is shown, the animation runs to the largest of intake, dayStartTime and
        // dayEndTime so that the ticks and pointer are revealed too. With target 2000, intake 1000
        // and dayEndTime 1500, the end value is 0.172 × 1500 = 258, so sweepLimit goes from 8 to
        // 258 in 600 ms.
        float cachedTotalIntake = showDailyTargetWhileLoading ? maxLong(new long[]{totalIntake, dayStartTime, dayEndTime}) : totalIntake;
        float totalGrowth = (intensity * cachedTotalIntake);
        fillAnimator = ValueAnimator.ofFloat(0.0f + 8, Math.min(exceedsDailyTarget ? 344 + 344 : 344, totalGrowth));
        fillAnimator.setDuration(600);
        // Each frame stores the animated angle in sweepLimit and redraws, so onDraw reveals
        // segments up to that angle.
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value != null) {
                    sweepLimit = (Float) value;
                    invalidate();
                }
            }
        });

        fillAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when setupItems cancels the animator, turning anti-aliasing back
                // on; reset and cancelAnimations clear animationEndListener first, so it is not
                // notified then.
                setEnableAntiAlias(true);
                invalidate();
                if (animationEndListener != null) animationEndListener.onAnimationEnd2();
            }
        });

        // Anti-aliasing is disabled while animating
        setEnableAntiAlias(false);

        fillAnimator.start();
    }

    @Override
    public void reset() {
        animationEndListener = null;
        setupItems();
        // Zeroes the scaled inputs and clears the entries, so the next draw with data loaded shows
        // an empty ring.
        dayStartTime = dayEndTime = totalIntake = 0;
        exceedsDailyTarget = exceedsDoubleTarget = false;
        if (intakeItems != null) intakeItems.clear();
        invalidate();
    }

    @Override
    public void cancelAnimations() {
        animationEndListener = null;
        setupItems();
    }

    private void setupItems() {
        if (fillAnimator != null && fillAnimator.isRunning()) fillAnimator.cancel();
        if (secondaryAnimator != null && secondaryAnimator.isRunning()) secondaryAnimator.cancel();
        if (tertiaryAnimator != null && tertiaryAnimator.isRunning()) tertiaryAnimator.cancel();
        rotationOffset = 0;
        sweepLimit = exceedsDailyTarget ? 344 + 344 : 344;
    }

    private void setEnableAntiAlias(boolean enabled) {
        // Applies to each of the nine paints; startAnimation turns it off for the fill animation
        // and the end listener turns it back on.
        trackPaint.setAntiAlias(enabled);
        progressPaint.setAntiAlias(enabled);
        segmentPaint.setAntiAlias(enabled);
        markerPaint.setAntiAlias(enabled);
        minorTickPaint.setAntiAlias(enabled);
        majorTickPaint.setAntiAlias(enabled);
        filledMinorTickPaint.setAntiAlias(enabled);
        filledMajorTickPaint.setAntiAlias(enabled);
        pointerPaint.setAntiAlias(enabled);
    }

    @Override
    public Bitmap createCircleBitmap(@ColorInt int color) {
        // Needs updateGeometry to have set diameter, since Bitmap.createBitmap rejects a size of
        // -1 or 0; the circle fills the whole square.
        Bitmap output = Bitmap.createBitmap((int) diameter, (int) diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    @Override
    public Bitmap getBitmap() {
        // Renders the view's current state, including any partial animation sweep, into a new
        // bitmap of the measured diameter.
        Bitmap output = Bitmap.createBitmap((int) diameter, (int) diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        draw(canvas);
        return output;
    }
}
