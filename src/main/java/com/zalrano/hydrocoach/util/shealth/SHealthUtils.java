/*
 * Keeps one shared connection to the Samsung Health data store and offers water-intake and weight
 * reads and writes on top of it. getInstance creates the single instance lazily and calls
 * connectService whenever it is neither connected nor connecting. connectService checks the
 * platform package and its signature, then binds the store's service; it reports failures by
 * posting codes to the store's handler instead of throwing. Every data method wraps mStore in a
 * fresh resolver, device manager or permission manager, so all of them need connectService to have
 * built the store first. Synchronous calls block on await and treat status 1 as success;
 * asynchronous ones hand the pending result to a listener. updateFromSHealth copies recently
 * changed intakes into the app's drink-log provider.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.share.cup.CupSizeInfo;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.LogTags;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.shealth.Shealth;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Singleton: the constructor is private and getInstance is the only way in. The static disconnect
 * and the readiness checks work without an instance.
 */
public class SHealthUtils {

    static final String TAG = LogTags.makeLogTag(SHealthUtils.class);
    /**
     * Wall-clock time taken when connectService builds the store and marks the connection as in
     * progress.
     */
    long millis;
    /**
     * Does nothing when no instance exists or it is not connected. It clears mIsConnected, so the
     * next getInstance call binds again, provided mIsConnecting is also false by then.
     */
    public static void disconnect() {
        if (sInstance != null) {
            if (sInstance.mIsConnected) {
                sInstance.mStore.disconnectService();
                sInstance.mIsConnected = false;
            }
        }
    }

    /**
     * The one shared instance, created on the first getInstance call and never cleared in this
     * class.
     */
    private static SHealthUtils sInstance;
    /**
     * Read and write keys for the water-intake type. Together with the weight keys they fill
     * mPermissionkeySet, which requestPermissions() asks for and permissionsAquired checks.
     */
    public static PermissionKey readWaterIntakesPermissionKey = new PermissionKey("com.samsung.health.water_intake", PermissionType.READ);
    public static PermissionKey writeWaterIntakesPermissionKey = new PermissionKey("com.samsung.health.water_intake", PermissionType.WRITE);

    public static PermissionKey readWeightPermissionKey = new PermissionKey("com.samsung.health.weight", PermissionType.READ);
    public static PermissionKey writeWeightPermissionKey = new PermissionKey("com.samsung.health.weight", PermissionType.WRITE);

    /**
     * Holds all four keys, added by the constructor. It is the default set for both requesting and
     * checking permissions.
     */
    Set<PermissionKey> mPermissionkeySet = new HashSet<PermissionKey>();
    /**
     * Public flag that gates permission checks and reconnection. disconnect is the only place here
     * that writes it; the connection listener is given this instance.
     */
    public boolean mIsConnected = false;
    /**
     * Set to true once connectService has built the store. While it is true, getInstance does not
     * start a second bind.
     */
    boolean mIsConnecting = false;

    /**
     * Null until connectService runs. Every resolver, permission manager and device manager in
     * this class wraps it.
     */
    private HealthDataStore mStore;
    /**
     * The context from the first getInstance call. Later calls pass their own context only to
     * connectService, and the store is always built from this one.
     */
    final Context mContext;

    private int pendingSyncs = 0;

    /**
     * Each listener receives this instance. As field initializers they exist before the
     * constructor body runs.
     */
    private final HealthDataStore.ConnectionListener mConnectionListener = new SHealthConnectionListener(this);
    private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener = new PermissionResultListener(this);
    private final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> insertListner = new InsertResultListener(this);
    private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> mReadResultListener = new ReadResultListener(this);

    /**
     * Fills the default permission set with the read and write keys for both data types.
     */
    private SHealthUtils(Context context) {
        this.mContext = context;

        mPermissionkeySet.add(readWaterIntakesPermissionKey);
        mPermissionkeySet.add(writeWaterIntakesPermissionKey);
        mPermissionkeySet.add(readWeightPermissionKey);
        mPermissionkeySet.add(writeWeightPermissionKey);
    }


    /**
     * The first call creates the instance and starts the bind. A second call made while the bind
     * is still in progress returns the same object without binding again. A call made after
     * disconnect binds anew.
     */
    public static SHealthUtils getInstance(Context applicationContext) {
        if (sInstance == null) {
            sInstance = new SHealthUtils(applicationContext);
        }

        if (!sInstance.mIsConnected && !sInstance.mIsConnecting) {
            // connect
            sInstance.connectService(applicationContext);
        }
        return sInstance;
    }


    /*
    * Samsung S Health Service - integration
    * OBSERVER
    */

    void addWaterIntakeObserver() {
        // Needs mStore to be set, so it must follow connectService. Changes to water-intake data
        // are then reported to mObserver.
        HealthDataObserver.addObserver(mStore, "com.samsung.health.water_intake", mObserver);
    }

    /**
     * Declared below the methods but, like every field initializer, set up when the object is
     * constructed.
     */
    private final HealthDataObserver mObserver = new SHealthObserver(this, null); // see SHealthObserver

    /**
     * Checks only the API level (21 or higher) and does not touch the SDK.
     */
    public static boolean isSHealthReady(){
        return (Build.VERSION.SDK_INT >= 21);
    }

    /**
     * Any exception from SDK initialization makes the result false. The finally block stores the
     * outcome in AppSettings on both paths.
     */
    public static boolean isSHealthReady(Context context){
        boolean available = false;
        try{
            new Shealth().initialize(context);
            available = true;
        }catch (Exception e)
        {
        }
        finally {
            AppSettings.getInstance(context).setSHealthAvailable(available);
        }
        return available;
    }

    /**
     * Performs the store's connect steps inline: it validates the context, initializes the SDK,
     * builds the store and binds. Each failure cause is posted to the store's handler as a message
     * code with a 2 ms delay rather than thrown. Exceptions only get logged, so the caller gets no
     * signal of failure.
     */
    private void connectService(Context context) {
        new HealthDataService();
        try{
            // A null context, or one whose getApplicationContext throws, becomes an
            // IllegalArgumentException. The outer catch logs it before the store is built, so
            // mIsConnecting stays false.
            if (context == null){
                throw new IllegalArgumentException("context is invalid.");
            }
            try{
                context.getApplicationContext();
            }catch (Exception e){
                throw new IllegalArgumentException("context is invalid.");
            }

            // The static flag is set here so that the initialized check further down passes on
            // this path.
            HealthDataService.initialized = true;
            new Shealth().initialize(context);

            // Built from mContext's application context, not from the argument, which is only
            // validated and used to initialize the SDK.
            mStore = new HealthDataStore(mContext.getApplicationContext(), mConnectionListener);
            millis = System.currentTimeMillis();
            mIsConnecting = true;
            // verify the health service package and its signature, then bind to its data store service
            try{
                if (mStore.getContext() == null){
                    throw new IllegalStateException("Context is not specified(null)");
                }
                if (HealthDataService.initialized){
                    // The installed platform package is inspected only when its name differs from
                    // this fixed package string.
                    if (!"com.samsung.android.sdkapp.health".equals(HealthDataStore.PLATFORM_PACKAGE)){
                        PackageInfo packageInfo = null;
                        String packageName;
                        try{
                            // The signatures in this PackageInfo are checked below. If the package
                            // is missing, code 2 is posted and connecting stops.
                            packageInfo = mStore.getContext().getPackageManager().getPackageInfo(HealthDataStore.PLATFORM_PACKAGE, 64);
                            packageName = mStore.getContext().getPackageName();
                        }catch (PackageManager.NameNotFoundException e) {
                            mStore.getHandler().sendEmptyMessageDelayed(2, 2L);
                            return;
                        }catch (Exception e) {
                            throw new IllegalStateException("Context is not valid. " + e.toString());
                        }
                        // The signature check is skipped when this app is itself the platform
                        // package.
                        if (!HealthDataStore.PLATFORM_PACKAGE.equals(packageName)){
                            try{
                                // An invalid signature and an exception raised while checking it
                                // both post code 8 and return before binding.
                                if (!HealthDataStore.isValidSignature(packageInfo.signatures)){
                                    mStore.getHandler().sendEmptyMessageDelayed(8, 2L);
                                    return;
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                Log.e("HealthDataStore", e.toString());
                                mStore.getHandler().sendEmptyMessageDelayed(8, 2L);
                                return;
                            }
                        }
                    }
                    boolean isConnected = false;
                    // The intent is explicit, limited to the platform package, so only that
                    // package's service can accept the bind.
                    Intent intent = new Intent("com.samsung.android.sdk.healthdata.IHealthDataStore");
                    intent.setPackage(HealthDataStore.PLATFORM_PACKAGE);
                    try{
                        isConnected = mStore.getContext().bindService(intent, mStore.getServiceConnection(), 65);
                    }catch (Exception e) {
                        throw new IllegalStateException("Context is not valid. " + e.toString());
                    }
                    // A successful bind only moves the store to CONNECTING. The connection
                    // completes later through the store's service connection.
                    if (isConnected){
                        mStore.state = HealthDataStore.STATE_CONNECTING;
                    }else{
                        // A failed bind is diagnosed from the package info, in this order:
                        // versionCode below 4000000 posts 4, an enabled app posts 1, a disabled
                        // app posts 6, and a missing package posts 2. For example, versionCode
                        // 3999999 posts 4 even if the app is disabled, because the version is
                        // tested first.
                        try{
                            PackageInfo packageInfo = mStore.getContext().getPackageManager().getPackageInfo(HealthDataStore.PLATFORM_PACKAGE, 128);
                            if (packageInfo.versionCode < 4000000){
                                mStore.getHandler().sendEmptyMessageDelayed(4, 2L);
                            }else if (packageInfo.applicationInfo.enabled){
                                mStore.getHandler().sendEmptyMessageDelayed(1, 2L);
                            }else{
                                mStore.getHandler().sendEmptyMessageDelayed(6, 2L);
                            }
                        }catch (PackageManager.NameNotFoundException e) {
                            mStore.getHandler().sendEmptyMessageDelayed(2, 2L);
                        }catch (Exception e) {
                            throw new IllegalStateException("Context is not valid. " + e.toString());
                        }
                    }
                }else{
                    throw new IllegalStateException("HealthDataService is not initialized correctly");
                }
            }catch (Exception e){
                // The inner failures are logged with the same message as the outer catch, so the
                // log does not tell the two apart.
                Log.d(TAG, "healthDataService.initialize failed");
            }
        }catch (Exception ex)
        {
            Log.d(TAG, "healthDataService.initialize failed");
        }
    }

    /*
    * Samsung S Health Service - integration
    * PERMISSIONS
    */
    public boolean permissionsAquired(){
        // Returns false until connected with a store. Otherwise it is true only if no key maps to
        // FALSE: read granted but write denied gives false, and an empty result map gives true.
        // Unlike the single-key version, exceptions from the check are not caught here.
        boolean permissionAquired = false;
        if (mIsConnected && mStore != null){
            HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
            Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mPermissionkeySet);
            if (resultMap.containsValue(Boolean.FALSE)){
                permissionAquired = false;
            } else{
                permissionAquired = true;
            }
        }
        return permissionAquired;
    }

    public boolean permissionAquired(PermissionKey permissionKey){
        // Same test for a single key, but any exception yields false. Most synchronous
        // water-intake writes gate on this with the write key.
        boolean permissionAquired = false;
        try{
            if (mIsConnected && mStore != null){
                HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
                Set<PermissionKey> key = new HashSet<PermissionKey>();
                key.add(permissionKey);

                Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(key);
                if (resultMap.containsValue(Boolean.FALSE)){
                    permissionAquired = false;
                } else{
                    permissionAquired = true;
                }
            }
        }catch (Exception e){
        }
        return permissionAquired;
    }

    /**
     * Asks for all four keys and routes the user's answer to the instance's own permission
     * listener.
     */
    public void requestPermissions(){
        requestPermissions(mPermissionListener);
    }

    public void requestPermissions(final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> listener){
        requestPermissions(listener, mPermissionkeySet);
    }

    public void requestPermissions(final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> listener, Set<PermissionKey> permissionKeySet){
        // The manager is built outside the try block. Only failures from the request or from
        // attaching the listener are logged.
        HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
        try{
            pmsManager.requestPermissions(permissionKeySet)
                    .setResultListener(listener);

        }catch (Exception e) {
            Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
            Log.e(TAG, "Permission setting fails.");
        }
    }

    /**
     * Stores amount as both amount and unit_amount, and blocks on await. The returned Bundle holds
     * the read-back identifiers. It is empty when write permission is missing, the status is not
     * 1, the read finds nothing, or a SecurityException occurs; other exceptions propagate.
     */
    public Bundle insertWaterIntake(float amount, long startTime, long timeOffset) {
        Bundle mConfirmationValues = new Bundle();
        HealthData data = new HealthData();
        if (permissionAquired(writeWaterIntakesPermissionKey)){
            data.putFloat("amount", amount);
            data.putFloat("unit_amount", amount);
            data.putLong("start_time", startTime);
            data.putLong("time_offset", timeOffset);
            HealthDeviceManager localTimeBuilder = new HealthDeviceManager(mStore);
            // Tags the row with the local device's uuid, as every write in this class does.
            data.setSourceDevice(localTimeBuilder.getLocalDevice().getUuid());


            HealthDataResolver resolver = new HealthDataResolver(mStore);

            HealthDataResolver.InsertRequest.Builder localRequestBuilder = new HealthDataResolver.InsertRequest.Builder();
            localRequestBuilder.setDataType("com.samsung.health.water_intake");
            HealthDataResolver.InsertRequest request = localRequestBuilder.build();

            request.addHealthData(data);

            try {
                HealthResultHolder.BaseResult result = resolver.insert(request).await();
                if (1 == result.getStatus()) {
                    // The read-back matches on this amount and start time, so if another row
                    // shares both, its identifiers may be returned instead.
                    mConfirmationValues = readWaterIntake(amount, startTime);
                }
            } catch (SecurityException e) {

            }
        }
        return mConfirmationValues;
    }

    /**
     * Does not check permissions first. amount and unitamount are stored separately, and the
     * outcome goes to insertListner rather than to the caller.
     */
    public void insertWaterIntakeAsync(float amount, float unitamount, long startTime, long timeOffset) {
        HealthData data = new HealthData();

        data.putFloat("amount", amount);
        data.putFloat("unit_amount", unitamount);
        data.putLong("start_time", startTime);
        data.putLong("time_offset", timeOffset);
        data.putString("pkg_name", "com.example.hydrocoach");
        HealthDeviceManager localTimeBuilder = new HealthDeviceManager(mStore);
        data.setSourceDevice(localTimeBuilder.getLocalDevice().getUuid());


        HealthDataResolver resolver = new HealthDataResolver(mStore);

        HealthDataResolver.InsertRequest.Builder localRequestBuilder = new HealthDataResolver.InsertRequest.Builder();
        localRequestBuilder.setDataType("com.samsung.health.water_intake");
        HealthDataResolver.InsertRequest request = localRequestBuilder.build();

        request.addHealthData(data);

        resolver.insert(request).setResultListener(insertListner);
    }

    /**
     * Replaces start_time, amount and unit_amount on rows whose datauuid matches. It returns true
     * only on status 1. Any exception, including the validation failures below, yields false.
     */
    public boolean updateWaterIntakeById(String idToUpdate, long newTime, float newAmount) {
        boolean waterIntakeUpdated = false;
        if (permissionAquired(writeWaterIntakesPermissionKey)) {
            HealthDataResolver resolver = new HealthDataResolver(mStore);
            HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", (Object) idToUpdate);
            try {
                HealthData newData = new HealthData();
                HealthDeviceManager localTimeBuilder = new HealthDeviceManager(mStore);

                newData.setSourceDevice(localTimeBuilder.getLocalDevice().getUuid());
                newData.putLong("start_time", newTime);
                newData.putFloat("amount", newAmount);
                newData.putFloat("unit_amount", newAmount);

                HealthDataResolver.UpdateRequest.Builder localRequestBuilder = new HealthDataResolver.UpdateRequest.Builder();
                // The builder's fields are filled directly, so the checks that follow repeat the
                // builder's own validation before build is called.
                localRequestBuilder.dataType = "com.samsung.health.water_intake";
                localRequestBuilder.filter = filter;
                localRequestBuilder.healthData = newData;
                // The data type must be non-empty and the health data non-null, and any device
                // uuid list present must contain no nulls.
                if (localRequestBuilder.dataType == null || "".equals(localRequestBuilder.dataType) || localRequestBuilder.healthData == null) {
                    throw new IllegalStateException("at least valid one of data type or health data object is not specified");
                }
                if (localRequestBuilder.deviceUuids != null) {
                    for (String deviceUuid : localRequestBuilder.deviceUuids) {
                        if (deviceUuid == null) {
                            throw new IllegalStateException("Null device uuid");
                        }
                    }
                }
                HealthDataResolver.UpdateRequest updateRequest = localRequestBuilder.build();

                HealthResultHolder.BaseResult result = resolver.update(updateRequest).await();
                if (1 == result.getStatus()) {
                    new StringBuilder().append("Update ").append(result.getCount()).append("  Items successfully!");
                    waterIntakeUpdated = true;
                }
            } catch (Exception e) {
            }
        }
        return waterIntakeUpdated;
    }

    /**
     * The older sync service's insert: amount and unit_amount apart (an amount of 1 marks this
     * app's rows, see updateFromSHealth), read back as insertWaterIntake does. The Intent carries
     * the read-back values as extras, and none when nothing was confirmed.
     */
    public Intent insertWaterIntake(float amount, float unitAmount, long startTime, long timeOffset) {
        // The read-back filters on unitAmount rather than amount. For example, amount 1 and
        // unitAmount 250 at time T are looked up by unit_amount 250 and start_time T.
        Intent result = new Intent();
        if (permissionAquired(writeWaterIntakesPermissionKey)) {
            HealthData data = new HealthData();
            data.putFloat("amount", amount);
            data.putFloat("unit_amount", unitAmount);
            data.putLong("start_time", startTime);
            data.putLong("time_offset", timeOffset);
            data.putString("pkg_name", "com.example.hydrocoach");
            data.setSourceDevice(new HealthDeviceManager(mStore).getLocalDevice().getUuid());
            HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                    .setDataType("com.samsung.health.water_intake").build();
            request.addHealthData(data);
            try {
                if (1 == new HealthDataResolver(mStore).insert(request).await().getStatus()) {
                    Bundle values = readWaterIntake(unitAmount, startTime);
                    if (!values.isEmpty()) {
                        result.putExtras(values);
                    }
                }
            } catch (SecurityException e) {
            }
        }
        return result;
    }

    /**
     * The older sync service's update: only the intake time of the row with this id moves.
     */
    public boolean updateWaterIntakeById(String idToUpdate, long newTime) {
        // The data carries only start_time and the source device. Any exception, including a
        // missing row failing the update, leaves the result false.
        boolean waterIntakeUpdated = false;
        if (permissionAquired(writeWaterIntakesPermissionKey)) {
            HealthData newData = new HealthData();
            newData.setSourceDevice(new HealthDeviceManager(mStore).getLocalDevice().getUuid());
            newData.putLong("start_time", newTime);
            try {
                HealthResultHolder.BaseResult result = new HealthDataResolver(mStore).update(new HealthDataResolver.UpdateRequest.Builder()
                        .setDataType("com.samsung.health.water_intake")
                        .setFilter(HealthDataResolver.Filter.eq("datauuid", idToUpdate))
                        .setHealthData(newData).build()).await();
                waterIntakeUpdated = 1 == result.getStatus();
            } catch (Exception e) {
            }
        }
        return waterIntakeUpdated;
    }

    /**
     * Runs without a permission check and deletes rows whose pkg_name equals the running package's
     * name. Failures are swallowed and nothing is returned, so callers cannot tell how many rows
     * were removed.
     */
    public void deleteAllWaterIntake() {
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("pkg_name", (Object) mContext.getPackageName());
        try {
            HealthDataResolver.DeleteRequest.Builder localRequestBuilder = new HealthDataResolver.DeleteRequest.Builder();
            localRequestBuilder.setDataType("com.samsung.health.water_intake");
            localRequestBuilder.setFilter(filter);
            HealthResultHolder.BaseResult result = resolver.delete(localRequestBuilder.build()).await();
            if (1 == result.getStatus()) {
                new StringBuilder().append("Deleted ").append(result.getCount()).append(" Items successfully!");
            }
        } catch (Exception e){

        }
    }

    /**
     * Returns true whenever the delete reports status 1, which the code does not tie to the count
     * of deleted rows. A missing write permission or any exception gives false.
     */
    public boolean deleteWaterIntakeById(String idToDelete) {
        boolean intakeDeleted = false;

        if (permissionAquired(writeWaterIntakesPermissionKey)){
            HealthDataResolver resolver = new HealthDataResolver(mStore);
            HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", (Object) idToDelete);
            try{
                HealthDataResolver.DeleteRequest.Builder localRequestBuilder = new HealthDataResolver.DeleteRequest.Builder();
                localRequestBuilder.setDataType("com.samsung.health.water_intake");
                localRequestBuilder.setFilter(filter);
                HealthResultHolder.BaseResult result = resolver.delete(localRequestBuilder.build()).await();
                if (1 == result.getStatus()) {
                    new StringBuilder().append("Deleted ").append(result.getCount()).append(" Items successfully!");
                    intakeDeleted = true;
                }
            } catch (Exception e){

            }
        }
        return intakeDeleted;
    }

    /**
     * Matches unit_amount and start_time exactly and reads only the first row. It fills the Bundle
     * with datauuid, create_time and update_time under the extra keys. No match, a non-1 status or
     * an exception leaves the Bundle empty, and the cursor is closed in every case.
     */
    public Bundle readWaterIntake(float unitAmount, long startTime) {
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.eq("unit_amount", (Object) unitAmount), HealthDataResolver.Filter.eq("start_time", (Object) startTime));
        Cursor c = null;
        Bundle mConfirmationValues = new Bundle();
        try  {
            HealthDataResolver.ReadRequest.Builder localRequestBuilder = new HealthDataResolver.ReadRequest.Builder();
            localRequestBuilder.setDataType("com.samsung.health.water_intake");
            localRequestBuilder.setFilter(filter);
            HealthDataResolver.ReadResult result = resolver.read(localRequestBuilder.build()).await();
            if (1 == result.getStatus()) {
                c = result.getResultCursor();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    int columnIndex1 = c.getColumnIndex("unit_amount");
                    float WaterIntakeUnitAmount = c.getFloat(columnIndex1);
                    int columnIndex2 = c.getColumnIndex("datauuid");
                    mConfirmationValues.putString("com.example.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID", c.getString(columnIndex2));
                    int columnIndex3 = c.getColumnIndex("create_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", c.getLong(columnIndex3));
                    int columnIndex4 = c.getColumnIndex("update_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", c.getLong(columnIndex4));

                }
            }
        } catch (Exception e){

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mConfirmationValues;
    }

    /**
     * Reads every water-intake row with update_time strictly greater than lastUpdated and upserts
     * each into the drink-log provider, keyed by shealth_unique_id. The returned Bundle is never
     * filled.
     */
    public Bundle updateFromSHealth(long lastUpdated){
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        // Strictly greater: a row whose update_time equals lastUpdated is not read again.
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.greaterThan("update_time", lastUpdated);
        Uri mUri = DrinkLogUris.buildContentUri(DrinkLogUris.buildDrinkLogsUri(HydrocoachContract.CONTENT_AUTHORITY));
        Cursor c = null;
        Bundle mConfirmationValues = new Bundle();
        try {
            HealthDataResolver.ReadRequest.Builder localRequestBuilder = new HealthDataResolver.ReadRequest.Builder();
            localRequestBuilder.setDataType("com.samsung.health.water_intake");
            localRequestBuilder.setFilter(filter);
            HealthDataResolver.ReadResult result = resolver.read(localRequestBuilder.build()).await();
            if (1 == result.getStatus()) {
                c = result.getResultCursor();
                if (c != null && c.getCount() > 0) {
                    new StringBuilder().append("result successful - cursor count = ").append(c.getCount());
                    // The cursor starts before the first row, so moveToNext also visits row one.
                    while (c.moveToNext()) {
                        int columnIndex1 = c.getColumnIndex("unit_amount");
                        float unitAmountFromSHealth = c.getFloat(columnIndex1);

                        new StringBuilder().append(c.getString(c.getColumnIndex("datauuid"))).append(" - ").append(c.getString(c.getColumnIndex("pkg_name"))).append(" - ").append(c.getLong(c.getColumnIndex("update_time"))).append(" - ").append(c.getFloat(c.getColumnIndex("unit_amount")));

                        // Amounts are truncated to int: 249.9 becomes 249.
                        int amountFromSHealth = (int)c.getFloat(c.getColumnIndex("amount"));
                        // Rows tagged with this app's package whose amount is 1 take their volume
                        // from unit_amount. For example, amount 1 and unit_amount 330 gives 330,
                        // while another app's row with amount 500 stays 500. A row with no
                        // pkg_name throws here; the outer catch ends the loop and skips the
                        // last-sync stamp.
                        if (c.getString(c.getColumnIndex("pkg_name")).contains("com.example.hydrocoach") && amountFromSHealth == 1){
                            amountFromSHealth = (int)c.getFloat(c.getColumnIndex("unit_amount"));
                        }

                        ContentValues args = new ContentValues();
                        // These values are shared by the update and by the insert fallback, so
                        // every imported row carries the same fixed sync-state codes.
                        args.put("client_updated_at", System.currentTimeMillis());
                        args.put("amount", amountFromSHealth);
                        args.put("intake_date_time", c.getLong(c.getColumnIndex("start_time")));
                        args.put("shealth_unique_id", c.getString(c.getColumnIndex("datauuid")));
                        args.put("shealth_sync_state", 4);
                        args.put("fitbit_sync_state", 7);

                        args.put("shealth_create_time", c.getLong(c.getColumnIndex("create_time")));
                        args.put("shealth_update_time",c.getLong(c.getColumnIndex("update_time")));

                        int entriesUpdated = mContext.getContentResolver().update(mUri, args, "shealth_unique_id=?", new String[]{ c.getString(c.getColumnIndex("datauuid"))});

                        new StringBuilder().append(entriesUpdated).append(" Drinklogs updated");

                        // No drink log has this uuid, so a new row is inserted with default cup
                        // and display values. The amount is used as both the ml and fl oz maximum.
                        if (entriesUpdated == 0){
                            args.put("color", -14641678);
                            args.put("cup_theme_id", 10);
                            args.put("cup_type_id", CupSizeInfo.getCupTypeId(amountFromSHealth, AppSettings.getInstance(mContext).getUnitType()));
                            args.put("max_amount_ml", amountFromSHealth);
                            args.put("max_amount_floz", amountFromSHealth);
                            args.put("hydration_factor", 100);
                            args.put("is_deleted", false);
                            args.put("client_created_at", System.currentTimeMillis());
                            mContext.getContentResolver().insert(mUri, args);
                        }
                    }
                    // The stamp is the current time, not the newest update_time read. It is
                    // written only when the cursor returned rows.
                    AppSettings.getInstance(mContext).setSHealthLastSync(System.currentTimeMillis());
                }
            } else {
                new StringBuilder().append("result ").append(result.getStatus());
            }
        } catch (Exception e){
            e.getMessage();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mConfirmationValues;
    }

    /**
     * Same lookup and Bundle keys as readWaterIntake, matched by datauuid alone. An empty Bundle
     * means no row was found or the read failed.
     */
    public Bundle readWaterIntakeByUuid(String uuid) {
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", (Object) uuid);
        Cursor c = null;
        Bundle mConfirmationValues = new Bundle();
        try  {
            HealthDataResolver.ReadRequest.Builder localRequestBuilder = new HealthDataResolver.ReadRequest.Builder();
            localRequestBuilder.setDataType("com.samsung.health.water_intake");
            localRequestBuilder.setFilter(filter);
            HealthDataResolver.ReadResult result = resolver.read(localRequestBuilder.build()).await();
            if (1 == result.getStatus()) {
                c = result.getResultCursor();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    int columnIndex2 = c.getColumnIndex("datauuid");
                    mConfirmationValues.putString("com.example.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID", c.getString(columnIndex2));
                    int columnIndex3 = c.getColumnIndex("create_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", c.getLong(columnIndex3));
                    int columnIndex4 = c.getColumnIndex("update_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", c.getLong(columnIndex4));
                }
            }
        } catch (Exception e){

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mConfirmationValues;
    }


    /**
     * Sorts by start_time descending with a result window of offset 0, count 1, so the listener
     * receives only the newest weight. If building the request throws, the exception is swallowed
     * and the listener is never called.
     */
    public void getCurrentWeight(final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> listener) {
        HealthDataResolver mResolver = new HealthDataResolver(mStore);
        try {
            HealthDataResolver.ReadRequest.Builder localRequestBuilder = new HealthDataResolver.ReadRequest.Builder();
            localRequestBuilder.setDataType("com.samsung.health.weight");
            HealthDataResolver.SortOrder sortDirection = HealthDataResolver.SortOrder.DESC;
            localRequestBuilder.setSort("start_time", sortDirection);
            localRequestBuilder.setResultCount(0, 1);
            mResolver.read(localRequestBuilder.build()).setResultListener(listener);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void setCurrentWeight(final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> listener, int weightInGram){
        // Records the weight at the current time.
        setWeight(listener, weightInGram, System.currentTimeMillis());
    }

    public void setWeight(final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> listener, int weightInGram, long timeInMillis){
        // Converts grams to kilograms: 72500 becomes 72.5.
        float weight = weightInGram / 1000.0f;

        new StringBuilder().append("S Health - set weight: ").append(weight).append(" for ").append(DateFormatter.formatDateTime(timeInMillis, mContext));

        HealthDataResolver mResolver = new HealthDataResolver(mStore);
        try {
            HealthDataResolver.InsertRequest.Builder localRequestBuilder = new HealthDataResolver.InsertRequest.Builder();
            HealthDataResolver.InsertRequest localRequest = null;
            localRequestBuilder.setDataType("com.samsung.health.weight");
            localRequest = localRequestBuilder.build();

            HealthData currentWeightData = new HealthData();
            currentWeightData.putFloat("weight", weight);
            currentWeightData.putLong("start_time", timeInMillis);
            // The offset is the default time zone's offset at the moment of the call, not at
            // timeInMillis. A reading dated across a daylight-saving change therefore gets today's
            // offset.
            currentWeightData.putLong("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
            currentWeightData.putString("pkg_name", "com.example.hydrocoach");
            HealthDeviceManager localTimeBuilder = new HealthDeviceManager(mStore);
            currentWeightData.setSourceDevice(localTimeBuilder.getLocalDevice().getUuid());

            localRequest.addHealthData(currentWeightData);

            mResolver.insert(localRequest).setResultListener(listener);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Deletes weight rows matching both the float weight and start_time exactly. Because it uses
     * the same gram-to-kilogram conversion, calling it with setWeight's arguments matches the row
     * setWeight wrote.
     */
    public void deleteWeight(final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> listener, int weightInGram, long timeinMillis){
        float weight = weightInGram / 1000.0f;

        new StringBuilder().append("S Health - delete weight: ").append(weight).append(" for ").append(DateFormatter.formatDateTime(timeinMillis, mContext));

        HealthDataResolver mResolver = new HealthDataResolver(mStore);
        try {
            HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.eq("weight", (Object) weight), HealthDataResolver.Filter.eq("start_time", (Object) timeinMillis));

            HealthDataResolver.DeleteRequest.Builder localRequestBuilder = new HealthDataResolver.DeleteRequest.Builder();
            localRequestBuilder.setDataType("com.samsung.health.weight");
            localRequestBuilder.setFilter(filter);

            mResolver.delete(localRequestBuilder.build()).setResultListener(listener);
        } catch (Exception e) {
            e.getMessage();
        }

    }
    /**
     * Walks the running services and returns true as soon as a class name contains the sync
     * service's suffix. Without a match the result is false.
     */
    public static boolean isSHealthServiceRunning(Context context) {
        boolean returnVal = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(".util.shealth.SHealthSyncService")) {
                returnVal = true;
                break;
            }
        }
        return returnVal;
    }

}
