/*
 * Drives the goal-reached dialog's star animation. Each update reads the animator's current value
 * and applies it as both the X and Y scale of one star, or of all five, depending on the type
 * chosen at construction.
 */
package app.diary;

import android.animation.ValueAnimator;

public final class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	public final int type;
	public final GoalReachedDialog owner;

	public ScaleAnimatorListener(final GoalReachedDialog owner, final int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		float scale = 0.0f;
		switch (type) {
			case 0:
				owner.getClass();
				// The cast requires a float-valued animator. A value of zero or below is skipped,
				// so the star keeps its last positive scale rather than collapsing.
				scale = (float) animation.getAnimatedValue();
				if (scale > 0.0f) {
					owner.star1.setScaleX(scale);
					owner.star1.setScaleY(scale);
				}
				break;
			case 1:
				owner.getClass();
				scale = (float) animation.getAnimatedValue();
				if (scale > 0.0f) {
					owner.star2.setScaleX(scale);
					owner.star2.setScaleY(scale);
				}
				break;
			case 2:
				owner.getClass();
				scale = (float) animation.getAnimatedValue();
				if (scale > 0.0f) {
					owner.star3.setScaleX(scale);
					owner.star3.setScaleY(scale);
				}
				break;
			case 3:
				owner.getClass();
				scale = (float) animation.getAnimatedValue();
				if (scale > 0.0f) {
					owner.star4.setScaleX(scale);
					owner.star4.setScaleY(scale);
				}
				break;
			case 4:
				owner.getClass();
				scale = (float) animation.getAnimatedValue();
				if (scale > 0.0f) {
					owner.star5.setScaleX(scale);
					owner.star5.setScaleY(scale);
				}
				break;
			// Any type outside 0 to 4 scales all five stars together with the same value.
			default:
				owner.getClass();
				scale = (float) animation.getAnimatedValue();
				if (scale > 0.0f) {
					owner.star1.setScaleX(scale);
					owner.star1.setScaleY(scale);
					owner.star2.setScaleX(scale);
					owner.star2.setScaleY(scale);
					owner.star3.setScaleX(scale);
					owner.star3.setScaleY(scale);
					owner.star4.setScaleX(scale);
					owner.star4.setScaleY(scale);
					owner.star5.setScaleX(scale);
					owner.star5.setScaleY(scale);
				}
				break;
		}
	}
}
