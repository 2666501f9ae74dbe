/*
 * Shows a dialog listing the cup sizes for the account's default unit type, read from the content
 * provider and sorted by amount, with the caller's default cup size checked. Callers create it
 * through newInstance, which puts the default id in the arguments and the registering fragment as
 * target. onCreateDialog fills the list and attaches the click and cancel listeners, and onStart
 * crossfades between the list and its progress view. The listener classes read the package-private
 * view and adapter fields, so those must be set in onCreateDialog before any tap can reach them.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.CupSizeCursorAdapter;
import com.zalrano.hydrocoach.adapter.CupSizeCursorAdapter.CupSizesQuery;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract.CupSizes;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UIUtils;

public class CupSizeDialogFragment extends DialogFragment {

    protected static final String TAG = LogUtils.makeLogTag(CupSizeDialogFragment.class);

    private static final String ARG_CUP_SIZE_ID = "arg_cup_size_id";

    /**
     * Package-private so CupSizeItemClickListener can disable the list, crossfade the views and
     * read rows; all three stay unset until onCreateDialog runs.
     */
    ListView mListCupSizes;
    CupSizeCursorAdapter mCupSizeCursorAdapter;
    View mProgressView = null;

    /**
     * Use this rather than the constructor, because the default id lives in the arguments bundle,
     * which the framework restores with the fragment, while plain fields would be lost on
     * re-creation.
     */
    public static CupSizeDialogFragment newInstance(int defaultCupSizeId, RegisterCupSizeFragment registerCupSizeFragment) {
        CupSizeDialogFragment fragment = new CupSizeDialogFragment();
        // The target fragment is kept in the fragment's saved state, so after a rotation or a
        // process restore it points at the re-created registering fragment.
        fragment.setTargetFragment(registerCupSizeFragment, 0);
        Bundle args = new Bundle();
        args.putInt(ARG_CUP_SIZE_ID, defaultCupSizeId);
        fragment.setArguments(args);
        return fragment;
    }

    public CupSizeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments; a fragment built with the bare
        // constructor has no arguments, and this call would throw.
        int defaultCupSizeId = getArguments().getInt(ARG_CUP_SIZE_ID);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_select_cup_size, null);
        mListCupSizes = (ListView) view.findViewById(R.id.list_cup_sizes);
        mProgressView = view.findViewById(R.id.progress_load_cup_sizes);

        // Only rows that are not deleted and match the stored default unit type are listed,
        // smallest amount first, so the list order follows the amounts.
        Cursor cursor = getActivity().getContentResolver().query(
                CupSizes.CONTENT_URI,
                CupSizesQuery.PROJECTION,
                "unit_type_id=? AND is_deleted=0",
                new String[] {
                        String.valueOf(AccountPreferences.getInstance(getActivity()).getDefaultUnitTypeId())
                },
                "amount ASC");

        mCupSizeCursorAdapter = new CupSizeCursorAdapter(getActivity(), cursor, defaultCupSizeId);

        mListCupSizes.setAdapter(mCupSizeCursorAdapter);
        // Checks the row whose id equals the default, so the current choice shows as selected when
        // the dialog opens.
        mListCupSizes.setItemChecked(mCupSizeCursorAdapter.getPositionFromId(defaultCupSizeId), true);

        mListCupSizes.setOnItemClickListener(new CupSizeItemClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Build the dialog and set up the button click handlers
        builder.setTitle(R.string.pick_your_cup_size)
                .setView(view)
                .setNegativeButton(R.string.cancel, new CupSizeDismissListener(this));
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateDialog, so both views already exist here; the click listener later
        // crossfades the same two views in the reverse order.
        UIUtils.crossfade(mListCupSizes, mProgressView, 200);
    }
}
