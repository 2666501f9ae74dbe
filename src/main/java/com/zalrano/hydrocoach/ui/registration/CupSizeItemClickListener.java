/*
 * Handles a tap on a cup size row by disabling the list and crossfading the views. It then reads
 * the row's id and amount from the adapter's cursor and hands both to the registering fragment
 * before closing the dialog.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.zalrano.hydrocoach.util.UIUtils;

class CupSizeItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CupSizeDialogFragment fragment;

    CupSizeItemClickListener(CupSizeDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
        // Rows whose view is disabled are ignored, and the list is disabled before the selection
        // is sent on.
        if (v.isEnabled()) {
            fragment.mListCupSizes.setEnabled(false);

            UIUtils.crossfade(fragment.mProgressView, fragment.mListCupSizes, 200);
            Cursor cupSizeCursor = (Cursor) fragment.mCupSizeCursorAdapter.getItem(position);

            // select the cupsize (column 1: amount, column 0: id)
            int amount = cupSizeCursor.getInt(1),
                    id02 = cupSizeCursor.getInt(0);

            // Goes to the target fragment set in newInstance.
            ((RegisterCupSizeFragment) fragment.getTargetFragment()).selectCupSize(id02, amount);
            fragment.dismiss();
        }
    }
}
