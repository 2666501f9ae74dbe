/*
 * Serves as one cancel handler shared by several screens, choosing its action by kind and casting
 * target to the type that kind expects. Kind 0 resumes the settings activity's content. Kinds 1
 * and 2 finish a purchase activity with RESULT_OK and a "pro_upgrade" sku extra. Kinds 3 to 6 log
 * a dialog-cancel event and dismiss, and kind 7 sends a partner connection screen's host home. A
 * target of the wrong type fails with ClassCastException at cancel time.
 */
package app.prefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.multiplex.ComponentAdapter;
import app.bratevel.NoResolutionClickListener;
import app.bratevel.PartnerConnector;
import app.prefs2.AppPreferences;
import app.gartatra.FeedbackDialogFragment;
import app.gartatra.LikeAppDialogFragment;
import app.gartatra.RatingDialogFragment;
import app.team.TeamPromoHost;

import com.zalrano.hydrocoach.ui.pref.PrefActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;

public final class PrefCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Kind and target must match; the casts in onCancel depend on it.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                PrefActivity prefActivity = (PrefActivity) this.target;
                prefActivity.onResumeContent();
                return;
            case 1:
                ProActivity proActivity = (ProActivity) this.target;
                // Cancelling still reports a result: RESULT_OK with the purchased sku extra set,
                // the same for both purchase activities.
                Intent intent = new Intent();
                intent.putExtra("pro.purchased.sku", "pro_upgrade");
                proActivity.setResult(-1, intent);
                proActivity.finish();
                return;
            case 2:
                ProDiscountActivity proDiscountActivity = (ProDiscountActivity) this.target;
                Intent intent2 = new Intent();
                intent2.putExtra("pro.purchased.sku", "pro_upgrade");
                proDiscountActivity.setResult(-1, intent2);
                proDiscountActivity.finish();
                return;
            case 3:
                FeedbackDialogFragment feedbackDialogFragment = (FeedbackDialogFragment) this.target;
                AnalyticsHelper initInstance = AnalyticsHelper.initInstance(feedbackDialogFragment.getContext());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(feedbackDialogFragment.requireContext()).getLaunchStatistics();
                initInstance.getClass();
                Bundle bundle = new Bundle();
                // Goal-reached params are attached for the feedback, like-app and rating dialogs,
                // while the team promo case below uses user params.
                AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
                initInstance.logEvent(bundle, "feedback_dialog_canceled");
                dialog.dismiss();
                return;
            case 4:
                LikeAppDialogFragment likeAppDialogFragment = (LikeAppDialogFragment) this.target;
                AnalyticsHelper initInstance2 = AnalyticsHelper.initInstance(likeAppDialogFragment.getContext());
                AnalyticsUser launchStatistics2 = AppPreferences.getInstance(likeAppDialogFragment.requireContext()).getLaunchStatistics();
                initInstance2.getClass();
                Bundle bundle2 = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics2, bundle2);
                initInstance2.logEvent(bundle2, "like_app_dialog_canceled");
                dialog.dismiss();
                return;
            case 5:
                RatingDialogFragment ratingDialogFragment = (RatingDialogFragment) this.target;
                AnalyticsHelper initInstance3 = AnalyticsHelper.initInstance(ratingDialogFragment.getContext());
                AnalyticsUser launchStatistics3 = AppPreferences.getInstance(ratingDialogFragment.requireContext()).getLaunchStatistics();
                initInstance3.getClass();
                Bundle bundle3 = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics3, bundle3);
                initInstance3.logEvent(bundle3, "rating_dialog_canceled");
                dialog.dismiss();
                return;
            case 6:
                TeamPromoHost teamPromoHost = (TeamPromoHost) this.target;
                AnalyticsHelper initInstance4 = AnalyticsHelper.initInstance(teamPromoHost.getContext());
                AnalyticsUser launchStatistics4 = AppPreferences.getInstance(teamPromoHost.requireContext()).getLaunchStatistics();
                initInstance4.getClass();
                Bundle bundle4 = new Bundle();
                AnalyticsHelper.putUserParams(launchStatistics4, bundle4);
                initInstance4.logEvent(bundle4, "team_promo_dialog_canceled");
                dialog.dismiss();
                return;
            default:
                // Kind 7 expects a listener that is in fact a ComponentAdapter whose target is a
                // ConnectionsPrefFragment, and asks that fragment's host to go home; a null
                // listener does nothing.
                NoResolutionClickListener noResolutionClickListener = (NoResolutionClickListener) this.target;
                if (noResolutionClickListener != null) {
                    ((ConnectionsPrefFragment) ((ComponentAdapter) noResolutionClickListener).target).host.onHomeSelected();
                    return;
                }
                return;
        }
    }

    /**
     * The connector argument is not stored; this constructor only fixes kind 7 for the given
     * listener.
     */
    public PrefCancelListener(PartnerConnector partnerConnector, NoResolutionClickListener noResolutionClickListener) {
        this.kind = 7;
        this.target = noResolutionClickListener;
    }

    /**
     * General constructor: kinds 0 to 6 need their matching target type, and any other value falls
     * to the kind 7 branch.
     */
    public PrefCancelListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
