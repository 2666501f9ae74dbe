/*
 * Builds the stored UserData form of the settings by copying the profile, reminder, notification,
 * purchase, promo-unlock and flag groups across from a SettingData.
 */
package com.zalrano.hydrocoach.share.data.entities;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.stores.SettingData;

/**
 * The user's settings of the beta layout (stores.SettingData) as the prf node stores them
 * (entities.UserData's keys).
 */
public class SettingValue extends UserData {

    /**
     * Firebase needs the no-argument constructor to map snapshots into this class.
     */
    public SettingValue() {
    }

    public SettingValue(SettingData setting) {
        setProfile(setting.profile);
        setReminder(setting.reminder);
        setNotification(setting.notification);
        setPurchases(setting.purchases);
        setPromoUnlockedPurchases(setting.promoUnlockedPurchases);
        setFlags(setting.flags);
    }
}
