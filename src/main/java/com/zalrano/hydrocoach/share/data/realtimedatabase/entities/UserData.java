/*
 * Maps the user's settings node to and from the Realtime Database through the short key constants,
 * and works out what the user is entitled to from it. The static helpers accept a null UserData
 * and then answer false, null or an empty map. The Safely getters turn a missing map into a new
 * empty one. hasSku combines the purchase and promo maps, and getHasProFeatures, getShowAds and
 * the theme checks are built on hasSku. Every field starts null, which stands for a child that is
 * absent from the node.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import org.joda.time.DateTime;

import java.util.HashMap;

import app.model.ProductSku;
import dates.DateKeys;

/**
 * The user's settings node users/&lt;uid&gt;/prf: reminder settings, flags, notification settings,
 * profile, purchases and promo unlocks. Pro, ads and theme checks are made from the stored
 * purchases, promo unlocks and the subscription flag.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UserData {
    // Short child keys shared by the field and accessor annotations. Changing one moves where the
    // value is read and written, so data stored under the old key is no longer found.
    public static final String REMINDER_KEY = "rmdr";
    public static final String FLAGS_KEY = "flg";
    public static final String NOTIFICATION_KEY = "noti";
    public static final String PROFILE_KEY = "prof";
    public static final String PURCHASES_KEY = "purchs";
    public static final String PROMO_UNLOCKED_PURCHASES_KEY = "promos";
    public static final String IS_SUBSCRIBED_TO_PRO_KEY = "isSub";
    public static final String DAYS_UNLOCKED_BY_AD_KEY = "adUnlck";

    @PropertyName(REMINDER_KEY)
    private ReminderSettings reminder = null;
    @PropertyName(FLAGS_KEY)
    private Flags flags = null;
    @PropertyName(NOTIFICATION_KEY)
    private DayRecord notification = null;
    @PropertyName(PROFILE_KEY)
    private UserProfile profile = null;
    // Purchases are keyed by ProductSku.skuId, which is what hasPurchasedSku looks up. Only the
    // presence of a key is checked; the PurchaseInfo contents are never read here.
    @PropertyName(PURCHASES_KEY)
    private HashMap<String, PurchaseInfo> purchases = null;
    @PropertyName(PROMO_UNLOCKED_PURCHASES_KEY)
    private HashMap<String, PromoUnlock> promoUnlockedPurchases = null;
    // Boxed so that an absent child stays null; isSubscribedToPro reads null as false.
    @PropertyName(IS_SUBSCRIBED_TO_PRO_KEY)
    private Boolean isSubscribedToPro = null;
    // Keyed by DateKeys.dayKey of a day. isDayUnlockedByAd only checks whether a key exists, so
    // the Long values are not read here.
    @PropertyName(DAYS_UNLOCKED_BY_AD_KEY)
    private HashMap<String, Long> daysUnlockedByAd = null;

    // The Firebase mapper needs this no-argument constructor to create instances from a snapshot.
    public UserData() {
    }

    // region helpers

    @NonNull
    public static HashMap<String, PurchaseInfo> getPurchasesSafely(@Nullable UserData userData) {
        // On the null path the new map is not attached to userData, so putting into it stores
        // nothing. On the other path the live field map is returned.
        return userData == null || userData.getPurchases() == null ? new HashMap<String, PurchaseInfo>() : userData.getPurchases();
    }

    @NonNull
    public static HashMap<String, PromoUnlock> getPromoUnlockedPurchasesSafely(@Nullable UserData userData) {
        return userData == null || userData.getPromoUnlockedPurchases() == null ? new HashMap<String, PromoUnlock>() : userData.getPromoUnlockedPurchases();
    }

    public static boolean hasPurchasedSku(@Nullable UserData userData, @Nullable ProductSku sku) {
        // A null sku gives false before any lookup. A key that is present but holds a null value
        // also counts as not purchased.
        return sku != null && getPurchasesSafely(userData).get(sku.skuId) != null;
    }

    @Nullable
    public static PromoUnlock getPromoUnlockedPurchase(@Nullable UserData userData, @Nullable ProductSku sku) {
        // Gives null for a null sku, a null userData, a missing promo map or an id with no entry.
        return sku == null ? null : getPromoUnlockedPurchasesSafely(userData).get(sku.skuId);
    }

    public static boolean hasUnlockedPurchaseFromPromo(@Nullable UserData userData, @Nullable ProductSku sku) {
        return getPromoUnlockedPurchase(userData, sku) != null;
    }

    private static boolean hasSku(@Nullable UserData userData, ProductSku sku) {
        // A SKU counts as owned when it appears in either the purchases map or the promo map.
        return hasPurchasedSku(userData, sku) || hasUnlockedPurchaseFromPromo(userData, sku);
    }

    public static boolean getPurchasedPro(@Nullable UserData userData) {
        return hasPurchasedSku(userData, ProductSku.PRO);
    }

    public static boolean getPurchasedUpgradeNoAdsToPro(@Nullable UserData userData) {
        return hasPurchasedSku(userData, ProductSku.UPGRADE_NO_ADS_TO_PRO);
    }

    public static boolean isSubscribedToPro(@Nullable UserData userData) {
        // Unboxes without risk of a null error: a missing user and an absent flag both read as
        // false.
        return userData != null && userData.getIsSubscribedToPro() != null && userData.getIsSubscribedToPro();
    }

    /**
     * Pro comes from an active subscription or from any stored purchase or promo unlock of a pro
     * SKU (full pro, the upgrade, the discounted and the lifetime SKUs).
     */
    public static boolean getHasProFeatures(@Nullable UserData userData) {
        if (userData == null) {
            return false;
        }
        if (isSubscribedToPro(userData)) {
            return true;
        }
        // Walks every ProductSku constant, so a newly added constant counts as pro unless isProSku
        // lists it. For example, a promo unlock stored for UPGRADE_NO_ADS_TO_PRO makes this return
        // true.
        for (ProductSku sku : ProductSku.values()) {
            if (isProSku(sku) && hasSku(userData, sku)) {
                return true;
            }
        }
        return false;
    }

    // Lists the SKUs that are not pro. Every other constant falls to default and counts as pro,
    // PRO and UPGRADE_NO_ADS_TO_PRO included.
    private static boolean isProSku(ProductSku sku) {
        switch (sku) {
            case NO_ADS:
            case CUP_THEME_BUBBLE:
            case CUP_THEME_CRUNCH:
            case CUP_THEME_PINKI:
            case CUP_THEME_ALL:
            case MONTHLY:
            case YEARLY:
                return false;
            default:
                return true;
        }
    }

    /** Ads are shown unless the user has pro features or bought (or unlocked) no-ads. */
    public static boolean getShowAds(@Nullable UserData userData) {
        // Example: a user who bought only NO_ADS has no pro features, but hasSku(NO_ADS) is true,
        // so ads are hidden. A null userData shows ads.
        return !getHasProFeatures(userData) && !hasSku(userData, ProductSku.NO_ADS);
    }

    public static boolean getHasAllThemes(@Nullable UserData userData) {
        // All themes come either from the bundle SKU or from owning each of the three single
        // themes, whether each was bought or unlocked by promo.
        return hasSku(userData, ProductSku.CUP_THEME_ALL)
                || (hasSku(userData, ProductSku.CUP_THEME_BUBBLE)
                && hasSku(userData, ProductSku.CUP_THEME_CRUNCH)
                && hasSku(userData, ProductSku.CUP_THEME_PINKI));
    }

    public static boolean getHasTheme(@Nullable UserData userData, @Nullable ProductSku themeSku) {
        if (themeSku == null) {
            return false;
        }
        // Owning CUP_THEME_ALL makes this true for any non-null SKU passed in.
        return hasSku(userData, themeSku) || hasSku(userData, ProductSku.CUP_THEME_ALL);
    }

    public static boolean isDayUnlockedByAd(@Nullable UserData userData, @Nullable DateTime day) {
        if (userData == null || day == null || userData.getDaysUnlockedByAd() == null) {
            return false;
        }
        // Looks up the key that DateKeys.dayKey produces for the given DateTime; only whether that
        // key is present matters.
        return userData.getDaysUnlockedByAd().containsKey(DateKeys.dayKey(day));
    }

    // endregion helpers

    @PropertyName(REMINDER_KEY)
    public ReminderSettings getReminder() {
        return reminder;
    }

    @PropertyName(REMINDER_KEY)
    public void setReminder(ReminderSettings reminder) {
        this.reminder = reminder;
    }

    @PropertyName(FLAGS_KEY)
    public Flags getFlags() {
        return flags;
    }

    @PropertyName(FLAGS_KEY)
    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    @PropertyName(NOTIFICATION_KEY)
    public DayRecord getNotification() {
        return notification;
    }

    @PropertyName(NOTIFICATION_KEY)
    public void setNotification(DayRecord notification) {
        this.notification = notification;
    }

    @PropertyName(PROFILE_KEY)
    public UserProfile getProfile() {
        return profile;
    }

    @PropertyName(PROFILE_KEY)
    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    // Getter and setter carry the same annotation so the mapper reads and writes the same child.
    // The map returned is the live field, not a copy.
    @PropertyName(PURCHASES_KEY)
    public HashMap<String, PurchaseInfo> getPurchases() {
        return purchases;
    }

    @PropertyName(PURCHASES_KEY)
    public void setPurchases(HashMap<String, PurchaseInfo> purchases) {
        this.purchases = purchases;
    }

    @PropertyName(PROMO_UNLOCKED_PURCHASES_KEY)
    public HashMap<String, PromoUnlock> getPromoUnlockedPurchases() {
        return promoUnlockedPurchases;
    }

    @PropertyName(PROMO_UNLOCKED_PURCHASES_KEY)
    public void setPromoUnlockedPurchases(HashMap<String, PromoUnlock> promoUnlockedPurchases) {
        this.promoUnlockedPurchases = promoUnlockedPurchases;
    }

    @PropertyName(IS_SUBSCRIBED_TO_PRO_KEY)
    public Boolean getIsSubscribedToPro() {
        return isSubscribedToPro;
    }

    @PropertyName(IS_SUBSCRIBED_TO_PRO_KEY)
    public void setIsSubscribedToPro(Boolean isSubscribedToPro) {
        this.isSubscribedToPro = isSubscribedToPro;
    }

    @PropertyName(DAYS_UNLOCKED_BY_AD_KEY)
    public HashMap<String, Long> getDaysUnlockedByAd() {
        return daysUnlockedByAd;
    }

    @PropertyName(DAYS_UNLOCKED_BY_AD_KEY)
    public void setDaysUnlockedByAd(HashMap<String, Long> daysUnlockedByAd) {
        this.daysUnlockedByAd = daysUnlockedByAd;
    }
}
