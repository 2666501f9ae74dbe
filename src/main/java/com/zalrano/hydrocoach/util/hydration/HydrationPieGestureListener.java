/*
 * Turns gesture callbacks into clicks for HydrationPieOpti: onDown claims each down so the
 * detector keeps tracking, and a single tap clicks only when the pie flagged its down as inside
 * the circle.
 */
package com.zalrano.hydrocoach.util.hydration;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class HydrationPieGestureListener extends
		GestureDetector.SimpleOnGestureListener {

	final HydrationPieOpti pie;

	/**
	 * constructor for gesture listener
	 */
	HydrationPieGestureListener(final HydrationPieOpti pie) {
		this.pie = pie;
	}

	/**
	 * on down
	 */
	@Override
	public final boolean onDown(final MotionEvent e) {
		return true;
	}

	/**
	 * single tap
	 */
	@Override
	public final boolean onSingleTapUp(final MotionEvent e) {
		if (e != null) {
			if (pie.mTouchedInCircle) {
				pie.performClick();
				return true;
			}
		}
		return false;
	}

}
