/*
 * Public fields mirror a stored cup so the database mapper can fill them by name; only the amount
 * has a getter.
 */
package com.zalrano.hydrocoach.share.data.stores;

/**
 * A cup as the beta layout stored it (users/&lt;uid&gt;/cup-sizes/&lt;id&gt;, full-word keys);
 * entities.DrinkEntry(CupSizeData) converts it.
 */
public class CupSizeData {
    public String title;
    public Long amount;
    public Integer color;
    public Integer cupThemeId;
    public Integer cupTypeId;
    public Integer hydrationFactor;
    public Boolean isFavorite;
    public Long maxAmountUs;
    public Long maxAmountMetro;
    public Integer unitTypeId;
    public Long useCount;

    /**
     * The no-argument constructor the database mapper uses.
     */
    public CupSizeData() {
    }

    public Long getAmount() {
        return amount;
    }
}
