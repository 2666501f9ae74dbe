package com.zalrano.hydrocoach.ui.dailytarget;

/**
 * Host activity callbacks. The fragment sends unchecked only in multiple choice mode.
 */
public interface CupChooserFragment$CupChooserListener {
    public abstract void onCupChecked(int cupId, int cupAmount, boolean isStandard);

    public abstract void onCupUnchecked(int cupId, int cupAmount, boolean isStandard);
}
