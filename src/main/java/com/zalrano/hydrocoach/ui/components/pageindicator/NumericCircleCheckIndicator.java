/*
 * Shows one numbered circle per pager page, with a short bar between each pair of circles, and
 * highlights the current page while marking pages the caller has checked. setup stores the pager
 * and count, rebuilds the children, registers the page listener and applies it to the current
 * page. Children alternate between circle and divider, so page p is child 2p. checkItem and
 * uncheckItem only change the list; a circle's look reflects this when it is next deselected or
 * when setup rebuilds the children.
 */
package com.zalrano.hydrocoach.ui.components.pageindicator;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.ThemeUtils;

import java.util.ArrayList;

public class NumericCircleCheckIndicator extends LinearLayout {

  /**
   * Page currently highlighted, or -1 when none is.
   */
  public int selectedPosition = -1;
  public int itemCount;
  public ViewPager viewPager;
  /**
   * Page indices marked as done; checkItem keeps out duplicates.
   */
  public ArrayList<Integer> checkedItems = new ArrayList<>();

  public NumericCircleCheckIndicator(Context context) {
    super(context);
  }

  public NumericCircleCheckIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NumericCircleCheckIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  public NumericCircleCheckIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * The pager field is stored even when setup returns early, but itemCount and the children are
   * then left as they were.
   */
  public void setup(ViewPager viewPager, int itemCount) {
    this.viewPager = viewPager;

    if (this.viewPager == null || this.viewPager.getAdapter() == null) {
      return;
    }

    this.itemCount = itemCount;
    // Reset so the listener call below does not restyle a circle from the discarded set.
    selectedPosition = -1;
    createIndicators();
    this.viewPager.removeOnPageChangeListener(pageChangeListener);
    this.viewPager.addOnPageChangeListener(pageChangeListener);
    pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
    postInvalidate();
  }

  private void createIndicators() {
    removeAllViews();

    if (itemCount <= 0) {
      return;
    }

    // Page index and circle index are the same here, with no modulo mapping.
    int currentItem = viewPager.getCurrentItem();

    for (int i = 0; i < itemCount; i++) {
      // A divider goes before every circle except the first, so n pages give 2n − 1 children.
      if (i > 0) addDivider();
      addIndicator(i + 1, i == currentItem, isChecked(i));
    }
  }

  private void addIndicator(int number, boolean isSelected, boolean isChecked) {
    TextView indicator = new TextView(getContext());

    int indicatorBg;
    if (isSelected) {
      indicatorBg = R.drawable.shape_numeric_indicator_bg_selected;
    } else if (isChecked) {
      indicatorBg = R.drawable.numeric_indicator_background_checked;
    } else {
      indicatorBg = R.drawable.shape_numeric_indicator_bg_unselected;
    }

    indicator.setBackgroundResource(indicatorBg);
    // A checked circle that is not selected shows only its checked background with no number; the
    // selected circle always shows its number.
    indicator.setText((!isSelected && isChecked) ? null : String.valueOf(number));
    indicator.setGravity(Gravity.CENTER);
    indicator.setTextColor(getResources().getColor(isSelected ? R.color.hc_light_text_primary : R.color.white));
    indicator.setTextSize(10);
    indicator.setTypeface(null, Typeface.BOLD);
    addView(indicator);
    LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
    lp.gravity = Gravity.CENTER;
    lp.width = (int)ThemeUtils.dpToPx(getContext(), 24);
    lp.height = (int)ThemeUtils.dpToPx(getContext(), 24);
    indicator.setLayoutParams(lp);
  }

  private void addDivider() {
    View divider = new View(getContext());
    divider.setBackgroundResource(R.color.white);
    addView(divider);
    LayoutParams lp = (LayoutParams) divider.getLayoutParams();
    lp.gravity = Gravity.CENTER;
    lp.width = (int)ThemeUtils.dpToPx(getContext(), 16);
    lp.height = (int)ThemeUtils.dpToPx(getContext(), 2);
    divider.setLayoutParams(lp);
  }

  /**
   * Linear scan using Integer.equals, which compares values rather than boxed identity.
   */
  public void checkItem(Integer position) {
    boolean itemExist = false;
    for (int i = 0; i < checkedItems.size(); i++) {
      if (position.equals(checkedItems.get(i))) {
        itemExist = true;
        break;
      }
    }

    if (!itemExist) {
      checkedItems.add(position);
    }
  }

  public void uncheckItem(Integer position) {
    int index = -1;

    for (int i = 0; i < checkedItems.size(); i++) {
      if (position.equals(checkedItems.get(i))) {
        index = i;
        break;
      }
    }

    if (index != -1) {
      // index is an int, so this calls remove by list position rather than remove by object value.
      checkedItems.remove(index);
    }
  }

  private boolean isChecked(Integer position) {
    for (Integer i : checkedItems) {
      if (i.equals(position)) return true;
    }

    return false;
  }

  /**
   * Returns the field itself, so changes made by the caller change this indicator's checked state.
   */
  public ArrayList<Integer> getCheckedItems() {
    return checkedItems;
  }

  public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
        return;
      }

      if (selectedPosition >= 0) {
        // The previous circle is restyled as checked, with its text made transparent, or as plain
        // unselected.
        TextView childAt = (TextView) NumericCircleCheckIndicator.this.getChildAt(getChildIndex(selectedPosition));
        if (childAt != null) {
          if (isChecked(selectedPosition)) {
            childAt.setBackgroundResource(R.drawable.numeric_indicator_background_checked);
            childAt.setTextColor(getResources().getColor(R.color.transparent));
          } else {
            childAt.setBackgroundResource(R.drawable.shape_numeric_indicator_bg_unselected);
            childAt.setTextColor(getResources().getColor(R.color.white));
          }
        }
      }

      TextView currentIndicator = (TextView) NumericCircleCheckIndicator.this.getChildAt(getChildIndex(position));
      if (currentIndicator != null) {
        currentIndicator.setBackgroundResource(R.drawable.shape_numeric_indicator_bg_selected);
        // The number is set again because a checked circle may have been created with no text.
        currentIndicator.setText(String.valueOf(position + 1));
        currentIndicator.setTextColor(getResources().getColor(R.color.hc_light_text_primary));
      }

      selectedPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
  };

  /**
   * For example, page 2 maps to child 4: circle, divider, circle, divider, circle.
   */
  private int getChildIndex(int position) {
    return position * 2; // because we add a divider between each item
  }
}
