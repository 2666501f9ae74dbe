/*
 * Lets the user pick a default cup size from a dialog. onCreateDialog reads the current default
 * cup size and unit type from AccountPreferences and queries the non-deleted cup sizes for that
 * unit. It binds them to a list with the current one checked, and wraps the list in an AlertDialog
 * with a dismiss-only negative button. Tapping an enabled row stores that row's id and amount as
 * the new defaults and dismisses the dialog. onStart runs after the dialog exists and crossfades
 * between the list and the progress view.
 */
package com.zalrano.hydrocoach.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.CupSizeCursorAdapter;
import com.zalrano.hydrocoach.adapter.CupSizeCursorAdapter.CupSizesQuery;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract.CupSizes;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UIUtils;

public class CupSizeDialogFragment extends DialogFragment {

    public static final String TAG = LogUtils.makeLogTag(CupSizeDialogFragment.class);
    private static final String ARG_CUP_SIZE_ID = "arg_cup_size_id";


    ListView mListCupSizes;
    CupSizeCursorAdapter mCupSizeCursorAdapter;

    View mProgressView = null;


    public static CupSizeDialogFragment newInstance() {

        CupSizeDialogFragment fragment = new CupSizeDialogFragment();
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Converted to int because the adapter highlight and the row lookup below both take the
        // numeric id, while the preference is written back as a string.
        final int chosenCupSizeId = Integer.valueOf(AccountPreferences.getInstance(getActivity()).getDefaultCupSizeId());

        View coLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_cup_size, null);
        mListCupSizes = (ListView) coLayout.findViewById(R.id.dialog_cup_size_list);
        mProgressView = coLayout.findViewById(R.id.progress_container);

        // Only sizes for the user's default unit type that are not soft-deleted are listed,
        // smallest first, so row order follows amount.
        Cursor c = getActivity().getContentResolver().query(
                CupSizes.CONTENT_URI,
                CupSizesQuery.PROJECTION,
                "unit_type_id=? AND is_deleted=0",
                new String[]{String.valueOf(AccountPreferences.getInstance(getActivity()).getDefaultUnitTypeId())},
                "amount ASC"
        );
        mCupSizeCursorAdapter = new CupSizeCursorAdapter(getActivity(), c, chosenCupSizeId);

        mListCupSizes.setAdapter(mCupSizeCursorAdapter);
        // getPositionFromId maps the stored id to a row index so that the current default shows as
        // checked when the dialog opens.
        mListCupSizes.setItemChecked(mCupSizeCursorAdapter.getPositionFromId(chosenCupSizeId), true);
        mListCupSizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabling the list before any preference is written means a second tap during
                // the fade cannot store another size.
                if (view.isEnabled()) {
                    //disable listview
                    mListCupSizes.setEnabled(false);
                    UIUtils.crossfade(mProgressView, mListCupSizes, 200);

                    // getItem returns the adapter's cursor moved to this row. Columns 0 and 1 are
                    // read as the id and the amount, so the adapter's projection must keep that
                    // order.
                    Cursor c = (Cursor) mCupSizeCursorAdapter.getItem(position);

                    int cupSizeAmount = c.getInt(1);
                    int cupSizeId = c.getInt(0);

                    AccountPreferences.getInstance(getActivity()).setDefaultCupSizeId(String.valueOf(cupSizeId), false);
                    AccountPreferences.getInstance(getActivity()).setDefaultCupSizeAmount(cupSizeAmount, false);

                    CupSizeDialogFragment.this.dismiss();
                }
            }
        });


        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.dialog_cup_size_title)
                .setView(coLayout)
                .setNegativeButton(R.string.dialog_cup_size_negative_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );

        return b.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog is built and started, so both views looked up in onCreateDialog
        // exist by the time the crossfade starts.
        UIUtils.crossfade(mListCupSizes, mProgressView, 200);
    }
}
