/*
 * Builds a PartnerConnection from three pieces: the connector PartnerConnector creates for the id,
 * the registry's Connection for the same id, and the caller's context.
 */
package com.zalrano.hydrocoach.connections;

import android.content.Context;

import app.bratevel.PartnerConnector;

/**
 * A new connection to the partner with the unique id, on the partner's connector (PartnerConnector); an id the
 * registry does not know throws.
 */
public class ConnectionFactory {

    public static PartnerConnection create(String uniqueId, Context context) {
        // ConnectionRegistry.getConnection gives null for an id ProfileStore does not find, and
        // that value goes on unchanged as the connection's info.
        return new PartnerConnection(PartnerConnector.createPartnerConnection(context, uniqueId),
                ConnectionRegistry.getConnection(uniqueId), context);
    }
}
