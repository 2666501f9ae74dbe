/*
 * Shows a grid of cup sizes for the user's unit and logs a drink when one is tapped. Loader 1
 * queries non-deleted cup sizes, and onLoadFinished puts two computed rows in front of them: the
 * day's total remaining amount at position 0 and the amount remaining until the current interval
 * start at position 1. The inner adapter draws each row according to that position. A tap disables
 * the grid, drains the tapped cup's drawable level on a timer and runs InsertTask. The flags
 * animationFinished and insertFinished let whichever of the two finishes second call PostInsert,
 * which closes the activity. changeColor and deleteCupSize restart the same loader so the rows are
 * bound again.
 */
package com.zalrano.hydrocoach.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachContract.CupSizes;
import com.zalrano.hydrocoach.provider.HydrocoachContract.DrinkLogs;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.NotificationUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CupSizesFragment extends Fragment implements LoaderCallbacks<Cursor> {

    private static final String ARG_DAY = "arg_day";
    public static final String ARG_IS_CALLER_FROM_OUTSIDE = "is_caller_from_outside";

    /**
     * Read from the arguments; it decides whether the drink-log insert URI goes through
     * addSuppressObserverCallParameter.
     */
    boolean mIsCallerFromOutside;

    GridView mGridView;
    CupSizeCursorAdapter mCupSizeCursorAdapter;
    /**
     * Unit type id used as the first selection argument; it stays 1 when the preference returns
     * -1.
     */
    private int currentUnit = 1;

    /**
     * Used for the two remaining-amount rows and to place the intake time when the chosen day is
     * not today.
     */
    DiaryDay mDay;

    /**
     * Written into every new drink log and passed to HydrationUtils when cup drawables are built.
     */
    public int mChosenColor;

    public static CupSizesFragment newInstance(long day, boolean isCallerFromOutside) {
        CupSizesFragment fragment = new CupSizesFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_DAY, day);
        args.putBoolean(ARG_IS_CALLER_FROM_OUTSIDE, isCallerFromOutside);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int defaultUnitId = AccountPreferences.getInstance(getActivity()).getDefaultUnitTypeId();
        // -1 means no stored unit, so the default of 1 is kept.
        if (defaultUnitId != -1) currentUnit = defaultUnitId;
        mDay = new DiaryDay(getActivity(), getArguments().getLong(ARG_DAY));

        int chosenColor = AccountPreferences.getInstance(getActivity()).getChosenCupColor();
        // -1 means no stored color, so the color from ConstUtils is used.
        if (chosenColor == -1) {
            mChosenColor = ConstUtils.getDefaultCupColor(getActivity());
        } else {
            mChosenColor = chosenColor;
        }

        mIsCallerFromOutside = getArguments().getBoolean(ARG_IS_CALLER_FROM_OUTSIDE);
    }

    public void changeColor(int color) {
        mChosenColor = color;
        // Restarting, rather than calling initLoader, reruns the query, so bindView draws every
        // cup again with the new color.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cup_sizes, container, false);

        mGridView = (GridView) v.findViewById(R.id.cup_size_grid_view);

        mCupSizeCursorAdapter = new CupSizeCursorAdapter(getActivity());
        mGridView.setAdapter(mCupSizeCursorAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.isEnabled()) {
                    setGridViewEnabled(false);//disable gridview
                    //animate
                    if (position > 1) {
                        animateCupSize(view);
                    } else {
                        animationFinished = true;
                    }
                    //the activity finishes once both the insert and the animation are done
                    new InsertTask().execute(String.valueOf(position), String.valueOf(((DrinkActivity) getActivity()).drinkTime), String.valueOf(((DrinkActivity) getActivity()).isTimeChanged));
                }
            }
        });

        return v;
    }

    public void setGridViewEnabled(boolean enabled) {
        mGridView.setEnabled(enabled);
    }


    /**
     * All three flags are read and written only on the UI thread, from the click handler, the
     * Handler below and onPostExecute.
     */
    boolean firstStart = true;
    boolean animationFinished = false;
    boolean insertFinished = false;

    final void animateCupSize(View view) {

        TextView txtCupSize = (TextView) view.findViewById(R.id.list_item_cup_size_txt_cup_size);

        // Index 1 is the top compound drawable, which bindView sets asynchronously. If it has not
        // arrived yet, the animation is skipped and counted as finished.
        final Drawable drawable = txtCupSize.getCompoundDrawables()[1];

        if (drawable == null) {
            animationFinished = true;
            return;
        }

        // The step is a tenth of the starting level plus one. For example, level 10000 gives a
        // step of 1001, so it drops 10000, 8999, and so on down to 991, which is below the step
        // and is clamped to 0, about ten ticks in all. Level 0 gives a step of 1 and finishes on
        // the first tick.
        final int portion = (int) (drawable.getLevel() / 10);
        final int stepSize = portion + 1;

        // A Handler built without a Looper binds to the calling thread. animateCupSize runs from
        // the UI click handler, so handleMessage changes the drawable and the flags on the UI
        // thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4659) {
                    // lower the drawable level by one step
                    if (drawable.getLevel() < stepSize) {
                        drawable.setLevel(0);
                    } else {
                        drawable.setLevel(drawable.getLevel() - stepSize);
                    }
                } else if (msg.what == 5170) {
                    // animation has reached level 0
                    animationFinished = true;
                    // The insert may already have completed. In that case this is the last of the
                    // two steps and must close the activity itself.
                    if (insertFinished) {
                        PostInsert();
                    }
                }
            }
        };

        // The Timer fires every 16 ms on its own thread. It only checks the level and posts a
        // message; all changes happen in the Handler.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Message m = new Message();
                if (drawable.getLevel() <= 0) {
                    m.what = 5170;
                    handler.sendMessage(m);

                    // Cancelling from inside the task stops any later runs, so the finish message
                    // is posted once.
                    timer.cancel();
                } else {
                    m.what = 4659;
                    handler.sendMessage(m);
                }
            }
        }, 0, 16);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Initialize the loader
        super.onActivityCreated(savedInstanceState);

        // Loader id 1 is shared with the restartLoader calls in changeColor and deleteCupSize.
        getLoaderManager().initLoader(1, null, this);
    }

    public void crossfadeProgressIn() {
    }

    private Cursor cupSizeCursor;

    public interface CupSizesQuery {
        /**
         * The column order fixes the indexes below. The MatrixCursor rows in onLoadFinished use
         * the same order, so every row of the merged cursor is read the same way.
         */
        String[] PROJECTION = {
                "_id",
                "amount",
                "is_standard"
        };

        int _ID = 0;
        int _TOKEN = 1;
        int AMOUNT = 1;
        int IS_STANDARD = 2;

        String SELECTION_PREMIUM = "unit_type_id=? AND is_deleted=?";
        String SELECTION_NO_PREMIUM = "unit_type_id=? AND is_deleted=? AND is_standard=1";
    }

    /**
     * Called by whichever of the animation and the insert completes second.
     */
    final void PostInsert() {
        getActivity().finish();
    }

    class InsertTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... toInsert) {

            // The position is a grid position, so it counts the two computed rows as well.
            int newInsertResultId = mCupSizeCursorAdapter.insertCupsSize(Integer.valueOf(toInsert[0]), Long.valueOf(toInsert[1]), Boolean.valueOf(toInsert[2]));
            return newInsertResultId;
        }

        @Override
        protected void onPostExecute(Integer newDrinkLogId) {
            Intent i = new Intent();
            // setResult comes before finish is possible, so the new drink-log id reaches the
            // caller under "extra_new_drink_log".
            i.putExtra("extra_new_drink_log", newDrinkLogId);
            getActivity().setResult(Activity.RESULT_OK, i);
            insertFinished = true;
            if (animationFinished) {
                PostInsert();
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection arguments: currentUnit for unit_type_id and "0" for is_deleted.
        String selection = CupSizesQuery.SELECTION_PREMIUM;
        return new CursorLoader(getActivity(), CupSizes.CONTENT_URI, CupSizesQuery.PROJECTION,
                selection,
                new String[]{String.valueOf(currentUnit), "0"},
                "amount ASC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Skipped when the fragment is detached, because both HydrationUtils calls need the
        // activity.
        if (getActivity() != null) {
            //prepend rows for the remaining amounts
            int chosenAmount = HydrationUtils.getRemainingAmountUntilCurrentIntervalStart(getActivity(), mDay);
            int totalChosenAmount = HydrationUtils.getDailyTotalRemainingAmount(getActivity(), mDay);

            MatrixCursor customCursor = new MatrixCursor(new String[]{
                    "_id",
                    "amount",
                    "is_standard"
            });
            // The computed rows carry id -1. Positions 0 and 1 never show a delete icon, so
            // deleteCupSize is never called with that id.
            customCursor.addRow(new Object[]{-1, chosenAmount, 1});

            MatrixCursor totalCursor = new MatrixCursor(new String[]{
                    "_id",
                    "amount",
                    "is_standard"
            });
            totalCursor.addRow(new Object[]{-1, totalChosenAmount, 1});

            // The merge order fixes position 0 as the day's total remaining and position 1 as the
            // amount remaining until the interval start, followed by the queried sizes in
            // ascending amount. bindView and onItemClick depend on these positions.
            Cursor newCursor = new MergeCursor(new Cursor[]{
                    totalCursor,
                    customCursor,
                    data
            });

            customCursor.close();
            totalCursor.close();

            if (newCursor.getCount() > 0) {
                cupSizeCursor = newCursor;
                // swapCursor hands back the previous cursor without closing it.
                mCupSizeCursorAdapter.swapCursor(newCursor);
            }
            if (firstStart) {
                firstStart = false;
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the field is cleared; the adapter keeps its current cursor.
        cupSizeCursor = null;
    }

    /**
     * Caches the row's child views plus its amount and cursor position, so the async drawable task
     * and the delete check need not read the cursor again.
     */
    static class CupSizeViewHolder {
        TextView txtCupSize;
        ImageView imgDelete;
        int cursorPos;
        int amount;
    }

    public class CupSizeCursorAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * Read once when the adapter is built. Rows with this amount get no delete icon.
         */
        private int mDefaultCupSizeAmount;

        Activity mActivity;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public CupSizeCursorAdapter(FragmentActivity c) {
            super(c, null, 0);
            mActivity = c;

            mDefaultCupSizeAmount = HydrationUtils.getDefaultIntervalAmount(mActivity);
            mLayoutInflater = c.getLayoutInflater();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public Cursor swapCursor(Cursor newCursor) {
            return super.swapCursor(newCursor);
        }

        @Override
        public int getCount() {
            int superCount = super.getCount();
            return superCount;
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
            // Returning false makes the grid ask isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows whose amount is 0 are disabled; for example, row 0 once the day's remaining
            // total reaches 0. With no cursor, every row counts as enabled. The check moves the
            // shared cursor, and getItem repositions it later.
            Cursor cursor = super.getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getInt(CupSizesQuery.AMOUNT) != 0;
            }
            return true;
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
            // Child views are looked up once and kept in the view's tag, so that bindView can
            // reuse them on recycled views.
            View view = mLayoutInflater.inflate(R.layout.list_item_cup_size, viewGroup, false);
            CupSizeViewHolder viewHolder = new CupSizeViewHolder();
            viewHolder.imgDelete = (ImageView) view.findViewById(R.id.list_item_cup_size_img_delete);
            viewHolder.txtCupSize = (TextView) view.findViewById(R.id.list_item_cup_size_txt_cup_size);
            view.setTag(viewHolder);
            return view;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void bindView(View view, Context context, final Cursor cursor) {

            CupSizeViewHolder viewHolder = (CupSizeViewHolder) view.getTag();
            // Kept final so the delete listener deletes the row it was bound for.
            final int cupSizeId = cursor.getInt(CupSizesQuery._ID);

            viewHolder.amount = cursor.getInt(CupSizesQuery.AMOUNT);
            viewHolder.cursorPos = cursor.getPosition();

            if (viewHolder.imgDelete != null) {
                // No delete icon on the two computed rows or on the row whose amount equals the
                // default interval amount.
                if (viewHolder.amount == mDefaultCupSizeAmount || viewHolder.cursorPos == 0 || viewHolder.cursorPos == 1) {
                    viewHolder.imgDelete.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.imgDelete.setVisibility(View.VISIBLE);
                    viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCupSize(cupSizeId);
                        }
                    });

                }
            }
            viewHolder.txtCupSize.setText(UnitUtils.getRoundedLocalizedVolumeString(viewHolder.amount, AccountPreferences.getInstance(getActivity()).getDefaultUnitTypeId()));

            // Amount 0 gets the accent color, matching the rows that isEnabled disables.
            if (viewHolder.amount == 0) {
                viewHolder.txtCupSize.setTextColor(getResources().getColor(R.color.font_color_accent_forCupSize));
            } else {
                viewHolder.txtCupSize.setTextColor(getResources().getColor(R.color.font_color_primary_forCupSize));
            }

            // Resources are loaded on a background thread, and the drawable is set on the UI
            // thread in onPostExecute through the holder passed in.
            new AsyncTask<CupSizeViewHolder, Void, Drawable>() {
                private CupSizeViewHolder v;


                @Override
                protected Drawable doInBackground(CupSizeViewHolder... params) {
                    v = params[0];
                    // set picture
                    Drawable drawable;
                    // An amount of 0 or below means nothing remains, so the "done" image is shown
                    // instead of the "full" one.
                    if (v.cursorPos == 0) { // daily total remaining amount
                        if (v.amount <= 0) {
                            drawable = mActivity.getResources().getDrawable(R.drawable.raw_cups_done);

                        } else {
                            drawable = mActivity.getResources().getDrawable(R.drawable.raw_cups_full);
                        }
                    } else if (v.cursorPos == 1) { // remaining amount until the current interval start
                        if (v.amount <= 0) {
                            drawable = mActivity.getResources().getDrawable(R.drawable.raw_droplet_done);
                        } else {
                            drawable = mActivity.getResources().getDrawable(R.drawable.raw_droplet_full);
                        }
                    } else { // other cup size
                        // Ordinary sizes are drawn by HydrationUtils in mChosenColor, which is why
                        // changeColor restarts the loader.
                        drawable = HydrationUtils.getCupSizeDrawable(mActivity, v.amount, true, mChosenColor);
                    }

                    return drawable;
                }

                @Override
                protected void onPostExecute(Drawable d) {
                    super.onPostExecute(d);

                    v.txtCupSize.setVisibility(View.VISIBLE);
                    // This puts the image in the top slot, which animateCupSize reads.
                    v.txtCupSize.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
            }.execute(viewHolder);
        }

        /**
         * Runs on the UI thread from the delete icon. The list reloads only when the provider
         * reports a deleted row.
         */
        final void deleteCupSize(int mCupSizeId) {
            ContentResolver cr = mActivity.getContentResolver();
            int deletedCupSizeCount = cr.delete(
                    CupSizes.CONTENT_URI,
                    "_id=?",
                    new String[]{String.valueOf(mCupSizeId)});
            if (deletedCupSizeCount > 0) {
                getLoaderManager().restartLoader(1, null, CupSizesFragment.this);
            }
        }


        /**
         * Called from InsertTask.doInBackground. Tapping row 0 or 1 logs the computed remaining
         * amount.
         */
        public int insertCupsSize(int position, long drinkTime, boolean isTimeChanged) {

            Cursor cursor = (Cursor) getItem(position);
            int amount = cursor.getInt(CupSizesQuery.AMOUNT);

            ContentValues cv = new ContentValues();
            cv.put("amount", amount);
            cv.put("is_deleted", false);
            cv.put("client_created_at", System.currentTimeMillis());
            cv.put("color", mChosenColor);

            // An explicitly changed time wins. Otherwise today uses the current moment, and any
            // other day uses the current time of day on that day.
            if (isTimeChanged) {
                cv.put("intake_date_time", drinkTime);
            } else {
                if (mDay.isToday()) {
                    cv.put("intake_date_time", System.currentTimeMillis());
                } else {
                    // current time of day on the selected day
                    Calendar selectedDay = Calendar.getInstance();
                    selectedDay.setTimeInMillis(mDay.getDay());
                    Calendar currentTime = Calendar.getInstance();
                    currentTime.setTimeInMillis(System.currentTimeMillis());
                    currentTime.set(Calendar.YEAR, selectedDay.get(Calendar.YEAR));
                    currentTime.set(Calendar.DAY_OF_YEAR, selectedDay.get(Calendar.DAY_OF_YEAR));
                    cv.put("intake_date_time", currentTime.getTimeInMillis());
                }
            }

            // The pending drink notification is cancelled as soon as a drink is logged.
            NotificationUtils.cancelDrinkNotification(mActivity);

            String newDrinkLogIdStringValue;
            // Only when the fragment is not called from outside does the insert URI go through
            // addSuppressObserverCallParameter.
            if (mIsCallerFromOutside) {
                newDrinkLogIdStringValue = DrinkLogs.getDrinkLogId(mActivity.getContentResolver().insert(DrinkLogs.CONTENT_URI, cv));
            } else {
                newDrinkLogIdStringValue = DrinkLogs.getDrinkLogId(mActivity.getContentResolver().insert(HydrocoachContract.addSuppressObserverCallParameter(DrinkLogs.CONTENT_URI), cv));
            }

            // The provider's id string is parsed to int; a non-numeric id would throw
            // NumberFormatException inside the task.
            return Integer.parseInt(newDrinkLogIdStringValue);
        }
    }


}
