/*
 * Shows a one-time discount sale screen on top of PaywallActivity. onCreate inflates the layout
 * and checks each required child view. It then restores or reads the caller, section and campaign,
 * marks the campaign as consumed in preferences, and logs a launch event on a fresh start.
 * onResume starts confetti and animates the discount figure from 0 up to the campaign's percent
 * off. refreshPrices keeps the price labels and the enabled state of the main controls in line
 * with the purchasing and restoring flags, which the purchase and restore callbacks clear again.
 * Snackbar messages appear only while the activity is resumed.
 */
package com.zalrano.hydrocoach.ui.pro.sales;

import app.intake.listeners.AnimationUpdateHandler;

import databinding.OneShotSaleBinding;

import listeners.ClickListener;
import listeners.DialogListener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.model.ProductSku;
import base.CoreActivity;
import app.paywall.PaywallActivity;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.SaleCampaign;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.android.material.button.MaterialButton;

import g6.EnumMappers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import util.ValueUtils;

public class OneShotSaleActivity extends PaywallActivity {
    public static final int DEFAULT_MODE;
    public OneShotSaleBinding binding;
    public int section = EnumMappers.PRO_SECTION_NONE;
    public int caller = EnumMappers.UNKNOWN_ERROR_CODE;
    /**
     * onCreate overwrites this with the current time, or with the saved startup time after
     * recreation, so this initial value is only seen before onCreate runs.
     */
    public long startupMillis = -5364666000000L;
    public SaleCampaign campaign = null;
    /**
     * purchasing and restoring make refreshPrices disable the primary button and the bottom
     * layout; resumed makes showMessage drop messages while the screen is not in the foreground.
     */
    public boolean purchasing = false;
    public boolean restoring = false;
    public boolean resumed = false;
    /**
     * Kept in a field so that a later onResume can cancel a still-running animation before
     * starting a new one; otherwise two animators would update the same figure.
     */
    public ValueAnimator discountAnimator = null;
    public Snackbar snackbar = null;

    static {
        DEFAULT_MODE = 0;
        ValueUtils.makeLogTag("OneShotSaleActivity");
    }

    public OneShotSaleActivity() {
        super("OneShotActivity");
    }

    @Override
    public final void onCreate(
            final Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and without attaching; the root is only
        // installed by setContentView once the binding, listeners and prices are set up.
        final View view = getLayoutInflater().inflate(2131623980, null, false);
        // requireView throws as soon as any listed child is missing. The lookups whose results are
        // discarded only check that those views exist.
        final MaterialButton primaryButton = (MaterialButton) requireView(view, 2131427565);
        requireView(view, 2131427648);
        final TextView quaternary = (TextView) requireView(view, 2131427649);
        final KonfettiView konfetti = (KonfettiView) requireView(view, 2131427873);
        requireView(view, 2131428014);
        final TextView lifetime = (TextView) requireView(view, 2131428099);
        final TextView secondaryText = (TextView) requireView(view, 2131428143);
        requireView(view, 2131428206);
        final MaterialButton tertiaryButton = (MaterialButton) requireView(view, 2131428207);
        final LinearLayout tertiaryBackground = (LinearLayout) requireView(view, 2131428256);
        requireView(view, 2131428258);
        final MaterialButton secondaryButton = (MaterialButton) requireView(view, 2131428281);
        final ConstraintLayout binder = (ConstraintLayout) view;
        final MaterialButton quaternaryButton = (MaterialButton) requireView(view, 2131428433);
        requireView(view, 2131428464);
        requireView(view, 2131428466);
        requireView(view, 2131428469);

        final OneShotSaleBinding newBinding = new OneShotSaleBinding();
        newBinding.root = binder;
        newBinding.primaryButton = primaryButton;
        newBinding.quaternary = quaternary;
        newBinding.konfetti = konfetti;
        newBinding.lifetime = lifetime;
        newBinding.secondaryText = secondaryText;
        newBinding.tertiaryButton = tertiaryButton;
        newBinding.tertiaryBackground = tertiaryBackground;
        newBinding.secondaryButton = secondaryButton;
        newBinding.quaternaryButton = quaternaryButton;
        this.binding = newBinding;
        CoreActivity.applyInsets(binder);

        // These defaults remain in place when there is neither saved state nor an intent, in which
        // case campaign also stays null.
        this.section = EnumMappers.PRO_SECTION_NONE;
        this.caller = EnumMappers.UNKNOWN_ERROR_CODE;
        this.startupMillis = System.currentTimeMillis();

        // Recreation restores the startup time, caller and campaign, but not section, because
        // onSaveInstanceState does not store it. Section therefore stays PRO_SECTION_NONE after a
        // rotation. Missing keys fall back to the current time and to -1 for the caller.
        if (savedInstanceState != null) {
            startupMillis = savedInstanceState.getLong("pro.millisatstartup", System.currentTimeMillis());
            caller = EnumMappers.toSourceValue(savedInstanceState.getInt("pro.caller", -1));
            campaign = SaleCampaign.getByCampaignId(savedInstanceState.getString("oneshot.sale.id"));
        }
        else if (getIntent() != null) {
            section = EnumMappers.toOperationValue(getIntent().getIntExtra("pro.section", -1));
            caller = EnumMappers.toSourceValue(getIntent().getIntExtra("pro.caller", -1));
            campaign = SaleCampaign.getByCampaignId(getIntent().getStringExtra("oneshot.sale.id"));
        }

        // This runs on every onCreate, including recreation. Re-adding the id to the set changes
        // nothing, but the last-shown time is refreshed each time. The set is loaded lazily from
        // preferences the first time it is needed.
        if (campaign != null) {
            // Remember this campaign so it is not offered again
            final AppPreferences preferences = AppPreferences.getInstance(this);
            final SharedPreferences sharedPreferences = preferences.prefs;
            if (preferences.consumedOneShotSales == null) {
                preferences.consumedOneShotSales = sharedPreferences.getStringSet("consumedOneShotSales", new HashSet<>());
            }
            preferences.consumedOneShotSales.add(campaign.getCampaignId());
            sharedPreferences.edit().putStringSet("consumedOneShotSales", preferences.consumedOneShotSales).apply();

            final AppPreferences lastShownPreferences = AppPreferences.getInstance(this);
            lastShownPreferences.oneShotSaleLastShownAt = System.currentTimeMillis();
            lastShownPreferences.prefs.edit()
                    .putLong("OneShotSaleLastShownAt", lastShownPreferences.oneShotSaleLastShownAt)
                    .apply();
        }

        // Limited to a fresh start so that recreating the activity, for example on rotation, does
        // not log a second launch event.
        if (campaign != null && savedInstanceState == null) {
            final AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(this);
            final int lifetimeLaunches = AppPreferences
                    .getInstance(this)
                    .getSubscribeLaunchCount();
            final AnalyticsUser analyticsUser = AppPreferences
                    .getInstance(this)
                    .getLaunchStatistics();

            final Bundle params = new Bundle();
            params.putString("caller", EnumMappers.screenName(caller));
            params.putString("launch_pro_section", EnumMappers.proFeatureName(section));
            params.putInt("begin_checkout_total_count", lifetimeLaunches);
            AnalyticsHelper.putUserParams(analyticsUser, params);
            if (campaign != null) {
                final String campaignId = campaign.getCampaignId();
                // A null or empty campaign id is logged as the literal text "empty" instead of
                // being left out.
                params.putString("oneshotsale_campaign", TextUtils.isEmpty(campaignId) ? "empty" : campaignId);
                params.putInt("oneshotsale_percent_off", campaign.getPercentOff());
            }
            analyticsHelper.logEvent(params, "launch_one_shot_sale");
        }

        ((MaterialButton) this.binding.primaryButton).setOnClickListener(onPrimaryClick);
        ((MaterialButton) this.binding.secondaryButton).setOnClickListener(onSecondaryClick);
        ((MaterialButton) this.binding.tertiaryButton).setOnClickListener(onTertiaryClick);
        ((MaterialButton) this.binding.quaternaryButton).setOnClickListener(onQuaternaryClick);
        ((LinearLayout) this.binding.tertiaryBackground).setOnClickListener(onLayoutClick);

        final TextView lifetimeView = (TextView) binding.lifetime;
        // The existing paint flags are ORed with the strike-through flag so the flags already set
        // are kept; this label shows the regular lifetime price.
        lifetimeView.setPaintFlags(lifetimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        refreshPrices();

        setContentView((ConstraintLayout) binding.root);
        onSyncReady();
    }

    /**
     * Looks up a child by id and throws a NullPointerException that includes the resource name
     * when it is absent, so a layout mismatch fails at once in onCreate.
     */
    private static View requireView(
            final View root,
            final int id
    ) {
        final View child = logging.ErrorLogger.findChildViewById(root, id);
        if (child == null) {
            final String resourceName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return child;
    }

    /**
     * Each listener wraps this activity together with a different integer from 0 to 4, matching
     * the control it is attached to in onCreate.
     */
    public final ClickListener onPrimaryClick = new ClickListener(this, 0);

    public final ClickListener onLayoutClick = new ClickListener(this, 1);
    public final ClickListener onSecondaryClick = new ClickListener(this, 2);
    public final ClickListener onTertiaryClick = new ClickListener(this, 3);
    public final ClickListener onQuaternaryClick = new ClickListener(this, 4);

    @Override
    public final void onResume() {
        super.onResume();

        this.resumed = true;

        // Six ARGB colors written as signed ints; the particle system picks among them.
        final List<Integer> colors = Arrays.asList(
                -386602,
                -15084292,
                -65463,
                -289280,
                -11494,
                -15734671
        );
        final ArrayList<Integer> colorList = new ArrayList<>(colors);

        // The display width determines how wide the confetti emitter is.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        final KonfettiView konfetti = (KonfettiView) binding.konfetti;
        final ParticleSystem builder = konfetti.build();
        builder.addColors(colorList);

        // Particles leave in any direction across 0 to 359 degrees at speeds from 1 to 5. Fading
        // is off, so each particle lasts the full 5000 ms lifetime.
        builder.setDirection(0.0, 359.0);
        builder.setSpeed(1F, 5F);

        builder.setFadeOutEnabled(false);
        builder.setTimeToLive(5000L);

        builder.addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE);
        builder.addSizes(
                new Size(10, 10F),
                new Size(12, 6F),
                new Size(8, 8F)
        );

        // Emit along a line just above the top edge, slightly wider than the screen
        final Float maxX = size.x + 50F;
        final Float y = 0F;
        // With a screen 1080 px wide, particles start anywhere from x = -50 to x = 1130 at y = 0;
        // passing null for the maximum y keeps the line flat.
        builder.setPosition(-50F, maxX, y, null);
        // Emits 60 particles per second for 5 seconds. Because this sits in onResume, the burst
        // repeats every time the screen returns to the foreground.
        builder.streamFor(60, 5000L);

        if (this.campaign != null && this.resumed) {
            if (this.discountAnimator != null) {
                this.discountAnimator.cancel();
            }

            int upToValue = campaign.getPercentOff();

            // For a campaign with 30 percent off, the values run 0, 1, … 30 over one second and
            // slow down near the end; AnimationUpdateHandler receives each value.
            this.discountAnimator = ValueAnimator.ofInt(0, upToValue);
            this.discountAnimator.setInterpolator(
                    new DecelerateInterpolator(1F)
            );
            this.discountAnimator.setDuration(1000L);
            this.discountAnimator.addUpdateListener(new AnimationUpdateHandler(this, 1));
            this.discountAnimator.start();
        }

        onIntroReady();
    }

    @Override
    public final void onPause() {
        // Dismissing here and clearing resumed makes showMessage ignore new messages until the
        // next onResume.
        if (this.snackbar != null && snackbar.isShownOrQueued()) {
            this.snackbar.dismiss();
        }
        this.resumed = false;
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(
            final Bundle outState
    ) {
        super.onSaveInstanceState(outState);
        outState.putLong("pro.millisatstartup", startupMillis);
        // Stored as an index with toSourceIndex; onCreate maps it back with toSourceValue. The
        // campaign id is written only when a campaign exists.
        outState.putInt("pro.caller", EnumMappers.toSourceIndex(caller));
        if (this.campaign != null) {
            outState.putString("oneshot.sale.id", campaign.getCampaignId());
        }
    }

    @Override
    public final void onBackPressed() {
        // While a purchase is running, back is swallowed entirely and no dialog is shown.
        if (purchasing)
            return;

        // The dialog cannot be cancelled, so it closes only through a button. The positive and
        // negative buttons get DialogListener with 0 and 1 respectively.
        AlertDialogBuilder builder = new AlertDialogBuilder(this, 2132017168);
        final AlertParams params = (AlertParams) builder.params;
        params.title = getString(2131952561);
        params.message = getString(2131952562);
        params.cancelable = false;

        builder.setPositiveButton(
                getString(2131952564),
                new DialogListener(this, 0)
        );

        builder.setNegativeButton(
                getString(2131952563),
                new DialogListener(this, 1));

        builder.create().show();
    }

    /**
     * Dismisses the confirmation dialog, reports RESULT_CANCELED to the caller, and then finishes
     * through the base back handling. This avoids the override here, which would open the dialog
     * again.
     */
    public static void dismissAndClose(
            final OneShotSaleActivity activity,
            final DialogInterface dialog
    ) {
        dialog.dismiss();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.superOnBackPressed();
    }

    @Override
    public final void showError(
            final String message
    ) {
        // Clearing restoring before refreshPrices enables the controls again, so the user can
        // retry after the error message appears.
        this.restoring = false;
        this.refreshPrices();
        this.showMessage(message);
    }

    @Override
    public final void onAccessChecked() {
        // When the user already has pro features, or no campaign was resolved, this goes through
        // onBackPressed. Unless a purchase is running, that shows the leave-confirmation dialog
        // rather than closing straight away.
        if (UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
            onBackPressed();
        } else {
            if (this.campaign == null) {
                onBackPressed();
            }
        }
    }

    @Override
    public final void onAccessGranted() { }

    @Override
    public final void onProStateChanged(
            final boolean oldValue,
            final boolean newValue
    ) {
        // Both flags are cleared first so refreshPrices enables the controls whatever the new pro
        // state is.
        this.purchasing = false;
        this.restoring = false;
        this.refreshPrices();

        if (AnalyticsLogger.isLoaded() && UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
            SaleCampaign campaign = this.campaign;
            // Falls back to the lifetime SKU when there is no campaign.
            final ProductSku sku = (campaign != null)
                ? campaign.getSku()
                : ProductSku.LIFETIME;
            showPurchaseDialog(sku);
        }
    }

    @Override
    public final void onPurchaseFinished() {
        // Only refreshes prices; purchasing is cleared elsewhere, by showMessage with two
        // arguments or by onProStateChanged.
        refreshPrices();
    }

    @Override
    public final void onRestoreFinished() {
        // Clearing restoring re-enables the controls before the completion message is shown.
        this.restoring = false;
        this.refreshPrices();

        this.showMessage(
                getString(2131952524)
        );
    }

    @Override
    public final void showMessage(
            final String message,
            final boolean isPurchase
    ) {
        // Always clears purchasing and refreshes the controls. When isPurchase is true, no
        // snackbar is shown.
        this.purchasing = false;
        this.refreshPrices();

        if (!isPurchase) {
            this.showMessage(
                    message
            );
        }
    }

    public final void showMessage(
            final String message
    ) {
        // Messages that arrive while the screen is not resumed are dropped without being queued.
        if (!resumed) {
            return;
        }

        // When a snackbar is already visible, the new message is dropped. A snackbar that is only
        // queued is dismissed and replaced. A duration of 0 is the library's long length.
        if (snackbar == null || !snackbar.isShown()) {
            if (snackbar != null && snackbar.isShownOrQueued()) {
                this.snackbar.dismiss();
            }

            final Snackbar created = Snackbar.make(
                    (ConstraintLayout) binding.root,
                    message,
                    0
            );
            this.snackbar = created;

            // Anchor the snackbar above the bottom layout, moving the layout listener to the new anchor
            final View anchor = (LinearLayout) binding.tertiaryBackground;
            created.setAnchorView(anchor);
            snackbar.show();
        }
    }

    /**
     * The campaign SKU price goes into quaternary and the regular lifetime price into lifetime.
     * Both labels are hidden unless there is a campaign and both prices are non-empty, so neither
     * label appears without the other. The enabled-state block below touches only the bottom
     * layout and the primary button.
     */
    public final void refreshPrices() {
        if (campaign == null) {
            ((TextView) binding.quaternary).setVisibility(View.GONE);
            ((TextView) binding.lifetime).setVisibility(View.GONE);
        }
        else {
            final String quaternaryPrice = getProductPrice((campaign != null
                ? campaign.getSku()
                : ProductSku.LIFETIME).skuId);
            final String lifetimePrice = getProductPrice("pro_lifetime");

            if (TextUtils.isEmpty(quaternaryPrice) || TextUtils.isEmpty(lifetimePrice)) {
                ((TextView) binding.quaternary).setVisibility(View.GONE);
                ((TextView) binding.lifetime).setVisibility(View.GONE);
            }
            else {
                ((TextView) binding.quaternary).setText(quaternaryPrice);
                ((TextView) binding.lifetime).setText(lifetimePrice);

                ((TextView) binding.quaternary).setVisibility(View.VISIBLE);
                ((TextView) binding.lifetime).setVisibility(View.VISIBLE);
            }
        }

        if (purchasing) {
            ((LinearLayout) binding.tertiaryBackground).setEnabled(false);
            ((MaterialButton) binding.primaryButton).setEnabled(false);
        }
        else if (restoring) {
            ((LinearLayout) binding.tertiaryBackground).setEnabled(false);
            ((MaterialButton) binding.primaryButton).setEnabled(false);
        }
        else {
            ((LinearLayout) binding.tertiaryBackground).setEnabled(true);
            ((MaterialButton) binding.primaryButton).setEnabled(true);
        }
    }

    /**
     * Calls the base back handling directly, skipping this class's confirmation dialog;
     * dismissAndClose uses it.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
