/*
 * Extends BrateVelProvider but forwards every overridden query (name, icon, id, support and
 * transaction types) to the provider it wraps, so a Connection answers exactly as its provider
 * does.
 */
package com.zalrano.hydrocoach.connections;

import app.bratevel.BrateVelProvider;

/**
 * A partner app under the first Firebase version's name: the partner registry's provider (app.handlers.ProfileStore)
 * it stands for, the same partner by its unique id, so its transfers are switched in the same settings.
 */
public class Connection extends BrateVelProvider {

    /**
     * Package-private, so ConnectionRegistry builds the wrappers; each lookup makes a new one, so
     * two Connections for one partner are separate objects with the same unique id.
     */
    final BrateVelProvider provider;

    Connection(BrateVelProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getDisplayName() {
        return provider.getDisplayName();
    }

    @Override
    public int getIcon24dp() {
        return provider.getIcon24dp();
    }

    @Override
    public String getUniqueId() {
        return provider.getUniqueId();
    }

    @Override
    public boolean isSupported() {
        return provider.isSupported();
    }

    @Override
    public int[] getSupportedTransactionTypes() {
        return provider.getSupportedTransactionTypes();
    }
}
