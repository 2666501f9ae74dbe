/*
 * Links the app's drink log to the Samsung Health water-intake store through the health SDK. It
 * initializes the tracker SDK, keeps a single shared HealthDataStore connection, checks and
 * requests read/write permissions, and reads, inserts, updates and deletes water entries.
 * Connection state is held in two flags and a queue of waiting listeners: connectToHealthDataStore
 * starts the service once and passes the outcome to every queued listener. The data methods all
 * use mHealthDataStore, so a successful initialize or initializeWithUIResolution must come first.
 * The UI paths show dialogs on the current activity when setup fails, and the weight methods
 * return null.
 */
package com.zalrano.hydrocoach.connections.samsunghealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.Analytics;
import com.zalrano.hydrocoach.connections.Connection;
import com.zalrano.hydrocoach.connections.ConnectionResult;
import com.zalrano.hydrocoach.connections.PartnerConnection;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.b.Logger;
import com.zalrano.hydrocoach.share.b.TextFormatter;
import com.zalrano.hydrocoach.share.b.a.DataSource;
import com.zalrano.hydrocoach.util.AppInfo;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.shealth.Shealth;
import com.samsung.android.sdk.shealth.tracker.TrackerManager;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Partner connection backed by the health SDK's data store. Drinks map to the
 * "com.samsung.health.water_intake" type with amounts in liters, while the app side uses
 * microliters.
 */
public class SamsungHealthConnection extends PartnerConnection {
    /**
     * Permission keys, one per data type and access mode. getPermissionKeyFromTransactionType
     * hands them out, so every permission request and check uses these shared instances.
     */
    private final static HealthPermissionManager.PermissionKey READ_WATER_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.water_intake", HealthPermissionManager.PermissionType.READ);
    private final static HealthPermissionManager.PermissionKey WRITE_WATER_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.water_intake", HealthPermissionManager.PermissionType.WRITE);
    private final static HealthPermissionManager.PermissionKey READ_WEIGHT_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.READ);
    private final static HealthPermissionManager.PermissionKey WRITE_WEIGHT_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.WRITE);

    /**
     * Both managers are set together by initializeAndThrow. While both are non-null, later
     * initialization calls skip the SDK version check entirely.
     */
    private TrackerManager mTrackerManager = null;
    private TrackerTileManager mTrackerTileManager = null;

    /**
     * Created lazily on the first connect and then reused for every resolver, permission manager
     * and device manager this class builds.
     */
    private HealthDataStore mHealthDataStore = null;
    /**
     * Set true only in the store's onConnected callback, and cleared on connection failure or
     * disconnect. connectToHealthDataStore(Context) returns this flag directly.
     */
    private boolean mIsHealthDataStoreConnected = false;
    /**
     * True from connectService until the store reports back. This stops a second connectService
     * call while one is still pending, so later callers are queued instead.
     */
    private boolean mIsHealthDataStoreConnecting = false;
    /**
     * Callers waiting on the pending connect. Each is told the outcome once, and then the list is
     * cleared.
     */
    private List<HealthDataStore.ConnectionListener> mHealthDataStoreConnectionListener = new ArrayList<>();

    public SamsungHealthConnection(@NonNull Connection connection, Context context) {
        super(connection, context);
    }

    @Override
    public void initialize(final InitListener listener) {
        if (initialize(getContext())) {
            connectToHealthDataStore(getContext(), new HealthDataStore.ConnectionListener() {
                @Override
                public void onConnected() {
                    listener.onInitFinished(SamsungHealthConnection.this, true);
                }

                @Override
                public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
                    listener.onInitFinished(SamsungHealthConnection.this, false);
                }

                @Override
                public void onDisconnected() {

                }
            });
        } else {
            listener.onInitFinished(this, false);
        }
    }

    @Override
    public void needsResolution(@NonNull Context context, final ResolutionCallback listener) {
        this.initialize(new InitListener() {
            @Override
            public void onInitFinished(PartnerConnection connection, boolean success) {
                if (success) {
                    Context context = getContext();
                    // The permission check needs a context. When getContext returns null here, the
                    // listener gets no result.
                    if (context != null) {
                        listener.onResult(SamsungHealthConnection.this, !arePermissionsGranted(context, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context)));
                    }
                } else {
                    listener.onResult(SamsungHealthConnection.this, true);
                }
            }
        });
    }

    @Override
    protected void initializeWithUIResolution(final InitListener initListener, final NoResolutionClickListener noResolutionClickListener, final boolean checkPermissions) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (getInfo().isSupported()) {
                boolean initSuccess = false;
                Intent resolveIntent = null;

                try {
                    // NeedUpgradeException comes from the feature check in initializeAndThrow. Any
                    // other exception leaves both initSuccess and resolveIntent unset, so the code
                    // falls through to the install check below.
                    initSuccess = initializeAndThrow(activity);
                } catch (NeedUpgradeException e) {
                    resolveIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sec.android.app.shealth"));
                } catch (Exception ignored) {

                }

                if (initSuccess) {
                    connectToHealthDataStore(activity, new HealthDataStore.ConnectionListener() {
                        @Override
                        public void onConnected() {
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                // startRequestPermissionUiFlow passes false here because it
                                // requests the permissions itself right after this succeeds.
                                if (checkPermissions && !arePermissionsGranted(activity, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(activity))) {
                                    showPermissionExpiredDialog(noResolutionClickListener);
                                } else {
                                    initListener.onInitFinished(SamsungHealthConnection.this, true);
                                }
                            }
                        }

                        @Override
                        public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
                            showHealthConnectionErrorDialog(healthConnectionErrorResult, noResolutionClickListener);
                        }

                        @Override
                        public void onDisconnected() {

                        }
                    });
                } else {
                    // A non-null resolveIntent only records that the version check asked for an
                    // upgrade. The dialog is built from an OLD_VERSION_PLATFORM error marked as
                    // resolvable, so its OK button lets the SDK handle the upgrade.
                    if (resolveIntent != null) {
                        showHealthConnectionErrorDialog(new HealthConnectionErrorResult(HealthConnectionErrorResult.OLD_VERSION_PLATFORM, true), noResolutionClickListener);
                    } else {
                        // This separates "app missing", which gets a resolvable install error,
                        // from "installed but unusable", which has no resolution and gets the
                        // generic dialog.
                        boolean appInstalled = AppInfo.isAppInstalled(activity, "com.sec.android.app.shealth");
                        if (!appInstalled) {
                            showHealthConnectionErrorDialog(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED, true), noResolutionClickListener);
                        } else {
                            showHealthConnectionErrorDialog(null, noResolutionClickListener);
                        }
                    }
                }
            } else {
                // Unsupported connections get the same generic no-resolution dialog as an
                // installed app that failed to initialize.
                showHealthConnectionErrorDialog(null, noResolutionClickListener);
            }
        }
    }

    @Override
    protected void destroy(@NonNull Context context) {
        if (mHealthDataStore != null) {
            mHealthDataStore.disconnectService();
        }
    }

    @Override
    protected void startRequestPermissionUiFlow(@NonNull Activity activity, final int[] types, final NoResolutionClickListener noResolutionClickListener) {
        final SamsungHealthConnection me = this;
        initializeWithUIResolution(new InitListener() {
            @Override
            public void onInitFinished(PartnerConnection connection, boolean success) {
                if (success) {
                    // Request the permissions once initialized
                    final Activity activity = me.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        HealthPermissionManager permissionManager = new HealthPermissionManager(mHealthDataStore);
                        try {
                            // Types with no matching key are dropped here, so an unknown type adds
                            // nothing to the request.
                            Set<HealthPermissionManager.PermissionKey> permKeySet = me.getPermissionKeySetFromTransactionTypes(types);
                            permissionManager.requestPermissions(permKeySet, activity)
                                    .setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                                        @Override
                                        public void onResult(HealthPermissionManager.PermissionResult permissionResult) {
                                            Context context = getContext();
                                            if (context == null) {
                                                me.onPermissionRequestFinished();
                                                return;
                                            }

                                            // The result map holds one boolean per requested key.
                                            // For example, {read water: true, write water: false}
                                            // contains false, so the request counts as denied.
                                            boolean denied = permissionResult.getResultMap().values().contains(false);

                                            if (denied) { // At least one permission denied
                                                // Every requested type is switched off in settings,
                                                // including any whose own key was granted.
                                                for (int transactionType : types) {
                                                    me.getInfo().setTransactionTypeEnabledInSettings(context, transactionType, false);
                                                }

                                                me.onPermissionRequestFinished(context.getString(R.string.permission_denied));
                                            } else {
                                                me.onPermissionRequestFinished();
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            Logger.logError("PartnerSync22", "Permission setting fails.", e);
                            me.onPermissionRequestFinished();
                        }
                    } else {
                        me.onPermissionRequestFinished();
                    }
                } else {
                    me.onPermissionRequestFinished();
                }
            }
        }, noResolutionClickListener, false);
    }

    @Override
    protected void requestDrinksOfDayImpl(@NonNull Context context, @NonNull final DataSource dataSource, final DrinksCallback callback, final DrinksResultHandler callbackImpl) {
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .setProperties(new String[]{"datauuid", "unit_amount"})
                .setLocalTimeRange("start_time", "time_offset", dataSource.getStartTime().getMillis(), dataSource.getEndTime().getMillis())
                .build();
        HealthDataResolver healthDataResolver = new HealthDataResolver(mHealthDataStore, null);

        try {
            healthDataResolver.read(request).setResultListener(new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    List<WaterEntry> drinkList = new ArrayList<>();
                    try {
                        Iterator<HealthData> it = result.iterator();
                        while (it.hasNext()) {
                            HealthData data = it.next();
                            WaterEntry entry = new WaterEntry();

                            entry.setId(data.getString("datauuid"));
                            float amountLiters = data.getFloat("unit_amount");
                            // Converts liters to microliters, rounding to absorb float error. For
                            // example, 0.25f becomes 250000.
                            entry.setValue((long) Math.round(amountLiters * 1000000f));

                            drinkList.add(entry);
                        }
                    } finally {
                        // Closes the SDK result in every case, even if building an entry throws.
                        result.close();
                    }

                    callbackImpl.handle(drinkList, callback);
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while issuing the read. Work inside onResult
            // runs later, outside this try.
            callbackImpl.handle(e, callback);
        }
    }

    @Override
    protected List<WaterEntry> requestDrinksOfDayImpl(@NonNull Context context, @NonNull DataSource dataSource) throws Exception {
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .setProperties(new String[]{"datauuid", "unit_amount"})
                .setLocalTimeRange("start_time", "time_offset", dataSource.getStartTime().getMillis(), dataSource.getEndTime().getMillis())
                .build();
        HealthDataResolver healthDataResolver = new HealthDataResolver(mHealthDataStore, null);
        HealthDataResolver.ReadResult result = healthDataResolver.read(request).await();
        List<WaterEntry> drinkList = new ArrayList<>();
        try {
            Iterator<HealthData> it = result.iterator();
            while (it.hasNext()) {
                HealthData data = it.next();
                WaterEntry entry = new WaterEntry();

                entry.setId(data.getString("datauuid"));
                float amountLiters = data.getFloat("unit_amount");
                entry.setValue((long) Math.round(amountLiters * 1000000f));

                drinkList.add(entry);
            }
        } finally {
            result.close();
        }

        return drinkList;
    }

    @Override
    protected WaterEntry requestActualWeightImpl(@NonNull Context context) throws Exception {
        // Weight reading is not implemented, so every call returns null.
        return null;
    }

    @Override
    public boolean arePermissionsGranted(@NonNull Context context, int[] types) {
        if (types == null || types.length == 0) {
            return true;
        }

        if (!this.initialize(context)) {
            return false;
        }

        // The flag is read right after connectService is started. A connection begun by this call
        // therefore returns false here even if it succeeds later.
        if (!this.connectToHealthDataStore(context)) {
            return false;
        }

        // checking permission
        boolean permissionAllowed = false;
        try {
            HealthPermissionManager permissionManager = new HealthPermissionManager(mHealthDataStore); // mHealthDataStore is an instance of HealthDataStore class
            // Any SDK exception, such as a store that is not ready, is logged and treated as not
            // granted.
            permissionAllowed = !permissionManager.isPermissionAcquired(this.getPermissionKeySetFromTransactionTypes(types)).containsValue(Boolean.FALSE);
        } catch (Exception e) {
            Logger.logError("PartnerSync22", "samsung health permission: failed requesting permission", e);
            permissionAllowed = false;
        }

        return permissionAllowed;
    }

    @Override
    protected ConnectionResult insertDrinkImpl(int transactionType, @NonNull Context context, @NonNull IntakeEntry drinkLog) {
        Long amountInMicroLiters = IntakeEntry.getAmountOrNull(drinkLog, transactionType);
        if (amountInMicroLiters == null) {
            return null;
        }

        HealthData data = new HealthData();
        // For example, 250000 microliters becomes 0.25 liters. Both amount fields get the same
        // value.
        data.putFloat("amount", (float) ((double) amountInMicroLiters / 1000000)); // Stored in liters
        data.putFloat("unit_amount", (float) ((double) amountInMicroLiters / 1000000));
        // Uses the drink's intake time and falls back to the current time when none can be read.
        data.putLong("start_time", IntakeEntry.getIntakeTimeSafely(drinkLog, System.currentTimeMillis()));
        // The offset is taken at the current moment, not at the intake time. For example, in a
        // zone at UTC+2 this stores 7200000 ms.
        data.putLong("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));

        HealthDeviceManager healthDeviceManager = new HealthDeviceManager(mHealthDataStore);
        // Marks the local device as the record's source.
        data.setSourceDevice(healthDeviceManager.getLocalDevice().getUuid());

        if (!TextUtils.isEmpty(drinkLog.getTitle())) {
            data.putString("comment", drinkLog.getTitle());
        }

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .build();
        request.addHealthData(data);

        Exception exception = null;
        HealthResultHolder.BaseResult result = null;

        try {
            HealthDataResolver healthDataResolver = new HealthDataResolver(mHealthDataStore, null);
            result = healthDataResolver.insert(request).await();
        } catch (Exception e) {
            exception = e;
        }

        // A failed status with no thrown exception still yields an error result, with a null
        // exception.
        if (result != null && result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
            return new ConnectionResult(data.getUuid());
        } else {
            return new ConnectionResult(1, false, exception);
        }
    }

    @Override
    protected ConnectionResult updateDrinkImpl(int transactionType, @NonNull Context context, @NonNull IntakeEntry drinkLog) {
        Long amountInMicroLiters = IntakeEntry.getAmountOrNull(drinkLog, transactionType);
        if (amountInMicroLiters == null) {
            return null;
        }

        String drinkId = drinkLog.getPartnerEntryId(this.getInfo().getUniqueId());
        if (TextUtils.isEmpty(drinkId)) {
            return null;
        }

        HealthData data = new HealthData();
        data.putFloat("amount", (float) ((double) amountInMicroLiters / 1000000)); // Stored in liters
        data.putFloat("unit_amount", (float) ((double) amountInMicroLiters / 1000000));
        data.putLong("start_time", IntakeEntry.getIntakeTimeSafely(drinkLog, System.currentTimeMillis()));
        data.putLong("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));

        HealthDeviceManager healthDeviceManager = new HealthDeviceManager(mHealthDataStore);
        data.setSourceDevice(healthDeviceManager.getLocalDevice().getUuid());

        if (!TextUtils.isEmpty(drinkLog.getTitle())) {
            data.putString("comment", drinkLog.getTitle());
        }

        // Matches exactly one record by uuid. If no record matches, the count is zero and the
        // result is an error even though the status is successful.
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", drinkId);
        HealthDataResolver.UpdateRequest request = new HealthDataResolver.UpdateRequest.Builder()
                .setFilter(filter)
                .setHealthData(data)
                .setDataType("com.samsung.health.water_intake")
                .build();

        Exception exception = null;
        HealthResultHolder.BaseResult result = null;

        try {
            HealthDataResolver healthDataResolver = new HealthDataResolver(mHealthDataStore, null);
            result = healthDataResolver.update(request).await();
        } catch (Exception e) {
            exception = e;
        }

        if (result != null && result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL && result.getCount() >= 1) {
            return new ConnectionResult(drinkId);
        } else {
            return new ConnectionResult(1, false, exception);
        }
    }

    @Override
    protected ConnectionResult deleteDrinkImpl(int transactionType, @NonNull Context context, @NonNull String partnerId) {
        if (TextUtils.isEmpty(partnerId)) {
            return null;
        }

        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", partnerId);
        HealthDataResolver.DeleteRequest request = new HealthDataResolver.DeleteRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .setFilter(filter)
                .build();

        Exception exception = null;
        HealthResultHolder.BaseResult result = null;

        try {
            HealthDataResolver healthDataResolver = new HealthDataResolver(mHealthDataStore, null);
            result = healthDataResolver.delete(request).await();
        } catch (Exception e) {
            Logger.logError("PartnerSync22", "failed to delete samsung health drink", e);
            exception = e;
        }

        // As with update, success needs at least one removed record, so an id that is already gone
        // is reported as a failure.
        if (result != null && result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL && result.getCount() >= 1) {
            return new ConnectionResult(null);
        } else {
            return new ConnectionResult(1, false, exception);
        }
    }

    @Override
    protected ConnectionResult sendWeightImpl(@NonNull Context context, @NonNull WaterEntry weightEntry) {
        return null;
    }

    @Override
    protected ConnectionResult deleteWeightImpl(@NonNull Context context, @NonNull String partnerId) {
        return null;
    }

    @SuppressWarnings("Convert2Diamond")
    @NonNull
    private Set<HealthPermissionManager.PermissionKey> getPermissionKeySetFromTransactionTypes(int[] transactionTypes) {
        Set<HealthPermissionManager.PermissionKey> permKeySet = new HashSet<HealthPermissionManager.PermissionKey>();
        for (int transactionType : transactionTypes) {
            HealthPermissionManager.PermissionKey key = getPermissionKeyFromTransactionType(transactionType);
            if (key != null) {
                permKeySet.add(key);
            }
        }

        return permKeySet;
    }

    @Nullable
    private HealthPermissionManager.PermissionKey getPermissionKeyFromTransactionType(int transactionType) {
        // Maps 10 and 11 to water read and write, and 20 and 21 to weight read and write. Any
        // other value gives null.
        switch (transactionType) {
            case 10:
                return READ_WATER_PERMISSION_KEY;
            case 11:
                return WRITE_WATER_PERMISSION_KEY;
            case 20:
                return READ_WEIGHT_PERMISSION_KEY;
            case 21:
                return WRITE_WEIGHT_PERMISSION_KEY;
        }

        return null;
    }

    private boolean initializeAndThrow(Context context) throws Exception {
        // Runs the SDK setup only once. After both managers exist, it returns true immediately. It
        // never returns false: failure is always thrown, as NeedUpgradeException when the feature
        // check fails, or as whatever Shealth.initialize throws.
        if (mTrackerManager == null || mTrackerTileManager == null) {
            Shealth shealthPackage = new Shealth();
            shealthPackage.initialize(context);
            boolean versionOk = shealthPackage.isFeatureEnabled(2, 4);
            if (!versionOk) {
                throw new NeedUpgradeException();
            }

            mTrackerManager = new TrackerManager(context);
            mTrackerTileManager = new TrackerTileManager(context);
        }

        return true;
    }

    /**
     * Non-throwing wrapper around initializeAndThrow. Any exception, including the upgrade case,
     * becomes false.
     */
    private boolean initialize(Context context) {
        boolean success = false;
        try {
            success = initializeAndThrow(context);
        } catch (Exception ignored) {

        }

        return success;
    }

    /**
     * Starts or joins a connection without a listener and returns the connected flag as it stands
     * at return.
     */
    private boolean connectToHealthDataStore(Context context) {
        this.connectToHealthDataStore(context, null);

        return mIsHealthDataStoreConnected;
    }

    /**
     * Handles three cases. With no connection and nothing pending, it queues the listener and
     * starts the service. While a connect is pending, it only queues the listener. When already
     * connected, it calls onConnected on the caller's thread at once.
     */
    private void connectToHealthDataStore(Context context, HealthDataStore.ConnectionListener listener) {
        if (mHealthDataStore == null) {
            // The store's own listener updates both flags before passing the outcome to the queued
            // callers, so those callers see the new state.
            mHealthDataStore = new HealthDataStore(context, new HealthDataStore.ConnectionListener() {
                @Override
                public void onConnected() {
                    mIsHealthDataStoreConnected = true;
                    mIsHealthDataStoreConnecting = false;

                    Analytics.logEvent("partner_shealth_connect");

                    onHealthDataStoreConnected();
                }

                @Override
                public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;

                    Analytics.logEventError("partner_shealth_connect");

                    onHealthDataStoreConnectionFailed(healthConnectionErrorResult);
                }

                @Override
                public void onDisconnected() {
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;
                }
            });
        }

        // The connecting flag is set before connectService, so any call made before the store
        // reports back takes the queueing branch instead of connecting again.
        if (!mIsHealthDataStoreConnected && !mIsHealthDataStoreConnecting) {
            mIsHealthDataStoreConnecting = true;
            if (listener != null) {
                mHealthDataStoreConnectionListener.add(listener);
            }

            Analytics.logEventStart("partner_shealth_connect");
            mHealthDataStore.connectService();
        } else if (mIsHealthDataStoreConnecting) {
            if (listener != null) {
                mHealthDataStoreConnectionListener.add(listener);
            }
        } else {
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    private void onHealthDataStoreConnected() {
        // Notifies waiters in the order they were queued, then clears the list so each waiter is
        // called only once.
        for (HealthDataStore.ConnectionListener listener : mHealthDataStoreConnectionListener) {
            listener.onConnected();
        }

        mHealthDataStoreConnectionListener.clear();
    }

    private void onHealthDataStoreConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
        // Every waiter gets the same error result, and the list is cleared just as on success.
        for (HealthDataStore.ConnectionListener listener : mHealthDataStoreConnectionListener) {
            listener.onConnectionFailed(healthConnectionErrorResult);
        }

        mHealthDataStoreConnectionListener.clear();
    }

    private void showHealthConnectionErrorDialog(final HealthConnectionErrorResult error, final NoResolutionClickListener noResolutionClickListener) {
        // A null error, or one that cannot be resolved, goes to the generic no-resolution dialog.
        if (error == null || !error.hasResolution()) {
            // Can't resolve by ourselves
            showNoResolutionDialog(noResolutionClickListener);
            return;
        }

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity).setCancelable(true);

            CharSequence message;
            // Picks a message for each resolvable error code. Any other code gets the generic "not
            // available" text.
            switch (error.getErrorCode()) {
                case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                    // need to install s health app.
                    message = TextFormatter.format(activity, R.string.partner_app_samsung_health_error_message_req_install);
                    break;

                case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                    // need to update s health app.
                    message = TextFormatter.format(activity, R.string.partner_app_samsung_health_error_message_req_upgrade);
                    break;

                case HealthConnectionErrorResult.PLATFORM_DISABLED:
                    // need to enable s health app.
                    message = TextFormatter.format(activity, R.string.partner_app_samsung_health_error_message_req_enable);
                    break;

                case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                    // need to accept user agreement for s health app.
                    message = TextFormatter.format(activity, R.string.partner_app_samsung_health_error_message_req_agree);
                    break;

                default:
                    // s health app is not available.
                    message = TextFormatter.format(activity, R.string.partner_app_samsung_health_error_message_req_available);
                    break;
            }

            alert.setMessage(message);

            // Let the user resolve the error.
            alert.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            // Lets the SDK start its own resolution for the error code. If no
                            // activity can handle that, the user sees a toast instead of a crash.
                            error.resolve(activity);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Google Play Store not available", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Cancelling by back press or by touching outside the dialog is handled like the
            // Cancel button, so the caller hears about a declined resolution either way.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (noResolutionClickListener != null) {
                        noResolutionClickListener.onClick(SamsungHealthConnection.this);
                    }
                }
            });

            alert.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (noResolutionClickListener != null) {
                        noResolutionClickListener.onClick(SamsungHealthConnection.this);
                    }
                }
            });

            alert.show();
        }
    }
}
