/*
 * Base activity for paywall screens built on the RevenueCat Purchases shared instance. onReady, or
 * initBilling and refreshPurchases on their own, request offerings and customer info through
 * callbacks built with this activity. The offerings field feeds the package, product and price
 * lookups, and it decides which path purchaseProduct takes. refreshPurchaseState is the shared
 * reconciliation step. It copies purchased products and the subscription flag into the loaded user
 * data, mirrors the flag to Firebase and analytics, starts a widget refresh, and reports changes
 * to onProStateChanged. Subclasses supply the message and result hooks.
 */
package app.paywall;

import android.content.Intent;
import android.text.TextUtils;

import achievement.CallbackHolder;
import app.alert.AlertParams;
import app.analytics.AnalyticsEvents;
import app.analytics.ObjectPair;
import bundles.ReminderBundles;
import app.callbacks.LoginCallback;
import app.consent.ConsentCallback;
import app.dialog.AlertDialogBuilder;
import app.model.ProductSku;
import app.prefs.SettingsChoiceListener;
import app.products.ProductsCallback;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.settings.SettingsCache;
import util.ValueUtils;
import app.util3.AppHelper;
import app.util4.CommonUtils;
import com.bumptech.glide.FirebaseRefs;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Purchase/Subscription activity using RevenueCat infrastructure
 */
public abstract class PaywallActivity extends BaseActivity
{
    public static final int DEFAULT_FLAG;

    // Billing related
    public Offerings offerings = null;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Passes the application name straight to BaseActivity.
     */
    public PaywallActivity(final String applicationName) {
        super(applicationName);
    }

    @Override
    public final void onReady() {
        // RevenueCat: Fetch offerings and customer info
        final Purchases purchasesApi = Purchases.getSharedInstance();

        // Both requests return at once and answer later through their callbacks, each built with
        // this activity and 14. Nothing here waits, so the offerings can still be null right after
        // onReady.
        purchasesApi.getOfferings(
                new SettingsCache(
                        this, 14));

        // Get customer info
        purchasesApi.getCustomerInfo(
                new CallbackHolder(
                        this, 14)
        );

    }

    /** Starts billing on a screen that opens before the gate's onReady: requests the offerings. */
    public final void initBilling() {
        Purchases.getSharedInstance().getOfferings(new SettingsCache(this, 14));
    }

    /** Requests the customer info again, so purchases made elsewhere are imported. */
    public final void refreshPurchases() {
        Purchases.getSharedInstance().getCustomerInfo(new CallbackHolder(this, 14));
    }

    /** The paywall screens do not react to changed user data; the main screen overrides this. */
    @Override
    public void handleEvent(final DataSnapshot snapshot) {
    }

    /** @return true if the pro, ad or theme state changed. */
    public static boolean refreshPurchaseState(final PaywallActivity paywall,
                                        final CustomerInfo customerInfo) {
        // Nothing is read or written until AnalyticsLogger reports loaded. Otherwise the result is
        // false with no side effects.
        if (AnalyticsLogger.isLoaded()) {
            boolean stateChanged = false;
            // Takes a snapshot of the pro, ad and three cup theme states before any update. The
            // same queries are repeated at the end and compared with it.
            boolean hadPro = UserData.getHasProFeatures(AnalyticsLogger.getState().data);
            boolean hadAds = UserData.getShowAds(AnalyticsLogger.getState().data);
            boolean hadTheme = UserData.getHasTheme(AnalyticsLogger.getState().data,
                    ProductSku.CUP_THEME_BUBBLE);
            boolean hadThemePinki = UserData.getHasTheme(AnalyticsLogger.getState().data,
                    ProductSku.CUP_THEME_PINKI);
            boolean hadThemeCrunch = UserData.getHasTheme(AnalyticsLogger.getState().data,
                    ProductSku.CUP_THEME_CRUNCH);
            boolean updateWidget = false;
            HydrationState hydration = AnalyticsLogger.getState();
            // With no state or no customer info, the import and the subscription update are
            // skipped, but the comparisons below still run.
            if (hydration != null && customerInfo != null) {
                // store purchased products that are not known yet
                for (String productId : customerInfo.getAllPurchasedProductIds()) {
                    // Purchased ids with no matching ProductSku are ignored.
                    ProductSku sku = ProductSku.fromSku(productId);
                    if (sku == null) continue;
                    int ordinal = sku.ordinal();
                    // SKUs at ordinals 18 and 19 are never imported by this loop, whatever the
                    // customer info holds.
                    if (ordinal == 18 || ordinal == 19) continue;
                    // check if it's already known
                    if (UserData.hasPurchasedSku(hydration.data, sku)) continue;
                    // The saved purchase time is RevenueCat's purchase date in milliseconds, or
                    // the current time when RevenueCat has no date.
                    final Date pDate = customerInfo.getPurchaseDateForProductId(sku.skuId);
                    final boolean successfullyPurchased;
                    if (pDate == null) {
                        successfullyPurchased = AppHelper.savePurchase(
                                paywall, hydration.data,
                                hydration.config,
                                sku, System.currentTimeMillis()
                        );
                    } else {
                        successfullyPurchased = AppHelper.savePurchase(paywall,
                                hydration.data,
                                hydration.config,
                                sku, pDate.getTime());
                    }
                    // Any newly saved product requests the widget and notification refresh below.
                    if (successfullyPurchased) updateWidget = true;
                }
                // Check if user has an active subscription
                final boolean hasMonthlySubs = customerInfo.getActiveSubscriptions()
                        .contains("hydrocoach.pro:monthly");
                final boolean hasYearlySubs = customerInfo.getActiveSubscriptions()
                        .contains("hydrocoach.pro:yearly");
                final boolean hasSub = hasMonthlySubs || hasYearlySubs;
                if (hydration.data != null && hydration.config != null) {
                    // Reading the flag before and after the write detects a real change, and only
                    // a change triggers the widget refresh. The Firebase value under prf/isSub and
                    // both analytics properties are written on every call that reaches this point.
                    boolean previouslySubscribed = UserData.isSubscribedToPro(hydration.data);
                    hydration.data.setIsSubscribedToPro(hasSub);
                    if (previouslySubscribed != UserData.isSubscribedToPro(hydration.data))
                        updateWidget = true;
                    FirebaseRefs.userRef(hydration.config)
                            .child("prf")
                            .child("isSub")
                            .setValue(hasSub);

                    // Log it in analytics
                    FirebaseAnalytics.getInstance(paywall).setUserProperty(
                            AnalyticsEvents.SUBSCRIPTION_PROPERTY,
                            CommonUtils.sanitizeParamValue(
                                    hasSub)
                    );
                    CommonUtils.logBooleanAnalyticsProperty(
                            paywall, hasSub);
                }
                if ((updateWidget)) {
                    // One intent asks UpdatePeripheryService to update both the widgets and the
                    // persistent notification. It is started from the application context.
                    final Intent widgetIntent = UpdatePeripheryService.createIntent(
                            paywall, ReminderBundles.create(
                                    "UPDATE_ALL_WIDGETS",
                                    "UPDATE_PERMA_NOTIFICATION",
                                    true,
                                    true));
                    paywall.getApplicationContext()
                            .startService(widgetIntent);
                }
            }
            // Check whether pro state changed
            final boolean proChanged = hadPro != UserData.getHasProFeatures(AnalyticsLogger.getState().data);
            if (proChanged) {
                stateChanged = true;
            }
            // Check whether ad state changed
            final boolean adsChanged = hadAds != UserData.getShowAds(AnalyticsLogger.getState().data);
            if (adsChanged) {
                stateChanged = true;
            }
            if (hadTheme != UserData.getHasTheme(AnalyticsLogger.getState().data,
                    ProductSku.CUP_THEME_BUBBLE
            )) {
                stateChanged = true;
            }
            if (hadThemePinki != UserData.getHasTheme(AnalyticsLogger.getState().data,
                    ProductSku.CUP_THEME_PINKI
            )) {
                stateChanged = true;
            }
            if (hadThemeCrunch != UserData.getHasTheme(AnalyticsLogger.getState().data,
                    ProductSku.CUP_THEME_CRUNCH
            )) {
                stateChanged = true;
            }
            // Check if the state changed
            if (stateChanged) {
                paywall.onProStateChanged(proChanged, adsChanged);
            }
            return stateChanged;
        }
        return false;
    }

    /**
     * Logs the user in to RevenueCat, or reports completion right away without a user id.
     */
    public static void logInUser(final String userId, final LoginListener applicator) {
        // A null or empty id calls onFinished immediately and synchronously. Otherwise the
        // applicator is handed to a LoginCallback built with 19 for RevenueCat's asynchronous
        // login.
        if (userId != null && !TextUtils.isEmpty(userId)) {
            Purchases.getSharedInstance().logIn(
                    userId, new LoginCallback(applicator, 19));
        } else {
            applicator.onFinished();
        }
    }

    // ===========================================================

    /**
     * Find RevenueCat Package by productId
     */
    public final com.revenuecat.purchases.Package findPackageForProductId(final String productId) {
        // Returns null while offerings is unset, or for an empty id.
        if (offerings == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        // Iterate all offerings to find matching product
        com.revenuecat.purchases.Package match = null;
        // Offerings are scanned in map order, and each one's available packages in list order. The
        // first package whose product id equals productId wins, and the outer check ends the scan
        // once a match is found. A product listed in two offerings resolves to whichever the map
        // yields first.
        for (Map.Entry<String, Offering> entry : offerings.getAll().entrySet()) {
            Offering offering = entry.getValue();
            final List<?> availablePackages = offering.getAvailablePackages();
            for (Object pkg : availablePackages) {
                final com.revenuecat.purchases.Package revCatPackage
                        = (com.revenuecat.purchases.Package) pkg;
                if (TextUtils.equals(productId,
                        revCatPackage.getProduct().getId())) {
                    match = revCatPackage;
                    break;
                }
            }
            if (match != null) break;
        }
        return match;
    }

    /**
     * Gets a product's display price for UI
     * @param productId product identifier
     * @return formatted string, or null
     */
    public final String getProductPrice(final String productId) {
        // Null covers both a product that is not found and one with an empty formatted price, so
        // callers need only one check.
        final StoreProduct product = getStoreProduct(productId);
        if (product != null && !TextUtils.isEmpty(
                product.getPrice().getFormatted())) {
            return product.getPrice()
                    .getFormatted();
        }
        return null;
    }

    /**
     * Gets product info (for price display, etc.)
     */
    public final StoreProduct getStoreProduct(final String productId) {
        // Repeats the lookup's guard, so the result is null in exactly the same cases.
        if (offerings == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        final com.revenuecat.purchases.Package rcpackage = findPackageForProductId(productId);
        return (rcpackage != null) ? rcpackage.getProduct() : null;
    }

    /**
     * Start purchase flow
     */
    public final void purchaseProduct(final String sku) {
        // Resolve package
        final com.revenuecat.purchases.Package rcPackage = findPackageForProductId(sku);
        // The result callback is built on every path but is passed on only when a package is
        // found.
        final Purchases rCat = Purchases.getSharedInstance();
        final PurchaseCallback callbacks
                = new PurchaseResultCallback(
                this, 0
        );
        // There are three paths. A known package launches the purchase flow at once. If offerings
        // are not loaded yet, they are requested with a callback that also carries the sku. If
        // offerings are loaded but lack the sku, the store product is requested directly by id.
        if (rcPackage != null) {
            final PurchaseParams params = new PurchaseParams.Builder(
                    this, rcPackage)
                    .build();
            rCat.purchase(params, callbacks);
            return;
        }
        if (offerings == null) {
            // offerings are not loaded yet
            rCat.getOfferings(new ObjectPair(this, sku, 22, false));
            return;
        }
        // the product is not in the offerings, request it directly
        rCat.getProducts(Collections.singletonList(sku),
                new ProductsCallback(this, sku, 18, false)
        );
    }

    /**
     * Restores previous purchases
     */
    public final void restorePurchases2() {
        // Without the loaded state, an error string is shown and RevenueCat is not called.
        if (!AnalyticsLogger.isLoaded()) {
            showError(getString(2131953093));
            return;
        }
        final Purchases rCat = Purchases.getSharedInstance();
        final ConsentCallback callbacks
                = new ConsentCallback(this, false);
        // The restore result goes to a ConsentCallback built with this activity and false.
        rCat.restorePurchases(callbacks);
    }

    /**
     * Shows a confirmation dialog for the given product.
     *
     * @param productSku the {@link ProductSku} the dialog is about.
     */
    public final void showPurchaseDialog(final ProductSku productSku) {
            // The texts are resolved before the resumed check, so nothing is shown while the
            // activity is paused or finishing. The message ends with the character for code point
            // 128166.
            final String title = getString(2131952006);
            final String message = getString(2131952005)
                    + " "
                    + ValueUtils.codePointToString(128166);
            if (!isResumedAndNotFinishing()) return;
            final AlertDialogBuilder builder = new AlertDialogBuilder(this, 2132017168);
            final AlertParams params = (AlertParams) builder.params;
            params.title = title;
            params.message = message;
            params.cancelable = true;
            // OK goes to SettingsChoiceListener with 3 and the sku. Cancelling is allowed by
            // cancelable and goes to PurchaseCancelListener, which sets a result carrying the sku
            // and finishes the activity.
            builder.setPositiveButton(getString(android.R.string.ok),
                    new SettingsChoiceListener(3, this, productSku));
            params.onCancelListener = new PurchaseCancelListener(this, productSku);
            builder.create().show();
    }

    public abstract void onPurchaseFinished();

    /**
     * Alert for user feedback.
     */
    public abstract void showMessage(final String messageBody,
                              final boolean cancelled);

    /**
     * Called when the pro or ad state has changed.
     */
    public abstract void onProStateChanged(boolean pro, boolean ads);

    /**
     * Shows an error message.
     */
    public abstract void showError(final String error);

    public abstract void onRestoreFinished();

}
