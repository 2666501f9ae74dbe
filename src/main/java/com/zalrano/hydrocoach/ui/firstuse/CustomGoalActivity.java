/*
 * Lets the user type a custom daily goal volume and returns it to the caller. onCreate builds two
 * AmountPickerConfig objects, hard limits and softer warning limits, and hands them to the
 * EditTextUnitSwitcher. The switcher then reports through the GoalPickerListener callbacks, most
 * of which log an analytics event and change the button text and background gradient. An accepted
 * amount is sent back with RESULT_OK as the value plus the unit's int. Back or a dismissed error
 * gives RESULT_CANCELED. The unit and a valid amount survive recreation through the saved instance
 * state.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import app.dispatch.SwitchRunnable;

import app.diary.DiaryPieClickHandler;

import app.elteren.pages.AmountPickerConfig;
import app.elteren.pages.GoalGradientUpdater;
import app.elteren.pages.GoalPickerListener;
import app.elteren.pages.GradientAnimationListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalrano.hydrocoach.R;

import java.util.ArrayList;

import app.analytics.AnalyticsHelper;

import units.UnitConverter;
import units.UnitType;

import base.CoreActivity;

public class CustomGoalActivity extends CoreActivity implements View.OnClickListener, GoalPickerListener {

	public EditTextUnitSwitcher unitSwitcher;
	public View containerView;
	/**
	 * Kept in step with the switcher through onUnitSelected so that onSaveInstanceState stores the
	 * unit the user last chose.
	 */
	public UnitType unit = UnitType.DEFAULT;
	public Button actionButton;

	/**
	 * animateColors starts each animation from these values and skips an end whose value already
	 * equals the target.
	 */
	public int topColor = -14059009;
	public int bottomColor = -14059009;

	/**
	 * The same keys serve as input extras, result extras and saved-state keys.
	 */
	public static final String EXTRA_VALUE = "customgoalactivity.value";
	public static final String EXTRA_UNIT = "customgoalactivity.unit";
	/**
	 * Callers use defaultValue - 1, that is -1, for "no amount", matching parseAmount's -1 for
	 * empty text so setAmount leaves the field blank.
	 */
	public static final int defaultValue = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_goal);

		unitSwitcher = findViewById(R.id.unitSwitcher);
		containerView = findViewById(R.id.container);
		actionButton = findViewById(R.id.action_button);
		actionButton.setOnClickListener(this);

		applyInsets(containerView);
		findViewById(R.id.back_button).setOnClickListener(new DiaryPieClickHandler(this, 1));

		// Unit precedence: saved state, then the intent extra, then UnitConverter.current().
		UnitType defaultUnit = UnitConverter.current();
		Intent intent = getIntent();
		if (intent != null) {
			defaultUnit = UnitType.fromValue(intent.getIntExtra(EXTRA_UNIT, defaultUnit.value));
		}

		if (savedInstanceState != null) {
			unit = UnitType.fromValue(Integer.valueOf(savedInstanceState.getInt(EXTRA_UNIT, defaultUnit.value)));
		}
		else {
			unit = defaultUnit;
		}

		// With no extra and no saved value this is -1, and setAmount finds the empty field already
		// parses to -1, so nothing is written.
		int value = intent != null ? intent.getIntExtra(EXTRA_VALUE, defaultValue - 1) : defaultValue - 1;
		if (savedInstanceState != null) {
			// The saved value comes from getValidAmount, so an out-of-range entry such as 5 ml is
			// stored as -1 and comes back as an empty field.
			value = savedInstanceState.getInt(EXTRA_VALUE, value);
		}

		// Primary limits: an amount outside them gets a blocking error in validate. The minimum is
		// 10 ml or 1 fl oz; the upper bound is checked against maxLimit().
		AmountPickerConfig goalLimits = new AmountPickerConfig();
		goalLimits.unit = unit;
		goalLimits.metricMaximum = 9000;
		goalLimits.usMaximum = 300;
		goalLimits.metricMinimum = 10;
		goalLimits.usMinimum = 1;
		goalLimits.emptyMessage = getString(R.string.amount_picker_limit_requirement_empty);
		String overMaxMessage = getString(R.string.amount_picker_limit_requirement_max);
		// Formatted messages go through String.format with the breached limit; unformatted ones
		// are shown as-is.
		goalLimits.overMaxFormatted = true;
		goalLimits.overMaxMessage = overMaxMessage;
		String underMinMessage = getString(R.string.amount_picker_limit_requirement_min);
		goalLimits.underMinFormatted = true;
		goalLimits.underMinMessage = underMinMessage;

		// Secondary limits: an amount inside the primary range but outside these gets a warning,
		// and confirming the same warning again accepts it.
		AmountPickerConfig warningLimits = new AmountPickerConfig();
		warningLimits.unit = unit;
		warningLimits.metricMaximum = 4000;
		warningLimits.usMaximum = 130;
		warningLimits.metricMinimum = 1000;
		warningLimits.usMinimum = 30;
		warningLimits.emptyMessage = getString(R.string.amount_picker_limit_requirement_empty);
		String overMaxLoggedMessage = getString(R.string.amount_picker_limit_requirement_max_logged);
		warningLimits.overMaxFormatted = false;
		warningLimits.overMaxMessage = overMaxLoggedMessage;
		String underMinLoggedMessage = getString(R.string.amount_picker_limit_requirement_min_logged);
		warningLimits.underMinFormatted = false;
		warningLimits.underMinMessage = underMinLoggedMessage;

		// mode 2: volume input with ML / FL OZ switch
		unitSwitcher.setup(unit, value, 2, goalLimits, warningLimits, this);

		AnalyticsHelper.initInstance(this).logEvent(null, "custom_goal_opened");

		// Same target colours as onPageSelected, the neutral state restored after a message
		// clears.
		animateColors(-14059009, -16731905);
		unitSwitcher.postDelayed(new SwitchRunnable(this, 2), 500L);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_UNIT, unit.value);
		if (unitSwitcher != null) {
			outState.putInt(EXTRA_VALUE, unitSwitcher.getValidAmount());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_button) {
			// The first press on a new error or warning shows it. The same error again cancels
			// through onPickerDismissed, and an accepted amount finishes through onAgeSelected.
			unitSwitcher.validate(true);
		}
	}

	@Override
	public final void onBackPressed() {
		unitSwitcher.hideKeyboard();
		// Set before super so the caller receives a cancel, not a stale result.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	// GoalPickerListener callbacks

	@Override
	public final void onNextPressed() {

	}

	@Override
	public final void onAgeSelected(int value, UnitType unit) {
		// The value is returned in the unit it was entered in and is not converted to millilitres.
		logGoal(value, unit, "custom_goal_finished");
		unitSwitcher.hideKeyboard();

		Intent intent = new Intent();
		intent.putExtra(CustomGoalActivity.EXTRA_VALUE, value);
		intent.putExtra(CustomGoalActivity.EXTRA_UNIT, unit.value);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onValueChanged(int value, UnitType unit) {
		// Reached when a warning is first shown; pressing NEXT with the same amount accepts it.
		logGoal(value, unit, "custom_goal_warning_shown");
		actionButton.setText(getString(R.string.next_button).toUpperCase());
		animateColors(-37632, -15360);
	}

	@Override
	public final void onValueUpdated(int value, UnitType unit) {
		// Reached when an error is first shown; pressing again with the same input ends in
		// onPickerDismissed, hence the cancel label.
		logGoal(value, unit, "custom_goal_error_shown");
		actionButton.setText(getString(android.R.string.cancel).toUpperCase());
		animateColors(-49920, -59580);
	}

	@Override
	public final void onPickerScrolled(int value, UnitType unit) {
		// Reached only when a warned amount is confirmed a second time, just before onAgeSelected.
		logGoal(value, unit, "custom_goal_finish_with_warning");
	}

	@Override
	public final void onUnitSelected(UnitType unit) {
		AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("unit", AnalyticsHelper.unitName(unit, "empty"));
		analytics.logEvent(bundle, "custom_goal_unit_changed");
		// Runs before the switcher applies the new unit.
		this.unit = unit;
	}

	@Override
	public final void onPageSelected() {
		// Called when an edit or unit change clears a shown message, restoring the confirm label
		// and neutral gradient.
		actionButton.setText(getString(R.string.confirm_button).toUpperCase());
		animateColors(-14059009, -16731905);
	}

	@Override
	public final void onPickerDismissed(int value, UnitType unit) {
		logGoal(value, unit, "custom_goal_canceled");
		unitSwitcher.hideKeyboard();
		setResult(RESULT_CANCELED);
		finish();
	}

	// Internal

	// Logs the goal in milliliters together with its formatted text and unit.
	private void logGoal(int value, UnitType unit, String event) {
		// US amounts are converted with UnitConverter.toMilliliters; other units are taken as
		// millilitres already.
		AnalyticsHelper analytics = AnalyticsHelper.initInstance(this);
		long goalMl;
		if (unit == UnitType.US) {
			goalMl = UnitConverter.toMilliliters(value);
		} else {
			goalMl = value;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("goal_ml", goalMl);
		// The product is computed in long: 9000 ml times 1000000 is 9e9, beyond int range.
		bundle.putString("goal_formatted", analytics.formatGoal(unit, goalMl * 1000000L));
		bundle.putString("unit", AnalyticsHelper.unitName(unit, "empty"));
		analytics.logEvent(bundle, event);
	}

	/**
	 * Builds one ArgbEvaluator animator per gradient end whose colour differs from its target and
	 * plays them together over 750 ms. If both ends already match, nothing starts.
	 */
	public final void animateColors(int topColor, int bottomColor) {
		ArrayList<Animator> animators = new ArrayList<>();

		if (this.topColor != topColor) {
			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), this.topColor, topColor);
			colorAnimation.addUpdateListener(new GoalGradientUpdater(this, 0));
			animators.add(colorAnimation);
		}

		if (this.bottomColor != bottomColor) {
			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), this.bottomColor, bottomColor);
			colorAnimation.addUpdateListener(new GoalGradientUpdater(this, 1));
			animators.add(colorAnimation);
		}

		if (animators.size() > 0) {
			AnimatorSet animatorSet = new AnimatorSet();
			// The listener gets the targets in bottom, top order.
			animatorSet.addListener(new GradientAnimationListener(this, bottomColor, topColor, 0));
			animatorSet.playTogether(animators);
			animatorSet.setDuration(750L);
			animatorSet.start();
		}
	}
}
