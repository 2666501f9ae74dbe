/*
 * Intro step of registration. It shows start and skip buttons that fade in on each start and hides
 * the activity's step indicator. It reaches the host through the OnRegistrationNavListener cast in
 * onAttach. goNext clears the initialized flag and moves to the profile step, passing a model
 * built from the current settings.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.AnimationUtils;

public class RegistrationFirstFragment extends Fragment implements RegistrationStep {

    /**
     * Found in onCreateView. Its listener is set in onActivityCreated and its fade-in runs in
     * onStart, so both depend on the view having been created.
     */
    private Button startButton;

    private Button skipButton;

    /**
     * Set in onAttach and null before it. goNext relies on it.
     */
    OnRegistrationNavListener listener;

    public RegistrationFirstFragment() { }

    public static RegistrationFirstFragment newInstance() {
        return new RegistrationFirstFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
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
        View rootView = inflater.inflate(R.layout.fragment_register_first, container, false);

        // Without a view none of the buttons exist, and nothing else is set up.
        if (rootView == null) {
            return null;
        }

        startButton = (Button) rootView.findViewById(R.id.btnStart);
        skipButton = (Button) rootView.findViewById(R.id.btnSkip);

        // The indicator lives in the activity layout and is hidden only if that layout contains
        // it.
        final View registrationIndicator = getActivity().findViewById(R.id.imgRegistrationIndicator);
        if(registrationIndicator != null) {
            registrationIndicator.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both listeners receive this fragment.
        startButton.setOnClickListener(new OnStartClickListener(this));
        skipButton.setOnClickListener(new OnSkipClickListener(this));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void saveProgress() {
        // nothing to save in this step
    }

    @Override
    public final boolean goNext() {
        // Clears the initialized flag, which saveDefaultsAndShowOverview sets to true on the skip
        // path.
        AppSettings.from(getActivity()).setInitialized(false);
        // This step's own tag is passed as the old tag so that replaceStep removes this fragment.
        listener.showProfileStep("RegistrationFirst", new ProfileModel(AppSettings.from(getActivity())));

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The delays stagger the fades: 200 ms for start, 400 ms for skip.
        AnimationUtils.fadeIn(startButton, 200L);
        AnimationUtils.fadeIn(skipButton, 400L);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
