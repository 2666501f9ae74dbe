package com.zalrano.hydrocoach.analytics;

import android.content.Context;
import android.os.Bundle;

import app.analytics.AnalyticsHelper;

/**
 * Analytics events of the first Firebase version (friends, sharing, purchases), logged through
 * the app's analytics (app.analytics.AnalyticsHelper).
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public static AnalyticsTracker getInstance(Context context) {
        AnalyticsHelper.initInstance(context);
        return INSTANCE;
    }

    public void init(Context context) {
        AnalyticsHelper.initInstance(context);
    }

    public void logFriendAdded(Context context) {
        log(context, "friend_added", new Bundle());
    }

    public void logFriendBlocked(Context context) {
        log(context, "friend_blocked", new Bundle());
    }

    public void logShareLink(Context context) {
        log(context, "share_link", new Bundle());
    }

    public void logCopyLink(Context context) {
        log(context, "copy_link", new Bundle());
    }

    public void trackNoAds(Context context, int offerId) {
        Bundle params = new Bundle();
        params.putInt("offer_id", offerId);
        log(context, "begin_no_ads", params);
    }

    public void trackPurchase(Context context, String sku, int purchaseId, boolean iffyPromo, boolean visibleChange) {
        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putInt("purchase_id", purchaseId);
        params.putBoolean("iffy_promo", iffyPromo);
        params.putBoolean("visible_change", visibleChange);
        log(context, "begin_checkout", params);
    }

    public void trackPurchaseTiming(Context context, String sku, int totalImpressionsBeforePurchase, int resultIndex,
            boolean trialPurchase, int purchaseId, int offerId, long elapsedMillis) {
        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putInt("impressions", totalImpressionsBeforePurchase);
        params.putInt("result_index", resultIndex);
        params.putBoolean("trial", trialPurchase);
        params.putInt("purchase_id", purchaseId);
        params.putInt("offer_id", offerId);
        params.putLong("elapsed_ms", elapsedMillis);
        log(context, "purchase_timing", params);
    }

    public void trackDeleteAllDataShown(Context context) {
        log(context, "delete_all_data_shown", new Bundle());
    }

    public void trackDeleteAllDataConfirmed(Context context) {
        log(context, "delete_all_data_confirmed", new Bundle());
    }

    public void trackDeleteDrinksShown(Context context) {
        log(context, "delete_drinks_shown", new Bundle());
    }

    public void trackDeleteDrinksConfirmed(Context context) {
        log(context, "delete_drinks_confirmed", new Bundle());
    }

    public void trackDeleteByDateShown(Context context) {
        log(context, "delete_by_date_shown", new Bundle());
    }

    public void trackDeleteByDateConfirmed(Context context) {
        log(context, "delete_by_date_confirmed", new Bundle());
    }

    private void log(Context context, String event, Bundle params) {
        AnalyticsHelper.initInstance(context).logEvent(params, event);
    }

    /** A screen of the V4 migration opens (endSession when it closes). */
    public void startSession() {
        log("migration_session_start", new Bundle());
    }

    public void endSession() {
        log("migration_session_end", new Bundle());
    }

    /** Signing in failed for want of a connection. */
    public void logOffline() {
        log("offline", new Bundle());
    }

    public void logError() {
        log("error", new Bundle());
    }

    public void logMigrationStarted(int migratedCount, int pendingCount) {
        Bundle params = new Bundle();
        params.putInt("migrated", migratedCount);
        params.putInt("pending", pendingCount);
        log("migration_started", params);
    }

    public void logMigrationFinished(int totalCount, long elapsedMillis) {
        Bundle params = new Bundle();
        params.putInt("total", totalCount);
        params.putLong("elapsed_ms", elapsedMillis);
        log("migration_finished", params);
    }

    public void logMigrationError(String step) {
        Bundle params = new Bundle();
        params.putString("step", step);
        log("migration_error", params);
    }

    /** The "coming soon" notice of a feature was shown, and the user voted for the feature. */
    public void logComingSoonShown() {
        log("coming_soon_shown", new Bundle());
    }

    public void logComingSoonVote() {
        log("coming_soon_vote", new Bundle());
    }

    private void log(String event, Bundle params) {
        AnalyticsHelper.getInstance().logEvent(params, event);
    }
}
