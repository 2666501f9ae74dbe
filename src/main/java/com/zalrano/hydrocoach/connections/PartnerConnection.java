/*
 * Wraps a PartnerConnector together with the partner's Connection and a context. After a
 * successful initialization it marks the partner connected in ConnectionRegistry and only then
 * tells the callback and the listener. A permission request is either answered at once or
 * remembered until the next onActivityResult, which reports the grant state once. The permission
 * screen opens only when the context is an Activity, and the owner must forward onActivityResult,
 * onNewIntent and destroy to this object.
 */
package com.zalrano.hydrocoach.connections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.bratevel.PartnerConnector;

/**
 * A connection to one partner app for the first Firebase version's partner settings page, on the partner's
 * connector: set up with its permission dialogs, its permissions checked and asked for. A permission screen's answer
 * comes back through onActivityResult and is reported to the page with the permissions then granted.
 */
public class PartnerConnection {

    public interface InitListener {
        void onInitFinished(PartnerConnection connection, boolean success);
    }

    /** Told when a missing permission has no resolution (the partner's dialog). */
    public interface NoResolutionClickListener extends app.bratevel.NoResolutionClickListener {
    }

    public interface PermissionErrorCallback {
        void onPermissionsResult(PartnerConnection partnerConnection, int[] transactions, boolean enabledInSettings);

        void onPermissionsError(PartnerConnection partnerConnection, int[] transactions, @Nullable String extra);

        void onConnectionReady(PartnerConnection partnerConnection);
    }

    private final PartnerConnector connector;
    private final Connection info;
    private final Context context;
    /**
     * Non-null only while a permission screen is open; onActivityResult uses it to know a result
     * is owed and then clears it.
     */
    private int[] pendingTransactions;
    /**
     * The callback the open request's result goes to, read only while pendingTransactions is
     * non-null.
     */
    private PermissionErrorCallback pendingCallback;

    PartnerConnection(PartnerConnector connector, Connection info, Context context) {
        this.connector = connector;
        this.info = info;
        this.context = context;
    }

    public static int[] getAllPartnerTransactionTypes() {
        return PartnerConnector.getAllPartnerTransactionTypes();
    }

    public Connection getInfo() {
        return info;
    }

    /** Nothing to prepare: the connector is ready once created. */
    public void onCreate() {
    }

    /**
     * Either the listener or the callback may be null; the connector's own resolution listener is
     * passed straight through.
     */
    public void initializeWithUIResolution(final InitListener listener, NoResolutionClickListener resolutionListener,
                                           final PermissionErrorCallback callback) {
        connector.initializeWithUIResolution((partnerConnector, success) -> {
            if (success) {
                // The registry is updated before anyone is told, so a callback or listener that
                // calls ConnectionRegistry.getConnected already sees this partner.
                ConnectionRegistry.setConnected(info.getUniqueId());
                if (callback != null) {
                    callback.onConnectionReady(this);
                }
            }
            if (listener != null) {
                // The listener hears every outcome, failure included, and on success it hears it
                // after the callback's onConnectionReady.
                listener.onInitFinished(this, success);
            }
        }, resolutionListener, true);
    }

    public boolean isPermissionsGranted(int transactionType) {
        return connector.isPermissionGranted(context, transactionType);
    }

    public String getPrefTitle(Context context, int transactionType) {
        return connector.getPrefTitle(context, transactionType);
    }

    /** Granted types are reported at once; otherwise the partner's permission screen opens from the page's activity. */
    public void startRequestPermissionUiFlow(int[] transactions, NoResolutionClickListener resolutionListener,
                                             PermissionErrorCallback callback) {
        if (connector.arePermissionsGranted(context, transactions)) {
            // The callback must not be null, since every branch calls it; when all the
            // transactions are already granted, no screen opens.
            callback.onPermissionsResult(this, transactions, true);
        } else if (!(context instanceof Activity)) {
            // Without an Activity no screen can be started, so the request fails at once with no
            // extra text.
            callback.onPermissionsError(this, transactions, null);
        } else {
            // Remembered for onActivityResult; a second request before the result arrives replaces
            // the first, which then gets no report.
            pendingTransactions = transactions;
            pendingCallback = callback;
            connector.startRequestPermissionUiFlow((Activity) context, transactions, resolutionListener);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connector handles the result first, so the grant check below reads the state after
        // it.
        boolean handled = connector.onActivityResult(requestCode, resultCode, data);
        // Any activity result while a request is pending ends that request, whatever its request
        // code; the handled flag does not gate the report.
        if (pendingTransactions != null) {
            int[] transactions = pendingTransactions;
            // Cleared before the callback runs, so the result is reported only once and a new
            // request started from the callback is not wiped.
            pendingTransactions = null;
            pendingCallback.onPermissionsResult(this, transactions, connector.arePermissionsGranted(context, transactions));
        }
        return handled;
    }

    public void onNewIntent(Intent intent) {
        connector.onNewIntent(intent);
    }

    public void destroy() {
        connector.destroy();
    }
}
