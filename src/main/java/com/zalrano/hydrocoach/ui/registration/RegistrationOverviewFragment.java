/*
 * Final registration step. It shows the daily target with a Timer-driven animation and lets the
 * user fix a target through an activity result. On goNext it saves targets, lifestyle and an
 * amount row through the content provider, then asks the host to complete registration.
 * dailyTarget holds the value in use. The static dailyTargetIsStatic decides whether onStart
 * recomputes that value and how goNext splits it into parts.
 */
package com.zalrano.hydrocoach.ui.registration;

import com.zalrano.hydrocoach.util.account.UserAccounts;
import lib.time.core.Clock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.provider.DrinkContract;
import com.zalrano.hydrocoach.provider.HydrocoachProvider;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.util.AmountUtil;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.BottleSizeHelper;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;

import java.util.Timer;

public class RegistrationOverviewFragment extends Fragment implements RegistrationStep {

    TextView dailyTargetText;

    Button doneButton;
    ImageView editDailyTargetIcon;
    RelativeLayout editDailyTargetLayout;

    Button calculateButton;

    TextView communityText;

    /**
     * Value in use. It is set in onStart or from an activity result, and goNext stores it as the
     * amount.
     */
    int dailyTarget;

    /**
     * Static, so it is shared by every instance in the process. It is set to true only in
     * onActivityResult and is never reset here.
     */
    private static boolean dailyTargetIsStatic = false;

    /**
     * Created in each onStart and cancelled in onDestroy.
     */
    Timer timer = null;
    int animationStep = 0;

    OnRegistrationNavListener listener;

    // posts the next animation step to the UI thread
    static void postAnimationStep(RegistrationOverviewFragment fragment) {
        // Timer ticks run off the UI thread, so each step is posted to the UI thread. Once the
        // fragment is detached, getActivity is null and the tick does nothing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new AnimationStepRunnable(fragment));
        }
    }

    public RegistrationOverviewFragment() {}

    public static RegistrationOverviewFragment newInstance() {
        return new RegistrationOverviewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (OnRegistrationNavListener) activity;
        } catch (ClassCastException e) {
            // activity does not implement the interface we're trying to use
            throw new ClassCastException(activity.toString() + " must implement OnRegistrationNavListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration_overview, container, false);

        if (rootView == null) {
            return null;
        }

        dailyTargetText = (TextView) rootView.findViewById(R.id.txtDailyTargetAmount);

        doneButton = (Button) rootView.findViewById(R.id.btnDone);

        calculateButton = (Button) rootView.findViewById(R.id.btnCalculate);

        communityText = (TextView) rootView.findViewById(R.id.txtCommunity);

        editDailyTargetLayout = (RelativeLayout) rootView.findViewById(R.id.editDailyTarget);
        editDailyTargetIcon = (ImageView) rootView.findViewById(R.id.imgDailyTargetEditIcon);

        // Hidden only when the activity layout contains the indicator.
        final View registrationIndicator = getActivity().findViewById(R.id.imgRegistrationIndicator);
        if(registrationIndicator != null) {
            registrationIndicator.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All three listeners receive this fragment.
        doneButton.setOnClickListener(new OnDoneClickListener(this));

        calculateButton.setOnClickListener(new OnCalculateClickListener(this));

        editDailyTargetLayout.setOnClickListener(new OnDailyTargetClickListener(this));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further animation ticks after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public final void saveProgress() {
        // nothing to save in this step
    }

    @Override
    public final boolean goNext() {
        // The event label includes whether data input was skipped.
        AnalyticsTracker
                .forContext(getActivity())
                .sendEvent(
                        getString(R.string.registration_event_category),
                        getString(R.string.registration_finished_event_action),
                        getString(R.string.registration_event_finished_label) + " - data input skipped: " + AppSettings.from(getActivity()).isDataSkipped());

        int amount = dailyTarget;
        int weightAmount = 0;
        int lifestyleAmount = 0;

        // For a fixed target or skipped data, the weight part is the target divided by the
        // lifestyle's bottle factor, rounded to the nearest 10. Example: target 2500 with factor 2
        // gives 2500/2 = 1250, then round(125) * 10 = 1250. The lifestyle part is the remaining
        // 1250.
        if (dailyTargetIsStatic || AppSettings.from(getActivity()).isDataSkipped()) {
            // split the fixed daily target into weight and lifestyle parts
            int unitFactor = Math.round(dailyTarget / BottleSizeHelper.bottleFactor(AppSettings.from(HydrocoachProvider.getAppContext()).getLifestyle()) / 10f) * 10;

            weightAmount = unitFactor;
            lifestyleAmount = dailyTarget - unitFactor;
        } else {
            // Otherwise both parts are computed from the stored profile, and the lifestyle part is
            // derived from the weight part.
            weightAmount = TargetAmountCalculator.calculateWeightAmount(AppSettings.from(getActivity()).getGenderCode(), AppSettings.from(getActivity()).getAgeYears(), AppSettings.from(getActivity()).getWeightKg(), AppSettings.from(getActivity()).getHeightCm(), AppSettings.from(getActivity()).getUnitSystem());
            lifestyleAmount = TargetAmountCalculator.calculateLifestyleAmount(weightAmount, AppSettings.from(getActivity()).getLifestyle(), AppSettings.from(getActivity()).getUnitSystem());
        }

        // Stored targets are cleared before the new target, with bedtime and wake time, and the
        // lifestyle are saved for the account.
        TargetAmountCalculator.resetTargets(getActivity(), UserAccounts.getAccount(getActivity()));
        TargetAmountCalculator.saveTarget(getActivity(), UserAccounts.getAccount(getActivity()), AppSettings.from(getActivity()).getGenderCode(), false, AppSettings.from(getActivity()).getBedtimeMillis(), AppSettings.from(getActivity()).getWakeTimeMillis(), false, 0L, false, 0L);
        TargetAmountCalculator.saveLifestyle(getActivity(), UserAccounts.getAccount(getActivity()), AppSettings.from(getActivity()).getLifestyle(), false);

        // store the daily target amounts
        ContentValues values = new ContentValues();
        // The total is stored as dailyTarget. The weight and lifestyle parts are marked static
        // exactly when the target was fixed, and the weather part is always 0 and not static.
        values.put("amount", amount);
        values.put("weight_amount", weightAmount);
        values.put("weight_is_static", dailyTargetIsStatic);
        values.put("lifestyle_amount", lifestyleAmount);
        values.put("lifestyle_is_static", dailyTargetIsStatic);
        values.put("weather_amount", 0);
        values.put("weather_is_static", false);
        values.put("is_deleted", 0);
        values.put("client_created_at", UserAccounts.getAccount(getActivity()).getMin().getValue());
        getActivity().getContentResolver().insert(DrinkContract.CONTENT_URI, values);

        // Called only after the amount row has been inserted.
        listener.completeRegistration();

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recalculated from the current settings on every start, unless a fixed target was chosen.
        if (!dailyTargetIsStatic || dailyTarget == 0) {
            dailyTarget = TargetAmountCalculator.calculateDailyTarget(getActivity(), UserAccounts.getAccount(getActivity(), Clock.now()), AppSettings.from(getActivity()).getLifestyle(), AppSettings.from(getActivity()).getAgeYears(), AppSettings.from(getActivity()).getGenderCode(), AppSettings.from(getActivity()).getUnitSystem());
        }

        // hide the edit icon and disable editing
        editDailyTargetLayout.setClickable(false);
        editDailyTargetIcon.setVisibility(View.INVISIBLE);

        timer = new Timer();
        // The first tick comes after 200 ms, then one every 10 ms until the timer is cancelled.
        timer.scheduleAtFixedRate(new AnimationTimerTask(this), 200, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 37 with RESULT_OK and non-null data is handled, and only when the
        // static-amount extra is present.
        if (requestCode == 37 && resultCode == RegistrationActivity.RESULT_OK && data != null) {
            if (data.hasExtra("extra_key_daily_target_setup_static_ml")) {
                // Setting the flag keeps this value when onStart runs again, and it makes goNext
                // split the value instead of computing it from the profile.
                dailyTargetIsStatic = true;
                dailyTarget = data.getIntExtra("extra_key_daily_target_setup_static_ml", AmountUtil.defaultStaticAmount(AppSettings.from(getActivity()).getUnitSystem()));
                dailyTargetText.setText(Logger.formatAmount(dailyTarget, AppSettings.from(getActivity()).getUnitSystem()));
            }
        }
    }

}
