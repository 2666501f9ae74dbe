package com.zalrano.hydrocoach.ui.dailytarget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

/**
 * Loads the drawable for one cup off the main thread and sets it above the cup size text.
 */
public class CupChooserAdapter$LoadCupDrawableTask extends AsyncTask<CupChooserAdapter$ViewHolder, Void, Drawable> {

	CupChooserAdapter$ViewHolder mHolder;
	final CupChooserAdapter adapter;
	private Context mContext;

	public CupChooserAdapter$LoadCupDrawableTask(CupChooserAdapter adapter, Context context) {
		super();
		this.adapter = adapter;
		mContext = context;
	}

	/**
	 * Only the first holder passed in is used.
	 */
	protected Drawable doInBackground(CupChooserAdapter$ViewHolder holders[]) {
		mHolder = holders[0];
		// The amount comes from the tag that bindView sets on txtCupSize, so the holder must be
		// bound first.
		return HydrationUtils.getCupSizeDrawable(mContext, ((Integer) mHolder.txtCupSize.getTag(R.id.tag_cup_amount)).intValue(), true);
	}

	protected void onPostExecute(Drawable drawable) {
		super.onPostExecute(drawable);
		mHolder.txtCupSize.setVisibility(0);
		mHolder.txtCupSize.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

	}
}
