/*
 * Shows a list of weather options in a dialog and reports the chosen temperature to the fragment
 * set as its target. The arguments carry the day, the current temperature, the base daily amount
 * and a static flag; onCreate reads them, and onCreateDialog builds an AlertDialog around the list
 * prepared in init(). Clicking a row maps its position to a temperature, puts it in the host
 * activity's intent and calls the target's onActivityResult with RESULT_OK before dismissing. The
 * dialog's dismiss listener reports RESULT_CANCELED with that same intent. The two static helpers
 * translate between list positions and temperatures in both directions.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.WeatherChooserListAdapter;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.ConstUtils;

/**
 * This DialogFragment provides the change for you daily hydration target base on the weather information
 */
public class WeahterChooserDialog extends DialogFragment {
    private static final String ARG_DAY = "weather_chooser_day";
    private static final String ARG_TEMPERATURE = "weather_chooser_temperature";
    private static final String ARG_BASE_AMOUNT = "weather_chooser_base_amount";
    private static final String ARG_IS_STATIC = "weather_chooser_is_static";

    private long mDay = -5364666000000L;
    private int mTemperature;
    private int mBaseAmount;
    private boolean mIsStatic;
    private WeatherChooserListAdapter mAdapter;
    private ListView mListView;

    /**
     * Use this factory rather than the constructor, because onCreate reads every field from the
     * argument bundle. The caller must also set a target fragment, since both result paths call
     * getTargetFragment().
     */
    public static WeahterChooserDialog newInstance(long day, int temperature, int baseAmount, boolean isStatic) {
        WeahterChooserDialog dialog = new WeahterChooserDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_DAY, day);
        args.putInt(ARG_TEMPERATURE, temperature);
        args.putInt(ARG_BASE_AMOUNT, baseAmount);
        args.putBoolean(ARG_IS_STATIC, isStatic);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDay = getArguments().getLong(ARG_DAY, -5364666000000L);
        mTemperature = getArguments().getInt(ARG_TEMPERATURE, 20);
        // If no base amount was passed, the account's default daily target is used; init() hands
        // this value to the list adapter.
        mBaseAmount = getArguments().getInt(ARG_BASE_AMOUNT,
                ConstUtils.DefaultSettings.getDefaultDailyTargetAmount(AccountPreferences.getInstance(getActivity())));
        mIsStatic = getArguments().getBoolean(ARG_IS_STATIC, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_fragment_daily_target_weather_chooser, null);

        View content = init(root);


        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_daily_target_setup_weather_chooser_title)
                .setView(content)
                .setCancelable(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The host activity's own intent is passed rather than a new one, so it
                        // may still carry the temperature extra put there by an earlier row click.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                    }
                })
                .setNegativeButton(R.string.action_daily_target_setup_select_weather_cacel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // close dialog
                    }
                }).create();

        return dialog;
    }

    private View init(View root) {
        mListView = (ListView) root.findViewById(R.id.permission_list);

        mAdapter = new WeatherChooserListAdapter(getActivity(), R.layout.weather_chooser_list_item, mBaseAmount);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result travels in the host activity's intent under a fixed extra key, so the
                // target fragment reads it from the Intent handed to onActivityResult.
                Intent intent = getActivity().getIntent();
                int temperature = WeahterChooserDialog.getTemperatureFromListPosition(position);

                intent.putExtra("extra_key_daily_target_setup_weather_temp", temperature);

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });


        // preselect the current temperature unless the target is static
        if (!mIsStatic) {
            int position = WeahterChooserDialog.getListPositionFromTemperature(mTemperature);
            mListView.setItemChecked(position, true);
        }


        return root;
    }


    /**
     * Position 2 and any unknown position yield 20, so positions 0 to 3 map to 40, 30, 20 and 0;
     * getListPositionFromTemperature reverses this for those four values.
     */
    public static int getTemperatureFromListPosition(int pos) {
        switch (pos) {
            case 0:
                return 40;
            case 1:
                return 30;
            case 3:
                return 0;
            default:
                return 20;
        }
    }

    public static int getListPositionFromTemperature(int temp) {
        switch (temp) {
            case 40:
                return 0;
            case 30:
                return 1;
            case 0:
                return 3;
            default:
                return 2;
        }
    }
}
