package com.zalrano.hydrocoach.ui.uicomponents;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.util.concurrent.ThemeHelpers;

/**
 * Progress bar that can be shown as overlay on certain activity.
 */
public class ProgressView extends FrameLayout {
    public TextView txtView = null;
    public ProgressBar progress = null;
    public LinearLayout ll = null;
    public boolean visible = false;


    //region Inits

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion


    //region Public methods

    /**
     * Hide progress
     */
    public final void hide() {
        // All child views and references are dropped, so show always rebuilds from scratch.
        this.visible = false;
        this.ll = null;
        this.progress = null;
        this.txtView = null;
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * This method is used to show progress bar
     */
    public final void showDefault() {
        // Uses the default background colour and the default bar and text colour.
        show(ContextCompat.getColor(getContext(), 2131101314), // progress view background
                ThemeHelpers.resolveThemeColor(getContext(), 2130969085,
                        2131100297)); // progress bar color and text color
    }

    /**
     * This method is used to show progress bar
     *
     * @param bgColor       Background color of the progress activity
     * @param barTextColor  Progress bar and text color of the progress activity
     */
    public final void show(int bgColor, int barTextColor) {
        // Resetting first keeps repeated show calls from stacking containers.
        this.visible = true;
        this.ll = null;
        this.progress = null;
        this.txtView = null;
        removeAllViews();
        // The view stays hidden while being rebuilt and is made visible only at the end.
        setVisibility(View.GONE);

        // container
        this.ll = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.ll.setLayoutParams(lp);
        this.ll.setGravity(Gravity.CENTER);
        this.ll.setOrientation(LinearLayout.VERTICAL);

        // text view
        this.txtView = (TextView) LayoutInflater.from(getContext())
                .inflate(2131624121, this.ll, false);
        this.txtView.setTextColor(barTextColor);
        // The text view starts hidden, so only the bar shows until something makes the text
        // visible.
        if (this.txtView != null) this.txtView.setVisibility(View.GONE);
        this.ll.addView(txtView);

        // progress bar
        this.progress = (ProgressBar) LayoutInflater.from(getContext())
                .inflate(2131624117, this.ll, false);
        this.progress.setIndeterminate(true);
        this.ll.addView(this.progress);

        // The background is only set when it differs from the default colour. Otherwise the
        // existing background stays.
        if (bgColor != ContextCompat.getColor(getContext(), 2131101314))
            setBackgroundColor(bgColor);

        addView(this.ll);

        setVisibility(View.VISIBLE);
    }

    //endregion

}
