/*
 * Draws a ring chart of consecutive slices, one per interval and sized by its share of the summed
 * amounts, with an intake arc filled over them, an optional target ring and arrow just inside, and
 * an outer overflow ring once intake exceeds the total. init replaces the data; each draw pass
 * then recomputes center and radii from the size and paints background, blank slices, target and
 * intake in that order. An intake change can be animated, the animator feeding a value that draw
 * reads while a flag is set. A touch down inside the last drawn outer radius lets a tap reach
 * performClick and the listener.
 */
package com.zalrano.hydrocoach.util.hydration;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.MathUtils;

import java.util.ArrayList;

/**
 * 
 * a CUSTOM PIE GRAPH
 * 
 */
public class HydrationPieOpti extends View {

    /** LOGTAG */
    static final String TAG = LogUtils.makeLogTag(HydrationPieOpti.class);
    /** the slices keeps track of all the pie slices */
    private ArrayList<SliceOpti> mDefaultSlices = new ArrayList<SliceOpti>();
    /** the sum of intake amount */
    float mSumIntakeAmount = 0;
    /** target amount for the day */
    private float mTargetAmount = 0;
    /* color for the target indicator */
    private int mTargetColor = -1;
    /** the pie inner radius (radius of the hole in the middle) */
    float mInnerRadius;
    /** the pie outer radius */
    float mOuterRadius;
    /** the pie center coordinates */
    float midX;
    /**
     * The center coordinates are shared by every drawing method and by the touch hit test in
     * onTouchEvent.
     */
    float midY;
    /** reused graphics objects */
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    /** the sum of all interval amounts */
    private float mTotalAmount = 0f;
    /** the starting angle */
    private static final float START_ANGLE = 270;
    /** full circle in degrees */
    private static final float SCOPE_ANGLE = 360;
    /** slice spacing */
    private static final float SLICE_SPACING_ANGLE = 2;
    /** clicked listener */
    private OnPieClickedListener pieClickedListener;
    /** gesture detector */
    private final GestureDetector gestureDetector;

    /** duration of animation */
    private static final int ANIM_DURATION = 300;

    /** animating intake */
    boolean mIsAnimatingIntake = false;
    /** animating target */
    private boolean mIsAnimatingTarget = false;
    /** animate value intake amount */
    float mAnimationValueSumIntakeAmount = 0;
    /** animate value target amount */
    private float mAnimationValueTargetAmount = 0;

    /** touched on the pie circle */
    boolean mTouchedInCircle = false;

    /** colors */
    private int mIntervalFilledColor;
    private int mIntervalEmptyColor;
    private int mTargetEmptyColor;

    /** dimensions */
    private float mThickness;
    /**
     * Width of the target ring, which lies directly inside the intake band.
     */
    private float mTargetThickness;
    /**
     * Gap placed between the intake band and both the background rim and the overflow ring.
     */
    private float mGraphSpacing;
    /**
     * Width of the translucent outer rim drawn when mDrawBackground is set.
     */
    private float mBackgroundThikness;
    /**
     * Width of the overflow ring, reserved outside the intake band only while intake exceeds the
     * total.
     */
    private float mOverflowThickness;

    /** drawing background */
    private boolean mDrawBackground;
    /** drawing target */
    private boolean mDrawTarget;

    /**
     * Takes dimensions and colors from resources, with no background rim and a drawn target.
     */
    public HydrationPieOpti(final Context context) {
        super(context);
        mIntervalFilledColor = getResources().getColor(R.color.app_egg__theme_light_blue);
        mIntervalEmptyColor = getResources().getColor(R.color.pie_background_light_gray);
        mTargetEmptyColor = getResources().getColor(R.color.pie_background_light_gray);
        mThickness = getResources().getDimension(R.dimen.pie_thickness);
        mTargetThickness = getResources().getDimension(R.dimen.pie_thickness_target);
        mGraphSpacing = getResources().getDimension(R.dimen.pie_thickness_gap);
        mBackgroundThikness = getResources().getDimension(R.dimen.pie_thickness_background);
        mOverflowThickness = getResources().getDimension(R.dimen.pie_thickness_overflow);
        mDrawBackground = false;
        mDrawTarget = true;
        gestureDetector = new GestureDetector(context, new HydrationPieGestureListener(this));
    }

    /**
     * Dimensions come from the caller, while the three colors still come from resources.
     */
    public HydrationPieOpti(final Context context, final float thickness, final float targetThickness,
            final float graphSpacing, final float backgroundThikness, final float overflowThickness,
            final boolean drawBackground) {
        super(context);
        mIntervalFilledColor = getResources().getColor(R.color.app_egg__theme_light_blue);
        mIntervalEmptyColor = getResources().getColor(R.color.pie_background_light_gray);
        mTargetEmptyColor = getResources().getColor(R.color.pie_background_light_gray);
        mThickness = thickness;
        mTargetThickness = targetThickness;
        mGraphSpacing = graphSpacing;
        mBackgroundThikness = backgroundThikness;
        mOverflowThickness = overflowThickness;
        mDrawBackground = drawBackground;
        mDrawTarget = true;
        gestureDetector = new GestureDetector(context, new HydrationPieGestureListener(this));
    }

    /**
     * Each attribute falls back to the same resource value the other constructors use; only this
     * constructor lets the colors be set, and the TypedArray is recycled in finally even if a
     * lookup throws.
     */
    public HydrationPieOpti(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Gets attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HydrationPieOpti, 0, 0);
        try {
            mThickness = a.getDimension(R.styleable.HydrationPieOpti_thickness, getResources().getDimension(R.dimen.pie_thickness));
            mTargetThickness =
                    a.getDimension(R.styleable.HydrationPieOpti_targetThickness,
                            getResources().getDimension(R.dimen.pie_thickness_target));
            mGraphSpacing =
                    a.getDimension(R.styleable.HydrationPieOpti_graphSpacing,
                            getResources().getDimension(R.dimen.pie_thickness_gap));
            mBackgroundThikness =
                    a.getDimension(R.styleable.HydrationPieOpti_backgroundThickness, getResources()
                            .getDimension(R.dimen.pie_thickness_background));
            mOverflowThickness =
                    a.getDimension(R.styleable.HydrationPieOpti_overflowThickness,
                            getResources().getDimension(R.dimen.pie_thickness_overflow));
            mIntervalEmptyColor =
                    a.getColor(R.styleable.HydrationPieOpti_intervalEmptyColor, getResources()
                            .getColor(R.color.pie_background_light_gray));
            mIntervalFilledColor =
                    a.getColor(R.styleable.HydrationPieOpti_intervalFilledColor, getResources()
                            .getColor(R.color.app_egg__theme_light_blue));
            mTargetEmptyColor =
                    a.getColor(R.styleable.HydrationPieOpti_targetEmptyColor, getResources()
                            .getColor(R.color.pie_background_light_gray));
            mDrawBackground = a.getBoolean(R.styleable.HydrationPieOpti_drawBackground, false);
            mDrawTarget = a.getBoolean(R.styleable.HydrationPieOpti_drawTarget, true);
        } finally {
            a.recycle();
        }
        // The listener holds this view so that a tap can read mTouchedInCircle and call
        // performClick.
        gestureDetector = new GestureDetector(context, new HydrationPieGestureListener(this));
    }

    /**
     * init method
     * 
     * @param intervals
     */
    public void init(final ArrayList<Interval> intervals) {
        // Intake and target are zero and drawTarget is false, so only the blank slices are drawn.
        init(intervals, 0, 0, -1, false);
    }

    public void init(final ArrayList<Interval> intervals, final float sumIntakeAmount, final float targetAmount,
            final int targetColor) {
        // Same as the full overload with the target ring and arrow enabled.
        init(intervals, sumIntakeAmount, targetAmount, targetColor, true);
    }

    public void init(final ArrayList<Interval> intervals, final float sumIntakeAmount, final float targetAmount,
            final int targetColor, final boolean drawTarget) {
        // Clearing first keeps repeated calls from appending to the old slices and total.
        // intervals must not be null, and init stores state without requesting a redraw.
        clearAll();
        for (final Interval interval : intervals) {
            mDefaultSlices.add(new SliceOpti(interval));
            // mTotalAmount is the denominator of every angle: a slice of amount v spans v /
            // mTotalAmount * 360 degrees, so 500 of 2000 is 90.
            mTotalAmount += interval.getAmount();
        }
        this.mSumIntakeAmount = sumIntakeAmount;
        mTargetAmount = targetAmount;
        mTargetColor = targetColor;
        mDrawTarget = drawTarget;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        LOGD(TAG, "onDraw()");
        // draw is shared with getBitmap, which passes a size of its own.
        draw(canvas, getWidth(), getHeight());
    }

    /** Main draw method */
    public void draw(final Canvas canvas, final int width, final int height) {

        if (mDrawBackground) {
            drawBackground(canvas, width, height);
        }

        canvas.drawColor(Color.TRANSPARENT);

        // Reset clears the color left by the previous pass; the drawing methods below only set the
        // color afterwards.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPath.reset();

        // init drawing coordinates
        midX = width / 2;
        // Integer division: a 301-pixel width gives a center of 150.
        midY = height / 2;

        // The ring fits the shorter side: 400 x 300 gives 150, then 148 after the margin below.
        if (midX < midY) {
            mOuterRadius = midX;
        } else {
            mOuterRadius = midY;
        }

        // deduct a small margin of error
        mOuterRadius -= 2;

        // leave room for the background ring
        if (mDrawBackground) {
            // Room for the rim painted by drawBackground plus one gap.
            mOuterRadius -= mBackgroundThikness + mGraphSpacing;
        }

        // set inner radius
        mInnerRadius = mOuterRadius - mThickness;

        // Uses the stored sum, not the animated one. The band removed here is where drawIntake
        // puts the overflow ring; with thickness 20, overflow 6 and spacing 4, radii 148/128
        // become 138/118.
        if (mSumIntakeAmount > mTotalAmount) {
            // leave some distance for the overflow indicator
            mOuterRadius -= mOverflowThickness + mGraphSpacing;
            mInnerRadius -= mOverflowThickness + mGraphSpacing;
        }

        // render a blank pie on the canvas
        drawDefault(canvas);

        // The target ring and arrow appear only for a target strictly between 0 and the total
        // amount. The ring is painted over the band the blank pie reaches into.
        if (mDrawTarget && mTargetAmount > 0) {
            if (mTargetAmount < mTotalAmount) {
                // draw the target arrow indicator
                drawTargetArrow(canvas, mIsAnimatingTarget ? mAnimationValueTargetAmount
                        : mTargetAmount);

                // draw the target
                drawTarget(canvas, (mIsAnimatingTarget ? mAnimationValueTargetAmount : mTargetAmount));
            }
        }

        // Gated on the stored amount; while an animation runs, the animated value is what gets
        // drawn.
        if (mSumIntakeAmount > 0) {
            drawIntake(canvas, (mIsAnimatingIntake ? mAnimationValueSumIntakeAmount : mSumIntakeAmount));
        }

    }

    /** DRAW EMPTY PIE */
    public void drawDefault(final Canvas canvas) {
        float lastAngle = START_ANGLE;
        float angle;
        for (final SliceOpti slice : mDefaultSlices) {
            // Slices start at 270 degrees, the top of the canvas, and run clockwise in list order.
            angle = slice.getValue() / mTotalAmount * SCOPE_ANGLE;
            // When a target is drawn, the blank band also covers the target band so drawTarget can
            // paint over it; otherwise it covers only the intake band.
            drawSlice(
                    canvas,
                    mIntervalEmptyColor,
                    mOuterRadius,
                    mDrawTarget ? mInnerRadius - mTargetThickness : mInnerRadius,
                    lastAngle,
                    angle);
            lastAngle += angle;
        }
    }

    /** DRAW THE INTAKE */
    public void drawIntake(final Canvas canvas, final float intakeAmount) {
        // With no intervals the total is 0, the loop does nothing and any positive intake reaches
        // the last overflow branch, a full ring.
        float accumulatedValue = 0;
        float angle = 0;
        float lastAngle = START_ANGLE;
        for (final SliceOpti slice : mDefaultSlices) {
            // Stops once earlier slices already hold the whole intake: intake 700 over slices 500,
            // 500, 1000 stops before the third.
            if (intakeAmount <= accumulatedValue) {
                break;
            }
            // With total 2000 and intake 700, the first slice is fully covered at 90 degrees and
            // the second partly at (700 - 500) / 2000 * 360 = 36.
            if (intakeAmount >= accumulatedValue + slice.getValue()) {
                // fill the slice
                angle = slice.getValue() / mTotalAmount * SCOPE_ANGLE;
            } else if (intakeAmount < accumulatedValue + slice.getValue()
                                       && intakeAmount > accumulatedValue) {
                // partially fill the slice
                angle = ((intakeAmount - accumulatedValue) / mTotalAmount) * SCOPE_ANGLE;
            }
            // Each fill starts where its blank slice does, so the gaps line up; drawSlice drops a
            // partial fill under 2 degrees.
            drawSlice(canvas, mIntervalFilledColor, mOuterRadius, mInnerRadius, lastAngle, angle);
            lastAngle += angle;
            accumulatedValue += slice.getValue();
        }

        // exceeded 100%?
        if (intakeAmount > mTotalAmount) {

            // calc the overflow
            final float exceededAmount = intakeAmount - mTotalAmount;

            // overflow radius
            final float overflowInnerRadius =
                    mOuterRadius + mOverflowThickness + mGraphSpacing;
            // The ring spans from mOuterRadius + mGraphSpacing out by mOverflowThickness, the band
            // draw freed; drawSlice yields the same band whichever radius is passed first.
            final float overflowOuterRadius = overflowInnerRadius - mOverflowThickness;

            // The excess is measured against one more total: with total 2000, intake 2500 fills 90
            // degrees from the top and leaves 270 empty, while 4000 or more fills the whole ring.
            if (exceededAmount == mTotalAmount) {
                // fill the overflow arc
                drawSlice(canvas, mIntervalFilledColor, overflowInnerRadius, overflowOuterRadius, START_ANGLE,
                        SCOPE_ANGLE);
            } else if (exceededAmount < mTotalAmount) {
                // partially fill the overflow arc
                angle = exceededAmount / mTotalAmount * SCOPE_ANGLE;
                drawSlice(canvas, mIntervalFilledColor, overflowInnerRadius, overflowOuterRadius, START_ANGLE,
                        angle);
                // The empty remainder starts where the filled part ends, so the two pieces cover
                // the ring.
                lastAngle = START_ANGLE + angle;
                angle = (mTotalAmount - exceededAmount) / mTotalAmount * SCOPE_ANGLE;
                drawSlice(canvas, mIntervalEmptyColor, overflowInnerRadius, overflowOuterRadius, lastAngle,
                        angle);
            } else if (exceededAmount > mTotalAmount) {
                // overflow exceeds 100%, fill the whole overflow arc
                drawSlice(canvas, mIntervalFilledColor, overflowInnerRadius, overflowOuterRadius, START_ANGLE,
                        SCOPE_ANGLE);
            }
        }
    }

    /**
     * DRAW THE TARGET
     */
    public void drawTarget(final Canvas canvas, final float targetAmount) {
        // sumAngle holds the summed amounts of the earlier slices and is compared directly with
        // targetAmount.
        float angle = 0;
        float lastAngle = START_ANGLE;
        float sumAngle = 0;

        // Target 800 over slices 500, 500, 1000: the first slice is colored for 90 degrees, the
        // second is painted empty and then colored for (800 - 500) / 2000 * 360 = 54, and the
        // third stays empty.
        for (final SliceOpti slice : mDefaultSlices) {
            if (targetAmount < sumAngle) {
                // no reach so fill the entire piece with background
                angle = slice.getValue() / mTotalAmount * SCOPE_ANGLE;
                drawSlice(canvas, mTargetEmptyColor, mInnerRadius, mInnerRadius - mTargetThickness, lastAngle,
                        angle);
            } else if (targetAmount >= sumAngle + slice.getValue()) {
                // slice lies completely within the target so fill with the target color
                angle = slice.getValue() / mTotalAmount * SCOPE_ANGLE;
                // A target color equal to the app_white resource is swapped for
                // app_white_half_opacity in the ring; the arrow uses mTargetColor as given.
                drawSlice(canvas, mTargetColor == getResources().getColor(R.color.app_white) ? getResources()
                        .getColor(R.color.app_white_half_opacity) : mTargetColor, mInnerRadius, mInnerRadius
                                - mTargetThickness, lastAngle, angle);
            } else if (targetAmount < sumAngle + slice.getValue() && targetAmount > sumAngle) {
                // slice contains the target so fill till target with the target color
                // and the rest with background
                angle = slice.getValue() / mTotalAmount * SCOPE_ANGLE;
                // Painting the whole slice empty first and the target part over it leaves the rest
                // of the slice in the empty color.
                drawSlice(canvas, mTargetEmptyColor, mInnerRadius, mInnerRadius - mTargetThickness, lastAngle,
                        angle);

                drawSlice(canvas, mTargetColor == getResources().getColor(R.color.app_white) ? getResources()
                        .getColor(R.color.app_white_half_opacity) : mTargetColor, mInnerRadius, mInnerRadius
                                - mTargetThickness, lastAngle, (targetAmount - sumAngle) / mTotalAmount
                                                               * SCOPE_ANGLE);
            }
            lastAngle += angle;
            sumAngle += slice.getValue();
        }
    }

    /** DRAW THE TARGET INDICATOR ARROW */
    public void drawTargetArrow(final Canvas canvas, final float targetAmount) {
        float sumAngle = 0;
        float tmpAngle;
        float angle = START_ANGLE;
        // For a target equal to the total the search is skipped and the arrow points to the top,
        // 270 degrees.
        if (targetAmount != mTotalAmount) {
            // find the angle of the target
            for (final SliceOpti slice : mDefaultSlices) {
                if (sumAngle + slice.getValue() > targetAmount) {
                    // reached the slice containing the target
                    tmpAngle = (targetAmount - sumAngle) / mTotalAmount * SCOPE_ANGLE;
                    // An offset up to 2 degrees is pushed to 2 so the arrow clears the gap
                    // drawSlice leaves, while an offset of exactly 0, a target on a boundary,
                    // stays put. Target 800 over 500, 500, 1000 gives 270 + 90 + 54 = 414 degrees.
                    if (tmpAngle > SLICE_SPACING_ANGLE) {
                        angle += tmpAngle;
                    } else if (tmpAngle != 0) {
                        angle += SLICE_SPACING_ANGLE;
                    }
                    break;
                }
                angle += slice.getValue() / mTotalAmount * SCOPE_ANGLE;
                sumAngle += slice.getValue();
            }
        }
        // arrow height
        final float h = 0.7f * mThickness;
        // The tip lies on the inner edge of the target ring and the two base corners lie 0.7 *
        // mThickness further in, 4 degrees to either side, so the arrow points outward at the
        // target position.
        final float px = mInnerRadius - mTargetThickness;
        final float py = mInnerRadius - mTargetThickness - h;
        // the three points of the arrow mark
        final float a1 = (float) (px * Math.cos(Math.toRadians(angle)) + midX);
        final float b1 = (float) (px * Math.sin(Math.toRadians(angle)) + midY);

        final float a2 = (float) (py * Math.cos(Math.toRadians(angle + 4)) + midX);
        final float b2 = (float) (py * Math.sin(Math.toRadians(angle + 4)) + midY);

        final float a3 = (float) (py * Math.cos(Math.toRadians(angle - 4)) + midX);
        final float b3 = (float) (py * Math.sin(Math.toRadians(angle - 4)) + midY);
        mPaint.setColor(mTargetColor);
        final Path path = new Path();
        path.moveTo(a1, b1);
        path.lineTo(a2, b2);
        path.lineTo(a3, b3);
        path.lineTo(a1, b1);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /** DRAW THE PIE BACKGROUND */
    public void drawBackground(final Canvas canvas, final int width, final int height) {
        canvas.drawColor(Color.TRANSPARENT);

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPath.reset();

        // Alpha 102 of 255 makes the full disc translucent; the opaque disc drawn next covers all
        // but an outer rim mBackgroundThikness wide.
        mPaint.setColor(getResources().getColor(R.color.app_md_deep_blue));
        mPaint.setAlpha(102);

        // init drawing coordinates
        midX = width / 2;
        // Same center and radius rule as draw but without the 2-pixel margin, so the rim reaches
        // the edge of the shorter side.
        midY = height / 2;

        // outer background radius
        float radius;
        if (midX < midY) {
            radius = midX;
        } else {
            radius = midY;
        }

        canvas.drawCircle(midX, midY, radius, mPaint);

        canvas.drawColor(Color.TRANSPARENT);

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPath.reset();

        mPaint.setColor(getResources().getColor(R.color.app_md_deep_blue));

        // inner radius
        radius = radius - mBackgroundThikness;

        canvas.drawCircle(midX, midY, radius, mPaint);
    }

    /**
     * Draw a SINGLE SLICE
     */
    public void drawSlice(final Canvas canvas, final int fillColor, final float outerR, final float innerR, final float startAngle, final float angle) {

        // slices narrower than the spacing are skipped
        if (angle < SLICE_SPACING_ANGLE) {
            return;
        }

        final Path path = new Path();
        mPaint.setColor(fillColor);

        // The outer arc runs from startAngle + 2 for angle - 2 degrees, e.g. 272 to 360 for a
        // 90-degree slice from 270; the inner arc runs back over the same span, so close() joins
        // them into one band.
        path.arcTo(
                new RectF(midX - outerR, midY - outerR, midX + outerR, midY + outerR),
                startAngle + SLICE_SPACING_ANGLE,
                angle - SLICE_SPACING_ANGLE);
        path.arcTo(
                new RectF(midX - innerR, midY - innerR, midX + innerR, midY + innerR),
                startAngle + SLICE_SPACING_ANGLE + (angle - SLICE_SPACING_ANGLE),
                -(angle - SLICE_SPACING_ANGLE));

        path.close();
        canvas.drawPath(path, mPaint);
    }

    /** basically have a new "dataset" which means a blank pie */
    private void clearAll() {
        // Only the data fields are reset; mDrawTarget and the animation state keep their values.
        mDefaultSlices.clear();
        mTotalAmount = 0;
        mSumIntakeAmount = 0;
        mTargetAmount = 0;
        mTargetColor = -1;
    }

    public boolean isDrawTarget() {
        return mDrawTarget;
    }

    public void setDrawTarget(final boolean drawTarget) {
        // The setters store the value unchecked and request both a redraw and a new layout.
        mDrawTarget = drawTarget;
        invalidate();
        requestLayout();
    }

    public float getTargetAmount() {
        return mTargetAmount;
    }

    public void setTargetAmount(final float targetAmount) {
        mTargetAmount = targetAmount;
        invalidate();
        requestLayout();
    }

    public float getSumIntakeAmount() {
        return mSumIntakeAmount;
    }

    public void setSumIntakeAmount(final float sumIntakeAmount) {
        this.mSumIntakeAmount = sumIntakeAmount;
        invalidate();
        requestLayout();
    }

    public void setIntakeAndTarget(final float sumIntakeAmount, final float targetAmount,
            final int targetColor, final boolean drawTarget, final boolean animateIntake) {
        // The old sum is kept so an animation can start from the value shown before this call.
        final float tempSumIntakeAmount = this.mSumIntakeAmount;
        this.mSumIntakeAmount = sumIntakeAmount;
        mTargetAmount = targetAmount;
        mTargetColor = targetColor;
        mDrawTarget = drawTarget;
        if (animateIntake && tempSumIntakeAmount != this.mSumIntakeAmount) {
            // getHandler is null when the view is not attached; the new values are then stored
            // with neither an animation nor a redraw request.
            final Handler handler = getHandler();
            final float prev = tempSumIntakeAmount;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads mSumIntakeAmount when the runnable runs, so a later call before
                        // then changes the end value.
                        animateIntake(prev, mSumIntakeAmount);
                    }
                });
            }
        } else {
            invalidate();
            requestLayout();
        }
    }

    public Bitmap getBitmap(final int width, final int height) {
        // Draws the same chart into a new bitmap of the given size; this overwrites midX, midY and
        // the radii, which the touch test then uses until the next onDraw.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        draw(canvas, width, height);
        return bitmap;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The desired size is only padding plus the suggested minimum; an exact spec wins and an
        // at-most spec takes the smaller value, so wrap_content yields just that minimum.
        final int width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() +
                getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        final int height = resolveSizeAndState(getPaddingTop() + getPaddingBottom() +
                getSuggestedMinimumHeight(), heightMeasureSpec, 1);
        setMeasuredDimension(width, height);
    }

    /**
     * animate state arrival
     */
    public void animateIntakeArrival() {
        // Animates from an empty pie up to the stored sum.
        animateIntake(0, mSumIntakeAmount);
    }

    /** animate value transition */
    public void animateIntake(final float start, final float end) {
        // Equal ends return without a redraw or a change to the animation flag.
        if (start == end) {
            return;
        }

        // create animation
        final ValueAnimator valueAnimator =
                ValueAnimator.ofObject(new FloatEvaluator(), start, end);
        valueAnimator.setDuration(ANIM_DURATION);
        // Cubic curve with control points (0.4, 0) and (1, 1): a slow start and a fast finish.
        valueAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f,
                0f, 1f, 1f));

        // add update listener
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // draw uses this value instead of mSumIntakeAmount while mIsAnimatingIntake is
                // true.
                mAnimationValueSumIntakeAmount = (Float) animation.getAnimatedValue();
                LOGD(TAG, "[anim] update");
                postInvalidate();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                mIsAnimatingIntake = true;
                LOGD(TAG, "[anim] start");

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Clearing the flag and redrawing shows the stored final amount.
                mIsAnimatingIntake = false;
                LOGD(TAG, "[anim] end");
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // Cancel does the same as end, so a cancelled animation does not leave the chart
                // on an in-between value.
                mIsAnimatingIntake = false;
                LOGD(TAG, "[anim] end");
                postInvalidate();
            }
        });

        // start animation
        valueAnimator.start();
    }

    /**
     * set on pie clicked listener
     *
     * @param pieClickedListener
     */
    public void setOnPieClickedListener(final OnPieClickedListener pieClickedListener) {
        this.pieClickedListener = pieClickedListener;
    }

    /**
     * on touch event
     */
    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {

        // ignore a touch down outside the pie circle
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Tested against the center and outer radius from the last draw, so the background rim
            // and the overflow ring count as outside.
            mTouchedInCircle = MathUtils.isPointInCircle(event.getX(), event.getY(), midX, midY, mOuterRadius);
            if (!mTouchedInCircle) {
                // Returning false for the down means the view gets no further events of that
                // gesture. Past this check, the non-short-circuit | always runs both the detector
                // and the standard View handling.
                return false;
            }
        }

        // The gesture detector reports a tap inside the circle as a click.
        return gestureDetector.onTouchEvent(event) | super.onTouchEvent(event);
    }

    /**
     * perform click: tells the pie click listener, if one is set
     */
    @Override
    public boolean performClick() {
        if (pieClickedListener != null) {
            pieClickedListener.onClick();
        }
        // super.performClick also runs any OnClickListener set on the view, so both listeners
        // fire.
        return super.performClick();
    }

    /**
     * 
     * INTERFACE FOR LISTENING TO CLICK EVENTS
     * 
     */
    public interface OnPieClickedListener {
        /**
         * Called from performClick, so it fires for a tap inside the circle and for any other
         * performClick call.
         */
        void onClick();
    }
}
