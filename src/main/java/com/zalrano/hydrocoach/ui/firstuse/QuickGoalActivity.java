/*
 * Runs the quick goal step. Two buttons start the calculator or the custom-amount screen for a
 * result, and the chosen unit travels to them and back. A custom amount is converted to
 * micro-millilitres and passed to saveGoal, which locks the buttons and waits for the auth state.
 * The saving, paused and returnToMain flags are shared with the handler and listener classes that
 * finish the save, and onResume is where the activity leaves once returnToMain is set. onDestroy
 * detaches a database listener that is still pending.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import app.diary.RealtimeListener;
import app.elteren.pages.QuickGoalAuthHandler;
import app.prefs2.AppPreferences;
import base.CoreActivity;
import units.UnitConverter;
import units.UnitType;

/**
 * Asks a new user for the daily goal: the goal calculator (ElteRenActivity, which saves the goal
 * it computes itself) or an amount of the user's own (CustomGoalActivity). An own amount is saved
 * through QuickGoalAuthHandler once the user is known; when the user's target is stored,
 * RealtimeListener kind 10 sets returnToMain, first use is complete and the subscription offer
 * opens, which goes on to the main screen.
 */
public class QuickGoalActivity extends CoreActivity implements View.OnClickListener {

    public static int defaultValue;

    /**
     * Request codes for the two child screens; onActivityResult tells their results apart by them.
     */
    public static final int REQUEST_CALCULATOR = 10580;
    public static final int REQUEST_CUSTOM_GOAL = 10581;

    public UnitType unit;
    public View container;
    public ProgressBar progress;
    public Button calculatorButton;
    public Button customButton;
    /** True from the tap that saves a goal until it is stored or failed. */
    public boolean saving = false;
    /**
     * True between onPause and onResume; this class only writes it.
     */
    public boolean paused = false;
    /** Set once the goal is stored; the next screen opens while the activity is resumed. */
    public boolean returnToMain = false;
    /** The load of the user's target and its listener, while a goal is being saved. */
    public Query calcHelper = null;
    /**
     * Kept with calcHelper so onDestroy removes exactly this listener from that query.
     */
    public RealtimeListener pendingCallback = null;

    /**
     * Makes the buttons usable again and hides the progress, after a save failed.
     */
    public static void enableAllButtons(QuickGoalActivity activity) {
        // Does not clear saving; also used by onCreate to set the idle state.
        activity.progress.setVisibility(View.GONE);
        activity.calculatorButton.setEnabled(true);
        activity.customButton.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_goal);
        container = findViewById(R.id.quickgoal_container);
        progress = findViewById(R.id.quickgoal_progress);
        calculatorButton = findViewById(R.id.quickgoal_calculator);
        customButton = findViewById(R.id.quickgoal_custom);
        calculatorButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        applyInsets(container);

        // Order of precedence for the unit: the current setting, then the launching Intent's
        // extra, then the saved state, each later source overriding the earlier.
        unit = UnitConverter.current();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("quickgoal.unit")) {
            unit = UnitType.fromValue(intent.getIntExtra("quickgoal.unit", unit.value));
        }
        // After recreation the saved unit wins, including a unit a child screen changed since
        // launch.
        if (savedInstanceState != null) {
            unit = UnitType.fromValue(savedInstanceState.getInt("quickgoal.unit", unit.value));
        }
        enableAllButtons(this);
    }

    @Override
    public void onClick(View v) {
        // While a goal is being saved, taps on either button are ignored, even if the button is
        // still enabled.
        if (saving) {
            return;
        }
        int id = v.getId();
        if (id == R.id.quickgoal_calculator) {
            Intent intent = new Intent(this, ElteRenActivity.class);
            // The current unit goes to both child screens and may come back changed.
            intent.putExtra("goal_calc_unit", unit.value);
            intent.putExtra("goal_calc_use_gender", false);
            startActivityForResult(intent, REQUEST_CALCULATOR);
        } else if (id == R.id.quickgoal_custom) {
            Intent intent = new Intent(this, CustomGoalActivity.class);
            intent.putExtra(CustomGoalActivity.EXTRA_UNIT, unit.value);
            startActivityForResult(intent, REQUEST_CUSTOM_GOAL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing, not even the unit.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CALCULATOR) {
            // The calculator left from its first page: only the unit the user chose there comes back.
            unit = UnitType.fromValue(data.getIntExtra("goal_calc_unit", unit.value));
        } else if (requestCode == REQUEST_CUSTOM_GOAL) {
            // -1 marks a missing value; zero and negative amounts are rejected too, so no save
            // starts.
            int value = data.getIntExtra(CustomGoalActivity.EXTRA_VALUE, -1);
            if (value <= 0) {
                return;
            }
            // For metric units, a value of 2500 becomes 2500 * 1000000L = 2,500,000,000
            // micro-millilitres. The long literal matters: as int arithmetic, 2500 * 1000000 would
            // overflow past 2,147,483,647. US values go through UnitConverter.fromUsValue instead.
            unit = UnitType.fromValue(data.getIntExtra(CustomGoalActivity.EXTRA_UNIT, unit.value));
            // The amount comes back in the unit's whole millilitres or fluid ounces.
            saveGoal(unit == UnitType.US ? UnitConverter.fromUsValue(value) : value * 1000000L);
        }
    }

    /**
     * Saves the goal (an amount, micro-millilitres) once the signed-in user is known.
     */
    public final void saveGoal(long goal) {
        // saving is set first, so onClick rejects every further tap from here on.
        saving = true;
        progress.setVisibility(View.VISIBLE);
        calculatorButton.setEnabled(false);
        customButton.setEnabled(false);
        // The save itself is done by QuickGoalAuthHandler. FirebaseAuth notifies a newly added
        // auth state listener of the current state, so the handler also runs when the user is
        // already signed in.
        FirebaseAuth.getInstance().addAuthStateListener(new QuickGoalAuthHandler(this, goal));
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The goal was stored while the activity was paused: go on now.
        if (returnToMain) {
            // First use is marked complete before the next screen starts; finish removes this
            // step, so going back does not return to it.
            AppPreferences.getInstance(this).completeFirstUse();
            Intent intent = SubscribeActivity.createIntent(this, 1, 13);
            intent.setFlags(0x10008000);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the unit survives recreation; saving and returnToMain are not written to the
        // bundle.
        outState.putInt("quickgoal.unit", unit.value);
    }

    @Override
    public void onDestroy() {
        // Removal needs both references. Clearing them afterwards stops the same listener being
        // detached twice.
        if (calcHelper != null && pendingCallback != null) {
            calcHelper.removeEventListener(pendingCallback);
            calcHelper = null;
            pendingCallback = null;
        }
        super.onDestroy();
    }
}
