/*
 * Binds a cursor of cup sizes to list rows. Each row shows the cup's volume in the account's
 * default unit, a cup drawable, and how many cups the day's target takes and at what interval. The
 * daily target is read once in the constructor and reused for every row, so a changed target needs
 * a new adapter. The checked cup starts as an id, passed in or set through setCheckedItem; binding
 * the row with that id records its position, so getCheckedPosition stays -1 until that row has
 * been bound. getPositionFromId gives the same lookup without binding by scanning the cursor.
 */
package com.zalrano.hydrocoach.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import androidx.fragment.app.FragmentActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.UnitUtils.TimeUnits;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

/**
 * Cursor adapter for cup sizes. Columns follow CupSizeCursorAdapter.CupSizesQuery, with the id at
 * index 0 and the amount at index 1.
 */
public class CupSizeCursorAdapter extends CursorAdapter {
    protected static final String TAG = LogUtils.makeLogTag(CupSizeCursorAdapter.class);
    /**
     * Daily target amount fetched once at construction; bindView feeds it into both interval
     * calculations for every row.
     */
    private int mDailyTarget;
    private Activity mActivity;
    /**
     * -1 means no cup is checked; bindView records a position only when this is not -1.
     */
    private int mCurrentId = -1;
    /**
     * Stays -1 until setCheckedItem is called or bindView reaches the row whose id equals
     * mCurrentId.
     */
    private int mCurrentPosition = -1;

    public CupSizeCursorAdapter(Activity activity, Cursor cupSizesCursor, int currentId) {
        super(activity, cupSizesCursor, 0);
        this.mCurrentId = currentId;
        this.mActivity = activity;
        this.mDailyTarget = HydrationUtils.getDailyTargetAmountOfToday(this.mActivity);
    }

    public CupSizeCursorAdapter(FragmentActivity activity, Cursor cupSizesCursor, int currentId) {
        super(activity, cupSizesCursor, 0);
        this.mCurrentId = currentId;
        this.mActivity = activity;
        this.mDailyTarget = HydrationUtils.getDailyTargetAmountOfToday(this.mActivity);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    @TargetApi(11)
    public Cursor swapCursor(Cursor cursor) {
        return super.swapCursor(cursor);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Scans every row, comparing column 0 with the id, and returns the matching cursor position,
     * or -1 when the cursor is null, empty or has no match; with repeated ids the last match wins,
     * and the scan leaves the cursor past its last row.
     */
    public int getPositionFromId(int currentID) {
        int result = -1;
        Cursor cursor = getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            // Rewinding to -1 makes the first moveToNext land on row 0, wherever binding last left
            // the cursor.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                if (id == currentID) {
                    result = cursor.getPosition();
                }
            }
        }
        return result;
    }

    public int getCheckedPosition() {
        return this.mCurrentPosition;
    }

    public int getCheckedId() {
        return this.mCurrentId;
    }

    /**
     * Both values come from the caller; nothing here checks that the position actually holds that
     * id.
     */
    public void setCheckedItem(int position, int id) {
        this.mCurrentPosition = position;
        this.mCurrentId = id;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return this.mActivity.getLayoutInflater().inflate(R.layout.listitem_cupsizes, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int id = cursor.getInt(0);
        int amount = cursor.getInt(1);
        // Binding has a side effect: it remembers where the checked id sits, and
        // getCheckedPosition later returns that position.
        if (this.mCurrentId != -1 && this.mCurrentId == id) {
            this.mCurrentPosition = cursor.getPosition();
        }
        TextView labelCupSize = (TextView) view.findViewById(R.id.label_cup_size);
        labelCupSize.setCompoundDrawablesWithIntrinsicBounds(HydrationUtils.getMenuCupSizeDrawable(context, amount, true), null, null, null);
        labelCupSize.setText(UnitUtils.getRoundedLocalizedVolumeString(amount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
        // The count comes from the target and this cup's amount, and the time span is then derived
        // from that count for today's schedule.
        int intervalCount = HydrationUtils.getDefaultIntervalCountPerDay(this.mDailyTarget, amount);
        long intervalTimeSpan = HydrationUtils.getDefaultIntervalTimeSpanOfToday(this.mActivity, amount, intervalCount, this.mDailyTarget);
        TextView timespan = (TextView) view.findViewById(R.id.label_time_span);
        // The format string receives the span text first and the cup count second.
        timespan.setText(String.format(this.mActivity.getString(R.string.label_intervaltimespan), UnitUtils.TimeUnits.getTimeSpanString(intervalTimeSpan), Integer.valueOf(intervalCount)));
        LogUtils.LOGD(TAG, "bindView \namount: " + amount);
    }

    public static interface CupSizesQuery {
        public static final String[] PROJECTION = {"_id", "amount"};
        /**
         * Takes one selection argument, the unit type id, and excludes rows flagged as deleted.
         */
        public static final String SELECTION = "unit_type_id=? AND is_deleted=0";
        public static final int _TOKEN = 7;
        public static final int _ID = 0;
        public static final int AMOUNT = 1;
    }
}
