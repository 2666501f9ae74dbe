/*
 * Snackbar callback that switches the subscribe screen's bottom margin between two values the
 * screen holds: raisedBottomMargin while the snackbar is up, bottomMargin afterwards.
 */
package subscribe;

import com.google.android.material.snackbar.Snackbar;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

/**
 * Lifts the subscribe screen's bottom container while its snackbar is shown and puts it back when
 * the snackbar is dismissed.
 */
public final class SnackbarListener extends Snackbar.Callback {
    public final SubscribeActivity activity;

    public SnackbarListener(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShown(Snackbar snackbar) {
        activity.setBottomMargin(activity.raisedBottomMargin);
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // The dismiss event is not examined, so a swipe, a timeout or a replacement all restore
        // the margin.
        activity.setBottomMargin(activity.bottomMargin);
    }
}
