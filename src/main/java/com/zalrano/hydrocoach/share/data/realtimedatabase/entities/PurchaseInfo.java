/*
 * Records one purchase for Firebase, with the time under "at" and the package name under "pkg".
 * The SKU id is excluded from storage and carried only in memory; it comes from ProductSku.skuId
 * or is set through withSku.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.model.ProductSku;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class PurchaseInfo
{
	public static final String PURCHASED_AT_KEY         = "at";
	public static final String PACKAGE_NAME_AT_PURCHASE = "pkg";
	
	
	/**
	 * Kept out of serialization, so it is not written under any key.
	 */
	@Exclude
	private String sku = null;
	
	@PropertyName(PURCHASED_AT_KEY)
	private Long purchasedAt = null;
	
	@PropertyName(PACKAGE_NAME_AT_PURCHASE)
	private String packageNameAtPurchase = null;
	
	
	@SuppressWarnings("unused")
	public PurchaseInfo()
	{
	}
	
	/**
	 * A null skuObject leaves the SKU null.
	 */
	public PurchaseInfo(ProductSku skuObject, Long purchasedAt, String packageNameAtPurchase)
	{
		this.sku = skuObject != null ? skuObject.skuId : null;
		this.purchasedAt = purchasedAt;
		this.packageNameAtPurchase = packageNameAtPurchase;
	}
	
	
	@PropertyName(PACKAGE_NAME_AT_PURCHASE)
	public String getPackageNameAtPurchase()
	{
		return packageNameAtPurchase;
	}
	
	@PropertyName(PURCHASED_AT_KEY)
	public Long getPurchasedAt()
	{
		return purchasedAt;
	}
	
	@Exclude
	public String getSku()
	{
		return sku;
	}
	
	@PropertyName(PACKAGE_NAME_AT_PURCHASE)
	public void setPackageNameAtPurchase(String packageNameAtPurchase)
	{
		this.packageNameAtPurchase = packageNameAtPurchase;
	}
	
	@PropertyName(PURCHASED_AT_KEY)
	public void setPurchasedAt(Long purchasedAt)
	{
		this.purchasedAt = purchasedAt;
	}
	
	@Exclude
	public void setSku(String sku)
	{
		this.sku = sku;
	}
	
	/**
	 * Sets the excluded SKU and returns this so the call can be chained.
	 */
	@Exclude
	public PurchaseInfo withSku(String sku)
	{
		setSku(sku);
		return this;
	}
}
