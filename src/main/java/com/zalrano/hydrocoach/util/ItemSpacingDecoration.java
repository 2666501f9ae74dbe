/*
 * Pads every RecyclerView item equally on all four sides.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Eight density-independent pixels around each list item.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ItemSpacingDecoration(Context context) {
        // Converts dp to px: at density 2.0, 8 dp is 16 px, rounded once here.
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Both neighbours add their offset, so the gap between two items is twice the space.
        outRect.set(space, space, space, space);
    }
}
