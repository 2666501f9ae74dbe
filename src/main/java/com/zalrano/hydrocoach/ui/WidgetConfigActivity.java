/*
 * Lets the user pick exactly three cup sizes for a pie home-screen widget and saves them as that
 * widget's configuration. onCreate reads the widget id. onStart then starts a loader, and
 * onLoadFinished puts two computed rows in front of its results and hands them to the inner cursor
 * adapter that feeds the grid. Grid taps toggle adapter positions in selectedPositions, which
 * bindView also reads to keep highlights on reused views. The select button turns those positions
 * into row ids, stores them in account preferences, broadcasts a widget update and returns the
 * widget id as the activity result.
 */
package com.zalrano.hydrocoach.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.zalrano.hydrocoach.util.AccountUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.ArrayList;

public class WidgetConfigActivity extends FragmentActivity
        implements LoaderCallbacks<Cursor> {
    /**
     * Unit type used in the loader's selection. It starts at 1 and onCreate replaces it with the
     * account's default unit type when that is not -1; being static, it outlives a single activity
     * instance.
     */
    private static int currentUnits = 1;

    GridView mGridView;
    /**
     * Grid positions the user has highlighted, in tap order. The click listener keeps it free of
     * duplicates and at no more than three entries.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a cancelled result up front, so leaving the screen any way other than the select
        // button reports cancellation for this widget; only the button replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widgetconfig);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
            		AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        //get unit type id preference
		if(AccountPreferences.getInstance(
					this).getDefaultUnitTypeId() != -1){
			currentUnits = AccountPreferences.getInstance(
					this).getDefaultUnitTypeId();
		}

		// Shows the premium hint when the account is not signed in or its setup is not finished;
		// the rest of the screen is built either way.
		if(!AccountUtils.isAuthenticated(this) || !AccountUtils.isSetupDone(this)){
            findViewById(R.id.txtPremiumHint).setVisibility(View.VISIBLE);
        }

		// The diary day for the current time is the basis for the two remaining amounts computed
		// in onLoadFinished.
		mDay = new DiaryDay(this, System.currentTimeMillis());
		// The adapter starts without a cursor, so the grid stays empty until the loader delivers
		// data.
		mCupSizeCursorAdapter = new CupSizeCursorAdapter(this);
		
		mGridView = (GridView)findViewById(R.id.gridCupsizes);
		mGridView.setAdapter(mCupSizeCursorAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // A tap on an unselected cell adds it only while fewer than three cells are
                    // selected, and a tap on a selected cell removes it and clears its color. With
                    // positions 0, 2 and 4 selected, tapping 5 matches neither branch and changes
                    // nothing.
                    RelativeLayout relativelayout = (RelativeLayout) view;
                    // select maximum of 3 items
                    if (!selectedPositions.contains(position)
                            && selectedPositions.size() < 3) {
                        relativelayout.setBackgroundColor(getResources()
                                .getColor(
                                        R.color.hydrocoach_holo_blue_dark));
                        selectedPositions.add(position);
                        // unselect selected positions
                    } else {
                        if (selectedPositions.contains(position)) {
                            relativelayout.setBackgroundColor(getResources()
                                    .getColor(R.color.hydrocoach_transparent));
                            // The cast makes remove drop the matching value rather than the
                            // element at index position.
                            selectedPositions.remove((Integer) position);
                        }
                    }
                }
		});
		
		Button btnSelectCups = (Button)findViewById(R.id.btnSelect);
		btnSelectCups.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
                    // Exactly three selections are required; with fewer, only a toast is shown and
                    // the screen stays open.
                    if (selectedPositions.size() == 3) {
                        ArrayList<Integer> selectedItems = new ArrayList<Integer>();
                        for (int i : selectedPositions) {
                            // Positions are mapped to the adapter's row ids, so the two prepended
                            // rows are stored as -8 (daily total) and -9 (interval amount).
                            // Selecting positions 0, 1 and 2 stores -8, -9 and the id of the first
                            // loaded cup size.
                            selectedItems
                                    .add((int) mGridView.getItemIdAtPosition(i));
                        }
                        // store the ids in account preferences
                        AccountPreferences.getInstance(WidgetConfigActivity.this)
                                .setProPieConfig(selectedItems);
                        Intent myIntent = new Intent(
                                getApplicationContext(),
                                HydrocoachProPieAppWidgetProvider.class);
                        // The update broadcast targets the pie widget provider class and names
                        // only this widget's id, so that provider can redraw it with the saved
                        // sizes.
                        myIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        int[] appWidgetIds = { mAppWidgetId };
                        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                appWidgetIds);
                        sendBroadcast(myIntent);

                        // Return RESULT_OK from this activity
                        Intent resultValue = new Intent();
                        // The widget host expects the configured id back in a RESULT_OK intent
                        // before it keeps the new widget.
                        resultValue.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                        setResult(RESULT_OK, resultValue);
                        finish();
                    } else {
                        Toast.makeText(
                                WidgetConfigActivity.this,
                                getString(
                                        R.string.widgetconfig_please_select_three_cupsizes),
                                Toast.LENGTH_SHORT).show();
                    }
                }
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// initLoader reuses an existing loader with this id instead of querying again on every
		// start.
		getSupportLoaderManager().initLoader(CupSizesQuery._TOKEN, null, this);
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private CupSizeCursorAdapter mCupSizeCursorAdapter;
    private Cursor cupSizeCursor;
    private DiaryDay mDay;
  
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundles) {
			// Selects cup sizes of the current unit type that are not marked deleted, smallest
			// amount first. The projection comes from CupSizesFragment, not from the local
			// CupSizesQuery.
			return new CursorLoader(this,
                  HydrocoachContract.CupSizes.CONTENT_URI,
							CupSizesFragment.CupSizesQuery.PROJECTION,
							"unit_type_id=? AND is_deleted=?",
							new String[] { String.valueOf(currentUnits), "0" },
							"amount ASC");
	}

	/**
	 * Builds the grid cursor as the daily-total row, then the interval row, then the loaded cup
	 * sizes; bindView relies on this order for positions 0 and 1. Both remaining amounts are
	 * recomputed each time the loader delivers.
	 */
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //add additional cups (current remaining volume)
        int aitAmount = HydrationUtils.getRemainingAmountUntilCurrentIntervalStart(
                getApplicationContext(), mDay);
        int dayAmount = HydrationUtils.getDailyTotalRemainingAmount(getApplicationContext(), mDay);
		
        //create cursor with remaining amounts
        MatrixCursor aitRemaining = new MatrixCursor(new String[]{"_id", "amount", "is_standard"});
        // The interval row gets id -9, which is the value the select button stores for it.
        aitRemaining.addRow((Object[]) new Object[]{-9, aitAmount, 1});
        
        // The daily-total row gets id -8 and goes first in the merge.
        MatrixCursor dayRemaining = new MatrixCursor(
                new String[] { "_id", "amount", "is_standard" });
        dayRemaining.addRow((Object[] ) new Object[] {
                -8, dayAmount, 1 });

        // With four loaded cup sizes, the merged cursor has six rows. Position 0 is the daily
        // total, 1 is the interval amount, and 2 to 5 are the cup sizes by ascending amount.
        MergeCursor mergeCursor = new MergeCursor(new Cursor[] { dayRemaining,
                aitRemaining, data });
		aitRemaining.close();
		dayRemaining.close();
		
        if (mergeCursor.getCount() > 0) {
            cupSizeCursor = mergeCursor;
            mCupSizeCursorAdapter.swapCursor(mergeCursor);
        }
	}

	/**
	 * Only the field reference is cleared; the adapter keeps the cursor it was last given.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		cupSizeCursor = null;
	}

/**
 * Renders each merged-cursor row as a grid cell. Rows 0 and 1 get fixed labels and icons; other
 * rows show a formatted amount and an icon chosen by amount.
 */
public class CupSizeCursorAdapter extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
    Activity mActivity;

	/**
	 * With flags 0 and a null cursor, no content observer is registered, so data arrives only
	 * through swapCursor from onLoadFinished.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CupSizeCursorAdapter(Activity context) {
		super(context, null, 0);
        mActivity = context;
		mLayoutInflater = context.getLayoutInflater();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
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

	/**
	 * Reports that not all items are enabled, yet isEnabled returns true for each position, so
	 * every cell stays clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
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
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// newView inflates the cell and creates its holder once per view; bindView refills that
		// holder for every row the view is reused for.
		int layout = R.layout.fragment_cupsizeselector_cups_view;
		View view = mLayoutInflater.inflate(layout, parent, false);

            CupSizeViewHolder viewHolder = new CupSizeViewHolder();
            viewHolder.txtCupSize = (TextView) view
                    .findViewById(R.id.txtAmount);
            view.setTag(viewHolder);

			
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
			// update existing view
			// get the viewholder
			CupSizeViewHolder cupSizeView = (CupSizeViewHolder) view.getTag();
			// Column 1 is read as the amount, which is where the two prepended rows keep it, after
			// _id.
			cupSizeView.amount = cursor.getInt(CupSizesQuery.AMOUNT);
			// The merged-cursor position equals the grid position, so 0 and 1 identify the two
			// prepended rows in the label and icon choices below.
			cupSizeView.cursorPos = cursor.getPosition();
			// The highlight is recomputed from selectedPositions on every bind, because grid cell
			// views are reused for other positions while scrolling.
			view.setBackgroundColor(WidgetConfigActivity.this.getResources().getColor(
					selectedPositions.contains(cupSizeView.cursorPos)
							? R.color.hydrocoach_holo_blue_dark
							: R.color.hydrocoach_transparent));
			// the first two rows are the added remaining amounts
			if (cupSizeView.cursorPos == 0) {
            cupSizeView.txtCupSize.setText(
                    WidgetConfigActivity.this.getString(R.string.daily_drink_amount));
			} else if (cupSizeView.cursorPos == 1) {
            cupSizeView.txtCupSize.setText(
                    WidgetConfigActivity.this.getString(R.string.remaining_amount));
			} else {
            // Loaded cup sizes are formatted with the account's default unit type, read here,
            // rather than with currentUnits.
            cupSizeView.txtCupSize
                    .setText(UnitUtils.getRoundedLocalizedVolumeString(
							cupSizeView.amount,
							AccountPreferences.getInstance(
                                            WidgetConfigActivity.this.getApplicationContext())
									.getDefaultUnitTypeId()));
			}
		int color;
		color = WidgetConfigActivity.this.getResources().getColor(
				R.color.hydrocoach_cremaLight);

		cupSizeView.txtCupSize.setTextColor(color);
				// Loads the icon off the UI thread. onPostExecute applies it as the text's top
				// compound drawable and makes the text visible.
				new AsyncTask<CupSizeViewHolder, Void, Drawable>() {
					
                    private CupSizeViewHolder v;

					
					@Override
                    protected Drawable doInBackground(
                            CupSizeViewHolder... cupSizeViewHolder) {
						// The holder is kept in the task so onPostExecute can reach the same
						// TextView.
						v = cupSizeViewHolder[0];
						//load correct drawable for cup type
						if(v.cursorPos == 0){
							return mActivity.getResources().getDrawable(R.drawable.ic_today);
						}
						else if(v.cursorPos == 1){
							return mActivity.getResources().getDrawable(R.drawable.ic_cupsize_default_small_accent);
						}
						else{
							// Loaded rows get an icon that HydrationUtils chooses from the amount.
							return HydrationUtils.getCupSizeDrawable(mActivity, v.amount, true);
						}
					}
				
					@Override
					protected void onPostExecute(Drawable result) {
						super.onPostExecute(result);
						v.txtCupSize.setVisibility(View.VISIBLE);
            v.txtCupSize.setCompoundDrawablesWithIntrinsicBounds(
                    null, result, null, null);
					}
				}.execute(cupSizeView);
	}

}

/**
 * Per-cell state stored as the view tag: the label view, plus the amount and cursor position of
 * the row last bound to it.
 */
static class CupSizeViewHolder {
	TextView txtCupSize;
	int amount;
	int cursorPos;
}

public interface CupSizesQuery {
	/**
	 * Loader id passed to initLoader in onStart; onCreateLoader ignores it and always builds the
	 * cup-size query.
	 */
	int _TOKEN = 1;
    /**
     * Same selection string that onCreateLoader passes inline.
     */
    String SELECTION_PREMIUM =
            "unit_type_id=? AND is_deleted=?";

	String[] PROJECTION = {
		"amount",
        "is_standard"
	};

	/**
	 * Index of the amount column read in bindView, matching the layout _id, amount, is_standard of
	 * the prepended rows.
	 */
	int AMOUNT = 1;
	
}
}
