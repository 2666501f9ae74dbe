/*
 * Turns SortedList change notifications into redraws of a pie view. Subclasses supply compare,
 * areContentsTheSame and areItemsTheSame, while this class only invalidates the view.
 */
package com.zalrano.hydrocoach.share.hydrationpie;

import android.view.View;

import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

/**
 * The sorted list of a pie's drinks: each change of the list redraws the pie; the order and the
 * comparison of drinks are the subclass's.
 */
public abstract class HydrationItemCallback extends SortedList.Callback<IntakeEntry> {
    /**
     * The view redrawn on every change. Positions and counts are ignored, so any change redraws
     * the whole pie.
     */
    private final View pie;

    public HydrationItemCallback(View pie) {
        this.pie = pie;
    }

    @Override
    public void onInserted(int position, int count) {
        // invalidate only schedules a redraw, so several changes in a row still lead to a single
        // draw on the next frame.
        pie.invalidate();
    }

    @Override
    public void onRemoved(int position, int count) {
        pie.invalidate();
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        pie.invalidate();
    }

    @Override
    public void onChanged(int position, int count) {
        pie.invalidate();
    }
}
