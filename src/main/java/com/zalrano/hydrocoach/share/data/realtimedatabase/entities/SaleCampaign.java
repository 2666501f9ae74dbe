/*
 * Fixed list of one-shot sale campaigns, each tying a campaign id to a lifetime ProductSku and a
 * percent off; getByCampaignId maps a stored id back to its constant.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.text.TextUtils;

import app.model.ProductSku;

/**
 * The one-shot sale campaigns the diary offers in turn (first sale when none was ever shown, then each
 * later one once its delay has passed and it was not consumed) and OneShotSaleActivity shows: each has
 * the id stored in the consumed set and passed as "oneshot.sale.id", the lifetime product it sells and
 * the percent off that product shows against the regular lifetime price.
 */
public enum SaleCampaign {
    /**
     * Several campaigns share a sku, so the id, not the sku, tells them apart; ids must stay
     * unique because the lookup returns the first match.
     */
    FIRST_SALE("oneshot_sale_1", ProductSku.LIFETIME_25_OFF, 25),
    SECOND_SALE("oneshot_sale_2", ProductSku.LIFETIME_25_OFF, 25),
    THIRD_SALE("oneshot_sale_3", ProductSku.LIFETIME_50_OFF, 50),
    FOURTH_SALE("oneshot_sale_4", ProductSku.LIFETIME_50_OFF, 50),
    FIFTH_SALE("oneshot_sale_5", ProductSku.LIFETIME_50_OFF, 50);

    private final String campaignId;
    private final ProductSku sku;
    private final int percentOff;

    SaleCampaign(String campaignId, ProductSku sku, int percentOff) {
        this.campaignId = campaignId;
        this.sku = sku;
        this.percentOff = percentOff;
    }

    /**
     * The campaign with this id, or null for a null, empty or unknown id.
     */
    public static SaleCampaign getByCampaignId(String campaignId) {
        // TextUtils.isEmpty covers both null and the empty string, so neither one reaches the
        // loop.
        if (TextUtils.isEmpty(campaignId)) {
            return null;
        }
        // Linear scan in declaration order; an id that no constant has falls through to null.
        for (SaleCampaign campaign : values()) {
            if (campaign.campaignId.equals(campaignId)) {
                return campaign;
            }
        }
        return null;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public ProductSku getSku() {
        return sku;
    }

    public int getPercentOff() {
        return percentOff;
    }
}
