/*
 * Shows the upgrade screen: a feature list, a title and price line, an optional discount badge
 * with a countdown, and an upgrade button whose view tag is set to a product id. State comes from
 * the saved instance bundle on recreation, otherwise from the launch intent extras; onCreate also
 * bumps a stored launch counter and logs a launch_pro analytics event. Once access is checked,
 * onAccessChecked derives purchasedNoAds from the loaded user data, redraws through updateProUi,
 * pulses the icon of the requested section and starts the offer countdown. Purchase, restore and
 * error callbacks dismiss the progress dialog and re-enable the button; back either reopens the
 * main screen in a fresh task or cancels.
 */
package com.zalrano.hydrocoach.ui.pro;

import app.drink.DrinkTypes;

import app.dialogs.ClickActionListener;

import app.diary.DiaryPieClickHandler;

import app.dialog.AlertDialogBuilder;

import app.prefs.PrefCancelListener;

import discount.DiscountCountDownTimer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.google.common.util.concurrent.ThemeHelpers;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;

import g6.EnumMappers;

import androidx.appcompat.app.AlertDialog;
import app.alert.AlertParams;

import java.util.Locale;

import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;

import app.model.ProductSku;

import util.ValueUtils;

import app.prefs2.AppPreferences;

import app.paywall.PaywallActivity;

public class ProActivity extends PaywallActivity
{
    public final static int DEFAULT_VALUE = 0;
    /**
     * Set to 1 in onCreate and changed only by the launch intent; it is not written in
     * onSaveInstanceState, so a recreated screen uses 1.
     */
    public int section = EnumMappers.DEFAULT_OPERATION;
    /**
     * True when ads are already turned off for the user; the screen then offers the pro-only
     * product and strikes through the first feature.
     */
    public boolean purchasedNoAds = false;
    public int caller = EnumMappers.UNKNOWN_ERROR_CODE;
    /**
     * Carried across recreation under pro.swipecount.
     */
    public int swipeCount = DEFAULT_VALUE;
    /**
     * Carried across recreation, so a rotated screen keeps its first start time instead of
     * resetting it.
     */
    public long startupMillis = -5364666000000L;
    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;
    /**
     * At most one timer runs: it is cancelled on pause and before a new one is made.
     */
    public DiscountCountDownTimer countdownTimer = null;
    /**
     * The discount offer from the intent or saved state; null means no offer, which hides the
     * expiry text and the percent badge.
     */
    public ProDiscount purchase;

    public TextView titleText;
    public TextView subtitleText;
    public TextView priceText;
    public View discountContainer;
    public TextView discountLabel;
    public TextView discountPercent;
    public TextView expiryText;
    public View upgradeButton;
    public TextView feature0;
    public TextView feature1;
    public TextView feature2;
    public TextView feature3;
    public TextView feature4;
    public TextView feature5;
    public TextView feature6;
    public TextView feature7;
    public AlertDialog progressDialog;
    /** The note shown when the upgrade is pressed without an offer to buy (DiaryPieClickHandler kind 3). */
    public AlertDialog infoDialog = null;

    /**
     * The same listener is installed on the upgrade button and, when no-ads was bought, on the
     * discount container.
     */
    public final DiaryPieClickHandler upgradeClickListener = new DiaryPieClickHandler(this, 3);

    static
    {
        // The returned tag is not stored.
        ValueUtils.makeLogTag("ProActivity");
    }

    public ProActivity()
    {
        super("ProActivity");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        // Reset before reading input, so a saved-state recreation falls back to section 1.
        section = 1;
        caller = EnumMappers.UNKNOWN_ERROR_CODE;
        purchase = null;
        swipeCount = 0;
        startupMillis = System.currentTimeMillis();
        // Saved state takes priority over the intent; the intent is read only on a first creation.
        if (savedInstanceState != null)
        {
            purchasedNoAds = savedInstanceState.getBoolean("pro.purchasednoads", false);
            swipeCount = savedInstanceState.getInt("pro.swipecount", 0);
            // With no saved start time, the current time is used.
            startupMillis = savedInstanceState.getLong("pro.millisatstartup", System.currentTimeMillis());
            caller = EnumMappers.toErrorValue(savedInstanceState.getInt("pro.caller", -1));
            purchase = ProDiscount.parseFromBundle(savedInstanceState);
        }
        else if (getIntent() != null)
        {
            purchasedNoAds = getIntent().getBooleanExtra("pro.purchasednoads", false);
            // A missing section extra reads as -1 and goes through toOperationValue.
            section = EnumMappers.toOperationValue(getIntent().getIntExtra("pro.section", -1));
            caller = EnumMappers.toErrorValue(getIntent().getIntExtra("pro.caller", -1));
            purchase = ProDiscount.parseFromIntent(getIntent());
        }
        upgradeButton = findViewById(R.id.btn_upgrade);
        titleText = findViewById(R.id.text_title);
        subtitleText = findViewById(R.id.text_subtitle);
        priceText = findViewById(R.id.text_price);
        discountContainer = findViewById(R.id.layout_discount);
        // The label and feature0 are looked up inside the discount container, not the whole
        // layout.
        discountLabel = discountContainer.findViewById(R.id.text_label);
        feature0 = discountContainer.findViewById(R.id.text_feature);
        discountPercent = findViewById(R.id.text_discount);
        expiryText = findViewById(R.id.text_validity);
        feature1 = findViewById(R.id.text_pro_missing_backup);
        feature2 = findViewById(R.id.text_pro_missing_logbook);
        feature3 = findViewById(R.id.text_pro_missing_statistics);
        feature4 = findViewById(R.id.text_pro_missing_widgets);
        feature5 = findViewById(R.id.text_pro_missing_themes);
        feature6 = findViewById(R.id.text_pro_missing_notifications);
        feature7 = findViewById(R.id.text_pro_missing_icons);
        // The dark theme swaps two backgrounds; the ad image is optional in the layout, the label
        // is not.
        if (ThemeHelpers.isDarkTheme(this))
        {
            View imageView = findViewById(R.id.image_ad);
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.me_25dp);
            }
            discountLabel.setBackgroundResource(R.drawable.bg1_rects_coins);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
            getSupportActionBar().setTitle("");
        }

        // The close icon replaces the up arrow and is set before tinting, so the tint covers it.
        toolbar.setNavigationIcon(R.drawable.ic_close_white);

        ThemeHelpers.tintToolbarIcons(this, toolbar);

        // Falls back to the given colour resource when the theme lacks colorPrimary.
        int toolbarColor = ThemeHelpers.resolveThemeColor(this, R.attr.colorPrimary, 2131100422);

        toolbar.setBackgroundColor(toolbarColor);

        AppPreferences appPrefs = AppPreferences.getInstance(this);
        // Cached on the preferences object; null means it has not been read from SharedPreferences
        // yet in this process.
        Integer proools = appPrefs.proLaunchCount;
        SharedPreferences prefs = appPrefs.prefs;
        if (proools == null)
        {
            proools = prefs.getInt("proLaunchCount", 0);
            appPrefs.proLaunchCount = proools;
        }
        // Example: stored 4 becomes 5, cached and written back; apply saves asynchronously.
        proools++;
        appPrefs.proLaunchCount = proools;
        prefs.edit().putInt("proLaunchCount", proools).apply();

        AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
        int section2 = this.section;
        int caller2 = this.caller;
        ProDiscount purchase2 = this.purchase;
        AnalyticsUser launchStats = AppPreferences.getInstance(this).getLaunchStatistics();
        Bundle bundle = new Bundle();
        // The event gets the caller screen name, the section feature name, launch count parameters
        // and any discount details.
        bundle.putString("caller", EnumMappers.screenName(caller2));
        bundle.putString("launch_pro_section", EnumMappers.proFeatureName(section2));
        AnalyticsHelper.putLaunchCountParams(launchStats, bundle);
        AnalyticsHelper.putProDiscount(bundle, purchase2);

        analytics.logEvent(bundle, "launch_pro");


        // Runs after the views are bound, since later callbacks write to them.
        onSyncReady();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_pro, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Restore shows a loading dialog that cannot be cancelled; onProStateChanged, showError
        // and onRestoreFinished each dismiss it.
        if (item.getItemId() == R.id.action_restore)
        {
            AlertDialogBuilder builder = new AlertDialogBuilder(this, R.style.Theme_App_Dialog_Alert);
            AlertParams p = (AlertParams) builder.params;
            p.view = null;
            p.viewLayoutResId = R.layout.dialog_loading_progress;
            p.cancelable = false;
            progressDialog = builder.create();
            progressDialog.show();
            restorePurchases2();
            return true;
        }
        else if (item.getItemId() == android.R.id.home) //back button
        {
            // The up arrow goes through onBackPressed, so the caller-based routing there applies
            // to it too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        ThemeHelpers.tintMenuIcons(this, menu);
        return true;
    }

    @Override
    public final void onPause()
    {
        // Pausing stops both the countdown and the pulse; onAccessChecked makes a new timer.
        resumed = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (pulseAnimator != null)
        {
            // end jumps the icon to the animation's final alpha of 0 before cancelling.
            pulseAnimator.end();
            pulseAnimator.cancel();
        }
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        resumed = true;
        onIntroReady();
    }

    @Override
    public final void onAccessChecked()
    {
        if (purchase == null)
        {
            HydrationState state = AnalyticsLogger.getState();
            UserData.getHasProFeatures(state.data);
            UserData.getShowAds(state.data);

            purchase = null;
        }

        // No ads shown means no-ads was bought; this needs the user data that AnalyticsLogger
        // holds.
        this.purchasedNoAds = !UserData.getShowAds(AnalyticsLogger.getState().data);
        updateProUi();

        // -- Pulse animation on feature icon --
        int section = this.section;
        // The animator is built once per activity instance; later calls skip this block even after
        // onPause has ended it.
        if (pulseAnimator == null)
        {
            ViewGroup container = (ViewGroup) findViewById(R.id.layout_features);

            View target = null;
            // Sections that map to ordinals 1 to 8 each pick one icon in layout_features; any
            // other value leaves target null and nothing pulses.
            switch (DrinkTypes.ordinal(section))
            {
                case 1:
                    target = container.findViewById(2131428223);
                    break;
                case 2:
                    target = container.findViewById(2131428221);
                    break;
                case 3:
                    target = container.findViewById(2131428217);
                    break;
                case 4:
                    target = container.findViewById(2131428225);
                    break;
                case 5:
                    target = container.findViewById(2131428215);
                    break;
                case 6:
                    target = container.findViewById(2131428219);
                    break;
                case 7:
                    target = container.findViewById(2131428227);
                    break;
                case 8:
                    target = container.findViewById(2131428213);
                    break;
                default:
                    target = null;
                    break;
            }

            if (target != null)
            {
                float alphaHalfEnd = 0.0F;
                // The icon starts fully transparent and is made visible so the fade-in shows.
                target.setAlpha(0.0F);
                target.setVisibility(View.VISIBLE);
                // Alpha goes 0 to 1 and back to 0 over 2000 ms after a 100 ms delay, ending
                // invisible.
                pulseAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.0F, 1.0F, alphaHalfEnd);
                pulseAnimator.setInterpolator(new PathInterpolator(0.3f, 0.8f, 0.7f, 1.0f));
                pulseAnimator.setDuration(2000L);
                pulseAnimator.setStartDelay(100L);
                pulseAnimator.start();
            }
        }

        // -- HANDLE COUNTDOWN TEXT VIEW
        if (countdownTimer != null) countdownTimer.cancel();
        if (purchase == null)
        {
            expiryText.setVisibility(View.GONE);
        }
        else
        {
            // Remaining time is clamped to at least five hours. Example: an offer ending in 2 h
            // shows "05:00:00"; one ending in 30 h 15 min 20 s shows "06:15:20", since hours are
            // taken modulo 24.
            long millisRemaining = Math.max(DateUtils.HOUR_IN_MILLIS*5, purchase.getValidUntil() - System.currentTimeMillis());
            // Locale.US keeps the two-digit fields in ASCII digits whatever the device locale.
            expiryText.setText(getString(R.string.pro_offer_expiry, String.format(Locale.US, "%02d:%02d:%02d", (int) (millisRemaining / DateUtils.HOUR_IN_MILLIS%24), (int) (millisRemaining/(DateUtils.MINUTE_IN_MILLIS)%60), (int) (millisRemaining/(DateUtils.SECOND_IN_MILLIS))%60)));
            expiryText.setVisibility(View.VISIBLE);

            // The timer starts from the same clamped value shown in the text.
            countdownTimer = new DiscountCountDownTimer(this, millisRemaining, 0);
            countdownTimer.start();
        }
    }

    /**
     * Created in onAccessChecked and ended in onPause.
     */
    public ObjectAnimator pulseAnimator = null;


    @Override
    public final void onPurchaseFinished()
    {
        updateProUi();
    }

    @Override
    public final void showMessage(String message, boolean nomessage)
    {
        // The button is re-enabled even when the toast is suppressed.
        setUpgradeButtonEnabled(true);
        if (!nomessage)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onProStateChanged(boolean isPro, boolean changeUi)
    {
        // Closes the restore dialog whatever the outcome.
        if (progressDialog != null) progressDialog.dismiss();
        // If user data has not loaded, nothing more happens: the button keeps its current state.
        if (AnalyticsLogger.isLoaded())
        {
            boolean pro = UserData.getHasProFeatures(AnalyticsLogger.getState().data);
            if (pro)
            {
                // A user who already has pro loses the upgrade button, and the note is shown only
                // while isResumedAndNotFinishing holds.
                setUpgradeButtonEnabled(false);
                String title = getString(R.string.pro_purchase_required_premium_title);
                String message = getString(R.string.pro_purchase_required_premium_description) + " " + ValueUtils.codePointToString(128166);

                if (isResumedAndNotFinishing())
                {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this, R.style.Theme_App_Dialog_Alert);
                    AlertParams p = (AlertParams) builder.params;
                    p.title = title;
                    p.message = message;
                    p.cancelable = true;
                    builder.setPositiveButton(getString(android.R.string.ok), new ClickActionListener(this, 6));
                    PrefCancelListener cancelListener = new PrefCancelListener(this, 1);
                    ((AlertParams) builder.params).onCancelListener = cancelListener;

                    builder.create().show();
                }
                return;
            }
            else
            {
                // Redraws only when told the user is pro or asked for a UI change; the button is
                // re-enabled either way.
                if (isPro || changeUi) updateProUi();

                setUpgradeButtonEnabled(true);
                return;
            }
        }
    }

    @Override
    public final void showError(String message)
    {
        // Errors also close the restore dialog and give the button back before the toast.
        if (progressDialog != null) progressDialog.dismiss();

        setUpgradeButtonEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The info dialog has no buttons and can't be cancelled: a tap on its text closes it and gives
     * the upgrade button back.
     */
    public final void bindInfoDialog()
    {
        if (infoDialog == null)
        {
            return;
        }
        // Uses the custom content panel of the AppCompat dialog; if it is absent, no tap handler
        // is set and the dialog cannot be closed this way.
        View content = infoDialog.findViewById(androidx.appcompat.R.id.custom);
        if (content != null)
        {
            content.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    infoDialog.dismiss();
                    setUpgradeButtonEnabled(true);
                }
            });
        }
    }

    public final void setUpgradeButtonEnabled(boolean enabled)
    {
        // The listener is removed as well as the view disabled, and re-attached on enable.
        if (enabled)
        {
            upgradeButton.setOnClickListener(upgradeClickListener);
        }
        else
        {
            upgradeButton.setOnClickListener(null);
        }
        upgradeButton.setEnabled(enabled);
    }

    public final void updateProUi()
    {
        // Badge example: an offer with percent 30 reads "-30%"; an invalid or missing offer hides
        // it.
        if (purchase != null && purchase.isValid())
        {
            discountPercent.setText("-" + purchase.getPercent() + "%");
            discountPercent.setVisibility(View.VISIBLE);
        }
        else
        {
            discountPercent.setVisibility(View.GONE);
        }
        // With no-ads bought, the discount container becomes a second upgrade target and feature0
        // is struck through.
        if (purchasedNoAds)
        {
            discountContainer.setOnClickListener(upgradeClickListener);
            discountContainer.setClickable(true);
            discountContainer.setFocusable(true);
            discountLabel.setVisibility(View.VISIBLE);
            feature0.setPaintFlags(feature0.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else
        {
            discountContainer.setOnClickListener(null);
            discountContainer.setClickable(false);
            discountContainer.setFocusable(false);
            discountLabel.setVisibility(View.GONE);
            feature0.setPaintFlags(feature0.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // if we have pro, strike through the missing features
        if (AnalyticsLogger.isLoaded() && UserData.getHasProFeatures(AnalyticsLogger.getState().data))
        {
            feature0.setPaintFlags(feature0.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            feature1.setPaintFlags(feature1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            feature2.setPaintFlags(feature2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            feature3.setPaintFlags(feature3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            feature4.setPaintFlags(feature4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            feature5.setPaintFlags(feature5.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            feature6.setPaintFlags(feature6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            feature7.setPaintFlags(feature7.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else if (AnalyticsLogger.isLoaded())
        {
            feature0.setPaintFlags(feature0.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            feature1.setPaintFlags(feature1.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            feature2.setPaintFlags(feature2.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            feature3.setPaintFlags(feature3.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            feature4.setPaintFlags(feature4.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            feature5.setPaintFlags(feature5.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            feature6.setPaintFlags(feature6.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            feature7.setPaintFlags(feature7.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }



        // The checks run in order: data not loaded, already upgraded, no-ads bought, no offer
        // product, then the offer product. The first match sets the title, price lines and the
        // product id in the button tag.
        if (!AnalyticsLogger.isLoaded())
        {
            upgradeButton.setTag("pro_upgrade");
            titleText.setText(R.string.pro_title2);
            subtitleText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
        }
        else if (UserData.getPurchasedUpgradeNoAdsToPro(AnalyticsLogger.getState().data) || UserData.getPurchasedPro(AnalyticsLogger.getState().data))
        {
            titleText.setText(R.string.upgrade_purchased_title);
            subtitleText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            upgradeButton.setTag(null);
        }
        else if (purchasedNoAds)
        {
            String skuPrice = getProductPrice("pro_only");
            if (!TextUtils.isEmpty(skuPrice))
            {
                // An empty price leaves just the title, without the two-space join.
                titleText.setText(getString(R.string.pro_title_onlypro) + "  " + skuPrice);
            }
            else
            {
                titleText.setText(R.string.pro_title_onlypro);
            }
            subtitleText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            upgradeButton.setTag("pro_only");
        }
        else if (purchase == null || purchase.getSku() == null)
        {
            // Without an offer product the default product's price goes in the subtitle; priceText
            // stays hidden.
            String skuPrice = getProductPrice("pro_upgrade");
            titleText.setText(R.string.pro_title2);
            if (!TextUtils.isEmpty(skuPrice))
            {
                subtitleText.setText(skuPrice);
                subtitleText.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.GONE);
            }
            else
            {
                subtitleText.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }
            upgradeButton.setTag("pro_upgrade");
        }
        else
        {
            titleText.setText(R.string.pro_title);

            // With an offer, the subtitle shows the offer product's price and priceText shows the
            // default product's price struck through; both show only when both prices are known.
            ProductSku skuPro = purchase.getSku();
            String priceRegular = getProductPrice(skuPro.skuId);
            String price = getProductPrice("pro_upgrade");

            if (!TextUtils.isEmpty(priceRegular) && !TextUtils.isEmpty(price))
            {
                subtitleText.setText(priceRegular);
                priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceText.setText(price);
                subtitleText.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.VISIBLE);
            }
            else if (!TextUtils.isEmpty(priceRegular))
            {
                subtitleText.setText(priceRegular);
                subtitleText.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.GONE);
            }
            else
            {
                subtitleText.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }
            upgradeButton.setTag(skuPro.skuId);
        }

        // Every branch ends with the button enabled, the purchased branch included.
        setUpgradeButtonEnabled(true);
    }

    @Override
    public final void onRestoreFinished()
    {
        // A finished restore closes the loading dialog and frees the button.
        if (progressDialog != null) progressDialog.dismiss();

        setUpgradeButtonEnabled(true);
    }

    @Override
    public final void onBackPressed()
    {
        // For caller codes 12 and 13, back opens MainActivity with code 33 as the root of a new
        // task, clearing the old one, instead of returning.
        if (caller == 13 || caller == 12)
        {
            Intent intent = MainActivity.createIntent(this, 33);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // Any other caller gets RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final void onAccessGranted()
    {

    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate; section is not among them.
        outState.putBoolean("pro.purchasednoads", purchasedNoAds);
        outState.putInt("pro.swipecount", swipeCount);
        outState.putLong("pro.millisatstartup", startupMillis);
        // Stored as an int through toErrorCode and read back through toErrorValue.
        outState.putInt("pro.caller", EnumMappers.toErrorCode(caller));
        if (purchase != null)
        {
            // A null offer writes nothing, and parseFromBundle then reads it back.
            purchase.addToBundle(outState);
        }
    }

    /** The pro screen at a section, told which screen opened it (pro.section, pro.caller). */
    public static Intent createIntent(Context context, int section, int caller) {
        // The extra keys match the ones onCreate reads from the intent.
        return new Intent(context, ProActivity.class).putExtra("pro.section", section).putExtra("pro.caller", caller);
    }
}
