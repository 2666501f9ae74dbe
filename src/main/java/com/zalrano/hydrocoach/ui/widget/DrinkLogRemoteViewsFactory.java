/*
 * Supplies the rows of the drink log widget list. onDataSetChanged queries the provider for the
 * current diary day's logs and stores them on the service, and getCount and getViewAt read that
 * shared list. Each row's delete button gets a fill-in intent that merges into the list's pending
 * intent template, so one template serves every row while each click carries its own drink log id.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;

import java.util.ArrayList;

/**
 * Feeds the drink log list of a DrinkLogRemoteViewService: today's drink logs that are not
 * deleted, one row each with amount and time; a tap on a row's delete button sends DELETE_ACTION
 * with the drink log id through the list's click template.
 */
public class DrinkLogRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final DrinkLogRemoteViewService service;

    public DrinkLogRemoteViewsFactory(DrinkLogRemoteViewService service, Intent intent) {
        this.service = service;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // The day's bounds come from DiaryDayUtils rather than calendar midnight and are passed in
        // the URI. The selection only adds the is_deleted filter.
        DiaryDay today = DiaryDayUtils.getToday(service.getApplicationContext());
        Cursor cursor = service.getContentResolver().query(
                HydrocoachContract.DrinkLogs.buildDrinkLogsBetweenUri(today.getDiaryDayStartTime(), today.getDiaryDayEndTime()),
                new String[]{"_id", "amount", "intake_date_time", "color"}, "is_deleted=?", new String[]{"0"}, null);
        // The sort order is null, so the provider decides the row order.
        if (cursor == null) {
            // With no cursor, the service keeps its previous list, or null.
            return;
        }
        try {
            ArrayList<WidgetRemoteItem> items = new ArrayList<WidgetRemoteItem>();
            while (cursor.moveToNext()) {
                // Columns are taken by projection index. Color (3) is read before the intake time
                // (2) to match the constructor's order: id, amount, color, intakeTime.
                items.add(new WidgetRemoteItem(cursor.getInt(0), cursor.getInt(1), cursor.getInt(3), cursor.getLong(2)));
            }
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
        WidgetRemoteItem item = service.items.get(position);
        RemoteViews rv = new RemoteViews(service.getPackageName(), R.layout.widget_cups_preview);
        rv.setTextViewText(R.id.content, UnitUtils.getRoundedLocalizedVolumeString(item.getAmount(),
                AccountPreferences.getInstance(service).getDefaultUnitTypeId()));
        // The row shows amount and time only; the item's color is not used here.
        rv.setTextViewText(R.id.time, FormatUtils.formatTimeString(item.getIntakeTime(), service));
        Intent intent = new Intent();
        intent.setAction("DELETE_ACTION");
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_DRINK_LOG_ID", item.getId());
        // The extras are merged into the template intent when the delete view is tapped.
        rv.setOnClickFillInIntent(R.id.delete, intent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(service.getPackageName(), R.layout.widget_loading_view);
    }

    @Override
    public int getViewTypeCount() {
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
