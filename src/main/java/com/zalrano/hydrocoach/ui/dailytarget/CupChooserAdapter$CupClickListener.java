package com.zalrano.hydrocoach.ui.dailytarget;

import android.view.View;

public interface CupChooserAdapter$CupClickListener {
    /**
     * recentlySelectedPosition is GridView.INVALID_POSITION when nothing has been selected yet.
     */
    public abstract void onCupClicked(View view, int recentlySelectedPosition, int newSelectedPosition, int cupId, int cupAmount, boolean isStandard);

    public abstract void onDeleteCupClicked(View view, int position, int cupId, int cupAmount, boolean isStandard);
}
