/*
 * Draws a ring chart of drink intervals. Each Interval becomes a segment whose angle is its share
 * of the summed amounts, starting at the top (270 degrees) and running clockwise. Intake is
 * painted over the segments in the filled colour, and an optional marker and inner target ring
 * show a target amount. Intake above the total spills into an outer overflow ring. Callers set
 * intervals and amounts first; each drawing pass then recomputes the centre and radii into fields
 * that the touch test also reads, and setAmounts can animate the intake between two values.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;

import java.util.ArrayList;
import java.util.Iterator;

public class HydrationPie extends View {
    static final String TAG2 = HydrationCalculator.makeLogTag(HydrationPie.class);
    /**
     * Outer radius of the segment band, recomputed by every drawPie call; onTouchEvent also uses
     * it as the hit radius.
     */
    float onPieClickedListener;
    /**
     * One segment per Interval, kept in the order given, which is also the clockwise drawing
     * order.
     */
    private ArrayList<PieSegment> intervals = new ArrayList<>();
    /**
     * Sum of all interval amounts and the divisor of every angle. With no intervals it is 0, no
     * segments are drawn, and any positive intake fills the whole overflow ring.
     */
    private float paint = 0.0f;
    /**
     * A single Paint is shared by every shape, and each drawSegment call sets its colour again.
     */
    private Paint paint2 = new Paint();
    private Path animating2 = new Path();
    /**
     * Receives touch events from onTouchEvent; its listener is given this view.
     */
    private final GestureDetector gestureDetector2;
    /**
     * Colour of intake arcs in both the segment band and the overflow ring.
     */
    private int filledColor;
    /**
     * Holds a colour: empty segments and the unfilled part of the overflow ring are painted with
     * it.
     */
    private int backgroundThickness;
    /**
     * Holds a colour for target-ring parts lying beyond the target amount.
     */
    private int overflowThickness;
    /**
     * Width of the segment band, so the inner radius is the outer one minus this. The marker
     * height is 70% of it.
     */
    private float drawBackground;
    /**
     * Width of the target ring along the inside of the band.
     */
    private float drawTarget;
    /**
     * Gap that separates the background rim and the overflow ring from the band.
     */
    private float graphSpacing;
    /**
     * Width of the translucent rim left around the white background disc.
     */
    private float backgroundThickness2;
    private float overflowThickness2;
    /**
     * When true, a translucent white disc with an opaque white inner disc is drawn behind the
     * chart, and the band shrinks to make room.
     */
    private boolean drawBackground2;
    /**
     * Centre of the last drawn area, used by drawSegment and by the touch test.
     */
    float centerX2;
    float centerY2;
    /**
     * Inner radius of the segment band; intake arcs stop here and the target ring sits just inside
     * it.
     */
    float gestureDetector;
    /**
     * Total intake drawn over the segments.
     */
    public float centerY = 0.0f;
    public float targetAmount = 0.0f;
    /**
     * Colour of the marker and target ring. The starting value -1 is the ARGB int for opaque
     * white.
     */
    public int intervalColor = -1;
    boolean unusedFlag = false;
    /**
     * Intake value drawn while an animation runs, in place of the set intake.
     */
    float animatedAmount = 0.0f;
    /**
     * Whether the marker and target ring are drawn; it also pulls the empty segments' inner edge
     * down to the target ring's inner edge.
     */
    public boolean centerX;
    /**
     * When overridingTarget is true, the marker and target ring use this amount instead of
     * targetAmount.
     */
    private float overrideAmount = 0.0f;
    private boolean overridingTarget = false;
    /**
     * True from the start of an animation, including its start delay, until it ends.
     */
    boolean animating = false;
    private OnPieClickListener listener;

    /**
     * Sizes arrive in pixels as arguments; colours always come from resources.
     */
    public HydrationPie(Context context, float thickiness, float targetThickness, float graphSpacing, float backgroundThikness, float overflowThickness, boolean drawBackground) {
        super(context);
        this.filledColor = getResources().getColor(R.color.app_primary);
        this.backgroundThickness = getResources().getColor(R.color.bg_light_pie);
        this.overflowThickness = getResources().getColor(R.color.bg_light_pie);
        this.drawBackground = thickiness;
        this.drawTarget = targetThickness;
        this.graphSpacing = graphSpacing;
        this.backgroundThickness2 = backgroundThikness;
        this.overflowThickness2 = overflowThickness;
        this.drawBackground2 = drawBackground;
        this.centerX = true;
        this.gestureDetector2 = new GestureDetector(context, new PieGestureListener(this, (byte) 0));
    }

    /**
     * Every size comes from dimension resources, with no background and the target shown.
     */
    public HydrationPie(Context context) {
        super(context);
        this.filledColor = getResources().getColor(R.color.app_primary);
        this.backgroundThickness = getResources().getColor(R.color.bg_light_pie);
        this.overflowThickness = getResources().getColor(R.color.bg_light_pie);
        this.drawBackground = getResources().getDimension(R.dimen.hydration_pie_thickness);
        this.drawTarget = getResources().getDimension(R.dimen.hydration_pie_target_thickness);
        this.graphSpacing = getResources().getDimension(R.dimen.hydration_pie_graph_spacing);
        this.backgroundThickness2 = getResources().getDimension(R.dimen.hydration_pie_background_thickness);
        this.overflowThickness2 = getResources().getDimension(R.dimen.hydration_pie_overflow_thickness);
        this.drawBackground2 = false;
        this.centerX = true;
        this.gestureDetector2 = new GestureDetector(context, new PieGestureListener(this, (byte) 0));
    }

    public HydrationPie(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HydrationPie(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Each attribute falls back to the same resources used by the plain constructor.
     */
    public HydrationPie(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.HydrationPieAttributes, defStyle, defStyle2);
        if (styledAttributes == null) {
            this.filledColor = getResources().getColor(R.color.app_primary);
            this.backgroundThickness = getResources().getColor(R.color.bg_light_pie);
            this.overflowThickness = getResources().getColor(R.color.bg_light_pie);
            this.drawBackground = getResources().getDimension(R.dimen.hydration_pie_thickness);
            this.drawTarget = getResources().getDimension(R.dimen.hydration_pie_target_thickness);
            this.graphSpacing = getResources().getDimension(R.dimen.hydration_pie_graph_spacing);
            this.backgroundThickness2 = getResources().getDimension(R.dimen.hydration_pie_background_thickness);
            this.overflowThickness2 = getResources().getDimension(R.dimen.hydration_pie_overflow_thickness);
            this.drawBackground2 = false;
            this.centerX = true;
            this.gestureDetector2 = new GestureDetector(context, new PieGestureListener(this, (byte) 0));
            return;
        }
        try {
            this.drawBackground = styledAttributes.getDimension(R.styleable.HydrationPieAttributes_thickiness, getResources().getDimension(R.dimen.hydration_pie_thickness));
            this.drawTarget = styledAttributes.getDimension(R.styleable.HydrationPieAttributes_targetThickness, getResources().getDimension(R.dimen.hydration_pie_target_thickness));
            this.graphSpacing = styledAttributes.getDimension(R.styleable.HydrationPieAttributes_graphSpacing, getResources().getDimension(R.dimen.hydration_pie_graph_spacing));
            this.backgroundThickness2 = styledAttributes.getDimension(R.styleable.HydrationPieAttributes_backgroundThikness, getResources().getDimension(R.dimen.hydration_pie_background_thickness));
            this.overflowThickness2 = styledAttributes.getDimension(R.styleable.HydrationPieAttributes_overflowThickness, getResources().getDimension(R.dimen.hydration_pie_overflow_thickness));
            // This second read of thickiness wins over the first one, so defaultThickness applies
            // only when thickiness is absent.
            this.drawBackground = styledAttributes.getDimension(R.styleable.HydrationPieAttributes_thickiness, styledAttributes.getDimension(R.styleable.HydrationPieAttributes_defaultThickness, getResources().getDimension(R.dimen.hydration_pie_thickness)));
            this.backgroundThickness = styledAttributes.getColor(R.styleable.HydrationPieAttributes_intervalEmptyColor, getResources().getColor(R.color.bg_light_pie));
            this.filledColor = styledAttributes.getColor(R.styleable.HydrationPieAttributes_intervalFilledColor, getResources().getColor(R.color.app_primary));
            this.overflowThickness = styledAttributes.getColor(R.styleable.HydrationPieAttributes_targetEmptyColor, getResources().getColor(R.color.bg_light_pie));
            this.drawBackground2 = styledAttributes.getBoolean(R.styleable.HydrationPieAttributes_drawBackground, false);
            this.centerX = styledAttributes.getBoolean(R.styleable.HydrationPieAttributes_drawTarget, true);
        } finally {
            styledAttributes.recycle();
        }
        this.gestureDetector2 = new GestureDetector(context, new PieGestureListener(this, (byte) 0));
    }

    /**
     * Replaces the intervals and all amounts without redrawing. Example: amounts 500, 250 and 250
     * give a total of 1000 and segments of 180, 90 and 90 degrees.
     */
    public final void setIntervals(ArrayList<Interval> arrayList, float hydrationCount, float alcoholCount, int waterConsumed, boolean dailyAlcoholCount) {
        this.intervals.clear();
        this.paint = 0.0f;
        this.centerY = 0.0f;
        this.targetAmount = 0.0f;
        this.intervalColor = -1;
        Iterator<Interval> it = arrayList.iterator();
        while (it.hasNext()) {
            Interval interval = it.next();
            this.intervals.add(new PieSegment(interval));
            this.paint += (float) interval.getAmount();
        }
        this.centerY = hydrationCount;
        this.targetAmount = alcoholCount;
        this.intervalColor = waterConsumed;
        this.centerX = dailyAlcoholCount;
    }

    /**
     * Replaces the intervals only; the amounts stay. Like the five-argument form, this does not redraw.
     */
    public final void setIntervals(ArrayList<Interval> arrayList) {
        this.intervals.clear();
        this.paint = 0.0f;
        for (Interval interval : arrayList) {
            this.intervals.add(new PieSegment(interval));
            this.paint += (float) interval.getAmount();
        }
    }

    /**
     * Sets the intake, the target marker with its colour and whether it shows, then redraws. With animate the
     * intake grows (or shrinks) from the drawn amount to the new one, starting after delay milliseconds.
     */
    public final void setAmounts(float intake, float target, int color, boolean drawTarget, boolean animate, long delay) {
        // Starting from the drawn value lets a new call continue smoothly mid-animation. Example:
        // going from 0 to 2000, a call at 800 with 1500 animates from 800 to 1500.
        float previous = this.animating ? this.animatedAmount : this.centerY;
        this.centerY = intake;
        this.targetAmount = target;
        this.intervalColor = color;
        this.centerX = drawTarget;
        if (animate && previous != intake) {
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(previous, intake);
            animator.setStartDelay(delay);
            animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    animatedAmount = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    animating = false;
                    invalidate();
                }
            });
            // Setting this before start keeps the old amount drawn during the start delay instead
            // of jumping to the new one.
            this.animatedAmount = previous;
            this.animating = true;
            animator.start();
        }
        // Redraws in both cases; without animation the new intake shows at once.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawPie(canvas, getWidth(), getHeight());
    }

    private void drawPie(Canvas canvas, int width, int height) {
        if (this.drawBackground2) {
            canvas.drawColor(Color.TRANSPARENT);
            this.paint2.reset();
            this.paint2.setAntiAlias(true);
            this.animating2.reset();
            this.paint2.setColor(getResources().getColor(R.color.basic_white));
            this.paint2.setAlpha(102);
            // The background uses integer halves and the smaller half as its radius, so it fits a
            // non-square view.
            this.centerX2 = (float) (width / 2);
            this.centerY2 = (float) (height / 2);
            float radius;
            if (this.centerX2 < this.centerY2) {
                radius = this.centerX2;
            } else {
                radius = this.centerY2;
            }
            canvas.drawCircle(this.centerX2, this.centerY2, radius, this.paint2);

            canvas.drawColor(Color.TRANSPARENT);
            this.paint2.reset();
            this.paint2.setAntiAlias(true);
            this.animating2.reset();
            this.paint2.setColor(getResources().getColor(R.color.basic_white));
            // The opaque inner disc is smaller by the rim width, which leaves a translucent rim
            // visible.
            radius -= this.backgroundThickness2;
            canvas.drawCircle(this.centerX2, this.centerY2, radius, this.paint2);
        }
        canvas.drawColor(Color.TRANSPARENT);
        this.paint2.reset();
        this.paint2.setAntiAlias(true);
        this.animating2.reset();
        // Worked example for a 300 by 200 view: the centre is (150, 100), and the outer radius is
        // 100 - 2 = 98. With a background rim of 10 and spacing 4 it drops to 84, and with a band
        // of 20 the inner radius is 64.
        this.centerX2 = (((float) width) / 2.0f) + 0.0f;
        this.centerY2 = (((float) height) / 2.0f) + 0.0f;
        if (this.centerX2 < this.centerY2) {
            this.onPieClickedListener = ((float) width) / 2.0f;
        } else {
            this.onPieClickedListener = ((float) height) / 2.0f;
        }
        this.onPieClickedListener -= 2.0f;
        if (this.drawBackground2) {
            this.onPieClickedListener -= this.backgroundThickness2 + this.graphSpacing;
        }
        this.gestureDetector = this.onPieClickedListener - this.drawBackground;
        // Intake above the total shrinks both radii by the overflow width plus spacing, so the
        // overflow ring fits outside. Its outer edge then lands on the unshrunk outer radius.
        if (this.centerY > this.paint) {
            this.onPieClickedListener -= this.overflowThickness2 + this.graphSpacing;
            this.gestureDetector -= this.overflowThickness2 + this.graphSpacing;
        }
        drawIntervals(canvas);
        // The marker and target ring appear only when enabled and the target lies strictly between
        // 0 and the total. The ring is painted over the band the empty segments reach into.
        if (this.centerX && this.targetAmount > 0.0f && this.targetAmount < this.paint) {
            float markerAmount = this.overridingTarget ? this.overrideAmount : this.targetAmount;
            float currentAngle;
            // The marker walks the segments to the one holding the target. Example: segments 500
            // and 500 with target 750 give 270 + 180 + 90 = 540 degrees, three quarters clockwise
            // from the top. A partial angle of at most 2 degrees is raised to 2, so the marker
            // clears the gap drawSegment leaves at a segment's start.
            if (markerAmount != this.paint) {
                currentAngle = 270.0f;
                float passedAmount = 0.0f;
                for (PieSegment segment : this.intervals) {
                    if (segment.getAmount() + passedAmount > markerAmount) {
                        float translationDistance = (markerAmount - passedAmount) / this.paint * 360.0f;
                        if (translationDistance > 2.0f) {
                            currentAngle += translationDistance;
                            break;
                        }
                        if (translationDistance != 0.0f) {
                            currentAngle += 2.0f;
                        }
                        break;
                    }
                    currentAngle += segment.getAmount() / this.paint * 360.0f;
                    passedAmount = segment.getAmount() + passedAmount;
                }
            } else {
                currentAngle = 270.0f;
            }
            // triangle marker pointing at the target position
            float markerHeight = this.drawBackground * 0.7f;
            float tipRadius = this.gestureDetector - this.drawTarget;
            float baseRadius = this.gestureDetector - this.drawTarget - markerHeight;
            float leftAngle = currentAngle + 4.0f;
            float rightAngle = currentAngle - 4.0f;
            float cos = (float) (tipRadius * Math.cos(Math.toRadians(currentAngle)) + this.centerX2);
            float sin = (float) (tipRadius * Math.sin(Math.toRadians(currentAngle)) + this.centerY2);
            float cos2 = (float) (baseRadius * Math.cos(Math.toRadians(leftAngle)) + this.centerX2);
            float sin2 = (float) (baseRadius * Math.sin(Math.toRadians(leftAngle)) + this.centerY2);
            float cos3 = (float) (baseRadius * Math.cos(Math.toRadians(rightAngle)) + this.centerX2);
            float sin3 = (float) (baseRadius * Math.sin(Math.toRadians(rightAngle)) + this.centerY2);
            this.paint2.setColor(this.intervalColor);
            Path path = new Path();
            path.moveTo(cos, sin);
            path.lineTo(cos2, sin2);
            path.lineTo(cos3, sin3);
            path.lineTo(cos, sin);
            path.close();
            canvas.drawPath(path, this.paint2);
            drawTargetRing(canvas, this.overridingTarget ? this.overrideAmount : this.targetAmount);
        }
        // Intake is drawn last and stops at the band's inner radius, so it covers the empty
        // segments but never the target ring.
        if (this.centerY > 0.0f) {
            drawIntake(canvas, this.animating ? this.animatedAmount : this.centerY);
        }
    }

    /**
     * The empty segments reach from the outer radius to the target ring's inner edge when the
     * target is shown, and to the band's inner radius when it is not.
     */
    private void drawIntervals(Canvas canvas) {
        float startAngle = 270.0f;
        for (PieSegment intervalSegment : this.intervals) {
            float sweepAngle = intervalSegment.getAmount() / this.paint * 360.0f;
            drawSegment(canvas, this.backgroundThickness, this.onPieClickedListener,
                    this.centerX ? this.gestureDetector - this.drawTarget : this.gestureDetector, startAngle, sweepAngle);
            startAngle += sweepAngle;
        }
    }

    /**
     * Full segments get their whole angle and the segment holding the amount gets its part.
     * Example: segments 500 and 500 with intake 600 fill 180 and 36 degrees.
     */
    private void drawIntake(Canvas canvas, float amount) {
        float passedAmount = 0.0f;
        float sweepAngle = 0.0f;
        float startAngle = 270.0f;
        for (PieSegment intervalSegment : this.intervals) {
            if (amount <= passedAmount) {
                break;
            }
            if (amount >= intervalSegment.getAmount() + passedAmount) {
                sweepAngle = intervalSegment.getAmount() / this.paint * 360.0f;
            } else if (amount < intervalSegment.getAmount() + passedAmount && amount > passedAmount) {
                sweepAngle = (amount - passedAmount) / this.paint * 360.0f;
            }
            drawSegment(canvas, this.filledColor, this.onPieClickedListener, this.gestureDetector, startAngle, sweepAngle);
            startAngle += sweepAngle;
            passedAmount = intervalSegment.getAmount() + passedAmount;
        }
        // The overflow ring uses the same scale as the main ring. Example: total 1000 and intake
        // 1300 leave 300, which fills 108 degrees and leaves 252 empty; double the total or more
        // fills it completely.
        if (amount > this.paint) {
            float overflowAmount = amount - this.paint;
            float overflowOuterRadius = this.onPieClickedListener + this.overflowThickness2 + this.graphSpacing;
            float overflowInnerRadius = overflowOuterRadius - this.overflowThickness2;
            if (overflowAmount == this.paint) {
                drawSegment(canvas, this.filledColor, overflowOuterRadius, overflowInnerRadius, 270.0f, 360.0f);
            } else if (overflowAmount < this.paint) {
                float filledSweep = overflowAmount / this.paint * 360.0f;
                drawSegment(canvas, this.filledColor, overflowOuterRadius, overflowInnerRadius, 270.0f, filledSweep);
                float emptySweep = (this.paint - overflowAmount) / this.paint * 360.0f;
                drawSegment(canvas, this.backgroundThickness, overflowOuterRadius, overflowInnerRadius, 270.0f + filledSweep, emptySweep);
            } else if (overflowAmount > this.paint) {
                drawSegment(canvas, this.filledColor, overflowOuterRadius, overflowInnerRadius, 270.0f, 360.0f);
            }
        }
    }

    /**
     * Segments wholly below the amount take the target colour, and those beyond it take the
     * empty-target colour. The segment holding the amount is painted empty first, then its part up
     * to the amount is filled over it. A basic_blue target colour is swapped for basic_blue_light
     * here.
     */
    private void drawTargetRing(Canvas canvas, float amount) {
        float startAngle = 270.0f;
        float sweepAngle = 0.0f;
        float passedAmount = 0.0f;
        for (PieSegment intervalSegment : this.intervals) {
            if (amount <= passedAmount) {
                sweepAngle = intervalSegment.getAmount() / this.paint * 360.0f;
                drawSegment(canvas, this.overflowThickness, this.gestureDetector, this.gestureDetector - this.drawTarget, startAngle, sweepAngle);
            } else if (amount >= intervalSegment.getAmount() + passedAmount) {
                sweepAngle = intervalSegment.getAmount() / this.paint * 360.0f;
                drawSegment(canvas,
                        this.intervalColor == getResources().getColor(R.color.basic_blue) ? getResources().getColor(R.color.basic_blue_light) : this.intervalColor,
                        this.gestureDetector, this.gestureDetector - this.drawTarget, startAngle, sweepAngle);
            } else if (amount < intervalSegment.getAmount() + passedAmount && amount > passedAmount) {
                sweepAngle = intervalSegment.getAmount() / this.paint * 360.0f;
                drawSegment(canvas, this.overflowThickness, this.gestureDetector, this.gestureDetector - this.drawTarget, startAngle, sweepAngle);
                drawSegment(canvas,
                        this.intervalColor == getResources().getColor(R.color.basic_blue) ? getResources().getColor(R.color.basic_blue_light) : this.intervalColor,
                        this.gestureDetector, this.gestureDetector - this.drawTarget, startAngle, (amount - passedAmount) / this.paint * 360.0f);
            }
            startAngle += sweepAngle;
            passedAmount = intervalSegment.getAmount() + passedAmount;
        }
    }

    // Fills the ring section between both radii, leaving a 2 degree gap at its start.
    private void drawSegment(Canvas canvas, int color, float outerRadius, float innerRadius, float startAngle, float sweepAngle) {
        // A sweep under 2 degrees would be empty or negative after the gap, so nothing is drawn.
        // The outer arc runs forward and the inner arc back, and closing the path joins them into
        // a ring sector. Example: start 270 with sweep 90 draws the outer arc from 272 to 360 and
        // back along the inner arc to 272.
        if (!(sweepAngle < 2.0f)) {
            Path path = new Path();
            this.paint2.setColor(color);
            path.arcTo(new RectF(this.centerX2 - outerRadius, this.centerY2 - outerRadius, this.centerX2 + outerRadius, this.centerY2 + outerRadius),
                    startAngle + 2.0f, sweepAngle - 2.0f);
            path.arcTo(new RectF(this.centerX2 - innerRadius, this.centerY2 - innerRadius, this.centerX2 + innerRadius, this.centerY2 + innerRadius),
                    startAngle + 2.0f + (sweepAngle - 2.0f), -(sweepAngle - 2.0f));
            path.close();
            canvas.drawPath(path, this.paint2);
        }
    }

    /**
     * Each of these setters redraws at once and also requests a new layout.
     */
    public void setDrawTarget(boolean showTarget) {
        this.centerX = showTarget;
        invalidate();
        requestLayout();
    }

    public float getTargetAmount() {
        return this.targetAmount;
    }

    public void setTargetAmount(float targetAmount) {
        this.targetAmount = targetAmount;
        invalidate();
        requestLayout();
    }

    public float getSumIntakeAmount() {
        return this.centerY;
    }

    public void setSumIntakeAmount(float sumIntakeAmount) {
        this.centerY = sumIntakeAmount;
        invalidate();
        requestLayout();
    }

    /**
     * Draws into an offscreen bitmap of the given size through the same fields, so the centre and
     * radii used by the touch test follow that size until the next onDraw.
     */
    public final Bitmap renderToBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPie(new Canvas(bitmap), width, height);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size wanted is padding plus the suggested minimum, resolved against each measure
        // spec.
        setMeasuredDimension(resolveSizeAndState((getPaddingLeft() + getPaddingRight()) + getSuggestedMinimumWidth(), widthMeasureSpec, 1), resolveSizeAndState((getPaddingTop() + getPaddingBottom()) + getSuggestedMinimumHeight(), heightMeasureSpec, 1));
    }

    public void setOnPieClickedListener(OnPieClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A DOWN outside the outer radius is refused, using squared distances so no square root is
        // needed. The rest of that gesture is then not delivered. All other events go to the
        // gesture detector and to View's own handling.
        if ((event.getAction() != MotionEvent.ACTION_DOWN || ((this.centerX2 - event.getX()) * (this.centerX2 - event.getX())) + ((this.centerY2 - event.getY()) * (this.centerY2 - event.getY())) <= this.onPieClickedListener * this.onPieClickedListener) && (this.gestureDetector2.onTouchEvent(event) | super.onTouchEvent(event))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
