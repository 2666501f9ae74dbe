package com.zalrano.hydrocoach.ui.dailytarget;

import android.animation.ValueAnimator;

/**
 * Applies one animated alpha to both description views so they fade together.
 */
final class CupChooserFragment$3 implements ValueAnimator.AnimatorUpdateListener {

	final CupChooserAdapter$ViewHolder holder;
	
	CupChooserFragment$3(CupChooserAdapter$ViewHolder viewholder) {
		holder = viewholder;
	}

	public final void onAnimationUpdate(ValueAnimator animator) {
		 holder.txtDescriptionLeft.setAlpha(((Float) animator.getAnimatedValue()).floatValue());
         holder.txtDescriptionRight.setAlpha(((Float) animator.getAnimatedValue()).floatValue());
	}
}
