/*
 * Draws a row of round swatches for recently used cup colors, followed by a button that asks the
 * listener for more colors. Recent colors come from the RecentColors singleton. The view records
 * its measured size in onMeasure, and refresh rebuilds the row at that size, fitting as many
 * swatches as the width allows. The selected color is seeded from the first recent color and
 * marked with a check image. It changes when a swatch is tapped or through updateSelectedColor,
 * which moves the chosen swatch to the front. Color changes from taps, and taps on the more
 * button, go to one OnColorChangedListener.
 */
package com.zalrano.hydrocoach.util.intake;

import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.core.settings.AppPreferences;
import com.zalrano.hydrocoach.util.ThemeUtils;

public class CupColorPicker extends LinearLayout implements View.OnClickListener {

    /**
     * Set when the stored theme value is 20; it only chooses the more button's background
     * selector.
     */
    private boolean darkTheme = false;
    @ColorInt
    private int iconColor;
    @Dimension
    private float activeAlpha;
    private int animTime;
    private int selectedColor;
    private int addButtonWidth;
    private int selectedImageWidth;
    /**
     * minDiameter and spacing drive the column count in populate; columns and itemSize are derived
     * there, and createCircleDrawable reuses itemSize.
     */
    private int minDiameter;
    private int spacing;
    private int itemSize;
    private int columns;

    AnimatorSet animatorSet = null, secondaryAnimatorSet = null;

    /**
     * Last measured size; it stays 0 until the first measure pass, so calling refresh before then
     * does nothing.
     */
    private int lastWidth = 0, lastHeight = 0;

    public CupColorPicker(Context context) {
        super(context);
        loadResources();
    }

    public CupColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    public CupColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources();
    }

    @TargetApi(21)
    public CupColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadResources();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Only remembers the size; a size change does not rebuild the row, so callers must call
        // refresh.
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
        }
    }

    private void loadResources() {
        iconColor = ThemeUtils.resolveColor(getContext(), R.attr.hc_icon_color, R.color.hc_light_icon_color);
        activeAlpha = ThemeUtils.resolveFloat(getContext(), R.attr.hc_icon_active_alpha, R.dimen.hc_light_icon_active_alpha);
        addButtonWidth = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_add_favorite_color_button_width);
        selectedImageWidth = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_selected_favorite_color_image_width);
        minDiameter = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_favorite_color_min_diameter);
        spacing = getResources().getDimensionPixelSize(R.dimen.favcolorpicker_favorite_color_spacing);
        animTime = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
        darkTheme = AppPreferences.getInstance(getContext()).getAppTheme() == 20;

        // Skipped in the layout editor; otherwise at least one stored recent color is needed for
        // get(0).
        if (! isInEditMode())
            selectedColor = (Integer) RecentColors.getInstance().getColors(getContext()).get(0);
    }

    /**
     * Changes only the field; the check marks update on the next refresh.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void refresh() {
        populate(lastWidth, lastHeight);
    }

    private void populate(int viewWidth, int viewHeight) {

        // A zero width means no measure pass has happened yet, so nothing is built.
        if (viewWidth <= 0) return;

        boolean colorExists = false;

        // The row is rebuilt from scratch each time, so old swatches and the more button are
        // dropped first.
        if (getChildCount() > 0) removeAllViews();
        // calculate columns and item size
        viewWidth -= addButtonWidth + spacing;
        // Example: a width of 500 with addButtonWidth 48 and spacing 8 leaves 444; with
        // minDiameter 40 that gives 444 / 48 = 9 columns, and itemSize = (444 - 9 * 8) / 9 = 41
        // pixels after truncation.
        columns = (int) ((float) viewWidth / (minDiameter + spacing));
        itemSize = (int) ((float) (viewWidth - columns * spacing) / columns);

        // Never more swatches than there are stored recent colors.
        final int colCount = Math.min(columns, RecentColors.getInstance().getColors(getContext()).size());

        // Only the colors that will be shown count; a selected color further down the list is
        // still passed to RecentColors.addColor.
        for (int i = 0; i < colCount; i++)
            if ((Integer) RecentColors.getInstance().getColors(getContext()).get(i) == selectedColor) {
                colorExists = true;
                break;
            }

        // The list is read again for each swatch below, so whatever addColor changed is what gets
        // drawn.
        if (! colorExists)
            RecentColors.getInstance().addColor(getContext(), selectedColor);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < colCount; i++) {
            final int colValue = (Integer) RecentColors.getInstance().getColors(getContext()).get(i);

            final View child = inflater.inflate(R.layout.cup_color_picker_item, this, false);
            final LayoutParams layout_params = (LayoutParams) child.getLayoutParams();
            layout_params.width = layout_params.height = itemSize;
            child.setLayoutParams(layout_params);
            ((ImageView) child.findViewById(R.id.color_circle_image)).setImageDrawable(createCircleDrawable(colValue));
            if (colValue == selectedColor)
                child.findViewById(R.id.color_checked_image).setAlpha(1f);
            // The tag holds the boxed color so onClick can read it back and findViewWithTag can
            // find a swatch by color.
            child.setTag(colValue);
            child.setOnClickListener(this);
            addView(child);
        }

        // custom button
        ImageButton button = new ImageButton(getContext());
        button.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams lp = new LayoutParams(
                itemSize, itemSize);
        button.setLayoutParams(lp);
        button.setBackgroundResource(darkTheme ? R.drawable.selector_action_dark : R.drawable.selector_action_light);
        button.setImageResource(R.drawable.md_more_vert_24dp);
        button.setAlpha(activeAlpha);
        button.setColorFilter(iconColor);
        button.setRotation(90);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMoreColorsClicked(v);
            }
        });
        addView(button);
        invalidate();
    }

    private GradientDrawable createCircleDrawable(int color) {
        GradientDrawable circleDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_color_picker_circle);
        if (circleDrawable == null) return null;
        // mutate gives this drawable its own state, so setting the color does not recolor other
        // drawables loaded from the same resource.
        circleDrawable.mutate();
        circleDrawable.setColor(color);
        circleDrawable.setSize(itemSize, itemSize);
        return circleDrawable;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public interface OnColorChangedListener {

        void onColorChanged(View view, int newColor);
        void onMoreColorsClicked(View view);
    }

    OnColorChangedListener listener;

    @Override
    public void onClick(final View v) {

        int oldColor = selectedColor;
        // Only swatches use this listener, and each carries the boxed color set in populate.
        selectedColor = (int) v.getTag();
        // findViewWithTag compares tags with equals, so the boxed old color matches the swatch
        // tagged with the same int.
        View oldView = findViewWithTag(oldColor);
        if (oldView != null)
            oldView.findViewById(R.id.color_checked_image).setAlpha(0f);
        v.findViewById(R.id.color_checked_image).setAlpha(1f);

        // Tapping the swatch that is already selected marks it again but sends no event.
        if (selectedColor != oldColor && listener != null)
            listener.onColorChanged(v, selectedColor);
    }

    public void updateSelectedColor(int newColor) {

        int oldColor = selectedColor;
        selectedColor = newColor;
        View child = findViewWithTag(newColor);
        // With no swatch for the new color, the last swatch, the one just before the more button,
        // is reused and recolored.
        if (child == null) // update latest color
            child = getChildAt(getChildCount() - 2);
        // Its listener is cleared while the swatch is moved and restored at the end.
        child.setOnClickListener(null);
        // A swatch that is already first stays in place; any other is taken out and put back at
        // index 0 below.
        if (indexOfChild(child) != 0)
            removeView(child);

        // Example: the row is red, green, blue, more, with red selected.
        // updateSelectedColor(yellow) finds no yellow swatch, takes blue, unchecks red, checks
        // blue, recolors and retags it as yellow, and inserts it first, giving yellow, red, green,
        // more.
        if (oldColor != selectedColor) {
            // If the reused swatch was itself the selected one, its check mark is already shown
            // and nothing needs toggling.
            if (oldColor != (int) child.getTag()) {
                // update view checked
                View oldView = findViewWithTag(oldColor);
                if (oldView != null)
                    oldView.findViewById(R.id.color_checked_image).setAlpha(0f);
                else {
                    // color was already changed
                    for (int i = 0; i < getChildCount(); i++) {
                        View container = getChildAt(i);
                        if (container == null) continue;
                        View checked = container.findViewById(R.id.color_checked_image);
                        if (checked != null)
                            checked.setAlpha(0f);
                    }
                }
                child.findViewById(R.id.color_checked_image).setAlpha(1f);
            }

            // update circle
            ((ImageView) child.findViewById(R.id.color_circle_image)).setImageDrawable(createCircleDrawable(newColor));
            // update tag
            child.setTag(newColor);
        }

        if (indexOfChild(child) != 0)
            addView(child, 0);
        child.setOnClickListener(this);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        // Holds a single listener: setting another replaces it, and null stops both callbacks.
        this.listener = listener;
    }
}
