/*
 * When the intake screen's exit animation ends, marks the activity as ready to close. If the
 * activity's result is already set, it finishes right away; otherwise only the flag is left for
 * the activity's own code.
 */
package app.intake.listeners;

import android.animation.Animator;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class ExitAnimationListener implements Animator.AnimatorListener {
    public final IntakeActivity activity;

    public ExitAnimationListener(IntakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        /* empty */
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        /* empty */
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        /* empty */
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.finishWhenDone = true;
        if (activity.resultSet) {
            activity.finish();
        }
    }
}
