/*
 * Shows the progress of a local data migration that runs in V4MigrationService. Before the service
 * starts, it makes sure a Firebase user exists, signing in anonymously if none does. While
 * resumed, it listens for local progress, error and success broadcasts from the service. It leaves
 * for MainActivity on success, or on resume when MigrationConnectivity reports no connection.
 */
package com.zalrano.hydrocoach.v4migration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.share.utils.TextFormatter;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import base.CoreActivity;

public class V4LocalDataMigrationActivity extends CoreActivity implements
        View.OnClickListener {

    private final static String TAG = LogUtils.tagFor(V4LocalDataMigrationActivity.class);

    private ViewGroup rootView;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button startButton;

    private Snackbar snackbar;
    /**
     * Set when anonymous sign-in fails with a network error. The next onResume clears it and
     * retries once.
     */
    private boolean retryPending = false;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, V4LocalDataMigrationActivity.class);
        // CLEAR_TASK together with NEW_TASK makes this activity the only one in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4migration_activity);

        rootView = findViewById(R.id.root);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        startButton = findViewById(R.id.button_start);
        startButton.setOnClickListener(this);

        TextView subtitle = findViewById(R.id.subtitle);
        subtitle.setText(TextFormatter.getFormattedText(this, R.string.v4_migration_subtitle));

        // The analytics session starts here and ends in onDestroy.
        AnalyticsTracker.getInstance(this).startSession();
        startMigration();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the retry and before the receiver is registered. Without a connection, the
        // activity skips straight to MainActivity and finishes.
        if (!MigrationConnectivity.isConnected(this)) {
            openMainActivity();
            return;
        }

        if (retryPending) {
            retryPending = false;
            startMigration();
        }

        // listen to migration status
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("v4.migrate.set.progress");
        intentFilter.addAction("v4.migrate.error");
        intentFilter.addAction("v4.migrate.success");
        // The receiver is registered only between onResume and onPause, so the screen reacts to
        // broadcasts only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AnalyticsTracker.getInstance(this).endSession();
        super.onDestroy();
    }

    @Override
    protected int getThemeResource() {
        return R.style.IntroThemeDark;
    }

    @Override
    public void onBackPressed() {
        // cancel back navigation
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_start) {
            startMigration();
        }
    }

    /**
     * Created once per activity, so the same instance is registered in onResume and unregistered
     * in onPause.
     */
    MigrationReceiver progressReceiver = new MigrationReceiver();
    private class MigrationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;

            if ("v4.migrate.set.progress".equals(action)) {
                // Missing extras default to a max of 0, a progress of 0, and an indeterminate bar.
                progressBar.setMax(intent.getIntExtra("max.progress", 0));
                progressBar.setProgress(intent.getIntExtra("progress", 0));
                progressBar.setIndeterminate(intent.getBooleanExtra("indeterminate.progress", true));
            }

            // This is a separate check, so a progress action matches neither branch and only
            // updates the bar.
            if ("v4.migrate.error".equals(action)) {
                showError(null);
            } else if ("v4.migrate.success".equals(action)) {
                openMainActivity();
            }
        }
    }

    private void startMigration() {
        startButton.setEnabled(false);
        startButton.setVisibility(View.GONE);

        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);

        // If a user is already signed in, the service starts at once. Otherwise the code waits for
        // the first auth state callback.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startMigrationService();
        } else {
            FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    // The listener removes itself on its first call, so it handles the current
                    // auth state exactly once.
                    firebaseAuth.removeAuthStateListener(this);
                    if (firebaseAuth.getCurrentUser() == null) {
                        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (!task.isSuccessful()) {
                                    Exception auex = task.getException();
                                    Logger.logError(TAG, "signInAnonymously", auex);

                                    // A network failure shows the offline message and marks a
                                    // retry for the next resume. Any other failure is reported and
                                    // shows the generic error.
                                    if (auex instanceof FirebaseNetworkException) {
                                        AnalyticsTracker.getInstance().logOffline();

                                        retryPending = true;
                                        showError(getString(R.string.intro_offline));
                                    } else {
                                        ErrorReporter.report(auex);
                                        AnalyticsTracker.getInstance().logError();

                                        showError(null);
                                    }

                                    return;
                                }

                                startMigrationService();
                            }
                        });
                    } else {
                        startMigrationService();
                    }
                }
            });
        }
    }

    private void startMigrationService() {
        // From Android O on, startForegroundService is used, and the started service must then
        // promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(V4MigrationService.createStartIntent(getApplicationContext()));
        } else {
            startService(V4MigrationService.createStartIntent(getApplicationContext()));
        }
    }

    private void openMainActivity() {
        Intent intent = MainActivity.createIntent(getApplicationContext(), 130);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();
    }

    private void showError(String error) {
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        // The snackbar is built only once, with the first message it receives. Later calls show
        // that same snackbar again, even if a different error is passed.
        if (snackbar == null) {
            snackbar = ThemeUtils.makeSnackbar(rootView,
                    TextUtils.isEmpty(error) ? getString(R.string.intro_start_now_failed) : error,
                    Snackbar.LENGTH_LONG);
        }

        snackbar.show();
    }
}
