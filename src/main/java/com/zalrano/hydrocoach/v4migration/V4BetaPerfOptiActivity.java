/*
 * Migrates a signed-in user's database data to a new layout. It reads the whole user node once
 * from Firebase, rebuilds it on a background AsyncTask into one flat map of new child paths, and
 * writes that map back with a single updateChildren call that also sets every old child to null.
 * The running, stopped, optiSucceeded and optiFailed flags connect the async callbacks to the
 * activity lifecycle. Callbacks that arrive after onDestroy return without touching views, and a
 * result that arrives while the activity is stopped is handled later in onStart. Success opens
 * MainActivity; failure shows a snackbar and a start button that runs the whole sequence again.
 */
package com.zalrano.hydrocoach.v4migration;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.connection.cache.UserDataCache;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.entities.SettingValue;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.stores.CupSizeData;
import com.zalrano.hydrocoach.share.data.stores.DailyTargetData;
import com.zalrano.hydrocoach.share.data.stores.DrinkLogData;
import com.zalrano.hydrocoach.share.data.stores.SettingData;
import com.zalrano.hydrocoach.share.data.stores.WeatherStoreData;
import com.zalrano.hydrocoach.share.data.stores.WeightData;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.ActivityLaunchHelper;
import com.zalrano.hydrocoach.util.ActivityStateHelper;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import base.CoreActivity;

import java.util.HashMap;
import java.util.Map;

public class V4BetaPerfOptiActivity extends CoreActivity implements
        View.OnClickListener {

    private final static String TAG = LogUtils.tagFor(V4BetaPerfOptiActivity.class);

    private ViewGroup rootView;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button startButton;

    private Snackbar snackbar;

    /**
     * Set to true by startOptimization only after the online check passes, and set to false only
     * in onDestroy. Every Firebase callback checks it first, so a late callback never touches
     * views of a destroyed activity.
     */
    private boolean running = false;
    private OptiTask optiTask = null;
    /**
     * True between onStop and the next onStart. While it is set, success and failure callbacks
     * only record their outcome and leave navigation and the error UI for onStart.
     */
    private boolean stopped = false;
    /**
     * Becomes true only when updateChildren completes without error. onDestroy reads it to decide
     * whether queued writes must be dropped.
     */
    private boolean optiSucceeded = false;
    /**
     * Records a failure that arrived while the activity was stopped. onStart clears it after
     * acting on it.
     */
    private boolean optiFailed = false;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, V4BetaPerfOptiActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and removes any
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimize_activity);

        rootView = findViewById(R.id.root);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        startButton = findViewById(R.id.button_start);
        startButton.setOnClickListener(this);

        // Because this sets running, the onResume that follows creation does not start a second
        // run. If the device is offline, running stays false and onResume tries again.
        startOptimization();
    }

    @Override
    protected void onDestroy() {
        if (optiTask != null)
            optiTask.cancel(true);

        // Unless the upload was acknowledged, purgeOutstandingWrites drops database writes that
        // are still queued locally, such as an updateChildren issued just before destruction. This
        // keeps a half-finished migration from being sent later.
        if (!optiSucceeded)
            FirebaseRefs.getDatabase().purgeOutstandingWrites();

        running = false;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a failed run, running stays true, so a retry comes only from the start button. A
        // run that stopped at the offline check leaves running false, so resuming retries it.
        if (!running) {
            startOptimization();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the work finished or failed while the activity was stopped, navigation or the error
        // UI was deferred, so it happens here on return.
        if (stopped && (optiSucceeded || optiFailed)) {
            continueAfterUpload();
        }

        // Clears the deferred failure whether or not it was just shown, so an old failure is never
        // replayed on a later start.
        optiFailed = false;
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopped = true;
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
    public void onClick(View view) {
        if (view.getId() == R.id.button_start) {
            startOptimization();
        }
    }

    /**
     * The steps run in a fixed order: online check, progress UI reset, local state and cache
     * clearing, flag reset, then one read of the user node. optiSucceeded is reset so that a retry
     * after an earlier attempt starts without a leftover success.
     */
    private void startOptimization() {
        if (!NetworkUtil.isOnline(this)) {
            showError(getString(R.string.intro_offline));
            return;
        }

        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);

        showProgressUi();

        ActivityStateHelper.clearPending(this);
        ActivityStateHelper.clearTasks(this);
        ActivityStateHelper.clearCache(this);
        ActivityLaunchHelper.clearLaunchExtras(this);
        ActivityLaunchHelper.clearTaskStack(this);

        // Drops the in-memory user data cache before the data layout is rewritten.
        UserDataCache.set(null);

        running = true;
        optiSucceeded = false;

        // A single-value listener reads the entire user subtree once and is then removed. The
        // snapshot handed to onDataChange holds every old collection that OptiTask converts.
        FirebaseRefs.getUserRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Logger.logError(TAG, "failed", error.toException());
                ErrorReporter.report(error.toException());

                // The error is always logged and reported, but the UI is updated only while the
                // activity is still running.
                if (!running)
                    return;

                showError(null);
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!running)
                    return;

                // Firebase delivers onDataChange on the main thread, which is where an AsyncTask
                // must be created and executed. All of this callback's methods also run on the
                // main thread.
                optiTask = new OptiTask(new OptiCallback() {
                    @Override
                    public void onProgress(int max) {
                        setProgressMax(max);
                    }

                    @Override
                    public void onStep() {
                        advanceProgress();
                    }

                    @Override
                    public void onResult(@NonNull Map<String, Object> data) {
                        uploadUpdates(data);
                    }

                    @Override
                    public void onError() {
                        // A build failure found while the activity is stopped is stored in
                        // optiFailed, so onStart shows the error instead of showing it now.
                        optiSucceeded = false;

                        if (!stopped)
                            showError(null);
                        else
                            optiFailed = true;
                    }
                });

                optiTask.execute(dataSnapshot);
            }
        });
    }

    /**
     * Online status is checked again because building the map can take a while. The update goes
     * out as one multi-path updateChildren call, so the new entries and the null values that
     * delete the old collections are applied together.
     */
    private void uploadUpdates(@NonNull Map<String, Object> data) {
        if (!running)
            return;

        progressBar.setIndeterminate(true);

        if (!NetworkUtil.isOnline(this)) {
            showError(getString(R.string.intro_offline));
            return;
        }

        FirebaseRefs.getUserRef().updateChildren(data, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError dbErr,
                                   @NonNull DatabaseReference ref) {
                if (!running)
                    return;

                // On error the outcome is recorded; the snackbar is shown now if the activity is
                // visible, and otherwise onStart shows it.
                if (dbErr != null) {
                    Logger.logError(TAG, "failed", dbErr.toException());
                    ErrorReporter.report(dbErr.toException());

                    optiSucceeded = false;

                    if (!stopped)
                        showError(null);
                    else
                        optiFailed = true;
                } else {
                    optiSucceeded = true;

                    // If the activity is stopped, optiSucceeded alone carries the result, and
                    // onStart then calls continueAfterUpload.
                    if (!stopped)
                        continueAfterUpload();
                }
            }
        });
    }

    /**
     * Called both from the upload callback and from onStart. It chooses between navigation and the
     * error UI using only optiSucceeded.
     */
    private void continueAfterUpload() {
        if (optiSucceeded)
            openMainActivity();
        else
            showError(null);
    }

    private void openMainActivity() {
        // Opens MainActivity with CLEAR_TOP added and finishes this screen, so back navigation
        // cannot return to the migration.
        Intent startIntent = MainActivity.createIntent(getApplicationContext(), 130);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(startIntent);
        finish();
    }

    /**
     * Handles the first publishProgress(total). It resets the bar to zero and makes it
     * determinate, with total as the maximum.
     */
    private void setProgressMax(int max) {
        progressBar.setMax(max);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
    }

    /**
     * Each tick from the task adds one. For example, with a total of 7, the seventh tick fills the
     * bar.
     */
    private void advanceProgress() {
        progressBar.setProgress(progressBar.getProgress() + 1);
        progressBar.setIndeterminate(false);
    }

    /**
     * A null or empty message falls back to the generic failure string. Each call creates a new
     * snackbar and keeps it in a field so that showProgressUi can dismiss it.
     */
    private void showError(String error) {
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        snackbar = ThemeUtils.makeSnackbar(rootView,
                TextUtils.isEmpty(error) ? getString(R.string.intro_start_now_failed) : error,
                Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Hides the start button so a second run cannot begin while one is in progress. It also
     * dismisses any error snackbar left from the previous attempt.
     */
    private void showProgressUi() {
        startButton.setEnabled(false);
        startButton.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);

        if (snackbar != null && snackbar.isShownOrQueued())
            snackbar.dismiss();
    }

    /**
     * Carries task events to the activity. OptiTask calls these methods only from onProgressUpdate
     * and onPostExecute, so they run on the main thread.
     */
    private interface OptiCallback {
        void onProgress(int max);

        void onStep();

        void onResult(@NonNull Map<String, Object> data);

        void onError();
    }

    /**
     * Declared static, so it holds no implicit reference to the activity. The callback it is given
     * is its only link back to the activity.
     */
    private static class OptiTask extends AsyncTask<DataSnapshot, Integer, Map<String, Object>> {
        final OptiCallback callback;

        OptiTask(OptiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Map<String, Object> doInBackground(DataSnapshot... dataSnapshot) {
            return buildUpdates(dataSnapshot);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            reportResult(result);
        }

        /**
         * Uses only the first snapshot. Any exception thrown during conversion is logged and
         * reported, and null is returned, which reportResult turns into onError. If the task is
         * cancelled, AsyncTask calls onCancelled instead of onPostExecute, so a null from an abort
         * never reaches the callback.
         */
        protected Map<String, Object> buildUpdates(DataSnapshot... dataSnapshot) {

            Map<String, Object> upData = null;
            try {
                upData = buildUpdates(dataSnapshot[0]);
            } catch (Exception ex) {
                Logger.logError(TAG, "error during PerfOptiTask", ex);
                ErrorReporter.log("error during PerfOptiTask");
                ErrorReporter.report(ex);
            }

            return upData;
        }

        /**
         * The signal depends on how many values arrive: publishProgress(total) sends one value,
         * which sets the maximum, and tick() sends none, which counts as one step.
         */
        protected void reportProgress(Integer... max) {
            if (max.length == 1)
                callback.onProgress(max[0]);
            else
                callback.onStep();
        }

        protected void reportResult(Map<String, Object> upData) {
            if (upData == null) {
                callback.onError();
            } else {
                callback.onResult(upData);
            }
        }

        private boolean isAborted() {
            return isCancelled();
        }

        /**
         * Each old collection is converted into entries under a new prefix, and each entry keeps
         * its original key. Each loop checks for cancellation before each child and ticks once per
         * top-level child, including children it skips. After the conversions, every old
         * collection is mapped to null so that the same update deletes it.
         */
        private Map<String, Object> buildUpdates(DataSnapshot dataSnapshot) {
            Map<String, Object> upData = new HashMap<>();

            DataSnapshot settingSnapshot = dataSnapshot.child("setting");
            DataSnapshot cupSnapshot = dataSnapshot.child("cup-sizes");
            DataSnapshot dlogSnapshot = dataSnapshot.child("drink-logs");
            DataSnapshot dtargSnapshot = dataSnapshot.child("daily-targets");
            DataSnapshot lfstlSnapshot = dataSnapshot.child("lifestyles");
            DataSnapshot nrsgSnapshot = dataSnapshot.child("nursings");
            DataSnapshot prgncSnapshot = dataSnapshot.child("pregnancies");
            DataSnapshot wtrSnapshot = dataSnapshot.child("weathers");
            DataSnapshot wgtSnapshot = dataSnapshot.child("weights");
            DataSnapshot pfdelSnapshot = dataSnapshot.child("partner-failed-drink-log-deletions");

            // Counts one step per top-level child of eight collections, plus 2: one for the
            // settings step and one for the final tick. Drink logs count one step per user key,
            // not per entry, and partner deletions are not counted. Example: 3 weathers and 2
            // weights give a total of 7.
            int total = (int) (
                    wtrSnapshot.getChildrenCount() +
                            wgtSnapshot.getChildrenCount() +
                            cupSnapshot.getChildrenCount() +
                            dlogSnapshot.getChildrenCount() +
                            dtargSnapshot.getChildrenCount() +
                            lfstlSnapshot.getChildrenCount() +
                            nrsgSnapshot.getChildrenCount() +
                            prgncSnapshot.getChildrenCount() + 2
            );

            publishProgress(total);

            // Settings become a single object at "prf". The settings step ticks even when no
            // settings exist.
            if (settingSnapshot.exists()) {
                SettingData settingStore = settingSnapshot.getValue(SettingData.class);
                if (settingStore != null) {
                    SettingValue settingValue = new SettingValue(settingStore);

                    upData.put("prf", settingValue);
                }
            }
            tick();

            if (wtrSnapshot.exists()) {

                for (DataSnapshot wdSnapshot : wtrSnapshot.getChildren()) {
                    if (isAborted())
                        return null;

                    WeatherStoreData weatherStore = wdSnapshot.getValue(WeatherStoreData.class);
                    if (weatherStore != null) {
                        WeatherData weatherValue = new WeatherData(weatherStore);
                        upData.put("wtr/" + wdSnapshot.getKey(), weatherValue);
                    }

                    tick();
                }
            }

            if (wgtSnapshot.exists()) {

                for (DataSnapshot wdSnapshot : wgtSnapshot.getChildren()) {

                    if (isAborted())
                        return null;

                    WeightData weightDataStore = wdSnapshot.getValue(WeightData.class);
                    if (weightDataStore != null) {
                        WaterEntry weightData = new WaterEntry(weightDataStore);
                        upData.put("wgt/" + wdSnapshot.getKey(), weightData);
                    }

                    tick();
                }
            }


            if (cupSnapshot.exists()) {

                for (DataSnapshot csSnapshot : cupSnapshot.getChildren()) {

                    if (isAborted())
                        return null;

                    CupSizeData cupSizeDataStore = csSnapshot.getValue(CupSizeData.class);
                    // Cup sizes with a null, -1 or 0 amount are skipped, but they still count as a
                    // step.
                    if (cupSizeDataStore != null && cupSizeDataStore.getAmount() != null
                            && cupSizeDataStore.getAmount() != -1
                            && cupSizeDataStore.getAmount() != 0) {
                        DrinkEntry cupEntry = new DrinkEntry(cupSizeDataStore);
                        upData.put("cps/" + csSnapshot.getKey(), cupEntry);
                    }

                    tick();
                }
            }

            if (dlogSnapshot.exists()) {

                // Drink logs are nested as user key, then entry key. The copied entries go to
                // "drnk/<user>/<entry>", and there is one tick per user key.
                for (DataSnapshot userSnapshot : dlogSnapshot.getChildren()) {

                    if (isAborted())
                        return null;

                    String userDlogId = userSnapshot.getKey();

                    // sum up the hydration-weighted amounts of all entries
                    Long interSum = 0L;
                    for (DataSnapshot ptSnapshot : userSnapshot.getChildren()) {

                        if (isAborted())
                            return null;

                        DrinkLogData drinkLogStore = ptSnapshot.getValue(DrinkLogData.class);
                        if (drinkLogStore != null && drinkLogStore.getAmount() != null
                                && drinkLogStore.getAmount() != -1
                                && drinkLogStore.getAmount() != 0) {
                            IntakeEntry drinkLog = new IntakeEntry(drinkLogStore);

                            String path = "drnk/" + userDlogId + "/" + ptSnapshot.getKey();
                            upData.put(path, drinkLog);

                            Long dlogAmount = drinkLogStore.getAmount();
                            Integer dlogHydFactor = drinkLogStore.getHydrationFactor();

                            // A null amount cannot reach this point because of the check above. A
                            // missing hydration factor counts as 100. The long division truncates:
                            // an amount of 250 with a factor of 80 adds 200, and 333 with a factor
                            // of 50 adds 166.
                            dlogAmount = dlogAmount != null ? dlogAmount : 0;
                            dlogHydFactor = dlogHydFactor != null ? dlogHydFactor : 100;
                            interSum += (dlogAmount * dlogHydFactor) / 100;
                        }
                    }

                    // calculate intake value
                    if (interSum != 0) {
                        // The weighted sum is stored at "drnk-i/<user>" only when it is non-zero.
                        upData.put("drnk-i/" + userDlogId, interSum);
                    }

                    tick();
                }
            }

            if (dtargSnapshot.exists()) {
                for (DataSnapshot dtSnapshot : dtargSnapshot.getChildren()) {

                    if (isAborted())
                        return null;

                    DailyTargetData dailyTargetStore = dtSnapshot.getValue(DailyTargetData.class);
                    // Targets with no sum amount are skipped. For each remaining target, both the
                    // full object and its sum are written under matching keys.
                    if (dailyTargetStore != null && dailyTargetStore.getSumAmount() != null) {
                        DailySummary dailyTarget = new DailySummary(dailyTargetStore);
                        upData.put("trgt/" + dtSnapshot.getKey(), dailyTarget);
                        upData.put("trgt-i/" + dtSnapshot.getKey(), dailyTargetStore.getSumAmount());
                    }

                    tick();
                }
            }

            if (lfstlSnapshot.exists()) {
                for (DataSnapshot lsSnapshot : lfstlSnapshot.getChildren()) {

                    if (isAborted())
                        return null;

                    // Only the "lifestyle" field of each child is carried over. The same holds for
                    // "isNursing" and "isPregnant" below.
                    Integer lifestyleStore = lsSnapshot.child("lifestyle").getValue(Integer.class);
                    if (lifestyleStore != null) {
                        upData.put("lfstl/" + lsSnapshot.getKey(), lifestyleStore);
                    }

                    tick();
                }
            }

            if (nrsgSnapshot.exists()) {
                for (DataSnapshot nSnapshot : nrsgSnapshot.getChildren()) {

                    if (isAborted())
                        return null;

                    Boolean isNursingStore = nSnapshot.child("isNursing").getValue(Boolean.class);
                    if (isNursingStore != null) {
                        upData.put("nrsg/" + nSnapshot.getKey(), isNursingStore);
                    }

                    tick();
                }
            }

            if (prgncSnapshot.exists()) {
                for (DataSnapshot ppSnapshot : prgncSnapshot.getChildren()) {

                    if (isAborted())
                        return null;

                    Boolean isPregnantStore = ppSnapshot.child("isPregnant").getValue(Boolean.class);
                    if (isPregnantStore != null) {
                        upData.put("prgnc/" + ppSnapshot.getKey(), isPregnantStore);
                    }

                    tick();
                }
            }

            // partner failed deletions
            if (pfdelSnapshot.exists()) {
                // Partner deletions have no ticks and no cancellation checks. Each path
                // partner-failed-drink-log-deletions/<user>/<oldPartner>/<entry> becomes
                // con-drnk-del-fail/<user>/<newPartner>/<entry>, whose value is the partner's
                // entry id.
                for (DataSnapshot ptdelSnapshot : pfdelSnapshot.getChildren()) {

                    if (!ptdelSnapshot.exists())
                        continue;

                    String userku = ptdelSnapshot.getKey();
                    if (TextUtils.isEmpty(userku))
                        continue;

                    String partnerPendingBase = "con-drnk-del-fail/" + userku + "/";

                    for (DataSnapshot ptSnapshot : ptdelSnapshot.getChildren()) {

                        if (!ptSnapshot.exists())
                            continue;

                        String oldPartner = ptSnapshot.getKey();
                        // A partner id that maps to an empty value causes that partner's whole
                        // subtree to be skipped.
                        String newPartner = DrinkLogData.mapOldParnterIdToNew(oldPartner);
                        if (TextUtils.isEmpty(newPartner))
                            continue;

                        String partner = partnerPendingBase + newPartner + "/";

                        for (DataSnapshot partnerDeletionSnapshot : ptSnapshot.getChildren()) {
                            if (!partnerDeletionSnapshot.exists())
                                continue;

                            DrinkLogData drinkLog = partnerDeletionSnapshot.getValue(DrinkLogData.class);
                            if (drinkLog == null)
                                continue;

                            String partnerEntryId = drinkLog.getPartnerEntryId(oldPartner);
                            String userEntryId = partnerDeletionSnapshot.getKey();

                            if (TextUtils.isEmpty(partnerEntryId))
                                continue;

                            if (TextUtils.isEmpty(userEntryId))
                                continue;

                            String newPartnerDeletionPath = partner + userEntryId;
                            upData.put(newPartnerDeletionPath, partnerEntryId);
                        }
                    }
                }
            }

            // delete old reference
            upData.put("setting", null);
            // A null value in updateChildren removes that child.
            // "partner-pending-drink-log-deletions" is removed without any of its content being
            // carried over.
            upData.put("cup-sizes", null);
            upData.put("drink-logs", null);
            upData.put("daily-targets", null);
            upData.put("lifestyles", null);
            upData.put("nursings", null);
            upData.put("pregnancies", null);
            upData.put("weathers", null);
            upData.put("weights", null);
            upData.put("partner-failed-drink-log-deletions", null);
            upData.put("partner-pending-drink-log-deletions", null);

            // The final tick brings the progress count up to the total that was published at the
            // start.
            tick();

            return upData;
        }

        private void tick() {
            publishProgress();
        }
    }
}
