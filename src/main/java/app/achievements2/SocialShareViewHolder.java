/*
 * Handles taps on the five social network buttons of the share row. Each matching tap first logs
 * an analytics event with the days the app has been in use, the launch count and a network label,
 * and then opens that network's page. Because of this order, the event is already recorded if
 * opening the page fails.
 */
package app.achievements2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsHelper;
import app.prefs2.AppPreferences;

import com.zalrano.hydrocoach.R;
import com.google.common.util.concurrent.IntentAndWeightHelpers;

public final class SocialShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public SocialShareViewHolder(View view) {
        super(view);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The adapter registers this holder on all five buttons, so the clicked view's id picks
        // the branch, and any other id does nothing.
        int id = view.getId();
        if (id == R.id.onboarding_social_facebook_button) {
            // The preference and analytics lookups all use the tapped button's context, and the
            // network label is the only logging argument that changes between the five branches.
            AnalyticsHelper.initInstance(view.getContext()).logSocialLink(AppPreferences.getInstance(view.getContext()).getDaysInUse(), AppPreferences.getInstance(view.getContext()).getAppLaunchCount(), "facebook");
            IntentAndWeightHelpers.openFacebookPage(view.getContext());
            return;
        }
        if (id == R.id.onboarding_social_instagram_button) {
            AnalyticsHelper.initInstance(view.getContext()).logSocialLink(AppPreferences.getInstance(view.getContext()).getDaysInUse(), AppPreferences.getInstance(view.getContext()).getAppLaunchCount(), "instagram");
            IntentAndWeightHelpers.openInstagramPage(view.getContext());
            return;
        }
        if (id == R.id.onboarding_social_twitter_button) {
            AnalyticsHelper.initInstance(view.getContext()).logSocialLink(AppPreferences.getInstance(view.getContext()).getDaysInUse(), AppPreferences.getInstance(view.getContext()).getAppLaunchCount(), "twitter");
            IntentAndWeightHelpers.openTwitterPage(view.getContext());
            return;
        }
        if (id == R.id.onboarding_social_pinterest_button) {
            AnalyticsHelper.initInstance(view.getContext()).logSocialLink(AppPreferences.getInstance(view.getContext()).getDaysInUse(), AppPreferences.getInstance(view.getContext()).getAppLaunchCount(), "pinterest");
            // These last two buttons pass their profile address to IntentAndWeightHelpers.openUrl. The first three each
            // call their own IntentAndWeightHelpers method.
            IntentAndWeightHelpers.openUrl(view.getContext(), "https://www.pinterest.com/exampleapp");
            return;
        }
        // This last branch needs no return because nothing follows it.
        if (id == R.id.onboarding_social_tiktok_button) {
            AnalyticsHelper.initInstance(view.getContext()).logSocialLink(AppPreferences.getInstance(view.getContext()).getDaysInUse(), AppPreferences.getInstance(view.getContext()).getAppLaunchCount(), "tiktok");
            IntentAndWeightHelpers.openUrl(view.getContext(), "https://tiktok.com/@exampleapp");
        }
    }
}
