/*
 * Adds missing columns to the drink_logs and cup_sizes tables, one ALTER TABLE per entry of
 * COLUMNS, after checking whether each column is already present. A second run therefore adds
 * nothing, and a partly upgraded database only gets what it lacks.
 */
package com.zalrano.hydrocoach.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Brings an account database of the version 9 schema up to what the provider, the partner sync and the watch
 * sync write (version 12): the cup's type, theme, title, capacity and hydration factor on drink logs and cup
 * sizes, the watch id and the Fitbit sync state of drink logs, and the cup sizes' colour, use count and favourite
 * flag. Columns already there are left alone.
 */
public class DbMigrations {

    /**
     * Each row holds the table, the column, and the SQL type with its default. Existing rows take
     * the default when the column is added, and columns without a default read as NULL.
     */
    private static final String[][] COLUMNS = {
            {"drink_logs", "cup_type_id", "INTEGER DEFAULT 3050"},
            {"drink_logs", "cup_theme_id", "INTEGER DEFAULT 10"},
            {"drink_logs", "title", "TEXT"},
            {"drink_logs", "max_amount_ml", "INTEGER DEFAULT 330"},
            {"drink_logs", "max_amount_floz", "INTEGER DEFAULT 335"},
            {"drink_logs", "hydration_factor", "INTEGER DEFAULT 100"},
            {"drink_logs", "wear_id", "INTEGER DEFAULT -1"},
            {"drink_logs", "fitbit_sync_state", "INTEGER"},
            {"drink_logs", "fitbit_log_id", "TEXT"},
            {"cup_sizes", "cup_type_id", "INTEGER DEFAULT 3050"},
            {"cup_sizes", "cup_theme_id", "INTEGER DEFAULT 10"},
            {"cup_sizes", "color", "INTEGER DEFAULT -1"},
            {"cup_sizes", "title", "TEXT"},
            {"cup_sizes", "max_amount_ml", "INTEGER DEFAULT 330"},
            {"cup_sizes", "max_amount_floz", "INTEGER DEFAULT 335"},
            {"cup_sizes", "hydration_factor", "INTEGER DEFAULT 100"},
            {"cup_sizes", "use_count", "INTEGER DEFAULT 0"},
            {"cup_sizes", "is_favorit", "INTEGER DEFAULT 0"}};

    public static void upgradeTo12(SQLiteDatabase db) {
        for (String[] column : COLUMNS) {
            if (!hasColumn(db, column[0], column[1])) {
                // SQLite adds only one column per ALTER TABLE, hence one statement per entry.
                db.execSQL("ALTER TABLE " + column[0] + " ADD COLUMN " + column[1] + " " + column[2]);
            }
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // Limit 0 returns no rows, but the cursor still carries the table's column names, which is
        // all getColumnIndex needs.
        Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
        try {
            return cursor.getColumnIndex(column) >= 0;
        } finally {
            // Closed in finally so the cursor is released even when getColumnIndex throws.
            cursor.close();
        }
    }
}
