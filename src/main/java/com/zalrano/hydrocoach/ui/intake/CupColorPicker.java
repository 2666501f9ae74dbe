/*
 * Shows a wrapping-free row of round color swatches, sized to fit the view's measured width,
 * followed by one trailing image button. onMeasure only records the measured size, and layoutCups
 * rebuilds every child from that size, so layoutCups does nothing until a measure has produced a
 * positive width. Taps on a swatch go to onClick, which moves the selection bullet and passes a
 * changed color to the listener. The pro flag decides which swatches show a lock and which taps
 * are sent to the listener as a pro-color request instead.
 */
package com.zalrano.hydrocoach.ui.intake;

import app.elteren.pages.ClickHandler;

import app.intake.listeners.ColorPickerListener;
import app.cups.CupColors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrano.hydrocoach.R;
import com.google.common.util.concurrent.ThemeHelpers;

public class CupColorPicker
        extends LinearLayout
        implements View.OnClickListener {

  public final int padding;
  public final int spacing;
  public final int cupWidth;
  public final float buttonAlpha;
  public final int tintColor;
  public int lastWidth = 0;
  public int lastHeight = 0;
  public int cupSize;
  public int columns;
  public int selectedColor;
  public ColorPickerListener listener;
  public boolean hasProFeatures = true;
  public boolean darkTheme = false;

  public CupColorPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Tint for the trailing button comes from a theme attribute, with a color resource as the
    // fallback.
    tintColor = ThemeHelpers.resolveThemeColor(getContext(), 2130969198, 2131100416);

    // alpha of the button from the theme attribute, the dimension is the fallback
    Context c = getContext();
    if (c == null) {
      throw new RuntimeException("context is null");
    }
    float a;
    // Without a theme, or when the theme lacks the attribute, the float resource gives the alpha.
    if (c.getTheme() == null) {
      a = androidx.core.content.res.ResourcesCompat.getFloat(c.getResources(), 2131165450);
    } else {
      TypedValue value = new TypedValue();
      a = !c.getTheme().resolveAttribute(2130969191, value, true)
              ? androidx.core.content.res.ResourcesCompat.getFloat(c.getResources(), 2131165450)
              : value.getFloat();
    }

    buttonAlpha = a;

    padding = getResources().getDimensionPixelSize(2131165390);
    spacing = getResources().getDimensionPixelSize(2131165392);
    cupWidth = getResources().getDimensionPixelSize(2131165391);
    getResources().getDimensionPixelSize(2131165393);
    getContext().getResources()
            .getInteger(android.R.integer.config_mediumAnimTime);
    this.darkTheme = ThemeHelpers.isDarkTheme(getContext());

    // In the layout editor the color list is not read, so selectedColor stays 0 there.
    if (!isInEditMode()) {
      // The default selection is the first color in the shared list, which therefore must not be
      // empty.
      selectedColor = (Integer) CupColors.getInstance().getColors(getContext()).get(0);
    }
  }

  public final void layoutCups() {
    // Before the first measure lastWidth is 0, so nothing is built yet.
    if (lastWidth <= 0) {
      return;
    }

    if (getChildCount() > 0) {
      removeAllViews();
    }

    int w = lastWidth;
    w -= padding;
    w -= spacing;

    // Example: width 1000, padding 40, spacing 20, cupWidth 100 gives w 940 and 940 / 120 = 7.83,
    // truncated to 7 columns.
    columns = (int) ((float) w / (
            (float) cupWidth + (float) spacing));

    // calc the image size
    w -= spacing * columns;
    // Continuing the example, 940 - 7 * 20 = 800 and 800 / 7 truncates to a cupSize of 114, so
    // swatches grow to fill the leftover space.
    cupSize = (int) ((float) w / (float) columns);

    int colors = CupColors.getInstance().getColors(getContext()).size();

    boolean found = false;
    // Only the swatches that will actually be shown are searched, which is the first min(columns,
    // colors) entries.
    for (int iColor = 0, max = Math.min(columns, colors); iColor < max; iColor++) {
      if ((Integer) CupColors.getInstance().getColors(getContext()).get(iColor) == selectedColor) {
        found = true;
        break;
      }
    }

    // the selected color is not among the shown colors
    if (!found) {
      // A selected color that is missing from the visible range is added to the shared color list.
      CupColors.getInstance().addColor(getContext(), selectedColor);
    }


    LayoutInflater inf = LayoutInflater.from(getContext());
    for (int iColor = 0, max = Math.min(columns, colors); iColor < max; iColor++) {
      Integer colorRes = (Integer) CupColors.getInstance().getColors(getContext()).get(iColor);
      int color = colorRes;
      View item = inf.inflate(2131624001, this, false);
      LayoutParams lp = (LayoutParams) item.getLayoutParams();
      // Width and height share cupSize, so each swatch is square.
      lp.width = lp.height = cupSize;
      item.setLayoutParams(lp);

      ImageView cup = (ImageView) item.findViewById(R.id.color_circle_image);
      GradientDrawable background =
              (GradientDrawable) getResources().getDrawable(2131232032);
      if (background != null) {
        // Mutating gives this swatch its own drawable state, so setting its color does not recolor
        // the other swatches loaded from the same resource.
        background.mutate();
        background.setColor(color);
        background.setSize(cupSize, cupSize);
      }
      cup.setImageDrawable(background);

      if (color == selectedColor) {
        item.findViewById(R.id.image_bullet).setAlpha(1);
      }

      // Without pro features, a lock is shown on every swatch except the one fixed color and the
      // current selection.
      if (!hasProFeatures && color != -16746753 && color != selectedColor) {
        // show the drawable of the pro lock if the user has no pro feature
        item.findViewById(R.id.cup_lock).setVisibility(View.VISIBLE);
      } else {
        // in case the user has pro features or the user has no pro features but color is default
        // Color or is the color which is selected, we don't need to show the pro sign
        item.findViewById(R.id.cup_lock).setVisibility(View.GONE);
      }

      // The boxed color is the tag. onClick reads it back, and findViewWithTag uses it to find the
      // previously selected swatch.
      item.setTag(colorRes);
      item.setOnClickListener(this);
      addView(item);
    }

    ImageButton button = new ImageButton(getContext());
    button.setScaleType(ImageView.ScaleType.CENTER);
    button.setLayoutParams(new LayoutParams(cupSize, cupSize));

    if (darkTheme) {
      button.setBackgroundResource(2131231981);
    } else {
      button.setBackgroundResource(2131231982);
    }
    button.setImageResource(2131231898);
    button.setAlpha(buttonAlpha);
    button.setColorFilter(tintColor);
    button.setRotation(90);
    // The trailing button has no tag, so its clicks go to ClickHandler and never reach onClick.
    button.setOnClickListener(new ClickHandler(this, 1));
    addView(button);
    invalidate();
  }

  // returns the currently selected color
  public int getSelectedColor() {
    return selectedColor;
  }

  @Override
  public final void onClick(View v) {
    // Only swatches reach this method, and each one carries an Integer color tag.
    int color = (int) v.getTag();
    if (hasProFeatures || color == -16746753) {
      // With pro features any color can be chosen. Without them, only the one fixed color can.
      int oldColor = selectedColor;
      selectedColor = color;

      // The lookup matches by Integer equality on the tag. It returns null when the old color is
      // not among the shown swatches, so nothing is cleared then.
      View oldSelected = findViewWithTag(oldColor);
      if (oldSelected != null) {
        oldSelected.findViewById(R.id.image_bullet).setAlpha(0);
      }
      v.findViewById(R.id.image_bullet).setAlpha(1);

      // The listener is notified only on a real change. It is cast to CupActivity, so the listener
      // that was set must be one, and setColor runs before refreshViews.
      if (selectedColor != oldColor && listener != null) {
        CupActivity act = (CupActivity) listener;
        act.setColor(selectedColor);
        act.refreshViews();
      }
    } else if (listener != null) {
      // A locked tap leaves the selection and bullets unchanged and only reports the tapped view.
      listener.onProColorsClicked(v);
      return;
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();

    // The size is only stored here. Rebuilding the children is left to layoutCups.
    if (measuredWidth != lastWidth || measuredHeight != lastHeight) {
      lastWidth = measuredWidth;
      lastHeight = measuredHeight;
    }
  }

  public void setOnColorChangedListener(ColorPickerListener listener) {
    this.listener = listener;
  }

  //this method sets status of user whether he/she have pro feature active or not
  public void setHasProFeatures(boolean hasProFeatures) {
    this.hasProFeatures = hasProFeatures;
  }
}
