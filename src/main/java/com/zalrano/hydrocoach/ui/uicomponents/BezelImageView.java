package com.zalrano.hydrocoach.ui.uicomponents;

import com.zalrano.hydrocoach.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A variant of ImageView that supports a {@link #maskDrawable} so the image can be non rectangular.<br>
 * Also supports a {@link #frameDrawable} that is drawn on top of the image.
 */
public class BezelImageView extends AppCompatImageView {

  public final Paint maskPaint;
  public final Paint pressedPaint;
  public final Drawable maskDrawable;
  public final Drawable frameDrawable;
  public ColorMatrixColorFilter pressedColorFilter;
  public boolean filterOnPress = false; // turn pressed color filter on / off

  public Bitmap cacheBitmap;
  public Rect bounds;
  public RectF boundsF;
  /**
   * Both start at 0, so the first onDraw with a real size always allocates a new cache bitmap.
   */
  public int cacheHeight, cacheWidth;

  //region Inits

  public BezelImageView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    // read attrs
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HcBezelImageView, 0, 0);

    // mask
    this.maskDrawable = a.getDrawable(5);
    // The callback routes the drawable's invalidations to invalidateDrawable and verifyDrawable
    // below.
    if (this.maskDrawable != null) this.maskDrawable.setCallback(this);

    // frame
    this.frameDrawable = a.getDrawable(3);
    if (this.frameDrawable != null) this.frameDrawable.setCallback(this);

    // if selector should be filtered depending on selection state
    this.filterOnPress = a.getBoolean(4, false);

    a.recycle();

    // pressed paint
    this.pressedPaint = new Paint();
    this.pressedPaint.setColor(0xff131a23);

    // mask paint
    this.maskPaint = new Paint();
    // SRC_IN keeps the layer's pixels only where the destination, the mask or the pressed fill, is
    // already opaque.
    this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    // create a small cache bitmap - is resized later in onDraw if needed
    this.cacheBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    // pressed color filter
    if (this.filterOnPress) {
      ColorMatrix cm = new ColorMatrix();
      cm.setSaturation(0); // turn to grayscale
      this.pressedColorFilter = new ColorMatrixColorFilter(cm);
    }
  }
  //endregion


  //region Overriden view methods


  @Override
  public final void drawableStateChanged() {
    super.drawableStateChanged();

    if (this.frameDrawable != null && this.frameDrawable.isStateful()) {
      this.frameDrawable.setState(getDrawableState());
    }
    if (this.maskDrawable != null && this.maskDrawable.isStateful()) {
      this.maskDrawable.setState(getDrawableState());
    }
    // When this view mirrors its parent's pressed state, a redraw on the next frame keeps the
    // pressed filter in step.
    if (this.isDuplicateParentStateEnabled()) {
      postInvalidateOnAnimation();
    }
  }

  @Override
  public final void invalidateDrawable(Drawable drawable) {
    if (drawable == this.frameDrawable || drawable == this.maskDrawable) {
      invalidate();
    } else {
      super.invalidateDrawable(drawable);
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Bounds are only set in setFrame, so nothing is drawn before the first layout. A zero size is
    // skipped because Bitmap.createBitmap rejects zero dimensions.
    if (this.bounds == null) return;
    final int canvasWidth = this.bounds.width();
    final int canvasHeight = this.bounds.height();
    if (canvasWidth == 0 || canvasHeight == 0) return;

    // resize cache bitmap if needed and clear it
    if (canvasWidth != cacheWidth || canvasHeight!= cacheHeight) {
      // The old bitmap is only recycled when the size changes. A same-size frame reuses it after
      // clearing.
      this.cacheBitmap.recycle();
      this.cacheBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
      cacheWidth = canvasWidth;
      cacheHeight = canvasHeight;
    } else {
      // A reused cache still holds the previous frame, so it must be made transparent before
      // drawing again.
      this.cacheBitmap.eraseColor(Color.TRANSPARENT);
    }

    Canvas targetCanvas = new Canvas(this.cacheBitmap);

    // local members
    final ColorMatrixColorFilter colorMatrixColorFilter = this.pressedColorFilter;
    final boolean filterOnPress = this.filterOnPress;
    // With a mask, the mask is drawn first and the image goes into a layer painted with SRC_IN. On
    // restore, the image shows only where the mask is opaque, grayscale only while pressed with
    // filterOnPress.
    final Drawable maskDrawable = this.maskDrawable;
    final Paint maskPaint = this.maskPaint;

    // mask drawable
    if (maskDrawable != null) {
      // save the cache canvas state
      int sc = targetCanvas.save();

      // draw the mask
      maskDrawable.draw(targetCanvas);

      // set paint filter
      maskPaint.setColorFilter(filterOnPress && isPressed() ? colorMatrixColorFilter : null);

      // set layer mode
      targetCanvas.saveLayer(boundsF, maskPaint, Canvas.ALL_SAVE_FLAG);

      // draw the actual bitmap
      super.onDraw(targetCanvas);

      // restore
      targetCanvas.restoreToCount(sc);
    } else if (filterOnPress && isPressed()) {
      int sc = targetCanvas.save();
      // With no mask, the whole cache is filled first, so SRC_IN keeps the entire image but in
      // grayscale.
      targetCanvas.drawRect(0, 0, cacheWidth, cacheHeight, pressedPaint);
      maskPaint.setColorFilter(colorMatrixColorFilter);
      targetCanvas.saveLayer(boundsF, maskPaint, Canvas.ALL_SAVE_FLAG);
      super.onDraw(targetCanvas);
      targetCanvas.restoreToCount(sc);
    } else {
      super.onDraw(targetCanvas);
    }

    // frame, drawn on top of everything else
    if (frameDrawable != null) {
      // The frame goes in after the image so it sits on top, and it is drawn unfiltered.
      frameDrawable.draw(targetCanvas);
    }

    // finally, draw the bitmap on the specified canvas
    canvas.drawBitmap(this.cacheBitmap, this.bounds.left, this.bounds.top, null);
  }

  @Override
  public final boolean setFrame(int l, int t, int r, int b) {
    boolean changed = super.setFrame(l, t, r, b);

    // Bounds are in local coordinates. Example: l=10, t=20, r=110, b=70 gives a 100x50 rect at
    // 0,0.
    this.bounds = new Rect(0, 0, r - l, b - t);
    this.boundsF = new RectF(this.bounds);

    if (this.frameDrawable != null) {
      this.frameDrawable.setBounds(this.bounds);
    }

    if (this.maskDrawable != null) {
      this.maskDrawable.setBounds(this.bounds);
    }

    return changed;
  }

  @Override
  public final boolean verifyDrawable(Drawable who) {
    // Own drawables must be accepted here, or their invalidations and animations are ignored.
    return who == this.frameDrawable || who == this.maskDrawable || super.verifyDrawable(who);
  }

  //endregion
}
