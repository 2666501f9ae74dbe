/*
 * Static registry over ProfileStore. getConnections wraps every provider in a fresh Connection,
 * and getConnection looks one up by id. setConnected, which PartnerConnection calls after a
 * successful initialization, records ids in a process-wide set. getConnected filters the provider
 * list by that set.
 */
package com.zalrano.hydrocoach.connections;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.bratevel.BrateVelProvider;
import app.handlers.ProfileStore;

/**
 * The partner apps of the first Firebase version's settings pages: those the partner registry (ProfileStore) knows on
 * this device, and those whose connection came up in this run of the app.
 */
public class ConnectionRegistry {

    /**
     * Insertion-ordered set guarded by synchronizing on itself; duplicates collapse, and nothing
     * here removes an id, so a partner stays connected for the rest of the process.
     */
    private static final Set<String> connectedIds = new LinkedHashSet<>();

    public static List<Connection> getConnections() {
        // A new list with new wrappers on every call, in ProfileStore's order, so callers may
        // change it freely.
        List<Connection> connections = new ArrayList<>();
        for (BrateVelProvider provider : ProfileStore.getProviders()) {
            connections.add(new Connection(provider));
        }
        return connections;
    }

    /** The partner with the unique id, or null. */
    public static Connection getConnection(String uniqueId) {
        BrateVelProvider provider = ProfileStore.findProvider(uniqueId);
        return provider == null ? null : new Connection(provider);
    }

    /** The partners whose connection initialized in this run, in the registry's order. */
    public static List<Connection> getConnected() {
        List<Connection> connected = new ArrayList<>();
        // The lock is held for the whole scan so a concurrent setConnected cannot change the set
        // during iteration.
        synchronized (connectedIds) {
            // The result follows provider order, not the order ids were added; an id with no
            // current provider is left out.
            for (Connection connection : getConnections()) {
                if (connectedIds.contains(connection.getUniqueId())) {
                    connected.add(connection);
                }
            }
        }
        return connected;
    }

    /**
     * Package-private so only classes in this package, such as PartnerConnection, mark a partner
     * connected.
     */
    static void setConnected(String uniqueId) {
        synchronized (connectedIds) {
            connectedIds.add(uniqueId);
        }
    }
}
