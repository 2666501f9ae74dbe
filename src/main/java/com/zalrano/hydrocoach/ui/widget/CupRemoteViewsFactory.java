/*
 * Supplies the rows of the cup size widget list. onDataSetChanged queries the content provider and
 * stores the rows on the service, and getCount and getViewAt then read that shared list. Rows
 * reuse the drink log preview layout with its time and delete views hidden.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.database.Cursor;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.UnitUtils;

import java.util.ArrayList;

/**
 * Feeds the cup size list of a CupsizeRemoteViewService: the stored, not deleted cup sizes of the
 * default unit, smallest first, one row each with its amount.
 */
public class CupRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final CupsizeRemoteViewService service;

    public CupRemoteViewsFactory(CupsizeRemoteViewService service, Intent intent) {
        this.service = service;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // The unit filter is a bound argument, the default unit type id as text. Rows flagged
        // is_deleted are left out in the selection itself.
        Cursor cursor = service.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI,
                new String[]{"_id", "amount"}, "unit_type_id=? AND is_deleted=0",
                new String[]{String.valueOf(AccountPreferences.getInstance(service).getDefaultUnitTypeId())},
                "amount ASC");
        if (cursor == null) {
            // With no cursor, the service keeps its previous list, or null, which makes getCount
            // return 0.
            return;
        }
        try {
            ArrayList<CupsizeItem> items = new ArrayList<CupsizeItem>();
            while (cursor.moveToNext()) {
                // The column indexes follow the projection above: 0 is _id and 1 is amount.
                items.add(new CupsizeItem(cursor.getInt(0), cursor.getInt(1)));
            }
            // A fresh list replaces the old one as a whole, so a reload never shows half-filled
            // data.
            service.items = items;
        } finally {
            // Runs even when reading a row throws, so the cursor is always closed.
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return service.items == null ? 0 : service.items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A position past the end, possible when a reload shrank the list, gives no view.
        if (service.items == null || position >= service.items.size()) {
            return null;
        }
        CupsizeItem item = service.items.get(position);
        RemoteViews rv = new RemoteViews(service.getPackageName(), R.layout.widget_cups_preview);
        rv.setTextViewText(R.id.content, UnitUtils.getRoundedLocalizedVolumeString(item.amount,
                AccountPreferences.getInstance(service).getDefaultUnitTypeId()));
        // The layout is shared with the drink log list; cup sizes have no time and no delete
        // button.
        rv.setViewVisibility(R.id.time, View.GONE);
        rv.setViewVisibility(R.id.delete, View.GONE);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(service.getPackageName(), R.layout.widget_loading_view);
    }

    @Override
    public int getViewTypeCount() {
        // There is only one row layout, widget_cups_preview.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
