/*
 * Dispatches clicks for several screens through one BaseClickListener, with kind choosing the
 * branch and target holding the screen or holder it acts on. Each branch casts target to the type
 * it expects, so kind and target must be created together. Branches open subscription, profile and
 * friend screens, show info dialogs, start a purchase with a begin_checkout analytics event,
 * return a discount result, reload the team user and open an external address.
 */
package app.diary;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.adapter.IntakeAdapter;
import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.adapter.ProgressItemHolder;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.intake.listeners.DismissDialogListener;
import g6.EnumMappers;
import app.model.ProductSku;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import app.team.TeamFragment;
import app.dispatch2.Dispatcher2;
import units.AmountFormatter;
import units.UnitConverter;
import units.UnitType;
import util.ValueUtils;
import app.clicks.BaseClickListener;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;

import java.util.Locale;

public final class DiaryPieClickHandler extends BaseClickListener {

    /**
     * Selects the branch in onViewClick and so fixes the type target must have.
     */
    public final int kind;

    public final Object target;

    public DiaryPieClickHandler(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override // app.clicks.BaseClickListener
    public final void onViewClick(final View view) {
        switch (this.kind) {
            case 0:
                DiaryDayFragment diaryDayFragment = (DiaryDayFragment) this.target;
                // A fragment detached from its activity ignores the click; otherwise the hosting
                // activity starts the subscription screen with request code 1041, so the activity,
                // not the fragment, receives the result.
                if (diaryDayFragment.getActivity() != null) {
                    diaryDayFragment.getActivity().startActivityForResult(SubscribeActivity.createIntent(view.getContext(), 2, 19), 1041);
                    break;
                }
                break;
            case 1:
                ((CustomGoalActivity) this.target).onBackPressed();
                break;
            case 2:
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(view.getContext());
                CupActivity cupActivity = (CupActivity) this.target;
                String title = cupActivity.getString(2131952014);
                AlertParams alertParams = (AlertParams) alertDialogBuilder.params;
                alertParams.title = title;
                String info1 = cupActivity.getResources().getString(2131952307);
                String info2 = cupActivity.getResources().getString(2131952305);
                Resources resources = cupActivity.getResources();
                AmountFormatter amountFormatter = cupActivity.formatter;
                UnitType unitType = cupActivity.unitType;
                UnitType unitType2 = UnitType.US;
                // US units use the value converted from 12.0, every other unit this fixed default;
                // the same rule is applied again below so the formatted amount and the factor
                // input match. For a non-US unit the message shows format(500000000) and
                // format(applyFactor(50, 500000000)).
                long defaultAmount = 500000000;
                String formattedAmount = amountFormatter.format(unitType == unitType2 ? UnitConverter.fromUsValue(12.0d) : 500000000L);
                // The percent is formatted with the default locale, so its digits follow the
                // user's locale.
                String str = String.format(Locale.getDefault(), "%d", 50);
                AmountFormatter amountFormatter2 = cupActivity.formatter;
                if (cupActivity.unitType == unitType2) {
                    defaultAmount = UnitConverter.fromUsValue(12.0d);
                }
                // Layout: first info line, a blank line, the second info line, then the formatted
                // explanation with the amount, the percent and ValueUtils.applyFactor(50, amount).
                alertParams.message = String.format("%1$s\n\n%2$s\n%3$s", info1, info2, resources.getString(2131952304, formattedAmount, str, amountFormatter2.format(ValueUtils.applyFactor(50, defaultAmount))));
                // Cancelable, so back or an outside tap closes it as well as the OK button.
                alertParams.cancelable = true;
                alertDialogBuilder.setPositiveButton(view.getContext().getString(android.R.string.ok), new DismissDialogListener(1));
                alertDialogBuilder.create().show();
                break;
            case 3:
                // A null view ignores the click; an id other than the two handled ones does
                // nothing.
                if (view != null) {
                    int id = view.getId();
                    if (id != R.id.btn_upgrade) {
                        if (id == R.id.textViewFullPro) {
                            final ProActivity proActivity = (ProActivity) this.target;
                            int i3 = ProActivity.DEFAULT_VALUE;
                            AlertDialogBuilder fullProDialogBuilder = new AlertDialogBuilder(proActivity, 2132017168);
                            fullProDialogBuilder.setMessage(2131952249);
                            ((AlertParams) fullProDialogBuilder.params).cancelable = true;
                            fullProDialogBuilder.setPositiveButton(2131951975, new DismissDialogListener(13));
                            fullProDialogBuilder.create().show();
                        }
                    } else {
                        // The purchase path needs a tag naming a SKU and a user without pro
                        // features. Pro users or an untagged button go to the else branch, which
                        // disables the button and shows an info dialog; a tag that resolves to no
                        // SKU does nothing.
                        if (view.getTag() != null && !UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
                            ProductSku fromSku = ProductSku.fromSku(String.valueOf(view.getTag()));
                            if (fromSku != null) {
                                ProActivity proActivity2 = (ProActivity) this.target;
                                int i4 = ProActivity.DEFAULT_VALUE;
                                proActivity2.setUpgradeButtonEnabled(false);
                                // The count is incremented before it is read back, so the logged
                                // begin_checkout_total_count includes this tap.
                                AppPreferences.getInstance(view.getContext()).incrementCheckoutTotalCount(fromSku);
                                AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(view.getContext());
                                ProActivity proActivity3 = (ProActivity) this.target;
                                int launchProSection = proActivity3.section;
                                int caller = proActivity3.caller;
                                boolean purchasedNoAds = proActivity3.purchasedNoAds;
                                long openMillis = System.currentTimeMillis() - proActivity3.startupMillis;
                                int checkoutTotalCount = AppPreferences.getInstance(view.getContext()).getCheckoutTotalCount(fromSku);
                                AnalyticsUser launchStatistics = AppPreferences.getInstance(view.getContext()).getLaunchStatistics();
                                Bundle bundle = new Bundle();
                                bundle.putString("caller", EnumMappers.screenName(caller));
                                bundle.putString("launch_pro_section", EnumMappers.proFeatureName(launchProSection));
                                bundle.putString("item_id", fromSku.skuId);
                                bundle.putString("item_name", fromSku.getDescription());
                                bundle.putInt("begin_checkout_total_count", checkoutTotalCount);
                                bundle.putBoolean("purchased_no_ads", purchasedNoAds);
                                // Swipe count and selected section are sent as -1 on this path.
                                bundle.putInt("manual_swipe_count", -1);
                                bundle.putInt("selected_pro_section", -1);
                                // Elapsed time since the screen's start is truncated to whole
                                // seconds, e.g. 12,750 ms gives 12.
                                bundle.putInt("seconds_until_begin_checkout", (int) (openMillis / 1000.0f));
                                AnalyticsHelper.putLaunchCountParams(launchStatistics, bundle);
                                analyticsHelper.logEvent(bundle, "begin_checkout");
                                ((ProActivity) this.target).purchaseProduct(fromSku.skuId);
                                break;
                            }
                        } else {
                            ProActivity proActivity4 = (ProActivity) this.target;
                            int i7 = ProActivity.DEFAULT_VALUE;
                            proActivity4.setUpgradeButtonEnabled(false);
                            final ProActivity proActivity5 = (ProActivity) this.target;
                            AlertDialogBuilder infoDialogBuilder = new AlertDialogBuilder(proActivity5, 2132017168);
                            AlertParams infoParams = (AlertParams) infoDialogBuilder.params;
                            infoParams.view = null;
                            infoParams.viewLayoutResId = 2131624028;
                            // Back and outside taps do not close this dialog; bindInfoDialog runs
                            // only after the dialog is created and shown.
                            infoParams.cancelable = false;
                            proActivity5.infoDialog = infoDialogBuilder.create();
                            proActivity5.infoDialog.show();
                            proActivity5.bindInfoDialog();
                            break;
                        }
                    }
                }
                break;
            case 4:
                // Only the OK button returns a result: RESULT_OK with the caller code and the
                // discount data, after which the activity finishes.
                if (view.getId() == R.id.button_ok) {
                    ProDiscountActivity proDiscountActivity = (ProDiscountActivity) this.target;
                    proDiscountActivity.openProView = true;
                    Intent intent = new Intent();
                    intent.putExtra("pro.discount.caller", EnumMappers.toErrorCode(proDiscountActivity.analyticsCaller));
                    proDiscountActivity.proDiscount.addToIntent(intent);
                    proDiscountActivity.setResult(-1, intent);
                    proDiscountActivity.finish();
                }
                break;
            case 5:
                // A null or disabled view ignores the click.
                if (view != null && view.isEnabled()) {
                    TeamFragment teamFragment = (TeamFragment) this.target;
                    teamFragment.fetchCurrentUser();
                }
                break;
            case 6:
                ProgressItemHolder progressItemHolder = (ProgressItemHolder) this.target;
                ItemActionListener purchaseEntity = progressItemHolder.clickListener;
                // Each link must exist: the holder's listener, the adapter's callbacks, a
                // challenge at this position and an attached activity; if any is missing the click
                // does nothing.
                if (purchaseEntity != null) {
                    int adapterPosition = progressItemHolder.getAdapterPosition();
                    IntakeAdapter intakeAdapter = (IntakeAdapter) purchaseEntity.owner;
                    Dispatcher2 itemListener = intakeAdapter.callbacks;
                    if (itemListener != null) {
                        Challenge challenge = intakeAdapter.getChallenge(adapterPosition);
                        if (challenge != null) {
                            TeamFragment teamFragment2 = (TeamFragment) itemListener.target;
                            FragmentActivity activity = teamFragment2.getActivity();
                            if (activity != null) {
                                // Position 0 opens the public profile with request 1092; any other
                                // position opens the friend detail for that challenge's user id
                                // with request 1094.
                                if (adapterPosition == 0) {
                                    FragmentActivity activity2 = teamFragment2.getActivity();
                                    int i11 = PublicProfileActivity.DEFAULT_RESULT_CODE;
                                    teamFragment2.startActivityForResult(new Intent(activity2, (Class<?>) PublicProfileActivity.class), 1092);
                                    break;
                                } else {
                                    FragmentActivity activity3 = teamFragment2.getActivity();
                                    String userId = challenge.getUserId();
                                    int i12 = FriendDetailActivity.DEFAULT_RESULT_CODE;
                                    Intent intent2 = new Intent(activity3, (Class<?>) FriendDetailActivity.class);
                                    intent2.putExtra("fried_user_id", userId);
                                    teamFragment2.startActivityForResult(intent2, 1094);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Any kind outside 0 to 6 lands here and expects a MainActivity: the press is
                // logged, then a fixed external address is opened.
                MainActivity mainActivity = (MainActivity) this.target;
                AnalyticsHelper.initInstance(mainActivity).logEvent(null, "scelta_install_pressed");
                com.google.common.util.concurrent.IntentAndWeightHelpers.openUrl(mainActivity, "https://play.google.com/store/apps/details?id=app.weighttracker.scelta&referrer=utm_source%3Dhydrocoach-android-app%26utm_medium%3Dhydrocoach-android-nav%26utm_campaign%3Dhydrocoach-android-nav");
                break;
        }
    }
}
