/*
 * Handles a click on a dialog button or list item for many different screens, picking the branch
 * by the kind number given at construction and casting target to the type that branch needs.
 * Branches variously log an analytics event built from the stored launch statistics, hand a result
 * back to the opener, open an outside page or app, or write a setting, and many end by dismissing
 * the dialog. Branches 2 and 10 instead hide the keyboard and null the pending value without
 * calling dismiss. A kind with no branch of its own reaches the default, which expects a
 * MainActivity.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import reminder2.ReminderWindow;
import app.diary.DiaryPage;
import app.diary.DiaryPageController;
import app.diary.GoalReachedDialog;
import app.intake.listeners.FactorChooserDialog;
import logging.ErrorLogger;
import app.numberinput.NumberInputDialogFragment;
import app.prefs.RootPrefFragment;
import app.prefs.SoundAndNotificationFragment;
import app.prefs2.AppPreferences;
import app.gartatra.LikeAppDialogFragment;
import app.team.TeamPromoHost;
import org.joda.time.Interval;
import units.AmountFormatter;
import units.UnitType;
import util.ValueUtils;
import app.util3.AppHelper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.google.common.util.concurrent.IntentAndWeightHelpers;

import org.joda.time.DateTime;

public final class ClickActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * kind selects the branch in onClick; target must match the type cast in that branch, or
     * onClick throws ClassCastException.
     */
    public ClickActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.kind) {
            // Negative button of the lifestyle chooser: sends result code 0 with an empty intent
            // to the target fragment and clears the target, so the kind 0 dismiss listener, if it
            // runs later, finds no target and sends nothing more. Nothing happens when the target
            // fragment or the activity is null.
            case 0:
                LifestyleChooserDialog lifestyleChooser = (LifestyleChooserDialog) target;
                if (lifestyleChooser.getTargetFragment() == null || lifestyleChooser.getActivity() == null) {
                    return;
                }
                Intent data = new Intent();
                int requestCode = lifestyleChooser.getTargetRequestCode();
                lifestyleChooser.getTargetFragment().onActivityResult(requestCode, 0, data);
                lifestyleChooser.setTargetFragment(null, 0);
                return;
            case 1:
                GoalReachedDialog goalReachedDialog = (GoalReachedDialog) target;
                goalReachedDialog.getClass();
                // falls back to the generic share intent unless the progress could be shared
                boolean shared = false;
                try {
                    // Both event logs sit inside the try, so a failure while logging also ends in
                    // the generic share fallback below.
                    AnalyticsHelper initInstance = AnalyticsHelper.initInstance(goalReachedDialog.getContext());
                    AnalyticsUser launchStatistics = AppPreferences.getInstance(goalReachedDialog.requireContext()).getLaunchStatistics();
                    initInstance.getClass();
                    Bundle bundle = new Bundle();
                    AnalyticsHelper.putLaunchCountParams(launchStatistics, bundle);
                    initInstance.logEvent(bundle, "goal_reached_dialog_share_touched");
                    initInstance.logShare("day", "goal_reached");
                    // These defaults stay when the target fragment is missing or not a
                    // DiaryPageController; day then remains null, the check below fails and the
                    // fallback share is used.
                    long amount = 0;
                    long sumAmount = 0;
                    ReminderWindow day = null;
                    UnitType unitType = null;
                    if (goalReachedDialog.getTargetFragment() != null && (goalReachedDialog.getTargetFragment() instanceof DiaryPageController)) {
                        DiaryPage page = ((DiaryPageController) goalReachedDialog.getTargetFragment()).getPage();
                        sumAmount = DailySummary.getSumAmountSafely(page.getDrinkSummary(), page.getProfile());
                        amount = page.getTime();
                        day = page.getDay();
                        unitType = UserProfile.getUnitTypeSafely(page.getProfile());
                    }
                    // Builds the progress text only when amount is at least sumAmount; for example
                    // amount 2000 with sumAmount 2500 skips it and falls back.
                    if (amount >= sumAmount && day != null) {
                        Interval dayStatus = day.nextWindow;
                        AmountFormatter amountFormatter = new AmountFormatter(unitType);
                        String formattedAmount = amountFormatter.format(amount);
                        String formattedSum = amountFormatter.format(sumAmount);
                        // The message depends on the day window. One text is used if the window
                        // contains now. A dated text is used if it does not contain the time
                        // returned by minusDays(1). The third text is used otherwise.
                        String string = dayStatus.containsNow() ? goalReachedDialog.getString(2131952049, formattedAmount, formattedSum, "https://links.example/invite") : (!dayStatus.contains(new DateTime().minusDays(1))) ? goalReachedDialog.getString(2131952048, formattedAmount, formattedSum, DateFormat.getDateFormat(goalReachedDialog.getContext()).format(Long.valueOf(day.startOfToday.getMillis())), "https://links.example/invite") : goalReachedDialog.getString(2131952050, formattedAmount, formattedSum, "https://links.example/invite");
                        // A plain-text send intent wrapped in a chooser, so the user picks the
                        // receiving app; the text holds both formatted amounts.
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.SUBJECT", "Hydro Coach");
                        intent.putExtra("android.intent.extra.TEXT", string);
                        goalReachedDialog.startActivity(Intent.createChooser(intent, goalReachedDialog.getString(2131952047)));
                        shared = true;
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                // Reached on any path that did not set shared, including exceptions; it still
                // needs a context, and the dialog is dismissed in every case.
                if (!shared && goalReachedDialog.getContext() != null) {
                    Intent createShareIntent = IntentAndWeightHelpers.createAppShareIntent(goalReachedDialog.getContext());
                    goalReachedDialog.startActivity(createShareIntent);
                }
                dialog.dismiss();
                return;
            case 2:
                // Cancel for the factor chooser: hides the keyboard on the amount field and nulls
                // selectedFactor, without dismissing.
                FactorChooserDialog factorChooserDialog = (FactorChooserDialog) target;
                ValueUtils.hideKeyboard(factorChooserDialog.amountInput);
                factorChooserDialog.selectedFactor = null;
                return;
            case 3:
                String str = PrefActivity.TAG;
                PrefActivity prefActivity = (PrefActivity) target;
                prefActivity.getClass();
                // The dialog is dismissed before the preferences activity resumes its content.
                dialog.dismiss();
                prefActivity.onResumeContent();
                return;
            case 4:
                RootPrefFragment rootPrefFragment = (RootPrefFragment) target;
                // which is the picked row of a link list: rows 0 to 6 each open a different
                // outside page, and any other row does nothing.
                switch (which) {
                    case 0:
                        IntentAndWeightHelpers.openTwitterPage(rootPrefFragment.getActivity());
                        break;
                    case 1:
                        IntentAndWeightHelpers.openUrl(rootPrefFragment.getActivity(), "https://tiktok.com/@sampleapp");
                        break;
                    case 2:
                        IntentAndWeightHelpers.openInstagramPage(rootPrefFragment.getActivity());
                        break;
                    case 3:
                        IntentAndWeightHelpers.openFacebookPage(rootPrefFragment.getActivity());
                        break;
                    case 4:
                        IntentAndWeightHelpers.openUrl(rootPrefFragment.getActivity(), "https://www.pinterest.com/sampleapp");
                        break;
                    case 5:
                        Activity activity = rootPrefFragment.getActivity();
                        if (activity == null) {
                            break;
                        } else {
                            try {
                                // Tries the app-specific URI first; if starting it throws, for
                                // example when no app can handle it, the same channel opens as a
                                // web address.
                                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube.com/channel/SAMPLE_CHANNEL_ID")));
                                break;
                            } catch (Exception unused) {
                                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/channel/SAMPLE_CHANNEL_ID")));
                                break;
                            }
                        }
                    case 6:
                        FragmentActivity activity2 = rootPrefFragment.getActivity();
                        if (activity2 == null) {
                            break;
                        } else {
                            try {
                                // Same pattern for the store listing: the store scheme first, then
                                // the web address if opening it throws.
                                IntentAndWeightHelpers.openUrl(activity2, "market://details?id=".concat("com.zalrano.hydrocoach"));
                                break;
                            } catch (Exception unused2) {
                                IntentAndWeightHelpers.openUrl(activity2, "https://play.google.com/store/apps/details?id=".concat("com.zalrano.hydrocoach"));
                                break;
                            }
                        }
                    default:
                        rootPrefFragment.getClass();
                        break;
                }
                return;
            case 5:
                SoundAndNotificationFragment soundAndNotificationFragment = (SoundAndNotificationFragment) target;
                soundAndNotificationFragment.getClass();
                // The LED choice is saved as the picked row index under the led child of the
                // notification preferences, and the matching preference summary is refreshed with
                // the same index.
                AppHelper.notificationPrefsRef().child("led").setValue(which);
                soundAndNotificationFragment.updateLedColorSummary(soundAndNotificationFragment.findPreference(soundAndNotificationFragment.getString(2131952351)), which);
                dialog.dismiss();
                return;
            case 6:
                ProActivity proActivity = (ProActivity) target;
                proActivity.getClass();
                dialog.dismiss();
                // Both pro screens end the same way: result code -1 with the purchased sku extra
                // set to the upgrade product, then finish, so a caller that started them for a
                // result receives it.
                Intent intent2 = new Intent();
                intent2.putExtra("pro.purchased.sku", "pro_upgrade");
                proActivity.setResult(-1, intent2);
                proActivity.finish();
                return;
            case 7:
                ProDiscountActivity proDiscountActivity = (ProDiscountActivity) target;
                proDiscountActivity.getClass();
                dialog.dismiss();
                Intent intent3 = new Intent();
                intent3.putExtra("pro.purchased.sku", "pro_upgrade");
                proDiscountActivity.setResult(-1, intent3);
                proDiscountActivity.finish();
                return;
            case 8:
                LikeAppDialogFragment likeAppDialogFragment = (LikeAppDialogFragment) target;
                // Only an analytics event is recorded here, using goal-reached parameters; no
                // preference or screen state changes.
                AnalyticsHelper initInstance2 = AnalyticsHelper.initInstance(likeAppDialogFragment.getContext());
                AnalyticsUser launchStatistics2 = AppPreferences.getInstance(likeAppDialogFragment.requireContext()).getLaunchStatistics();
                initInstance2.getClass();
                Bundle bundle2 = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics2, bundle2);
                initInstance2.logEvent(bundle2, "like_app_dialog_canceled");
                dialog.dismiss();
                return;
            case 9:
                TeamPromoHost teamPromoHost = (TeamPromoHost) target;
                AnalyticsHelper initInstance3 = AnalyticsHelper.initInstance(teamPromoHost.getContext());
                AnalyticsUser launchStatistics3 = AppPreferences.getInstance(teamPromoHost.requireContext()).getLaunchStatistics();
                initInstance3.getClass();
                Bundle bundle3 = new Bundle();
                AnalyticsHelper.putUserParams(launchStatistics3, bundle3);
                initInstance3.logEvent(bundle3, "team_promo_dialog_start_pressed");
                // Only when hosted in MainActivity does this set its stateFlag and select drawer
                // item 41; in any other activity only the event is logged.
                if (teamPromoHost.getActivity() instanceof MainActivity) {
                    ((MainActivity) teamPromoHost.getActivity()).stateFlag = true;
                    ((MainActivity) teamPromoHost.getActivity()).drawer.setSelection(41, true);
                }
                dialog.dismiss();
                return;
            case 10:
                // Same cancel pattern as kind 2, for the number input dialog: hides the keyboard
                // and nulls enteredValue without dismissing.
                NumberInputDialogFragment numberInputDialogFragment = (NumberInputDialogFragment) target;
                ValueUtils.hideKeyboard(numberInputDialogFragment.input);
                numberInputDialogFragment.enteredValue = null;
                return;
            case 11:
                BaseActivity baseActivity = (BaseActivity) target;
                // Tries to open the separate package's launcher activity; any exception while
                // starting it is ignored, and this activity finishes either way.
                PackageManager packageManager = baseActivity.getPackageManager();
                try {
                    baseActivity.startActivity(packageManager.getLaunchIntentForPackage("com.zalrano.hydrocoach.pro"));
                } catch (Exception unused3) {
                }
                baseActivity.finish();
                return;
            default:
                // Default branch expects a MainActivity: it logs the ads question touch, then
                // opens the subscribe screen for a result with request code 1040, passing 4 and 22
                // as given.
                String str2 = MainActivity.TAG;
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.getClass();
                AnalyticsHelper initInstance4 = AnalyticsHelper.initInstance(mainActivity);
                AnalyticsUser launchStatistics4 = AppPreferences.getInstance(mainActivity).getLaunchStatistics();
                initInstance4.getClass();
                Bundle bundle4 = new Bundle();
                AnalyticsHelper.putLaunchCountParams(launchStatistics4, bundle4);
                initInstance4.logEvent(bundle4, "touch_why_ads");
                mainActivity.startActivityForResult(SubscribeActivity.createIntent(mainActivity, 4, 22), 1040);
                dialog.dismiss();
                return;
        }
    }
}
