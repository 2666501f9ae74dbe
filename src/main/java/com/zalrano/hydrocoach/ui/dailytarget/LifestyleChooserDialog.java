/*
 * Shows a dialog listing lifestyle options from a LifestyleAdapter built on a base amount, with
 * the current lifestyle pre-checked unless the dialog is static. Callers create it through
 * newInstance, which stores the day, lifestyle code, base amount and static flag in the arguments
 * bundle. onCreate copies these into fields, and onCreateDialog, which runs after onCreate, reads
 * those fields to build the list. Item clicks, dismissal and cancel are handed to separate
 * listener objects that each receive this fragment, and getLifestyleAmount maps a list position
 * back to a lifestyle code.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.LifestyleAdapter;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.AmountUtil;

public class LifestyleChooserDialog extends DialogFragment {

    private LifestyleAdapter adapter;
    private ListView listView;

    private long day = -5364666000000L;
    private int lifestyle;
    private int baseAmount;
    private boolean isStatic;

    /**
     * The keys written here must match the ones read in onCreate; values kept in the arguments
     * bundle survive fragment re-creation, unlike constructor parameters.
     */
    public static LifestyleChooserDialog newInstance(long day, int lifestyle, int baseAmount, boolean isStatic) {
        LifestyleChooserDialog dialog = new LifestyleChooserDialog();

        Bundle args = new Bundle();
        args.putLong("lifestyle_chooser_day", day);
        args.putInt("lifestyle_chooser_lifestyle", lifestyle);
        args.putInt("lifestyle_chooser_base_amount", baseAmount);
        args.putBoolean("lifestyle_chooser_is_static", isStatic);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        day = getArguments().getLong("lifestyle_chooser_day", -5364666000000L);
        lifestyle = getArguments().getInt("lifestyle_chooser_lifestyle", 20);

        // The fallback expression is evaluated on every call, even when the argument is present,
        // so AppSettings is always read here.
        baseAmount = getArguments().getInt("lifestyle_chooser_base_amount",
                AmountUtil.toAmount(AppSettings.getInstance(getActivity()).getLifestyle()));

        isStatic = getArguments().getBoolean("lifestyle_chooser_is_static", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_lifestyle_chooser, null);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new LifestyleAdapter(getActivity(), baseAmount);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LifestyleItemClickListener(this));

        // Lifestyle codes 10, 20, 30 and 40 map to positions 0 to 3, and any other code keeps
        // position 1; for example lifestyle 30 checks the third row. A static dialog checks
        // nothing.
        if (!isStatic) {
            int index = 1;
            switch (lifestyle) {
                case 10:
                    index = 0;
                    break;

                case 20:
                    index = 1;
                    break;

                case 30:
                    index = 2;
                    break;

                case 40:
                    index = 3;
                    break;
            }

            listView.setItemChecked(index, true);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.daily_target_setup_lifestyle_title)
                .setView(view)
                .setCancelable(true)
                .setOnDismissListener(new LifestyleDismissListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new LifestyleCancelListener(this))
                .create();
    }

    /**
     * This is the inverse of the mapping in onCreateDialog: position 2 gives 30, and any position
     * outside 0 to 3 gives 20.
     */
    public static int getLifestyleAmount(int index) {
        int amount = 20;

        switch (index) {
            case 0:
                amount = 10;
                break;

            case 1:
                amount = 20;
                break;

            case 2:
                amount = 30;
                break;

            case 3:
                amount = 40;
                break;
        }

        return amount;
    }
}
