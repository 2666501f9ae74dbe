/*
 * Serves as one click listener for many screens: the constructor fixes an integer kind and an
 * untyped target, and onClick casts the target to the class that kind expects before acting on it.
 * Nothing checks the pairing, so a target of the wrong type for its kind throws ClassCastException
 * on the first click. Most branches hand off to a method of the target. The others start a
 * subscription screen, reset intake state, toggle the navigation drawer or record a vote.
 */
package app.elteren.pages;

import app.diary.DiaryFragment;
import app.analytics.AnalyticsHelper;
import validation.IntakeStore;
import app.intake.listeners.ColorPickerListener;
import app.intake.listeners.FactorChooserDialog;
import com.google.android.material.snackbar.Snackbar;
import app.team.TeamFragment;
import app.numberinput.NumberInputDialogFragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.BaseDrawerActivity;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.intake.CupColorPicker;
import com.zalrano.hydrocoach.ui.intake.CupsActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

public final class ClickHandler implements View.OnClickListener {
    // Handles clicks of several screens; kind selects the target's action
    public final int kind;
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                int intValue3 = InitialSyncActivity.UNSET;
                ((InitialSyncActivity)target).checkAuthentication();
                return;
            case 1:
                // A picker without a listener ignores the click.
                ColorPickerListener cl = ((CupColorPicker)target).listener;
                if(cl != null)
                    cl.onMoreColorsClicked(v);
                return;
            case 2:
                intValue3 = CupsActivity.defaultCode;
                CupsActivity cp = (CupsActivity)target;
                // Opens the subscription screen for result with request code 1049, so the reply
                // comes back to the cups screen's onActivityResult.
                Intent upgradeIntent = SubscribeActivity.createIntent(cp, 1, 18);
                cp.startActivityForResult(upgradeIntent, 1049);
                return;
            case 3:
                ((FactorChooserDialog)target).confirmInput();
                return;
            case 4:
                IntakeActivity ia = (IntakeActivity)target;
                Snackbar snackbar = ia.snackbar;
                if(snackbar!=null) {
                    // Resets the custom time choice before dismissing, and only when a snackbar is
                    // showing; with none, the click changes nothing.
                    ia.intakeTimeMillis = -5364666000000L;
                    ia.useCustomTime = false;
                    snackbar.dismiss();
                }
                return;
            case 5:
                StatisticActivity sa = (StatisticActivity)target;
                // The perk id depends on the statistic page interval: 20 gives 27, 30 gives 28,
                // and any other interval, say 7, keeps 29. The dialog is dismissed only after the
                // subscription screen has been started.
                int teamPerk = 29;

                if(sa.pageInterval == 20)
                    teamPerk = 27;
                if(sa.pageInterval == 30)
                    teamPerk = 28;

                Intent intent = SubscribeActivity.createIntent(sa, 3, teamPerk);
                sa.startActivityForResult(intent, 1045);

                sa.dismissDialog();
                return;
            case 6:
                ((TeamFragment)target).copyTeamLink();
                return;
            case 7:
                ((NumberInputDialogFragment)target).confirmInput();
                return;
            case 8:
                ((IntakeStore)target).inputLayout.setError(null);
                return;
            case 9:
                boolean handledInternally = false;

                BaseDrawerActivity maa = ((MainActivity)target);
                Drawer tv = maa.drawer;

                // Without a drawer the click does nothing.
                if(tv != null) {
                    // The drawer belongs to this main screen.
                    MainActivity act = (MainActivity) maa;
                    if (act != null) {
                        if (act.drawer != null) {
                            // The diary fragment may consume the click through
                            // showPageIfUnlocked(true); only a false result or a missing fragment
                            // falls back to toggling the drawer.
                            DiaryFragment df = act.diaryFragment;
                            if (df != null)
                                handledInternally = df.showPageIfUnlocked(true);
                        }
                    }

                    if (!handledInternally) {
                        // An open drawer takes the first call. A closed one takes the second.
                        if (maa.drawer.isDrawerOpen()) {
                            maa.drawer.closeDrawer();
                        } else {
                            maa.drawer.openDrawer();
                        }
                    }
                }
                return;
            // Every kind other than 0 to 9 lands here and expects an AccountActivity target: it
            // marks the snackbar action shown, logs the vote event without parameters and confirms
            // with a long toast.
            default:
                ((AccountActivity)target).snackbarActionShown = true;
                AnalyticsHelper.initInstance(v.getContext()).logEvent(null ,"voted_change_profile_img");
                Toast.makeText(v.getContext(), R.string.profile_image_send_event_voted, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
