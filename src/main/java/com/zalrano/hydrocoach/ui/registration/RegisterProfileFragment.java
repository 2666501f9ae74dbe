/*
 * Collects a registration step's profile (name, gender, age, weight with its unit, and a Google
 * Fit checkbox) and writes it to AppSettings. onActivityCreated fills the views from a
 * ProfileModel taken from saved state or the arguments. It then attaches the listener classes and
 * builds a GoogleApiClient. readProfileFromViews turns the views back into a new ProfileModel for
 * onSaveInstanceState, saveProgress and goNext. The gender and unit fields carry the current
 * switch choices between events, and onActivityResult and onStop open and close the client
 * connection.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.UnitUtils.UsUnits;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.FactorChooserListener;
import com.zalrano.hydrocoach.util.common.CommonUtils;
import com.zalrano.hydrocoach.util.weight.WeightCalculator;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

import java.util.Locale;

public class RegisterProfileFragment
		extends Fragment
		implements RegistrationStep {

	ImageView nameIcon;
	EditText nameInput;
	private ImageView genderIcon;
	private TextView maleView;
	private TextView femaleView;
	ImageView ageIcon;
	EditText ageInput;
	ImageView weightIcon;
	EditText weightInput;

	CheckBox googleFitCheckBox;

	/**
	 * Stores the profile under "profile_model", the key onActivityCreated reads when there is no
	 * saved state.
	 */
	public static RegisterProfileFragment newInstance(ProfileModel profile) {
		RegisterProfileFragment f = new RegisterProfileFragment();

		Bundle args = new Bundle();
		args.putParcelable("profile_model", profile);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Holds the profile as currently shown in the views, keeping any error message. A
		// recreated fragment prefers it over the original arguments.
		if (nameInput != null && profile != null) {
			// readProfileFromViews replaces profile with a fresh model that has no error message,
			// so the message is copied out first and put back afterwards.
			String errorMessage = profile.errorMessage;
			readProfileFromViews();
			profile.errorMessage = errorMessage;
		}
		outState.putParcelable("profile_model", profile);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();

		// fitClient is built in onActivityCreated, and any open connection is dropped each time
		// the fragment stops.
		if (fitClient.isConnected()) {
			fitClient.disconnect();
		}
	}

	private View genderLayout;
	private View genderSeparator;
	private View unitLayout;
	private TextView usView;
	private TextView metricView;
	private TextView errorView;
	TextView headerView;

	private Drawable nameBackground;
	private Drawable ageBackground;
	private Drawable weightBackground;
	OnRegistrationNavListener navListener;

	// data for registration
	ProfileModel profile;
	/**
	 * The current gender choice, set through setGender and copied into the model by
	 * readProfileFromViews.
	 */
	private int gender;
	/**
	 * The current unit code stored by setUnit, which first replaces -1 with the locale's unit. A
	 * value of 1 makes the weight go through Units display conversions, and any other value goes
	 * through pounds.
	 */
	int unit;
	/**
	 * Loaded from profile.useMetric and written back to it by readProfileFromViews.
	 */
	boolean weightFromGoogleFit;
	/**
	 * Copied into profile.birthDate by readProfileFromViews, which passes it on to
	 * WeightCalculator.calculate.
	 */
	long fitTimestamp;

	GoogleApiClient fitClient;
	/**
	 * Cleared when the result for request code 38 arrives in onActivityResult.
	 */
	boolean fitRequestPending = false;
	/**
	 * Starts true and becomes false when a stored weight is shown on load.
	 */
	boolean weightNotSet = true;

	// Fragment overrides
	@Override
	public void onAttach(final Activity activity) {
		// The activity must implement OnRegistrationNavListener. A failed cast is rethrown with
		// the activity's name in the message.
		super.onAttach(activity);

		try {
			navListener = (OnRegistrationNavListener) activity;
		}
		catch (ClassCastException castException) {
			/* The Activity does not implement the listener */
			throw new ClassCastException(activity.toString()
			                             + " must implement OnRegistrationNavListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstanceState) {

		// Inflated without attaching. The views are bound here, but they are filled only in
		// onActivityCreated, once the profile is known.
		View view = inflater.inflate(R.layout.fragment_register_profile, container, false);

		if (null != view) {
			final View root = view;
			headerView = (TextView) root.findViewById(R.id.txtHeader);
			this.errorView = (TextView) root.findViewById(R.id.txtError);
			this.nameInput = (EditText) root.findViewById(R.id.txtName);
			this.maleView = (TextView) root.findViewById(R.id.txtMale);
			this.femaleView = (TextView) root.findViewById(R.id.txtFemale);
			this.ageInput = (EditText) root.findViewById(R.id.txtAge);
			this.weightInput = (EditText) root.findViewById(R.id.txtWeight);
			this.metricView = (TextView) root.findViewById(R.id.txtMetric);
			this.usView = (TextView) root.findViewById(R.id.txtUS);
			this.nameIcon = (ImageView) root.findViewById(R.id.imgName);
			this.genderIcon = (ImageView) root.findViewById(R.id.imgGender);
			this.ageIcon = (ImageView) root.findViewById(R.id.imgAge);
			this.weightIcon = (ImageView) root.findViewById(R.id.imgWeight);
			this.googleFitCheckBox = (CheckBox) root.findViewById(R.id.chkboxGoogleFit);

			this.genderLayout = root.findViewById(R.id.genderLayout);
			this.genderSeparator = root.findViewById(R.id.genderSeperator);
			this.unitLayout = root.findViewById(R.id.unitLayout);

			// Caches each input's default background in a field.
			nameBackground = nameInput.getBackground();
			ageBackground = ageInput.getBackground();
			weightBackground = weightInput.getBackground();

			// The step indicator lives in the activity's layout and may be missing. When it is
			// present, it shows the first indicator image.
			ImageView indicator = (ImageView)
					getActivity().findViewById(R.id.imgRegistrationIndicator);
			if (null != indicator) {
				indicator.setVisibility(View.VISIBLE);
				indicator.setImageResource(R.drawable.registration_indicator_1);
			}
		}

		return view;
	}

	/**
	 * Saved state takes priority over the arguments, so a recreated fragment shows what was on
	 * screen. The class loader is set first so the Bundle can unparcel ProfileModel.
	 */
	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.setClassLoader(ProfileModel.class.getClassLoader());
			profile = savedInstanceState.getParcelable("profile_model");
		}
		else {
			Bundle args = getArguments();
			args.setClassLoader(ProfileModel.class.getClassLoader());
			profile = args.getParcelable("profile_model");
			new StringBuilder("name: ").append(profile.name);
			new StringBuilder("gender: ").append(profile.gender);
			new StringBuilder("weight: ").append(profile.height);
			new StringBuilder("mWeightFromGoogleFit: ").append(profile.useMetric);
			new StringBuilder("useGoogleFit: ").append(profile.isFlagged);
			new StringBuilder("age: ").append(profile.age);
			new StringBuilder("unit: ").append(profile.weight);
			new StringBuilder("error message: ").append(profile.errorMessage);
		}

		ProfileModel profile = this.profile;

		// A name of "-1" or an empty name counts as unset, and the field and icon keep their
		// defaults.
		if (!profile.name.equals("-1") && !TextUtils.isEmpty(profile.name)) {
			this.nameInput.setText(profile.name);
			this.nameIcon.setImageResource(R.drawable.profile_name);
		}
		setGender(profile.gender);

		if (profile.age != -1) {
			this.ageInput.setText(String.valueOf(profile.age));
			this.ageIcon.setImageResource(R.drawable.profile_age);
		}

		// The unit must be set before the weight is shown, because the unit chooses the conversion
		// below. profile.weight carries the unit code.
		setUnit(profile.weight);

		// profile.height holds the stored weight, and -1 means none. With unit 1 it is shown
		// through Units.toDisplayWeight; otherwise it is shown through UsUnits.getPoundsFromKg.
		if (profile.height != -1) {
			weightNotSet = false;
			if (unit == 1) {
				this.weightInput.setText(String.valueOf(Units.toDisplayWeight(profile.height)));
			}
			else {
				this.weightInput.setText(String.valueOf(UsUnits.getPoundsFromKg(profile.height)));
			}

			this.weightIcon.setImageResource(R.drawable.profile_weight);
		}

		this.weightFromGoogleFit = profile.useMetric;
		googleFitCheckBox.setChecked(profile.isFlagged);

		// A non-empty errorMessage, which goNext sets after failed validation, hides the header
		// and shows the message. Each field that fails its ProfileModel check then gets an error
		// hint, or a red switch background in the case of gender.
		boolean hasError = !TextUtils.isEmpty(profile.errorMessage);
		if (hasError) {
			String error = profile.errorMessage;

			if (headerView.getVisibility() != View.GONE) {
				headerView.setVisibility(View.GONE);
			}
			errorView.setText(error);
			if (errorView.getVisibility() != View.VISIBLE) {
				errorView.setVisibility(View.VISIBLE);
			}

			if (ProfileModel.isNameSet(profile.name)) {
				nameIcon.setImageResource(R.drawable.profile_name);
			}
			else {
				nameInput.setError(getString(R.string.register_name_error_empty));
			}

			if (ProfileModel.isGenderSet(profile.gender)) {
				setGender(profile.gender);
			}
			else {
				genderLayout.setBackgroundResource(R.drawable.switch_gender_bg_error);
				genderSeparator.setBackgroundColor(getResources().getColor(R.color.basic_red));
			}

			if (ProfileModel.isAgeValid(profile.age)) {
				ageIcon.setImageResource(R.drawable.profile_age);
			}
			else {
				ageInput.setError(getString(R.string.register_age_error_empty));
			}

			if (ProfileModel.isHeightValid(profile.height)) {
				weightIcon.setImageResource(R.drawable.profile_weight);
			}
			else {
				weightInput.setError(getString(R.string.register_weight_error_empty));
			}
		}

		// Listeners are attached only after the fields are filled, so the setText calls above do
		// not trigger the watchers.
		nameInput.addTextChangedListener(new NameTextWatcher(this));

		maleView.setOnClickListener(new GenderMaleClickListener(this));
		femaleView.setOnClickListener(new GenderFemaleClickListener(this));

		ageInput.addTextChangedListener(new AgeTextWatcher(this));
		weightInput.addTextChangedListener(new WeightTextWatcher(this));
		unitLayout.setOnClickListener(new UnitClickListener(this));

		// restrict name
		NameInputFilter nameFilter = new NameInputFilter(this);
		nameInput.setFilters(new InputFilter[] {
				nameFilter
		});

		// set listeners for next button on soft keyboard
		nameInput.setOnEditorActionListener(new NameEditorActionListener(this));
		ageInput.setOnEditorActionListener(new AgeEditorActionListener(this));
		weightInput.setOnEditorActionListener(new WeightEditorActionListener(this));

		googleFitCheckBox.setOnCheckedChangeListener(new GoogleFitCheckListener(this));

		// Age and weight focus listeners are added only when the device is not a tablet.
		if (!DeviceUtils.isTablet(getActivity())) {
			ageInput.setOnFocusChangeListener(new AgeFocusListener(this));
		}

		if (!DeviceUtils.isTablet(getActivity())) {
			weightInput.setOnFocusChangeListener(new WeightFocusListener(this));
		}

		// Focus goes to the header, so no input holds it when the step opens.
		headerView.requestFocus();

		// The client is only built here. connect is called from onActivityResult and disconnect
		// from onStop.
		fitClient = new GoogleApiClient.Builder(getActivity())
				.addApi(Fitness.HISTORY_API)
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
				.addConnectionCallbacks(new ConnectionCallbacksListener(this))
				.addOnConnectionFailedListener(new ConnectionFailedListener(this))
				.build();

		super.onActivityCreated(savedInstanceState);
	}

	@Override public void onActivityResult(final int requestCode,
	                                       final int resultCode,
	                                       final Intent data) {
		// For request code 38, RESULT_OK connects the client unless it is already connecting or
		// connected, and any other result unchecks the Google Fit box. Other request codes are
		// ignored.
		switch (requestCode) {
			case 38: {
				fitRequestPending = false;
				if (resultCode == Activity.RESULT_OK) {
					if (!fitClient.isConnecting() && !fitClient.isConnected()) {
						fitClient.connect();
					}
				}
				else {
					googleFitCheckBox.setChecked(false);
				}
			}
			break;
		}
	}

	@Override public final void saveProgress() {
		// Rebuilds the profile from the views and writes every setting only when
		// getValidationError returns empty. An invalid form stays in profile, but nothing is
		// stored. Unlike goNext, this method sends no unit-change notice and writes the unit last.
		this.profile = readProfileFromViews();

		if (TextUtils.isEmpty(this.profile.getValidationError(getActivity()))) {
			// always save changes of profile from register activity right away
			AppSettings.getInstance(getActivity()).setName(this.profile.name, true);
			AppSettings.getInstance(getActivity()).setGender(this.profile.gender, true);
			AppSettings.getInstance(getActivity()).setAge(this.profile.age, true);
			AppSettings.getInstance(getActivity()).setHeight(this.profile.height, true);
			WeightCalculator.calculate(getActivity(), CommonUtils.getCurrentUser(getActivity()),
			            this.profile.height, false,
			            this.profile.useMetric,
			            this.profile.birthDate, false, 0L,
			            false, 0L);
			AppSettings.getInstance(getActivity()).setUseMetric(this.profile.useMetric);
			AppSettings.getInstance(getActivity()).setUseGoogleFit(this.profile.isFlagged);
			AppSettings.getInstance(getActivity()).setWeightFromFit(this.profile.isFlagged);
			AppSettings.getInstance(getActivity()).setWeight(this.profile.weight, true);
		}
	}

	/**
	 * When validation fails, it asks navListener to show this step again carrying the error
	 * message and returns false. Otherwise it stores the profile, clears the error display, opens
	 * the lifestyle step and returns true.
	 */
	@Override public final boolean goNext() {
		DeviceUtils.hideKeyboard(getActivity(), this.nameInput);

		boolean nextStepPossible = false;

		this.profile = readProfileFromViews();
		String validationMessage = this.profile.getValidationError(getActivity());

		if (!TextUtils.isEmpty(validationMessage)) {
			profile.errorMessage = validationMessage;
			navListener.showProfileStep("RegisterProfile", profile);
		}
		else {
			// A unit change is announced only when three things hold: a unit was stored before
			// (not -1), the stored unit differs from the chosen code, and the stored name is not
			// "-1". The check runs before any setting below is written.
			if (AppSettings.getInstance(getActivity()).getUnit() != -1
			    && AppSettings.getInstance(getActivity()).getUnit() != profile.weight
			    && !AppSettings.getInstance(getActivity()).getName().equals("-1")) {
				FactorChooserListener.notifyUnitChanged(getActivity(), profile.weight);
			}
			AppSettings.getInstance(getActivity()).setName(profile.name, true);
			AppSettings.getInstance(getActivity()).setGender(profile.gender, true);
			AppSettings.getInstance(getActivity()).setAge(profile.age, true);
			AppSettings.getInstance(getActivity()).setHeight(profile.height, true);
			AppSettings.getInstance(getActivity()).setWeight(profile.weight, true);
			WeightCalculator.calculate(getActivity(),
			            CommonUtils.getCurrentUser(getActivity()), profile.height, false,
			            profile.useMetric,
			            profile.birthDate, false, 0L, false, 0L);
			AppSettings.getInstance(getActivity()).setUseMetric(profile.useMetric);
			AppSettings.getInstance(getActivity()).setUseGoogleFit(profile.isFlagged);
			AppSettings.getInstance(getActivity()).setWeightFromFit(profile.isFlagged);

			new StringBuilder("name: ").append(AppSettings.getInstance(getActivity()).getDisplayName());
			new StringBuilder("gender: ").append(AppSettings.getInstance(getActivity()).getGender());
			new StringBuilder("weight: ").append(AppSettings.getInstance(getActivity()).getWeight());
			new StringBuilder("age: ").append(AppSettings.getInstance(getActivity()).getAge());
			new StringBuilder("unit: ").append(AppSettings.getInstance(getActivity()).getUnit());

			// Clears an error display left over from an earlier failed attempt.
			if (headerView.getVisibility() != View.VISIBLE) {
				headerView.setVisibility(View.VISIBLE);
			}
			errorView.setText(null);
			if (errorView.getVisibility() != View.GONE) {
				errorView.setVisibility(View.GONE);
			}

			// The lifestyle step follows, with the lifestyle stored so far.
			navListener.showLifestyleStep("RegisterProfile",
			                                AppSettings.getInstance(getActivity())
					                      .getLifestyle());

			nextStepPossible = true;
		}

		return nextStepPossible;
	}

	/**
	 * Stores the gender and styles the two-part switch. A value of 2 highlights the male half and
	 * icon, 1 highlights the female half and icon, and an unset value clears both halves and shows
	 * the neutral icon. A set value also restores the normal background and white separator,
	 * undoing the red error look from onActivityCreated.
	 */
	void setGender(final int gender) {
		this.gender = gender;
		if (ProfileModel.isGenderSet(gender)) {
			genderLayout.setBackgroundResource(R.drawable.switch_gender_bg);
			genderSeparator.setBackgroundColor(getResources().getColor(R.color.basic_white));
			if (gender == 2) {
				this.maleView.setTextColor(getResources().getColor(R.color.bg_register_profile));
				this.femaleView.setTextColor(getResources().getColor(R.color.basic_white));

				this.maleView.setBackgroundResource(R.drawable.switch_gender_bg_left);
				this.femaleView.setBackgroundResource(R.color.transparent);

				this.genderIcon.setImageResource(R.drawable.profile_gender_male);
			}
			else if (gender == 1) {
				this.maleView.setTextColor(getResources().getColor(R.color.basic_white));
				this.femaleView.setTextColor(getResources().getColor(R.color.bg_register_profile));

				this.maleView.setBackgroundResource(R.color.transparent);
				this.femaleView.setBackgroundResource(R.drawable.switch_gender_bg_right);

				this.genderIcon.setImageResource(R.drawable.profile_gender_female);
			}
		}
		else {
			this.femaleView.setTextColor(getResources().getColor(R.color.basic_white));
			this.femaleView.setTextColor(getResources().getColor(R.color.basic_white));

			this.maleView.setBackgroundResource(R.color.transparent);
			this.femaleView.setBackgroundResource(R.color.transparent);

			this.genderIcon.setImageResource(R.drawable.profile_gender_none);
		}
	}

	/**
	 * Before storing, -1 is replaced by Logger.unitForLocale for the default locale. Unit 2
	 * highlights the US half of the switch, and every other value highlights the metric half.
	 */
	final void setUnit(int unit) {
		if (unit == -1) {
			unit = Logger.unitForLocale(Locale.getDefault());
		}

		this.unit = unit;
		if (unit == 2) {
			this.metricView.setTextColor(getResources().getColor(R.color.basic_white));
			this.usView.setTextColor(getResources().getColor(R.color.bg_register_profile));

			this.metricView.setBackgroundResource(R.color.transparent);
			this.usView.setBackgroundResource(R.drawable.switch_unit_bg_right);
		}
		else {
			this.metricView.setTextColor(getResources().getColor(R.color.bg_register_profile));
			this.usView.setTextColor(getResources().getColor(R.color.basic_white));

			this.metricView.setBackgroundResource(R.drawable.switch_unit_bg_left);
			this.usView.setBackgroundResource(R.color.transparent);
		}
	}

	/**
	 * Builds a new ProfileModel and also assigns it to profile, so a caller that needs a field of
	 * the old model, such as errorMessage, must copy it first.
	 */
	private ProfileModel readProfileFromViews() {
		this.profile = new ProfileModel();
		this.profile.name = String.valueOf(this.nameInput.getText());
		this.profile.gender = this.gender;
		// Any parse failure, such as an empty field, gives an age of -1, the unset value.
		try {
			this.profile.age = Integer.parseInt(String.valueOf(this.ageInput.getText()));
		}
		catch (Exception e) {
			this.profile.age = -1;
		}
		// profile.weight receives the unit code, and profile.height receives the converted weight.
		this.profile.weight = this.unit;
		// The weight is parsed as a whole number. For example, "70" with unit 1 goes through
		// Units.fromDisplayWeight, while "70.5" or an empty field fails parseInt and leaves -1.
		try {
			if (this.unit == 1) {
				this.profile.height = Units.fromDisplayWeight(Integer.parseInt(String.valueOf(this.weightInput
						                                                                               .getText())));
			}
			else {
				this.profile.height = Units.fromDisplayWeightImperial(Integer.parseInt(
						String.valueOf(this.weightInput.getText())));
			}
		}
		catch (Exception e) {
			this.profile.height = -1;
		}

		// The Google Fit weight flag, the timestamp and the checkbox state go into useMetric,
		// birthDate and isFlagged.
		this.profile.useMetric = weightFromGoogleFit;
		this.profile.birthDate = fitTimestamp;
		this.profile.isFlagged = googleFitCheckBox.isChecked();

		return this.profile;
	}
}
