package com.zalrano.hydrocoach.share.sync;

import android.view.View;
import android.view.ViewGroup;

public class DurationFormatter {

    /**
     * Sets the same margin on all four sides of a view that sits in a layout with margins.
     */
    public static void applyMargin(View view, int margin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
        }
    }
}
