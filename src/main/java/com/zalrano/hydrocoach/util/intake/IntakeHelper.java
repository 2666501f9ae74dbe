/*
 * Inserts a drink row into the drink log provider, filling in the cup's capacities by looking up
 * its cup size row with getCupSize. Two flags choose the insert URI: one adds a suppress-observer
 * parameter, and the other wraps the URI in its sync adapter form for drinks from the watch.
 */
package com.zalrano.hydrocoach.util.intake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;

/**
 * A drink logged from outside the app's screens (v1-v3: the S Health tracker tile) on the old provider: the cup
 * size it is poured from and the drink row with the cup's look and hydration factor.
 */
public class IntakeHelper {

    /** The cup size row with the id (in CupColumns' order), or null. */
    public static CupRecord getCupSize(Context context, int cupSizeId) {
        CupRecord cup = null;
        Cursor c = context.getContentResolver().query(HydrocoachContract.CupSizes.buildCupSizeUri(String.valueOf(cupSizeId)),
                CupColumns.PROJECTION, null, null, null);
        // A null cursor and an unknown id both give null, and the cursor is closed in either case
        // once it exists.
        if (c != null) {
            if (c.moveToFirst()) {
                // Reads the first eleven columns by position; column 3 becomes a boolean by being
                // non-zero.
                cup = new CupRecord(c.getInt(0), c.getInt(1), c.getString(2), c.getInt(3) != 0, c.getInt(4), c.getInt(5),
                        c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10));
            }
            c.close();
        }
        return cup;
    }

    /**
     * Adds the drink to the current account's diary (the schedule's account; the provider opens its database), with
     * the cup's capacities read from its row. A suppressed observer call leaves the provider's change listeners out,
     * as the app's own screens do; a change from the watch is not sent back to it. The cup's favourite flag stays
     * with the cup: a drink row keeps none.
     */
    public static Uri addIntake(Context context, DaySchedule schedule, int amount, long time, boolean suppressObserverCall,
                                int cupSizeId, String title, int color, int cupTypeId, int cupThemeId, int hydrationFactor,
                                boolean isFavorit, boolean fromWatch) {
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        values.put("intake_date_time", time);
        values.put("title", title);
        values.put("color", color);
        values.put("cup_type_id", cupTypeId);
        values.put("cup_theme_id", cupThemeId);
        values.put("hydration_factor", hydrationFactor);
        // An unknown cup size leaves both capacity columns out of the row instead of failing the
        // insert.
        CupRecord cup = getCupSize(context, cupSizeId);
        if (cup != null) {
            values.put("max_amount_ml", cup.maxAmountMl);
            values.put("max_amount_floz", cup.maxAmountFloz);
        }
        // A new drink always starts as not deleted, and client_created_at is the time of the
        // insert, kept apart from the intake time above.
        values.put("is_deleted", false);
        values.put("client_created_at", System.currentTimeMillis());
        Uri uri = HydrocoachContract.DrinkLogs.CONTENT_URI;
        // The suppress parameter is added before the watch wrapping, so a drink from the watch can
        // carry both.
        if (suppressObserverCall) {
            uri = HydrocoachContract.addSuppressObserverCallParameter(uri);
        }
        // Returns whatever the provider's insert returns, normally the new row's URI.
        return context.getContentResolver().insert(fromWatch ? DrinkLogUris.asSyncAdapter(uri) : uri, values);
    }
}
