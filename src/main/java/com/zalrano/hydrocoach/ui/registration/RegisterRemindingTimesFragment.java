/*
 * Shows the two reminding times of a registration step, checks them and stores them in
 * AppSettings. A SleepingTimeModel from saved state or the arguments is formatted into two text
 * views. From then on the views are the source of truth: readTimesFromViews parses them into a
 * fresh model for showValidation, saveProgress and goNext. showValidation colors both times red
 * for an error, orange for a warning when the span is under 8 or over 16 hours, or in the normal
 * text color.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.common.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterRemindingTimesFragment
		extends Fragment
		implements RegistrationStep {
	TextView sleepTimeView;
	TextView wakeUpTimeView;

	private TextView warningView;
	private TextView errorView;

	private OnRegistrationNavListener navListener;

	// data
	SleepingTimeModel sleepingTime;

	/**
	 * Read once in onCreate. It selects the display format passed to DateFormatter.formatTime.
	 */
	boolean is24HourFormat;


	/**
	 * Stores the model under "reminding_time_model", the key onActivityCreated reads when there is
	 * no saved state.
	 */
	public static RegisterRemindingTimesFragment newInstance(SleepingTimeModel sleepingTime) {
		RegisterRemindingTimesFragment f = new RegisterRemindingTimesFragment();

		Bundle args = new Bundle();
		args.putParcelable("reminding_time_model", sleepingTime);
		f.setArguments(args);

		return f;
	}

	@Override public void onSaveInstanceState(final Bundle outState) {
		// Saves the model last built by readTimesFromViews, or the one loaded in
		// onActivityCreated.
		outState.putParcelable("reminding_time_model", this.sleepingTime);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The fragment is attached by onCreate, so getActivity() can be cast here. A failed
			// cast is rethrown with the activity's name in the message.
			navListener = (OnRegistrationNavListener) getActivity();
		}
		catch (ClassCastException castException) {
			/* The Activity does not implement the listener */
			throw new ClassCastException(getActivity().toString()
			    + " must implement OnRegistrationNavListener");
		}

		is24HourFormat = DateFormat.is24HourFormat(getActivity());

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	               final ViewGroup container,
	               final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_reminding_times,
		                             container,
		                             false);

		if (null != view) {
			this.sleepTimeView = (TextView) view.findViewById(R.id.txtSleepTime);
			this.wakeUpTimeView = (TextView) view.findViewById(R.id.txtWakeUpTime);
			this.warningView = (TextView) view.findViewById(R.id.txtWarning);
			this.errorView = (TextView) view.findViewById(R.id.txtError);

			// The indicator may be missing from the activity layout. When it is present, it shows
			// the third indicator image.
			ImageView indicator = (ImageView)
			    getActivity().findViewById(R.id.imgRegistrationIndicator);
			if (null != indicator) {
				indicator.setVisibility(View.VISIBLE);
				indicator.setImageResource(R.drawable.registration_indicator_3);
			}
		}

		return view;
	}

	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		// Saved state takes priority over the arguments. The class loader is set so the Bundle can
		// unparcel SleepingTimeModel.
		if (savedInstanceState != null) {
			savedInstanceState.setClassLoader(SleepingTimeModel.class.getClassLoader());
			this.sleepingTime = savedInstanceState.getParcelable("reminding_time_model");
		}
		else {
			Bundle args = getArguments();
			args.setClassLoader(SleepingTimeModel.class.getClassLoader());
			this.sleepingTime = args.getParcelable("reminding_time_model");
			new StringBuilder("from: ").append(this.sleepingTime.wakeTime);
			new StringBuilder("to: ").append(this.sleepingTime.bedtime);
			new StringBuilder("error message: ").append(this.sleepingTime.errorMessage);
		}

		SleepingTimeModel sleepingTime = this.sleepingTime;
		// sleepTimeView shows wakeTime and wakeUpTimeView shows bedtime, which matches how
		// readTimesFromViews parses them back.
		this.sleepTimeView.setText(DateFormatter.formatTime(sleepingTime.wakeTime, is24HourFormat));
		this.wakeUpTimeView.setText(DateFormatter.formatTime(sleepingTime.bedtime, is24HourFormat));

		// showValidation re-reads the views into a new model, so any errorMessage from the
		// arguments is replaced by a freshly computed message.
		showValidation();

		this.wakeUpTimeView.setOnClickListener(new WakeUpClickListener(this));
		this.sleepTimeView.setOnClickListener(new SleepTimeClickListener(this));

		super.onActivityCreated(savedInstanceState);
	}

	@Override public final void saveProgress() {
		// Replaces the model with the parsed views in every case, but stores the times only when
		// getValidationError returns null.
		this.sleepingTime = readTimesFromViews();

		String validationMessage = this.sleepingTime.getValidationError(getActivity());
		if (null == validationMessage) {
			AppSettings.getInstance(getActivity()).setSleepTime(new Date(sleepingTime.bedtime));
			AppSettings.getInstance(getActivity()).setWakeTime(new Date(sleepingTime.wakeTime));
			new StringBuilder("from: ").append(AppSettings.getInstance(getActivity())
			    .formatFromTime(System.currentTimeMillis()));
			new StringBuilder("to: ").append(AppSettings.getInstance(getActivity())
			    .formatToTime(System.currentTimeMillis()));
		}
	}

	/**
	 * Returns true either way. The outcome reaches the activity through navListener: errorMessage
	 * set on failure, the cup size step on success.
	 */
	@Override public final boolean goNext() {
		this.sleepingTime = readTimesFromViews();

		String validationMessage = this.sleepingTime.getValidationError(getActivity());
		if (!TextUtils.isEmpty(validationMessage)) {
			this.sleepingTime.errorMessage = validationMessage;
			navListener.showRemindingTimesStep("RegisterRemindingTimes", this.sleepingTime);
		}
		else {
			AppSettings.getInstance(getActivity()).setSleepTime(new Date(sleepingTime.bedtime));
			AppSettings.getInstance(getActivity()).setWakeTime(new Date(sleepingTime.wakeTime));
			new StringBuilder("from: ").append(AppSettings.getInstance(getActivity())
			    .formatFromTime(System.currentTimeMillis()));
			new StringBuilder("to: ").append(AppSettings.getInstance(getActivity())
			    .formatToTime(System.currentTimeMillis()));

			navListener.showCupSizeStep("RegisterRemindingTimes");
		}

		return true;
	}

	/**
	 * Rebuilds the model from the views and sets both the colors and which message is visible. An
	 * error hides the warning, and a warning hides the error.
	 */
	final void showValidation() {
		readTimesFromViews();

		String validationMessage = this.sleepingTime.getValidationError(getActivity());

		if (null != validationMessage) {
			String.format("is not valid");
			this.errorView.setText(validationMessage);

			int textColor = getResources().getColor(R.color.basic_red);
			this.sleepTimeView.setTextColor(textColor);
			this.wakeUpTimeView.setTextColor(textColor);

			this.errorView.setVisibility(View.VISIBLE);
			this.warningView.setVisibility(View.GONE);
		}
		else {
			// check for warning: reminding period shorter than 8 or longer than 16 hours
			SleepingTimeModel sleepingTime = this.sleepingTime;
			Context activity = getActivity();
			// For example, a duration of 6 hours is 21,600,000 ms, below 28,800,000, so the
			// less-than-8 warning appears. A duration of 17 hours is 61,200,000 ms, above
			// 57,600,000, so the more-than-16 warning appears.
			long duration = CommonUtils.getDurationBetween(sleepingTime.bedtime, sleepingTime.wakeTime);
			String warningMessage;
			if (duration < 28800000L) {
				warningMessage = activity.getString(R.string.register_reminding_time_warning_less_than_8);
			}
			else if (duration > 57600000L) {
				warningMessage = activity.getString(R.string.register_reminding_time_warning_more_than_16);
			}
			else {
				warningMessage = null;
			}

			if(warningMessage != null) {
				String.format("not useful");
				this.warningView.setText(warningMessage);

				int textColor = getResources().getColor(R.color.basic_orange);
				this.sleepTimeView.setTextColor(textColor);
				this.wakeUpTimeView.setTextColor(textColor);

				this.errorView.setVisibility(View.GONE);
				this.warningView.setVisibility(View.VISIBLE);
			}
			else {
				String.format("is valid");

				int textColor = getResources().getColor(R.color.text_registration);
				this.sleepTimeView.setTextColor(textColor);
				this.wakeUpTimeView.setTextColor(textColor);

				this.errorView.setVisibility(View.GONE);
				this.warningView.setVisibility(View.GONE);
			}
		}
	}

	final SleepingTimeModel readTimesFromViews() {
		// Replaces sleepingTime with a new model, then parses each view's text with
		// DateFormatter.timePattern after calling DateFormatter.init. A ParseException leaves that
		// time at the model's default, and other exceptions are not caught here.
		sleepingTime = new SleepingTimeModel();

		try {
			DateFormatter.init(getActivity());
			SimpleDateFormat inputParser =
			    new SimpleDateFormat(DateFormatter.timePattern(getActivity()));
			Date fromTime =
			    inputParser.parse(String.valueOf(this.sleepTimeView.getText()));
			sleepingTime.wakeTime = fromTime.getTime();
		}
		catch (ParseException e) {
			// unparsable text leaves the default value
		}

		try {
			SimpleDateFormat inputParser =
			    new SimpleDateFormat(DateFormatter.timePattern(getActivity()));
			Date toTime = inputParser.parse(String.valueOf(this.wakeUpTimeView.getText()));
			sleepingTime.bedtime = toTime.getTime();
		}
		catch (ParseException e) {
			// unparsable text leaves the default value
		}

		return sleepingTime;
	}
}
