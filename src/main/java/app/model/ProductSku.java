/*
 * Purchasable products, each bound to a store product ID string. fromSku turns an ID back into a
 * constant, and getDescription gives fixed English text for each one. Because lookup matches the
 * string exactly, changing an ID breaks the mapping for that product.
 */
package app.model;

import android.text.TextUtils;

public enum ProductSku {

    PRO("pro_upgrade"),
    UPGRADE_NO_ADS_TO_PRO("pro_only"),
    NO_ADS("no_ads"),

    CUP_THEME_BUBBLE("cuptheme_bubble"),
    CUP_THEME_CRUNCH("cuptheme_crunch"),
    CUP_THEME_PINKI("cuptheme_pinki"),
    CUP_THEME_ALL("cuptheme_all"),

    PRO_DISCOUNT_10_PERCENT("pro_discount_10"),
    PRO_DISCOUNT_20_PERCENT("pro_discount_20"),
    PRO_DISCOUNT_30_PERCENT("pro_discount_30"),
    PRO_DISCOUNT_40_PERCENT("pro_discount_40"),
    PRO_DISCOUNT_50_PERCENT("pro_discount_50"),
    PRO_DISCOUNT_60_PERCENT("pro_discount_60"),
    PRO_DISCOUNT_70_PERCENT("pro_discount_70"),
    PRO_DISCOUNT_80_PERCENT("pro_discount_80"),

    LIFETIME("pro_lifetime"),
    LIFETIME_25_OFF("pro_lifetime_25"),
    LIFETIME_50_OFF("pro_lifetime_50"),

    /**
     * These two IDs contain a colon, unlike the others; fromSku still matches them as whole
     * strings.
     */
    MONTHLY("hydrocoach.pro:monthly"),
    YEARLY("hydrocoach.pro:yearly"),
    ;

    /**
     * Returns null for null, empty or unknown IDs, so callers must handle null rather than catch
     * an exception.
     */
    public static ProductSku fromSku(String sku) {
        if (sku == null || TextUtils.isEmpty(sku)) return null;

        // Linear scan in declaration order using case-sensitive equals; "pro_upgrade" gives PRO,
        // while "PRO_UPGRADE" finds nothing.
        for (ProductSku productSku : values()) {
            if (sku.equals(productSku.skuId)) {
                return productSku;
            }
        }
        return null;
    }

    /**
     * Store ID string that fromSku compares against.
     */
    public final String skuId;

    ProductSku(String skuId) {
        this.skuId = skuId;
    }

    /** Human-readable description. */
    public final String getDescription() {
        switch (this) {
            case PRO:                     return "Full PRO with NO-ADS";
            case UPGRADE_NO_ADS_TO_PRO:   return "Upgrade from NO-ADS to full PRO";
            case NO_ADS:                  return "NO-ADS";
            case CUP_THEME_BUBBLE:        return "Cup theme BUBBLE";
            case CUP_THEME_CRUNCH:        return "Cup theme CRUNCH";
            case CUP_THEME_PINKI:         return "Cup theme PINKI";
            case CUP_THEME_ALL:           return "All cup themes (BUBBLE, CRUNCH, PINKI)";
            case PRO_DISCOUNT_10_PERCENT: return "10% OFF full PRO with NO-ADS";
            case PRO_DISCOUNT_20_PERCENT: return "20% OFF full PRO with NO-ADS";
            case PRO_DISCOUNT_30_PERCENT: return "30% OFF full PRO with NO-ADS";
            case PRO_DISCOUNT_40_PERCENT: return "40% OFF full PRO with NO-ADS";
            case PRO_DISCOUNT_50_PERCENT: return "50% OFF full PRO with NO-ADS";
            case PRO_DISCOUNT_60_PERCENT: return "60% OFF full PRO with NO-ADS";
            case PRO_DISCOUNT_70_PERCENT: return "70% OFF full PRO with NO-ADS";
            case PRO_DISCOUNT_80_PERCENT: return "80% OFF full PRO with NO-ADS";
            case LIFETIME:                return "PRO Lifetime";
            case LIFETIME_25_OFF:         return "PRO Lifetime 25% OFF";
            case LIFETIME_50_OFF:         return "PRO Lifetime 50% OFF";
            case MONTHLY:                 return "PRO Monthly";
            case YEARLY:                  return "PRO Yearly";
            // Every constant has a case above, so this branch is reached only if a constant is
            // added without one.
            default: throw new IllegalStateException("Unexpected value: " + this);
        }
    }
}
