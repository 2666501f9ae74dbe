/*
 * Builds the file name of an account's legacy database by appending "hydrocoach.db" to the account
 * prefix, e.g. "guest" gives "guesthydrocoach.db".
 */
package com.zalrano.hydrocoach.obsolete.util;

/**
 * The legacy (v1-v3) database as the V4 migration reads it.
 */
public final class LegacyMigrations {

    private LegacyMigrations() {
    }

    /** The file of an account's database: its name prefix + "hydrocoach.db" (as util.DbUtils.createDbName). */
    public static String getDatabaseName(String accountPrefix) {
        return accountPrefix + "hydrocoach.db";
    }
}
