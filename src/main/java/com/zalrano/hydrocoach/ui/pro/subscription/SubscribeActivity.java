/*
 * Shows an upgrade screen with month, year and lifetime options, loads their store prices and runs
 * the purchase, restore and back flows through the billing hooks of its PaywallActivity parent.
 * onCreate binds every view by ID, reads section, caller and discount from the saved state or the
 * launching intent, logs a launch event, wires the listeners and selects the yearly plan.
 * refreshPrices turns the loaded prices and the busy and stalled flags into price text, badges,
 * progress spinners and enabled controls; the billing callbacks clear those flags and call it
 * again. selectPlan and styleOption restyle the options, and showSnackbar shows messages only
 * while the activity is resumed.
 */
package com.zalrano.hydrocoach.ui.pro.subscription;

import app.drink.DrinkTypes;

import app.diary.ItemActionListener;

import subscribe.ClickListener;

import subscribe.SnackbarListener;

import databinding.SubscribeBinding;

import base.CoreActivity;

import app.paywall.PaywallActivity;

import app.analytics.AnalyticsHelper;

import app.analytics.AnalyticsUser;

import app.model.ProductSku;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;

import app.reminder.HydrationState;

import com.google.android.material.snackbar.Snackbar;

import util.ValueUtils;

import views.ViewFinder;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedLinearLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.common.util.concurrent.ThemeHelpers;
import com.revenuecat.purchases.models.StoreProduct;

import g6.EnumMappers;

import java.util.ArrayList;

public class SubscribeActivity extends PaywallActivity {
    /**
     * Assigned in the static block below rather than inline, so it is not a compile-time constant.
     */
    public static final int STATE_NONE;

    static {
        STATE_NONE = 0;
        ValueUtils.makeLogTag("SubscribeActivity");
    }

    /**
     * Discount read from the saved state or the launching intent; it may stay null. When it is
     * present and valid, its SKU replaces the standard lifetime product in refreshPrices.
     */
    public ProDiscount subscription;

    /**
     * Pixel sizes read from dimension resources in onCreate. bottomMargin is put back on the
     * bottom container by onPause through setBottomMargin.
     */
    public int raisedBottomMargin;
    public int bottomMargin;
    /**
     * Vertical padding that styleOption gives to the selected option and to the unselected ones.
     */
    public int paddingChecked;
    public int paddingUnchecked;

    /**
     * Null until every view has been found in onCreate; setBottomMargin checks for null before
     * touching it.
     */
    public SubscribeBinding binding;

    /**
     * Section that opened the screen. It picks which feature row is moved up in the list and is
     * logged in the launch event.
     */
    public int section;
    /**
     * Mapped caller value. onBackPressed compares it with 13 and 12 to choose its exit route, and
     * it is saved and restored across recreation.
     */
    public int caller;
    /**
     * Replaced with the current time, or with the saved value, in onCreate, and written back in
     * onSaveInstanceState.
     */
    public long startupMillis;

    /**
     * Plan the action applies to. selectPlan sets it, and refreshPrices reads it to place spinners
     * and badges.
     */
    public ProductSku selectedPlan;

    /**
     * While busy, refreshPrices shows a spinner only on the selected option and onBackPressed does
     * nothing. onProStateChanged and showMessage clear it.
     */
    public boolean busy;
    /**
     * While stalled, refreshPrices shows spinners on all three options and hides every radio.
     * onProStateChanged, onRestoreFinished and showError clear it.
     */
    public boolean stalled;
    /**
     * Set in onResume and cleared in onPause; showSnackbar returns early while it is false.
     */
    public boolean resumed;
    /**
     * True only when both the yearly and the monthly price are positive and both have a currency
     * code. It gates the saving text, the per-month cost and the badges.
     */
    public boolean hasPrices;

    /**
     * The last snackbar shown. It is kept so its callback can be removed and it can be dismissed
     * before a new one, or when the activity pauses.
     */
    public Snackbar snackbar;
    /**
     * Set from the theme in onCreate. styleOption uses it to choose the image for unselected
     * radios.
     */
    public boolean nightMode;

    public SubscribeActivity() {
        // The tag is handed to the PaywallActivity constructor.
        super("SubscribeActivity");

        section = EnumMappers.DEFAULT_OPERATION;
        caller = EnumMappers.UNKNOWN_ERROR_CODE;
        startupMillis = -5364666000000L;
        // Yearly matches the plan that onCreate selects with selectPlan.
        selectedPlan = ProductSku.YEARLY;

        busy = false;
        stalled = false;
        resumed = false;
        hasPrices = false;
        snackbar = null;

        nightMode = false;
    }

    /**
     * Builds the launch intent. Both values are mapped to ints under "pro.section" and
     * "pro.caller", and onCreate maps them back with toOperationValue and toErrorValue.
     */
    public static Intent createIntent(Context packageContext, int section, int caller) {
        Intent intent = new Intent(packageContext, SubscribeActivity.class);

        int sectionValue = EnumMappers.toOperationIndex(section);
        intent.putExtra("pro.section", sectionValue);

        int callerValue = EnumMappers.toErrorCode(caller);
        intent.putExtra("pro.caller", callerValue);

        return intent;
    }

    /**
     * Each listener holds this activity and an integer passed to its constructor. One
     * planClickListener and one planCheckListener instance are shared by all three plan options.
     */
    public final ClickListener closeClickListener = new ClickListener(this, 3);

    public final ClickListener planClickListener = new ClickListener(this, 4);

    public final ItemActionListener planCheckListener = new ItemActionListener(this, 10);

    public final ClickListener actionClickListener = new ClickListener(this, 5);

    public final ClickListener restoreClickListener = new ClickListener(this, 0);

    public final ClickListener lifetimeClickListener = new ClickListener(this, 1);

    public final ClickListener yearlyClickListener = new ClickListener(this, 2);

    /**
     * Added as a callback to each snackbar and removed again before it is replaced, and in
     * onPause.
     */
    public final SnackbarListener layoutListener = new SnackbarListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        TextView highlightedFeature = null;
        // Inflated without a parent. It becomes the content view only after binding is complete,
        // at the end of the successful path.
        View rootView = layoutInflater.inflate(2131623989, null, false);

        // look up every view of the layout, stopping at the first one that is missing
        int missingId = 2131427565;
        bindViews:
        {
            MaterialButton closeButton = (MaterialButton) ViewFinder.findChildView(rootView, 2131427565);
            if (closeButton == null) {
                break bindViews;
            }
            missingId = 2131427728;
            TextView featureSection8 = (TextView) ViewFinder.findChildView(rootView, 2131427728);
            if (featureSection8 == null) {
                break bindViews;
            }
            missingId = 2131427729;
            TextView featureSection11 = (TextView) ViewFinder.findChildView(rootView, 2131427729);
            if (featureSection11 == null) {
                break bindViews;
            }
            missingId = 2131427730;
            TextView featureSection1 = (TextView) ViewFinder.findChildView(rootView, 2131427730);
            if (featureSection1 == null) {
                break bindViews;
            }
            missingId = 2131427731;
            TextView featureSection6 = (TextView) ViewFinder.findChildView(rootView, 2131427731);
            if (featureSection6 == null) {
                break bindViews;
            }
            missingId = 2131427732;
            TextView featureSection5 = (TextView) ViewFinder.findChildView(rootView, 2131427732);
            if (featureSection5 == null) {
                break bindViews;
            }
            missingId = 2131427733;
            // This view must exist, but it is not kept or passed to the binding; the same holds
            // for the checks on 2131427904, 2131428229 and 2131428464.
            if ((TextView) ViewFinder.findChildView(rootView, 2131427733) == null) {
                break bindViews;
            }
            missingId = 2131427734;
            TextView featureSection2 = (TextView) ViewFinder.findChildView(rootView, 2131427734);
            if (featureSection2 == null) {
                break bindViews;
            }
            missingId = 2131427735;
            TextView featureSection4 = (TextView) ViewFinder.findChildView(rootView, 2131427735);
            if (featureSection4 == null) {
                break bindViews;
            }
            missingId = 2131427736;
            TextView featureSection7 = (TextView) ViewFinder.findChildView(rootView, 2131427736);
            if (featureSection7 == null) {
                break bindViews;
            }
            missingId = 2131427790;
            ImageView headerImage = (ImageView) ViewFinder.findChildView(rootView, 2131427790);
            if (headerImage == null) {
                break bindViews;
            }
            missingId = 2131427902;
            AppCompatImageView lifetimeRadio = (AppCompatImageView) ViewFinder.findChildView(rootView, 2131427902);
            if (lifetimeRadio == null) {
                break bindViews;
            }
            missingId = 2131427903;
            CheckedLinearLayout lifetimeOption = (CheckedLinearLayout) ViewFinder.findChildView(rootView, 2131427903);
            if (lifetimeOption == null) {
                break bindViews;
            }
            missingId = 2131427904;
            if ((TextView) ViewFinder.findChildView(rootView, 2131427904) == null) {
                break bindViews;
            }
            missingId = 2131427905;
            LinearLayout lifetimeBadge = (LinearLayout) ViewFinder.findChildView(rootView, 2131427905);
            if (lifetimeBadge == null) {
                break bindViews;
            }
            missingId = 2131427906;
            TextView lifetimeBadgeEmoji = (TextView) ViewFinder.findChildView(rootView, 2131427906);
            if (lifetimeBadgeEmoji == null) {
                break bindViews;
            }
            missingId = 2131427907;
            CheckedTextView lifetimePrice = (CheckedTextView) ViewFinder.findChildView(rootView, 2131427907);
            if (lifetimePrice == null) {
                break bindViews;
            }
            missingId = 2131427908;
            CircularProgressIndicator lifetimeProgress = (CircularProgressIndicator) ViewFinder.findChildView(rootView, 2131427908);
            if (lifetimeProgress == null) {
                break bindViews;
            }
            missingId = 2131427909;
            CheckedTextView lifetimeTitle = (CheckedTextView) ViewFinder.findChildView(rootView, 2131427909);
            if (lifetimeTitle == null) {
                break bindViews;
            }
            missingId = 2131428024;
            AppCompatImageView monthlyRadio = (AppCompatImageView) ViewFinder.findChildView(rootView, 2131428024);
            if (monthlyRadio == null) {
                break bindViews;
            }
            missingId = 2131428025;
            CheckedLinearLayout monthlyOption = (CheckedLinearLayout) ViewFinder.findChildView(rootView, 2131428025);
            if (monthlyOption == null) {
                break bindViews;
            }
            missingId = 2131428026;
            CheckedTextView monthlyPrice = (CheckedTextView) ViewFinder.findChildView(rootView, 2131428026);
            if (monthlyPrice == null) {
                break bindViews;
            }
            missingId = 2131428027;
            CircularProgressIndicator monthlyProgress = (CircularProgressIndicator) ViewFinder.findChildView(rootView, 2131428027);
            if (monthlyProgress == null) {
                break bindViews;
            }
            missingId = 2131428029;
            CheckedTextView monthlyTitle = (CheckedTextView) ViewFinder.findChildView(rootView, 2131428029);
            if (monthlyTitle == null) {
                break bindViews;
            }
            missingId = 2131428094;
            LinearLayout bottomContainer = (LinearLayout) ViewFinder.findChildView(rootView, 2131428094);
            if (bottomContainer == null) {
                break bindViews;
            }
            missingId = 2131428207;
            MaterialButton lifetimeButton = (MaterialButton) ViewFinder.findChildView(rootView, 2131428207);
            if (lifetimeButton == null) {
                break bindViews;
            }
            missingId = 2131428228;
            LinearLayout featureList = (LinearLayout) ViewFinder.findChildView(rootView, 2131428228);
            if (featureList == null) {
                break bindViews;
            }
            missingId = 2131428229;
            if ((ScrollView) ViewFinder.findChildView(rootView, 2131428229) == null) {
                break bindViews;
            }
            missingId = 2131428256;
            LinearLayout actionLayout = (LinearLayout) ViewFinder.findChildView(rootView, 2131428256);
            if (actionLayout == null) {
                break bindViews;
            }
            missingId = 2131428257;
            TextView noteText = (TextView) ViewFinder.findChildView(rootView, 2131428257);
            if (noteText == null) {
                break bindViews;
            }
            missingId = 2131428258;
            TextView actionText = (TextView) ViewFinder.findChildView(rootView, 2131428258);
            if (actionText == null) {
                break bindViews;
            }
            missingId = 2131428281;
            MaterialButton restoreButton = (MaterialButton) ViewFinder.findChildView(rootView, 2131428281);
            if (restoreButton == null) {
                break bindViews;
            }
            missingId = 2131428433;
            MaterialButton yearlyButton = (MaterialButton) ViewFinder.findChildView(rootView, 2131428433);
            if (yearlyButton == null) {
                break bindViews;
            }
            missingId = 2131428464;
            if ((TextView) ViewFinder.findChildView(rootView, 2131428464) == null) {
                break bindViews;
            }
            missingId = 2131428630;
            AppCompatImageView yearlyRadio = (AppCompatImageView) ViewFinder.findChildView(rootView, 2131428630);
            if (yearlyRadio == null) {
                break bindViews;
            }
            missingId = 2131428631;
            CheckedLinearLayout yearlyOption = (CheckedLinearLayout) ViewFinder.findChildView(rootView, 2131428631);
            if (yearlyOption == null) {
                break bindViews;
            }
            missingId = 2131428632;
            TextView yearlyMonthlyCost = (TextView) ViewFinder.findChildView(rootView, 2131428632);
            if (yearlyMonthlyCost == null) {
                break bindViews;
            }
            missingId = 2131428633;
            TextView yearlySaving = (TextView) ViewFinder.findChildView(rootView, 2131428633);
            if (yearlySaving == null) {
                break bindViews;
            }
            missingId = 2131428634;
            CheckedTextView yearlyPrice = (CheckedTextView) ViewFinder.findChildView(rootView, 2131428634);
            if (yearlyPrice == null) {
                break bindViews;
            }
            missingId = 2131428635;
            CircularProgressIndicator yearlyProgress = (CircularProgressIndicator) ViewFinder.findChildView(rootView, 2131428635);
            if (yearlyProgress == null) {
                break bindViews;
            }
            missingId = 2131428637;
            CheckedTextView yearlyTitle = (CheckedTextView) ViewFinder.findChildView(rootView, 2131428637);
            if (yearlyTitle == null) {
                break bindViews;
            }

            ConstraintLayout root = (ConstraintLayout) rootView;
            binding = new SubscribeBinding(root,
                    closeButton, featureSection8, featureSection11, featureSection1, featureSection6,
                    featureSection5, featureSection2, featureSection4, featureSection7, headerImage,
                    lifetimeRadio, lifetimeOption, lifetimeBadge, lifetimeBadgeEmoji, lifetimePrice,
                    lifetimeProgress, lifetimeTitle, monthlyRadio, monthlyOption,
                    monthlyPrice, monthlyProgress, monthlyTitle, bottomContainer,
                    lifetimeButton, featureList, actionLayout, noteText,
                    actionText, restoreButton, yearlyButton, yearlyRadio,
                    yearlyOption, yearlyMonthlyCost, yearlySaving, yearlyPrice,
                    yearlyProgress, yearlyTitle);

            // Applies window insets to the root before it is shown.
            CoreActivity.applyInsets(root);

            // read section, caller and discount
            section = EnumMappers.DEFAULT_OPERATION;
            caller = EnumMappers.UNKNOWN_ERROR_CODE;
            // Defaults for a fresh start. Each branch below overwrites only the values it reads,
            // so a missing extra becomes -1 before mapping.
            startupMillis = System.currentTimeMillis();
            subscription = null;

            if (savedInstanceState != null) {
                // restore startup millis
                startupMillis = savedInstanceState.getLong("pro.millisatstartup",
                        System.currentTimeMillis());

                // restore caller
                caller = EnumMappers.toErrorValue(savedInstanceState.getInt("pro.caller", -1));

                // restore discount
                subscription = ProDiscount.parseFromBundle(savedInstanceState);
            } else if (getIntent() != null) {
                // read section
                section = EnumMappers.toOperationValue(getIntent().getIntExtra("pro.section", -1));

                // read caller
                caller = EnumMappers.toErrorValue(getIntent().getIntExtra("pro.caller", -1));

                // read discount
                subscription = ProDiscount.parseFromIntent(getIntent());
            }

            // analytics
            if (savedInstanceState == null) {
                // Runs only on a fresh start, so a rotation does not count a second launch. The
                // incremented count is written to both the preference field and the stored value
                // before it is read back for the event.
                AppPreferences preferences = AppPreferences.getInstance(this);
                int launchCount = preferences.getSubscribeLaunchCount() + 1;
                preferences.subscribeLaunchCount = launchCount;
                preferences.prefs.edit().putInt("subscribeLaunchCount", launchCount).apply();

                AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
                int subscribeLaunchCount = AppPreferences.getInstance(this).getSubscribeLaunchCount();
                AnalyticsUser launchStatistics = AppPreferences.getInstance(this).getLaunchStatistics();

                // Event parameters: caller screen name, the section's feature name, the running
                // launch total, launch statistics and any discount.
                Bundle params = new Bundle();
                params.putString("caller", EnumMappers.screenName(caller));
                params.putString("launch_pro_section", EnumMappers.proFeatureName(section));
                params.putInt("begin_checkout_total_count", subscribeLaunchCount);
                AnalyticsHelper.putLaunchCountParams(launchStatistics, params);
                AnalyticsHelper.putProDiscount(params, subscription);
                analytics.logEvent(params, "launch_subscribe");
            }

            paddingChecked = getResources().getDimensionPixelSize(2131165927);
            paddingUnchecked = getResources().getDimensionPixelSize(2131165928);
            raisedBottomMargin = getResources().getDimensionPixelSize(2131165494);
            bottomMargin = getResources().getDimensionPixelSize(2131165926);

            // Assigns and tests in one step. Only a dark theme swaps the header image; a light
            // theme keeps the layout's image.
            if (nightMode = ThemeHelpers.isDarkTheme(this)) {
                binding.headerImage.setImageResource(2131231969);
            }

            binding.closeButton.setOnClickListener(closeClickListener);
            binding.restoreButton.setOnClickListener(restoreClickListener);
            binding.lifetimeButton.setOnClickListener(lifetimeClickListener);
            binding.yearlyButton.setOnClickListener(yearlyClickListener);
            binding.actionLayout.setOnClickListener(actionClickListener);

            // Runs before the option listeners are attached, so styling the options here does not
            // reach planCheckListener.
            selectPlan(ProductSku.YEARLY);

            binding.monthlyOption.setOnCheckedChangeListener(planCheckListener);
            binding.yearlyOption.setOnCheckedChangeListener(planCheckListener);
            binding.lifetimeOption.setOnCheckedChangeListener(planCheckListener);
            binding.monthlyOption.setOnClickListener(planClickListener);
            binding.yearlyOption.setOnClickListener(planClickListener);
            binding.lifetimeOption.setOnClickListener(planClickListener);

            // Sets the badge text from a code point through ValueUtils.
            binding.lifetimeBadgeEmoji.setText(ValueUtils.codePointToString(127881));

            // Enabling CHANGING lets the container animate size and position changes of its
            // children, such as options growing when their padding or badges change.
            LayoutTransition layoutTransition = binding.bottomContainer.getLayoutTransition();
            if (layoutTransition != null) {
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            }

            // move the feature of the launching section to the top of the list
            switch (DrinkTypes.ordinalOf(section)) {
                case 1:
                    highlightedFeature = binding.featureSection1;
                    break;
                case 2:
                    highlightedFeature = binding.featureSection2;
                    break;
                case 4:
                    highlightedFeature = binding.featureSection4;
                    break;
                case 5:
                    highlightedFeature = binding.featureSection5;
                    break;
                case 6:
                    highlightedFeature = binding.featureSection6;
                    break;
                case 7:
                    highlightedFeature = binding.featureSection7;
                    break;
                case 8:
                    highlightedFeature = binding.featureSection8;
                    break;
                case 11:
                case 12:
                case 13:
                    highlightedFeature = binding.featureSection11;
                    break;
                default:
                    break;
            }

            // Removes the row and re-adds it at index 1, so it becomes the second child of
            // featureList and whatever sits at index 0 stays first.
            if (highlightedFeature != null) {
                binding.featureList.removeView(highlightedFeature);
                binding.featureList.addView(highlightedFeature, 1);
            }

            // Prices are drawn before the content view is set, so the first frame already shows
            // either store prices or the fallback texts and hides badges when prices are missing.
            refreshPrices();
            setContentView(binding.root);
            initBilling();
            onSyncReady();
            return;
        }

        // Reached only when a break left the block; the resource name of missingId is put in the
        // message.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onAccessChecked() {
        // Only runs when no discount came from the intent or the saved state; the field stays null
        // either way, and the screen is redrawn afterwards.
        if (null == subscription) {
            HydrationState state = AnalyticsLogger.getState();

            UserData.getHasProFeatures(state.data);
            UserData.getShowAds(state.data);
            subscription = null;
        }

        refreshPrices();
    }

    @Override
    public final void onAccessGranted() {

    }

    @Override
    public final void onProStateChanged(boolean reinitialise, boolean clearPurchases) {
        // Clears both wait states before redrawing, so spinners go away and the action and close
        // buttons are enabled again.
        busy = false;
        stalled = false;

        refreshPrices();

        // The purchase dialog for the current plan opens only when a user is known and its data
        // reports pro features.
        if (AnalyticsLogger.hasUser()
                && UserData.getHasProFeatures(AnalyticsLogger.getState().data)
        ) {
            showPurchaseDialog(selectedPlan);
        }
    }

    @Override
    public final void onPurchaseFinished() {
        refreshPrices();
    }

    @Override
    public final void onRestoreFinished() {
        // Clears only stalled; busy keeps its value. The snackbar text comes from a fixed string
        // resource.
        stalled = false;
        refreshPrices();

        showSnackbar(getString(2131952524));
    }

    @Override
    public final void showError(String message) {
        stalled = false;

        refreshPrices();

        showSnackbar(message);
    }

    /**
     * Clears busy and redraws. A snackbar appears only when preferLongLength is false; otherwise
     * no message is shown here.
     */
    @Override
    public final void showMessage(String message, boolean preferLongLength) {
        busy = false;

        refreshPrices();

        if (!preferLongLength) {
            showSnackbar(message);
        }
    }

    /**
     * Styles exactly one option as selected from the enum position: ordinal 18 selects the month
     * option, 19 the year option and any other the lifetime option. The action and note texts are
     * then chosen by enum equality, with one pair for MONTHLY or YEARLY and another pair for every
     * other plan.
     */
    public final void selectPlan(ProductSku skuId) {
        selectedPlan = skuId;

        // the options are matched by the plan's position in ProductSku
        int ordinal = skuId.ordinal();
        if (ordinal == 18) {
            // one month
            styleOption(true, binding.monthlyOption, binding.monthlyRadio, binding.monthlyTitle, binding.monthlyPrice, null);

            // one year
            styleOption(false, binding.yearlyOption, binding.yearlyRadio, binding.yearlyTitle, binding.yearlyPrice, binding.yearlyMonthlyCost);

            // lifetime
            styleOption(false, binding.lifetimeOption, binding.lifetimeRadio, binding.lifetimeTitle, binding.lifetimePrice, binding.lifetimeBadge);
        } else if (ordinal == 19) {
            // one month
            styleOption(false, binding.monthlyOption, binding.monthlyRadio, binding.monthlyTitle, binding.monthlyPrice, null);

            // one year
            styleOption(true, binding.yearlyOption, binding.yearlyRadio, binding.yearlyTitle, binding.yearlyPrice, binding.yearlyMonthlyCost);

            // lifetime
            styleOption(false, binding.lifetimeOption, binding.lifetimeRadio, binding.lifetimeTitle, binding.lifetimePrice, binding.lifetimeBadge);
        } else {
            // one month
            styleOption(false, binding.monthlyOption, binding.monthlyRadio, binding.monthlyTitle, binding.monthlyPrice, null);

            // one year
            styleOption(false, binding.yearlyOption, binding.yearlyRadio, binding.yearlyTitle, binding.yearlyPrice, binding.yearlyMonthlyCost);

            // lifetime
            styleOption(true, binding.lifetimeOption, binding.lifetimeRadio, binding.lifetimeTitle, binding.lifetimePrice, binding.lifetimeBadge);
        }

        if (selectedPlan == ProductSku.MONTHLY || selectedPlan == ProductSku.YEARLY) {
            binding.actionText.setText(2131951826);
            binding.noteText.setText(2131951837);
        } else {
            binding.actionText.setText(2131951827);
            binding.noteText.setText(2131951828);
        }
    }

    /**
     * Applies the checked state, text appearances, vertical padding and radio image to one option.
     * label may be null, as it is for the month option, and it is shown only when the option is
     * selected and prices are loaded.
     */
    public final void styleOption(boolean isSelected, CheckedLinearLayout option, AppCompatImageView radio, TextView headline, TextView subline, View label) {
        option.setChecked(isSelected);

        if (label != null) {
            label.setVisibility(isSelected && hasPrices ? View.VISIBLE : View.GONE);
        }

        if (isSelected) {
            headline.setTextAppearance(2132017729);
            subline.setTextAppearance(2132017727);

            // Keeps the left and right padding and changes only the top and bottom.
            option.setPadding(
                    option.getPaddingLeft(),
                    paddingChecked,
                    option.getPaddingRight(),
                    paddingChecked
            );

            radio.setImageResource(2131230857);
        } else {
            headline.setTextAppearance(2132017730);
            subline.setTextAppearance(2132017728);

            option.setPadding(
                    option.getPaddingLeft(),
                    paddingUnchecked,
                    option.getPaddingRight(),
                    paddingUnchecked
            );

            // Unselected radios use a separate image in the dark theme.
            radio.setImageResource(nightMode
                    ? 2131230856
                    : 2131230855
            );
        }
    }

    /**
     * A message is dropped while the activity is paused or while a snackbar is on screen; it is
     * not queued.
     */
    public final void showSnackbar(String message) {
        if (!resumed || (snackbar != null && snackbar.isShown())) {
            return;
        }

        // The shared callback is detached from the old snackbar before a new one takes it.
        if (snackbar != null && layoutListener != null) {
            snackbar.removeCallback(layoutListener);
        }

        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }

        // Duration 0 is Snackbar.LENGTH_LONG.
        snackbar = Snackbar.make(
                binding.root,
                message,
                0
        );

        // anchor the snackbar above the action layout
        // The anchor layout listener is moved from any previous anchor to actionLayout, so only
        // one view tree observer holds it.
        snackbar.setAnchorView(binding.actionLayout);

        if (layoutListener != null) {
            snackbar.addCallback(layoutListener);
        }

        snackbar.show();
    }

    /**
     * Does nothing before onCreate has built the binding. requestLayout is needed because changing
     * the layout params field alone does not trigger a new layout.
     */
    public final void setBottomMargin(int bottomMargin) {
        if (null == binding) {
            return;
        }

        ((ViewGroup.MarginLayoutParams) binding.bottomContainer.getLayoutParams()).bottomMargin = bottomMargin;

        binding.bottomContainer.requestLayout();
    }

    /**
     * Shows the store's formatted price for the SKU, or clears the text when the price is null or
     * empty, so an earlier price does not stay on screen.
     */
    public final void setLocalizedText(TextView textView, String skuId) {
        String cost = getProductPrice(skuId);

        if (!TextUtils.isEmpty(cost)) {
            textView.setText(cost);
        } else {
            textView.setText("");
        }
    }

    /**
     * Redraws the options from the store products and the busy and stalled flags. Example with a
     * yearly price of 29,990,000 micros and a monthly price of 4,990,000: twelve months cost
     * 59,880,000, the ratio is about 0.5008, and the saving is ceil(49.92) = 50 percent. The
     * per-month cost is 29,990,000 / 12 = 2,499,166.67 micros, or 2.4992 units, shown with the
     * currency's two fraction digits.
     */
    public final void refreshPrices() {
        StoreProduct yearlyProduct = getStoreProduct("hydrocoach.pro:yearly");
        Long yearlyMicroCost =
                yearlyProduct == null
                        ? null
                        : yearlyProduct.getPrice().getAmountMicros();

        StoreProduct monthlyProduct = getStoreProduct("hydrocoach.pro:monthly");
        Long monthlyMicroCost =
                monthlyProduct == null
                        ? null
                        : monthlyProduct.getPrice().getAmountMicros();

        // The yearly and monthly products are fetched a second time only to read their currency
        // codes; an empty code counts as missing.
        StoreProduct yearlyCurrencyProduct = getStoreProduct("hydrocoach.pro:yearly");
        String yearlyCurrency =
                yearlyCurrencyProduct != null
                        && !TextUtils.isEmpty(yearlyCurrencyProduct.getPrice().getCurrencyCode())
                        ? yearlyCurrencyProduct.getPrice().getCurrencyCode()
                        : null;

        StoreProduct monthlyCurrencyProduct = getStoreProduct("hydrocoach.pro:monthly");
        String monthlyCurrency =
                monthlyCurrencyProduct != null
                        && !TextUtils.isEmpty(monthlyCurrencyProduct.getPrice().getCurrencyCode())
                        ? monthlyCurrencyProduct.getPrice().getCurrencyCode()
                        : null;

        // A missing or invalid discount falls back to the standard lifetime product.
        ProductSku lifetimeId =
                subscription == null || !subscription.isValid()
                        ? ProductSku.LIFETIME
                        : subscription.getSku();

        hasPrices = yearlyMicroCost != null
                && monthlyMicroCost != null
                && yearlyMicroCost > 0L
                && monthlyMicroCost > 0L
                && !TextUtils.isEmpty(yearlyCurrency)
                && !TextUtils.isEmpty(monthlyCurrency);

        // one year
        setLocalizedText(binding.yearlyPrice, "hydrocoach.pro:yearly");

        // one month
        setLocalizedText(binding.monthlyPrice, "hydrocoach.pro:monthly");

        // lifetime
        setLocalizedText(binding.lifetimePrice, lifetimeId.skuId);

        if (hasPrices) {
            // calculate discount
            int percent = (int) Math.ceil(
                    (1.0 - yearlyMicroCost / (monthlyMicroCost * 12.0)) * 100.0
            );

            binding.yearlySaving.setText(ValueUtils.codePointToString(127873) + " " + getString(2131953145, percent));
        } else {
            // Without both prices, the saving line shows a fixed string resource.
            binding.yearlySaving.setText(2131951804);
        }

        // calculate cost per month in the year-price plan
        if (hasPrices) {
            // Per-month cost of the yearly plan, still in micros; it is divided by 1,000,000 when
            // formatted.
            double oneMonthCost = yearlyMicroCost / 12d;

            String monthPriceFormatted = null;

            try {
                // Uses ICU currency formatting on API 24 and higher and java.util and java.text
                // below it, both in the default locale with the currency's default fraction
                // digits.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    android.icu.util.Currency currency =
                            android.icu.util.Currency.getInstance(yearlyCurrency);
                    android.icu.text.NumberFormat format =
                            android.icu.text.NumberFormat.getCurrencyInstance();
                    format.setCurrency(currency);
                    format.setMaximumFractionDigits(currency.getDefaultFractionDigits());

                    monthPriceFormatted = format.format(oneMonthCost / (double) 1000000);
                } else {
                    java.util.Currency currency = java.util.Currency.getInstance(yearlyCurrency);
                    java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance();
                    format.setCurrency(currency);
                    format.setMaximumFractionDigits(currency.getDefaultFractionDigits());

                    monthPriceFormatted = format.format(oneMonthCost / (double) 1000000);
                }
            } catch (Exception ignore) {
            }

            if (TextUtils.isEmpty(monthPriceFormatted)) {
                binding.yearlyMonthlyCost.setText(2131951804);
            } else {
                binding.yearlyMonthlyCost.setText(getString(2131953378, monthPriceFormatted));
            }
        }

        ProductSku monthlyId = ProductSku.MONTHLY;
        ProductSku yearlyId = ProductSku.YEARLY;

        // Overrides the label visibility that styleOption set. While prices are missing or an
        // operation runs, the per-month cost and the lifetime badge stay hidden; otherwise each
        // appears only when its own plan is selected.
        if (!hasPrices || busy || stalled) {
            binding.yearlyMonthlyCost.setVisibility(View.GONE);
            binding.lifetimeBadge.setVisibility(View.GONE);
        } else {
            binding.yearlyMonthlyCost.setVisibility(selectedPlan == yearlyId ? View.VISIBLE : View.GONE);
            binding.lifetimeBadge.setVisibility(
                    selectedPlan == monthlyId || selectedPlan == yearlyId ? View.GONE : View.VISIBLE
            );
        }

        // The selected option swaps its radio for a spinner. The lifetime branch covers any plan
        // other than MONTHLY or YEARLY.
        if (busy) {
            binding.actionLayout.setEnabled(false);
            binding.closeButton.setEnabled(false);

            binding.yearlyProgress.setVisibility(selectedPlan == yearlyId ? View.VISIBLE : View.GONE);
            binding.monthlyProgress.setVisibility(selectedPlan == monthlyId ? View.VISIBLE : View.GONE);
            binding.lifetimeProgress.setVisibility(
                    selectedPlan == monthlyId || selectedPlan == yearlyId
                            ? View.GONE
                            : View.VISIBLE
            );

            binding.monthlyRadio.setVisibility(selectedPlan == monthlyId ? View.GONE : View.VISIBLE);
            binding.yearlyRadio.setVisibility(selectedPlan == yearlyId ? View.GONE : View.VISIBLE);
            binding.lifetimeRadio.setVisibility(
                    selectedPlan == monthlyId || selectedPlan == yearlyId
                            ? View.VISIBLE
                            : View.GONE
            );
        } else if (stalled) {
            binding.actionLayout.setEnabled(false);
            binding.closeButton.setEnabled(false);

            binding.yearlyProgress.setVisibility(View.VISIBLE);
            binding.monthlyProgress.setVisibility(View.VISIBLE);
            binding.lifetimeProgress.setVisibility(View.VISIBLE);

            binding.monthlyRadio.setVisibility(View.GONE);
            binding.yearlyRadio.setVisibility(View.GONE);
            binding.lifetimeRadio.setVisibility(View.GONE);
        } else {
            binding.actionLayout.setEnabled(true);
            binding.closeButton.setEnabled(true);

            binding.yearlyProgress.setVisibility(View.GONE);
            binding.monthlyProgress.setVisibility(View.GONE);
            binding.lifetimeProgress.setVisibility(View.GONE);

            binding.monthlyRadio.setVisibility(View.VISIBLE);
            binding.yearlyRadio.setVisibility(View.VISIBLE);
            binding.lifetimeRadio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBackPressed() {
        if (busy) {
            return;
        }

        // Callers 13 and 12 start MainActivity in a new cleared task and finish this screen; every
        // other caller gets RESULT_CANCELED and the default back handling.
        if (caller == 13 || caller == 12) {
            Intent intent = MainActivity.createIntent(this, 33);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Set before the refresh so that showSnackbar accepts messages from this point on.
        resumed = true;

        refreshPurchases();
        onIntroReady();
    }

    @Override
    public final void onPause() {
        // Puts back the normal bottom margin on the container before the activity leaves the
        // foreground.
        setBottomMargin(bottomMargin);

        // Detaches the callback and dismisses any visible or queued snackbar, so none stays over
        // the paused screen.
        if (snackbar != null) {
            if (layoutListener != null) {
                snackbar.removeCallback(layoutListener);
            }

            if (snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
        }

        // Cleared before super.onPause, so showSnackbar drops any message that arrives while
        // paused.
        resumed = false;

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the same keys that onCreate reads when savedInstanceState is non-null; the caller
        // is mapped back with toErrorCode to mirror toErrorValue.
        outState.putLong("pro.millisatstartup", startupMillis);
        outState.putInt("pro.caller", EnumMappers.toErrorCode(caller));

        // The discount is written only when present; otherwise parseFromBundle finds nothing on
        // restore.
        if (subscription != null) {
            subscription.addToBundle(outState);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // The persistable overload writes the same values into outState as the single-bundle
        // overload.
        super.onSaveInstanceState(outState, outPersistentState);

        outState.putLong("pro.millisatstartup", startupMillis);
        outState.putInt("pro.caller", EnumMappers.toErrorCode(caller));

        if (subscription != null) {
            subscription.addToBundle(outState);
        }
    }
}
