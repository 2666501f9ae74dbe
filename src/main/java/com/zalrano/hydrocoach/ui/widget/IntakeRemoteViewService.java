/*
 * Lists today's drink logs that are not flagged deleted as rows of an app-widget collection.
 * onGetViewFactory builds a ViewFactory from the widget intent. The factory's onDataSetChanged
 * queries the content provider for the current diary day and rebuilds the item list held on the
 * service. getCount and getViewAt then read that list to draw each row with a cup image, volume
 * text, intake time and a fill-in intent for its delete button. Because the list lives on the
 * service and not on the factory, every factory this service creates reads and replaces the same
 * list.
 */
package com.zalrano.hydrocoach.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.ImageUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.ArrayList;
import java.util.Date;

public class IntakeRemoteViewService extends RemoteViewsService {

    final static String TAG = LogUtils.makeLogTag(IntakeRemoteViewService.class);

    /**
     * Shared by every ViewFactory of this service; stays null until a query returns a cursor, and
     * getCount reports 0 while it is null.
     */
    ArrayList<WidgetRemoteItem> mWidgetRemoteItems;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d(TAG, "onGetViewFactory()");
        return new ViewFactory(this, intent);
    }

    static class ViewFactory implements RemoteViewsFactory {


        /**
         * Overwritten in the constructor with the widget id from the intent; it stays
         * INVALID_APPWIDGET_ID when the intent carries no such extra.
         */
        private int mInstanceId = AppWidgetManager.INVALID_APPWIDGET_ID;

        private Date mUpdateDate = new Date();

        final IntakeRemoteViewService service;

        public ViewFactory(IntakeRemoteViewService service,
                           Intent intent) {
            this.service = service;
            mInstanceId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        }

        @Override
        public void onCreate() {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "onCreate()");
        }

        @Override
        public void onDataSetChanged() {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "onDataSetChanged()");
            // The query window runs from the start time to the end time of the diary day that
            // DiaryDayUtils returns for now.
            DiaryDay diaryDay = DiaryDayUtils.getToday(service.getApplicationContext());
            Cursor cursor = null;
            try {
                // The single "?" in SELECTION is bound to "0", so only rows with is_deleted=0 come
                // back; the null sort order leaves row order to the provider.
                cursor = service.getContentResolver().query(
                        HydrocoachContract.DrinkLogs.buildDrinkLogsBetweenUri(diaryDay.getDiaryDayStartTime(), diaryDay.getDiaryDayEndTime()),
                        WidgetDrinkLogQuery.PROJECTION,
                        WidgetDrinkLogQuery.SELECTION,
                        new String[]{"0"},
                        null
                );

                if (cursor != null) {
                    // The list is replaced only when a cursor comes back, so a null cursor keeps
                    // the previous rows on screen.
                    service.mWidgetRemoteItems = new ArrayList<WidgetRemoteItem>();

                    while (cursor.moveToNext()) {
                        // Columns are found by name on each row; all four names appear in
                        // PROJECTION, so each lookup resolves.
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        int amount = cursor.getInt(cursor.getColumnIndex("amount"));
                        int color = cursor.getInt(cursor.getColumnIndex("color"));
                        long intakeTime = cursor.getLong(cursor.getColumnIndex("intake_date_time"));

                        WidgetRemoteItem item = new WidgetRemoteItem(id, amount, color, intakeTime);

                        // add item to the list
                        service.mWidgetRemoteItems.add(item);

                    }
                }
            } catch (Exception exception) {
                // Any exception ends the refresh early; rows added before the failure stay in the
                // new list, and the finally block still closes the cursor.
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        @Override
        public void onDestroy() {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "onDestroy()");
        }

        @Override
        public int getCount() {
            if (service.mWidgetRemoteItems == null) {
                LogUtils.LOGD(IntakeRemoteViewService.TAG, "getCount() " + 0);
                return 0;
            } else {
                LogUtils.LOGD(IntakeRemoteViewService.TAG, "getCount() " + service.mWidgetRemoteItems.size());
                return service.mWidgetRemoteItems.size();
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "getViewAt()" + position);
            RemoteViews rv = null;
            // rv stays null when no list has been loaded or it is empty; otherwise position
            // indexes the list directly, and the host asks only for positions below getCount.
            if (service.mWidgetRemoteItems != null && service.mWidgetRemoteItems.size() != 0) {
                WidgetRemoteItem item = service.mWidgetRemoteItems.get(position);
                int id = item.getId();
                int amount = item.getAmount();
                int color = item.getColor();
                long intakeTime = item.getIntakeTime();

                // -1 means no color was set for this drink log
                if (color == -1) {
                    // The fallback colour is resolved through the application's resources, so
                    // every uncoloured log shares the same blue.
                    color = service.getApplicationContext().getResources().getColor(R.color.hydrocoach_blue);
                }

                rv = new RemoteViews(service.getPackageName(), R.layout.widget_cups_preview);

                // The cup drawable is turned into a bitmap because RemoteViews can only send an
                // image across processes as a bitmap, resource or URI.
                rv.setImageViewBitmap(R.id.cup_image,
                        ImageUtils.getBitmapFromDrawable(
                                HydrationUtils.getCupSizeDrawable(
                                        service.getApplicationContext(),
                                        amount, true, color, false)
                        )
                );

                // add drink log value
                rv.setTextViewText(R.id.content,
                        UnitUtils.getRoundedLocalizedVolumeString(amount,
                                AccountPreferences.getInstance(service.getApplicationContext()).getDefaultUnitTypeId())
                );

                rv.setTextViewText(R.id.time, FormatUtils.formatTimeString(intakeTime, service.getApplicationContext()));

                // Only the action and the drink-log id travel here; the host merges them into the
                // pending-intent template of the collection view when the delete view is tapped.
                Intent intent = new Intent();
                intent.setAction("DELETE_ACTION");
                intent.putExtra("com.zalrano.hydrocoach.EXTRA_DRINK_LOG_ID", id);
                rv.setOnClickFillInIntent(R.id.delete, intent);
            }

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "getLoadingView()");
            return new RemoteViews(service.getPackageName(), R.layout.widget_loading_view);
        }

        @Override
        public int getViewTypeCount() {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "getViewTypeCount()");
            // Every row inflates widget_cups_preview, so the host needs to recycle only one
            // layout.
            return 1; // only one view type
        }

        @Override
        public long getItemId(int position) {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "getItemId()");
            // Ids are list positions and hasStableIds returns false, so the host cannot match a
            // row to the same drink log after a refresh.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            LogUtils.LOGD(IntakeRemoteViewService.TAG, "hasStableIds()");
            return false;
        }
    }

    /**
     * PROJECTION and SELECTION are passed together to the query in onDataSetChanged, which
     * supplies the one selection argument.
     */
    public interface WidgetDrinkLogQuery {
        /**
         * The columns read from the drink log table
         */
        String[] PROJECTION = {
                "_id",
                "amount",
                "intake_date_time",
                "color"
        };
        /**
         * A String value containing the selection part of the sql query string to query the drinkLog
         * table
         */
        String SELECTION = "is_deleted=?";
    }

}
