package app.dialogs;


import app.prefs.PromoCodeFragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;


import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;

import app.diary.DiaryDayDrinkLogsFragment;
import app.analytics.AnalyticsHelper;

/**
 * Click listener shared by several unrelated views; {@code kind} selects the action.
 */
public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Selects which case of onClick runs. Values 0, 4 and 6 to 9 have their own case (the library
     * kinds live in SwitchClickListenerLibraryKinds); any other value
     * falls to the default case.
     */
    public final int kind;
    /**
     * Must be the type that the chosen case casts to. A mismatched pair only fails at click time,
     * with a ClassCastException.
     */
    public final Object target;

    public SwitchClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The cases share nothing; each one reads only its own target and returns.
     */
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Runs the same validation as the Done key on the input. The dialog closes only if
                // the value is accepted.
                WeightChooserDialogFragment.applyVolumeInput((WeightChooserDialogFragment) this.target);
                return;
            case 4:
                // Only tagged views carry a partner id (the row of a partner app). The click shows the
                // row's container and has the day page (DiaryPage.setNote) start that partner's sync.
                if (view != null && view.getTag() != null) {
                    DiaryDayDrinkLogsFragment logsFragment = (DiaryDayDrinkLogsFragment) this.target;
                    // With no listener the click is ignored and the container stays hidden.
                    if (logsFragment.host != null) {
                        View findViewById = view.findViewById(R.id.id_message_container);
                        findViewById.setVisibility(View.VISIBLE);
                        String valueOf = String.valueOf(view.getTag());
                        logsFragment.host.setNote(valueOf);
                    }
                }

                return;
            case 6:
                String str = DeleteDataActivity.TAG;
                ((DeleteDataActivity) this.target).startDeletion();
                return;
            case 7:
                PromoCodeFragment.applyPromoCode((PromoCodeFragment) this.target);
                return;
            case 8:
                // The clicked view must be a ViewGroup tagged with a String. Clicks that arrive
                // during an animation are dropped so two transitions don't overlap.
                RemindingTimesActivity remindingTimesActivity = (RemindingTimesActivity) this.target;
                if (!remindingTimesActivity.animating) {
                    String str2 = (String) view.getTag();
                    // Tapping the group that is already selected collapses it; tapping any other
                    // group expands it.
                    if (str2.equals(remindingTimesActivity.selectedTag)) {
                        remindingTimesActivity.collapseGroup((ViewGroup) view, true);
                    } else {
                        remindingTimesActivity.expandGroup((ViewGroup) view, true);
                    }
                }

                return;
            case 9:
                ((PublicProfileActivity) this.target).photoDialogShown = true;
                AnalyticsHelper.initInstance(view.getContext()).logEvent(null, "voted_change_profile_img");
                Toast.makeText(view.getContext(), (int) R.string.profile_feature_vote_thanks, Toast.LENGTH_LONG).show();
                return;
            // Also reached by any kind value not listed above.
            default:
                int i8 = AchievementCheckerActivity.DEFAULT_FLAG;
                ((AchievementCheckerActivity) this.target).startCheck();
                return;
        }
    }
}
