/*
 * Shows an animated integer as a formatted volume in the owning fragment's goal text on each
 * animation frame. Each frame is converted to a long volume and handed to VolumeFormatter.
 */
package app.elteren.pages;

import android.animation.ValueAnimator;

import app.format.VolumeFormatter;
import units.UnitConverter;
import units.UnitType;

/**
 * Text view updater with boxed amount.
 *
 */
public final class AmountTextUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ElteRenFinishFragment owner;
    public final UnitType unit;
    public final int multiplier;
    public final int decimals;

    public AmountTextUpdater(ElteRenFinishFragment owner, UnitType unit, int multiplier, int decimals) {
        this.owner = owner;
        this.unit = unit;
        this.multiplier = multiplier;
        this.decimals = decimals;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final ElteRenFinishFragment obj = this.owner;

        // The animator must be built with int values, because this cast fails on any other boxed
        // type.
        final Integer animatedValue = (Integer) animation.getAnimatedValue();

        if (animatedValue != null && obj.goalValueText != null && obj.isAdded()) {
            long goal;
            if (this.unit == UnitType.US) {
                goal = UnitConverter.fromUsValue(animatedValue);
            } else {
                // The cast to long comes before the multiplications, so the product cannot
                // overflow int. For example, 3 with multiplier 2 gives 6,000,000.
                goal = (long) animatedValue * 1000 * 1000 * this.multiplier;
            }
            obj.goalValueText.setText(VolumeFormatter.format(goal, this.unit, obj.getContext(), true, true, decimals));
        }
    }
}
