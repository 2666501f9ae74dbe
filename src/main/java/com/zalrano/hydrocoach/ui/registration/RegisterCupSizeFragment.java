/*
 * Registration step that shows the current default cup with its volume and icon. It also shows how
 * many reminders the daily intake goal would need with that cup and at what interval. onCreateView
 * wires the views and calls updateDisplay with the cup values stored in AppSettings for the saved
 * weight. Taps on the cup are handled by CupSizeClickListener. A picked size comes back through
 * selectCupSize, which stores it as the default and reuses onActivityResult with request code 27
 * to refresh the display and reset the intake cache. goNext always moves on to the overview step,
 * and saveProgress stores nothing.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.DurationFormatter;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.cup.CupIcons;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;

import org.joda.time.LocalDate;

public class RegisterCupSizeFragment extends Fragment implements RegistrationStep {

    public static RegisterCupSizeFragment newInstance() {
        return new RegisterCupSizeFragment();
    }

    private TextView cupSizeText;
    private TextView intervalText;
    private TextView remindersCountText;
    private View cupSizeWrapper;
    private OnRegistrationNavListener navListener;
    private int weight;

    /**
     * The host activity must implement OnRegistrationNavListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            navListener = (OnRegistrationNavListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRegistrationNavListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_register_cupsize, container, false);
        if (view != null) {
            // Weight is read once here and reused for volume formatting, the icon and the cup
            // lookups, so a later weight change shows only after the view is recreated.
            weight = AppSettings.getInstance(getActivity()).getWeight();
            cupSizeWrapper = view.findViewById(R.id.cupSizeWrapper);
            cupSizeWrapper.setVisibility(View.VISIBLE);
            cupSizeText = (TextView) view.findViewById(R.id.txtCupSize);
            cupSizeText.setVisibility(View.VISIBLE);
            remindersCountText = (TextView) view.findViewById(R.id.txtRemindingsCount);
            remindersCountText.setVisibility(View.VISIBLE);
            intervalText = (TextView) view.findViewById(R.id.txtRemindingsTimeInterval);
            intervalText.setVisibility(View.VISIBLE);
            // The progress indicator belongs to the activity's layout, not to this fragment's
            // view, so it is looked up on the activity and may be absent.
            ImageView indicatorImg = (ImageView) getActivity().findViewById(
                    R.id.imgRegistrationIndicator);
            if (indicatorImg != null) {
                indicatorImg.setVisibility(View.VISIBLE);
                indicatorImg.setImageResource(R.drawable.registration_indicator_4);
            }

            // The cup index goes into updateDisplay's style parameter and the cup style into
            // material; they reach CupIcons.getCupDrawable in those positions.
            updateDisplay(AppSettings.getInstance(getActivity()).getCupSize(weight),
                    AppSettings.getInstance(getActivity()).getCupShape(),
                    AppSettings.getInstance(getActivity()).getCupColor(),
                    AppSettings.getInstance(getActivity()).getCupIndex(weight),
                    AppSettings.getInstance(getActivity()).getCupStyle());


            cupSizeWrapper.setOnClickListener(new CupSizeClickListener(this));

        }

        return view;
    }

    private void updateDisplay(int cupSize, int cupShape, int color, int style, int material) {
        cupSizeText.setText(Logger.formatVolume(cupSize, weight));

        cupSizeText.setCompoundDrawablesWithIntrinsicBounds(null,
                CupIcons.getCupDrawable(getActivity(), weight, cupShape, color, style,
                        cupSize, true, material), null, null);

        // The goal uses lifestyle, age, height and weight read fresh from AppSettings, not the
        // weight field cached in onCreateView.
        int intakeGoal = TargetAmountCalculator.calculateTargetAmount(getActivity(),
                UserAccounts.getCurrentAccount(getActivity(), LocalDate.now()),
                AppSettings.getInstance(getActivity()).getLifestyle(),
                AppSettings.getInstance(getActivity()).getAge(),
                AppSettings.getInstance(getActivity()).getHeight(),
                AppSettings.getInstance(getActivity()).getWeight());

        // The reminder count depends on the goal and the cup size, and the interval is derived
        // from that count. A different cup therefore changes both displayed values.
        int remindersCount = DrinkReminderUtils
                .getReminderCount(intakeGoal, cupSize);

        long reminderInterval = DrinkReminderUtils
                .getReminderIntervalMillis(getActivity(), cupSize,
                        remindersCount, intakeGoal);

        // The format strings take an integer count and a duration text from DurationFormatter,
        // respectively.
        remindersCountText.setText(String.format(
                getString(R.string.register_default_volume_description_notification_count),
                remindersCount));
        intervalText.setText(String.format(
                getString(R.string.register_default_volume_description_notification_interval),
                DurationFormatter.format(reminderInterval)));
    }

    /**
     * Stores current progress, e.g. selected date, time, lifestyle etc.
     */
    @Override
    public final void saveProgress() {

    }

    /**
     * Navigates to next registration step.
     *
     * @return True if navigation to next step was successful,
     * otherwise False.
     */
    @Override
    public final boolean goNext() {
        // Always succeeds; the tag tells the listener which step is being left.
        navListener.showOverviewStep("RegisterCupSize");
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK triggers a refresh. The Intent is never read,
        // which lets selectCupSize pass null.
        if (27 == requestCode && Activity.RESULT_OK == resultCode) {

            updateDisplay(AppSettings.getInstance(getActivity()).getCupSize(weight),
                    AppSettings.getInstance(getActivity()).getCupShape(),
                    AppSettings.getInstance(getActivity()).getCupColor(),
                    AppSettings.getInstance(getActivity()).getCupIndex(weight),
                    AppSettings.getInstance(getActivity()).getCupStyle());

            // A fresh map replaces the cached intake state, so entries computed before the cup
            // change are not reused.
            IntakeStateCache.getInstance().cache = new androidx.collection.ArrayMap<>();
        }
    }

    /**
     * The cup size picked in the cup size dialog becomes the default cup, and the display is
     * refreshed as after the default cup chooser.
     */
    void selectCupSize(int id, int amount) {
        AccountPreferences.getInstance(getActivity()).setDefaultCupSizeId(String.valueOf(id), true);
        AccountPreferences.getInstance(getActivity()).setDefaultCupSizeAmount(amount, true);
        // Goes through the result path so the refresh and cache reset happen the same way as after
        // the default cup chooser.
        onActivityResult(27, Activity.RESULT_OK, null);
    }
}
