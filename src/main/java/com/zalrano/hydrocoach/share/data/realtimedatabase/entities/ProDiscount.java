/*
 * Holds one Pro discount offer, which travels between app components as Bundle or Intent extras.
 * parseFromBundle reads and validates the raw extras, then the constructor derives the expiry time
 * and the product SKU from them. addToBundle and addToIntent write all seven extras, and the two
 * remove methods clear those same keys. The written valid-until extra is never read back: parsing
 * always recomputes it from the activation time and the hour count.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.joda.time.format.DateTimeFormat;

import app.model.ProductSku;

public class ProDiscount {
    // region static

    private static final String EXTRA_CAMPAIGN = "pro.discount.campaign";
    private static final String EXTRA_PERCENT = "pro.discount.percent";
    private static final String EXTRA_TOTAL_HOURS_VALID ="pro.discount.total.hours.valid";
    private static final String EXTRA_ACTIVATED_AT = "pro.discount.activated.at";
    private static final String EXTRA_IS_REMOTE_DISCOUNT = "pro.discount.is.remote";
    private static final String EXTRA_IS_SEASONAL_DISCOUNT = "pro.discount.is.seasonal";
    /**
     * Written and removed alongside the others, but parseFromBundle ignores it and the constructor
     * recomputes the value.
     */
    private static final String EXTRA_VALID_UNTIL = "pro.discount.valid.until";

    public static ProDiscount parseFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String campaign = bundle.getString(EXTRA_CAMPAIGN);
        // The -1 defaults make absent values fail the checks below, so a bundle without these
        // extras parses to null.
        int percent = bundle.getInt(EXTRA_PERCENT, -1);
        int totalHoursValid = bundle.getInt(EXTRA_TOTAL_HOURS_VALID, -1);
        // -5364666000000L marks an unset time
        long activatedAt = bundle.getLong(EXTRA_ACTIVATED_AT, -5364666000000L);

        // Accepts only percents of 10 to 80 in steps of ten, the same values getProSkuFromPercent
        // maps, so a parsed discount always gets a SKU; for example 25 and 90 are rejected, and so
        // is zero or a negative hour count.
        if (TextUtils.isEmpty(campaign) ||
                percent <= 0 ||
                percent > 80 ||
                (percent % 10) != 0 ||
                totalHoursValid <= 0 ||
                activatedAt == -5364666000000L) {
            return null;
        }

        // The two flags are optional and default to false; they are read only after the required
        // extras pass validation.
        boolean isRemoteDiscount = bundle.getBoolean(EXTRA_IS_REMOTE_DISCOUNT, false);
        boolean isSeasonalDiscount = bundle.getBoolean(EXTRA_IS_SEASONAL_DISCOUNT, false);

        return new ProDiscount(
                campaign,
                percent,
                totalHoursValid,
                activatedAt,
                isRemoteDiscount,
                isSeasonalDiscount);
    }
    public static ProDiscount parseFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        else {
            // A null extras bundle is handled by parseFromBundle, which returns null.
            return parseFromBundle(intent.getExtras());
        }
    }

    public static void removeFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Clears every key that addToBundle writes, so a later parse of the same bundle returns
        // null.
        bundle.remove(EXTRA_CAMPAIGN);
        bundle.remove(EXTRA_PERCENT);
        bundle.remove(EXTRA_TOTAL_HOURS_VALID);
        bundle.remove(EXTRA_ACTIVATED_AT);
        bundle.remove(EXTRA_IS_REMOTE_DISCOUNT);
        bundle.remove(EXTRA_IS_SEASONAL_DISCOUNT);
        bundle.remove(EXTRA_VALID_UNTIL);
    }
    public static void removeFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Mirrors removeFromBundle key for key on the intent's own extras.
        intent.removeExtra(EXTRA_CAMPAIGN);
        intent.removeExtra(EXTRA_PERCENT);
        intent.removeExtra(EXTRA_TOTAL_HOURS_VALID);
        intent.removeExtra(EXTRA_ACTIVATED_AT);
        intent.removeExtra(EXTRA_IS_REMOTE_DISCOUNT);
        intent.removeExtra(EXTRA_IS_SEASONAL_DISCOUNT);
        intent.removeExtra(EXTRA_VALID_UNTIL);
    }

    // endregion static

    // region initializers

    @NonNull
    private final String campaign;
    public String getCampaign() {
        return campaign;
    }

    private final int percent;
    public int getPercent() {
        return percent;
    }

    private final int totalHoursValid;
    public int getTotalHoursValid() {
        return totalHoursValid;
    }

    private final long activatedAt;
    public long getActivatedAt() {
        return activatedAt;
    }

    /**
     * Derived from percent in the constructor; it is null when the object is built directly with a
     * percent that has no matching SKU.
     */
    private final ProductSku sku;
    public ProductSku getSku() {
        return sku;
    }

    private final boolean isRemoteDiscount;
    public boolean getIsRemoteDiscount() {
        return isRemoteDiscount;
    }

    private final boolean isSeasonalDiscount;
    public boolean getIsSeasonalDiscount() {
        return isSeasonalDiscount;
    }

    /**
     * Derived in the constructor as activatedAt plus totalHoursValid hours, in milliseconds.
     */
    private final long validUntil;
    public long getValidUntil() {
        return validUntil;
    }

    /**
     * Performs no validation, so isValid is the check for objects not made by parseFromBundle. The
     * long multiplier keeps the hour product in long arithmetic: 720 hours gives 2,592,000,000 ms,
     * past the int range, and 48 hours from activatedAt 1,000,000 gives validUntil 173,800,000.
     */
    public ProDiscount(
            @NonNull String campaign,
            int percent,
            int totalHoursValid,
            long activatedAt,
            boolean isRemoteDiscount,
            boolean isSeasonalDiscount) {
        this.campaign = campaign;
        this.percent = percent;
        this.totalHoursValid = totalHoursValid;
        this.activatedAt = activatedAt;
        this.isRemoteDiscount = isRemoteDiscount;
        this.isSeasonalDiscount = isSeasonalDiscount;
        // one hour = 3600000 ms
        this.validUntil = activatedAt + (totalHoursValid * 3600000L);

        // Must run after percent is assigned, because getProSkuFromPercent reads that field.
        sku = getProSkuFromPercent();
    }

    // endregion initializers

    // region public functions

    public void addToBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Writes the derived validUntil as well, although parseFromBundle recomputes it rather
        // than reading it.
        bundle.putString(EXTRA_CAMPAIGN, getCampaign());
        bundle.putInt(EXTRA_PERCENT, getPercent());
        bundle.putInt(EXTRA_TOTAL_HOURS_VALID, getTotalHoursValid());
        bundle.putLong(EXTRA_ACTIVATED_AT, getActivatedAt());
        bundle.putBoolean(EXTRA_IS_REMOTE_DISCOUNT, getIsRemoteDiscount());
        bundle.putBoolean(EXTRA_IS_SEASONAL_DISCOUNT, getIsSeasonalDiscount());
        bundle.putLong(EXTRA_VALID_UNTIL, getValidUntil());
    }
    public void addToIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The putExtra overloads chosen by the getter types (String, int, long, boolean) store
        // values that parseFromBundle's typed getters can read back.
        intent.putExtra(EXTRA_CAMPAIGN, getCampaign());
        intent.putExtra(EXTRA_PERCENT, getPercent());
        intent.putExtra(EXTRA_TOTAL_HOURS_VALID, getTotalHoursValid());
        intent.putExtra(EXTRA_ACTIVATED_AT, getActivatedAt());
        intent.putExtra(EXTRA_IS_REMOTE_DISCOUNT, getIsRemoteDiscount());
        intent.putExtra(EXTRA_IS_SEASONAL_DISCOUNT, getIsSeasonalDiscount());
        intent.putExtra(EXTRA_VALID_UNTIL, getValidUntil());
    }

    // endregion public functions

    // region helpers

    public ProductSku getProSkuFromPercent() {
        final ProductSku skuToReturn;

        // Each multiple of ten from 10 to 80 maps to its own SKU; any other percent falls to the
        // default and yields null.
        switch (percent) {
            case 10:
                skuToReturn = ProductSku.PRO_DISCOUNT_10_PERCENT;
                break;
            case 20:
                skuToReturn = ProductSku.PRO_DISCOUNT_20_PERCENT;
                break;
            case 30:
                skuToReturn = ProductSku.PRO_DISCOUNT_30_PERCENT;
                break;
            case 40:
                skuToReturn = ProductSku.PRO_DISCOUNT_40_PERCENT;
                break;
            case 50:
                skuToReturn = ProductSku.PRO_DISCOUNT_50_PERCENT;
                break;
            case 60:
                skuToReturn = ProductSku.PRO_DISCOUNT_60_PERCENT;
                break;
            case 70:
                skuToReturn = ProductSku.PRO_DISCOUNT_70_PERCENT;
                break;
            case 80:
                skuToReturn = ProductSku.PRO_DISCOUNT_80_PERCENT;
                break;
            default:
                skuToReturn = null;
                break;
        }

        return skuToReturn;
    }

    public boolean isInProgress(long currentTime) {
        // The end time is inclusive, so a currentTime equal to validUntil still counts as in
        // progress.
        return (validUntil != -5364666000000L && currentTime <= validUntil);
    }

    public boolean isSame(ProDiscount otherDiscount) {
        // Requires every field to match, including the SKU ids of both objects.
        return  otherDiscount != null &&
                TextUtils.equals(campaign, otherDiscount.campaign) &&
                percent == otherDiscount.percent &&
                totalHoursValid == otherDiscount.totalHoursValid &&
                activatedAt == otherDiscount.activatedAt &&
                isRemoteDiscount == otherDiscount.isRemoteDiscount &&
                isSeasonalDiscount == otherDiscount.isSeasonalDiscount &&
                validUntil == otherDiscount.validUntil &&
                TextUtils.equals(sku.skuId, otherDiscount.sku.skuId);
    }

    public boolean isValid() {
        // Repeats the parseFromBundle checks and also requires a SKU with a non-empty id.
        return !TextUtils.isEmpty(campaign) &&
                percent > 0 &&
                percent <= 80 &&
                (percent % 10) == 0 &&
                totalHoursValid > 0 &&
                activatedAt != -5364666000000L &&
                sku != null && !TextUtils.isEmpty(sku.skuId);
    }

    @NonNull
    @Override
    public String toString() {
        // Both timestamps are printed with the Joda pattern in the default time zone; a missing
        // SKU prints as "empty".
        return "campaign: " + campaign +
                " - percent: " + percent +
                " - totalHoursValid: " + totalHoursValid +
                " - activatedAt: " + DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss").print(activatedAt) +
                " - isRemoteDiscount: " + isRemoteDiscount +
                " - isSeasonalDiscount: " + isSeasonalDiscount +
                " - validUntil: " + DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss").print(validUntil) +
                " - sku: " + (sku != null ? sku.getDescription() : "empty");
    }

    // endregion helpers
}
