/*
 * Shows a dialog where the user types a hydration factor as a percentage and sees an example of
 * how much of a sample volume counts as hydration. onCreate reads the arguments that
 * createInstance stored. onCreateDialog builds the input and example text and wires the editor
 * action, text watcher and buttons to helper classes. Those helpers lead to submitFactor, which
 * hands the result either to a target fragment through onActivityResult or to the hosting activity
 * as a FactorChooserListener.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.FactorCalculator;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.VolumeInputFilter;

public class HydrationFactorChooserDialog extends DialogFragment {
	/**
	 * Current factor in percent; defaults to 100 when the argument is missing.
	 */
	int factor;
	/**
	 * Value at open, passed back with the result so the receiver can compare old and new.
	 */
	int initialFactor;
	private int sampleAmount;
	int chooserId;
	private int requestCode;

	private int unitType;

	EditText volumeInput;
	private TextView descriptionView;

	// Delivers the entered factor to the target fragment or the hosting activity
	static void submitFactor(HydrationFactorChooserDialog dialog, boolean dismiss) {
		String input = dialog.volumeInput.getText().toString().trim();
		int enteredFactor;
		// Empty text or a lone minus sign counts as 0 instead of being parsed.
		if(!input.isEmpty() && !input.equals("-"))
			enteredFactor = Integer.parseInt(input);
		else
			enteredFactor = 0;

		// The result is put on the activity's own intent, which is the intent a target fragment
		// receives.
		Intent intent = dialog.getActivity().getIntent();
		intent.putExtra("com.zalrano.hydrocoach.hydrationfactor.result", enteredFactor);

		Fragment targetFragment = dialog.getTargetFragment();
		// -1 is the Activity.RESULT_OK value; without a target fragment the activity has to
		// implement FactorChooserListener or the cast fails.
		if(targetFragment != null)
			targetFragment.onActivityResult(dialog.getTargetRequestCode(), -1, intent);
		else
			((FactorChooserListener) dialog.getActivity()).onFactorChosen(enteredFactor, dialog.initialFactor, dialog.chooserId);

		// The keyboard is hidden before the optional dismiss; with dismiss false the dialog stays
		// open.
		DeviceUtils.hideKeyboard(dialog.getActivity(), dialog.volumeInput);
		if(dismiss)
			dialog.dismiss();
	}

	public static HydrationFactorChooserDialog newInstance(int currentFactor, int currentVolume) {
		// Without a request code, -1 is passed through as the chooser id.
		return HydrationFactorChooserDialog.createInstance(currentFactor, currentVolume, -1);
	}

	public static HydrationFactorChooserDialog newInstance(int currentFactor, int currentVolume, int requestCode) {
		return HydrationFactorChooserDialog.createInstance(currentFactor, currentVolume, requestCode);
	}

	private static HydrationFactorChooserDialog createInstance(int currentFactor, int currentVolume, int requestCode) {
		HydrationFactorChooserDialog dialog = new HydrationFactorChooserDialog();
		Bundle dialogBundle = new Bundle();
		dialogBundle.putInt("factor_chooser_factor", currentFactor);
		dialogBundle.putInt("factor_sample_amount", currentVolume);
		dialogBundle.putInt("hydration_factor_chooser_request_code", -1);
		// The third argument is stored as the chooser id, which is reported back in
		// onFactorChosen.
		dialogBundle.putInt("factor_chooser_id", requestCode);
		dialog.setArguments(dialogBundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		factor = this.getArguments().getInt("factor_chooser_factor",100);
		initialFactor = factor;
		sampleAmount = this.getArguments().getInt("factor_sample_amount");
		chooserId = this.getArguments().getInt("factor_chooser_id",-1);
		requestCode = this.getArguments().getInt("hydration_factor_chooser_request_code");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater li = getActivity().getLayoutInflater();
		View rootView = li.inflate(R.layout.fragment_hydration_factor_chooser, null);

		// Get volume unit
		unitType = AppSettings.getInstance(this.getContext()).getUnitType();

		// + Find volume UI
		TextView volumeUnit = (TextView) rootView.findViewById(R.id.unit);
		volumeInput = (EditText) rootView.findViewById(R.id.volume);
		descriptionView = (TextView) rootView.findViewById(R.id.desc);

		volumeInput.setText(String.valueOf(factor));
		volumeUnit.setText("%");
		volumeInput.setHint("0");

		// + Set number filter and editor action
		VolumeInputFilter volumeFilter = new VolumeInputFilter();
		volumeInput.setFilters(new InputFilter[] { volumeFilter });
		volumeInput.setOnEditorActionListener(new FactorEditorActionListener(this));
		// The example is filled once before the text watcher is added, so it shows the starting
		// factor.
		this.updateExample();
		volumeInput.addTextChangedListener(new FactorTextWatcher(this));
		volumeInput.requestFocus();

		AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
			.setTitle(this.getString(R.string.hydration_factor_dialog_title))
			.setView(rootView)
			.setCancelable(true)
			.setPositiveButton(R.string.dialog_button_ok, new ConfirmButtonListener(this))
			.setNegativeButton(R.string.dialog_button_cancel, new CancelButtonListener(this))
			.create();

		// Opens the soft keyboard together with the dialog, matching the focus requested on the
		// input.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	final void updateExample() {
		int factorPercents = factor;
		// Uses the factor field rather than the current text, so the example reflects the input
		// only once factor has been updated.
		int hydration = FactorCalculator.calculate(sampleAmount, factorPercents);
		descriptionView.setText(this.getString(
			R.string.hydration_factor_dialog_example,
			UnitUtils.getRoundedLocalizedVolumeString(sampleAmount, unitType, true),
			factorPercents,
			UnitUtils.getRoundedLocalizedVolumeString(hydration, unitType, true)
		));
	}
}
