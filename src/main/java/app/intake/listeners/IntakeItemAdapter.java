/*
 * Cup size adapter for the intake screen that also holds the activity; the base adapter gets it as
 * its context.
 */
package app.intake.listeners;

import app.dispatch.CupSizeAdapter;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class IntakeItemAdapter extends CupSizeAdapter {

    public final IntakeActivity activity;

    public IntakeItemAdapter(IntakeActivity activity, IntakeActivity context, int res,
            boolean isReordering) {
        super(context, res, isReordering);
        this.activity = activity;
    }

}
