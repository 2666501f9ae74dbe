/*
 * Shows the non-deleted cup sizes of the current unit type in a grid and lets the user check one,
 * or up to a maximum, reporting each change to the host activity. onCreate reads the arguments,
 * onCreateView builds the grid and a CupChooserAdapter that shares mCheckedCupSizeIds,
 * onActivityCreated starts the CursorLoader, and onLoadFinished swaps its cursor into the adapter.
 * Adapter clicks come back through onCupClicked and onDeleteCupClicked, which edit the shared list
 * and notify the host; a delete restarts the loader. The static setViewChecked draws a cell's
 * checked or unchecked look, either at once during binding or animated over 300 ms on a click.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.UIUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CupChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, CupChooserAdapter.CupClickListener {

	/**
	 * Bundle keys for the arguments written by the two factory methods and read in onCreate.
	 */
	private static final String ARG_SHOW_AS_DIALOG = "arg_show_as_dialog"; 
	private static final String ARG_MAX_SELECT_COUNT = "arg_select_count";
	private static final String ARG_CHECKED_CUP_SIZE_IDS = "arg_checked_cup_size_ids";
	private static final String ARG_CAN_DELETE = "arg_can_delete";
	
	private GridView mGrid;
    private CupChooserAdapter mAdapter;
    
    private int mMaxSelectCount = 1;
    private boolean mCanDelete = true;
    private boolean mShowAsDialog = false;
    /**
     * Unit type used as the first query argument; stays 1 when the preference returns -1.
     */
    private int mUnitSystem = 1;
    private ArrayList<Integer> mCheckedCupSizeIds = null;
    
    CupChooserFragment.CupChooserListener mListener;
    
    /**
     * Single-select instance: maximum one, with the given id pre-checked in a one-element list.
     */
    public static CupChooserFragment newSingleSelectInstance(Integer cupSizeId, boolean canDelete, boolean showAsDialog) {
    	CupChooserFragment fragment = new CupChooserFragment();
    	final Bundle args = new Bundle();
        args.putInt(ARG_MAX_SELECT_COUNT, 1);
        args.putIntegerArrayList(ARG_CHECKED_CUP_SIZE_IDS, new ArrayList<Integer>(Collections.singletonList(cupSizeId)));
        args.putBoolean(ARG_CAN_DELETE, canDelete);
        args.putBoolean(ARG_SHOW_AS_DIALOG, showAsDialog);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * existingChecked may be null; onCreate then starts with an empty list. This variant never
     * shows as a dialog.
     */
    public static CupChooserFragment newInstance(int maxSelectCount, ArrayList<Integer> existingChecked, boolean canDelete) {
    	CupChooserFragment fragment = new CupChooserFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_MAX_SELECT_COUNT, maxSelectCount);
        args.putIntegerArrayList(ARG_CHECKED_CUP_SIZE_IDS, existingChecked);
        args.putBoolean(ARG_CAN_DELETE, canDelete);
        args.putBoolean(ARG_SHOW_AS_DIALOG, false);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        final int unitType = AccountPreferences.getInstance(getActivity()).getDefaultUnitTypeId();
        if(unitType != -1)
        	mUnitSystem = unitType;
        // The current field values act as defaults when an argument key is missing.
        mMaxSelectCount = getArguments().getInt(ARG_MAX_SELECT_COUNT, mMaxSelectCount);
        mCanDelete = getArguments().getBoolean(ARG_CAN_DELETE, mCanDelete);
        mShowAsDialog = getArguments().getBoolean(ARG_SHOW_AS_DIALOG);
        mCheckedCupSizeIds = getArguments().getIntegerArrayList(ARG_CHECKED_CUP_SIZE_IDS);
        
        if(mCheckedCupSizeIds == null)
        	mCheckedCupSizeIds = new ArrayList<Integer>();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cup_chooser, container, false);
        mGrid = (GridView) view.findViewById(R.id.grid);
        
        // onCupClicked branches on the grid's choice mode, not on the count, so this line decides
        // single versus multiple behaviour.
        if(mMaxSelectCount > 1)
        	mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        else
        	mGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        
        // The adapter receives the same list object, and it must be set before setAdapter and
        // before any cursor arrives, because bindView reads it.
        mAdapter = new CupChooserAdapter(getActivity(), this, mCanDelete);
        mAdapter.setCheckeCupSizeIds(mCheckedCupSizeIds);
        mGrid.setAdapter(mAdapter);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fixed id lets onLoadFinished recognise this loader's results.
        getLoaderManager().initLoader(CupChooserAdapter.CupsQuery._TOKEN, null, this);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// The host activity must implement CupChooserListener; otherwise attaching fails with
        	// a ClassCastException naming the activity.
        	mListener = (CupChooserFragment.CupChooserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CupChooserListener");
        }
    }

	@Override
	public void onCupClicked(View view, int recentlySelectedPosition, int newSelectedPosition, int cupId, int cupAmount, boolean isStandard) {
		
		// Single mode, with [5] checked at position 0 and a click on id 7 at position 2: cell 0 is
		// animated off (skipped if off screen, since a null view is ignored), the list becomes
		// [7], cell 2 is animated on, and onCupChecked(7, …) fires. Clicking the already checked
		// cup changes nothing.
		switch (mGrid.getChoiceMode()) {
		case GridView.CHOICE_MODE_SINGLE:
			
			if(mCheckedCupSizeIds.contains(cupId))
				break;
			
			if(mCheckedCupSizeIds.size() > 0) {				
				if(recentlySelectedPosition != GridView.INVALID_POSITION)
					setViewChecked(getActivity(), UIUtils.getViewAtPostion(mGrid, recentlySelectedPosition), false, true);
				
				mCheckedCupSizeIds.clear();
			}
			
			mCheckedCupSizeIds.add(cupId);
			
			setViewChecked(getActivity(), view, true, true);
			
			if(mListener != null)
				mListener.onCupChecked(cupId, cupAmount, isStandard);
			break;
		
		case GridView.CHOICE_MODE_MULTIPLE:
			
			// Multiple mode, with max 2 and [3, 4] checked: clicking 9 shows the limit toast and
			// changes nothing, clicking 4 leaves [3] and sends onCupUnchecked, and clicking 9 then
			// adds it and sends onCupChecked.
			if(mCheckedCupSizeIds.size() >= mMaxSelectCount && !mCheckedCupSizeIds.contains(cupId)) {
				Toast.makeText(getActivity(), getString(R.string.max_cupsize_choice_message, mMaxSelectCount), Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(mCheckedCupSizeIds.contains(cupId)) {
				mCheckedCupSizeIds.remove(Integer.valueOf(cupId));
				if(mListener != null)
					mListener.onCupUnchecked(cupId, cupAmount, isStandard);
				break;
			}
			
			if(!mCheckedCupSizeIds.contains(cupId)) {
				
				if(mCheckedCupSizeIds.size() > mMaxSelectCount)
					break;
				
				mCheckedCupSizeIds.add(cupId);
				if(mListener != null)
					mListener.onCupChecked(cupId, cupAmount, isStandard);
			}
			
			break;
		}	
		
		// The adapter reads this list on its next bind, so rebound cells reflect the new checked
		// set.
		mAdapter.setCheckeCupSizeIds(mCheckedCupSizeIds);
	}

	@Override
	public void onDeleteCupClicked(View view, int position, int cupId, int cupAmount, boolean isStandard) {
		// The delete goes through the content provider by _id. Only when a row was removed is the
		// id dropped from the checked list, and onCupUnchecked fires only if it had been checked.
		// Restarting the loader re-queries so the grid loses the row.
		if(mCanDelete)
		{
			final ContentResolver cr = getActivity().getContentResolver();
			final int rowsDeleted = cr.delete(HydrocoachContract.CupSizes.CONTENT_URI, "_id=?", new String[] {String.valueOf(cupId)});
			if(rowsDeleted > 0) {
				if(mCheckedCupSizeIds.remove(Integer.valueOf(cupId)) && mListener != null)
					mListener.onCupUnchecked(cupId, cupAmount, isStandard);
				getLoaderManager().restartLoader(CupChooserAdapter.CupsQuery._TOKEN, null, this);
			}
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The arguments fill SELECTION in order: the unit type, then "0" for the deleted flag.
		// Rows come sorted by ascending amount.
		return new CursorLoader(getActivity(), HydrocoachContract.CupSizes.CONTENT_URI, CupChooserAdapter.CupsQuery.PROJECTION, CupChooserAdapter.CupsQuery.SELECTION, new String[] {String.valueOf(mUnitSystem), "0"}, "amount ASC");	
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// Results arriving after the fragment has left its activity are dropped.
		if(getActivity() == null)
			return;
		
        final int token = loader.getId();
        switch (token) {
            case CupChooserAdapter.CupsQuery._TOKEN:
                // swapCursor leaves the old cursor open; the loader owns and closes it.
                mAdapter.swapCursor(data);
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}
	
    /**
     * The holder comes from the view's default tag; a null view, such as an off-screen cell, is
     * ignored.
     */
    public static void setViewChecked(Context context, View view, boolean checked, boolean animate) {
    	if(view != null) {
    		setViewChecked(context, view, (CupChooserAdapter.ViewHolder)view.getTag(), checked, animate);
    	}
    }
    
    /**
     * @param animate  : only triggered when checking/unchecking (onClick)
     */
    protected static void setViewChecked(Context context, View view, CupChooserAdapter.ViewHolder holder, boolean checked, boolean animate) {

    	if(view != null) {
    		// Checked cells use the dark blue color and font_medium_large; unchecked cells use
    		// white and font_large. The unchecked drawable is rebuilt from the amount tag, so
    		// txtCupSize must already carry tag_cup_amount.
    		final Integer colorActive = context.getResources().getColor(R.color.hydrapp_blue_dark);
        	final Integer colorInactive = context.getResources().getColor(R.color.white);
        	final float sizeActive = context.getResources().getDimensionPixelSize(R.dimen.font_medium_large);
        	final float sizeInactive = context.getResources().getDimensionPixelSize(R.dimen.font_large);
        	
    		if(checked) {
    			holder.txtCupSize.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.cup_selected), null, null);
    		} else {
    			holder.txtCupSize.setCompoundDrawablesWithIntrinsicBounds(null, HydrationUtils.getCupSizeDrawable(context, ((Integer) holder.txtCupSize.getTag(R.id.tag_cup_amount)).intValue(), true), null, null);
    		}
    		
    		
	    	if(!animate) {
	    		// The cell background must be a TransitionDrawable. Resetting puts it on its first
	    		// layer. For checked cells, a zero-length transition with cross-fade turned off
	    		// jumps straight to the second layer, and cross-fade is turned back on for later
	    		// animated clicks.
	    		final TransitionDrawable transition = (TransitionDrawable) view.getBackground();
	    		transition.resetTransition();
	    		
	    		if(checked) {
	    			transition.setCrossFadeEnabled(false);
	    			transition.startTransition(0);
	    			transition.setCrossFadeEnabled(true);
	    		}
	    		
	    		holder.txtCupSize.setTextColor(checked ? colorActive : colorInactive);
				holder.txtCupSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, checked ? sizeActive : sizeInactive);			
				
				holder.txtDescriptionLeft.setAlpha(checked ? 1.0f : 0.0f);
				holder.txtDescriptionRight.setAlpha(checked ? 1.0f : 0.0f);
	    	}
	    	else {
	    		final TransitionDrawable transition = (TransitionDrawable) view.getBackground();
				
				// Reversing assumes the background currently rests on its checked layer.
				if(checked)
					transition.startTransition(300);
				else 
					transition.reverseTransition(300);

				
	    		// Each animation runs from the old state to the new one. Checking goes from white
	    		// to dark blue, from font_large to font_medium_large, and the description alpha
	    		// from 0 to 1; unchecking reverses all three. All last 300 ms, matching the
	    		// background transition.
	    		ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), checked ? colorInactive : colorActive, !checked ? colorInactive : colorActive);
				colorAnim.setDuration(300);
				colorAnim.addUpdateListener(new TextColorUpdateListener(holder));
				colorAnim.start();
				
				ValueAnimator sizeAnim = ValueAnimator.ofObject(new FloatEvaluator(), checked ? sizeInactive : sizeActive, !checked ? sizeInactive : sizeActive);
				sizeAnim.setDuration(300);
				sizeAnim.addUpdateListener(new TextSizeUpdateListener(holder));
				sizeAnim.start();
				
				ValueAnimator alphaAnim = ValueAnimator.ofObject(new FloatEvaluator(), checked ? 0.0f : 1.0f, checked ? 1.0f : 0.0f);
				alphaAnim.setDuration(300);
				alphaAnim.addUpdateListener(new DescriptionAlphaUpdateListener(holder));
				alphaAnim.start();
			}
    	}
    }	 

    /**
     * Applies each animated color to the cup-size text; the Integer cast matches ArgbEvaluator's
     * output.
     */
    private static final class TextColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    	final CupChooserAdapter.ViewHolder holder;
	
    	TextColorUpdateListener(CupChooserAdapter.ViewHolder viewholder) {
    		holder = viewholder;
    	}

    	public final void onAnimationUpdate(ValueAnimator animator) {
    		holder.txtCupSize.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
    	}
    }

    /**
     * Applies each animated size in pixels; the Float cast matches FloatEvaluator's output.
     */
    private static final class TextSizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    	final CupChooserAdapter.ViewHolder holder;
	
    	TextSizeUpdateListener(CupChooserAdapter.ViewHolder viewholder) {
    		holder = viewholder;
    	}

    	public final void onAnimationUpdate(ValueAnimator animator) {
    		holder.txtCupSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Float) animator.getAnimatedValue()).floatValue());
    	}
    }

    /**
     * Fades both description texts together with one animated alpha.
     */
    private static final class DescriptionAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    	final CupChooserAdapter.ViewHolder holder;
	
    	DescriptionAlphaUpdateListener(CupChooserAdapter.ViewHolder viewholder) {
    		holder = viewholder;
    	}

    	public final void onAnimationUpdate(ValueAnimator animator) {
    		 holder.txtDescriptionLeft.setAlpha(((Float) animator.getAnimatedValue()).floatValue());
             holder.txtDescriptionRight.setAlpha(((Float) animator.getAnimatedValue()).floatValue());
    	}
    }

    /**
     * Host activity callbacks. The fragment sends unchecked in multiple choice mode, and in any
     * mode when a checked cup is deleted.
     */
    public static interface CupChooserListener {
        /**
         * Sent for a single-mode click on a new cup, and for a multiple-mode click on an unchecked
         * cup while under the limit.
         */
        public abstract void onCupChecked(int cupId, int cupAmount, boolean isStandard);

        public abstract void onCupUnchecked(int cupId, int cupAmount, boolean isStandard);
    }
}
