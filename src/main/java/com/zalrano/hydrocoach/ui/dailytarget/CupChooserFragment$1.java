package com.zalrano.hydrocoach.ui.dailytarget;

import android.animation.ValueAnimator;

/**
 * Applies the animated ARGB int as the cup size text color.
 */
final class CupChooserFragment$1 implements ValueAnimator.AnimatorUpdateListener {

	final CupChooserAdapter$ViewHolder holder;
	
	CupChooserFragment$1(CupChooserAdapter$ViewHolder viewholder) {
		holder = viewholder;
	}

	public final void onAnimationUpdate(ValueAnimator animator) {
		holder.txtCupSize.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
	}
}
