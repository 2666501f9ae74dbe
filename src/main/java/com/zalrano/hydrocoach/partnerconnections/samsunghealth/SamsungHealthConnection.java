package com.zalrano.hydrocoach.partnerconnections.samsunghealth;

import app.prefs.ConnectionsPrefFragment;

import app.bratevel.SyncInitListener;
import app.bratevel.ResolutionListener;
import app.bratevel.NoResolutionClickListener;
import app.bratevel.DrinksCallback;
import app.bratevel.DrinksCallbackHandler;
import app.bratevel.PartnerConnector;
import app.bratevel.BrateVelProvider;
import app.bratevel.SyncTarget;
import app.bratevel.SyncCompleteListener;

import app.bridge.TaggedDelegate;

import reminder2.ReminderWindow;

import app.multiplex.ComponentAdapter;

import units.UnitType;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Connects to the Samsung Health data store and keeps water intakes in sync with it. Every read,
 * insert, update and delete goes to the "com.samsung.health.water_intake" data type. A transaction
 * type selects a permission: 10 reads water, 11 writes water, 20 reads weight and 21 writes
 * weight.
 */
public class SamsungHealthConnection extends PartnerConnector
{
    private static final HealthPermissionManager.PermissionKey READ_WATER_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.water_intake", HealthPermissionManager.PermissionType.READ);
    private static final HealthPermissionManager.PermissionKey WRITE_WATER_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.water_intake", HealthPermissionManager.PermissionType.WRITE);
    private static final HealthPermissionManager.PermissionKey READ_WEIGHT_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.READ);
    private static final HealthPermissionManager.PermissionKey WRITE_WEIGHT_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.WRITE);

    /**
     * The store is created once, on the first connect, and bound to the context passed then. Later
     * contexts are ignored.
     */
    private HealthDataStore mHealthDataStore = null;

    private boolean mIsHealthDataStoreConnected = false;
    private boolean mIsHealthDataStoreConnecting = false;
    /**
     * Callers that are waiting for the current connection attempt. Each one is told once, on
     * success or on failure, and the list is then emptied.
     */
    private List<HealthDataStore.ConnectionListener> mHealthDataStoreConnectionListener = new ArrayList<>();


    public SamsungHealthConnection(BrateVelProvider provider, Context context)
    {
        super(provider, context);
    }

    /**
     * Returns the connected flag as it stands when connectToHealthDataStore returns. If a
     * connection was only started or is still in progress, this gives false, even though it may
     * succeed later.
     */
    private boolean connectToHealthDataStore(Context context)
    {
        connectToHealthDataStore(context, null);
        return mIsHealthDataStoreConnected;
    }

    /**
     * Has three outcomes. If idle, it starts a connection and queues the callback. If a connection
     * is under way, it only queues the callback, so connectService is never called twice at once.
     * If already connected, it calls the callback at once.
     */
    private void connectToHealthDataStore(Context context, @Nullable HealthDataStore.ConnectionListener callback)
    {
        if (mHealthDataStore == null)
        {
            mHealthDataStore = new HealthDataStore(context, new HealthDataStore.ConnectionListener()
            {
                @Override
                public void onConnected()
                {
                    mIsHealthDataStoreConnected = true;
                    mIsHealthDataStoreConnecting = false;
                    onHealthDataStoreConnected();
                }

                @Override
                public void onConnectionFailed(HealthConnectionErrorResult error)
                {
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;
                    onHealthDataStoreConnectionFailed(error);
                }

                @Override
                public void onDisconnected()
                {
                    // A disconnect does not notify the queued listeners. Only clearing the flags
                    // lets the next call reconnect.
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;
                }
            });
        }

        if (!mIsHealthDataStoreConnected && !mIsHealthDataStoreConnecting)
        {
            mIsHealthDataStoreConnecting = true;
            if (callback != null)
            {
                mHealthDataStoreConnectionListener.add(callback);
            }

            mHealthDataStore.connectService();
        }
        else if (mIsHealthDataStoreConnecting)
        {
            if (callback != null)
            {
                mHealthDataStoreConnectionListener.add(callback);
            }
        }
        else if (callback != null)
        {
            callback.onConnected();
        }
    }

    private HealthPermissionManager.PermissionKey getPermissionKeyFromTransactionType(int transactionType)
    {
        switch (transactionType)
        {
            case 11:
                return WRITE_WATER_PERMISSION_KEY;
            case 20:
                return READ_WEIGHT_PERMISSION_KEY;
            case 21:
                return WRITE_WEIGHT_PERMISSION_KEY;
            case 10:
                return READ_WATER_PERMISSION_KEY;
            default:
                // Unknown types map to null, and the set builder drops them.
                return null;
        }
    }

    @NonNull
    private Set<HealthPermissionManager.PermissionKey> getPermissionKeySetFromTransactionTypes(@NonNull int[] transactionTypes)
    {
        // Duplicate types collapse into one key. If no type is known, the set is empty.
        Set<HealthPermissionManager.PermissionKey> pmsKeySet = new HashSet<>();
        for (int transactionType : transactionTypes)
        {
            HealthPermissionManager.PermissionKey key = getPermissionKeyFromTransactionType(transactionType);
            if (key != null)
            {
                pmsKeySet.add(key);
            }
        }
        return pmsKeySet;
    }

    /**
     * The list is cleared after the loop and not inside it, so the iteration is never disturbed.
     * It is also cleared so that a later connect does not notify these listeners again.
     */
    private void onHealthDataStoreConnected()
    {
        for (HealthDataStore.ConnectionListener listener : mHealthDataStoreConnectionListener)
        {
            listener.onConnected();
        }

        mHealthDataStoreConnectionListener.clear();
    }

    private void onHealthDataStoreConnectionFailed(HealthConnectionErrorResult error)
    {
        for (HealthDataStore.ConnectionListener listener : mHealthDataStoreConnectionListener)
        {
            listener.onConnectionFailed(error);
        }

        mHealthDataStoreConnectionListener.clear();
    }

    private void showHealthConnectionErrorDialog(@Nullable final HealthConnectionErrorResult error, @Nullable final NoResolutionClickListener listener)
    {
        // Only errors that have a resolution get this dialog. A null or unresolvable error falls
        // through to the no-resolution dialog.
        if (error != null && error.hasResolution())
        {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
            {
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(activity).setCancelable(true);

            switch (error.getErrorCode())
            {
                case 2:
                    alert.setMessage(2131952585);
                    break;
                case 4:
                    alert.setMessage(2131952586);
                    break;
                case 6:
                    alert.setMessage(2131952584);
                    break;
                case 9:
                    alert.setMessage(2131952582);
                    break;
                default:
                    alert.setMessage(2131952583);
                    break;
            }

            alert.setPositiveButton(2131951975, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // The activity is fetched again on click, because the one checked when the
                    // dialog was built may be finishing by then.
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing())
                    {
                        try
                        {
                            error.resolve(activity);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(activity, "Google Play Store not available", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Cancel and the negative button both take the settings screen home. The listener
            // must be a ComponentAdapter whose target is a ConnectionsPrefFragment, or the cast
            // throws.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (listener != null)
                    {
                        // hand the cancel back to the screen that started the connection
                        ((ConnectionsPrefFragment) ((ComponentAdapter) listener).target).host.onHomeSelected();
                    }
                }
            });

            alert.setNegativeButton(2131951972, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (listener != null)
                    {
                        ((ConnectionsPrefFragment) ((ComponentAdapter) listener).target).host.onHomeSelected();
                    }
                }
            });
            alert.show();
        }
        else
        {
            showNoResolutionDialog(listener);
        }
    }

    @Override
    public boolean arePermissionsGranted(Context context, @Nullable int[] transactionTypes)
    {
        // Asking for no transaction types counts as fully granted, and the store is not touched.
        if (transactionTypes == null || transactionTypes.length <= 0)
        {
            return true;
        }

        // If the store is still connecting, this reports false and does not wait.
        if (!connectToHealthDataStore(context))
        {
            return false;
        }

        try
        {
            HealthPermissionManager pmsManager = new HealthPermissionManager(mHealthDataStore);
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(getPermissionKeySetFromTransactionTypes(transactionTypes));
            // Every requested key must be granted. One FALSE in the map makes the result false.
            return !resultMap.containsValue(Boolean.FALSE);
        }
        catch (Exception e)
        {
            Log.e("PartnerSync22", "samsung health permission: failed requesting permission", e);
        }
        return false;
    }

    @Override
    public void destroy(Context context)
    {
        if (mHealthDataStore != null)
        {
            mHealthDataStore.disconnectService();
        }
    }

    @Override
    public void initialize(@NonNull SyncInitListener listener)
    {
        // onInitFinished is called once, with true on connect and false on failure. A later
        // disconnect does not call it.
        connectToHealthDataStore(getContext(), new HealthDataStore.ConnectionListener()
        {
            @Override
            public void onConnected()
            {
                listener.onInitFinished(SamsungHealthConnection.this, true);
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult error)
            {
                listener.onInitFinished(SamsungHealthConnection.this, false);
            }

            @Override
            public void onDisconnected()
            {

            }
        });
    }

    @Override
    public void initializeWithUIResolution(@NonNull final SyncInitListener initListener, @Nullable final NoResolutionClickListener noResolutionClickListener, final boolean checkPermissions)
    {
        // Without a live activity nothing is shown, and neither listener is called.
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        if (!getInfo().isSupported())
        {
            showHealthConnectionErrorDialog(null, noResolutionClickListener);
            return;
        }

        connectToHealthDataStore(activity, new HealthDataStore.ConnectionListener()
        {
            @Override
            public void onConnected()
            {
                // After the connection completes, the activity is checked again. If it is gone,
                // initListener is never called.
                final Activity currentActivity = getActivity();
                if (currentActivity != null && !currentActivity.isFinishing())
                {
                    // When checkPermissions is false, success is reported without checking grants.
                    // The permission request flow relies on this, so it can ask for permissions
                    // instead of showing the expired dialog first.
                    if (checkPermissions)
                    {
                        if (!arePermissionsGranted(currentActivity, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(currentActivity)))
                        {
                            showPermissionExpiredDialog(noResolutionClickListener);
                            return;
                        }
                    }

                    initListener.onInitFinished(SamsungHealthConnection.this, true);
                }
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult error)
            {
                showHealthConnectionErrorDialog(error, noResolutionClickListener);
            }

            @Override
            public void onDisconnected()
            {

            }
        });
    }

    @Override
    public void needsResolution(Context context, @NonNull final ResolutionListener listener)
    {
        // The listener must be a SyncCompleteListener. If init fails, the partner is reported as
        // needing resolution (true).
        initialize(new SyncInitListener()
        {
            @Override
            public void onInitFinished(PartnerConnector connector, boolean success)
            {
                if (success)
                {
                    Context context = getContext();
                    // With no context, onPartnerReady is never called.
                    if (context != null)
                    {
                        final boolean needsPermission = !arePermissionsGranted(context, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context));
                        ((SyncCompleteListener) listener).onPartnerReady(SamsungHealthConnection.this, needsPermission);
                    }
                }
                else
                {
                    ((SyncCompleteListener) listener).onPartnerReady(SamsungHealthConnection.this, true);
                }
            }
        });
    }

    @Override
    public SyncTarget insertDrinkImpl(@NonNull UnitType unitType, Context context, @NonNull IntakeEntry drinkEntry)
    {
        // A null amount means there is nothing to store, so null is returned and not a SyncTarget.
        Long amountInML = IntakeEntry.getAmountOrNull(drinkEntry, unitType);
        if (amountInML == null)
        {
            return null;
        }

        HealthResultHolder.BaseResult result = null;
        HealthData healthData = new HealthData();
        // The amount is divided by 1,000,000 and not by 1,000. For example, 250000 is written as
        // 0.25f. The readers multiply by the same factor.
        healthData.putFloat("amount", (float) (amountInML / 1E06));
        healthData.putFloat("unit_amount", (float) (amountInML / 1E06));
        healthData.putLong("start_time", IntakeEntry.getIntakeTimeSafely(drinkEntry, System.currentTimeMillis()));
        // This is the time zone offset at the current moment, not at start_time.
        healthData.putLong("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        HealthDeviceManager deviceManager = new HealthDeviceManager(mHealthDataStore);
        healthData.setSourceDevice(deviceManager.getLocalDevice().getUuid());

        // The comment field is written only for a non-empty title.
        if (!TextUtils.isEmpty(drinkEntry.getTitle()))
        {
            healthData.putString("comment", drinkEntry.getTitle());
        }

        // Create the HealthDataResolver.InsertRequest.
        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder().setDataType("com.samsung.health.water_intake").build();
        request.addHealthData(healthData);

        // Call the insert API
        try
        {
            // await() blocks the calling thread until the insert finishes. Any exception leaves
            // result null, and the entry is then treated as unsynced.
            result = new HealthDataResolver(mHealthDataStore, null).insert(request).await();
        }
        catch (Exception e)
        {
            // empty result -> unsynced
        }

        // Only status 1 counts as success. The uuid is read from healthData after the insert and
        // becomes the partner entry id. Any other outcome returns an empty SyncTarget.
        if (result != null && result.getStatus() == 1)
        {
            String partnerId = healthData.getUuid();
            return new SyncTarget(partnerId);
        }
        else
        {
            return new SyncTarget();
        }
    }

    /**
     * This blocking variant waits for the read with await(). Exceptions from the read propagate to
     * the caller.
     */
    public List<PartnerConnectionResult> requestDrinksOfDayImpl(Context context, ReminderWindow reminderWindow) throws Exception
    {
        // Create a HealthDataResolver instance
        HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);

        // Time range of the requested day
        long startTime = reminderWindow.nextStart.getMillis();
        // Entries are limited to the window between nextStart and nextEnd.
        long endTime = reminderWindow.nextEnd.getMillis();

        // "datauuid" is kept as the partner entry id
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder().setDataType("com.samsung.health.water_intake").setProperties(new String[]{"datauuid", "unit_amount"}).setTimeAfter(startTime).setTimeBefore(endTime).build();

        // Reads the water intake data synchronously
        HealthDataResolver.ReadResult result = resolver.read(request).await();

        List<PartnerConnectionResult> values = new ArrayList<>();

        try
        {
            for (HealthData data : result)
            {
                PartnerConnectionResult drink = new PartnerConnectionResult();
                drink.setId(data.getString("datauuid"));
                float drinkvalueInL = data.getFloat("unit_amount");
                // This reverses the write scaling. For example, 0.25f becomes 250000. Rounding
                // absorbs float error, such as 0.2499999f.
                long drinkValueInML = Math.round(drinkvalueInL * 1000000f);
                drink.setValue(drinkValueInML);
                values.add(drink);
            }
        }
        finally
        {
            // The result is closed even if mapping an entry throws.
            result.close();
        }
        return values;
    }

    @Override
    public void requestDrinksOfDayImpl(final Context context, final ReminderWindow reminderWindow, final DrinksCallback callback, final DrinksCallbackHandler callbackImpl)
    {
        // Create a HealthDataResolver instance
        HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);

        // Time range of the requested day
        long startTime = reminderWindow.nextStart.getMillis();
        // Entries are limited to the window between nextStart and nextEnd.
        long endTime = reminderWindow.nextEnd.getMillis();

        // "datauuid" is kept as the partner entry id
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder().setDataType("com.samsung.health.water_intake").setProperties(new String[]{"datauuid", "unit_amount"}).setTimeAfter(startTime).setTimeBefore(endTime).build();

        // The catch covers only building and issuing the read. An exception thrown inside onResult
        // does not reach onDrinksRequestFailed.
        try
        {
            resolver.read(request).setResultListener(new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>()
            {
                @Override
                public void onResult(HealthDataResolver.ReadResult result)
                {
                    List<PartnerConnectionResult> values = new ArrayList<>();

                    try
                    {
                        for (HealthData data : result)
                        {
                            PartnerConnectionResult drink = new PartnerConnectionResult();
                            drink.setId(data.getString("datauuid"));
                            float drinkvalueInL = data.getFloat("unit_amount");
                            long drinkValueInML = Math.round(drinkvalueInL * 1000000f);
                            drink.setValue(drinkValueInML);
                            values.add(drink);
                        }
                    }
                    finally
                    {
                        // The result is closed before the callback runs, so the callback gets only
                        // the copied list.
                        result.close();
                    }

                    callbackImpl.onDrinksLoaded(values, callback);
                }
            });
        }
        catch (Exception e)
        {
            callbackImpl.onDrinksRequestFailed(e, callback);
        }

    }

    @Override
    public PartnerConnectionResult requestActualWeightImpl(Context context) throws Exception
    {
        return null;
    }

    @Override
    public void startRequestPermissionUiFlow(Activity activity, @NonNull final int[] transactionTypes, final NoResolutionClickListener listener)
    {
        // checkPermissions is false here. The grant check would show the expired dialog before the
        // user could be asked.
        initializeWithUIResolution(new SyncInitListener()
        {
            @Override
            public void onInitFinished(PartnerConnector connector, boolean success)
            {
                if (!success)
                {
                    onPermissionRequestFinished(false);
                    return;
                }

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing())
                {
                    onPermissionRequestFinished(false);
                    return;
                }

                HealthPermissionManager healthPermissionMgr = new HealthPermissionManager(SamsungHealthConnection.this.mHealthDataStore);
                try
                {
                    // Show user permission UI for allowing user to change options
                    healthPermissionMgr.requestPermissions(getPermissionKeySetFromTransactionTypes(transactionTypes), activity).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>()
                    {
                        @Override
                        public void onResult(HealthPermissionManager.PermissionResult result)
                        {
                            // A null map, or any key left FALSE, counts as a refused request.
                            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
                            if (resultMap != null && !resultMap.containsValue(Boolean.FALSE))
                            {
                                onPermissionRequestFinished(true);
                            }
                            else
                            {
                                onPermissionRequestFinished(false);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    Log.e("PartnerSync22", "Permission setting fails.", e);
                    onPermissionRequestFinished(false);
                }
            }
        }, listener, false);
    }

    @Override
    public SyncTarget deleteDrinkImpl(@NonNull UnitType unitType, Context context, String id)
    {
        // Without a partner id there is nothing to delete, so null is returned.
        if (TextUtils.isEmpty(id))
        {
            return null;
        }

        // Filter on the uuid of the entry.
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", id);

        // Create a DeleteRequest and call delete().
        HealthDataResolver.DeleteRequest request = new HealthDataResolver.DeleteRequest.Builder().setDataType("com.samsung.health.water_intake").setFilter(filter).build();

        HealthResultHolder.BaseResult result = null;
        try
        {
            result = new HealthDataResolver(mHealthDataStore, null).delete(request).await();
        }
        catch (Exception e)
        {
            Log.e("PartnerSync22", "failed to delete samsung health drink", e);
        }

        // A delete that matches no rows counts as failed. Success returns a SyncTarget with a null
        // id, and failure returns an empty one.
        if (result != null && result.getStatus() == 1)
        {
            int count = result.getCount();
            if (count >= 1)
            {
                return new SyncTarget(null);
            }
        }
        return new SyncTarget();
    }

    @Override
    public SyncTarget updateDrinkImpl(@NonNull UnitType unitType, Context context, @NonNull IntakeEntry drinkEntry)
    {
        Long amountInML = IntakeEntry.getAmountOrNull(drinkEntry, unitType);
        if (amountInML == null)
        {
            return null;
        }

        // The partner id is looked up under this provider's unique id. Without it, the entry
        // cannot be matched, so null is returned.
        String id = drinkEntry.getPartnerEntryId(getInfo().getUniqueId());
        if (TextUtils.isEmpty(id))
        {
            return null;
        }

        HealthResultHolder.BaseResult result = null;
        HealthData healthData = new HealthData();
        // The same scaling as insert applies: 250000 is written as 0.25f.
        healthData.putFloat("amount", (float) (amountInML / 1E06));
        healthData.putFloat("unit_amount", (float) (amountInML / 1E06));
        healthData.putLong("start_time", IntakeEntry.getIntakeTimeSafely(drinkEntry, System.currentTimeMillis()));
        healthData.putLong("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        HealthDeviceManager deviceManager = new HealthDeviceManager(mHealthDataStore);
        healthData.setSourceDevice(deviceManager.getLocalDevice().getUuid());

        if (!TextUtils.isEmpty(drinkEntry.getTitle()))
        {
            healthData.putString("comment", drinkEntry.getTitle());
        }

        // Filter on the uuid of the entry.
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", id);

        // Create an UpdateRequest and call update().
        HealthDataResolver.UpdateRequest request = new HealthDataResolver.UpdateRequest.Builder().setFilter(filter).setHealthData(healthData).setDataType("com.samsung.health.water_intake").build();

        try
        {
            result = new HealthDataResolver(mHealthDataStore, null).update(request).await();
        }
        catch (Exception e)
        {
            // empty result = unsynced
        }

        if (result != null && result.getStatus() == 1)
        {
            int count = result.getCount();
            if (count >= 1)
            {
                // On success, the existing partner id is kept. A failed update, or one matching no
                // rows, returns an empty SyncTarget.
                return new SyncTarget(id);
            }
        }
        return new SyncTarget();
    }

    @Override
    public SyncTarget deleteWeightImpl(Context context, String id)
    {
        return null;
    }

    @Override
    public SyncTarget sendWeightImpl(Context context, WaterEntry weight)
    {
        return null;
    }
}
