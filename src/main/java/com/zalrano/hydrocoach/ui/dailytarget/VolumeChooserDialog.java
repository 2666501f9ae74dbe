/*
 * Asks the user for a drink volume and hands it back in millilitres. When the unit system is 2,
 * input is in fluid ounces and is converted; otherwise the number is passed on unchanged.
 * newInstance packs the initial volume, title, description, a zero-allowed flag and a request code
 * into the arguments, and onCreate reads them back along with the unit system. onCreateDialog
 * builds the input with its unit label, a length limit and the button and editor listeners.
 * submitVolume checks the input and delivers it either to a target fragment's onActivityResult or
 * to the host activity as a VolumeChooserListener.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.UnitUtils.MetricUnits;
import com.zalrano.hydrocoach.util.UnitUtils.UsUnits;
import com.zalrano.hydrocoach.util.DeviceUtils;

public class VolumeChooserDialog extends DialogFragment {

    EditText volumeInput;
    TextView descriptionText;

    private String title;
    String description;
    int unitSystem;
    boolean canBeZero;
    int requestCode;

    private int volume;

    /**
     * Blank input counts as 0. The length filter allows at most four digits, or three for fl. oz,
     * so the parsed number fits in an int.
     */
    void submitVolume(boolean dismiss) {
        String text = this.volumeInput.getText().toString().trim();

        int enteredVolume;
        if(text.isEmpty()) {
            enteredVolume = 0;
        }
        else {
            enteredVolume = Integer.parseInt(text);
        }

        // A zero or negative value, when not allowed, puts a red message in the description and
        // clears the input; nothing is delivered and the dialog stays open.
        if(!this.canBeZero && enteredVolume <= 0) {
            this.descriptionText.setText(this.getString(R.string.drink_create_new_volume_zero_message));
            this.descriptionText.setTextColor(this.getResources().getColor(R.color.basic_red));
            this.volumeInput.setText("");
        }
        else {
            // Puts back the original description and its normal color, undoing any earlier error
            // state.
            this.descriptionText.setText(this.description);
            this.descriptionText.setTextColor(this.getResources().getColor(R.color.text_light_secondary));

            // The host activity's own intent carries the result, with the millilitre value under
            // the static_ml extra.
            Intent intent = this.getActivity().getIntent();

            // 2: imperial units, the entered value is in fl. oz
            if(this.unitSystem == 2) {
                // Fluid ounces are turned into millilitres with MetricUnits.getMlFromFloz before
                // they are stored.
                intent.putExtra("extra_key_daily_target_setup_static_ml", MetricUnits.getMlFromFloz(enteredVolume));
            }
            else {
                intent.putExtra("extra_key_daily_target_setup_static_ml", enteredVolume);
            }

            // With a target fragment set, the result goes to its onActivityResult under the target
            // request code. Otherwise the activity is cast to VolumeChooserListener, so a host
            // without a target fragment must implement that interface or the cast throws.
            Fragment targetFragment = this.getTargetFragment();
            if(targetFragment != null) {
                targetFragment.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
            else {
                ((VolumeChooserListener)this.getActivity()).onVolumeChosen(this.unitSystem == 2 ? MetricUnits.getMlFromFloz(enteredVolume) : enteredVolume, this.requestCode);
            }

            DeviceUtils.hideKeyboard(this.getActivity(), this.volumeInput);

            // Callers passing false leave the dialog showing after a valid submit.
            if(dismiss) {
                this.dismiss();
            }
        }
    }

    /**
     * Uses -1 as the request code when the caller has none.
     */
    public static VolumeChooserDialog newInstance(int volume, String title, String description, boolean canBeZero) {
        return newInstance(volume, title, description, canBeZero, -1);
    }

    public static VolumeChooserDialog newInstance(int volume, String title, String description, boolean canBeZero, int requestCode) {
        VolumeChooserDialog d = new VolumeChooserDialog();

        Bundle bundle = new Bundle();
        // These keys must match the ones onCreate reads back.
        bundle.putInt("weight_chooser_volume", volume);
        bundle.putString("weight_chooser_title", title);
        bundle.putString("weight_chooser_desc", description);
        bundle.putBoolean("weight_chooser_can_be_zero", canBeZero);
        bundle.putInt("weight_chooser_activity_request_code", requestCode);

        d.setArguments(bundle);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 20 if no volume was supplied.
        this.volume = getArguments().getInt("weight_chooser_volume", 20);
        this.title = getArguments().getString("weight_chooser_title");
        this.description = getArguments().getString("weight_chooser_desc");
        this.canBeZero = getArguments().getBoolean("weight_chooser_can_be_zero");
        this.requestCode = getArguments().getInt("weight_chooser_activity_request_code");

        // The unit system is read once here and drives both the displayed value and the conversion
        // in submitVolume.
        this.unitSystem = AppSettings.getInstance(this.getActivity()).getUnitSystem();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_volume_chooser, null);

        TextView volumeUnitText = (TextView)v.findViewById(R.id.unit);
        this.volumeInput = (EditText)v.findViewById(R.id.volume);
        this.descriptionText = (TextView)v.findViewById(R.id.desc);

        // The incoming volume is in millilitres; for unit system 2 it is shown in fl. oz via
        // UsUnits.getRoundedFlozFromMl.
        if(this.unitSystem == 2) {
            this.volumeInput.setText(String.valueOf(UsUnits.getRoundedFlozFromMl(this.volume)));

        }
        else {
            this.volumeInput.setText(String.valueOf(this.volume));
        }

        this.descriptionText.setText(this.description);

        String unit;
        if(this.unitSystem == 2) {
            unit = "fl. oz";
        }
        else {
            unit = UnitUtils.METRIC_VOLUME_SYMBOLS[1];
        }

        volumeUnitText.setText(unit);

        this.volumeInput.setHint(String.format(this.getResources().getString(R.string.drink_create_new_volume_hint), unit));
        // Limits input to 3 characters for fl. oz and 4 otherwise, e.g. at most 999 fl. oz or 9999
        // in the metric unit.
        this.volumeInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter((this.unitSystem == 2) ? 3 : 4)
        });

        // Lets the keyboard's action key submit, besides the OK button.
        this.volumeInput.setOnEditorActionListener(new VolumeEditorActionListener(this));

        this.volumeInput.requestFocus();

        AlertDialog ad = new AlertDialog.Builder(this.getActivity())
                .setTitle(this.title)
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_button_ok, new VolumeOkClickListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new VolumeCancelClickListener(this))
                .create();

        // Together with requestFocus on the input, this opens the soft keyboard as soon as the
        // dialog shows.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return ad;
    }
}
