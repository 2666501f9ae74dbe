/*
 * Collects a selection and its bound arguments over where() calls, then hands them with table to
 * SQLiteDatabase for query, update or delete. table must be set first. The parts are kept, so each
 * where() narrows every later call.
 */
package com.zalrano.hydrocoach.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and the where clause of a provider call: each where() part is ANDed, its values bound as arguments.
 */
public class QueryBuilder {

    public String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public QueryBuilder where(String selection, String... selectionArgs) {
        // An empty part is skipped together with its arguments.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // Each part is wrapped in parentheses so an OR inside it can't escape the AND: where("a=?
        // OR b=?", "1", "2") then where("c=?", "3") gives "(a=? OR b=?) AND (c=?)" with arguments
        // 1, 2, 3.
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String[] args() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, null, orderBy, null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String orderBy, String limit) {
        return db.query(table, columns, selection.toString(), args(), groupBy, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection.toString(), args());
    }

    /**
     * With no where() part the selection is empty, and SQLiteDatabase then deletes every row of
     * the table; update behaves the same way.
     */
    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection.toString(), args());
    }
}
