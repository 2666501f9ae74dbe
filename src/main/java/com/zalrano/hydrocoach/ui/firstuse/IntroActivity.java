/*
 * Shows the first-use intro: two buttons and a progress bar, with each button and the sign-in
 * result handed to listener and handler classes by a numeric kind. showProgress and hideProgress
 * switch the progress bar and both buttons together, so a running action cannot be started twice.
 * The paused flag decides whether onResume may reset that state. The sign-in launcher is created
 * in a field initializer, so it exists before onCreate, and its result goes to IntroHandler kind
 * 0.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.zalrano.hydrocoach.R;

import java.util.Arrays;

import app.elteren.pages.IntroClickListener;
import app.elteren.pages.IntroHandler;
import app.handlers.MixedTaskHandler;
import base.CoreActivity;
import units.UnitConverter;
import units.UnitType;

/**
 * The intro: the first screen of a fresh install, and the screen the gate sends a user without a
 * session to. "Get started" signs in anonymously (IntroClickListener kind 0, IntroHandler kind 1);
 * "Sign in" opens the sign-in screen (IntroClickListener kind 1), whose result IntroHandler handles.
 * After the consent form, an anonymous start goes on to the quick goal, a sign-in to the initial sync.
 */
public class IntroActivity extends CoreActivity {

    public static int defaultValue;

    /**
     * The intro's views.
     */
    public static final class Binding {
        /**
         * Filled once in onCreate from the layout. showProgress and hideProgress read every field,
         * so neither may run before onCreate.
         */
        public final ConstraintLayout container;
        public final ProgressBar progress;
        public final Button startButton;
        public final Button signInButton;

        public Binding(ConstraintLayout container, ProgressBar progress, Button startButton, Button signInButton) {
            this.container = container;
            this.progress = progress;
            this.startButton = startButton;
            this.signInButton = signInButton;
        }
    }

    /**
     * Null until onCreate assigns it.
     */
    public Binding binding;
    /** Shows the consent form (if one is needed) before a signed-in user goes on. */
    public MixedTaskHandler authHelper;
    /** The unit the quick goal starts with. */
    public UnitType unit;
    /** Set once a sign-in succeeded: the progress stays shown until the next screen opens. */
    public boolean paused = false;
    /** Registered before the activity starts, as activity result launchers must be. */
    public final ActivityResultLauncher<Intent> signInLauncher =
            registerForActivityResult(new FirebaseAuthUIActivityResultContract(), new IntroHandler(this, 0));

    /**
     * Returns an explicit Intent for this activity, built from the caller's context.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        // The intro starts a new task: nothing behind it is left to go back to.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * The sign-in screen (email or Google). An anonymous user who signs in is upgraded, so the
     * data of the anonymous start is kept.
     */
    public static Intent createSignInIntent(Context context) {
        // Builds a new sign-in Intent on every call; the provider list is fixed to email and
        // Google.
        return AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(Arrays.asList(
                        new AuthUI.IdpConfig.EmailBuilder().build(),
                        new AuthUI.IdpConfig.GoogleBuilder().build()))
                .enableAnonymousUsersAutoUpgrade()
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // The casts rely on these layout ids having these view types; a mismatch fails here with a
        // ClassCastException when the activity is created.
        binding = new Binding(
                (ConstraintLayout) findViewById(R.id.intro_container),
                (ProgressBar) findViewById(R.id.intro_progress),
                (Button) findViewById(R.id.intro_start),
                (Button) findViewById(R.id.intro_sign_in));
        applyInsets(binding.container);
        // The quick goal's unit is read once, at creation, from UnitConverter's current setting.
        unit = UnitConverter.current();
        authHelper = new MixedTaskHandler(this);
        // The kind number picks the action inside IntroClickListener: 0 for the start button, 1
        // for sign-in.
        binding.startButton.setOnClickListener(new IntroClickListener(this, 0));
        binding.signInButton.setOnClickListener(new IntroClickListener(this, 1));
        // Starts in the idle state: progress hidden, both buttons enabled, paused cleared.
        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume normally resets the screen to idle. Only while paused is true are the progress
        // and the disabled buttons left as they are.
        if (!paused) {
            hideProgress();
        }
    }

    /**
     * Disables both buttons along with showing the progress, so a second tap cannot start another
     * action. paused is left unchanged; callers set it.
     */
    public final void showProgress() {
        binding.progress.setVisibility(View.VISIBLE);
        binding.startButton.setEnabled(false);
        binding.signInButton.setEnabled(false);
    }

    public final void hideProgress() {
        // Clearing paused here means any call to hideProgress also ends the kept-progress state
        // that onResume checks.
        paused = false;
        binding.progress.setVisibility(View.GONE);
        binding.startButton.setEnabled(true);
        binding.signInButton.setEnabled(true);
    }
}
