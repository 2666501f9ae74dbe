/*
 * An ImageView that holds a checked flag, reports it as state_checked in its drawable state, and
 * tints its image based on that flag. setChecked and toggle change the flag and call
 * refreshDrawableState. That leads the framework to call onCreateDrawableState and
 * drawableStateChanged, and drawableStateChanged applies the checked or default tint in MULTIPLY
 * mode. The setters only store a tint, taken from a color resource or a raw color, so it shows at
 * the next state change.
 */
package com.zalrano.hydrocoach.ui.uicomponents;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * This ImageView variant implements {@link android.widget.Checkable} and also handles
 * states <b>{@link #checkedTintColor}</b> and <b>{@link #defaultTintColor}</b>.
 */
public class CheckedImageView extends AppCompatImageView implements Checkable {
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public boolean checked = false;
    /**
     * A value of -1 means no tint is set. Opaque white, 0xFFFFFFFF, equals -1 as an int, so it
     * cannot be used as a tint.
     */
    public int checkedTintColor = -1;
    public int defaultTintColor = -1;

    //region Inits

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion


    //region Overriden methods

    @Override
    public final void drawableStateChanged() {

        // set tint color if it defined, otherwise clear it
        if (this.checkedTintColor != -1 || this.defaultTintColor != -1) {
            // When at least one tint is set, the state without a tint has its filter cleared, so
            // an earlier tint does not linger. When neither tint is set, the image's filter is
            // left untouched.
            if (isChecked()) {
                if (this.checkedTintColor != -1)
                    getDrawable().setColorFilter(this.checkedTintColor, PorterDuff.Mode.MULTIPLY);
                else
                    getDrawable().clearColorFilter();
            } else {
                if (this.defaultTintColor != -1)
                    getDrawable().setColorFilter(
                            this.defaultTintColor, PorterDuff.Mode.MULTIPLY);
                else
                    getDrawable().clearColorFilter();
            }
        }
        super.drawableStateChanged();
    }

    @Override
    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    public void setChecked(boolean c) {
        this.checked = c;
        refreshDrawableState();
    }

    @Override
    public final void toggle() {
        this.checked = !this.checked;
        refreshDrawableState();
    }

    //endregion


    //region Public methods


    /**
     * Set tint color when checked
     */
    public void setCheckedTint(int colorResId){
        // Resolves the resource id to a color through the context. The new tint is applied only at
        // the next drawable state change, such as a call to setChecked.
        this.setCheckedTintColor(ContextCompat.getColor(getContext(), colorResId));
    }
    /**
     * Set tint color when checked
     */
    public void setCheckedTintColor(int color){
        this.checkedTintColor = color;
    }
    /**
     * Set default tint color
     */
    public void setDefaultTint(int colorResId){
        // Like setCheckedTint, this takes effect only at the next drawable state change.
        this.setDefaultTintColor(ContextCompat.getColor(getContext(), colorResId));
    }
    /**
     * Set default tint color
     */
    public void setDefaultTintColor(int color){
        this.defaultTintColor = color;
    }


    //endregion

}
