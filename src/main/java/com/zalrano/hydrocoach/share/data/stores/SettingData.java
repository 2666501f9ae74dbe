/*
 * Public fields let the database mapper fill the beta settings node by full-word names. The values
 * already use the current entity types, from UserProfile to Flags, and the purchase maps keep
 * their string keys.
 */
package com.zalrano.hydrocoach.share.data.stores;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoUnlock;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

import java.util.HashMap;

/**
 * The user's settings as the beta layout stored them (users/&lt;uid&gt;/setting, full-word keys):
 * profile, reminder, notification, purchases, promo-unlocked purchases and flags.
 * V4BetaPerfOptiActivity converts them into the prf node (entities.SettingValue).
 */
public class SettingData {
    public UserProfile profile;
    public ReminderSettings reminder;
    public DayRecord notification;
    public HashMap<String, PurchaseInfo> purchases;
    public HashMap<String, PromoUnlock> promoUnlockedPurchases;
    public Flags flags;

    /**
     * The no-argument constructor the database mapper uses.
     */
    public SettingData() {
    }
}
