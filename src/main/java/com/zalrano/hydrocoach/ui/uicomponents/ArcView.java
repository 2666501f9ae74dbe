/*
 * Draws the top of a large stroked oval that is as wide as the view. The constructor reads the
 * color and stroke width from layout attributes and builds the stroke paint. onMeasure sizes
 * arcBounds from the measured size, and onDraw then strokes the upper half of the oval, from 180
 * to 360 degrees.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import com.zalrano.hydrocoach.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcView extends View {

    public final Paint paint;
    public int arcColor = 0xff131a23;
    public int strokeWidth = 0;
    public RectF arcBounds = null;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attrs
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcView, 0, 0);
        this.arcColor = a.getColor(0, this.arcColor);
        this.strokeWidth = a.getDimensionPixelSize(1, this.strokeWidth);
        a.recycle();

        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(this.arcColor);
        // Right and bottom start at 0, so the arc has no size until onMeasure fills them in.
        this.arcBounds = new RectF(0, this.strokeWidth, 0, 0);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // upper half of the oval
        canvas.drawArc(this.arcBounds, 180, 180, false, this.paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The oval is three view heights tall and starts at strokeWidth. With height 100 and
        // stroke 4 it spans y 4 to 304, so its widest point, at y 154, lies below the view and
        // only the upper curve falls inside it.
        this.arcBounds.bottom = 3 * getMeasuredHeight() + this.strokeWidth;
        this.arcBounds.right = getMeasuredWidth();
    }
}
