/*
 * Finishes a fade-out started by DiaryDayDrinkLogsFragment.updateEmptyState by setting the faded
 * view to GONE (8): kind 0 the drink list, any other kind the empty view. Without it the view
 * would stay at alpha 0, still taking space and touches.
 */
package app.diary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class FadeEndListener extends AnimatorListenerAdapter {

    public final int kind;

    public final DiaryDayDrinkLogsFragment owner;

    public FadeEndListener(DiaryDayDrinkLogsFragment diaryDayDrinkLogsFragment, int i) {
        super();
        this.kind = i;
        this.owner = diaryDayDrinkLogsFragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 0:
                this.owner.recyclerView.setVisibility(8);
                break;
            default:
                this.owner.emptyView.setVisibility(8);
                break;
        }
    }
}
