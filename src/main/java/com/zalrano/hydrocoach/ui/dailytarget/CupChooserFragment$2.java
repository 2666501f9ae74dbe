package com.zalrano.hydrocoach.ui.dailytarget;

import android.animation.ValueAnimator;
import android.util.TypedValue;

/**
 * Applies the animated float as the cup size text size in pixels, the same unit as
 * getDimensionPixelSize.
 */
final class CupChooserFragment$2 implements ValueAnimator.AnimatorUpdateListener {

	final CupChooserAdapter$ViewHolder holder;
	
	CupChooserFragment$2(CupChooserAdapter$ViewHolder viewholder) {
		holder = viewholder;
	}

	public final void onAnimationUpdate(ValueAnimator animator) {
		holder.txtCupSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Float) animator.getAnimatedValue()).floatValue());
	}
}
