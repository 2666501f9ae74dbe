/*
 * Adds in-app billing to the secured activity base: from onAfterReady it connects a
 * BillingClientImpl, queries purchases for every SKU in PurchaseSkus and mirrors the owned ones
 * into AppConfig. Subclasses start purchases through the track helpers or launchPurchaseFlow; a
 * request made before the connection is ready is parked in pendingSku and launched from
 * onBillingReady, or failed with code 102 from onBillingError. purchaseInFlight lets one purchase
 * flow run at a time until the client reports it consumed or failed. When an owned state changes
 * and the app is online with the start gate open, applyPurchaseChanges tells the subclass which
 * groups changed.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.config.AppPreferences;
import com.zalrano.hydrocoach.iab.BillingClient;
import com.zalrano.hydrocoach.iab.Purchase;
import com.zalrano.hydrocoach.iab.PurchaseDetails;
import com.zalrano.hydrocoach.iab.impl.BillingClientImpl;
import com.zalrano.hydrocoach.share.utils.PurchaseSkus;
import com.zalrano.hydrocoach.util.ActivityChecker;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.TemperatureUtil;
import com.zalrano.hydrocoach.v4migration.MigrationConnectivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class BaseIabSecurityActivity extends BaseSecurityActivity implements BillingClient.BillingListener{
	protected static final String LOG_TAG = LogUtils.getTag(BaseIabSecurityActivity.class);
	
	// data
	private BillingClient billingClient;
	
	// state
	private boolean connecting = false;
	/**
	 * Set only by onBillingReady and cleared by onBillingError; while it is false
	 * launchPurchaseFlow reconnects instead of launching.
	 */
	private boolean connected = false;
	/**
	 * Set when a purchase flow is launched and cleared by onPurchaseConsumed or onPurchaseFailed;
	 * while it is true further launches are dropped.
	 */
	private boolean purchaseInFlight = false;
	/**
	 * SKU to launch once the connection is ready; every call to startBillingConnection overwrites
	 * it, even when a connect is already pending.
	 */
	private String pendingSku = null;
	/**
	 * Per-SKU counters kept across recreation through the saved-instance bundle; in this class
	 * they are only restored in onCreate and written back in onSaveInstanceState.
	 */
	private HashMap<String, Integer> checkoutSessionCounts = new HashMap<>();
	
	//--------------------------------------------------------------------------------
	// ACTIVITY LIFECYCLE
	//--------------------------------------------------------------------------------
	
	public BaseIabSecurityActivity(String activityId){
		super(activityId);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// check valid start
		if(!ActivityChecker.isValid(this, LOG_TAG)){
			return;
		}
		
		// debug exit
		if(AppInfo.isDebugBuild(this)){
			return;
		}
		
		if(MigrationConnectivity.isMigrating(this) || AppPreferences.getInstance(this).isSyncPending()){
			return;
		}
		
		// checkout session
		checkoutSessionCounts = new HashMap<>();
		if(savedInstanceState != null){
			for(String sku : PurchaseSkus.SKUS){
				// Keys embed the SKU, so "no_ads" is stored under
				// "beginno_adsCheckoutSessionCount"; a missing key restores 0.
				checkoutSessionCounts.put(sku, savedInstanceState.getInt(String.format("begin%sCheckoutSessionCount", sku), 0));
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		
		// clear data
		if(billingClient != null){
			// The billing connection is released before the base class tears down.
			billingClient.disconnect();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		if(billingClient != null){
			// Every activity result is passed to the billing client, not only results for its own
			// requests.
			billingClient.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// checkout session
		for(String sku : PurchaseSkus.SKUS){
			final Integer count = checkoutSessionCounts.get(sku);
			// Only SKUs present in the map are saved, so an empty map writes nothing and the next
			// restore falls back to 0.
			if(count != null){
				outState.putInt(String.format("begin%sCheckoutSessionCount", sku), count);
			}
		}
		
		// super
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onAfterReady(){
		// No SKU is passed, so this only connects and, through onBillingReady, refreshes the
		// purchases.
		startBillingConnection(null);
	}
	
	//--------------------------------------------------------------------------------
	// BILLING
	//--------------------------------------------------------------------------------
	
	private void startBillingConnection(String sku){
		// check safe exit
		if(TemperatureUtil.isBillingBlocked()){
			return;
		}
		
		pendingSku = sku;
		
		// A connect is already running; the SKU just stored is launched by onBillingReady or
		// failed by onBillingError.
		if(connecting){
			return;
		}
		// The client is created once and reused for later reconnects.
		if(billingClient == null){
			billingClient = new BillingClientImpl();
			billingClient.setListener(this);
		}
		connecting = true;
		billingClient.connect(this);
	}
	
	@Override
	public void onBillingReady(){
		connected = true;
		connecting = false;
		// connected is set before the pending launch, so launchPurchaseFlow goes straight to the
		// client instead of coming back here.
		billingClient.queryPurchases(true, Arrays.asList(PurchaseSkus.SKUS), null);
		if(pendingSku != null){
			launchPurchaseFlow(pendingSku);
			pendingSku = null;
		}
	}
	
	@Override
	public void onBillingError(String reason){
		connected = false;
		connecting = false;
		if(pendingSku != null){
			// Reports the parked request as failed with code 102, which also clears
			// purchaseInFlight.
			onPurchaseFailed(pendingSku, reason, 102);
			pendingSku = null;
		}
	}
	
	@Override
	public void onPurchasesUpdated(List<Purchase> purchases, List<PurchaseDetails> details){
		// check user
		if(!isInteractive() || !AppConfig.isSignedIn()){
			return;
		}
		
		// details
		if(details != null && details.size() > 0){
			for(PurchaseDetails detail : details){
				// Entries without a SKU are skipped; each other field is saved only when present,
				// so a detail with an order id but purchase time 0 saves just the order id.
				if(detail == null || TextUtils.isEmpty(detail.getSku())){
					continue;
				}
				if(!TextUtils.isEmpty(detail.getOrderId())){
					AppPreferences.getInstance(this).saveOrderId(detail.getSku(), detail.getOrderId());
				}
				if(detail.getPurchaseTime() > 0){
					AppPreferences.getInstance(this).savePurchaseTime(detail.getSku(), detail.getPurchaseTime());
				}
				if(!TextUtils.isEmpty(detail.getSignature())){
					AppPreferences.getInstance(this).saveSignature(detail.getSku(), detail.getSignature());
				}
			}
		}
		
		// check purchases
		boolean noAds = false;
		boolean proOnly = false;
		boolean proUpgrade = false;
		boolean proDiscount10 = false;
		boolean proDiscount20 = false;
		boolean proDiscount30 = false;
		boolean proDiscount40 = false;
		boolean proDiscount50 = false;
		boolean proDiscount60 = false;
		boolean proDiscount70 = false;
		boolean proDiscount80 = false;
		boolean cupBubble = false;
		boolean cupCrunch = false;
		boolean cupPinki = false;
		// Builds the owned set from scratch: only no_ads, pro_only, pro_upgrade and the
		// pro_discount and cuptheme SKUs set a flag, while the vip, to_vip and other discount
		// cases and unknown SKUs set nothing.
		for(Purchase purchase : purchases){
			if(purchase.getSku() == null){
				continue;
			}
			switch (purchase.getSku()){
				// add-ons
				case "no_ads_to_vip":
					break;
				case "pro_to_vip":
					break;
				case "no_ads":
					noAds = true;
					break;
				case "pro_only":
					proOnly = true;
					break;
				case "pro_upgrade":
					proUpgrade = true;
					break;
				
				// discounts - no-ads
				case "no_ads_discount_10":
					break;
				case "no_ads_discount_20":
					break;
				case "no_ads_discount_30":
					break;
				case "no_ads_discount_40":
					break;
				case "no_ads_discount_50":
					break;
				case "no_ads_discount_60":
					break;
				case "no_ads_discount_70":
					break;
				case "no_ads_discount_80":
					break;
					
				// discounts - pro
				case "pro_discount_10":
					proDiscount10 = true;
					break;
				case "pro_discount_20":
					proDiscount20 = true;
					break;
				case "pro_discount_30":
					proDiscount30 = true;
					break;
				case "pro_discount_40":
					proDiscount40 = true;
					break;
				case "pro_discount_50":
					proDiscount50 = true;
					break;
				case "pro_discount_60":
					proDiscount60 = true;
					break;
				case "pro_discount_70":
					proDiscount70 = true;
					break;
				case "pro_discount_80":
					proDiscount80 = true;
					break;
					
				// discounts - vip
				case "vip_discount_10":
					break;
				case "vip_discount_20":
					break;
				case "vip_discount_30":
					break;
				case "vip_discount_40":
					break;
				case "vip_discount_50":
					break;
				case "vip_discount_60":
					break;
				case "vip_discount_70":
					break;
				case "vip_discount_80":
					break;
					
				// cup themes
				case "cuptheme_bubble":
					cupBubble = true;
					break;
				case "cuptheme_crunch":
					cupCrunch = true;
					break;
				case "cuptheme_pinki":
					cupPinki = true;
					break;
				
				// vip
				case "vip":
					break;
			}
		}
		
		// notify config
		final long nowTimestamp = System.currentTimeMillis();
		boolean changedNoAds = false;
		boolean changedProOnly = false;
		if(noAds != AppConfig.getInstance().hasNoAds()){
			AppConfig.getInstance().setPurchase(this, "no_ads", noAds, nowTimestamp);
			changedNoAds = true;
		}
		if(proOnly != AppConfig.getInstance().isProOnly()){
			AppConfig.getInstance().setPurchase(this, "pro_only", proOnly, nowTimestamp);
			changedProOnly = true;
		}
		// pro_upgrade and each pro discount report their changes under changedProOnly rather than
		// a flag of their own.
		if(proUpgrade != AppConfig.getInstance().hasPurchase("pro_upgrade")){
			AppConfig.getInstance().setPurchase(this, "pro_upgrade", proUpgrade, nowTimestamp);
			changedProOnly = true;
		}
		// If the store returns only pro_discount_20 while AppConfig holds nothing, only that key
		// is written true and the callback gets changedProOnly true with the others false.
		if(proDiscount10 != AppConfig.getInstance().hasPurchase("pro_discount_10")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_10", proDiscount10, nowTimestamp);
			changedProOnly = true;
		}
		if(proDiscount20 != AppConfig.getInstance().hasPurchase("pro_discount_20")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_20", proDiscount20, nowTimestamp);
			changedProOnly = true;
		}
		if(proDiscount30 != AppConfig.getInstance().hasPurchase("pro_discount_30")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_30", proDiscount30, nowTimestamp);
			changedProOnly = true;
		}
		if(proDiscount40 != AppConfig.getInstance().hasPurchase("pro_discount_40")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_40", proDiscount40, nowTimestamp);
			changedProOnly = true;
		}
		if(proDiscount50 != AppConfig.getInstance().hasPurchase("pro_discount_50")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_50", proDiscount50, nowTimestamp);
			changedProOnly = true;
		}
		if(proDiscount60 != AppConfig.getInstance().hasPurchase("pro_discount_60")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_60", proDiscount60, nowTimestamp);
			changedProOnly = true;
		}
		if(proDiscount70 != AppConfig.getInstance().hasPurchase("pro_discount_70")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_70", proDiscount70, nowTimestamp);
			changedProOnly = true;
		}
		if(proDiscount80 != AppConfig.getInstance().hasPurchase("pro_discount_80")){
			AppConfig.getInstance().setPurchase(this, "pro_discount_80", proDiscount80, nowTimestamp);
			changedProOnly = true;
		}
		// Each previous cup state is read before writing, so the change flags below still compare
		// against the old value.
		final boolean prevCupBubble = AppConfig.getInstance().hasPurchase("cuptheme_bubble");
		if(cupBubble != prevCupBubble){
			AppConfig.getInstance().setPurchase(this, "cuptheme_bubble", cupBubble, nowTimestamp);
		}
		final boolean prevCupCrunch = AppConfig.getInstance().hasPurchase("cuptheme_crunch");
		if(cupCrunch != prevCupCrunch){
			AppConfig.getInstance().setPurchase(this, "cuptheme_crunch", cupCrunch, nowTimestamp);
		}
		final boolean prevCupPinki = AppConfig.getInstance().hasPurchase("cuptheme_pinki");
		if(cupPinki != prevCupPinki){
			AppConfig.getInstance().setPurchase(this, "cuptheme_pinki", cupPinki, nowTimestamp);
		}
		
		final boolean changedCupBubble = cupBubble != prevCupBubble;
		final boolean changedCupCrunch = cupCrunch != prevCupCrunch;
		final boolean changedCupPinki = cupPinki != prevCupPinki;
		
		if(changedNoAds || changedProOnly || changedCupBubble || changedCupCrunch || changedCupPinki){
			// check online
			if(!AppConfig.isOnline() || !isStartGateOpen()){
				return;
			}

			// callback
			applyPurchaseChanges(changedProOnly, changedNoAds, changedCupBubble, changedCupCrunch, changedCupPinki);
		}
	}
	
	@Override
	public void onSkuDetailsError(String reason){
		// no-op
	}
	
	/**
	 * Records the no-ads offer in analytics, then launches the fixed no_ads SKU.
	 */
	protected void trackNoAdsPurchase(int offerId){
		// begin purchase
		AnalyticsTracker.getInstance(this).trackNoAds(this, offerId);
		launchPurchaseFlow("no_ads");
	}
	
	protected void trackPurchase(@NonNull String sku, int purchaseId, boolean iffyPromo, boolean visibleChange){
		// begin purchase
		AnalyticsTracker.getInstance(this).trackPurchase(this, sku, purchaseId, iffyPromo, visibleChange);
		launchPurchaseFlow(sku);
	}
	
	/**
	 * The duration passed on is milliseconds since openPaymentFlowTime: a flow opened at 1000 and
	 * tracked at 4500 reports 3500.
	 */
	protected void trackPurchaseTiming(@NonNull String sku, int totalImpressionsBeforePurchase, int resultIndex, boolean trialPurchase, int purchaseId, int offerId, long openPaymentFlowTime){
		// begin purchase
		AnalyticsTracker.getInstance(this).trackPurchaseTiming(this, sku, totalImpressionsBeforePurchase, resultIndex, trialPurchase, purchaseId, offerId, (System.currentTimeMillis() - openPaymentFlowTime));
		launchPurchaseFlow(sku);
	}
	
	protected void launchPurchaseFlow(@NonNull String sku){
		// An empty SKU throws; null is excluded only by the annotation.
		if(sku.isEmpty()){
			throw new RuntimeException("launchPurchaseFlow - sku is empty");
		}
		// Not ready yet: the SKU is parked and launched from onBillingReady.
		if(billingClient == null || connecting || !connected){
			startBillingConnection(sku);
			return;
		}
		// A second request while a flow is running is dropped, not queued.
		if(!purchaseInFlight){
			purchaseInFlight = true;
			billingClient.launchPurchase(this, sku);
		}
	}
	
	@Override
	public void onPurchaseConsumed(Purchase purchase){
		purchaseInFlight = false;
	}
	
	@Override
	public void onPurchaseFailed(String sku, String reason, int responseCode){
		purchaseInFlight = false;
	}
	
	/**
	 * Empty hook that subclasses override to react to changed purchase groups.
	 */
	protected void applyPurchaseChanges(boolean changedProOnly, boolean changedNoAds, boolean changedCupBubble, boolean changedCupCrunch, boolean changedCupPinki){
		// overridden by subclasses
	}
}
