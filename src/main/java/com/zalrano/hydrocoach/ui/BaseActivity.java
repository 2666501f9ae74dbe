/*
 * Base screen that holds back its own content until a chain of checks passes. onCreate checks
 * Google Play Services, an installed pro version and a pending initial data sync, and then
 * registers with AnalyticsLogger under listenerTag. Once onSyncReady and onIntroReady have both
 * run, checkAccessState either redirects to the initial sync, intro or quick-goal screen and
 * finishes, or links the RevenueCat user and calls the subclass hooks. Registration is tied to the
 * lifecycle: it is added in onCreate and onStart and removed in onStop, onSaveInstanceState and
 * onDestroy, each time only when no initial data sync is pending.
 */
package com.zalrano.hydrocoach.ui;

import app.intake.listeners.DismissDialogListener;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import app.dialogs.ActionClickListener;
import app.dialogs.ClickActionListener;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import base.CoreActivity;

import com.bumptech.glide.UserAndUiHelpers;
import com.bumptech.glide.HydroCoachUtils;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.revenuecat.purchases.Purchases;

import java.util.concurrent.atomic.AtomicBoolean;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;
import app.reminder.Listener;

import playservices.PlayServices;
import playservices.PlayServicesFlags;
import playservices.PlayServicesVersion;

import app.dialog.AlertDialogBuilder;

import app.alert.AlertParams;

import actions.DismissAction;

import units.UnitConverter;
import units.UnitType;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import util.ValueUtils;

public abstract class BaseActivity extends CoreActivity implements Listener {
    public static final String TAG = ValueUtils.makeLogTag(BaseActivity.class.getSimpleName());
    /**
     * The key this screen registers and unregisters under in AnalyticsLogger, also passed to
     * beginRedirect before each redirect.
     */
    public final String listenerTag;
    /**
     * Tells the first passing check since onCreate, which calls onAccessChecked, from later ones,
     * which call onAccessGranted; cleared in onCreate and onDestroy.
     */
    public boolean accessChecked = false;
    /**
     * Set only by onIntroReady and cleared by onPause, onStop and onDestroy, so it has to be set
     * again after every pause.
     */
    public boolean introReady = false;
    public boolean resumed = false;
    /**
     * Set only by onSyncReady and cleared only in onCreate and onDestroy, so it survives pause and
     * stop.
     */
    public boolean syncReady = false;

    public BaseActivity(String str) {
        this.listenerTag = str;
    }

    public final void onSyncReady() {
        this.syncReady = true;
        // resumed is set here as well, so a check started by this call counts the screen as
        // resumed even before onResume has run.
        this.resumed = true;
        checkAccessState();
    }

    public final void onIntroReady() {
        this.introReady = true;
        this.resumed = true;
        checkAccessState();
    }

    @Override
    public final void onStart2() {
        // Both lifecycle hooks re-run the check; it does nothing until both ready flags are set.
        checkAccessState();
    }

    @Override
    public final void onStop2() {
        checkAccessState();
    }

    public void onUserDataChanged(UserData userData) {
    }

    @Override
    public void onUpdate(FirebaseUser userAccount) {
    }

    /** A change of the user's data node; screens that show user data override this. */
    @Override
    public void handleEvent(DataSnapshot snapshot) {
    }

    /** Whether the screen may be left with back/up; popup and permission screens answer false. */
    public boolean allowsBackNavigation() {
        return true;
    }

    /**
     * Nothing happens unless both flags are set, AnalyticsLogger is ready and not blocked. The
     * checks then run in a fixed order: a pending initial sync first, then the intro, then the
     * goal. For example, with the intro done but no goal set, the user goes to QuickGoalActivity,
     * and this screen finishes.
     */
    public final void checkAccessState() {
        if (this.syncReady && this.introReady && AnalyticsLogger.isReady()) {
            if (!AnalyticsLogger.isBlocked()) {
                if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
                    // Each redirect calls beginRedirect, starts the target screen and finishes
                    // this one, so this screen leaves the back stack.
                    AnalyticsLogger.beginRedirect(this.listenerTag);
                    startActivity(InitialSyncActivity.newIntent(this, null));
                    finish();
                    return;
                }
                if (AnalyticsLogger.isIntroDone()) {
                    if (AnalyticsLogger.isGoalSet()) {
                        String currentUserId = UserAndUiHelpers.getUserId();
                        // Logs in only when there is a non-empty user id and the RevenueCat
                        // customer is still anonymous, so an identified customer is not logged in
                        // again on every check.
                        if (currentUserId != null && !TextUtils.isEmpty(currentUserId) && Purchases.getSharedInstance().isAnonymous()) {
                            Purchases.getSharedInstance().logIn(currentUserId, null);
                        }
                        // The first passing check calls onAccessChecked and later ones call
                        // onAccessGranted; in both cases onReady follows.
                        if (!this.accessChecked) {
                            this.accessChecked = true;
                            onAccessChecked();
                        } else {
                            onAccessGranted();
                        }
                        onReady();
                        return;
                    }
                    AnalyticsLogger.beginRedirect(this.listenerTag);
                    UnitType current = UnitConverter.current();
                    Intent intent = new Intent(this, QuickGoalActivity.class);
                    // The goal screen receives the value of the unit currently in use.
                    intent.putExtra("quickgoal.unit", current.value);
                    intent.setFlags(268468224);
                    startActivity(intent);
                    finish();
                    return;
                }
                AnalyticsLogger.beginRedirect(this.listenerTag);
                startActivity(IntroActivity.createIntent(this));
                finish();
            }
        }
    }

    public final boolean isResumedAndNotFinishing() {
        // Being resumed is not enough: a screen that has called finish() also answers false.
        return this.resumed && !isFinishing();
    }

    /**
     * Subclass hooks for a passing check: onAccessChecked for the first one after onCreate,
     * onAccessGranted for each later one.
     */
    public abstract void onAccessChecked();

    public abstract void onAccessGranted();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stays false unless the Play Services check returns 0; with any other result onCreate
        // returns before registering.
        boolean supported = false;
        // introReady is not reset here; it starts false and is cleared on pause and stop.
        this.resumed = false;
        this.syncReady = false;
        this.accessChecked = false;
        PlayServices instance = PlayServices.INSTANCE;
        int isAvailable = instance.isAvailable(getApplicationContext(), PlayServicesVersion.REQUIRED);
        if (isAvailable != 0) {
            AtomicBoolean notificationCanceled = PlayServicesFlags.notificationCanceled;
            // These result codes can be resolved by the user
            boolean resolvable = isAvailable == 1 || isAvailable == 2 || isAvailable == 3 || isAvailable == 9;
            String str = TAG;
            if (resolvable) {
                Log.e(str, "device has not the correct play services installed but is resolvable");
                Dialog errorDialog = instance.getErrorDialog(this, isAvailable, 9000, null);
                // When the platform gives no dialog for a resolvable code, the generic
                // not-supported alert is shown instead.
                if (errorDialog == null) {
                    resolvable = false;
                } else {
                    errorDialog.show();
                }
            }
            if (!resolvable) {
                if (str != null) {
                    Log.e(str, "device has not the correct play services installed");
                }
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                AlertParams alertParams = (AlertParams) alertDialogBuilder.params;
                alertParams.title = "Not supported";
                alertParams.message = "Sorry, this device seems to be not supported. Please check installed version of Google Play Services.";
                alertParams.cancelable = true;
                alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DismissDialogListener(16));
                alertParams.onDismissListener = new DismissAction();
                alertDialogBuilder.create().show();
            }
        } else {
            supported = true;
        }
        if (!supported) {
            return;
        }
        // When HydroCoachUtils.isProVersionInstalled is true an alert is shown and the activity is not registered.
        if (HydroCoachUtils.isProVersionInstalled(this)) {
            AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(this);
            String string = getString(R.string.hc_name);
            AlertParams alertParams2 = (AlertParams) alertDialogBuilder2.params;
            alertParams2.title = string;
            alertParams2.message = getString(R.string.cannot_use_legacy_version);
            alertParams2.cancelable = true;
            alertDialogBuilder2.setPositiveButton(getString(android.R.string.ok), new ClickActionListener(this, 11));
            alertDialogBuilder2.create().show();
            return;
        }
        // With an initial sync pending, the screen redirects before registering, which matches the
        // lifecycle methods that skip register and unregister while the flag is set.
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            AnalyticsLogger.beginRedirect(this.listenerTag);
            startActivity(InitialSyncActivity.newIntent(this, null));
            finish();
            return;
        }
        // onStart also registers under the same tag on each start while no initial sync is
        // pending.
        AnalyticsLogger.register(this.listenerTag, this);
    }

    @Override
    public void onDestroy() {
        this.resumed = false;
        this.syncReady = false;
        this.accessChecked = false;
        this.introReady = false;
        // Unregisters only when no initial sync is pending, since registration is skipped in that
        // case.
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            super.onDestroy();
        } else {
            AnalyticsLogger.unregister(this.listenerTag);
            super.onDestroy();
        }
    }

    /**
     * introReady is cleared, so onIntroReady has to run again before the next check can pass.
     * syncReady is kept.
     */
    @Override
    public void onPause() {
        this.resumed = false;
        this.introReady = false;
        super.onPause();
    }

    /**
     * Hook called after every passing check, following onAccessChecked or onAccessGranted.
     */
    public void onReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saving state clears resumed and unregisters the listener, as onStop does.
        this.resumed = false;
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            super.onSaveInstanceState(bundle);
        } else {
            AnalyticsLogger.unregister(this.listenerTag);
            super.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // resumed is set at start, before onResume, so isResumedAndNotFinishing already holds
        // while the screen is started.
        this.resumed = true;
        if (!AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            AnalyticsLogger.register(this.listenerTag, this);
        }
    }

    @Override
    public void onStop() {
        this.resumed = false;
        // Stopping clears introReady, which has to be set again by onIntroReady before the next
        // check passes.
        this.introReady = false;
        if (AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            super.onStop();
        } else {
            AnalyticsLogger.unregister(this.listenerTag);
            super.onStop();
        }
    }

    @Override
    public final void onRemove(FirebaseUser userAccount) {
        // The alert cannot be cancelled and has only a negative button, so the user must press it
        // to close it.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle((int) R.string.account_shared_off_title);
        alertDialogBuilder.setMessage((int) R.string.account_shared_off_message);
        ((AlertParams) alertDialogBuilder.params).cancelable = false;
        alertDialogBuilder.setNegativeButton((int) R.string.cancel, new ActionClickListener(this, 9));
        alertDialogBuilder.create().show();
    }
}
