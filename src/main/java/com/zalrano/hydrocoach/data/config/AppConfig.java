package com.zalrano.hydrocoach.data.config;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import app.account.AccountInfo;
import app.model.ProductSku;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.util3.AppHelper;
import bundles.ReminderBundles;

/**
 * The first Firebase version's holder of the signed-in user's session, on the app's session
 * holder (app.reminder.AnalyticsLogger).
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The user's purchases and promo unlocks, read from the loaded user data; a promo code unlocks
     * a product as the app's promo code page does (AppHelper.savePromoPurchase).
     */
    public static final class Purchases implements ValueEventListener {
        private static Purchases instance;
        private boolean connected = true;

        private Purchases() {
        }

        /** The user's data is loaded. */
        public static boolean isInitialized() {
            return AnalyticsLogger.isLoaded();
        }

        public static synchronized Purchases getInstance() {
            if (instance == null) {
                instance = new Purchases();
                AccountInfo.getConnectedRef().addValueEventListener(instance);
            }
            return instance;
        }

        /** The database connection is lost, so the purchases read may be out of date. */
        public boolean isOffline() {
            return !connected;
        }

        /** The product was bought or unlocked by a promo code. */
        public boolean hasProduct(String sku) {
            UserData data = AnalyticsLogger.getState().data;
            ProductSku productSku = ProductSku.fromSku(sku);
            return UserData.hasPurchasedSku(data, productSku) || UserData.hasUnlockedPurchaseFromPromo(data, productSku);
        }

        public boolean hasProUpgrade() {
            return UserData.getHasProFeatures(AnalyticsLogger.getState().data);
        }

        public boolean hasAllCupThemes() {
            return UserData.getHasAllThemes(AnalyticsLogger.getState().data);
        }

        /**
         * Stores the product as unlocked by the promo code (campaign, e.g. "redeem_code"); with
         * updatePeriphery the widgets and the permanent notification show it.
         */
        public void unlockProduct(Context context, String sku, boolean updatePeriphery, String campaign, String promoCode) {
            ProductSku productSku = ProductSku.fromSku(sku);
            if (productSku == null) {
                return;
            }
            HydrationState state = AnalyticsLogger.getState();
            AppHelper.savePromoPurchase(context, state.data, state.config, productSku, promoCode);
            if (updatePeriphery) {
                Bundle extras = ReminderBundles.create("UPDATE_ALL_WIDGETS", "UPDATE_PERMA_NOTIFICATION", true, true);
                context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, extras));
            }
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            Boolean value = snapshot.getValue(Boolean.class);
            connected = value != null && value;
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    }
}
