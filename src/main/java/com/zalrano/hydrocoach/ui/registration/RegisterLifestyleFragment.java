/*
 * Registration step where the user picks one of four activity levels, shown as tappable rows. The
 * level is coded 10, 20, 30 or 40. It comes from the "lifestyle_bundle_arg" argument or the saved
 * state and is kept in the lifestyle field, and selectLifestyle highlights the matching row. Each
 * of the four click listeners receives this fragment. goNext stores the level, recomputes the
 * intake target and opens the reminding-times step with a SleepingTimeModel built from
 * AppSettings; saveProgress only stores the level. In both, -1 counts as no choice and stops them.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;

public class RegisterLifestyleFragment extends Fragment implements RegistrationStep {

    /**
     * The level travels in the fragment arguments so the framework can recreate the fragment with
     * it; onActivityCreated reads it on first creation.
     */
    public static RegisterLifestyleFragment newInstance(int lifestyle) {
        RegisterLifestyleFragment fragment = new RegisterLifestyleFragment();
        Bundle args = new Bundle();
        args.putInt("lifestyle_bundle_arg", lifestyle);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView headerText;
    private View inactiveLayout;
    private View normalLayout;
    private View activeLayout;
    private View veryActiveLayout;
    private ImageView inactiveImage;
    private ImageView normalImage;
    private ImageView activeImage;
    private ImageView veryActiveImage;
    private TextView inactiveText;
    private TextView normalText;
    private TextView activeText;
    private TextView veryActiveText;
    private OnRegistrationNavListener navListener;
    private int lifestyle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnRegistrationNavListener; otherwise attaching
            // fails with a ClassCastException naming it.
            navListener = (OnRegistrationNavListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRegistrationNavListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_register_lifestyle, container, false);
        if (view != null) {

            // selectLifestyle and the listeners rely on the four row layouts found here, so
            // onCreateView must have run before onActivityCreated uses them.
            headerText = (TextView) view.findViewById(R.id.txtHeader);
            inactiveLayout =  view.findViewById(R.id.inactiveLayout);
            normalLayout =  view.findViewById(R.id.normalLayout);
            activeLayout =  view.findViewById(R.id.activeLayout);
            veryActiveLayout =  view.findViewById(R.id.veryActiveLayout);
            inactiveImage = (ImageView) view.findViewById(R.id.imgInactive);
            normalImage = (ImageView) view.findViewById(R.id.imgNormal);
            activeImage = (ImageView) view.findViewById(R.id.imgActive);
            veryActiveImage = (ImageView) view.findViewById(R.id.imgVeryActive);
            inactiveText = (TextView) view.findViewById(R.id.txtInactive);
            normalText = (TextView) view.findViewById(R.id.txtNormal);
            activeText = (TextView) view.findViewById(R.id.txtActive);
            veryActiveText = (TextView) view.findViewById(R.id.txtVeryActive);

            ImageView indicatorImg = (ImageView) getActivity().findViewById(
                    R.id.imgRegistrationIndicator);
            if (indicatorImg != null) {
                indicatorImg.setVisibility(View.VISIBLE);
                indicatorImg.setImageResource(R.drawable.registration_indicator_2);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments, so a choice survives recreation; for
        // example, opened with 20 and then switched to 40, the fragment comes back with 40.
        if (savedInstanceState != null) {
            lifestyle = savedInstanceState.getInt("lifestyle_bundle_arg");
        } else {
            Bundle args = getArguments();
            // Bundle.getInt returns 0 for a missing key, which matches no switch case, so no row
            // would be highlighted.
            lifestyle = args.getInt("lifestyle_bundle_arg");
            new StringBuilder("lifestyle: ").append(lifestyle);
        }

        // The highlight is applied before the click listeners are attached, so the restored or
        // initial choice shows at once.
        selectLifestyle(lifestyle);

        inactiveLayout.setOnClickListener(new InactiveClickListener(this));
        normalLayout.setOnClickListener(new NormalClickListener(this));
        activeLayout.setOnClickListener(new ActiveClickListener(this));
        veryActiveLayout.setOnClickListener(new VeryActiveClickListener(this));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Uses the same key as the argument, so onActivityCreated reads either source with one
        // key.
        outState.putInt("lifestyle_bundle_arg", lifestyle);

        super.onSaveInstanceState(outState);
    }

    /**
     * Stores current progress, e.g. selected date, time, lifestyle etc.
     */
    @Override
    public final void saveProgress() {
        // With -1 nothing has been chosen, and nothing is written.
        if (lifestyle != -1) {
            AppSettings.getInstance(getActivity()).setLifestyle( lifestyle, true );
            new StringBuilder("lifestyle: ").append(AppSettings.getInstance(getActivity()).getLifestyle());
        }
    }

    /**
     * Saves progress and navigates to next registration step.
     *
     * @return True if navigation to next step was successful,
     * otherwise False.
     */
    @Override
    public final boolean goNext() {
        boolean result = false;

        if (lifestyle != -1) {
            AppSettings.getInstance(getActivity()).setLifestyle( lifestyle, true );
            // The intake target is recomputed right after the new level is stored, before moving
            // on.
            TargetAmountCalculator.calculateTargetAmount(getActivity(),
                    UserAccounts.getCurrentAccount( getActivity() ),
                    lifestyle, false);
            new StringBuilder("lifestyle: ").append(AppSettings.getInstance(getActivity()).getLifestyle());
            // The next step gets a SleepingTimeModel read from the current AppSettings, plus this
            // step's tag.
            navListener.showRemindingTimesStep("RegisterLifestyle",
                    new SleepingTimeModel( AppSettings.getInstance(getActivity()) ) );
            result = true;
        }
        // Stays false when no level is chosen, so the caller knows no navigation happened.
        return result;
    }

    /**
     * Highlights exactly one row for 10, 20, 30 or 40 and none for any other value. For example,
     * 30 colours activeLayout and leaves the other three with the selector background. It also
     * records the value, so later saves and navigation use it.
     */
    final void selectLifestyle(int lifestyle)
    {
        this.lifestyle = lifestyle;

        // All rows are reset first because setBackgroundColor replaces the selector drawable;
        // without the reset, a previously chosen row would stay highlighted.
        inactiveLayout.setBackgroundResource(R.drawable.selector_action_registration);
        normalLayout.setBackgroundResource(R.drawable.selector_action_registration);
        activeLayout.setBackgroundResource(R.drawable.selector_action_registration);
        veryActiveLayout.setBackgroundResource(R.drawable.selector_action_registration);

        switch (lifestyle)
        {
            case 10:
                inactiveLayout.setBackgroundColor(getResources().getColor(R.color.basic_white_trans_10));
                break;
            case 20:
                normalLayout.setBackgroundColor(getResources().getColor(R.color.basic_white_trans_10));
                break;
            case 30:
                activeLayout.setBackgroundColor(getResources().getColor(R.color.basic_white_trans_10));
                break;
            case 40:
                veryActiveLayout.setBackgroundColor(getResources().getColor(R.color.basic_white_trans_10));
                break;
        }
    }
}
