/*
 * Turns a slider position into an amount on the CupActivity held as target. It updates the
 * activity's amount, its amount text and the cup image's fill level. US units go through
 * UnitConverter.fromUsValue; metric amounts are whole steps.
 */
package inputs;

import android.widget.SeekBar;

import com.zalrano.hydrocoach.ui.intake.CupActivity;

import app.work.CupIconRenderer;
import units.UnitConverter;
import units.UnitType;

/**
 * The amount slider of the drink editor (kind 1, target CupActivity): a user move sets the amount
 * to the slider's step (the inverse of CupActivity.toProgress: progress 0 is one step) and redraws
 * the amount and the cup's fill level.
 */
public final class AmountSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int kind;

    public AmountSeekBarListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code is ignored, so setting the slider from the activity's amount does
        // not write back into that amount.
        if (!fromUser) {
            return;
        }
        CupActivity activity = (CupActivity) target;
        long amount;
        if (activity.unitType == UnitType.US) {
            amount = UnitConverter.fromUsValue(progress + 1);
        } else {
            // The metric step grows tenfold once maxAmount reaches 100,000,000. With maxAmount
            // 50,000,000 the step is 1,000,000, so progress 4 gives 5,000,000.
            long step = activity.maxAmount >= 100 * 1000 * 1000 ? 10 * 1000 * 1000 : 1000 * 1000;
            amount = (progress + 1) * step;
        }
        // Capped at maxAmount, so the last slider step never goes past the cup's limit. The text
        // and the fill level below both use this capped value.
        activity.amount = Math.min(amount, activity.maxAmount);
        activity.amountText.setText(activity.plainFormatter.format(activity.amount));
        activity.cupImage.setImageLevel(CupIconRenderer.getFillLevel(activity.maxAmount, activity.cupType.minLevel, activity.cupType.maxLevel, activity.amount));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
