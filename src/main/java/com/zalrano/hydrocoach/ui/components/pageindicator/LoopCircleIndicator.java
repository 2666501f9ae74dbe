/*
 * Draws one small view per logical item in a row or column and highlights the item that matches
 * the ViewPager's current page. A pager position becomes an item index through its distance from
 * an origin position, taken modulo the item count, so a pager with many more pages than dots can
 * still drive it. The constructors read styled attributes, fill in defaults and inflate two pairs
 * of animators for selected and unselected dots: one timed and one with zero duration. configure
 * or setViewPager rebuilds the children using the instant pair, registers the page listener and
 * runs it once for the current page. Later page selections swap backgrounds and play the timed
 * pair on the old and new dot.
 */
package com.zalrano.hydrocoach.ui.components.pageindicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import com.zalrano.hydrocoach.R;

/**
 * Indicator that can be used on infinite pagers.
 */
public class LoopCircleIndicator extends LinearLayout {
  /**
   * Number of dots, and the modulus in getIndicatorIndex, so it must be positive before any page
   * is selected.
   */
  private int itemCount;
  /**
   * Pager position that maps to dot 0.
   */
  private int originPosition;
  /**
   * Sizes in pixels where -1 means unset; initDefaults replaces any negative value with 5dp.
   */
  private int itemMargin =  -1;
  private int itemWidth = -1;
  private int itemHeight = -1;

  /**
   * The timed pair animates selection changes, while the zero-duration pair snaps freshly added
   * dots to their end state.
   */
  private Animator selectedAnimator;
  private Animator unselectedAnimator;
  private Animator selectedInstantAnimator;
  private Animator unselectedInstantAnimator;

  private int selectedAnimatorResId = R.animator.scale_with_alpha;

  /**
   * 0 means no separate resource, and loadUnselectedAnimator then reuses the selected animator
   * played in reverse.
   */
  private int unselectedAnimatorResId = 0;

  private int selectedDrawableResId = R.drawable.shape_loop_indicator_circle;
  private int unselectedDrawableResId = R.drawable.shape_loop_indicator_circle;

  /**
   * Child index of the highlighted dot, or -1 when none is highlighted, in which case
   * onPageSelected skips restoring an old dot.
   */
  private int currentIndex = -1;

  private ViewPager viewPager;

  public LoopCircleIndicator(Context context) {
    super(context);
    initialize(context, null);
  }

  public LoopCircleIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public LoopCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  public LoopCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context, attrs);
  }

  /**
   * readAttrs must run first because initDefaults only fills in values that readAttrs left
   * negative or zero.
   */
  private void initialize(Context context, AttributeSet attrs) {
    readAttrs(context, attrs);

    initDefaults(context);
  }

  private void readAttrs(Context context, AttributeSet attrs) {
    if (attrs == null) {
      return;
    }

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

    itemWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
    itemHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
    itemMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

    selectedAnimatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
    unselectedAnimatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_unselected, 0);

    selectedDrawableResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.shape_loop_indicator_circle);
    unselectedDrawableResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawableResId);

    int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
    // Any value other than VERTICAL, including the missing-value -1, gives a horizontal layout;
    // orientation and gravity are set only when attrs is non-null.
    setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

    int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
    // A negative value means the attribute is absent, so the dots are centred.
    setGravity(gravity >= 0 ? gravity : Gravity.CENTER);

    // The TypedArray is handed back for reuse and must not be read after this.
    typedArray.recycle();
  }

  private void initDefaults(Context context) {
    // For example, at density 2.0, dpToPx(5) gives 10 px.
    itemWidth = itemWidth < 0 ? dpToPx(5) : itemWidth;
    itemHeight = itemHeight < 0 ? dpToPx(5) : itemHeight;
    itemMargin = itemMargin < 0 ? dpToPx(5) : itemMargin;

    selectedAnimatorResId = (selectedAnimatorResId == 0) ? R.animator.scale_with_alpha : selectedAnimatorResId;
    selectedAnimator = loadSelectedAnimator(context);
    // A second inflation gives an independent animator, so the zero-duration copy never shares
    // state with the timed one.
    selectedInstantAnimator = loadSelectedAnimator(context);
    selectedInstantAnimator.setDuration(0);

    unselectedAnimator = loadUnselectedAnimator(context);
    unselectedInstantAnimator = loadUnselectedAnimator(context);
    unselectedInstantAnimator.setDuration(0);

    selectedDrawableResId = (selectedDrawableResId == 0) ? R.drawable.shape_loop_indicator_circle : selectedDrawableResId;
    unselectedDrawableResId = (unselectedDrawableResId == 0) ? selectedDrawableResId : unselectedDrawableResId;
  }

  private Animator loadSelectedAnimator(Context context) {
    return AnimatorInflater.loadAnimator(context, selectedAnimatorResId);
  }

  private Animator loadUnselectedAnimator(Context context) {
    Animator unselectedAnimator;

    // With no unselected resource, the selected animation is reused with ReverseInterpolator, so
    // it runs from its end values back to its start values.
    if (unselectedAnimatorResId == 0) {
      unselectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorResId);
      unselectedAnimator.setInterpolator(new ReverseInterpolator());
    } else {
      unselectedAnimator = AnimatorInflater.loadAnimator(context, unselectedAnimatorResId);
    }

    return unselectedAnimator;
  }

  /**
   * itemCount and originPosition are given directly, not read from the adapter. Nothing is rebuilt
   * or registered when the pager or its adapter is null, although the fields are still stored.
   */
  public void configure(ViewPager viewPager, int itemCount, int originPosition) {
    this.viewPager = viewPager;
    this.itemCount = itemCount;
    this.originPosition = originPosition;

    if (this.viewPager != null && this.viewPager.getAdapter() != null) {
      // Reset so that the listener call below does not try to restore a dot from the discarded
      // set.
      currentIndex = -1;
      createIndicators();
      // Removing before adding keeps the listener from being registered twice on repeated calls.
      this.viewPager.removeOnPageChangeListener(pageChangeListener);
      this.viewPager.addOnPageChangeListener(pageChangeListener);
      pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
    }
  }

  /**
   * Keeps the itemCount and originPosition from any earlier configure call.
   */
  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;

    if (this.viewPager != null && this.viewPager.getAdapter() != null) {
      currentIndex = -1;
      createIndicators();
      this.viewPager.removeOnPageChangeListener(pageChangeListener);
      this.viewPager.addOnPageChangeListener(pageChangeListener);
      pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
    }
  }

  public DataSetObserver getDataSetObserver() {
    return dataSetObserver;
  }

  /**
   * Registers the caller's listener directly on the pager and throws if no pager has been set yet.
   */
  @Deprecated
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
    if (viewPager == null) {
      throw new NullPointerException("can not find Viewpager , setViewPager first");
    }

    viewPager.removeOnPageChangeListener(onPageChangeListener);
    viewPager.addOnPageChangeListener(onPageChangeListener);
  }

  private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
        return;
      }

      // end() jumps a running animation to its final values before it is retargeted, so a fast
      // page change never leaves a dot half-scaled.
      if (unselectedAnimator.isRunning()) {
        unselectedAnimator.end();
        unselectedAnimator.cancel();
      }

      if (selectedAnimator.isRunning()) {
        selectedAnimator.end();
        selectedAnimator.cancel();
      }

      if (currentIndex >= 0) {
        View currentIndicator = getChildAt(currentIndex);
        if (currentIndicator != null) {
          currentIndicator.setBackgroundResource(unselectedDrawableResId);
          unselectedAnimator.setTarget(currentIndicator);
          unselectedAnimator.start();
        }
      }

      // The pager position is folded onto a dot index; getChildAt returns null if that index is
      // out of range.
      View selectedIndicator = getChildAt(getIndicatorIndex(position));
      if (selectedIndicator != null) {
        selectedIndicator.setBackgroundResource(selectedDrawableResId);
        selectedAnimator.setTarget(selectedIndicator);
        selectedAnimator.start();
      }

      currentIndex = getIndicatorIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
  };

  /**
   * Compares the itemCount field, not the adapter count, with the current child count, so a
   * rebuild happens only when itemCount has changed since the children were built.
   */
  private DataSetObserver dataSetObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      super.onChanged();
      if (viewPager == null)
        return;
      int newCount = itemCount;
      int currentCount = getChildCount();
      if (newCount == currentCount) {
        return;
      } else if (currentIndex < newCount) {
        // The highlight is kept only while the old index still falls within the new count;
        // otherwise it is cleared.
        currentIndex = getIndicatorIndex(viewPager.getCurrentItem());
      } else {
        currentIndex = -1;
      }

      createIndicators();
    }
  };

  private void createIndicators() {
    removeAllViews();

    if (itemCount <= 0) {
      return;
    }

    // This local shadows the field and only chooses which dot starts selected; the field is left
    // unchanged.
    int currentIndex = getIndicatorIndex(viewPager.getCurrentItem());

    for (int i = 0; i < itemCount; i++) {
      if (currentIndex == i) {
        addIndicator(selectedDrawableResId, selectedInstantAnimator);
      } else {
        addIndicator(unselectedDrawableResId, unselectedInstantAnimator);
      }
    }
  }

  /**
   * For example, with origin 500 and 4 items, position 503 gives |−3| % 4 = 3 and 498 gives 2;
   * positions at equal distance on either side of the origin share an index.
   */
  private int getIndicatorIndex(int position) {
    return Math.abs(originPosition - position) % itemCount;
  }

  /**
   * Any running instant animator is finished first, because it is retargeted to the new view
   * below.
   */
  private void addIndicator(@DrawableRes int backgroundDrawableId, Animator animator) {
    if (animator.isRunning()) {
      animator.end();
      animator.cancel();
    }

    View Indicator = new View(getContext());
    Indicator.setBackgroundResource(backgroundDrawableId);
    addView(Indicator, itemWidth, itemHeight);
    LayoutParams lp = (LayoutParams) Indicator.getLayoutParams();
    lp.leftMargin = itemMargin;
    lp.rightMargin = itemMargin;
    Indicator.setLayoutParams(lp);

    animator.setTarget(Indicator);
    animator.start();
  }

  /**
   * Maps 0 to 1 and 1 to 0, so an animation plays backwards; abs keeps the output non-negative for
   * inputs above 1.
   */
  private class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float value) {
      return Math.abs(1.0f - value);
    }

  }

  /**
   * Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 =
   * 8.
   */
  public int dpToPx(float dp) {
    return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
  }

}
