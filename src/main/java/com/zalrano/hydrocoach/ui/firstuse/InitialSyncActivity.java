/*
 * Shows a progress screen while an account is authenticated and synced, with a retry button and a
 * persistent snackbar when that cannot go on. onCreate reads an optional credential from the
 * intent, schedules a 3-second SwitchRunnable and checks authentication. That check registers an
 * AuthStateHandler unless isAccountReady ends the attempt, and startSync builds and runs a
 * SyncController. The stopped flag, set in onStop and cleared in onStart, cancels the pending
 * timeout, halts the controller and, on return, restarts whichever step is still pending.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import app.dispatch.SwitchRunnable;

import app.elteren.pages.ClickHandler;
import app.elteren.pages.AuthStateHandler;

import app.sync.SyncController;

import com.google.firebase.auth.AuthCredential;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import util.ValueUtils;

import base.CoreActivity;

import com.google.android.material.snackbar.Snackbar;

import app.reminder.AnalyticsLogger;

import reminder2.Dispatcher2;

public class InitialSyncActivity extends CoreActivity {
    public TextView textView;
    public ProgressBar progressBar;
    public Button button;
    /**
     * Persistent sync snackbar; setLoadingState replaces it and showProgress dismisses it.
     */
    public Snackbar syncJob;
    /**
     * Set in onStop and cleared in onStart. It blocks scheduling the timeout while stopped and
     * tells onStart whether it follows a stop.
     */
    public boolean stopped = false;
    /**
     * When true, onStart neither restarts sync nor rechecks authentication, and isAccountReady
     * picks the progress state rather than the retry state when there is no connection.
     */
    public boolean offline = false;
    public FirebaseUser currentUser = null;
    public AuthCredential upgradeTarget = null;
    public SyncController syncController = null;
    /**
     * Created lazily by scheduleTimeout and set to null in onStop, so each restart builds a fresh
     * handler and runnable.
     */
    public Handler handler = null;
    public SwitchRunnable runni = null;
    public ViewGroup container;

    /** Read by the shared handlers (ClickHandler kind 0, SyncCallback kind 1) before they act on this screen. */
    public static final int UNSET = 0;
    public static final int SYNC_FLAG = 0;

    static {
        ValueUtils.makeLogTag("InitialSyncActivity");
    }

    /**
     * Builds the launch intent, adding the credential only when given. The flags start the screen
     * in a new task and clear the existing one, so it replaces whatever was on the back stack.
     */
    public static Intent newIntent(Context context, AuthCredential upgradeTarget) {

        Intent intent = new Intent(context, InitialSyncActivity.class);
        if (upgradeTarget != null) {
            intent.putExtra("account.upgrade.to", upgradeTarget);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Consumes back without calling super, so the activity stays open.
     */
    @Override
    public final void onBackPressed() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A credential already held in the field takes precedence over the intent extra; an extra
        // that is not an AuthCredential is ignored.
        if (this.upgradeTarget == null) {

            Intent intent = getIntent();
            if (intent != null) {

                Parcelable parcel = intent.getParcelableExtra("account.upgrade.to");
                if (parcel instanceof AuthCredential) {
                    this.upgradeTarget = (AuthCredential) parcel;
                }
            }
        }

        setContentView(R.layout.activity_initialsync);
        this.stopped = false;
        this.container = findViewById(R.id.content_root);
        this.textView = findViewById(R.id.text);
        this.progressBar = findViewById(R.id.progress);
        this.button = findViewById(R.id.retry);

        this.button.setOnClickListener(new ClickHandler(this, 0));

        CoreActivity.applyInsets(this.container);

        AnalyticsLogger.log(null);

        // The timeout is scheduled before the authentication check starts.
        scheduleTimeout();
        checkAuthentication();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // stopped is only true after an onStop, so the first onStart after onCreate skips this
        // block, since onCreate already did this work.
        boolean resumed = this.stopped;
        this.stopped = false;

        if (resumed) {
            if (!isAccountReady()) {
                if (this.syncController != null && !this.offline) {
                    startSync();
                } else if (!this.offline) {
                    checkAuthentication();
                }
            }

            scheduleTimeout();
        }
    }

    /**
     * Lazily creates the handler and runnable, then posts the runnable 3000 ms ahead unless the
     * activity is stopped.
     */
    public final void scheduleTimeout() {
        if (handler == null)
            handler = new Handler();

        if (runni == null)
            runni = new SwitchRunnable(this, 3);

        if (!stopped) {
            this.handler.postDelayed(runni, 3000);
        }
    }

    /**
     * Cancels the pending timeout, drops both handler and runnable, and marks the controller
     * stopped so it halts while hidden; onStart undoes this.
     */
    @Override
    public final void onStop() {
        this.stopped = true;

        if (this.handler != null && this.runni != null) {
            this.handler.removeCallbacks(this.runni);
            this.handler = null;
            this.runni = null;
        }

        if (this.syncController != null) {
            this.syncController.stopped = true;
        }

        super.onStop();
    }

    /**
     * Shows progress, then returns early when isAccountReady reports true. Otherwise it waits for
     * Firebase auth state through an AuthStateHandler bound to this activity.
     */
    public final void checkAuthentication() {
        showProgress();

        boolean isAccountReady = isAccountReady();

        if (isAccountReady) {
            return;
        }


        FirebaseAuth.getInstance()
                .addAuthStateListener(new AuthStateHandler(this));
    }

    /**
     * With a connection it shows progress and returns false so the caller continues. Without one
     * it returns true and ends the attempt, showing the retry state unless offline is set, in
     * which case progress stays visible. Both offline branches also show the sync snackbar.
     */
    public final boolean isAccountReady() {
        if (ValueUtils.isOnline(this)) {
            showProgress();
            return false;
        } else if (this.offline) {
            setLoadingState(false);
            return true;
        } else {
            setLoadingState(true);
            return true;
        }
    }

    /**
     * true hides progress and text and shows retry, false does the reverse. A visible snackbar is
     * dismissed and a new one is always shown.
     */
    public final void setLoadingState(boolean error) {
        this.progressBar.setVisibility(error ? View.GONE : View.VISIBLE);
        this.textView.setVisibility(error ? View.GONE : View.VISIBLE);
        this.button.setVisibility(error ? View.VISIBLE : View.GONE);

        if (this.syncJob != null && this.syncJob.isShown()) {
            this.syncJob.dismiss();
        }

        this.syncJob = ThemeHelpers.makeSnackbar(this.container, R.string.popup_syncmessage, -2);
        this.syncJob.show();
    }

    /**
     * Unlike setLoadingState, it only removes the snackbar, including one still queued, and clears
     * the reference.
     */
    public final void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.textView.setVisibility(View.VISIBLE);
        this.button.setVisibility(View.GONE);

        if (this.syncJob != null && this.syncJob.isShownOrQueued()) {
            this.syncJob.dismiss();
            this.syncJob = null;
        }
    }

    /**
     * Reuses one controller across restarts, created on the first call from the current user and
     * upgrade credential. Clearing stopped and cancelled before start lets a controller halted by
     * onStop run again.
     */
    public final void startSync() {
        if (this.syncController == null) {
            this.syncController = new SyncController(this.currentUser, this.upgradeTarget, new Dispatcher2(this, 4));
        }

        this.syncController.stopped = false;

        if (this.syncController.cancelled) {
            this.syncController.cancelled = false;
        }

        this.syncController.start();
    }
}
