/*
 * Shows drink log entries from a cursor, one row per intake, with amount, time, a delete button
 * and a cup image, and lets the user edit or remove an entry in place. Tapping the time opens a
 * time picker; a changed hour or minute is written back through the content resolver, shifted to
 * stay inside the entry's diary day. The delete button removes the entry by id. Both writes use
 * the drink log URI with the suppress-observer parameter and then call the registered update
 * listener, if any, with the clicked view. The cup image is built on an AsyncTask and set on the
 * row's ViewHolder when ready.
 */
package com.zalrano.hydrocoach.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachContract.DrinkLogs;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.Calendar;

/**
 * Lists drink log entries. Columns follow DrinkLogCursorAdapter.DrinkLogsQuery: id, amount, intake
 * time and color.
 */
public class DrinkLogCursorAdapter extends CursorAdapter {
    private static final String TAG = LogUtils.makeLogTag(DrinkLogCursorAdapter.class.getSimpleName());
    /**
     * Optional callback run after any update or delete; when it is null, nothing is notified.
     */
    View.OnClickListener mUpdateListener;
    Activity mActivity;
    /**
     * Attached in newView, so only rows inflated after it is set receive it.
     */
    private View.OnTouchListener mTouchListener;
    private LayoutInflater mLayoutInflater;

    public DrinkLogCursorAdapter(FragmentActivity context, Cursor c) {
        super(context, c, 0);
        this.mActivity = context;
        this.mLayoutInflater = this.mActivity.getLayoutInflater();
    }

    public DrinkLogCursorAdapter(FragmentActivity context) {
        super(context, null, 0);
        this.mActivity = context;
        this.mLayoutInflater = this.mActivity.getLayoutInflater();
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

    /**
     * Item ids come from the cursor's _id column through the superclass.
     */
    @Override
    public boolean hasStableIds() {
        return true;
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
        LogUtils.LOGD(TAG, "DrinkLogCursorAdapter -> GETITEMID() Position: " + position);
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

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // newView only inflates the row and caches its child views in a ViewHolder tag; bindView
        // fills them, so a recycled row reuses its holder.
        View rowView = this.mLayoutInflater.inflate(R.layout.row_drink_log, viewGroup, false);
        DrinkLogCursorAdapter.ViewHolder holder = new DrinkLogCursorAdapter.ViewHolder();
        holder.imgCupSize = (ImageView) rowView.findViewById(R.id.img_cup_size);
        holder.txtIntakeAmount = (TextView) rowView.findViewById(R.id.label_intake_amount);
        holder.txtIntakeTime = (TextView) rowView.findViewById(R.id.time);
        holder.btnDelete = (ImageButton) rowView.findViewById(R.id.btn_delete);
        rowView.setOnTouchListener(this.mTouchListener);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        DrinkLogCursorAdapter.ViewHolder holder = (DrinkLogCursorAdapter.ViewHolder) view.getTag();
        final int amount = cursor.getInt(1);
        holder.txtIntakeAmount.setText(UnitUtils.getRoundedLocalizedVolumeString(amount, AccountPreferences.getInstance(this.mActivity).getDefaultUnitTypeId()));
        holder.intakeAmount = amount;
        final long intakeTime = cursor.getLong(2);
        holder.txtIntakeTime.setText(FormatUtils.formatTimeString(intakeTime, context));
        // Snapshot of the original time, used both to seed the picker and to detect whether the
        // hour or minute changed.
        final Calendar intakeCalendar = Calendar.getInstance();
        intakeCalendar.setTimeInMillis(intakeTime);
        final int id = cursor.getInt(0);
        int color = cursor.getInt(3);
        // A stored color of -1 falls back to the default cup color.
        holder.color = color == -1 ? ConstUtils.getDefaultCupColor(this.mContext) : color;
        holder.txtIntakeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new TimePickerDialog(DrinkLogCursorAdapter.this.mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(intakeTime);
                        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and
                        // MILLISECOND, so the picked hour and minute replace the old ones on the
                        // same date, with seconds and milliseconds cleared.
                        calendar.set(11, hourOfDay);
                        calendar.set(12, minute);
                        calendar.set(13, 0);
                        calendar.set(14, 0);
                        long newTime = calendar.getTimeInMillis();
                        DiaryDay day = DiaryDayUtils.getDiaryDayByDateTime(DrinkLogCursorAdapter.this.mContext, intakeTime);
                        // Nothing is written when the picker returns the same hour and minute.
                        if (intakeCalendar.get(11) != calendar.get(11) || intakeCalendar.get(12) != calendar.get(12)) {
                            // shift by a day so the new time stays within the entry's diary day
                            if (day.getDiaryDayEndTime() < newTime) {
                                // 86400000 ms is one day; a picked time past the diary day's end
                                // moves back to the previous date.
                                calendar.setTimeInMillis(newTime - 86400000);
                            }
                            if (day.getDiaryDayStartTime() > newTime) {
                                // Example: for a diary day starting at 06:00, an entry at 23:30
                                // changed to 01:00 gives newTime at 01:00 on the same date, which
                                // is before the start, so it moves to 01:00 on the next date.
                                calendar.setTimeInMillis(newTime + 86400000);
                            }
                            ContentValues values = new ContentValues();
                            // Only the intake time and the client update timestamp change, and the
                            // row is matched by its _id.
                            values.put("intake_date_time", Long.valueOf(calendar.getTimeInMillis()));
                            values.put("client_updated_at", Long.valueOf(System.currentTimeMillis()));
                            DrinkLogCursorAdapter.this.mActivity.getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI), values, "_id=?", new String[]{String.valueOf(id)});
                            if (DrinkLogCursorAdapter.this.mUpdateListener != null) {
                                DrinkLogCursorAdapter.this.mUpdateListener.onClick(v);
                            }
                        }
                    }
                }, intakeCalendar.get(11), intakeCalendar.get(12), DateFormat.is24HourFormat(DrinkLogCursorAdapter.this.mActivity)).show();
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by id through the same suppress-observer URI, then passes the delete
                // button to the update listener.
                DrinkLogCursorAdapter.this.mActivity.getContentResolver().delete(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI), "_id=?", new String[]{String.valueOf(id)});
                if (DrinkLogCursorAdapter.this.mUpdateListener != null) {
                    DrinkLogCursorAdapter.this.mUpdateListener.onClick(v);
                }
            }
        });
        // Builds the drawable off the main thread from the amount and color stored in the holder
        // just above; onPostExecute runs on the main thread to show the image and set its level.
        new AsyncTask<DrinkLogCursorAdapter.ViewHolder, Void, Drawable>() {
            private DrinkLogCursorAdapter.ViewHolder v;

            @Override
            protected Drawable doInBackground(DrinkLogCursorAdapter.ViewHolder... holders) {
                this.v = holders[0];
                return HydrationUtils.getCupSizeDrawable(DrinkLogCursorAdapter.this.mActivity, this.v.intakeAmount, false, this.v.color);
            }

            @Override
            protected void onPostExecute(Drawable result) {
                super.onPostExecute(result);
                // 0 is View.VISIBLE.
                this.v.imgCupSize.setVisibility(0);
                this.v.imgCupSize.setImageDrawable(result);
                this.v.imgCupSize.setImageLevel(HydrationUtils.getCupSizeDrawableLevel(DrinkLogCursorAdapter.this.mActivity, this.v.intakeAmount));
            }
        }.execute(holder);
    }

    /**
     * The listener receives the clicked view after each time update or delete.
     */
    public void setOnUpdatedDrinkLogListener(View.OnClickListener listener) {
        this.mUpdateListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.mTouchListener = onTouchListener;
    }

    public static interface DrinkLogsQuery {
        public static final String[] PROJECTION = {"_id", "amount", "intake_date_time", "color"};
        /**
         * The caller supplies the is_deleted value as the only selection argument, and rows sort
         * by intake time, earliest first.
         */
        public static final String SELECTION = "is_deleted=?";
        public static final String SORT = "intake_date_time ASC";
        public static final int _TOKEN = 9;
        public static final int _ID = 0;
        public static final int AMOUNT = 1;
        public static final int INTAKE_DATE_TIME = 2;
        public static final int COLOR = 3;
    }

    /**
     * Cached in each row view's tag; intakeAmount and color are copied from the cursor so the
     * background task can read them without it.
     */
    static class ViewHolder {
        ImageView imgCupSize;
        TextView txtIntakeAmount;
        TextView txtIntakeTime;
        ImageButton btnDelete;
        int intakeAmount;
        int color;
    }
}
