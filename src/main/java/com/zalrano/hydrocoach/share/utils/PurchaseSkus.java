/*
 * Lists the store product ids as one fixed array of 33 strings. The array holds five upgrade and
 * base products, then discount ids from 10 to 80 in steps of ten for no_ads, pro and vip, then the
 * three cup themes, and finally vip itself.
 */
package com.zalrano.hydrocoach.share.utils;

/**
 * The store's products the first Firebase version's billing screens query and recognise: add-ons,
 * discounts of no-ads, pro and VIP, the cup themes and VIP.
 */
public final class PurchaseSkus {

    public static final String[] SKUS = {
            "no_ads_to_vip", "pro_to_vip", "no_ads", "pro_only", "pro_upgrade",
            "no_ads_discount_10", "no_ads_discount_20", "no_ads_discount_30", "no_ads_discount_40",
            "no_ads_discount_50", "no_ads_discount_60", "no_ads_discount_70", "no_ads_discount_80",
            "pro_discount_10", "pro_discount_20", "pro_discount_30", "pro_discount_40",
            "pro_discount_50", "pro_discount_60", "pro_discount_70", "pro_discount_80",
            "vip_discount_10", "vip_discount_20", "vip_discount_30", "vip_discount_40",
            "vip_discount_50", "vip_discount_60", "vip_discount_70", "vip_discount_80",
            "cuptheme_bubble", "cuptheme_crunch", "cuptheme_pinki", "vip"};

    private PurchaseSkus() {
    }
}
