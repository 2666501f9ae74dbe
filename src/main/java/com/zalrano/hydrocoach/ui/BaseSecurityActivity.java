/*
 * Gates an activity's start-up behind two flags and the shared AppConfig load state, then routes
 * the user through pending first-use and migration screens before the subclass runs. onCreate
 * stops on a failed activity check, a wrong app build, a pending initial sync or a needed
 * migration; otherwise it registers with AppConfig as a data listener under the activity's name.
 * onStart registers again, and onSaveInstanceState, onStop and onDestroy unregister unless
 * migration or sync is pending. Subclasses call openStartGate and openResumeGate, and advanceFlow
 * (also run by onDataReady and onDataUpdated) acts only when both gates are open and the config is
 * initialized and not loading.
 */
package com.zalrano.hydrocoach.ui;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.config.AppPreferences;
import com.zalrano.hydrocoach.data.config.DataInitListener;
import com.zalrano.hydrocoach.share.utils.TextFormatter;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.util.ActivityChecker;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.DialogUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.zalrano.hydrocoach.v4migration.MigrationConnectivity;
import com.zalrano.hydrocoach.v4migration.V4BetaPerfOptiActivity;
import com.zalrano.hydrocoach.v4migration.V4LocalDataMigrationActivity;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import base.CoreActivity;

/**
 * Base activity for all security / migration-sensitive screens.
 * Consolidates gate management, migration checks, data initialization waiting,
 * and version-specific logic.
 */
public abstract class BaseSecurityActivity extends CoreActivity implements DataInitListener {

    /**
     * Shared with subclasses for log output and passed to ActivityChecker in onCreate.
     */
    protected static final String logTag = LogUtils.makeLogTag(BaseSecurityActivity.class);

    /**
     * Key under which this activity registers, unregisters and releases itself with AppConfig; the
     * subclass constructor sets it.
     */
    private final String activityName;
    /**
     * Set by openStartGate and cleared only in onCreate and onDestroy; advanceFlow needs both this
     * flag and resumeGateOpen to be true.
     */
    private boolean startGateOpen = false;
    /**
     * Cleared in onPause, onStop and onDestroy, so after each pause the subclass must open it
     * again before advanceFlow can proceed.
     */
    private boolean resumeGateOpen = false;
    /**
     * Marks that applyTheme and onAfterReady have already run, so later passes go to
     * onFlowComplete instead of repeating that setup.
     */
    private boolean launchDone = false;
    private boolean isForeground = false;
    /**
     * True when onCreate stopped early on a failed check or a wrong app version, which makes
     * onStart skip registration.
     */
    private boolean registrationBlocked = false;

    public BaseSecurityActivity(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Opening a gate also marks the activity foreground and tries to advance at once; if the data
     * is not ready yet, the later onDataReady callback tries again.
     */
    protected void openResumeGate() {
        resumeGateOpen = true;
        isForeground = true;
        advanceFlow();
    }

    protected void openStartGate() {
        startGateOpen = true;
        isForeground = true;
        advanceFlow();
    }

    public boolean isStartGateOpen() {
        return startGateOpen;
    }

    /**
     * isForeground is set by both gates, onResume and onStart, and cleared in onPause,
     * onSaveInstanceState, onStop and onDestroy.
     */
    protected boolean isInteractive() {
        return isForeground && !isFinishing();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here means a recreated instance starts with its start gate closed and its
        // launch not done.
        isForeground = false;
        startGateOpen = false;
        launchDone = false;
        registrationBlocked = false;

        // A failed check ends setup with the activity unregistered and marked blocked for onStart.
        if (!ActivityChecker.check(this, logTag)) {
            registrationBlocked = true;
            return;
        }

        int errorTitle = R.string.logon_skip_login_warning_dialog_title;
        int errorText = R.string.dialog_message_wrong_app_use_pro_version;
        // The dialog's click listener opens the store page for the other app package and finishes
        // this activity, which stays unregistered meanwhile.
        if (AppInfo.isWrongAppVersion(this)) {

            DialogUtils.showDialog(this,
                    BaseSecurityActivity.this.getString(errorTitle),
                    TextFormatter.fromHtml(
                            BaseSecurityActivity.this.getString(errorText)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppInfo.openAppInStore(BaseSecurityActivity.this, "com.zalrano.hydrocoach.pro");
                            BaseSecurityActivity.this.finish();
                        }
                    }
            );

            registrationBlocked = true;
            return;
        } else if (AppPreferences.getInstance(this).isInitialSyncPending()) {
            openInitialSync();
        } else if (MigrationConnectivity.isMigrationNeeded(this)) {
            openV4Migration();
        } else {
            // This is the only branch where onCreate registers and the only place the task
            // description is applied.
            AppConfig.register(activityName, this);
            applyTaskDescription();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume does not open the resume gate; subclasses call openResumeGate themselves.
        isForeground = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
        // Registration is skipped under the same conditions as in onCreate; the unregister calls
        // below mirror its migration and sync part.
        if (registrationBlocked || MigrationConnectivity.isMigrationNeeded(this) || AppPreferences.getInstance(this).isInitialSyncPending()) {
            return;
        }

        AppConfig.register(activityName, this);
    }

    @Override
    protected void onPause() {
        // With the resume gate closed, data callbacks that arrive while the activity is paused
        // return early in advanceFlow.
        isForeground = false;
        resumeGateOpen = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isForeground = false;
        // While migration or sync is pending, no unregister happens, so only the superclass state
        // is saved.
        if (MigrationConnectivity.isMigrationNeeded(this) || AppPreferences.getInstance(this).isInitialSyncPending()) {
            super.onSaveInstanceState(outState);
            return;
        }

        AppConfig.unregister(activityName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        isForeground = false;
        resumeGateOpen = false;
        if (MigrationConnectivity.isMigrationNeeded(this) || AppPreferences.getInstance(this).isInitialSyncPending()) {
            super.onStop();
            return;
        }

        AppConfig.unregister(activityName);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isForeground = false;
        startGateOpen = false;
        launchDone = false;
        resumeGateOpen = false;
        if (MigrationConnectivity.isMigrationNeeded(this) || AppPreferences.getInstance(this).isInitialSyncPending()) {
            super.onDestroy();
            return;
        }

        AppConfig.unregister(activityName);
        super.onDestroy();
    }

    @Override
    public void onDataReady() {
        // Ready and updated events both rerun the same gated flow, which decides whether to
        // navigate, launch or call onFlowComplete.
        advanceFlow();
    }

    @Override
    public void onDataUpdated() {
        advanceFlow();
    }

    @Override
    public void onDataChanged(DataSnapshot dataSnapshot) {
        // nothing to do
    }

    @Override
    public void onUserChanged(FirebaseUser newUser) {
        // nothing to do
    }

    protected void openIntro() {
        // Each open method calls AppConfig.release with this activity's name before starting the
        // next screen and finishing itself.
        AppConfig.release(activityName);
        startActivity(IntroActivity.createIntent(this));
        finish();
    }

    private void openQuickGoal() {
        AppConfig.release(activityName);
        startActivity(new Intent(this, QuickGoalActivity.class));
        finish();
    }

    private void openV4Migration() {
        AppConfig.release(activityName);
        startActivity(V4LocalDataMigrationActivity.newIntent(this));
        finish();
    }

    private void openInitialSync() {
        AppConfig.release(activityName);
        startActivity(InitialSyncActivity.newIntent(this, null));
        finish();
    }

    private void openBetaPerfOpti() {
        AppConfig.release(activityName);
        startActivity(V4BetaPerfOptiActivity.newIntent(this.getApplicationContext()));
        finish();
    }

    /**
     * Only the first unmet step runs. For example, with the intro done but the beta step not done,
     * the quick goal is not checked and the beta screen opens. A closed gate or a config that is
     * still loading does nothing until the next gate opening or data callback.
     */
    private void advanceFlow() {
        if (!startGateOpen || !resumeGateOpen) {
            return;
        }

        if (!AppConfig.isInitialized() || AppConfig.isLoading()) {
            return;
        }

        // Sync and migration are checked again here even though onCreate tested them, because this
        // method runs again on every data callback.
        if (AppPreferences.getInstance(this).isInitialSyncPending()) {
            openInitialSync();
        } else if (MigrationConnectivity.isMigrationNeeded(this.getApplicationContext())) {
            openV4Migration();
        } else if (!AppConfig.isIntroDone()) {
            openIntro();
        } else if (!AppConfig.isBetaPerfOptiDone()) {
            openBetaPerfOpti();
        } else if (!AppConfig.isQuickGoalDone()) {
            openQuickGoal();
        } else if (!launchDone) {
            // The flag is set before the callbacks, so any advanceFlow triggered during them
            // reaches onFlowComplete instead of rerunning the setup.
            launchDone = true;
            applyTheme();
            onAfterReady();
        } else {
            onFlowComplete();
        }
    }

    private void applyTaskDescription() {
        // TaskDescription exists from Lollipop on. ProActivity gets the colored icon with the
        // primary color, and every other subclass gets the white icon with the secondary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Bitmap icon;
            final ActivityManager.TaskDescription taskDesc;
            if ((Object) BaseSecurityActivity.this instanceof ProActivity) {
                icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_unframed_colored);
                taskDesc = new ActivityManager.TaskDescription("Hydro Coach", icon,
                        ThemeUtils.getColorFromAttr(this, R.attr.hc_primary, R.color.hc_light_primary));
            } else {
                icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_unframed_white);
                taskDesc = new ActivityManager.TaskDescription("Hydro Coach", icon,
                        ThemeUtils.getColorFromAttr(this, R.attr.hc_secondary, R.color.hc_light_secondary));
            }
            setTaskDescription(taskDesc);
            // The bitmap is recycled right after it is handed to setTaskDescription.
            icon.recycle();
        }
    }

    /**
     * Runs once per launch, after all first-use steps pass; subclasses do their data-dependent
     * setup here.
     */
    protected abstract void applyTheme();

    /**
     * Optional hook that runs right after applyTheme in the same pass.
     */
    protected void onAfterReady() {
    }

    /**
     * Runs on each pass after the first launch, for example on every later data update while both
     * gates are open.
     */
    protected abstract void onFlowComplete();
}
