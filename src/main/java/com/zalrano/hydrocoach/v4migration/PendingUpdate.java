/*
 * Immutable holder for one deferred update of the old database, carried beside a value in a
 * MigrationBatch until that batch is stored.
 */
package com.zalrano.hydrocoach.v4migration;

import android.content.ContentValues;

/**
 * A row update of the old local database to make once the migration batch holding it has been
 * stored in the cloud (e.g. marking a row as migrated).
 */
public class PendingUpdate {
    /**
     * The four parts of the update, stored as given; the values and the arrays are not copied.
     */
    public final String table;
    public final ContentValues values;
    public final String whereClause;
    public final String[] whereArgs;

    public PendingUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        this.table = table;
        this.values = values;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }
}
