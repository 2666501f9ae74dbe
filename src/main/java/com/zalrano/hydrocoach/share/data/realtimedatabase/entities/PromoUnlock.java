/*
 * Records one promotional unlock for database storage, mapping its fields to short keys through
 * @PropertyName. The SKU id is marked @Exclude, so it is kept in memory only, set either by the
 * full constructor or by withSku. The chained constructors convert a ProductSku to its skuId and a
 * ReferralType to its key, and default any omitted trailing arguments to null. The empty
 * constructor allows instances with no values set.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import app.model.ProductSku;
import app.model.ReferralType;

@SuppressWarnings("unused")
public class PromoUnlock {

    // region constants

    public static final String CAMPAIGN_KEY = "cmpgn";

    /**
     * Same short name as another entity's timestamp key; each key only needs to be unique within
     * this object's node.
     */
    public static final String UNLOCKED_AT_KEY = "at";

    public static final String USED_PROMO_CODE_KEY = "used";

    public static final String PACKAGE_NAME_AT_UNLOCK = "pkg";

    // endregion constants

    // region members & their accessors

    @Exclude
    private String sku = null;

    /**
     * Holds the key string of the ReferralType passed to the constructor, not the enum itself.
     */
    @PropertyName(CAMPAIGN_KEY)
    private String campaign = null;
    @PropertyName(CAMPAIGN_KEY)
    public String getCampaign() {
        return campaign;
    }
    @PropertyName(CAMPAIGN_KEY)
    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    @PropertyName(USED_PROMO_CODE_KEY)
    private String usedPromoCode = null;
    @PropertyName(USED_PROMO_CODE_KEY)
    public String getUsedPromoCode() {
        return usedPromoCode;
    }
    @PropertyName(USED_PROMO_CODE_KEY)
    public void setUsedPromoCode(String usedPromoCode) {
        this.usedPromoCode = usedPromoCode;
    }

    @PropertyName(UNLOCKED_AT_KEY)
    private Long unlockedAt = null;
    @PropertyName(UNLOCKED_AT_KEY)
    public Long getUnlockedAt() {
        return unlockedAt;
    }
    @PropertyName(UNLOCKED_AT_KEY)
    public void setUnlockedAt(Long unlockedAt) { this.unlockedAt = unlockedAt; }

    @PropertyName(PACKAGE_NAME_AT_UNLOCK)
    private  String packageNameAtUnlock = null;
    @PropertyName(PACKAGE_NAME_AT_UNLOCK)
    public String getPackageNameAtUnlock() { return packageNameAtUnlock; }
    @PropertyName(PACKAGE_NAME_AT_UNLOCK)
    public void setPackageNameAtUnlock(String packageNameAtUnlock) {
        this.packageNameAtUnlock = packageNameAtUnlock;
    }

    /**
     * The getter and setter are both excluded, so the SKU id never reaches the database.
     */
    @Exclude
    public String getSku() {
        return sku;
    }
    @Exclude
    public void setSku(String sku) {
        this.sku = sku;
    }

    // endregion members & their accessors

    // region initializers

    @SuppressWarnings("unused")
    public PromoUnlock() { }

    /**
     * Delegates with no promo code and no package name.
     */
    public PromoUnlock(@Nullable ProductSku sku, @Nullable ReferralType referralType, @Nullable Long unlockedAt) {
        this(sku, referralType, unlockedAt, null);
    }

    /**
     * Delegates with no package name.
     */
    public PromoUnlock(@Nullable ProductSku sku, @Nullable ReferralType referralType, @Nullable Long unlockedAt, @Nullable String usedPromoCode) {
        this(sku, referralType, unlockedAt, usedPromoCode, null);
    }

    public PromoUnlock(@Nullable ProductSku sku, @Nullable ReferralType referralType, @Nullable Long unlockedAt, @Nullable String usedPromoCode, @Nullable String packageNameAtUnlock) {
        // Null enums become null strings; otherwise only the skuId and key values are kept.
        this.sku = (sku != null ? sku.skuId : null);
        this.campaign = (referralType != null ? referralType.key : null);
        this.unlockedAt = unlockedAt;
        this.usedPromoCode = usedPromoCode;
        this.packageNameAtUnlock = packageNameAtUnlock;
    }

    // endregion initializers

    // region methods

    @SuppressWarnings("UnusedReturnValue")
    @Exclude
    public PromoUnlock withSku(@Nullable String sku) {
        // Mutates this instance and returns it for chaining; the return value may be ignored.
        setSku(sku);

        return this;
    }

    // endregion methods
}
