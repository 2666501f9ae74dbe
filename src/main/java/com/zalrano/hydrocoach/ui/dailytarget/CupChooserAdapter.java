/*
 * Turns cup-size rows (id, amount, standard flag) into grid cells that show the amount, how many
 * such cups reach today's target, and a time span derived from them. bindView copies each row's
 * id, amount, standard flag and cursor position into view tags on the cell and on its delete icon,
 * and onClick reads those tags back and forwards them to a CupClickListener. The checked-id list
 * comes from the owning fragment through setCheckeCupSizeIds and is held by reference, so both
 * sides see the same changes. mSelectedPosition remembers the last checked cell so the listener
 * can uncheck it on the next click.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.UnitUtils.TimeUnits;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.ArrayList;

public class CupChooserAdapter extends CursorAdapter implements View.OnClickListener {

    private final LayoutInflater mLayoutInflater;
    private final int mDefaultCupSizeAmount;
    /**
     * Position of the most recently checked cell, INVALID_POSITION until set. bindView sets it
     * when it binds a checked row, and onClick sets it after reporting a cell click, so the
     * listener receives the old value as recentlySelectedPosition.
     */
    private int mSelectedPosition = GridView.INVALID_POSITION;
    private final int mDailyTargetAmount;

    private CupChooserAdapter.CupClickListener mClickListener = null;
    private boolean mCanDelete;
    /**
     * Null until setCheckeCupSizeIds is called, and bindView calls contains on it, so it must be
     * set before any cursor is swapped in.
     */
    private ArrayList<Integer> mCheckedCupSizeIds;

    public CupChooserAdapter(@NonNull Activity context, @NonNull CupChooserAdapter.CupClickListener clickListener, boolean canDelete) {
        // Starts with no cursor; rows appear only after the loader's cursor is swapped in.
        super(context, null, 0);
        mLayoutInflater = context.getLayoutInflater();

        // Both values are read once here, so a later change to the default amount or to today's
        // target is seen only by a new adapter.
        mDefaultCupSizeAmount = HydrationUtils.getDefaultIntervalAmount(context);
        mDailyTargetAmount = HydrationUtils.getDailyTargetAmountOfToday(context);
        mClickListener = clickListener;
        mCanDelete = canDelete;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mLayoutInflater.inflate(R.layout.row_cup_item, parent, false);
        assert view != null;
        // The holder caches the child views on the cell's default tag so bindView can avoid
        // repeated lookups on recycled cells.
        final CupChooserAdapter.ViewHolder holder = new CupChooserAdapter.ViewHolder();
        holder.imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        holder.txtCupSize = (TextView) view.findViewById(R.id.txt_cup_size);
        holder.txtDescriptionLeft = (TextView) view.findViewById(R.id.txt_description_left);
        holder.txtDescriptionRight = (TextView) view.findViewById(R.id.txt_description_right);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int cupSizeId = cursor.getInt(CupChooserAdapter.CupsQuery._ID);
        final int cupSizeAmount = cursor.getInt(CupChooserAdapter.CupsQuery.AMOUNT);
        final boolean isStandardCupsize = cursor.getInt(CupChooserAdapter.CupsQuery.IS_STANDARD) > 0;

        // Both descriptions depend on today's target taken from the constructor and on this row's
        // amount; the time span also uses the count.
        final int count = HydrationUtils.getDefaultIntervalCountPerDay(mDailyTargetAmount, cupSizeAmount);
        final long timespan = HydrationUtils.getDefaultIntervalTimeSpanOfToday(context, cupSizeAmount, count, mDailyTargetAmount);

        final boolean checked = mCheckedCupSizeIds.contains(cupSizeId);
        final int position = cursor.getPosition();

        final CupChooserAdapter.ViewHolder holder = (CupChooserAdapter.ViewHolder) view.getTag();

        // The click handler receives only the view, so row data travels in keyed tags. The cursor
        // position equals the grid position because the adapter maps rows one to one.
        view.setTag(R.id.tag_cup_id, cupSizeId);
        view.setTag(R.id.tag_cup_amount, cupSizeAmount);
        view.setTag(R.id.tag_cup_is_standard, isStandardCupsize);
        view.setTag(R.id.tag_view_position, position);

        view.setOnClickListener(this);

        // The delete icon is active only when deletion is allowed and the cup differs from the
        // default interval amount, so the default-size cup gets no delete control. INVISIBLE keeps
        // the icon's space in the layout.
        if (mCanDelete && cupSizeAmount != mDefaultCupSizeAmount) {
            holder.imgDelete.setOnClickListener(this);
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgDelete.setTag(R.id.tag_cup_id, cupSizeId);
            holder.imgDelete.setTag(R.id.tag_cup_amount, cupSizeAmount);
            holder.imgDelete.setTag(R.id.tag_cup_is_standard, isStandardCupsize);
            holder.imgDelete.setTag(R.id.tag_view_position, position);
        } else {
            holder.imgDelete.setVisibility(View.INVISIBLE);
        }

        holder.txtCupSize.setText(UnitUtils.getRoundedLocalizedVolumeString(cupSizeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
        holder.txtCupSize.setTag(R.id.tag_cup_amount, cupSizeAmount);
        holder.txtDescriptionLeft.setText(count + "x");
        holder.txtDescriptionLeft.setTag(R.id.tag_interval_count, count);
        holder.txtDescriptionRight.setText(UnitUtils.TimeUnits.getTimeSpanString(timespan));
        // No animation here, because binding happens on scroll and cursor swaps, not on a user
        // click.
        CupChooserFragment.setViewChecked(context, view, holder, checked, false);

        // With several checked ids, the last checked row bound wins.
        if (checked) {
            mSelectedPosition = position;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the adapter's shared cursor moved to the row, so the caller must read it before
        // anything else moves it.
        final Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the grid ask isEnabled per row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows with amount 0 are disabled; with no cursor yet every position reports enabled.
        final Cursor cursor = super.getCursor();
        if (cursor == null) {
            return true;
        }
        cursor.moveToPosition(position);
        return cursor.getInt(CupChooserAdapter.CupsQuery.AMOUNT) != 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // The cell root has id parent and the delete icon has id img_delete; other ids are
        // ignored.
        if (mClickListener != null)
            switch (view.getId()) {
                case R.id.parent:
                    mClickListener.onCupClicked(view, mSelectedPosition, (int) view.getTag(R.id.tag_view_position), (int) view.getTag(R.id.tag_cup_id), (int) view.getTag(R.id.tag_cup_amount), (boolean) view.getTag(R.id.tag_cup_is_standard));
                    // Updated after the callback so the listener sees both the previous and the
                    // new position; this runs in either choice mode.
                    mSelectedPosition = (int) view.getTag(R.id.tag_view_position);
                    break;
                case R.id.img_delete:
                    mClickListener.onDeleteCupClicked(view, (int) view.getTag(R.id.tag_view_position), (int) view.getTag(R.id.tag_cup_id), (int) view.getTag(R.id.tag_cup_amount), (boolean) view.getTag(R.id.tag_cup_is_standard));
                    break;
            }
    }

    /**
     * A null argument becomes an empty list, keeping bindView's contains call valid.
     */
    public void setCheckeCupSizeIds(ArrayList<Integer> checkedCupSizeIds) {
        if (checkedCupSizeIds == null) {
            mCheckedCupSizeIds = new ArrayList<>();
        } else {
            mCheckedCupSizeIds = checkedCupSizeIds;
        }
    }

    /**
     * Linear scan by _id that returns INVALID_POSITION when no row matches or the cursor is null
     * or empty. The scan starts from the first row and leaves the cursor moved.
     */
    public int getPositionFromId(int cupSizeId) {

        int position = GridView.INVALID_POSITION;
        final Cursor cursor = getCursor();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if (cursor.getInt(CupChooserAdapter.CupsQuery._ID) == cupSizeId) {
                    position = cursor.getPosition();
                    break;
                }
            }
        }

        return position;
    }

    public static interface CupClickListener {
        public abstract void onCupClicked(View view, int recentlySelectedPosition, int newSelectedPosition, int cupId, int cupAmount, boolean isStandard);

        public abstract void onDeleteCupClicked(View view, int position, int cupId, int cupAmount, boolean isStandard);
    }

    /**
     * The column indexes follow PROJECTION's order: _id 0, amount 1, is_standard 2. SELECTION
     * expects two arguments, a unit type id and a deleted flag. _TOKEN is the loader id.
     */
    public static interface CupsQuery {
        public static final String PROJECTION[] = {
            "_id", "amount", "is_standard"
        };
        public static final String SELECTION = "unit_type_id=? AND is_deleted=?";
        public static final int _ID = 0;
        public static final int _TOKEN = 2165;
        public static final int AMOUNT = 1;
        public static final int IS_STANDARD = 2;
    }

    /**
     * Builds the cup drawable off the UI thread from the amount stored in txtCupSize's
     * tag_cup_amount tag, which bindView sets, then puts it above the text and makes the text
     * visible (0 is View.VISIBLE). Only the first holder passed to execute is used.
     */
    public static class LoadCupDrawableTask extends AsyncTask<CupChooserAdapter.ViewHolder, Void, Drawable> {

    	CupChooserAdapter.ViewHolder mHolder;
    	final CupChooserAdapter adapter;
    	private Context mContext;

    	public LoadCupDrawableTask(CupChooserAdapter adapter, Context context) {
    		super();
    		this.adapter = adapter;
    		mContext = context;
    	}

    	protected Drawable doInBackground(CupChooserAdapter.ViewHolder holders[]) {
    		mHolder = holders[0];
    		return HydrationUtils.getCupSizeDrawable(mContext, ((Integer) mHolder.txtCupSize.getTag(R.id.tag_cup_amount)).intValue(), true);
    	}

    	protected void onPostExecute(Drawable drawable) {
    		super.onPostExecute(drawable);
    		mHolder.txtCupSize.setVisibility(0);
    		mHolder.txtCupSize.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

    	}
    }

    public static class ViewHolder {
        ImageView imgDelete;
        TextView txtCupSize;
        TextView txtDescriptionLeft;
        TextView txtDescriptionRight;

        protected ViewHolder() {}
    }
}
